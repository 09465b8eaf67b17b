/*
 * Marshals a ScheduledTime as its two time specs, firstTimeSpec and then secondTimeSpec, each
 * through TimeSpecHelper. It wraps the value in an Any tagged with a struct TypeCode that is built
 * once and kept in _type.
 */
package net.jalnero.smgt.sae.sae;

/**
 * Struct ScheduledTime: firstTimeSpec then secondTimeSpec, each marshalled by TimeSpecHelper.
 */
public final class ScheduledTimeHelper
{
  private static org.omg.CORBA.TypeCode _type = null;

  public static final void insert (org.omg.CORBA.Any a, ScheduledTime that)
  {
    a.type (type ());
    write (a.create_output_stream (), that);
  }

  public static final ScheduledTime extract (org.omg.CORBA.Any a)
  {
    return read (a.create_input_stream ());
  }

  public static final org.omg.CORBA.TypeCode type ()
  {
    // The member order here has to match the order that read and write use, first spec then
    // second, or the TypeCode would describe a layout other than the one on the wire.
    if (_type == null)
      _type = org.omg.CORBA.ORB.init ().create_struct_tc (id (), "ScheduledTime", new org.omg.CORBA.StructMember[] {
        new org.omg.CORBA.StructMember ("firstTimeSpec", TimeSpecHelper.type (), null),
        new org.omg.CORBA.StructMember ("secondTimeSpec", TimeSpecHelper.type (), null) });
    return _type;
  }

  public static final String id ()
  {
    return "IDL:smgt.jalnero.net/sae/ScheduledTime:1.0";
  }

  public static final ScheduledTime read (org.omg.CORBA.portable.InputStream istream)
  {
    ScheduledTime value = new ScheduledTime ();
    value.firstTimeSpec = TimeSpecHelper.read (istream);
    value.secondTimeSpec = TimeSpecHelper.read (istream);
    return value;
  }

  public static final void write (org.omg.CORBA.portable.OutputStream ostream, ScheduledTime value)
  {
    // The first spec is written first so that read, which fills firstTimeSpec before
    // secondTimeSpec, gets the fields back in place.
    TimeSpecHelper.write (ostream, value.firstTimeSpec);
    TimeSpecHelper.write (ostream, value.secondTimeSpec);
  }

}
