/*
 * Marshals a ScheduleEntry as three fields in a fixed order: the id string, then the ScheduledTime
 * through its helper, then the ActionExt sequence through its helper. The struct TypeCode
 * describes the same layout for Any values.
 */
package net.jalnero.smgt.sae.sae;

public final class ScheduleEntryHelper
{
  private static org.omg.CORBA.TypeCode _type = null;
  public static final org.omg.CORBA.TypeCode type ()
  {
    if (_type == null) {
      // Built once and cached in _type. The member order here must match read and write, and
      // create_string_tc(0) declares an unbounded string.
      _type = org.omg.CORBA.ORB.init () . create_struct_tc (net.jalnero.smgt.sae.sae.ScheduleEntryHelper.id (), "ScheduleEntry", new org.omg.CORBA.StructMember[] { new org.omg.CORBA.StructMember ( "id", org.omg.CORBA.ORB.init() . create_string_tc( 0 ) , null ) , new org.omg.CORBA.StructMember ( "schedTime", net.jalnero.smgt.sae.sae.ScheduledTimeHelper.type() , null ) , new org.omg.CORBA.StructMember ( "actions", net.jalnero.smgt.sae.sae.ActionExtSeqHelper.type() , null ) }
);
    }
    return _type;
  }

  public static final void insert (org.omg.CORBA.Any a, net.jalnero.smgt.sae.sae.ScheduleEntry that)
  {
    a.type (type ());
    // The Any gets its TypeCode before the contents are written, so it is tagged as a
    // ScheduleEntry.
    write (a.create_output_stream (), that);
  }

  public static final net.jalnero.smgt.sae.sae.ScheduleEntry extract (org.omg.CORBA.Any a)
  {
    return read (a.create_input_stream ());
  }

  public static final String id ()
  {
    return "IDL:smgt.jalnero.net/sae/ScheduleEntry:1.0";
  }

  public static final net.jalnero.smgt.sae.sae.ScheduleEntry read (org.omg.CORBA.portable.InputStream istream)
  {
    // Fields are read in the order that write emits them; changing only one of the two orders
    // would misread the stream.
    net.jalnero.smgt.sae.sae.ScheduleEntry value = new net.jalnero.smgt.sae.sae.ScheduleEntry ();
    value.id = istream.read_string ();
    value.schedTime = net.jalnero.smgt.sae.sae.ScheduledTimeHelper.read (istream);
    value.actions = net.jalnero.smgt.sae.sae.ActionExtSeqHelper.read (istream);
    return value;
  }

  public static final void write (org.omg.CORBA.portable.OutputStream ostream, net.jalnero.smgt.sae.sae.ScheduleEntry value)
  {
    ostream.write_string (value.id);
    net.jalnero.smgt.sae.sae.ScheduledTimeHelper.write (ostream, value.schedTime);
    net.jalnero.smgt.sae.sae.ActionExtSeqHelper.write (ostream, value.actions);
  }

}
