package net.jalnero.smgt.sae.plugin;

import java.util.Iterator;

/**
 * The <CODE>TrackingPluginEventPublisher</CODE> class is
 * used by managers to publish interface and user tracking events
 * like:
 * <ul>
 * <li>subscriber and related service session start events</li>
 * <li>subscriber and related service session interim events</li>
 * <li>subscriber and related service session stop events</li>
 * </ul>
 * The events are published to all registered tracking plug-ins as
 * <CODE>PluginJob</CODE> instances put on a shared <CODE>PublisherQueue</CODE>.
 */
public class TrackingPluginEventPublisher
  extends PluginEventPublisher {
  /**
   * Static, so every publisher instance feeds this one queue. The first constructor creates it.
   */
  private static PublisherQueue queue;

  /**
   * Creates and enqueues tracking start plug-in event jobs for the
   * registered plug-ins.
   * @param event the tracking start plug-in event being published.
   */
  public void publishStartTrackingEvent(StartTrackingPluginEvent event)
    throws IllegalArgumentException {
    for (Iterator pluginIter = snapshotPlugins();
         pluginIter.hasNext();) {
      String plugin = (String)pluginIter.next();
      TrackingPluginEventListener pluginListener = null;
      try {
        pluginListener = (TrackingPluginEventListener)pluginManager.getPlugin(plugin);
      } catch (ClassCastException ce) {
        errorLog.println("Wrong plug-in type: " + plugin +
          " is not a tracking plug-in");
      }

      if (debugLog.isActive()) {
        debugLog.println("publish start event to " + plugin);
      }

      // A plug-in of the wrong type leaves the listener null, so it is logged a second time here
      // as not available.
      if (pluginListener != null) {
        queue.put(new StartTrackingPluginJob(pluginListener, event));
      } else {
        errorLog.println("Tracking plug-in not available: " + plugin);
      }
    } 
  }

  /**
   * Creates and enqueues tracking stop plug-in event jobs for the
   * registered plug-ins.
   * @param event the tracking stop plug-in event being published.
   */
  public void publishStopTrackingEvent(StopTrackingPluginEvent event)
    throws IllegalArgumentException {
    for (Iterator pluginIter = snapshotPlugins(); pluginIter.hasNext();) {
      String plugin = (String)pluginIter.next();
      TrackingPluginEventListener pluginListener = null;
      try {
        pluginListener = (TrackingPluginEventListener)pluginManager.getPlugin(plugin);
      } catch (ClassCastException ce) {
        errorLog.println("Wrong plug-in type: " + plugin +
          " is not a tracking plug-in");
      }

      if (debugLog.isActive()) {
        debugLog.println("publish stop event to " + plugin);
      }

      if (pluginListener != null) {
        // The job adds a use to the event when it is built and drops it after delivery, so one
        // event can be queued for many plug-ins.
        queue.put(new StopTrackingPluginJob(pluginListener, event));
      } else {
        errorLog.println("Tracking plug-in not available: " + plugin);
      }
    }
  }

  /**
   * Creates and enqueues tracking interim plug-in event jobs for the
   * registered plug-ins.
   * @param event the tracking interim plug-in event being published.
   */
  public void publishInterimTrackingEvent(InterimTrackingPluginEvent event)
    throws IllegalArgumentException {
    for (Iterator pluginIter = snapshotPlugins();
         pluginIter.hasNext();) {
      String plugin = (String)pluginIter.next();
      TrackingPluginEventListener pluginListener = null;
      try {
        pluginListener = (TrackingPluginEventListener)pluginManager.getPlugin(plugin);
      } catch (ClassCastException ce) {
        errorLog.println("Wrong plug-in type: " + plugin +
          " is not a tracking plug-in");
      }

      if (debugLog.isActive()) {
        debugLog.println("publish interim tracking event to " + plugin);
      }

      if (pluginListener != null) {
        queue.put(new InterimTrackingPluginJob(pluginListener, event));
      } else {
        errorLog.println("Tracking plug-in not available: " + plugin);
      }
    } 
  }

  /**
   * Accepts only tracking plug-in listeners.
   */
  protected boolean deliver(PluginEventListener pluginListener) {
    return pluginListener instanceof TrackingPluginEventListener;
  }

  /**
   * Creates and enqueues tracking stop plug-in event jobs for the
   * synchronized plug-ins.
   * @param event the tracking stop plug-in event being published.
   */
  public void publishSyncStopTrackingEvent(StopTrackingPluginEvent event)
    throws IllegalArgumentException {
    for (Iterator pluginIter = snapshotPlugins(); pluginIter.hasNext();) {
      String plugin = (String)pluginIter.next();
      TrackingPluginEventListener pluginListener = null;

      try {
        pluginListener = (TrackingPluginEventListener)pluginManager.getPlugin(plugin);
      } catch (ClassCastException ce) {
        errorLog.println("Wrong plug-in type: " + plugin +
          " is not a tracking plug-in");
      }
      
      // Only listeners implementing SyncPluginEventListener qualify. A null listener also fails
      // instanceof and is skipped without logging.
      if (!(pluginListener instanceof SyncPluginEventListener)) {
	continue;
      } else if (pluginListener instanceof RemotePlugin && 
		 !(((RemotePlugin) pluginListener).isSyncPlugin())) {
	continue;
      }
	
      if (debugLog.isActive()) {
        debugLog.println("publish sync stop event to " + plugin);
      }

      if (pluginListener != null) {
        queue.put(new StopTrackingPluginJob(pluginListener, event));
      } else {
        errorLog.println("Tracking plug-in not available: " + plugin);
      }
    }
  }

  /**
   * Hands a tracking start event to each synchronized remote plug-in;
   * synchronization is stopped for a plug-in that fails to accept it.
   * @param event the tracking start plug-in event being published.
   */
  public void publishSyncStartTrackingEvent(StartTrackingPluginEvent event) {
    for (Iterator pluginIter = snapshotPlugins(); pluginIter.hasNext();) {
      String plugin = (String)pluginIter.next();
      // Only plug-ins the manager returns as synced get the event, and any other plug-in is
      // skipped.
      RemotePlugin pluginListener = pluginManager.getSyncedPlugin(plugin);
      if (pluginListener == null) {
	continue;
      }
	
      if (debugLog.isActive()) {
        debugLog.println("publish sync start event to " + plugin);
      }

      try {
        // This is not queued, so the event is handed to the plug-in during this call.
        pluginListener.addSyncEvent(event);
      } catch (SynchronizationFailed e) {
	errorLog.println(e.toString());
	// A failed hand-off stops synchronization for this plug-in only, and the loop continues with
	// the rest.
	pluginManager.stopSync(plugin);
      }
    }
  }
  
  public TrackingPluginEventPublisher(PluginManager pluginManager) {
    super(pluginManager);
    // The class lock keeps concurrent constructors from creating more than one queue.
    synchronized(TrackingPluginEventPublisher.class) {
      if (queue == null) {
	queue = new PublisherQueue("TrackingQueue");
      }
    }
  }
}
