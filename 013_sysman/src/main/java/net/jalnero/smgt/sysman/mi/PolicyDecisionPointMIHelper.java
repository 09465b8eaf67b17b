/*
 * Converts between generic CORBA references and PolicyDecisionPointMI. Any and stream values carry
 * it as a plain object reference, and narrow turns the decoded reference back into the typed
 * interface. A reference already of that Java type is returned unchanged; otherwise a
 * _PolicyDecisionPointMIStub is built that shares the reference's delegate, so its calls travel
 * over the same ORB binding.
 */
package net.jalnero.smgt.sysman.mi;

public final class PolicyDecisionPointMIHelper {
  public static final void insert(org.omg.CORBA.Any any, PolicyDecisionPointMI s) {
    any.insert_Object(s);
  }
  public static final PolicyDecisionPointMI extract(org.omg.CORBA.Any any) {
    return narrow(any.extract_Object());
  }
  public static final org.omg.CORBA.TypeCode type() {
    // Builds a new interface TypeCode on every call rather than caching one.
    return org.omg.CORBA.ORB.init().create_interface_tc("IDL:net/jalnero/smgt/sysman/mi/PolicyDecisionPointMI:1.0", "PolicyDecisionPointMI");
  }
  public static final String id() {
    return "IDL:net/jalnero/smgt/sysman/mi/PolicyDecisionPointMI:1.0";
  }
  public static final PolicyDecisionPointMI read(org.omg.CORBA.portable.InputStream in) {
    return narrow(in.read_Object());
  }
  
  public static final void write(org.omg.CORBA.portable.OutputStream _out, PolicyDecisionPointMI s) {
    _out.write_Object(s);
  }
  
  public static final PolicyDecisionPointMI narrow(java.lang.Object obj) {
    // A CORBA object is handed to the other overload, which the cast selects; any other Java
    // object gets BAD_PARAM.
    if (obj instanceof PolicyDecisionPointMI)
      return (PolicyDecisionPointMI)obj;
    else if (obj instanceof org.omg.CORBA.Object)
      return narrow((org.omg.CORBA.Object)obj);
    throw new org.omg.CORBA.BAD_PARAM("Failed to narrow in helper");
  }
  
  public static final PolicyDecisionPointMI narrow(org.omg.CORBA.Object obj) {
    if (obj == null)
      return null;
    try {
      return (PolicyDecisionPointMI)obj;
    } catch (ClassCastException c) {
      // _is_a can ask the remote object, so a checked narrow may cost a round trip; a false answer
      // falls through to BAD_PARAM.
      if (obj._is_a("IDL:net/jalnero/smgt/sysman/mi/PolicyDecisionPointMI:1.0")) {
        _PolicyDecisionPointMIStub stub = new _PolicyDecisionPointMIStub();
        stub._set_delegate(((org.omg.CORBA.portable.ObjectImpl)obj)._get_delegate());
        return stub;
      }
    }
    throw new org.omg.CORBA.BAD_PARAM("Narrow failed");
  }
  
  public static final PolicyDecisionPointMI unchecked_narrow(org.omg.CORBA.Object obj) {
    if (obj == null)
      return null;
    try {
      return (PolicyDecisionPointMI)obj;
    } catch (ClassCastException c) {
      // No _is_a check is made, so any reference is wrapped without contacting it; obj must still
      // be an ObjectImpl for the cast to succeed.
      _PolicyDecisionPointMIStub stub = new _PolicyDecisionPointMIStub();
      stub._set_delegate(((org.omg.CORBA.portable.ObjectImpl)obj)._get_delegate());
      return stub;
    }
  }
  
}
