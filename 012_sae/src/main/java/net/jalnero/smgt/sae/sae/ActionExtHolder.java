/*
 * Wraps one ActionExt as a Streamable so it can be passed as an out or inout value. It delegates
 * its TypeCode, reading and writing to ActionExtHelper, and _read replaces whatever value held.
 */
package net.jalnero.smgt.sae.sae;

public final class ActionExtHolder implements org.omg.CORBA.portable.Streamable {
  public net.jalnero.smgt.sae.sae.ActionExt value = null;
  public ActionExtHolder() {
  }
  public ActionExtHolder(final net.jalnero.smgt.sae.sae.ActionExt initial) {
    value = initial;
  }
  public org.omg.CORBA.TypeCode _type() {
    return net.jalnero.smgt.sae.sae.ActionExtHelper.type();
  }
  public void _read(final org.omg.CORBA.portable.InputStream in) {
    value = net.jalnero.smgt.sae.sae.ActionExtHelper.read(in);
  }
  public void _write(final org.omg.CORBA.portable.OutputStream out) {
    net.jalnero.smgt.sae.sae.ActionExtHelper.write(out, value);
  }
}
