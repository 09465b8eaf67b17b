/*
 * Converts DhcpAttribute values to and from CORBA streams and Any values, and describes them with
 * a struct type code. The type code lists two unbounded strings, name then value, and read and
 * write keep that order, so all three must change together. insert stamps the Any with the type
 * code and then marshals through write; extract unmarshals through read.
 */
package net.jalnero.smgt.sae.sae;

/**
 *	Generated from IDL definition of struct "DhcpAttribute"
 */

public final class DhcpAttributeHelper
{
	private static org.omg.CORBA.TypeCode _type = null;

	public static final org.omg.CORBA.TypeCode type()
	{
		if (_type == null) 
		{
			// Built once on the first call and cached in _type; a bound of 0 makes both strings
			// unbounded.
			_type = org.omg.CORBA.ORB.init().create_struct_tc(id(), "DhcpAttribute", new org.omg.CORBA.StructMember[]
			{
			new org.omg.CORBA.StructMember(
				"name",
				org.omg.CORBA.ORB.init().create_string_tc(0),
				null), 
			new org.omg.CORBA.StructMember(
				"value",
				org.omg.CORBA.ORB.init().create_string_tc(0),
				null)}
			);
		}
		return _type;
	}

	public static final void insert(org.omg.CORBA.Any any, DhcpAttribute s)
	{
		any.type(type());
		write(any.create_output_stream(), s);
	}

	public static final DhcpAttribute extract(org.omg.CORBA.Any any)
	{
		return read(any.create_input_stream());
	}

	public static final java.lang.String id()
	{
		return "IDL:smgt.jalnero.net/sae/DhcpAttribute:1.0";
	}

	public static final DhcpAttribute read(org.omg.CORBA.portable.InputStream _in)
	{
		DhcpAttribute result = new DhcpAttribute();
		result.name = _in.read_string();
		result.value = _in.read_string();
		return result;
	}

	public static final void write(org.omg.CORBA.portable.OutputStream _out, DhcpAttribute s)
	{
		_out.write_string(s.name);
		_out.write_string(s.value);
	}

}
