package net.jalnero.smgt.sae.sae;

/**
 * Wraps a two-level Attr array as a Streamable holder. It delegates its TypeCode and marshalling
 * to AttrSeqSeqHelper, and _read replaces the held array.
 */
public final class AttrSeqSeqHolder implements org.omg.CORBA.portable.Streamable {
  public net.jalnero.smgt.sae.sae.Attr[][] value = null;
  public AttrSeqSeqHolder() {
  }
  public AttrSeqSeqHolder(final net.jalnero.smgt.sae.sae.Attr[][] initial) {
    value = initial;
  }
  public org.omg.CORBA.TypeCode _type() {
    return net.jalnero.smgt.sae.sae.AttrSeqSeqHelper.type();
  }
  public void _read(final org.omg.CORBA.portable.InputStream in) {
    value = net.jalnero.smgt.sae.sae.AttrSeqSeqHelper.read(in);
  }
  public void _write(final org.omg.CORBA.portable.OutputStream out) {
    net.jalnero.smgt.sae.sae.AttrSeqSeqHelper.write(out, value);
  }
}
