/*
 * Maps plug-in names to RksEventListener instances obtained from PluginManager and routes work to
 * them by name. Tracking events are wrapped in InterimTrackingPluginJob and put on one static
 * PublisherQueue shared by all publishers, while RKS peer configuration is read straight from the
 * listener. The two maps are replaced only under the instance lock, and lookups take the same lock
 * but release it before calling the listener or the queue.
 */
package net.jalnero.smgt.sae.plugin;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.sae.router.pcmm.PcmmDriverManager;

public class RksPluginPublisher
{
	private static final PluginManager pluginManager = PluginManager.getInstance();
	private static PublisherQueue publisherQueue;
	private PcmmDriverManager router;
	private Map listenersByName;
	private Map namesByListener;
	
	// P U B L I C   I N T E R F A C E
	protected static LogWriter errorLog = LogWriter.getLogWriter("RksPluginPublisher", (byte)50);
	protected static LogWriter debugLog = LogWriter.getLogWriter("RksPluginPublisher", (byte)10);
	
	/**
	 * Clears both maps before re-registering, so names missing from the new set stop resolving.
	 * Null or empty names are skipped, and plug-ins that are absent or are not RksEventListener
	 * are logged and left out.
	 */
	public synchronized void registerPlugins(Set pluginNames)
	{
		listenersByName.clear();
		namesByListener.clear();
		Iterator i = pluginNames.iterator();
		while (i.hasNext())
		{
			String pluginName = (String)i.next();
			try
			{
				if (pluginName == null || pluginName.length() == 0) continue;
				RksEventListener listener = (RksEventListener)pluginManager.getPlugin(pluginName);
				if (listener != null)
				{
					listenersByName.put(pluginName, listener);
					namesByListener.put(listener, pluginName);
				}
				else
				{
					errorLog.println("Invalid RKS tracking plug-in: " + pluginName);
				}
			}
			catch (ClassCastException e)
			{
				errorLog.println("Invalid RKS tracking plug-in: " + pluginName + '[' + e +']');
			}
		}
	}
	
	public void publishRksTrackingEvent(RksTrackingPluginEvent event, String pluginName)
	{
		if (pluginName == null || pluginName.length() == 0) return;
		RksEventListener listener;
		// The lock covers only the lookup; the job is enqueued after the lock is released.
		synchronized (this) { listener = (RksEventListener)listenersByName.get(pluginName); }
		if (listener != null)
		{
			if (debugLog.isActive()) debugLog.println("publish RKS tracking event to " + pluginName);
			publisherQueue.put(new InterimTrackingPluginJob(listener, event));
		}
		else
		{
			errorLog.println("RKS Tracking plug-in not available: " + pluginName);
			return;
		}
	}
	
	public RksEventListener.RksPair getRksPair(String pluginName)
	{
		if (pluginName == null || pluginName.length() == 0) return null;
		RksEventListener listener;
		synchronized (this) { listener = (RksEventListener)listenersByName.get(pluginName); }
		if (listener != null)
		{
			if (debugLog.isActive()) debugLog.println("retrieve RKS configuration from " + pluginName);
			return listener.getRksPair();
		}
		else
		{
			errorLog.println("RKS Tracking plug-in not available: " + pluginName);
			return null;
		}
	}
	
    //S T A T I C
	static Class loadClass(String className, boolean keepArrayType)
    {
		try
        {
			Class cls = Class.forName(className);
			if(!keepArrayType)
				cls = cls.getComponentType();
			return cls;
		}
		catch(ClassNotFoundException e)
		{
                    throw (NoClassDefFoundError)(new NoClassDefFoundError()).initCause(e);
		}
	}
	
		//I N T E R N A L
		private final void initMaps() {
			listenersByName = new HashMap();
			namesByListener = new HashMap();
		}
		
		public RksPluginPublisher(PcmmDriverManager router, Set pluginNames)
		{
			super();
			initMaps();
			this.router = router;
			// gather plugin names and RKS configuration parameters.
			registerPlugins(pluginNames);
			// Locking on the class object ensures the static queue is created only once, even when
			// several publishers are constructed at the same time.
			synchronized (loadClass("[Lnet.jalnero.smgt.sae.plugin.RksPluginPublisher;", false))
			{
				if (publisherQueue == null) publisherQueue = new PublisherQueue("RKSTrackingQueue");
			}
		}
}
