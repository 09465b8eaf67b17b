/*
 * Stand-in for the outside library edu.oswego.cs.dl.util.concurrent (lowercase package, no registry
 * serves it): only the members this project calls, handing on to java.util.concurrent.
 */
package edu.oswego.cs.dl.util.concurrent;

/** A pair of read and write locks. */
public interface ReadWriteLock {
    Sync readLock();

    Sync writeLock();
}
