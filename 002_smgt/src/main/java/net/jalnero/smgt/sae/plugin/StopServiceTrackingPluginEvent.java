package net.jalnero.smgt.sae.plugin;

import java.net.InetAddress;

/**
 * <b>StopServiceTrackingPluginEvent</b>
 * <br><br>
 * The <CODE>StopServiceTrackingPluginEvent</CODE> interface extends the
 * <CODE>StopTrackingPluginEvent</CODE> interface to deliver
 * an event signaling that an interface service session has ended.
 * 
 */
public interface StopServiceTrackingPluginEvent
  extends StopTrackingPluginEvent {

  /**
   * Returns the input octets used during the interface service session.
   * @return the input octets used during the interface service session
   */
  public long getInOctets();

  /**
   * Returns the output octets used during the interface service session.
   * @return the output octets used during the interface service session
   */
  public long getOutOctets();

  /**
   * Returns the input packets used during the interface service session.
   * @return the input packets used during the interface service session
   */
  public long getInPackets();

  /**
   * Returns the output packets used during the interface service session.
   * @return the output packets used during the interface service session
   */
  public long getOutPackets();

  /**
   * Returns the assigned interface service name.
   * @return the assigned interface service name
   */
  public String getServiceName();

  /**
   * Returns the assigned interface service scope.
   * @return the assigned interface service scope
   */
  public String getServiceScope();

  /**
   * Returns the upstream bandwidth assigned to the interface service.
   * @return the upstream bandwidth assigned to the interface service
   */
  public int getUpstreamBandwidth();

  /**
   * Returns the downstream bandwidth assigned to the interface service.
   * @return the downstream bandwidth assigned to the interface service
   */
  public int getDownstreamBandwidth();

  /**
   * Returns the session name associated to the service session.
   * @return the service session name
   */
  public String getServiceSessionName();

  /**
   * Returns the assigned interface subscription name.
   * @return the assigned interface subscription name
   */
  public String getSubscriptionName();
  
  /**
   * Returns the service session tag associated with the
   * interface service session.
   * @return the service session tag
   */
  public String getServiceSessionTag();

    /**
   * Returns the aggregation session identifier.
   * @return the aggregation session identifier
   */
  public String getAggrSessionId();

  /**
   * Returns the aggregation login name. This is a fully qualified
   * user identifier used by the authentication application to identify the
   * user's aggregation service.
   * @return The aggregation login name
   */
  public String getAggrLoginName();

  /**
   * Returns the aggregation user DN. This is a distinguished name that
   * indicates the user's aggregation service.
   * @return The user's aggregation DN
   */
  public String getAggrUserDn();

  /**
   * Returns the aggregation user's IP address.
   * @return the aggregation user's address.
   */
  public InetAddress getAggrUserInetAddress();
  
  /**
   * Returns the accounting ID used in the aggregation logon.
   * @return the accounting ID used in the aggregation logon.
   */
  public String getAggrAccountingId();
  
  /**
   * Returns the authentication user ID for the aggregation session. This is
   * external system supplied string identifying the client.
   * @return the ID of the authenticated user
   */
  public String getAggrAuthUserId();
  
  /**
   * Returns the user radius class attribute.
   * @return a string array containing the attribute values
   */
  public String[] getUserRadiusClass();
  
  /**
   * Returns the user session ID associated with the user session time.
   * @return the user session ID
   */
  public String getUserSessionId();

  
  /**
   * Returns the session operational status.
   * @return the session operational status
   */
  public int getOperational();

  
  /**
   * Returns an array of the initialized service properties.
   * @return an array of the initialized service properties
   */
  public String[] getProperty();
}
