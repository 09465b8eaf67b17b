/*
 * Converts PluginEvent values to and from CORBA streams and Any containers. insert sets the Any's
 * type code before writing through the Any's output stream, and extract reads back from its input
 * stream. read and write handle the fields in one fixed order, pet then nvl, each through its own
 * helper, so the two methods must stay mirrored. The struct type code is built on first use and
 * cached in a static field.
 */
package net.jalnero.smgt.sae.sspPlugin.StateSyncPluginPackage;

public final class PluginEventHelper
{
  private static String  _id = "IDL:sspPlugin/StateSyncPlugin/PluginEvent:1.0";

  public static final void insert (org.omg.CORBA.Any a, net.jalnero.smgt.sae.sspPlugin.StateSyncPluginPackage.PluginEvent that)
  {
    a.type (type ());
    org.omg.CORBA.portable.OutputStream out = a.create_output_stream ();
    write (out, that);
  }

  public static final net.jalnero.smgt.sae.sspPlugin.StateSyncPluginPackage.PluginEvent extract (org.omg.CORBA.Any a)
  {
    return read (a.create_input_stream ());
  }

  private static org.omg.CORBA.TypeCode __typeCode = null;
  public static final org.omg.CORBA.TypeCode type ()
  {
    // Built on the first call; later calls return the cached instance.
    if (__typeCode == null)
    {
      // Member names and order here must match read and write: pet uses the PluginEventType type
      // code and nvl uses the NameValueList alias.
      __typeCode = org.omg.CORBA.ORB.init ().create_struct_tc (net.jalnero.smgt.sae.sspPlugin.StateSyncPluginPackage.PluginEventHelper.id (), "PluginEvent", new org.omg.CORBA.StructMember[]
        {
          new org.omg.CORBA.StructMember (
            "pet",
            net.jalnero.smgt.sae.sspPlugin.PluginEventTypeHelper.type (),
            null),
          new org.omg.CORBA.StructMember (
            "nvl",
            net.jalnero.smgt.sae.sspPlugin.NameValueListHelper.type (),
            null)
        });
    }
    return __typeCode;
  }

  public static final String id ()
  {
    return _id;
  }

  public static final net.jalnero.smgt.sae.sspPlugin.StateSyncPluginPackage.PluginEvent read (org.omg.CORBA.portable.InputStream istream)
  {
    // The fresh instance is filled in the same order that write emits the fields.
    net.jalnero.smgt.sae.sspPlugin.StateSyncPluginPackage.PluginEvent value = new net.jalnero.smgt.sae.sspPlugin.StateSyncPluginPackage.PluginEvent ();
    value.pet = net.jalnero.smgt.sae.sspPlugin.PluginEventTypeHelper.read (istream);
    value.nvl = net.jalnero.smgt.sae.sspPlugin.NameValueListHelper.read (istream);
    return value;
  }

  public static final void write (org.omg.CORBA.portable.OutputStream ostream, net.jalnero.smgt.sae.sspPlugin.StateSyncPluginPackage.PluginEvent value)
  {
    // A null value throws NullPointerException here, before anything is written.
    net.jalnero.smgt.sae.sspPlugin.PluginEventTypeHelper.write (ostream, value.pet);
    net.jalnero.smgt.sae.sspPlugin.NameValueListHelper.write (ostream, value.nvl);
  }

}
