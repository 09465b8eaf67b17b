/*
 * Marshals an unbounded sequence of ScheduleEntry, held in Java as an array. write sends the
 * element count as a long and then each element through ScheduleEntryHelper. read takes the count,
 * sizes a new array from it and fills the array in the same order. type() caches an alias TypeCode
 * over a sequence TypeCode whose bound of 0 means no length limit.
 */
package net.jalnero.smgt.sae.sae;

public final class ScheduleEntrySeqHelper
{
  private static org.omg.CORBA.TypeCode _type = null;
  public static final void insert (org.omg.CORBA.Any any, net.jalnero.smgt.sae.sae.ScheduleEntry[] that)
  {
    any.type (type ());
    org.omg.CORBA.portable.OutputStream out = any.create_output_stream ();
    write (out, that);
  }

  public static final net.jalnero.smgt.sae.sae.ScheduleEntry[] extract (org.omg.CORBA.Any any)
  {
    return read (any.create_input_stream ());
  }

  public static final org.omg.CORBA.TypeCode type ()
  {
    if (_type == null)
    {
      _type = org.omg.CORBA.ORB.init ().create_alias_tc (net.jalnero.smgt.sae.sae.ScheduleEntrySeqHelper.id (), "ScheduleEntrySeq", org.omg.CORBA.ORB.init ().create_sequence_tc (0, net.jalnero.smgt.sae.sae.ScheduleEntryHelper.type ()));
    }
    return _type;
  }

  public static final String id ()
  {
    return "IDL:smgt.jalnero.net/sae/ScheduleEntrySeq:1.0";
  }

  public static final net.jalnero.smgt.sae.sae.ScheduleEntry[] read (org.omg.CORBA.portable.InputStream istream)
  {
    net.jalnero.smgt.sae.sae.ScheduleEntry value[] = null;
    // The count read from the stream sizes the array. A count of 0 gives an empty array, and the
    // loop then reads nothing.
    int length = istream.read_long ();
    value = new net.jalnero.smgt.sae.sae.ScheduleEntry[length];
    for (int i = 0;i < value.length; ++i)
      value[i] = net.jalnero.smgt.sae.sae.ScheduleEntryHelper.read (istream);
    return value;
  }

  public static final void write (org.omg.CORBA.portable.OutputStream ostream, net.jalnero.smgt.sae.sae.ScheduleEntry[] value)
  {
    // The array must be non-null, because its length is written first. For example, a two-entry
    // array writes 2, then entry 0, then entry 1.
    ostream.write_long (value.length);
    for (int i = 0;i < value.length; ++i)
      net.jalnero.smgt.sae.sae.ScheduleEntryHelper.write (ostream, value[i]);
  }

}
