/*
 * Stand-in for the outside library edu.oswego.cs.dl.util.concurrent (lowercase package, no registry
 * serves it): only the members this project calls, handing on to java.util.concurrent.
 */
package edu.oswego.cs.dl.util.concurrent;

/** A queue that threads put to and take from. */
public interface Channel {
    void put(Object item) throws InterruptedException;

    boolean offer(Object item, long msecs) throws InterruptedException;

    Object take() throws InterruptedException;

    /** Returns null when nothing arrives within msecs. */
    Object poll(long msecs) throws InterruptedException;

    Object peek();
}
