/*
 * Stand-in for the outside library edu.oswego.cs.dl.util.concurrent (lowercase package, no registry
 * serves it): only the members this project calls, handing on to java.util.concurrent.
 */
package edu.oswego.cs.dl.util.concurrent;

import java.util.concurrent.TimeUnit;

/** A counting semaphore on java.util.concurrent.Semaphore. */
public class Semaphore implements Sync {
    protected final java.util.concurrent.Semaphore sem;

    public Semaphore(long initialPermits) {
        this(initialPermits, false);
    }

    protected Semaphore(long initialPermits, boolean fair) {
        sem = new java.util.concurrent.Semaphore((int) initialPermits, fair);
    }

    public void acquire() throws InterruptedException {
        sem.acquire();
    }

    public boolean attempt(long msecs) throws InterruptedException {
        return sem.tryAcquire(Math.max(0, msecs), TimeUnit.MILLISECONDS);
    }

    public void release() {
        sem.release();
    }

    public void release(long n) {
        if (n < 0) throw new IllegalArgumentException("Negative argument");
        sem.release((int) n);
    }

    public long permits() {
        return sem.availablePermits();
    }
}
