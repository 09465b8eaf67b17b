/*
 * Marshals an address as a byte array: a long length prefix followed by that many octets. Its
 * cached alias TypeCode, named InetAddress, wraps an unbounded sequence.
 */
package net.jalnero.smgt.sae.event;

import org.omg.CORBA.Any;
import org.omg.CORBA.ORB;
import org.omg.CORBA.TCKind;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

public final class InetAddressHelper
{
  private static TypeCode _type = null;

  public static final void insert(Any a, byte[] that)
  {
    a.type(type());
    write(a.create_output_stream(), that);
  }

  public static final byte[] extract(Any a) {
    return read(a.create_input_stream());
  }

  public static final TypeCode type() {
    if (_type == null)
    {
      _type = ORB.init().create_alias_tc(id(), "InetAddress", ORB.init().create_sequence_tc(0, ORB.init().get_primitive_tc(TCKind.from_int(10))));
    }

    return _type;
  }

  public static final String id()
  {
    return "IDL:smgt.jalnero.net/event/InetAddress:1.0";
  }

  public static final byte[] read(InputStream istream) {
    byte[] value = null;
    // The length read from the stream sizes the array directly. For example, a prefix of 4 yields
    // a 4-byte array filled from the next four octets, and a prefix of 0 yields an empty array.
    value = new byte[istream.read_long()];
    istream.read_octet_array(value, 0, value.length);
    return value;
  }

  public static final void write(OutputStream ostream, byte[] value) {
    ostream.write_long(value.length);
    ostream.write_octet_array(value, 0, value.length);
  }
}
