/*
 * Marks a failed service-session action as caused by session state, carrying a reason code and an
 * optional message.
 */
package net.jalnero.smgt.sae.session;

public class ServiceSessionStateException extends ServiceSessionActionException {
  public ServiceSessionStateException(int reason) {
    super(reason);
  }

  public ServiceSessionStateException(String message, int reason) {
    super(message, reason);
  }
}
