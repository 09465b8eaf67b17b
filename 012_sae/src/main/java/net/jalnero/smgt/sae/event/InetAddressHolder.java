/*
 * Wraps one address byte array in the CORBA holder pattern for out and inout parameters. It uses
 * InetAddressHelper's length-prefixed wire format.
 */
package net.jalnero.smgt.sae.event;

import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.Streamable;

public final class InetAddressHolder
  implements Streamable
{
  public byte[] value;

  public InetAddressHolder()
  {
  }

  public InetAddressHolder(byte[] initial)
  {
    this.value = initial;
  }

  public final TypeCode _type() {
    return InetAddressHelper.type();
  }

  public final void _read(InputStream i) {
    // The array is replaced by a newly allocated one sized from the stream.
    this.value = InetAddressHelper.read(i);
  }

  public final void _write(OutputStream o) {
    InetAddressHelper.write(o, this.value);
  }
}
