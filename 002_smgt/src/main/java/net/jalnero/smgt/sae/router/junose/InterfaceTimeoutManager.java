package net.jalnero.smgt.sae.router.junose;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.sae.cops.Handle;

// Keeps one scheduled timeout task per interface handle.
class InterfaceTimeoutManager {

	/**
	 * A single Timer runs every task, so a task that runs long delays the tasks scheduled after
	 * it.
	 */
	private final Timer timer;
	private final HashMap pendingTasks;
	private final long   timeoutMillis;

	private static LogWriter log =
		LogWriter.getLogWriter("InterfaceTimeoutManager",
				       (byte) 10);

	// Adds or replaces the timeout task corresponding to the specified
	// interface handle.
	synchronized void addTimeout(Handle h, TimerTask t) {

		// Put the new task in the map and add it to the timer.
		Object old = pendingTasks.put(h, t);
		// A replaced task is cancelled, and the map entry moves to the new task.
		timer.schedule(t, timeoutMillis);

		if (old != null) {
			((TimerTask) old).cancel();
			if (log.isActive())
				log.println(
					"Overwrote " + old + " with " + t
				);
		}
	}

	// Cancel and remove the timeout task corresponding to the specified
	// interface handle.  The task will not execute after this call returns.
	//
	// Returns the removed task if successful, null otherwise.
	synchronized TimerTask removeTimeout(Handle h) {
		// When this empties the map, notifyAll below wakes threads blocked in waitUntilEmpty.
		TimerTask t = (TimerTask)pendingTasks.remove(h);

		if (t != null) {
			// Wake up any waiting threads
			if (pendingTasks.isEmpty())
				notifyAll();

			// If the task can be canceled, return it.  Otherwise
			// return null.
			if (t.cancel()) {
				return t;
			} else {
				if (log.isActive())
					log.println(
						"Failed to cancel " + t
					);

				// cancel() returns false if the task already ran, is running, or was already
				// cancelled. The map entry is removed in every case.
				return null;
			}
		} else {

			// No task for this handle
			return null;
		}
	}

	// Wait until all of the pending timeout tasks have been removed.
	synchronized void waitUntilEmpty() throws InterruptedException {
		// The loop re-checks after each wake-up, because notifyAll fires only when a removal
		// empties the map.
		while (!pendingTasks.isEmpty()) {
			wait();
		}
	}

	InterfaceTimeoutManager(Timer timer, long timeoutMillis) {
		this.timer  = timer;
		pendingTasks = new HashMap(100);
		this.timeoutMillis = timeoutMillis;
	}
}
