/*
 * Stand-in for the outside library edu.oswego.cs.dl.util.concurrent (lowercase package, no registry
 * serves it): only the members this project calls, handing on to java.util.concurrent.
 */
package edu.oswego.cs.dl.util.concurrent;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

/** Runs commands one after another in a single background thread. */
public class QueuedExecutor implements Executor {
    private final ExecutorService service = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "QueuedExecutor");
        t.setDaemon(true);
        return t;
    });

    public void execute(Runnable command) throws InterruptedException {
        if (Thread.interrupted()) throw new InterruptedException();
        try {
            service.execute(command);
        } catch (RejectedExecutionException e) {
            // shut down: the command is dropped
        }
    }

    /** Runs what is queued, then lets the thread end; later commands are dropped. */
    public void shutdownAfterProcessingCurrentlyQueuedTasks() {
        service.shutdown();
    }
}
