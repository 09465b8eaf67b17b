/*
 * Marshals SAEException to and from CORBA streams and Any values. write sends the repository ID
 * and then the message as a wide string; read checks that ID and rebuilds the exception from the
 * message. insert and extract use the same pair through the Any's streams.
 */
package net.jalnero.smgt.sae.sae;

import org.omg.CORBA.Any;
import org.omg.CORBA.MARSHAL;
import org.omg.CORBA.ORB;
import org.omg.CORBA.StructMember;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.OutputStream;

public final class SAEExceptionHelper
{
	private static String  _id = "IDL:smgt.jalnero.net/sae/SAEException:1.0";

	public static final void insert (Any a, net.jalnero.smgt.sae.sae.SAEException that)
	{
		a.type (type ());
		OutputStream out = a.create_output_stream ();
		write (out, that);
	}

	public static final net.jalnero.smgt.sae.sae.SAEException extract (Any a)
	{
		return read (a.create_input_stream ());
	}

	/**
	 * Built on first use and then cached. A bound of 0 makes message an unbounded wide string.
	 */
	private static TypeCode __typeCode = null;
	public static final TypeCode type ()
	{
		if (__typeCode == null)
		{
			__typeCode = ORB.init ().create_exception_tc (net.jalnero.smgt.sae.sae.SAEExceptionHelper.id (), "SAEException",
				new StructMember[]{new StructMember ("message", ORB.init().create_wstring_tc(0), null)});
		}
		return __typeCode;
	}

	public static final String id ()
	{
		return _id;
	}

	public static final net.jalnero.smgt.sae.sae.SAEException read (org.omg.CORBA.portable.InputStream istream)
	{
		// Starts from the no-argument constructor, so a reason never survives a round trip. If the
		// first string is not exactly this ID, MARSHAL is raised before message is read.
		net.jalnero.smgt.sae.sae.SAEException value = new net.jalnero.smgt.sae.sae.SAEException ();
		// read and check the repository ID
		if (!istream.read_string ().equals (id ()))
			throw new MARSHAL ("wrong id");
		value.message = istream.read_wstring ();
		return value;
	}

	public static final void write (org.omg.CORBA.portable.OutputStream ostream, net.jalnero.smgt.sae.sae.SAEException value)
	{
		// write the repository ID
		ostream.write_string (id ());
		ostream.write_wstring (value.message);
	}

}
