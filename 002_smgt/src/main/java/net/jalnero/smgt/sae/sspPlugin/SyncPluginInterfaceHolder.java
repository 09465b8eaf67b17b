/*
 * Boxes a mutable SyncPluginInterface reference for IDL inout and out parameters; _read narrows
 * the incoming reference through the helper, _write sends value as a plain object reference, and
 * value starts null.
 */
package net.jalnero.smgt.sae.sspPlugin;

public final class SyncPluginInterfaceHolder
    implements org.omg.CORBA.portable.Streamable
{
  public SyncPluginInterface value = null;

  public SyncPluginInterfaceHolder ()
  {
  }

  public SyncPluginInterfaceHolder (SyncPluginInterface initialValue)
  {
    value = initialValue;
  }

  public void _read (org.omg.CORBA.portable.InputStream i)
  {
    value = SyncPluginInterfaceHelper.read (i);
  }

  public void _write (org.omg.CORBA.portable.OutputStream o)
  {
    SyncPluginInterfaceHelper.write (o, value);
  }

  public org.omg.CORBA.TypeCode _type ()
  {
    return SyncPluginInterfaceHelper.type ();
  }

}
