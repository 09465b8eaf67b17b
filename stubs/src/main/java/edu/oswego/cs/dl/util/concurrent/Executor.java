/*
 * Stand-in for the outside library edu.oswego.cs.dl.util.concurrent (lowercase package, no registry
 * serves it): only the members this project calls, handing on to java.util.concurrent.
 */
package edu.oswego.cs.dl.util.concurrent;

/** Runs commands. */
public interface Executor {
    void execute(Runnable command) throws InterruptedException;
}
