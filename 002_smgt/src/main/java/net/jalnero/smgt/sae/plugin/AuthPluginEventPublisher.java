package net.jalnero.smgt.sae.plugin;

import java.util.Iterator;

/**
 * This implementation sends only AuthPluginEvent objects to the AuthPlugins.
 *
 * @see net.jalnero.smgt.sae.plugin.AuthPluginEvent
 *
 */
public class AuthPluginEventPublisher extends PluginEventPublisher {

	/**
	 * One queue is shared by all publishers. The constructor creates it once under the class lock.
	 */
	private static PublisherQueue authQueue; /* job processor/publisher queue for
	 											auth events */
	
	/**
	 * Publishes an AuthPlugin event. A job is put on the auth queue
	 * for each available auth plug-in.
	 *
	 * @param ev AuthPluginEvent to publish.
	 * @see net.jalnero.smgt.sae.plugin.PluginEvent
	 */
	public void publishAuthorizeEvent(AuthPluginEvent ev) {
		Iterator plugins;
		String pluginName;
		AuthPluginEventListener plugin;

		plugins = snapshotPlugins();
		while(plugins.hasNext()) {
			pluginName = (String)plugins.next();
			try {
				// A plug-in of the wrong type is treated like an unavailable one.
				plugin = (AuthPluginEventListener)pluginManager.getPlugin(pluginName);
			} catch(ClassCastException cce) {
				errorLog.println("Wrong plug-in type: " + pluginName
						 + " is not an auth plug-in");
				plugin = null;
			}

			if (debugLog.isActive())
				debugLog.println("publish authorize event to " + pluginName);
			if (plugin != null) {
				// The job takes a use on the event before it is queued, so the event stays in use
				// until the job has run.
				AuthPluginJob j = new AuthPluginJob(plugin, ev);
				authQueue.put(j);
			} else {
				// Each unavailable plug-in denies the event, while the other plug-ins still
				// receive jobs.
				errorLog.println("Auth plug-in not available: " + pluginName);
				// Authorization is denied since a PA is not available.
				ev.denyAuthorization("Service not available");
			}
		}
	}

	/**
	 * Is this pluginEventListener an instance
	 * of an AuthPluginEventListener?
	 * See PluginEventPublisher for more documentation.
	 *
	 * @param pluginEventListener the listener which would like to
	 * receive the event.
	 */
	protected boolean deliver(PluginEventListener pluginEventListener) {
		// Only auth listeners are chosen to receive events from this publisher.
		return (pluginEventListener instanceof AuthPluginEventListener);
	}

	/**
	 * Constructs a new AuthPluginEventPublisher.
	 *
	 * @param pluginManager pluginManager used to determine which plugins
	 * this publisher should publish events to. See PluginEventPublisher
	 * for more documentation.
	 */
	public AuthPluginEventPublisher(PluginManager pluginManager)
	{
		super(pluginManager);

		synchronized(AuthPluginEventPublisher.class) {
			if (authQueue == null) {
				authQueue = new PublisherQueue("AuthQueue");
			}
		}
	}
}
