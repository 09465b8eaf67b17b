/*
 * Converts CommunityManager references to and from their CORBA forms: Any values, stream
 * marshaling, interface type codes and narrowing. Both read and extract end in narrow, so a
 * reference received off the wire comes back either as an object that already implements
 * CommunityManager or as a new _CommunityManagerStub sharing the incoming reference's delegate.
 * The holder, skeleton and stub classes take the repository ID and narrowing from here.
 */
package net.jalnero.smgt.sae.community;

// Provides access to all the available communities in this
// device
public final class CommunityManagerHelper
{
  /**
   * The _is_a check in narrow compares against this ID, so it must equal the first entry in the
   * skeleton's and stub's ID lists.
   */
  private static String  _id = "IDL:smgt.jalnero.net/community/CommunityManager:1.0";

  public static final void insert (org.omg.CORBA.Any a, CommunityManager that)
  {
    a.insert_Object (that);
  }

  public static final CommunityManager extract (org.omg.CORBA.Any a)
  {
    return narrow (a.extract_Object ());
  }

  public static final org.omg.CORBA.TypeCode type ()
  {
    return org.omg.CORBA.ORB.init ().create_interface_tc (CommunityManagerHelper.id (), "CommunityManager");
  }

  public static final String id ()
  {
    return _id;
  }

  public static final CommunityManager read (org.omg.CORBA.portable.InputStream istream)
  {
    return narrow (istream.read_Object ());
  }

  public static final void write (org.omg.CORBA.portable.OutputStream ostream, CommunityManager value)
  {
    ostream.write_Object ((org.omg.CORBA.Object) value);
  }

  /**
   * A null passed in as java.lang.Object fails both instanceof tests and ends in BAD_PARAM,
   * whereas the CORBA.Object overload returns null.
   */
  public static final CommunityManager narrow (java.lang.Object obj)
  {
    if (obj instanceof CommunityManager)
      return (CommunityManager)obj;
    else if (obj instanceof org.omg.CORBA.Object)
      return narrow ((org.omg.CORBA.Object)obj);
    else
      throw new org.omg.CORBA.BAD_PARAM ("Failed to narrow in helper");
  }

  public static final CommunityManager narrow (org.omg.CORBA.Object obj)
  {
    if (obj == null)
      return null;
    else if (obj instanceof CommunityManager)
      return (CommunityManager)obj;
    else if (!obj._is_a (id ()))
      throw new org.omg.CORBA.BAD_PARAM ("Narrow failed");
    else
    {
      // The reference must be an ObjectImpl to give up its delegate, and the new stub reuses that
      // delegate, so calls on the stub go to the same target.
      org.omg.CORBA.portable.Delegate delegate = ((org.omg.CORBA.portable.ObjectImpl)obj)._get_delegate ();
      _CommunityManagerStub stub = new _CommunityManagerStub ();
      stub._set_delegate(delegate);
      return stub;
    }
  }

  /**
   * Same as narrow without the _is_a step, so a reference of another type is wrapped anyway and
   * any mismatch only shows when an operation is called.
   */
  public static final CommunityManager unchecked_narrow (org.omg.CORBA.Object obj)
  {
    if (obj == null)
      return null;
    else if (obj instanceof CommunityManager)
      return (CommunityManager)obj;
    else
    {
      org.omg.CORBA.portable.Delegate delegate = ((org.omg.CORBA.portable.ObjectImpl)obj)._get_delegate ();
      _CommunityManagerStub stub = new _CommunityManagerStub ();
      stub._set_delegate(delegate);
      return stub;
    }
  }

}
