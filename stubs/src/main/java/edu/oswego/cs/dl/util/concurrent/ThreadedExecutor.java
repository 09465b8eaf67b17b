/*
 * Stand-in for the outside library edu.oswego.cs.dl.util.concurrent (lowercase package, no registry
 * serves it): only the members this project calls, handing on to java.util.concurrent.
 */
package edu.oswego.cs.dl.util.concurrent;

/** Runs each command in a new thread. */
public class ThreadedExecutor implements Executor {
    public void execute(Runnable command) throws InterruptedException {
        if (Thread.interrupted()) throw new InterruptedException();
        new Thread(command).start();
    }
}
