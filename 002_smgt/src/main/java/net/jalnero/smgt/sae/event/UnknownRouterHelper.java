/*
 * Converts the UnknownRouter exception to and from CORBA streams and Any values, and supplies its
 * TypeCode. The encoding is the repository ID string followed by the message string. read rejects,
 * with MARSHAL, any stream whose leading ID differs.
 */
package net.jalnero.smgt.sae.event;

import org.omg.CORBA.MARSHAL;

public final class UnknownRouterHelper
{
  private static org.omg.CORBA.TypeCode _tc = null;

  public static final org.omg.CORBA.TypeCode type ()
  {
    if (_tc == null)
    {
      // Created on first use and then reused. Bound 0 on the message member means an unbounded
      // string.
      _tc = org.omg.CORBA.ORB.init ().create_exception_tc (id (), "UnknownRouter", new org.omg.CORBA.StructMember[] { new org.omg.CORBA.StructMember ("message", org.omg.CORBA.ORB.init ().create_string_tc (0), null)
});
    } // if
    return _tc;
  } // type

  public static final void insert (org.omg.CORBA.Any any, net.jalnero.smgt.sae.event.UnknownRouter s)
  {
    any.type (type ());
    write (any.create_output_stream (), s);
  } // insert

  public static final net.jalnero.smgt.sae.event.UnknownRouter extract (org.omg.CORBA.Any any)
  {
    return read (any.create_input_stream ());
  } // extract

  public static final String id ()
  {
    return "IDL:smgt.jalnero.net/event/UnknownRouter:1.0";
  } // id

  public static final net.jalnero.smgt.sae.event.UnknownRouter read (org.omg.CORBA.portable.InputStream istream)
  {
    net.jalnero.smgt.sae.event.UnknownRouter ex = new net.jalnero.smgt.sae.event.UnknownRouter ();
    // read and check the repository ID
    if (!istream.read_string ().equals (id ()))
      throw new MARSHAL ("wrong id");
    // Only reached after the ID check has passed, so message always comes from an UnknownRouter
    // body.
    ex.message = istream.read_string ();
    return ex;
  } // read

  public static final void write (org.omg.CORBA.portable.OutputStream ostream, net.jalnero.smgt.sae.event.UnknownRouter s)
  {
    // Writing the ID first lets read on the receiving side check it before it takes the message.
    ostream.write_string (id ());
    ostream.write_string (s.message);
  } // write

} // class UnknownRouterHelper
