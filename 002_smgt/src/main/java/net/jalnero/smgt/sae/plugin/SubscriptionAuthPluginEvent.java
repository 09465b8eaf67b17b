package net.jalnero.smgt.sae.plugin;

/**
 * The <CODE>SubscriptionAuthPluginEvent</CODE> interface extends the
 * <CODE>AuthPluginEvent</CODE> interface. It indicate that an
 * authentication belongs to a loaded static subscription session.
 * 
 */
public interface SubscriptionAuthPluginEvent
  extends AuthPluginEvent {

  /**
   * Returns the static subscription name.
   * @return the subscription name
   */
  public String getServiceName();
}
