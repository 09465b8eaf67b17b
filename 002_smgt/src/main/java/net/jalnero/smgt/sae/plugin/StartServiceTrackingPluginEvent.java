package net.jalnero.smgt.sae.plugin;

import java.net.InetAddress;

/**
 * Start-of-tracking event for a service. Every attribute of the service session that a tracking
 * listener may read is exposed here as a getter.
 */
public abstract interface StartServiceTrackingPluginEvent extends StartTrackingPluginEvent
{
  public abstract String getServiceName();

  public abstract String getSubscriptionName();

  public abstract String getServiceScope();

  public abstract int getUpstreamBandwidth();

  public abstract int getDownstreamBandwidth();

  public abstract String getServiceSessionName();

  public abstract String getServiceSessionTag();

  /**
   * These are the user's radius classes as an array. An empty array is possible when no class was
   * returned.
   */
  public abstract String[] getUserRadiusClass();

  public abstract String getUserSessionId();

  /**
  * Get the agregate session id .
  * @return the agregate session id assoiated with the incoming request .
  */

  public abstract String getAggrSessionId();

  /**
* Get the agregate login name  .
* @return the agregate login name assoiated with the incoming request .
*/

  public abstract String getAggrLoginName();
  /**
* Get the agregate user DN.
* @return the agregate user DN assoiated with the incoming request .
*/
  public abstract String getAggrUserDn();
  /**
* Get the agregate user Inet-address.
* @return the aggregated InetAddress if present,null otherwise.
*/
  public abstract InetAddress getAggrUserInetAddress();
  /**
* Get Agregate accounting id.
* @return the accounting id of agregated session if present,null otherwise.
*/
  public abstract String getAggrAccountingId();
  /**
* Get the agregate authenticated user id.
* @return the agregate authenticated user id assoiated with the incoming request .
*/
  public abstract String getAggrAuthUserId();
  /**
 * Gets stored user eth. service substitution value .Get the substitution value as an array of string.
* @return substitution value[] assoiated with the incoming request .
*/
  public abstract String[] getSubstitution();
  /**
* Gets stored user eth. service property as an array of string.
* @return Property[] assoiated with the incoming request .
*/
  public abstract String[] getProperty();
}
