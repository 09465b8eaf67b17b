/*
 * Holds an OperationFailed for out and inout parameters, reading and writing it through
 * OperationFailedHelper.
 */
package net.jalnero.smgt.sysman.mi;

public final class OperationFailedHolder implements org.omg.CORBA.portable.Streamable {
  public OperationFailed value;
  public final org.omg.CORBA.TypeCode _type() {
    return OperationFailedHelper.type();
  }
  public final void _read(org.omg.CORBA.portable.InputStream _in) {
    value = OperationFailedHelper.read(_in);
  }
  public final void _write(org.omg.CORBA.portable.OutputStream _out) {
    // value must be set first, since the helper reads value.reason while writing.
    OperationFailedHelper.write(_out, value);
  }
  
  public OperationFailedHolder() {
  }
  public OperationFailedHolder(OperationFailed initial) {
    value = initial;
  }
}
