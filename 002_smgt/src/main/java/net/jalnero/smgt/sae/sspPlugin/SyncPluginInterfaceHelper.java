/*
 * Converts generic CORBA references into SyncPluginInterface and marshals them through Anys and
 * streams. read and extract both end in narrow, which returns a reference unchanged if it already
 * implements the interface. Otherwise narrow asks the object whether it supports this repository
 * id and wraps its delegate in a _SyncPluginInterfaceStub. unchecked_narrow builds the stub
 * without asking.
 */
package net.jalnero.smgt.sae.sspPlugin;

public final class SyncPluginInterfaceHelper
{
  private static String  _id = "IDL:sspPlugin/SyncPluginInterface:1.0";

  public static void insert (org.omg.CORBA.Any any, SyncPluginInterface that)
  {
    any.insert_Object (that);
  }

  public static SyncPluginInterface extract (org.omg.CORBA.Any any)
  {
    return narrow (any.extract_Object ());
  }

  public static org.omg.CORBA.TypeCode type ()
  {
    return org.omg.CORBA.ORB.init ().create_interface_tc (SyncPluginInterfaceHelper.id (), "SyncPluginInterface");
  }

  public static String id ()
  {
    return _id;
  }

  public static SyncPluginInterface read (org.omg.CORBA.portable.InputStream istream)
  {
    return SyncPluginInterfaceHelper.narrow (istream.read_Object ());
  }

  public static void write (org.omg.CORBA.portable.OutputStream ostream, SyncPluginInterface value)
  {
    ostream.write_Object ((org.omg.CORBA.Object) value);
  }

  public static SyncPluginInterface narrow (java.lang.Object obj)
  {
    // Overload for plain Java objects: a value that is neither this interface nor a CORBA object,
    // null included, ends in BAD_PARAM rather than null.
    if (obj instanceof SyncPluginInterface)
      return (SyncPluginInterface)obj;
    else if (obj instanceof org.omg.CORBA.Object)
      return narrow ((org.omg.CORBA.Object)obj);
    throw new org.omg.CORBA.BAD_PARAM ("Failed to narrow in helper");
  }

  /**
   * Null maps to null here, unlike the Object overload; a non-null reference whose _is_a check
   * fails gives BAD_PARAM.
   */
  public static SyncPluginInterface narrow (org.omg.CORBA.Object obj)
  {
    if (obj == null)
      return null;
    else if (obj instanceof SyncPluginInterface)
      return (SyncPluginInterface)obj;
    else if (!obj._is_a (id ()))
      throw new org.omg.CORBA.BAD_PARAM ("Narrow failed");
    else
    {
      // The new stub reuses the original reference's delegate, so it addresses the same object
      // without any new lookup.
      org.omg.CORBA.portable.Delegate delegate = ((org.omg.CORBA.portable.ObjectImpl)obj)._get_delegate ();
      _SyncPluginInterfaceStub stub = new _SyncPluginInterfaceStub ();
      stub._set_delegate(delegate);
      return stub;
    }
  }

  /**
   * Same as narrow minus the _is_a check, so any non-null ObjectImpl reference is wrapped whatever
   * repository id it actually has.
   */
  public static SyncPluginInterface unchecked_narrow (org.omg.CORBA.Object obj)
  {
    if (obj == null)
      return null;
    else if (obj instanceof SyncPluginInterface)
      return (SyncPluginInterface)obj;
    else
    {
      org.omg.CORBA.portable.Delegate delegate = ((org.omg.CORBA.portable.ObjectImpl)obj)._get_delegate ();
      _SyncPluginInterfaceStub stub = new _SyncPluginInterfaceStub ();
      stub._set_delegate(delegate);
      return stub;
    }
  }

}
