package net.jalnero.smgt.sae.plugin;

/**
 * The <CODE>TrackingPluginEventListener</CODE> interface extends the
 * PluginEventListener interface to receive tracking plug-in
 * events. The <CODE>TrackingPluginEvent</CODE> instances traversing the
 * callback methods fall in three groups:
 * <ul>
 * <li>start tracking</li>
 * <li>stop tracking</li>
 * <li>interim tracking</li>
 * </ul>
 * These three main tracking events are further defined as interface and user objects:
 * <ul>
 * <li><CODE>StartTrackingPluginEvent</CODE> - start tracking event for
 * initiation of interface and user sessions</li>
 * <li><CODE>UserStartTrackingPluginEvent</CODE> - start tracking event for
 * initiation of user sessions</li>
 * <li><CODE>InterfaceStartTrackingPluginEvent</CODE> - interface event for
 * initiation of interface sessions</li>
 * <li><CODE>InterimTrackingPluginEvent</CODE> - interim tracking event for 
 * checkpointing of interface and user sessions</li>
 * <li><CODE>UserInterimTrackingPluginEvent</CODE> - user interim tracking event for
 * checkpointing of user sessions</li>
 * <li><CODE>InterfaceInterimTrackingPluginEvent</CODE> - interface event for 
 * checkpointing of interface session</li>
 * <li><CODE>StopTrackingPluginEvent</CODE> - stop tracking event for
 * termination of interface and user sessions</li>
 * <li><CODE>StopUserTrackingPluginEvent</CODE> - stop tracking event for
 * termination of user sessions</li>
 * <li><CODE>StopInterfaceTrackingPluginEvent</CODE> - interface event for
 * termination of interface sessions</li>
 * </ul>
 * These three main tracking classes are further extended by <CODE>ServiceTrackingPluginEvent </CODE>
 * objects: start, interim and stop user and interface service session objects.
 * 
 */
public interface TrackingPluginEventListener
  extends PluginEventListener {

  /**
   * Session tracking start event notification.
   * Registered tracking plug-ins get this callback after
   * a start tracking event is delivered to the
   * <CODE>TrackingPluginEventPublisher</CODE> by manager core.
   * @param trackingEvent the tracking start event being notified.
   */
  public void trackingStart(StartTrackingPluginEvent trackingEvent);

  /**
   * Session tracking stop event notification.
   * Registered tracking plug-ins get this callback after
   * a stop tracking event is delivered to the
   * <CODE>TrackingPluginEventPublisher</CODE> by manager core.
   * @param trackingEvent the tracking stop event being notified.
   */
  public void trackingStop(StopTrackingPluginEvent trackingEvent);

  /**
   * Session tracking interim event notification.
   * Registered tracking plug-ins get this callback after
   * an interim tracking event is delivered to the
   * <CODE>TrackingPluginEventPublisher</CODE> by manager core.
   * @param trackingEvent the tracking interim event being notified.
   */
  public void trackingInterim(InterimTrackingPluginEvent trackingEvent);
}
