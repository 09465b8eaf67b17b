/*
 * Carries a CommunityManager reference as an out or inout parameter, handing marshaling and the
 * type code to CommunityManagerHelper.
 */
package net.jalnero.smgt.sae.community;

// Provides access to all the available communities in this
// device
public final class CommunityManagerHolder implements org.omg.CORBA.portable.Streamable
{
  public CommunityManager value = null;

  public CommunityManagerHolder ()
  {
  }

  public CommunityManagerHolder (CommunityManager initialValue)
  {
    value = initialValue;
  }

  public final void _read (org.omg.CORBA.portable.InputStream i)
  {
    // A nil reference on the stream narrows to null, so value can end up null after a read.
    value = CommunityManagerHelper.read (i);
  }

  public final void _write (org.omg.CORBA.portable.OutputStream o)
  {
    CommunityManagerHelper.write (o, value);
  }

  public final org.omg.CORBA.TypeCode _type ()
  {
    return CommunityManagerHelper.type ();
  }

}
