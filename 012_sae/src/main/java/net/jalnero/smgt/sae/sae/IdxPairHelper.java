/*
 * Marshals IdxPair as a CORBA struct of two unsigned 32-bit integers, subIdx then svcIdx, for
 * streams and Any values. The type code, read and write all list the members in that order. A Java
 * int carries the same 32 bits, so a wire value of 4294967295 arrives as -1, and -1 is sent back
 * as 4294967295.
 */
package net.jalnero.smgt.sae.sae;

/**
 *	Generated from IDL definition of struct "IdxPair"
 */

public final class IdxPairHelper
{
	private static org.omg.CORBA.TypeCode _type = null;

	public static final org.omg.CORBA.TypeCode type()
	{
		if (_type == null) 
		{
			// Created on the first call and cached in _type for later calls.
			_type = org.omg.CORBA.ORB.init().create_struct_tc(id(), "IdxPair", new org.omg.CORBA.StructMember[]
			{
			new org.omg.CORBA.StructMember(
				"subIdx",
				org.omg.CORBA.ORB.init().get_primitive_tc(org.omg.CORBA.TCKind.from_int(org.omg.CORBA.TCKind._tk_ulong)),
				null), 
			new org.omg.CORBA.StructMember(
				"svcIdx",
				org.omg.CORBA.ORB.init().get_primitive_tc(org.omg.CORBA.TCKind.from_int(org.omg.CORBA.TCKind._tk_ulong)),
				null)}
			);
		}
		return _type;
	}

	public static final void insert(org.omg.CORBA.Any any, IdxPair s)
	{
		any.type(type());
		write(any.create_output_stream(), s);
	}

	public static final IdxPair extract(org.omg.CORBA.Any any)
	{
		return read(any.create_input_stream());
	}

	public static final java.lang.String id()
	{
		return "IDL:smgt.jalnero.net/sae/IdxPair:1.0";
	}

	public static final IdxPair read(org.omg.CORBA.portable.InputStream _in)
	{
		IdxPair result = new IdxPair();
		result.subIdx = _in.read_ulong();
		result.svcIdx = _in.read_ulong();
		return result;
	}

	public static final void write(org.omg.CORBA.portable.OutputStream _out, IdxPair s)
	{
		_out.write_ulong(s.subIdx);
		_out.write_ulong(s.svcIdx);
	}

}
