/*
 * Wraps a PolicyDecisionPointMI reference for out and inout parameters; _read and _write pass it
 * through PolicyDecisionPointMIHelper as an object reference.
 */
package net.jalnero.smgt.sysman.mi;

public final class PolicyDecisionPointMIHolder implements org.omg.CORBA.portable.Streamable {
  public PolicyDecisionPointMI value;
  public final org.omg.CORBA.TypeCode _type() {
    return PolicyDecisionPointMIHelper.type();
  }
  public final void _read(org.omg.CORBA.portable.InputStream in) {
    // A nil reference on the stream leaves value null, since narrow returns null for it.
    value = PolicyDecisionPointMIHelper.read(in);
  }
  public final void _write(org.omg.CORBA.portable.OutputStream _out) {
    PolicyDecisionPointMIHelper.write(_out, value);
  }
  
  public PolicyDecisionPointMIHolder() {
  }
  public PolicyDecisionPointMIHolder(PolicyDecisionPointMI initial) {
    value = initial;
  }
}
