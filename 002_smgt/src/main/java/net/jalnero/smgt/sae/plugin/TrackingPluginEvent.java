package net.jalnero.smgt.sae.plugin;

/**
 * The <CODE>TrackingPluginEvent</CODE> interface provides
 * data exchange between manager-core (the plug-in publisher)
 * and the tracking plug-ins.
 * This interface is further extended to subscriber or interface and
 * related subscriber service and interface service session events.
 * The extended interface types are categorized under a service or object
 * oriented schema and prefixed <CODE>User</CODE>, <CODE>Service</CODE>
 * or <CODE>Interface</CODE> depending on the object the event represents.
 * The event also specifies if it is one of <CODE>Start</CODE>
 * <CODE>Interim</CODE> or <CODE>Stop</CODE> starting from 
 * <CODE>StartInterfaceTrackingPluginEvent</CODE> and ending with
 * <CODE>StopInterfaceTrackingPluginEvent</CODE> for the interface object
 * event type. The same pattern applies to <CODE>User</CODE> and
 * <CODE>Service</CODE> object types.
 * <br><br>
 * The actual data exchange from manager-core to the tracking plug-ins
 * is encapsulated in the tracking event identifiers and the GenericContext
 * maintaining key/value pairs specific to the event.
 * <br><br><b>TrackingPluginEvent CLASS HIERARCHY OVERVIEW:</b>
 * <ul>
 * <li><CODE>TrackingPluginEvent</CODE> - top interface, composed
 * by user and interface specific tracking plug-in event objects</li>
 * <li><CODE>UserTrackingPluginEvent</CODE> - object top interface,
 * composed by user session and service specific tracking plug-in
 * event objects</li>
 * <li><CODE>InterfaceTrackingPluginEvent</CODE> - object top interface,
 *  composed by interface session and service specific tracking
 * plug-in event objects</li>
 * <li><CODE>UserSessionTrackingPluginEvent</CODE> - user session top
 * interface, composed by start, interim and stop user tracking
 * plug-in event objects</li>
 * <li><CODE>InterfaceSessionTrackingPluginEvent</CODE> - interface session
 * top interface, composed by start, interim and stop tracking plug-in event objects
 * </li>
 * <li><CODE>ServiceTrackingPluginEvent</CODE> - interim tracking event
 * interface: applies to interface and user service tracking plug-in events</li>
 * <li><CODE>StartTrackingPluginEvent</CODE> - start tracking event
 * top interface: applies to interface and user session start plug-in events</li>
 * <li><CODE>StartUserTrackingPluginEvent</CODE> - user start tracking event
 * top interface: applies to user session start tracking plug-in events</li>
 * <li><CODE>StartServiceTrackingPluginEvent</CODE> - user start tracking event
 * top interface: applies to user service start tracking plug-in events</li>
 * <li><CODE>StartInterfaceTrackingPluginEvent</CODE> - interface event
 * top interface: applies to interface session start plug-in events</li>
 * <li><CODE>InterimTrackingPluginEvent</CODE> - interim tracking event
 * top interface: applies to interface and user session interim plug-in events</li>
 * <li><CODE>InterimUserTrackingPluginEvent</CODE> - user tracking event top interface:
 *  applies to user session interim tracking plug-in events</li>
 * <li><CODE>InterimServiceTrackingPluginEvent</CODE> - user service tracking event top interface:
 * the interim event service state indicator is updated to indicate
 * the service state has not changed since the start or last
 * interim event</li>
 * <li><CODE>InterimUserTrackingPluginEvent</CODE> - user interface tracking event top interface:
 * the interim event service state indicator is updated to indicate
 * the service state has not changed since the start or last
 * interim event</li>
 * <li><CODE>StopTrackingPluginEvent</CODE> - stop tracking event
 * top interface: applies to interface and user session stop plug-in events
 *  and defines the following actual exported tracking events as objects:
 * <ul>
 * <li><CODE>StopUserTrackingPluginEvent</CODE> - stop user session tracking event for a specific user</li>
 * <li><CODE>StopServiceTrackingPluginEvent</CODE> - stop user service session tracking event defined under a
 * specific user</li>
 * <li><CODE>StopInterfaceTrackingPluginEvent</CODE> - interface event for a specific interface</li>
 * </ul>
 * </li>
 * </ul>
 */
public interface TrackingPluginEvent
  extends PluginEvent {
  
  /**
   * Initializes an optional session timeout value. The timeout value 
   * overrides the service configured idle timeout value and
   * is applied if it is greater than the configured idle timeout.
   * A tracking plug-in control event will set set this value
   * to signal the system to change the sessions idle timeout.
   * As no plug-ins will receive this event from the system
   * the override sets a minimum value for all externally received events.
   * The initialization has no effect if the event is passed on the
   * system, it is only available to the callback interface.
   * @param seconds the user's idle timeout override value.
   */
  public void setSessionTimeout(int seconds);

  /**
   * Initializes an optional session interim time value. The interim time value 
   * overrides the service configured interim time value and
   * is applied if it is lower that the configured interim time.
   * A tracking plug-in control event will set set this value
   * to signal the system to change the sessions interim time.
   * The initialization has no effect if the event is passed on the
   * system, it is only available to the callback interface.
   * @param seconds the user's interim time override value.
   */
  public void setInterimTime(int seconds);
  
  /**
   * Returns the optional session timeout value. This override is 
   * applied to the subscription's surviving intervals.
   * While the system does not supply this override it is available
   * for predefined uses like IDS systems, typically only used
   * to lower the idle timeout to a specific lower limit.
   * @return the user's idle timeout override value.
   * @see #setSessionTimeout(int)
   */
  public int getSessionTimeout();


  /**
   * Returns the optional interim time value. This override is 
   * applied to the subscription's interim time.
   * @return interim time the user's interim time value.
   * @see #setInterimTime(int)
   */
  public int getInterimTime();

  /**
   * Returns the if session id (BRAS IfSessionID). This is a numeric string
   * generated by the BRAS,used to uniquely identify the user.
   * It is guaranteed to be unique during the BRAS uptime. Sessions
   * will not survive BRAS reboot/reloads as session information is
   * maintained by the BRAS.
   * @return The session info:Managed mode: ifSessionId (BRAS session ID), NAT mode:user IP address
   */
  public String getIfSessionId();

  /**
   * Returns the ID of the pre-authenticated user associated with the
   * tracked user. The authenticated user is normally the ID of the user
   * tracked by an external authentication engine.
   * @return The ID of the authenticated user
   */
  public String getAuthUserId();

  /**
   * Returns The user domain.
   * @return The session domain
   */
  public String getDomain();

  /**
   * Returns the tracked user's Subscriber Management Gateway Instance Name.
   * @return The Gateway instance name
   */
  public String getManagerId();


  /**
   * Returns the radius class attribute.
   * @return a string array containing the attribute values
   */
  public String[] getRadiusClass();
}
