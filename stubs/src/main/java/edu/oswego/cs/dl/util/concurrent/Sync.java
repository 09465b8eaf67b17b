/*
 * Stand-in for the outside library edu.oswego.cs.dl.util.concurrent (lowercase package, no registry
 * serves it): only the members this project calls, handing on to java.util.concurrent.
 */
package edu.oswego.cs.dl.util.concurrent;

/** A lock or permit that is acquired and released. */
public interface Sync {
    void acquire() throws InterruptedException;

    /** Tries for at most msecs; true when acquired. */
    boolean attempt(long msecs) throws InterruptedException;

    void release();
}
