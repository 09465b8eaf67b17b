/*
 * Carries a schedule entry id as a plain Java String on the wire. Its alias TypeCode names
 * ScheduleEntryId over an unbounded string, so Any values keep the alias name.
 */
package net.jalnero.smgt.sae.sae;

public final class ScheduleEntryIdHelper
{
  public static final void insert (org.omg.CORBA.Any a, String that)
  {
    a.type (type ());
    write (a.create_output_stream (), that);
  }

  public static final String extract (org.omg.CORBA.Any a)
  {
    return read (a.create_input_stream ());
  }

  private static org.omg.CORBA.TypeCode _type = null;
  public static final org.omg.CORBA.TypeCode type ()
  {
    // Built once and cached, so later calls return the same TypeCode.
    if (_type == null)
      _type = org.omg.CORBA.ORB.init ().create_alias_tc (net.jalnero.smgt.sae.sae.ScheduleEntryIdHelper.id (), "ScheduleEntryId", org.omg.CORBA.ORB.init ().create_string_tc (0));
    return _type;
  }

  public static final String id ()
  {
    return "IDL:smgt.jalnero.net/sae/ScheduleEntryId:1.0";
  }

  public static final String read (org.omg.CORBA.portable.InputStream istream)
  {
    String new_one;
    // Nothing is added around the string, so the bytes match those of ScheduleEntry.id, which is
    // also written with write_string.
    new_one = istream.read_string ();
    return new_one;
  }

  public static final void write (org.omg.CORBA.portable.OutputStream ostream, String value)
  {
    ostream.write_string (value);
  }

}
