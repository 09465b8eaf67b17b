/*
 * Holds a ScheduleEntry for out and inout parameters. _read replaces value with a new struct from
 * the stream, _write emits the current value, and both defer to ScheduleEntryHelper.
 */
package net.jalnero.smgt.sae.sae;

/**  * Holder for a ScheduleEntry value.  
*/
public final class ScheduleEntryHolder implements org.omg.CORBA.portable.Streamable
{
  public net.jalnero.smgt.sae.sae.ScheduleEntry value = null;

  public ScheduleEntryHolder ()
  {
  }

  public ScheduleEntryHolder (net.jalnero.smgt.sae.sae.ScheduleEntry initialValue)
  {
    value = initialValue;
  }

  public final void _read (org.omg.CORBA.portable.InputStream i)
  {
    // The earlier value is dropped rather than filled in.
    value = net.jalnero.smgt.sae.sae.ScheduleEntryHelper.read (i);
  }

  public final void _write (org.omg.CORBA.portable.OutputStream o)
  {
    net.jalnero.smgt.sae.sae.ScheduleEntryHelper.write (o, value);
  }

  public final org.omg.CORBA.TypeCode _type ()
  {
    return net.jalnero.smgt.sae.sae.ScheduleEntryHelper.type ();
  }

}
