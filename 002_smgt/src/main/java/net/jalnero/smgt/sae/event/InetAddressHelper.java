/*
 * Marshals a raw address byte array as a counted sequence: a long element count followed by that
 * many octets. type() describes it as the alias InetAddress over an unbounded sequence. insert and
 * extract wrap the same stream encoding in an Any.
 */
package net.jalnero.smgt.sae.event;

public final class InetAddressHelper
{
  private static org.omg.CORBA.TypeCode _tc = null;

  public static final void insert (org.omg.CORBA.Any a, byte[] that)
  {
    a.type (type ());
    write (a.create_output_stream (), that);
  } // insert

  public static final byte[] extract (org.omg.CORBA.Any a)
  {
    return read (a.create_input_stream ());
  } // extract

  public static final org.omg.CORBA.TypeCode type ()
  {
    if (_tc == null)
    {
      _tc = org.omg.CORBA.ORB.init ().create_alias_tc (net.jalnero.smgt.sae.event.InetAddressHelper.id (), "InetAddress", org.omg.CORBA.ORB.init ().create_sequence_tc (0, org.omg.CORBA.ORB.init ().get_primitive_tc (org.omg.CORBA.TCKind.from_int (10))));
    } // if
    return _tc;
  } // type

  public static final String id ()
  {
    return "IDL:smgt.jalnero.net/event/InetAddress:1.0";
  } // id

  public static final byte[] read (org.omg.CORBA.portable.InputStream istream)
  {
    byte value[] = null;
    // The count comes from the stream. For example, count 4 followed by four octets gives a 4-byte
    // array, and any bytes after those are left for the next reader.
    int length = istream.read_long ();
    value = new byte[length];
    istream.read_octet_array (value, 0, length);
    return value;
  } // read

  public static final void write (org.omg.CORBA.portable.OutputStream ostream, byte[] value)
  {
    // value must be non-null, since its length is read first. An empty array writes only a count
    // of 0 and no octets.
    ostream.write_long (value.length);
    ostream.write_octet_array (value, 0, value.length);
  } // write

} // class InetAddressHelper
