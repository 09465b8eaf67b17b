/*
 * Marshals UnknownCommunity as the repository ID string followed by the message string and builds
 * the matching exception type code. Any insertion and extraction reuse the same write and read.
 */
package net.jalnero.smgt.sae.community;

public final class UnknownCommunityHelper
{
  private static String  _id = "IDL:smgt.jalnero.net/community/UnknownCommunity:1.0";

  public static final void insert (org.omg.CORBA.Any a, UnknownCommunity that)
  {
    a.type (type ());
    write (a.create_output_stream (), that);
  }

  public static final UnknownCommunity extract (org.omg.CORBA.Any a)
  {
    return read (a.create_input_stream ());
  }

  private static org.omg.CORBA.TypeCode __typeCode = null;
  public static final org.omg.CORBA.TypeCode type ()
  {
    if (__typeCode == null)
    {
      // Built on the first call and cached in __typeCode afterwards; a string type code with bound
      // 0 means the message is an unbounded string.
      __typeCode = org.omg.CORBA.ORB.init ().create_exception_tc (net.jalnero.smgt.sae.community.UnknownCommunityHelper.id (), "UnknownCommunity", new org.omg.CORBA.StructMember[]
        {
          new org.omg.CORBA.StructMember (
            "message",
            org.omg.CORBA.ORB.init ().create_string_tc (0),
            null)
        });
    }
    return __typeCode;
  }

  public static final String id ()
  {
    return _id;
  }

  public static final UnknownCommunity read (org.omg.CORBA.portable.InputStream istream)
  {
    UnknownCommunity value = new UnknownCommunity ();
    // the repository ID must precede the members
    if (!istream.read_string ().equals (id ()))
      throw new org.omg.CORBA.MARSHAL ("wrong id");
    // This point is reached only when the leading ID matched. For example, a stream holding the ID
    // and then "no such community" yields an exception whose message is that text.
    value.message = istream.read_string ();
    return value;
  }

  public static final void write (org.omg.CORBA.portable.OutputStream ostream, UnknownCommunity value)
  {
    // write the repository ID
    ostream.write_string (id ());
    // Written after the ID, in the order read expects.
    ostream.write_string (value.message);
  }

}
