package net.jalnero.smgt.gateway.gal;

import java.util.Map;

/**
 * CorbaRefSaeId represents a reference to a CORBA-based SAE.
 */
public class CorbaRefSaeId extends NicValue implements SaeId
{
  /**
   * Get the URL for the CORBA reference.
   *
   * @return a string contaning the URL
   */
  public String getReference()
  {
    // The URL is the NicValue value, so equals and hashCode compare CorbaRefSaeId instances by URL
    // alone.
    return this.getValue();
  }

  /**
   * Constructs an instance of CorbaRefSaeId with a specified CORBA reference URL and derivation steps.
   * <p>
   *
   * @param aUrl  a string containing a URL of the CORBA reference
   * @param steps a map of the derivation steps leading to this value
   */
  public CorbaRefSaeId(String aUrl, Map steps)
  {
    super(aUrl, steps);
  }
}
