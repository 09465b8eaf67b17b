/*
 * Holds a RedirectorMI reference for out and inout parameters, marshalled through
 * RedirectorMIHelper.
 */
package net.jalnero.smgt.sysman.mi;

public final class RedirectorMIHolder implements org.omg.CORBA.portable.Streamable {
  public RedirectorMI value;
  public final org.omg.CORBA.TypeCode _type() {
    return RedirectorMIHelper.type();
  }
  public final void _read(org.omg.CORBA.portable.InputStream in) {
    // value becomes null when the stream carries a nil reference.
    value = RedirectorMIHelper.read(in);
  }
  public final void _write(org.omg.CORBA.portable.OutputStream _out) {
    RedirectorMIHelper.write(_out, value);
  }
  
  public RedirectorMIHolder() {
  }
  public RedirectorMIHolder(RedirectorMI initial) {
    value = initial;
  }
}
