/*
 * Streamable holder for a String array, so a CORBA operation can hand back a StringSeq through an
 * out or inout parameter; reading replaces value and writing sends it, both through
 * StringSeqHelper, which also supplies _type.
 */
package net.jalnero.smgt.sae.sspPlugin.StateSyncPluginPackage;

public final class StringSeqHolder implements org.omg.CORBA.portable.Streamable
{
  public String value[] = null;

  public StringSeqHolder ()
  {
  }

  public StringSeqHolder (String[] initialValue)
  {
    value = initialValue;
  }

  public final void _read (org.omg.CORBA.portable.InputStream i)
  {
    value = net.jalnero.smgt.sae.sspPlugin.StateSyncPluginPackage.StringSeqHelper.read (i);
  }

  public final void _write (org.omg.CORBA.portable.OutputStream o)
  {
    net.jalnero.smgt.sae.sspPlugin.StateSyncPluginPackage.StringSeqHelper.write (o, value);
  }

  public final org.omg.CORBA.TypeCode _type ()
  {
    return net.jalnero.smgt.sae.sspPlugin.StateSyncPluginPackage.StringSeqHelper.type ();
  }

}
