/*
 * Marshals ScheduleEntryId, an IDL alias for an unbounded string, so values travel as plain Java
 * Strings. type() builds and caches an alias TypeCode wrapping the string TypeCode. insert and
 * extract go through write and read, which pass the string straight to the stream.
 */
package net.jalnero.smgt.sae.sae;

public final class ScheduleEntryIdHelper
{
  private static org.omg.CORBA.TypeCode _type = null;
  public static final void insert (org.omg.CORBA.Any any, String that)
  {
    any.type (type ());
    org.omg.CORBA.portable.OutputStream out = any.create_output_stream ();
    write (out, that);
  }

  public static final String extract (org.omg.CORBA.Any any)
  {
    return read (any.create_input_stream ());
  }

  public static final org.omg.CORBA.TypeCode type ()
  {
    if (_type == null)
    {
      // The alias carries its own repository id and name, while its wire form stays an ordinary
      // string.
      _type = org.omg.CORBA.ORB.init ().create_alias_tc (net.jalnero.smgt.sae.sae.ScheduleEntryIdHelper.id (), "ScheduleEntryId", org.omg.CORBA.ORB.init ().create_string_tc (0));
    }
    return _type;
  }

  public static final String id ()
  {
    return "IDL:smgt.jalnero.net/sae/ScheduleEntryId:1.0";
  }

  public static final String read (org.omg.CORBA.portable.InputStream istream)
  {
    String value = null;
    value = istream.read_string ();
    return value;
  }

  public static final void write (org.omg.CORBA.portable.OutputStream ostream, String value)
  {
    ostream.write_string (value);
  }

}
