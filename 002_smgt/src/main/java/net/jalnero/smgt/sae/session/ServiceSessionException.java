package net.jalnero.smgt.sae.session;

/**
 * Exceptions related to Service Sessions
 * @see ServiceSession
 */
public class ServiceSessionException extends SessionException {
  
  /**
   * Carries only a message; no cause is attached.
   */
  public ServiceSessionException(final String message) {
    super(message);
  }

}
