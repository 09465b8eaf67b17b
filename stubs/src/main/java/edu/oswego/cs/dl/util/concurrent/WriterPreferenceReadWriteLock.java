/*
 * Stand-in for the outside library edu.oswego.cs.dl.util.concurrent (lowercase package, no registry
 * serves it): only the members this project calls, handing on to java.util.concurrent.
 */
package edu.oswego.cs.dl.util.concurrent;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/** Read/write lock; the fair java.util.concurrent lock makes new readers wait behind a waiting writer. */
public class WriterPreferenceReadWriteLock implements ReadWriteLock {
    private final ReentrantReadWriteLock rw = new ReentrantReadWriteLock(true);
    private final Sync readSync = new LockSync(rw.readLock());
    private final Sync writeSync = new LockSync(rw.writeLock());

    public Sync readLock() {
        return readSync;
    }

    public Sync writeLock() {
        return writeSync;
    }

    private static class LockSync implements Sync {
        private final Lock lock;

        LockSync(Lock lock) {
            this.lock = lock;
        }

        public void acquire() throws InterruptedException {
            lock.lockInterruptibly();
        }

        public boolean attempt(long msecs) throws InterruptedException {
            return lock.tryLock(Math.max(0, msecs), TimeUnit.MILLISECONDS);
        }

        public void release() {
            lock.unlock();
        }
    }
}
