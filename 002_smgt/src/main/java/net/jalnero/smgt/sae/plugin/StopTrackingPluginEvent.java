package net.jalnero.smgt.sae.plugin;

/**
 * The <CODE>StopTrackingPluginEvent</CODE> interface is used
 * when a tracking managed session is terminated.
 * <br><br>
 * The <CODE>StopTrackingPluginEvent</CODE> interface extends the
 * <CODE>TrackingPluginEvent</CODE> interface.
 * <br><br>
 * The <CODE>StopTrackingPluginEvent</CODE> object can identify
 * access and service sessions. In many cases all stop events are delivered
 * as specific objects: <CODE>StopUserTrackingPluginEvent</CODE>,
 * <CODE>StopInterfaceTrackingPluginEvent</CODE> and possible also
 * <CODE>StopServiceTrackingPluginEvent</CODE> if a service is being terminated.
 *
 */
public interface StopTrackingPluginEvent
  extends TrackingPluginEvent {

  /**
   * Returns the session termination cause code.
   * @return the session termination cause code
   */
  public int getTerminateCause();

  /**
   * Returns the user's session time.
   * @return the user's session time.
   */
  public int getSessionTime();

}
