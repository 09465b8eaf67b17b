/*
 * Marshals the ScheduleEntry struct, made of a string id, a scheduled time and a sequence of
 * actions, to and from CORBA streams and Any values. read and write handle the three fields in one
 * fixed order. They pass the nested fields to ScheduledTimeHelper and ActionExtSeqHelper, so those
 * helpers' encodings become part of this one. type() builds a struct TypeCode once from those
 * helpers' TypeCodes and caches it.
 */
package net.jalnero.smgt.sae.sae;

public final class ScheduleEntryHelper
{
  private static org.omg.CORBA.TypeCode _type = null;
  public static final org.omg.CORBA.TypeCode type ()
  {
    if (_type == null)
    {
      // create_string_tc(0) means an unbounded string. The member order here should match the
      // order that read and write use for the fields.
      _type = org.omg.CORBA.ORB.init ().create_struct_tc (net.jalnero.smgt.sae.sae.ScheduleEntryHelper.id (), "ScheduleEntry", new org.omg.CORBA.StructMember[] { new org.omg.CORBA.StructMember ("id", org.omg.CORBA.ORB.init ().create_string_tc (0), null), new org.omg.CORBA.StructMember ("schedTime", net.jalnero.smgt.sae.sae.ScheduledTimeHelper.type (), null), new org.omg.CORBA.StructMember ("actions", net.jalnero.smgt.sae.sae.ActionExtSeqHelper.type (), null)});
    }
    return _type;
  }

  public static final void insert (org.omg.CORBA.Any any, net.jalnero.smgt.sae.sae.ScheduleEntry that)
  {
    any.type (type ());
    org.omg.CORBA.portable.OutputStream out = any.create_output_stream ();
    write (out, that);
  }

  public static final net.jalnero.smgt.sae.sae.ScheduleEntry extract (org.omg.CORBA.Any any)
  {
    return read (any.create_input_stream ());
  }

  public static final String id ()
  {
    return "IDL:smgt.jalnero.net/sae/ScheduleEntry:1.0";
  }

  public static final net.jalnero.smgt.sae.sae.ScheduleEntry read (org.omg.CORBA.portable.InputStream istream)
  {
    net.jalnero.smgt.sae.sae.ScheduleEntry value = new net.jalnero.smgt.sae.sae.ScheduleEntry ();
    // Fields are read as id, then schedTime, then actions, which is the order write emits them.
    // Any change to the layout has to be made in both methods.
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
