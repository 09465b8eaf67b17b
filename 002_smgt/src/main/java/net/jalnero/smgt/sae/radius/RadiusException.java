package net.jalnero.smgt.sae.radius;

import net.jalnero.smgt.sae.util.SSG_Exception;

/**
 * General RADIUS exception.
 * They include a reason of why the exception was thrown.
 * Thrown by setLongAttribute when the attribute is absent; addDelayAndSend then adds it.
 */
public class RadiusException extends SSG_Exception {
  /**
   * General RADIUS failure carrying a message of why it was thrown.
   */
  public RadiusException() {
    super();
  }
  public RadiusException(String message) {
    super(message);
  }
}
