/*
 * Marshals an array of schedule entry ids as a CORBA sequence. write sends the element count and
 * then each id through ScheduleEntryIdHelper, and read rebuilds the array in that same order.
 * insert and extract wrap these calls in an Any, which is tagged with the alias TypeCode that
 * type() builds on its first call and then reuses.
 */
package net.jalnero.smgt.sae.sae;

/**
 * Sequence of ScheduleEntryId strings: the element count, then each id.
 */
public final class ScheduleEntryIdSeqHelper {
  private static org.omg.CORBA.TypeCode _type = null;
  public static final void insert(final org.omg.CORBA.Any any,final String[] that)
  {
    any.type(type());
    write (any.create_output_stream(),that);
  }

  public static final String[] extract(final org.omg.CORBA.Any any)
  {
    return read(any.create_input_stream());
  }

  public static final org.omg.CORBA.TypeCode type()
  {
    if (_type == null) {
       // A bound of 0 makes the aliased sequence unbounded, so any element count is accepted.
       _type = org.omg.CORBA.ORB.init().create_alias_tc
   (net.jalnero.smgt.sae.sae.ScheduleEntryIdSeqHelper.id(),"ScheduleEntryIdSeq",org.omg.CORBA.ORB.init().create_sequence_tc(0,ScheduleEntryIdHelper.type()));
    }
    return _type;
  }

  public static final String id()
  {
    return "IDL:smgt.jalnero.net/sae/ScheduleEntryIdSeq:1.0";
  }

  public static final String[] read(final org.omg.CORBA.portable.InputStream istream)
  {
    // The count prefix sizes the array before any element is read, and each element is then read
    // in its sent position.
    final int length = istream.read_long();
    final String[] value = new String[length];
    for (int i = 0;i < value.length; ++i)
      value[i] = ScheduleEntryIdHelper.read(istream);
    return value;
  }

  public static final void write(final org.omg.CORBA.portable.OutputStream ostream,final String[] value)
  {
    // The count goes first because read needs it to size its array before reading any id.
    ostream.write_long(value.length);
    for (int i = 0;i < value.length; ++i)
      ScheduleEntryIdHelper.write(ostream,value[i]);
  }

}
