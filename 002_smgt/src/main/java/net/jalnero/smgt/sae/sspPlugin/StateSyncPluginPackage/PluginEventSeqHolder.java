/*
 * Streamable holder for a PluginEvent array, letting CORBA calls pass the sequence as an out or
 * inout argument. _read replaces value with a newly read array, _write sends the current one and
 * _type returns the alias type code, each through PluginEventSeqHelper.
 */
package net.jalnero.smgt.sae.sspPlugin.StateSyncPluginPackage;

public final class PluginEventSeqHolder implements org.omg.CORBA.portable.Streamable
{
  public net.jalnero.smgt.sae.sspPlugin.StateSyncPluginPackage.PluginEvent value[] = null;

  public PluginEventSeqHolder ()
  {
  }

  public PluginEventSeqHolder (net.jalnero.smgt.sae.sspPlugin.StateSyncPluginPackage.PluginEvent[] initialValue)
  {
    value = initialValue;
  }

  public final void _read (org.omg.CORBA.portable.InputStream i)
  {
    value = net.jalnero.smgt.sae.sspPlugin.StateSyncPluginPackage.PluginEventSeqHelper.read (i);
  }

  public final void _write (org.omg.CORBA.portable.OutputStream o)
  {
    // value must not be null when written, because the helper reads its length.
    net.jalnero.smgt.sae.sspPlugin.StateSyncPluginPackage.PluginEventSeqHelper.write (o, value);
  }

  public final org.omg.CORBA.TypeCode _type ()
  {
    return net.jalnero.smgt.sae.sspPlugin.StateSyncPluginPackage.PluginEventSeqHelper.type ();
  }

}
