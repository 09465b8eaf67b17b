/*
 * Moves JpsAMInterfaceMI references in and out of CORBA Any values and streams, and narrows
 * generic references to that type, wrapping remote ones in a _JpsAMInterfaceMIStub. Both read and
 * extract narrow their result, so a reference of the wrong type fails with BAD_PARAM.
 */
package net.jalnero.smgt.sysman.mi;

public final class JpsAMInterfaceMIHelper {
  public static final void insert(org.omg.CORBA.Any any, JpsAMInterfaceMI s) {
    any.insert_Object(s);
  }

  public static final JpsAMInterfaceMI extract(org.omg.CORBA.Any any) {
    return narrow(any.extract_Object());
  }

  /**
   * Builds a new interface TypeCode on each call, using the same repository id as _id.
   */
  public static final org.omg.CORBA.TypeCode type() {
    return org.omg.CORBA.ORB.init().create_interface_tc("IDL:net/jalnero/smgt/sysman/mi/JpsAMInterfaceMI:1.0", "JpsAMInterfaceMI");
  }

  public static final String id() {
    return _id;
  }

  public static final JpsAMInterfaceMI read(org.omg.CORBA.portable.InputStream in) {
    return narrow((in).read_Object());
  }

  public static final void write(org.omg.CORBA.portable.OutputStream _out, JpsAMInterfaceMI s) {
    _out.write_Object(s);
  }

  public static final JpsAMInterfaceMI narrow(Object obj) {
    if (obj instanceof JpsAMInterfaceMI)
      return(JpsAMInterfaceMI) obj;
    else if (obj instanceof org.omg.CORBA.Object)
      return narrow((org.omg.CORBA.Object) obj);
    throw new org.omg.CORBA.BAD_PARAM("Failed to narrow in helper");
  }

  /**
   * A direct cast covers references already of this type. Otherwise _is_a decides between
   * returning a stub that shares the reference's delegate and throwing BAD_PARAM.
   */
  public static final JpsAMInterfaceMI narrow(org.omg.CORBA.Object obj) {
    if (obj == null)
      return null;
    try {
      return(JpsAMInterfaceMI) obj;
    } catch (ClassCastException c) {
      if (obj._is_a(_id)) {
        _JpsAMInterfaceMIStub stub = new _JpsAMInterfaceMIStub();
        stub._set_delegate(((org.omg.CORBA.portable.ObjectImpl) obj)._get_delegate());
        return stub;
        } else
           throw new org.omg.CORBA.BAD_PARAM("Narrow failed");
      }
  }

  /**
   * Builds a stub for a reference that cannot be cast directly, without confirming its type
   * through _is_a.
   */
  public static final JpsAMInterfaceMI unchecked_narrow(org.omg.CORBA.Object obj) {
    if (obj == null)
      return null;
    try {
      return(JpsAMInterfaceMI) obj;
      } catch (ClassCastException c) {
            _JpsAMInterfaceMIStub stub = new _JpsAMInterfaceMIStub();
      stub._set_delegate(((org.omg.CORBA.portable.ObjectImpl) obj)._get_delegate());
      return stub;
    }
  }

  private static final String _id = "IDL:net/jalnero/smgt/sysman/mi/JpsAMInterfaceMI:1.0";

} // class JpsAMInterfaceMIHelper
