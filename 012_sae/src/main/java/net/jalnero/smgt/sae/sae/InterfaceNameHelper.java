/*
 * Marshals InterfaceName for CORBA streams and Any values as a struct of two unbounded strings,
 * intfName then vrName. The type code, read and write must keep the same member order, because the
 * stream carries no field names. insert sets the Any's type code before marshalling, and extract
 * reads the value back through read.
 */
package net.jalnero.smgt.sae.sae;

/**
 *	Generated from IDL definition of struct "InterfaceName"
 */

public final class InterfaceNameHelper
{
	private static org.omg.CORBA.TypeCode _type = null;

	public static final org.omg.CORBA.TypeCode type()
	{
		if (_type == null) 
		{
			// Built lazily on the first call and then reused from _type.
			_type = org.omg.CORBA.ORB.init().create_struct_tc(id(), "InterfaceName", new org.omg.CORBA.StructMember[]
			{
			new org.omg.CORBA.StructMember(
				"intfName",
				org.omg.CORBA.ORB.init().create_string_tc(0),
				null), 
			new org.omg.CORBA.StructMember(
				"vrName",
				org.omg.CORBA.ORB.init().create_string_tc(0),
				null)}
			);
		}
		return _type;
	}

	public static final void insert(org.omg.CORBA.Any any, InterfaceName s)
	{
		any.type(type());
		write(any.create_output_stream(), s);
	}

	public static final InterfaceName extract(org.omg.CORBA.Any any)
	{
		return read(any.create_input_stream());
	}

	public static final java.lang.String id()
	{
		return "IDL:smgt.jalnero.net/sae/InterfaceName:1.0";
	}

	public static final InterfaceName read(org.omg.CORBA.portable.InputStream _in)
	{
		InterfaceName result = new InterfaceName();
		result.intfName = _in.read_string();
		result.vrName = _in.read_string();
		return result;
	}

	public static final void write(org.omg.CORBA.portable.OutputStream _out, InterfaceName s)
	{
		_out.write_string(s.intfName);
		_out.write_string(s.vrName);
	}

}
