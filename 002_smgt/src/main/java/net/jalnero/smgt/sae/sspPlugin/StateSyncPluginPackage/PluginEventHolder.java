/*
 * Streamable wrapper carrying one PluginEvent, so a CORBA call can pass it as an out or inout
 * argument. _read replaces value, _write sends it and _type reports the struct type code, each
 * through PluginEventHelper.
 */
package net.jalnero.smgt.sae.sspPlugin.StateSyncPluginPackage;

public final class PluginEventHolder implements org.omg.CORBA.portable.Streamable
{
  public net.jalnero.smgt.sae.sspPlugin.StateSyncPluginPackage.PluginEvent value = null;

  public PluginEventHolder ()
  {
  }

  public PluginEventHolder (net.jalnero.smgt.sae.sspPlugin.StateSyncPluginPackage.PluginEvent initialValue)
  {
    value = initialValue;
  }

  public final void _read (org.omg.CORBA.portable.InputStream i)
  {
    value = net.jalnero.smgt.sae.sspPlugin.StateSyncPluginPackage.PluginEventHelper.read (i);
  }

  public final void _write (org.omg.CORBA.portable.OutputStream o)
  {
    // value must be set before writing, since the helper reads its fields directly.
    net.jalnero.smgt.sae.sspPlugin.StateSyncPluginPackage.PluginEventHelper.write (o, value);
  }

  public final org.omg.CORBA.TypeCode _type ()
  {
    return net.jalnero.smgt.sae.sspPlugin.StateSyncPluginPackage.PluginEventHelper.type ();
  }

}
