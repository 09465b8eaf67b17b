/*
 * Converts the IllegalArgument exception to and from CORBA streams and Any values, and describes
 * it with a TypeCode. On the wire the exception is its repository ID string followed by its
 * message string. write produces that order and read expects it.
 */
package net.jalnero.smgt.sae.event;

import org.omg.CORBA.MARSHAL;

public final class IllegalArgumentHelper
{
  private static org.omg.CORBA.TypeCode _tc = null;

  public static final org.omg.CORBA.TypeCode type ()
  {
    if (_tc == null)
    {
      // Built on the first call and then cached in _tc. The message member uses bound 0, which
      // CORBA treats as an unbounded string.
      _tc = org.omg.CORBA.ORB.init ().create_exception_tc (id (), "IllegalArgument", new org.omg.CORBA.StructMember[] { new org.omg.CORBA.StructMember ("message", org.omg.CORBA.ORB.init ().create_string_tc (0), null)
});
    } // if
    return _tc;
  } // type

  public static final void insert (org.omg.CORBA.Any any, net.jalnero.smgt.sae.event.IllegalArgument s)
  {
    any.type (type ());
    write (any.create_output_stream (), s);
  } // insert

  public static final net.jalnero.smgt.sae.event.IllegalArgument extract (org.omg.CORBA.Any any)
  {
    return read (any.create_input_stream ());
  } // extract

  public static final String id ()
  {
    return "IDL:smgt.jalnero.net/event/IllegalArgument:1.0";
  } // id

  public static final net.jalnero.smgt.sae.event.IllegalArgument read (org.omg.CORBA.portable.InputStream istream)
  {
    net.jalnero.smgt.sae.event.IllegalArgument ex = new net.jalnero.smgt.sae.event.IllegalArgument ();
    // read and check the repository ID
    if (!istream.read_string ().equals (id ()))
      throw new MARSHAL ("wrong id");
    // This is reached only when the leading ID matched, so the message is never read from the body
    // of another exception type.
    ex.message = istream.read_string ();
    return ex;
  } // read

  public static final void write (org.omg.CORBA.portable.OutputStream ostream, net.jalnero.smgt.sae.event.IllegalArgument s)
  {
    // The ID goes first so that read on the receiving side can check it before it decodes the
    // message.
    ostream.write_string (id ());
    ostream.write_string (s.message);
  } // write

} // class IllegalArgumentHelper
