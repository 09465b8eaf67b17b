/*
 * Converts InProcess references to and from CORBA Any values and streams, and narrows generic
 * object references to InProcess. When a reference cannot simply be cast, narrowing builds an
 * _InProcessStub around it. The repository id in _id and in type() identifies the interface on the
 * wire.
 */
package net.jalnero.smgt.sysman.mi;

public final class InProcessHelper {
  public static final void insert(org.omg.CORBA.Any any, InProcess s) {
    any.insert_Object(s);
  }

  public static final InProcess extract(org.omg.CORBA.Any any) {
    return narrow(any.extract_Object());
  }

  /**
   * Builds a fresh interface TypeCode from the singleton ORB on every call.
   */
  public static final org.omg.CORBA.TypeCode type() {
    return org.omg.CORBA.ORB.init().create_interface_tc("IDL:net/jalnero/smgt/sysman/mi/InProcess:1.0", "InProcess");
  }

  public static final String id() {
    return _id;
  }

  public static final InProcess read(org.omg.CORBA.portable.InputStream in) {
    return narrow((in).read_Object());
  }

  public static final void write(org.omg.CORBA.portable.OutputStream _out, InProcess s) {
    _out.write_Object(s);
  }

  /**
   * A null argument or any non-CORBA object ends in BAD_PARAM, while a CORBA object goes on to the
   * checked narrow below.
   */
  public static final InProcess narrow(Object obj) {
    if (obj instanceof InProcess)
      return(InProcess) obj;
    else if (obj instanceof org.omg.CORBA.Object)
      return narrow((org.omg.CORBA.Object) obj);
    throw new org.omg.CORBA.BAD_PARAM("Failed to narrow in helper");
  }

  public static final InProcess narrow(org.omg.CORBA.Object obj) {
    if (obj == null)
      return null;
    try {
      return(InProcess) obj;
    } catch (ClassCastException c) {
      // The _is_a check may ask the target object. On success the new stub shares the original
      // reference's delegate, so both reach the same target.
      if (obj._is_a(_id)) {
        _InProcessStub stub = new _InProcessStub();
        stub._set_delegate(((org.omg.CORBA.portable.ObjectImpl) obj)._get_delegate());
        return stub;
        } else
           throw new org.omg.CORBA.BAD_PARAM("Narrow failed");
      }
  }

  public static final InProcess unchecked_narrow(org.omg.CORBA.Object obj) {
    if (obj == null)
      return null;
    try {
      return(InProcess) obj;
      } catch (ClassCastException c) {
            // Works like narrow but skips the _is_a check, so the stub is built without confirming
            // the type.
            _InProcessStub stub = new _InProcessStub();
      stub._set_delegate(((org.omg.CORBA.portable.ObjectImpl) obj)._get_delegate());
      return stub;
    }
  }

  private static final String _id = "IDL:net/jalnero/smgt/sysman/mi/InProcess:1.0";

} // class InProcessHelper
