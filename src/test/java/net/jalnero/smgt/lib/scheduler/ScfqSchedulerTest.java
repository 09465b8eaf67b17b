package net.jalnero.smgt.lib.scheduler;

import static org.junit.Assert.*;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import EDU.oswego.cs.dl.util.concurrent.PooledExecutor;

/** The scheduler as the sae job managers use it: the queue of a PooledExecutor. */
public class ScfqSchedulerTest {
    private final List<String> order = new CopyOnWriteArrayList<String>();
    private final CountDownLatch done = new CountDownLatch(7);

    private Job job(Flow flow, String name, CountDownLatch gate) {
        return new Job(flow) {
            protected void runJob() {
                try {
                    if (gate != null) gate.await(5, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                }
                order.add(name);
                done.countDown();
            }
        };
    }

    @Test(timeout = 10000)
    public void aLateFlowIsServedBeforeABusyFlowsBacklog() throws Exception {
        PooledExecutor executor = new PooledExecutor(new ScfqScheduler());
        executor.setMinimumPoolSize(1);
        executor.setMaximumPoolSize(1);
        executor.createThreads(1);
        CountDownLatch gate = new CountDownLatch(1);
        Flow busy = new Flow(), late = new Flow();
        executor.execute(job(new Flow(), "gate", gate));
        Thread.sleep(200);  // the only thread now holds the gate job
        for (int i = 1; i <= 5; i++) executor.execute(job(busy, "busy" + i, null));
        executor.execute(job(late, "late", null));
        gate.countDown();
        assertTrue(done.await(5, TimeUnit.SECONDS));
        executor.shutdownNow();

        assertEquals("gate", order.get(0));
        assertTrue(order.toString(), order.indexOf("late") <= 2);
        assertEquals(java.util.Arrays.asList("busy1", "busy2", "busy3", "busy4", "busy5"),
                     order.stream().filter(s -> s.startsWith("busy")).collect(java.util.stream.Collectors.toList()));
    }
}
