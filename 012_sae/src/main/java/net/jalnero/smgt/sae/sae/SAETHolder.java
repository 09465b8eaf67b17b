/*
 * Wraps a SAET in a mutable box for out and inout parameters and hands marshalling and the
 * TypeCode to SAETHelper.
 */
package net.jalnero.smgt.sae.sae;

public final class SAETHolder implements org.omg.CORBA.portable.Streamable
{
  public net.jalnero.smgt.sae.sae.SAET value = null;

  public SAETHolder ()
  {
  }

  public SAETHolder (net.jalnero.smgt.sae.sae.SAET initialValue)
  {
    value = initialValue;
  }

  public final void _read (org.omg.CORBA.portable.InputStream i)
  {
    value = net.jalnero.smgt.sae.sae.SAETHelper.read (i);
  }

  public final void _write (org.omg.CORBA.portable.OutputStream o)
  {
    // value must be set before writing, because SAETHelper.write calls value() on it.
    net.jalnero.smgt.sae.sae.SAETHelper.write (o, value);
  }

  public final org.omg.CORBA.TypeCode _type ()
  {
    return net.jalnero.smgt.sae.sae.SAETHelper.type ();
  }

}
