/*
 * Holds a String array of schedule entry ids for out and inout parameters; reading, writing and
 * the TypeCode all come from ScheduleEntryIdSeqHelper.
 */
package net.jalnero.smgt.sae.sae;

public final class ScheduleEntryIdSeqHolder implements org.omg.CORBA.portable.Streamable
{
  public String value[] = null;

  public ScheduleEntryIdSeqHolder ()
  {
  }

  public ScheduleEntryIdSeqHolder (String[] initialValue)
  {
    value = initialValue;
  }

  public final void _read (org.omg.CORBA.portable.InputStream i)
  {
    // The helper's result replaces value, so the old array is not modified.
    value = net.jalnero.smgt.sae.sae.ScheduleEntryIdSeqHelper.read (i);
  }

  public final void _write (org.omg.CORBA.portable.OutputStream o)
  {
    net.jalnero.smgt.sae.sae.ScheduleEntryIdSeqHelper.write (o, value);
  }

  public final org.omg.CORBA.TypeCode _type ()
  {
    return net.jalnero.smgt.sae.sae.ScheduleEntryIdSeqHelper.type ();
  }

}
