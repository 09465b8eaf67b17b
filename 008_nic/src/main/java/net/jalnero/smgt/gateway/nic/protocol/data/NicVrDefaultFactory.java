package net.jalnero.smgt.gateway.nic.protocol.data;

import java.io.Serializable;

import org.omg.CORBA_2_3.portable.InputStream;

/**
 * This class is the implementation of the ValueFactory interface for
 * the NicVr value object. Note: this class is for deserialization
 * purpose and therefore trivial.
 *
 * @see NicVr
 */
public class NicVrDefaultFactory implements NicVrValueFactory
{

  public NicVr create()
  {
    return new NicVrImpl();
  }

  /**
   * Builds a NicVrImpl and fills it from the stream in the same order that _write used.
   */
  public Serializable read_value(InputStream is)
  {
    NicVr vr = create();
    vr._read(is);
    return vr;
  }

}
