/*
 * Holds a ScheduledTime for out and inout parameters. _read, _write and _type all pass through to
 * ScheduledTimeHelper, which defines the wire layout.
 */
package net.jalnero.smgt.sae.sae;

/**  * Holder for a ScheduledTime value.  
*/
public final class ScheduledTimeHolder implements org.omg.CORBA.portable.Streamable
{
  public net.jalnero.smgt.sae.sae.ScheduledTime value = null;

  public ScheduledTimeHolder ()
  {
  }

  public ScheduledTimeHolder (net.jalnero.smgt.sae.sae.ScheduledTime initialValue)
  {
    value = initialValue;
  }

  public final void _read (org.omg.CORBA.portable.InputStream i)
  {
    // Reading replaces value with the helper's new object instead of updating the old one.
    value = net.jalnero.smgt.sae.sae.ScheduledTimeHelper.read (i);
  }

  public final void _write (org.omg.CORBA.portable.OutputStream o)
  {
    net.jalnero.smgt.sae.sae.ScheduledTimeHelper.write (o, value);
  }

  public final org.omg.CORBA.TypeCode _type ()
  {
    return net.jalnero.smgt.sae.sae.ScheduledTimeHelper.type ();
  }

}
