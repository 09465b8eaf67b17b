package net.jalnero.smgt.sae.plugin;

/**
 * The <CODE>StopTrackingPluginJob</CODE> class is a PluginJob
 * implementation for tracking stop plug-in events.
 * 
 */
public class StopTrackingPluginJob implements PluginJob {
  private TrackingPluginEventListener listener;
  private StopTrackingPluginEvent event;

  /**
   * Implements the <CODE>PluginJob</CODE> interface, deliver the plug-in
   * event to the assigned tracking plug-in listener.
   * @see net.jalnero.smgt.sae.plugin.PluginJob#execute()
   */
  public void execute() {
    try {
      listener.trackingStop(event);
    } finally {
      // Released even when the listener throws.
      event.decrementUse();
    }
  }

  /**
   * Get the stop tracking plug-in event.
   * @return The assigned stop tracking plug-in event.
   */
  public PluginEvent getEvent() {
    return event;
  }

  /**
   * Creates a new StopTrackingPluginJob object.
   *
   * @param listener the tracking listener plug-in to deliver the event to.
   * @param event the stop event to deliver.
   */
  public StopTrackingPluginJob(
    TrackingPluginEventListener listener,
    StopTrackingPluginEvent event) {
    this.listener = listener;
    this.event = event;
    // Each job holds one use of the event from creation until execute ends, so an event shared by
    // several queued jobs stays valid while any still needs it.
    event.incrementUse();
  }
}
