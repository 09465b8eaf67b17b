/*
 * Marshals ScheduleEntry arrays as a length prefix followed by each entry, in index order, through
 * ScheduleEntryHelper. The type is an alias TypeCode over an unbounded sequence.
 */
package net.jalnero.smgt.sae.sae;

public final class ScheduleEntrySeqHelper
{
  public static final void insert (org.omg.CORBA.Any a, net.jalnero.smgt.sae.sae.ScheduleEntry[] that)
  {
    a.type (type ());
    write (a.create_output_stream (), that);
  }

  public static final net.jalnero.smgt.sae.sae.ScheduleEntry[] extract (org.omg.CORBA.Any a)
  {
    return read (a.create_input_stream ());
  }

  private static org.omg.CORBA.TypeCode _type = null;
  public static final org.omg.CORBA.TypeCode type ()
  {
    // A bound of 0 means the sequence is unbounded; the element type comes from
    // ScheduleEntryHelper.type().
    if (_type == null)
      _type = org.omg.CORBA.ORB.init ().create_alias_tc (net.jalnero.smgt.sae.sae.ScheduleEntrySeqHelper.id (), "ScheduleEntrySeq", org.omg.CORBA.ORB.init ().create_sequence_tc (0, net.jalnero.smgt.sae.sae.ScheduleEntryHelper.type ()));
    return _type;
  }

  public static final String id ()
  {
    return "IDL:smgt.jalnero.net/sae/ScheduleEntrySeq:1.0";
  }

  public static final net.jalnero.smgt.sae.sae.ScheduleEntry[] read (org.omg.CORBA.portable.InputStream istream)
  {
    net.jalnero.smgt.sae.sae.ScheduleEntry new_one[];
    // The count read first sets the array size. A count of 0 gives an empty array and reads no
    // entries; a count of 2 reads exactly two entries.
    int _len = istream.read_long ();
    new_one = new net.jalnero.smgt.sae.sae.ScheduleEntry[_len];
    for (int i = 0; i < new_one.length; ++i)
      new_one[i] = net.jalnero.smgt.sae.sae.ScheduleEntryHelper.read (istream);
    return new_one;
  }

  public static final void write (org.omg.CORBA.portable.OutputStream ostream, net.jalnero.smgt.sae.sae.ScheduleEntry[] value)
  {
    // value must not be null, because its length is written first as the count that read expects.
    ostream.write_long (value.length);
    for (int i = 0; i < value.length; ++i)
      net.jalnero.smgt.sae.sae.ScheduleEntryHelper.write (ostream, value[i]);
  }

}
