/*
 * Marshals DhcpAttribute arrays as an unbounded CORBA sequence aliased under the name
 * DhcpAttributes. On the wire the element count comes first as a 32-bit long, then each element in
 * order through DhcpAttributeHelper, so a two-element array is written as 2 followed by two
 * name/value string pairs. insert and extract carry the same format inside an Any.
 */
package net.jalnero.smgt.sae.sae;

/**
 *	Generated from IDL definition of alias "DhcpAttributes"
 */

public final class DhcpAttributesHelper
{
	public static final void insert(final org.omg.CORBA.Any any, final DhcpAttribute[] s)
	{
		any.type(type());
		write(any.create_output_stream(),s);
	}
	public static final DhcpAttribute[] extract(final org.omg.CORBA.Any any)
	{
		return read(any.create_input_stream());
	}
	private static org.omg.CORBA.TypeCode _type = null;
	public static final org.omg.CORBA.TypeCode type()
	{
		if (_type == null) 
		{
			_type = org.omg.CORBA.ORB.init().
				create_alias_tc(id(),"DhcpAttributes",org.omg.CORBA.ORB.init().create_sequence_tc(0, net.jalnero.smgt.sae.sae.DhcpAttributeHelper.type()));
		}
		return _type;
	}
	public static final String id()
	{
		return "IDL:smgt.jalnero.net/sae/DhcpAttributes:1.0";
	}
	public static final DhcpAttribute[] read(final org.omg.CORBA.portable.InputStream in )
	{
		DhcpAttribute[] _result;
		// A negative count read from the stream makes the array allocation throw
		// NegativeArraySizeException.
		int size0 = in.read_long();
		_result = new net.jalnero.smgt.sae.sae.DhcpAttribute[size0];
		for (int i0=0;i0<_result.length;i0++)
		{
			_result[i0] = net.jalnero.smgt.sae.sae.DhcpAttributeHelper.read(in);
		}
		return _result;
	}
	public static final void write(final org.omg.CORBA.portable.OutputStream out, final DhcpAttribute[] s)
	{
		out.write_long( s.length);
		for (int i0=0; i0<s.length; i0++)
		{
			net.jalnero.smgt.sae.sae.DhcpAttributeHelper.write(out,s[i0]);
		}
	}
}
