/*
 * Marshals, unmarshals and narrows CommunityMember references. These references travel as
 * getMember results and as the peer arguments of request and grant. Each one read passes through
 * narrow and becomes either an object that already implements CommunityMember or a
 * _CommunityMemberStub over the reference's delegate.
 */
package net.jalnero.smgt.sae.community;

// The member associated with a given community in this device
public final class CommunityMemberHelper
{
  /**
   * Must equal the only ID in CommunityMemberPOA's list, because narrow checks incoming references
   * against it with _is_a.
   */
  private static String  _id = "IDL:smgt.jalnero.net/community/CommunityMember:1.0";

  public static final void insert (org.omg.CORBA.Any a, CommunityMember that)
  {
    a.insert_Object (that);
  }

  public static final CommunityMember extract (org.omg.CORBA.Any a)
  {
    return narrow (a.extract_Object ());
  }

  public static final org.omg.CORBA.TypeCode type ()
  {
    // An interface type code keyed by the repository ID is built on every call; unlike
    // UnknownCommunityHelper, nothing is cached.
    return org.omg.CORBA.ORB.init ().create_interface_tc (CommunityMemberHelper.id (), "CommunityMember");
  }

  public static final String id ()
  {
    return _id;
  }

  public static final CommunityMember read (org.omg.CORBA.portable.InputStream istream)
  {
    return narrow (istream.read_Object ());
  }

  public static final void write (org.omg.CORBA.portable.OutputStream ostream, CommunityMember value)
  {
    ostream.write_Object ((org.omg.CORBA.Object) value);
  }

  public static final CommunityMember narrow (java.lang.Object obj)
  {
    if (obj instanceof CommunityMember)
      return (CommunityMember)obj;
    else if (obj instanceof org.omg.CORBA.Object)
      return narrow ((org.omg.CORBA.Object)obj);
    else
      throw new org.omg.CORBA.BAD_PARAM ("Failed to narrow in helper");
  }

  /**
   * Tests run in order: a null reference returns null, an object already implementing
   * CommunityMember is returned as is, and otherwise _is_a must confirm the ID or BAD_PARAM is
   * thrown.
   */
  public static final CommunityMember narrow (org.omg.CORBA.Object obj)
  {
    if (obj == null)
      return null;
    else if (obj instanceof CommunityMember)
      return (CommunityMember)obj;
    else if (!obj._is_a (id ()))
      throw new org.omg.CORBA.BAD_PARAM ("Narrow failed");
    else
    {
      org.omg.CORBA.portable.Delegate delegate = ((org.omg.CORBA.portable.ObjectImpl)obj)._get_delegate ();
      _CommunityMemberStub stub = new _CommunityMemberStub ();
      stub._set_delegate(delegate);
      return stub;
    }
  }

  public static final CommunityMember unchecked_narrow (org.omg.CORBA.Object obj)
  {
    if (obj == null)
      return null;
    else if (obj instanceof CommunityMember)
      return (CommunityMember)obj;
    else
    {
      org.omg.CORBA.portable.Delegate delegate = ((org.omg.CORBA.portable.ObjectImpl)obj)._get_delegate ();
      _CommunityMemberStub stub = new _CommunityMemberStub ();
      stub._set_delegate(delegate);
      return stub;
    }
  }

}
