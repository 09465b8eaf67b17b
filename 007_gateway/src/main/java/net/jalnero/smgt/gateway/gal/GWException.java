package net.jalnero.smgt.gateway.gal;

/**
 * GWException signals gateway internal problems.
 */
public class GWException extends Exception
{
  /**
   * Constructs a GWException with no specified detail message.
   */
  public GWException()
  {
  }

  /**
   * Constructs a GWException with the specified detail message.
   *
   * @param s the detail message
   */
  public GWException(String s)
  {
    // Checked base type; NicException and every GAL exception derive from it.
    super(s);
  }
}
