/*
 * Converts String arrays to and from the StringSeq alias of an unbounded CORBA string sequence.
 * The encoding is a long count followed by each string, read and written symmetrically, and insert
 * and extract run the same code through an Any's streams.
 */
package net.jalnero.smgt.sae.sspPlugin.StateSyncPluginPackage;

public final class StringSeqHelper
{
  private static String  _id = "IDL:sspPlugin/StateSyncPlugin/StringSeq:1.0";

  public static final void insert (org.omg.CORBA.Any a, String[] that)
  {
    a.type (type ());
    org.omg.CORBA.portable.OutputStream out = a.create_output_stream ();
    write (out, that);
  }

  public static final String[] extract (org.omg.CORBA.Any a)
  {
    return read (a.create_input_stream ());
  }

  private static org.omg.CORBA.TypeCode __typeCode = null;
  public static final org.omg.CORBA.TypeCode type ()
  {
    if (__typeCode == null)
    {
      // Both the sequence bound and the string bound are 0, so neither length is limited.
      __typeCode = org.omg.CORBA.ORB.init ().create_alias_tc (net.jalnero.smgt.sae.sspPlugin.StateSyncPluginPackage.StringSeqHelper.id (), "StringSeq", org.omg.CORBA.ORB.init ().create_sequence_tc (0, org.omg.CORBA.ORB.init().create_string_tc(0)));
    }
    return __typeCode;
  }

  public static final String id ()
  {
    return _id;
  }

  public static final String[] read (org.omg.CORBA.portable.InputStream istream)
  {
    String value[] = null;
    // An incoming count of 2 gives a two-element array filled by two read_string calls.
    int _len0 = istream.read_long ();
    value = new String[_len0];
    for (int i = 0;i < value.length; ++i)
      value[i] = istream.read_string ();
    return value;
  }

  public static final void write (org.omg.CORBA.portable.OutputStream ostream, String[] value)
  {
    // The count goes first so the reader can size its array before reading any string.
    ostream.write_long (value.length);
    for (int i = 0;i < value.length; ++i)
      ostream.write_string (value[i]);
  }

}
