/*
 * Holds a ScheduleEntry array for out and inout parameters. ScheduleEntrySeqHelper does the
 * length-prefixed reading and writing and supplies the alias TypeCode.
 */
package net.jalnero.smgt.sae.sae;

public final class ScheduleEntrySeqHolder implements org.omg.CORBA.portable.Streamable
{
  public net.jalnero.smgt.sae.sae.ScheduleEntry value[] = null;

  public ScheduleEntrySeqHolder ()
  {
  }

  public ScheduleEntrySeqHolder (net.jalnero.smgt.sae.sae.ScheduleEntry[] initialValue)
  {
    value = initialValue;
  }

  public final void _read (org.omg.CORBA.portable.InputStream i)
  {
    // A new array, sized by the stream's count, replaces value.
    value = net.jalnero.smgt.sae.sae.ScheduleEntrySeqHelper.read (i);
  }

  public final void _write (org.omg.CORBA.portable.OutputStream o)
  {
    net.jalnero.smgt.sae.sae.ScheduleEntrySeqHelper.write (o, value);
  }

  public final org.omg.CORBA.TypeCode _type ()
  {
    return net.jalnero.smgt.sae.sae.ScheduleEntrySeqHelper.type ();
  }

}
