/*
 * Marshals Java long arrays as an unbounded CORBA sequence of 64-bit integers aliased as
 * LongLongSeq. The count goes first as a 32-bit long, then all elements follow in one bulk array
 * call, so three values are written as 3 followed by three longlongs. insert and extract apply the
 * same format through an Any.
 */
package net.jalnero.smgt.sae.sae;

/**
 *	Generated from IDL definition of alias "LongLongSeq"
 */

public final class LongLongSeqHelper
{
	public static final void insert(final org.omg.CORBA.Any any, final long[] s)
	{
		any.type(type());
		write(any.create_output_stream(),s);
	}
	public static final long[] extract(final org.omg.CORBA.Any any)
	{
		return read(any.create_input_stream());
	}
	private static org.omg.CORBA.TypeCode _type = null;
	public static final org.omg.CORBA.TypeCode type()
	{
		if (_type == null) 
		{
			_type = org.omg.CORBA.ORB.init().
				create_alias_tc(id(),"LongLongSeq",org.omg.CORBA.ORB.init().create_sequence_tc(0, org.omg.CORBA.ORB.init().get_primitive_tc(org.omg.CORBA.TCKind.from_int(org.omg.CORBA.TCKind._tk_longlong))));
		}
		return _type;
	}
	public static final String id()
	{
		return "IDL:smgt.jalnero.net/sae/LongLongSeq:1.0";
	}
	public static final long[] read(final org.omg.CORBA.portable.InputStream in )
	{
		long[] _result;
		int size0 = in.read_long();
		// The array is sized from the count before the bulk read fills it.
		_result = new long[size0];
		in.read_longlong_array (_result,0, size0);
		return _result;
	}
	public static final void write(final org.omg.CORBA.portable.OutputStream out, final long[] s)
	{
		out.write_long( s.length);
		out.write_longlong_array (s, 0, s.length);
	}
}
