/*
 * Stand-in for the outside library edu.oswego.cs.dl.util.concurrent (lowercase package, no registry
 * serves it): only the members this project calls, handing on to java.util.concurrent.
 */
package edu.oswego.cs.dl.util.concurrent;

/** A semaphore that grants permits in the order they were asked for. */
public class FIFOSemaphore extends Semaphore {
    public FIFOSemaphore(long initialPermits) {
        super(initialPermits, true);
    }
}
