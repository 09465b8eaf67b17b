/*
 * Holds a JpsAMInterfaceMI reference in value for out and inout parameters. _read replaces value
 * with a reference read and narrowed by JpsAMInterfaceMIHelper, and _write sends value through the
 * same helper.
 */
package net.jalnero.smgt.sysman.mi;

public final class JpsAMInterfaceMIHolder implements org.omg.CORBA.portable.Streamable {
  public JpsAMInterfaceMI value;

  public JpsAMInterfaceMIHolder() {
  }

  public JpsAMInterfaceMIHolder(JpsAMInterfaceMI initial) {
    value = initial;
  }

  public final org.omg.CORBA.TypeCode _type() {
    return JpsAMInterfaceMIHelper.type();
  }

  public final void _read(org.omg.CORBA.portable.InputStream in) {
    value = JpsAMInterfaceMIHelper.read(in);
  }

  public final void _write(org.omg.CORBA.portable.OutputStream _out) {
    JpsAMInterfaceMIHelper.write(_out, value);
  }
} // class JpsAMInterfaceMIHolder
