/*
 * Wraps an array of address byte arrays in the CORBA holder pattern for out and inout parameters.
 * Marshalling goes through InetAddressSeqHelper.
 */
package net.jalnero.smgt.sae.event;

import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.Streamable;

public final class InetAddressSeqHolder
  implements Streamable
{
  public byte[][] value;

  public InetAddressSeqHolder()
  {
  }

  public InetAddressSeqHolder(byte[][] initial)
  {
    this.value = initial;
  }

  public final TypeCode _type() {
    return InetAddressSeqHelper.type();
  }

  public final void _read(InputStream i) {
    // Replaces the whole outer array; no existing rows are reused.
    this.value = InetAddressSeqHelper.read(i);
  }

  public final void _write(OutputStream o) {
    InetAddressSeqHelper.write(o, this.value);
  }
}
