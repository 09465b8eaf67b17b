/*
 * Marshals a String[] as the StringSeq IDL alias: a long count followed by that many strings, with
 * insert and extract going through an Any's streams and type() lazily building the alias TypeCode
 * for an unbounded sequence of unbounded strings.
 */
package net.jalnero.smgt.sae.admin;

import org.omg.CORBA.Any;
import org.omg.CORBA.ORB;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

public final class StringSeqHelper
{
	private static TypeCode _type = null;

	public static final void insert (Any any, String[] that)
	{
		any.type (type ());
		write (any.create_output_stream (), that);
	}

	public static final String[] extract (Any any)
	{
		return read (any.create_input_stream ());
	}

	public static final TypeCode type ()
	{
		if (_type == null)
		{
			ORB orb = ORB.init();
			_type = orb.create_alias_tc (
			    StringSeqHelper.id (),
			    "StringSeq",
			    orb.create_sequence_tc (0, orb.create_string_tc (0))
			);
		}
		return _type;
	}

	public static final String id ()
	{
		return "IDL:smgt.jalnero.net/admin/StringSeq:1.0";
	}

	public static final String[] read (InputStream istream)
	{
		String value[] = null;
		// The count comes first on the wire; for example {"a","b"} is read back as 2, then "a",
		// then "b", and a count of 0 yields an empty array rather than null.
		int length = istream.read_long ();
		value = new String[length];
		for (int i = 0; i < value.length; ++i)
			value[i] = istream.read_string ();
		return value;
	}

	public static final void write (OutputStream ostream, String value[])
	{
		ostream.write_long (value.length);
		for (int i = 0; i < value.length; ++i)
			ostream.write_string (value[i]);
	}
}
