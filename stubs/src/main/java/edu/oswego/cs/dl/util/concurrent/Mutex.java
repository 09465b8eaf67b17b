/*
 * Stand-in for the outside library edu.oswego.cs.dl.util.concurrent (lowercase package, no registry
 * serves it): only the members this project calls, handing on to java.util.concurrent.
 */
package edu.oswego.cs.dl.util.concurrent;

/** A lock that is not reentrant and may be released by any thread. */
public class Mutex extends Semaphore {
    public Mutex() {
        super(1, false);
    }
}
