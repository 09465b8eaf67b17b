/*
 * Keeps a resizable set of started DispatcherThread workers that share one ConnectionManager.
 * setNumThreads grows or trims the pool, and shutdown resizes it to zero.
 */
package net.jalnero.smgt.lib.des;

import java.util.Vector;

public class ThreadPool {
    private Vector allThreads;

    private ConnectionManager cm;

    /**
     * Gets the number of threads in the thread pool
     */
    public int getNumThreads() {
	return allThreads.size();
    }			
		
    /**
     * Sets number of threads.
     */
    public synchronized void setNumThreads(int size) {
	// The pool shrinks from the tail, so going from 5 to 3 stops the last two threads. Each gets
	// shutdown and then interrupt, which wakes it if it is blocked.
	while (allThreads.size() > size) {
	    DispatcherThread dt = (DispatcherThread) allThreads.remove(
		allThreads.size()-1);
	    dt.shutdown();
	    dt.interrupt();
	}
	while (allThreads.size() < size) {
	    DispatcherThread dt = new DispatcherThread(cm);
	    allThreads.add(dt);
	    dt.start();
	}
    }

    /**
     * Terminates all threads in the pool.
     */
    public void shutdown() {
	setNumThreads(0);
    }

    public ThreadPool(int initialSize, ConnectionManager in_cm) {
	this.cm = in_cm;
	allThreads = new Vector(initialSize);
	// Each thread is started as soon as it is added, and an initialSize of zero gives an empty
	// pool.
	for (int ix = 0; ix < initialSize; ix++) {
	    DispatcherThread dt = new DispatcherThread(cm);
	    allThreads.add(dt);
	    dt.start();
	}
    }
}
