/*
 * Converts CommandException to and from CORBA streams and Any values: write emits the repository
 * id and then the message string, read expects the same two strings in that order, and insert and
 * extract reuse them through the Any's own streams.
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

	public static final void insert (Any a, CommandException that)
	{
		a.type (type ());
		write (a.create_output_stream (), that);
	}

	public static final CommandException extract (Any a)
	{
		return read (a.create_input_stream ());
	}

	public static final TypeCode type ()
	{
		// Built on first use and cached in _type; it describes an exception with one unbounded
		// string member named message.
		if (_type == null)
		{
			ORB orb = ORB.init();
			_type = orb.create_exception_tc (id (), "CommandException", new StructMember[]
			{
				new StructMember ("message", ORB.init().create_string_tc (0), null)
			});
		}
		return _type;
	}

	public static final String id ()
	{
		return "IDL:smgt.jalnero.net/admin/CommandException:1.0";
	}

	public static final CommandException read (InputStream istream)
	{
		CommandException value = new CommandException ();
		// read and check the repository ID
		if (!istream.read_string ().equals (id ()))
		{
			// A stream whose first string is any other id is rejected before the message is read.
			throw new MARSHAL ("wrong id");
		}
		
		value.message = istream.read_string ();
		return value;
	}

	public static final void write (OutputStream ostream, CommandException value)
	{
		// write the repository ID
		ostream.write_string (id ());
		
		ostream.write_string (value.message);
	}
}
