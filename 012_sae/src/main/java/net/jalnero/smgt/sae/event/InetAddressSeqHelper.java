/*
 * Marshals an array of addresses as an element count followed by each address in InetAddressHelper
 * format. Its TypeCode aliases an unbounded sequence of the InetAddress type.
 */
package net.jalnero.smgt.sae.event;

import org.omg.CORBA.Any;
import org.omg.CORBA.ORB;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

public final class InetAddressSeqHelper
{
  private static TypeCode _type = null;

  public static final void insert(Any a, byte[][] that)
  {
    a.type(type());
    write(a.create_output_stream(), that);
  }

  public static final byte[][] extract(Any a) {
    return read(a.create_input_stream());
  }

  public static final TypeCode type() {
    if (_type == null)
    {
      _type = ORB.init().create_alias_tc(id(), "InetAddressSeq", ORB.init().create_sequence_tc(0, InetAddressHelper.type()));
    }

    return _type;
  }

  public static final String id()
  {
    return "IDL:smgt.jalnero.net/event/InetAddressSeq:1.0";
  }

  public static final byte[][] read(InputStream istream) {
    byte[][] value = null;
    // Only the outer array is sized from the count, and each row gets its own length. For example,
    // two 4-byte addresses travel as 2, then 4 and four bytes, then 4 and four bytes.
    value = new byte[istream.read_long()][];
    for (int i = 0; i < value.length; i++) {
      value[i] = InetAddressHelper.read(istream);
    }
    return value;
  }

  /**
   * value and every element must be non-null, because the length of each is read.
   */
  public static final void write(OutputStream ostream, byte[][] value) {
    ostream.write_long(value.length);
    for (int i = 0; i < value.length; i++)
      InetAddressHelper.write(ostream, value[i]);
  }
}
