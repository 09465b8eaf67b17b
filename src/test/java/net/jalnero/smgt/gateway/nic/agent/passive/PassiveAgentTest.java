package net.jalnero.smgt.gateway.nic.agent.passive;

import static org.junit.Assert.fail;

import java.lang.reflect.Field;

import org.junit.Test;

/**
 * The passive agent's request queue: solicitations whose endpoint is not yet there are deferred.
 */
public class PassiveAgentTest {

    /** Deferred tasks that fail again once due wait for a new deadline; a new request gets through. */
    @Test(timeout = 10000)
    public void redeferredTasksLetNewRequestsThrough() throws Exception {
        PassiveAgent.RequestLagger lagger = new PassiveAgent.RequestLagger();
        PassiveAgent.AgentTask request = task();
        lagger.defer(task());
        lagger.defer(task());
        Field deadline = PassiveAgent.RequestLagger.class.getDeclaredField("deferralTime");
        deadline.setAccessible(true);
        deadline.setLong(lagger, 1);
        lagger.addRequest(request);
        for (int i = 0; i < 3; i++) {
            PassiveAgent.AgentTask next = lagger.getNext();
            if (next == request)
                return;
            // as the run loop does when the endpoint is still unavailable
            lagger.defer(next);
        }
        fail("the new request waits behind the re-deferred tasks");
    }

    private static PassiveAgent.AgentTask task() {
        return new PassiveAgent.AgentTask() {
            public boolean performTask() { return false; }
            public void init(Object obj) { }
        };
    }
}
