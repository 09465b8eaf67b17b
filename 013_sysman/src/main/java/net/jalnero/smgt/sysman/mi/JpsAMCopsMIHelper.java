/*
 * Converts JpsAMCopsMI references to and from CORBA Any values and streams. It also narrows
 * generic references to JpsAMCopsMI, wrapping them in a _JpsAMCopsMIStub when a direct cast fails.
 * The id in _id matches the one that type() puts in its TypeCode.
 */
package net.jalnero.smgt.sysman.mi;

public final class JpsAMCopsMIHelper {
  public static final void insert(org.omg.CORBA.Any any, JpsAMCopsMI s) {
    any.insert_Object(s);
  }

  public static final JpsAMCopsMI extract(org.omg.CORBA.Any any) {
    return narrow(any.extract_Object());
  }

  public static final org.omg.CORBA.TypeCode type() {
    return org.omg.CORBA.ORB.init().create_interface_tc("IDL:net/jalnero/smgt/sysman/mi/JpsAMCopsMI:1.0", "JpsAMCopsMI");
  }

  public static final String id() {
    return _id;
  }

  public static final JpsAMCopsMI read(org.omg.CORBA.portable.InputStream in) {
    return narrow((in).read_Object());
  }

  public static final void write(org.omg.CORBA.portable.OutputStream _out, JpsAMCopsMI s) {
    _out.write_Object(s);
  }

  /**
   * A null argument or a non-CORBA object ends in BAD_PARAM here, unlike the CORBA overload, which
   * returns null for null.
   */
  public static final JpsAMCopsMI narrow(Object obj) {
    if (obj instanceof JpsAMCopsMI)
      return(JpsAMCopsMI) obj;
    else if (obj instanceof org.omg.CORBA.Object)
      return narrow((org.omg.CORBA.Object) obj);
    throw new org.omg.CORBA.BAD_PARAM("Failed to narrow in helper");
  }

  public static final JpsAMCopsMI narrow(org.omg.CORBA.Object obj) {
    if (obj == null)
      return null;
    try {
      return(JpsAMCopsMI) obj;
    } catch (ClassCastException c) {
      // Only references whose target confirms this repository id get a stub. The stub reuses the
      // reference's delegate, so calls reach the same target.
      if (obj._is_a(_id)) {
        _JpsAMCopsMIStub stub = new _JpsAMCopsMIStub();
        stub._set_delegate(((org.omg.CORBA.portable.ObjectImpl) obj)._get_delegate());
        return stub;
        } else
           throw new org.omg.CORBA.BAD_PARAM("Narrow failed");
      }
  }

  public static final JpsAMCopsMI unchecked_narrow(org.omg.CORBA.Object obj) {
    if (obj == null)
      return null;
    try {
      return(JpsAMCopsMI) obj;
      } catch (ClassCastException c) {
            // No _is_a check is made here, so the stub is built whatever the target's real type.
            _JpsAMCopsMIStub stub = new _JpsAMCopsMIStub();
      stub._set_delegate(((org.omg.CORBA.portable.ObjectImpl) obj)._get_delegate());
      return stub;
    }
  }

  private static final String _id = "IDL:net/jalnero/smgt/sysman/mi/JpsAMCopsMI:1.0";

} // class JpsAMCopsMIHelper
