package net.jalnero.smgt.sae.sae;

/**
 * Wraps an Attr array as a Streamable holder. It delegates its TypeCode and marshalling to
 * AttrSeqHelper, and _read replaces the held array.
 */
public final class AttrSeqHolder implements org.omg.CORBA.portable.Streamable {
  public net.jalnero.smgt.sae.sae.Attr[] value = null;
  public AttrSeqHolder() {
  }
  public AttrSeqHolder(final net.jalnero.smgt.sae.sae.Attr[] initial) {
    value = initial;
  }
  public org.omg.CORBA.TypeCode _type() {
    return net.jalnero.smgt.sae.sae.AttrSeqHelper.type();
  }
  public void _read(final org.omg.CORBA.portable.InputStream in) {
    value = net.jalnero.smgt.sae.sae.AttrSeqHelper.read(in);
  }
  public void _write(final org.omg.CORBA.portable.OutputStream out) {
    net.jalnero.smgt.sae.sae.AttrSeqHelper.write(out, value);
  }
}
