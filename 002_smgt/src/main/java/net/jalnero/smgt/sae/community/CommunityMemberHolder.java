/*
 * Holds a CommunityMember reference for out or inout use, reading, writing and typing it through
 * CommunityMemberHelper.
 */
package net.jalnero.smgt.sae.community;

// The member associated with a given community in this device
public final class CommunityMemberHolder implements org.omg.CORBA.portable.Streamable
{
  /**
   * Starts as null; _write passes it unchanged to the helper, which writes it with write_Object.
   */
  public CommunityMember value = null;

  public CommunityMemberHolder ()
  {
  }

  public CommunityMemberHolder (CommunityMember initialValue)
  {
    value = initialValue;
  }

  public final void _read (org.omg.CORBA.portable.InputStream i)
  {
    value = CommunityMemberHelper.read (i);
  }

  public final void _write (org.omg.CORBA.portable.OutputStream o)
  {
    CommunityMemberHelper.write (o, value);
  }

  public final org.omg.CORBA.TypeCode _type ()
  {
    return CommunityMemberHelper.type ();
  }

}
