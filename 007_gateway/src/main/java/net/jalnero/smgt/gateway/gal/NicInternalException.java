package net.jalnero.smgt.gateway.gal;

/**
 * NicInternalException signals a problem with a dataType provider.
 */
public class NicInternalException extends NicException
{
  /**
   * Constructs a NicInternalException with no specified detail message.
   */
  public NicInternalException()
  {
  }

  /**
   * Constructs a NicInternalException with the specified detail message.
   *
   * @param s the detail message
   */
  public NicInternalException(String s)
  {
    // Signals dataType provider failures. Handlers for NicException or GWException also catch it.
    super(s);
  }
}
