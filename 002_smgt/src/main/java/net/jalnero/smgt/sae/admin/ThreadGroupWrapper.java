/*
 * Wraps one ThreadGroup and exposes its name, counts, maximum priority, live threads and direct
 * subgroups as wrapper objects that ThreadGroupWrapperXML walks. A null group yields a null name,
 * null lists, zero counts and a maximum priority of 1.
 */
package net.jalnero.smgt.sae.admin;

/**
 * ThreadGroupWrapper is Marshalable ThreadGroup wrapper for use
 * in XML dumping of current thread state.
 */

public class ThreadGroupWrapper
{
	ThreadGroup group;

	public String getName()
	{
		return (this.group == null) ? null : this.group.getName ();
	}

	public int activeCount()
	{
		return (this.group == null) ? 0 : this.group.activeCount ();
	}

	public int activeGroupCount()
	{
		return (this.group == null) ? 0 : this.group.activeGroupCount ();
	}

	public int getMaxPriority()
	{
		return (this.group == null) ? 1 : this.group.getMaxPriority ();
	}

	public java.util.List getActiveThreads()
	{
		if (this.group == null) 
		{
				return null;
		}

		// activeCount is an estimate that also counts threads in subgroups, while enumerate below
		// is non-recursive, so the array can end with null slots; those slots and threads that
		// died in the meantime are skipped.
		int size = this.group.activeCount ();

		// No threads gives null rather than an empty list, so callers must check for null.
		if (size == 0)
		{
				return null;
		}

		Thread threads[] = new Thread[size];
		this.group.enumerate (threads, false);

		java.util.List threadList = java.util.Arrays.asList (threads);

		java.util.List wrapperList = new java.util.ArrayList (size);

		java.util.Iterator ti = threadList.iterator ();

		while (ti.hasNext ())
		{
			Thread t = (Thread)ti.next ();

			if ((t != null) && t.isAlive ())
			{
				ThreadWrapper tw = new ThreadWrapper (t);
				wrapperList.add (tw);
			}
		}
		return wrapperList;
	}

	public java.util.List getActiveGroups()
	{
		if (this.group == null) 
		{
				return null;
		}

		int gsize = this.group.activeGroupCount ();

		if (gsize == 0)
		{
				return null;
		}

		ThreadGroup groups[] = new ThreadGroup[gsize];
		// Non-recursive: only direct subgroups are wrapped, and each wrapper reaches its own
		// subtree only when asked.
		this.group.enumerate (groups, false);

		java.util.List groupList = java.util.Arrays.asList (groups);

		java.util.List wrapperList = new java.util.ArrayList (gsize);

		java.util.Iterator ti = groupList.iterator ();

		while (ti.hasNext ())
		{
			ThreadGroup t = (ThreadGroup)ti.next ();
			if (t != null)
			{
				ThreadGroupWrapper tgw = new ThreadGroupWrapper (t);
				wrapperList.add (tgw);
			}
		}
		return wrapperList;
	}

	private final void clearGroup ()
	{
		this.group = null;
	}

	public ThreadGroupWrapper (ThreadGroup tg)
	{
		clearGroup ();
		this.group = tg;
	}
}
