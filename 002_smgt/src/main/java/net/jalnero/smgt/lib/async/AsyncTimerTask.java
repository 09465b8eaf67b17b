package net.jalnero.smgt.lib.async;

/**
 * A task run by an {@link AsyncCentral} on its IO thread after a delay, once or at a fixed
 * period, until cancelled.
 */
public abstract class AsyncTimerTask implements Runnable {
    private volatile boolean cancelled;
    long nextRun;
    long period;

    public abstract void run();

    /** Cancels the task; returns false if it was already cancelled. */
    public boolean cancel() {
        boolean was = cancelled;
        cancelled = true;
        return !was;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    void reset() {
        cancelled = false;
    }
}
