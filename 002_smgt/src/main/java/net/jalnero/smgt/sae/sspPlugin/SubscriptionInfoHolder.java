/*
 * Boxes a mutable SubscriptionInfo reference so it can travel as an IDL inout or out argument; its
 * stream and type methods all delegate to SubscriptionInfoHelper, and value starts null.
 */
package net.jalnero.smgt.sae.sspPlugin;

public final class SubscriptionInfoHolder
    implements org.omg.CORBA.portable.Streamable
{
  public SubscriptionInfo value = null;

  public SubscriptionInfoHolder ()
  {
  }

  public SubscriptionInfoHolder (SubscriptionInfo initialValue)
  {
    value = initialValue;
  }

  public void _read (org.omg.CORBA.portable.InputStream i)
  {
    value = SubscriptionInfoHelper.read (i);
  }

  public void _write (org.omg.CORBA.portable.OutputStream o)
  {
    SubscriptionInfoHelper.write (o, value);
  }

  public org.omg.CORBA.TypeCode _type ()
  {
    return SubscriptionInfoHelper.type ();
  }

}
