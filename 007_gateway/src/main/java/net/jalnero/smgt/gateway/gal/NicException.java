package net.jalnero.smgt.gateway.gal;

/**
 * NicException signals an internal NIC problems.
 * <p>
 * NicException is the root exception class for GAL. It is also used to signals resolver-generic problems.
 * See the specific exception for details of each exception.
 * <br>&nbsp;&nbsp;&nbsp; AmbiguousKeyException
 * <br>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;signals multiple NicValue instances mapped to the key exists.
 * <br><br>&nbsp;&nbsp;&nbsp;NicAccessException
 * <br>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;signals remote resolver access problems.
 * <br><br>&nbsp;&nbsp;&nbsp;NicInternalException
 * <br>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;signals internal data provider problems.
 */
public class NicException extends GWException
{
  /**
   * Constructs a NicException with no specified detail message.
   */
  public NicException()
  {
  }

  /**
   * Constructs a NicException with the specified detail message.
   *
   * @param s the detail message
   */
  public NicException(String s)
  {
    // Root of the GAL exceptions. Because it extends the checked GWException, callers must catch
    // or declare it.
    super(s);
  }
}
