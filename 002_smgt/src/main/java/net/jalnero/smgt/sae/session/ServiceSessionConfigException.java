/*
 * Marks a failed service-session action as caused by configuration, carrying a reason code and an
 * optional message.
 */
package net.jalnero.smgt.sae.session;

public class ServiceSessionConfigException extends ServiceSessionActionException {
  public ServiceSessionConfigException(int reason) {
    super(reason);
  }

  public ServiceSessionConfigException(String message, int reason) {
    super(message, reason);
  }
}
