package net.jalnero.smgt.sae.sae;

/**
 * Wraps an ActionExt array as a Streamable holder. It delegates its TypeCode, reading and writing
 * to ActionExtSeqHelper, and _read replaces the held array with a newly read one.
 */
public final class ActionExtSeqHolder implements org.omg.CORBA.portable.Streamable {
  public net.jalnero.smgt.sae.sae.ActionExt[] value = null;
  public ActionExtSeqHolder() {
  }
  public ActionExtSeqHolder(final net.jalnero.smgt.sae.sae.ActionExt[] initial) {
    value = initial;
  }
  public org.omg.CORBA.TypeCode _type() {
    return net.jalnero.smgt.sae.sae.ActionExtSeqHelper.type();
  }
  public void _read(final org.omg.CORBA.portable.InputStream in) {
    value = net.jalnero.smgt.sae.sae.ActionExtSeqHelper.read(in);
  }
  public void _write(final org.omg.CORBA.portable.OutputStream out) {
    net.jalnero.smgt.sae.sae.ActionExtSeqHelper.write(out, value);
  }
}
