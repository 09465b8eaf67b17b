/*
 * Marshals InterfaceIndex for CORBA streams and Any values as a struct of an unsigned 32-bit index
 * followed by an unbounded string vrName. The type code, read and write share that member order,
 * so changing one means changing all three. read fills a fresh InterfaceIndex from the stream.
 */
package net.jalnero.smgt.sae.sae;

/**
 *	Generated from IDL definition of struct "InterfaceIndex"
 */

public final class InterfaceIndexHelper
{
	private static org.omg.CORBA.TypeCode _type = null;

	public static final org.omg.CORBA.TypeCode type()
	{
		if (_type == null) 
		{
			_type = org.omg.CORBA.ORB.init().create_struct_tc(id(), "InterfaceIndex", new org.omg.CORBA.StructMember[]
			{
			new org.omg.CORBA.StructMember(
				"index",
				org.omg.CORBA.ORB.init().get_primitive_tc(org.omg.CORBA.TCKind.from_int(org.omg.CORBA.TCKind._tk_ulong)),
				null), 
			new org.omg.CORBA.StructMember(
				"vrName",
				org.omg.CORBA.ORB.init().create_string_tc(0),
				null)}
			);
		}
		return _type;
	}

	public static final void insert(org.omg.CORBA.Any any, InterfaceIndex s)
	{
		any.type(type());
		write(any.create_output_stream(), s);
	}

	public static final InterfaceIndex extract(org.omg.CORBA.Any any)
	{
		return read(any.create_input_stream());
	}

	public static final java.lang.String id()
	{
		return "IDL:smgt.jalnero.net/sae/InterfaceIndex:1.0";
	}

	public static final InterfaceIndex read(org.omg.CORBA.portable.InputStream _in)
	{
		InterfaceIndex result = new InterfaceIndex();
		// An index above 2147483647 on the wire becomes negative in the Java int; for example,
		// 2147483648 reads as -2147483648.
		result.index = _in.read_ulong();
		result.vrName = _in.read_string();
		return result;
	}

	public static final void write(org.omg.CORBA.portable.OutputStream _out, InterfaceIndex s)
	{
		_out.write_ulong(s.index);
		_out.write_string(s.vrName);
	}

}
