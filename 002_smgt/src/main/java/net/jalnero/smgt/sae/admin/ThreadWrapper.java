package net.jalnero.smgt.sae.admin;

/**
 * ThreadWrapper is Marshalable Thread wrapper for use
 * in XML dumping of current thread state.
 */

public class ThreadWrapper
{
	Thread thread;

	public String getName()
	{
		return (this.thread == null) ? null : this.thread.getName ();
	}

	public int getPriority()
	{
		return (this.thread == null) ? 1 : this.thread.getPriority ();
	}

	public boolean isDaemon()
	{
		return (this.thread == null) ? false : this.thread.isDaemon ();
	}

	private final void clearThread ()
	{
		this.thread = null;
	}

	/**
	 * The field is cleared first and then set, so a null argument leaves a wrapper with default
	 * values.
	 */
	public ThreadWrapper (Thread t)
	{
		clearThread ();
		this.thread = t;
	}
}
