/*
 * Marshals an array of address byte arrays as a long count followed by each element, encoded by
 * InetAddressHelper, so one counted sequence sits inside another. Its TypeCode is an alias over an
 * unbounded sequence of the InetAddress type. insert and extract reuse the same stream format
 * through an Any.
 */
package net.jalnero.smgt.sae.event;

public final class InetAddressSeqHelper
{
  private static org.omg.CORBA.TypeCode _tc = null;

  public static final void insert (org.omg.CORBA.Any a, byte[][] that)
  {
    a.type (type ());
    write (a.create_output_stream (), that);
  } // insert

  public static final byte[][] extract (org.omg.CORBA.Any a)
  {
    return read (a.create_input_stream ());
  } // extract

  public static final org.omg.CORBA.TypeCode type ()
  {
    if (_tc == null)
    {
      _tc = org.omg.CORBA.ORB.init ().create_alias_tc (net.jalnero.smgt.sae.event.InetAddressSeqHelper.id (), "InetAddressSeq", org.omg.CORBA.ORB.init ().create_sequence_tc (0, net.jalnero.smgt.sae.event.InetAddressHelper.type ()));
    } // if
    return _tc;
  } // type

  public static final String id ()
  {
    return "IDL:smgt.jalnero.net/event/InetAddressSeq:1.0";
  } // id

  public static final byte[][] read (org.omg.CORBA.portable.InputStream istream)
  {
    byte value[][] = null;
    int length = istream.read_long ();
    // The inner arrays start as null and are filled one by one. For example, count 2 followed by
    // entries of 4 and 16 bytes gives a two-element array whose entries have lengths 4 and 16.
    value = new byte[length][];
    for (int i = 0;i < value.length; ++i)
      value[i] = net.jalnero.smgt.sae.event.InetAddressHelper.read (istream);
    return value;
  } // read

  public static final void write (org.omg.CORBA.portable.OutputStream ostream, byte[][] value)
  {
    ostream.write_long (value.length);
    // Every element must be non-null, because InetAddressHelper.write reads its length.
    for (int i = 0;i < value.length; ++i)
      net.jalnero.smgt.sae.event.InetAddressHelper.write (ostream, value[i]);
  } // write

} // class InetAddressSeqHelper
