/*
 * Converts between generic CORBA references and PolicyEngineMI. Any and stream values hold it as
 * an object reference, and narrow recovers the typed interface from what was decoded. A reference
 * already of that Java type passes through; otherwise a _PolicyEngineMIStub is created that takes
 * over the reference's delegate, so invocations use the same ORB binding.
 */
package net.jalnero.smgt.sysman.mi;

public final class PolicyEngineMIHelper {
  public static final void insert(org.omg.CORBA.Any any, PolicyEngineMI s) {
    any.insert_Object(s);
  }
  public static final PolicyEngineMI extract(org.omg.CORBA.Any any) {
    return narrow(any.extract_Object());
  }
  public static final org.omg.CORBA.TypeCode type() {
    // A fresh interface TypeCode is created on each call.
    return org.omg.CORBA.ORB.init().create_interface_tc("IDL:net/jalnero/smgt/sysman/mi/PolicyEngineMI:1.0", "PolicyEngineMI");
  }
  public static final String id() {
    return "IDL:net/jalnero/smgt/sysman/mi/PolicyEngineMI:1.0";
  }
  public static final PolicyEngineMI read(org.omg.CORBA.portable.InputStream in) {
    return narrow(in.read_Object());
  }
  
  public static final void write(org.omg.CORBA.portable.OutputStream _out, PolicyEngineMI s) {
    _out.write_Object(s);
  }
  
  public static final PolicyEngineMI narrow(java.lang.Object obj) {
    // Non-CORBA objects of another type get BAD_PARAM; CORBA objects go to the overload picked by
    // the cast.
    if (obj instanceof PolicyEngineMI)
      return (PolicyEngineMI)obj;
    else if (obj instanceof org.omg.CORBA.Object)
      return narrow((org.omg.CORBA.Object)obj);
    throw new org.omg.CORBA.BAD_PARAM("Failed to narrow in helper");
  }
  
  public static final PolicyEngineMI narrow(org.omg.CORBA.Object obj) {
    if (obj == null)
      return null;
    try {
      return (PolicyEngineMI)obj;
    } catch (ClassCastException c) {
      // _is_a can contact the remote object; when it answers false, control reaches BAD_PARAM
      // below.
      if (obj._is_a("IDL:net/jalnero/smgt/sysman/mi/PolicyEngineMI:1.0")) {
        _PolicyEngineMIStub stub = new _PolicyEngineMIStub();
        stub._set_delegate(((org.omg.CORBA.portable.ObjectImpl)obj)._get_delegate());
        return stub;
      }
    }
    throw new org.omg.CORBA.BAD_PARAM("Narrow failed");
  }
  
  public static final PolicyEngineMI unchecked_narrow(org.omg.CORBA.Object obj) {
    if (obj == null)
      return null;
    try {
      return (PolicyEngineMI)obj;
    } catch (ClassCastException c) {
      // Wraps the reference without an _is_a check or any remote contact; a cast to ObjectImpl is
      // still required.
      _PolicyEngineMIStub stub = new _PolicyEngineMIStub();
      stub._set_delegate(((org.omg.CORBA.portable.ObjectImpl)obj)._get_delegate());
      return stub;
    }
  }
  
}
