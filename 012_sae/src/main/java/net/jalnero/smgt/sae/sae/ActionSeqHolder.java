package net.jalnero.smgt.sae.sae;

/**
 * Wraps an Action array as a Streamable holder. It delegates its TypeCode and marshalling to
 * ActionSeqHelper, and _read replaces the held array.
 */
public final class ActionSeqHolder implements org.omg.CORBA.portable.Streamable {
  public net.jalnero.smgt.sae.sae.Action[] value = null;
  public ActionSeqHolder() {
  }
  public ActionSeqHolder(final net.jalnero.smgt.sae.sae.Action[] initial) {
    value = initial;
  }
  public org.omg.CORBA.TypeCode _type() {
    return net.jalnero.smgt.sae.sae.ActionSeqHelper.type();
  }
  public void _read(final org.omg.CORBA.portable.InputStream in) {
    value = net.jalnero.smgt.sae.sae.ActionSeqHelper.read(in);
  }
  public void _write(final org.omg.CORBA.portable.OutputStream out) {
    net.jalnero.smgt.sae.sae.ActionSeqHelper.write(out, value);
  }
}
