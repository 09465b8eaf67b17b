/*
 * Dumps the whole JVM thread tree through SAEObjectXMLHelper: toXML climbs from the current
 * thread's group to the topmost group, then dumpGroup writes that group, its threads and,
 * recursively, its subgroups, each record carrying its parent group's name as Upper group.
 * getInitialThreadGroup does the same climb but returns the top group wrapped for
 * ThreadGroupWrapperXML.
 */
package net.jalnero.smgt.sae.admin;

import net.jalnero.smgt.lib.util.SAEObjectXMLHelper;

public class ThreadList 
{
	private static final void dumpGroup (SAEObjectXMLHelper helper, ThreadGroup ug, String uname)
	  throws java.io.IOException
	{
		if (ug == null)
		{ return; }

		int activeThreads;
		int activeGroups;
		
		activeThreads = ug.activeCount ();
		activeGroups = ug.activeGroupCount ();

		// Sizes come from activeCount and activeGroupCount estimates, while enumerate fills only
		// direct members, so trailing slots can stay null; dumpThread and dumpGroup return early
		// on null.
		Thread			ts[] = new Thread[activeThreads];
		ThreadGroup	tg[] = new ThreadGroup[activeGroups];

		ug.enumerate (ts, false);
		ug.enumerate (tg, false);

		String			name = ug.getName ();

		java.util.Map		map = new java.util.HashMap ();
		map.put ("Daemon", new java.lang.Boolean (ug.isDaemon ()));
		map.put ("Name", name);
		map.put ("Active threads", new java.lang.Integer (activeThreads));
		map.put ("Active subgroups", new java.lang.Integer (activeGroups));
		map.put ("Max priority", new java.lang.Integer (ug.getMaxPriority ()));
		// This is null for the top group, which has no parent.
		map.put ("Upper group", uname);

		helper.addSAEObject ("Thread Group", map);

		if (activeThreads > 0)
		{
			for (int i = 0; i < activeThreads; ++i)
			{
				dumpThread (helper, ts[i], name);
			}
		}

		if (activeGroups > 0)
		{
			for (int i = 0; i < activeGroups; ++i)
		 	{
			  dumpGroup (helper, tg[i], name);
		  }
		}
	}

	private static final void dumpThread (SAEObjectXMLHelper helper, Thread t, String uname)
	  throws java.io.IOException
	{
		if (t == null)
		{ return; }

		String			name = t.getName ();

		java.util.Map		map = new java.util.HashMap ();

		map.put ("Daemon", new Boolean (t.isDaemon ()));
		map.put ("Name", name);
		map.put ("Priority", new java.lang.Integer (t.getPriority ()));
		map.put ("Alive", new java.lang.Boolean (t.isAlive ()));
		map.put ("Upper group", uname);
		
		helper.addSAEObject ("Thread", map);
	}

	public static void toXML (SAEObjectXMLHelper helper)
		throws java.io.IOException
	{
		ThreadGroup	group = Thread.currentThread ().getThreadGroup ();
		ThreadGroup	parent = group.getParent ();
		
		// The climb stops when getParent returns null; for example, a current group main whose
		// parent is system ends at system.
		for (;;)
		{
		  if (parent == null)
			{ break; }

		  group = parent;
			parent = parent.getParent ();
		}

		dumpGroup (helper, group, null);
	}

	public static ThreadGroupWrapper getInitialThreadGroup ()
	{
		ThreadGroup	group = Thread.currentThread ().getThreadGroup ();
		ThreadGroup	parent = group.getParent ();
		
		for (;;)
		{
		  if (parent == null)
			{ break; }

		  group = parent;
			parent = parent.getParent ();
		}

		return new ThreadGroupWrapper (group);
	}
}
