package net.jalnero.smgt.sae.sae;

/**
 * Wraps one Attr as a Streamable holder. It delegates its TypeCode and marshalling to AttrHelper,
 * and _read replaces the held Attr.
 */
public final class AttrHolder implements org.omg.CORBA.portable.Streamable {
  public net.jalnero.smgt.sae.sae.Attr value = null;
  public AttrHolder() {
  }
  public AttrHolder(final net.jalnero.smgt.sae.sae.Attr initial) {
    value = initial;
  }
  public org.omg.CORBA.TypeCode _type() {
    return net.jalnero.smgt.sae.sae.AttrHelper.type();
  }
  public void _read(final org.omg.CORBA.portable.InputStream in) {
    value = net.jalnero.smgt.sae.sae.AttrHelper.read(in);
  }
  public void _write(final org.omg.CORBA.portable.OutputStream out) {
    net.jalnero.smgt.sae.sae.AttrHelper.write(out, value);
  }
}
