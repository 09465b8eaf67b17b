/*
 * Carries an InProcess reference for out and inout parameters, reading and writing value through
 * InProcessHelper.
 */
package net.jalnero.smgt.sysman.mi;

public final class InProcessHolder implements org.omg.CORBA.portable.Streamable {
  public InProcess value;

  /**
   * Leaves value null until it is set or read from a stream.
   */
  public InProcessHolder() {
  }

  public InProcessHolder(InProcess initial) {
    value = initial;
  }

  public final org.omg.CORBA.TypeCode _type() {
    return InProcessHelper.type();
  }

  public final void _read(org.omg.CORBA.portable.InputStream in) {
    value = InProcessHelper.read(in);
  }

  public final void _write(org.omg.CORBA.portable.OutputStream _out) {
    InProcessHelper.write(_out, value);
  }
} // class InProcessHolder
