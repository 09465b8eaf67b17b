package net.jalnero.smgt.sae.sae;

/**
 * Wraps one Action as a Streamable holder. It delegates its TypeCode, reading and writing to
 * ActionHelper, and _read overwrites value with a freshly read Action.
 */
public final class ActionHolder implements org.omg.CORBA.portable.Streamable {
  public net.jalnero.smgt.sae.sae.Action value = null;
  public ActionHolder() {
  }
  public ActionHolder(final net.jalnero.smgt.sae.sae.Action initial) {
    value = initial;
  }
  public org.omg.CORBA.TypeCode _type() {
    return net.jalnero.smgt.sae.sae.ActionHelper.type();
  }
  public void _read(final org.omg.CORBA.portable.InputStream in) {
    value = net.jalnero.smgt.sae.sae.ActionHelper.read(in);
  }
  public void _write(final org.omg.CORBA.portable.OutputStream out) {
    net.jalnero.smgt.sae.sae.ActionHelper.write(out, value);
  }
}
