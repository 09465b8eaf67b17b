/*
 * Holds a PolicyEngineMI reference for out and inout parameters, marshalled through
 * PolicyEngineMIHelper.
 */
package net.jalnero.smgt.sysman.mi;

public final class PolicyEngineMIHolder implements org.omg.CORBA.portable.Streamable {
  public PolicyEngineMI value;
  public final org.omg.CORBA.TypeCode _type() {
    return PolicyEngineMIHelper.type();
  }
  public final void _read(org.omg.CORBA.portable.InputStream in) {
    // A nil reference leaves value null, as narrow returns null for it.
    value = PolicyEngineMIHelper.read(in);
  }
  public final void _write(org.omg.CORBA.portable.OutputStream _out) {
    PolicyEngineMIHelper.write(_out, value);
  }
  
  public PolicyEngineMIHolder() {
  }
  public PolicyEngineMIHolder(PolicyEngineMI initial) {
    value = initial;
  }
}
