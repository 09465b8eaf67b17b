/*
 * Converts PluginEvent arrays to and from a CORBA sequence, through Any containers or raw streams.
 * On the wire the sequence is a long count followed by each element encoded by PluginEventHelper,
 * so read and write must mirror each other. The type code is an alias named PluginEventSeq over
 * that sequence, created on first use and cached.
 */
package net.jalnero.smgt.sae.sspPlugin.StateSyncPluginPackage;

public final class PluginEventSeqHelper
{
  private static String  _id = "IDL:sspPlugin/StateSyncPlugin/PluginEventSeq:1.0";

  public static final void insert (org.omg.CORBA.Any a, net.jalnero.smgt.sae.sspPlugin.StateSyncPluginPackage.PluginEvent[] that)
  {
    a.type (type ());
    org.omg.CORBA.portable.OutputStream out = a.create_output_stream ();
    write (out, that);
  }

  public static final net.jalnero.smgt.sae.sspPlugin.StateSyncPluginPackage.PluginEvent[] extract (org.omg.CORBA.Any a)
  {
    return read (a.create_input_stream ());
  }

  private static org.omg.CORBA.TypeCode __typeCode = null;
  public static final org.omg.CORBA.TypeCode type ()
  {
    if (__typeCode == null)
    {
      // A bound of 0 in create_sequence_tc makes the sequence unbounded.
      __typeCode = org.omg.CORBA.ORB.init ().create_alias_tc (net.jalnero.smgt.sae.sspPlugin.StateSyncPluginPackage.PluginEventSeqHelper.id (), "PluginEventSeq", org.omg.CORBA.ORB.init ().create_sequence_tc (0, net.jalnero.smgt.sae.sspPlugin.StateSyncPluginPackage.PluginEventHelper.type ()));
    }
    return __typeCode;
  }

  public static final String id ()
  {
    return _id;
  }

  public static final net.jalnero.smgt.sae.sspPlugin.StateSyncPluginPackage.PluginEvent[] read (org.omg.CORBA.portable.InputStream istream)
  {
    net.jalnero.smgt.sae.sspPlugin.StateSyncPluginPackage.PluginEvent value[] = null;
    // The count read from the stream sizes the array: a count of 3 gives three
    // PluginEventHelper.read calls, and a count of 0 gives an empty array rather than null.
    int _len0 = istream.read_long ();
    value = new net.jalnero.smgt.sae.sspPlugin.StateSyncPluginPackage.PluginEvent[_len0];
    for (int i = 0;i < value.length; ++i)
      value[i] = net.jalnero.smgt.sae.sspPlugin.StateSyncPluginPackage.PluginEventHelper.read (istream);
    return value;
  }

  public static final void write (org.omg.CORBA.portable.OutputStream ostream, net.jalnero.smgt.sae.sspPlugin.StateSyncPluginPackage.PluginEvent[] value)
  {
    // A null array throws here; an empty array writes only the count 0.
    ostream.write_long (value.length);
    for (int i = 0;i < value.length; ++i)
      net.jalnero.smgt.sae.sspPlugin.StateSyncPluginPackage.PluginEventHelper.write (ostream, value[i]);
  }

}
