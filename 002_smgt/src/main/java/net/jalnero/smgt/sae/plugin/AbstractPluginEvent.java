package net.jalnero.smgt.sae.plugin;

/**
 * Abstract implementation of a PluginEvent. Implements the required
 * synchronization methods as defined by net.jalnero.smgt.sae.plugin.PluginEvent.
 * <br>
 * Any concrete PluginEvent may want to extend this class in order to
 * get reference count-based object lifetime management.
 *
 * @see net.jalnero.smgt.sae.plugin.PluginEvent
 *
 */
public abstract class AbstractPluginEvent implements PluginEvent {
	/**
	 * This counts the holders that have not yet released the event. Every incrementUse must be
	 * matched by a decrementUse, or join never returns.
	 */
	private int useCount = 0;

	/**
	 * Increments the count indicating that the event is used.
	 *
	 * @see #join
	 * @see #decrementUse
	 */
	public synchronized void incrementUse() {
		useCount++;
	}

	/**
	 * Decrements the count indicating that the event is used.
	 * Wakes up a waiting thread when the count drops to zero.
	 *
	 * @see #join
	 * @see #incrementUse
	 */
	public synchronized void decrementUse() {
		useCount--;
		if (useCount == 0) {
			notify();
		}
	}

	/**
	 * Blocks caller until the PluginEvent is no longer used.
	 *
	 * @see #decrementUse
	 * @see #incrementUse
	 */
	public synchronized void join() {
		while (useCount != 0) {
			try {
				// Interrupts are swallowed, so join returns only when the count reaches zero.
				wait();
			} catch (InterruptedException ignored) {
				// do nothing, still waiting
			}
		}
	}

	protected synchronized int getUseCount() {
		return useCount;
	}
}
