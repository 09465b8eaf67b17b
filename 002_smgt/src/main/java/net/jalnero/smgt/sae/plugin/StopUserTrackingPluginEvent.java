package net.jalnero.smgt.sae.plugin;

/**
 * The <CODE>StopUserTrackingPluginEvent</CODE> interface extends the
 * <CODE>StopTrackingPluginEvent</CODE> interface. It is used to deliver
 * an event signaling that an user subscriber session has ended.
 * 
 */
public interface StopUserTrackingPluginEvent
  extends StopTrackingPluginEvent {

  /**
   * Returns the input octets used during the user session.
   * @return the input octets used during the user session
   */
  public long getInOctets();

  /**
   * Returns the output octets used during the user session.
   * @return the output octets used during the user session
   */
  public long getOutOctets();

  /**
   * Returns the input packets used during the user session.
   * @return the input packets used during the user session
   */
  public long getInPackets();

  /**
   * Returns the output packets used during the user session.
   * @return the output packets used during the user session
   */
  public long getOutPackets();
}
