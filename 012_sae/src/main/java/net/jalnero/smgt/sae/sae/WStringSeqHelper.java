/*
 * Marshals a String array as the WStringSeq alias of an unbounded wide-string sequence, whose wire
 * form is an element count followed by each element as a wide string; insert and extract apply the
 * same form to an Any.
 */
package net.jalnero.smgt.sae.sae;

final public class WStringSeqHelper
{
	private static org.omg.CORBA.TypeCode _type = null;

	public static final void insert (org.omg.CORBA.Any any, String[] s)
	{
		any.type (type ());
		write (any.create_output_stream (), s);
	}

	public static final String[] extract (org.omg.CORBA.Any any)
	{
		return read (any.create_input_stream ());
	}

	public static final org.omg.CORBA.TypeCode type ()
	{
		if (_type == null)
		{
			_type = org.omg.CORBA.ORB.init ().create_alias_tc (
				WStringSeqHelper.id (), "WStringSeq",
				org.omg.CORBA.ORB.init ().create_sequence_tc (0, org.omg.CORBA.ORB.init ().create_wstring_tc (0)));
		}

		return _type;
	}

	public static final String id ()
	{
		return "IDL:smgt.jalnero.net/sae/WStringSeq:1.0";
	}

	public static final String[] read (org.omg.CORBA.portable.InputStream istream)
	{
		String[] value = null;

		int size = 0;

		// The count comes from the stream: 2 followed by two wide strings yields a two-element
		// array, and a negative count makes the allocation throw NegativeArraySizeException.
		size = istream.read_long ();
		value = new String[size];

		for (int i=0; i<value.length; i++)
		{
			value[i] = istream.read_wstring ();
		}

		return value;
	}

	public static final void write (org.omg.CORBA.portable.OutputStream ostream, String[] value)
	{
		int size = value.length;

		ostream.write_long (size);

		for (int i=0; i<size; i++)
		{
			ostream.write_wstring (value[i]);
		}
	}

}
