package net.jalnero.smgt.gateway.gal;

/**
 * AmbiguousKeyException signals that multiple NicValue instances mapped to the key exist.
 * <p>
 * For example, a dataType provider returns multiple values for a lookup,
 * such as a user ID being mapped to multiple email addresses.
 */
public class AmbiguousKeyException extends NicException
{
  /**
   * Constructs an AmbiguousKeyException with no specified detail message.
   */
  public AmbiguousKeyException()
  {
  }

  /**
   * Constructs a AmbiguousKeyException with the specified detail message.
   *
   * @param s the detail message
   */
  public AmbiguousKeyException(String s)
  {
    // Only sets the detail message. Being a NicException, it is also caught by handlers for
    // NicException or GWException.
    super(s);
  }
}
