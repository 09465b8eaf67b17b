/*
 * Converts between generic CORBA references and RedirectorMI. It stores and reads the reference as
 * a plain object in Any values and streams, then narrows it to the typed interface. A matching
 * Java object is returned directly; any other CORBA object gets a _RedirectorMIStub bound to its
 * delegate.
 */
package net.jalnero.smgt.sysman.mi;

public final class RedirectorMIHelper {
  public static final void insert(org.omg.CORBA.Any any, RedirectorMI s) {
    any.insert_Object(s);
  }
  public static final RedirectorMI extract(org.omg.CORBA.Any any) {
    return narrow(any.extract_Object());
  }
  public static final org.omg.CORBA.TypeCode type() {
    // Creates a new interface TypeCode each time it is called.
    return org.omg.CORBA.ORB.init().create_interface_tc("IDL:net/jalnero/smgt/sysman/mi/RedirectorMI:1.0", "RedirectorMI");
  }
  public static final String id() {
    return "IDL:net/jalnero/smgt/sysman/mi/RedirectorMI:1.0";
  }
  public static final RedirectorMI read(org.omg.CORBA.portable.InputStream in) {
    return narrow(in.read_Object());
  }
  
  public static final void write(org.omg.CORBA.portable.OutputStream _out, RedirectorMI s) {
    _out.write_Object(s);
  }
  
  public static final RedirectorMI narrow(java.lang.Object obj) {
    // A CORBA object is routed to the overload chosen by the cast; anything else raises BAD_PARAM.
    if (obj instanceof RedirectorMI)
      return (RedirectorMI)obj;
    else if (obj instanceof org.omg.CORBA.Object)
      return narrow((org.omg.CORBA.Object)obj);
    throw new org.omg.CORBA.BAD_PARAM("Failed to narrow in helper");
  }
  
  public static final RedirectorMI narrow(org.omg.CORBA.Object obj) {
    if (obj == null)
      return null;
    try {
      return (RedirectorMI)obj;
    } catch (ClassCastException c) {
      // Only an object confirming the id through _is_a, which can mean a remote call, gets a stub.
      if (obj._is_a("IDL:net/jalnero/smgt/sysman/mi/RedirectorMI:1.0")) {
        _RedirectorMIStub stub = new _RedirectorMIStub();
        stub._set_delegate(((org.omg.CORBA.portable.ObjectImpl)obj)._get_delegate());
        return stub;
      }
    }
    throw new org.omg.CORBA.BAD_PARAM("Narrow failed");
  }
  
  public static final RedirectorMI unchecked_narrow(org.omg.CORBA.Object obj) {
    if (obj == null)
      return null;
    try {
      return (RedirectorMI)obj;
    } catch (ClassCastException c) {
      // Wraps any reference with no type check; obj must be an ObjectImpl.
      _RedirectorMIStub stub = new _RedirectorMIStub();
      stub._set_delegate(((org.omg.CORBA.portable.ObjectImpl)obj)._get_delegate());
      return stub;
    }
  }
  
}
