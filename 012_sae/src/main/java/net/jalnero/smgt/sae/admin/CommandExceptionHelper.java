/*
 * Marshals CommandException to and from CORBA streams and Any values, and builds its exception
 * TypeCode. The wire layout is the repository ID followed by the message string. read checks the
 * ID before reading the message, so write and read must keep that order.
 */
package net.jalnero.smgt.sae.admin;

import org.omg.CORBA.Any;
import org.omg.CORBA.MARSHAL;
import org.omg.CORBA.ORB;
import org.omg.CORBA.StructMember;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

public final class CommandExceptionHelper
{
  private static TypeCode _type = null;

  public static final TypeCode type()
  {
    if (_type == null)
    {
      // The exception TypeCode lists a single member, message, as an unbounded string (bound 0).
      // Created on first use and cached in _type.
      _type = ORB.init().create_exception_tc(CommandExceptionHelper.id(), "CommandException", new StructMember[] { new StructMember("message", ORB.init().create_string_tc(0), null) });
    }

    return _type;
  }

  public static final void insert(Any any, CommandException c)
  {
    any.type(type());
    write(any.create_output_stream(), c);
  }

  public static final CommandException extract(Any any)
  {
    return read(any.create_input_stream());
  }

  public static final String id()
  {
    return "IDL:smgt.jalnero.net/admin/CommandException:1.0";
  }

  public static final CommandException read(InputStream istream)
  {
    // The no-argument constructor starts message as "", which the read below then replaces.
    CommandException value = new CommandException();

    // the repository ID must match this exception type
    if (!istream.read_string().equals(id()))
    {
      // A stream that does not begin with this exception's ID fails here with MARSHAL, before the
      // message is read.
      throw new MARSHAL("wrong id");
    }

    value.message = istream.read_string();
    return value;
  }

  public static final void write(OutputStream ostream, CommandException value)
  {
    // The ID goes first because read consumes and verifies it before reading the message.
    ostream.write_string(id());
    ostream.write_string(value.message);
  }

}
