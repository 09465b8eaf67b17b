/*
 * Wraps a JpsAMCopsMI reference in value so it can be passed as an out or inout parameter, with
 * _read and _write going through JpsAMCopsMIHelper.
 */
package net.jalnero.smgt.sysman.mi;

public final class JpsAMCopsMIHolder implements org.omg.CORBA.portable.Streamable {
  public JpsAMCopsMI value;

  public JpsAMCopsMIHolder() {
  }

  public JpsAMCopsMIHolder(JpsAMCopsMI initial) {
    value = initial;
  }

  public final org.omg.CORBA.TypeCode _type() {
    return JpsAMCopsMIHelper.type();
  }

  public final void _read(org.omg.CORBA.portable.InputStream in) {
    value = JpsAMCopsMIHelper.read(in);
  }

  public final void _write(org.omg.CORBA.portable.OutputStream _out) {
    JpsAMCopsMIHelper.write(_out, value);
  }
} // class JpsAMCopsMIHolder
