/*
 * Holds a DhcpAttribute array as a Streamable for passing by reference over CORBA, delegating type
 * code, reading and writing to DhcpAttributesHelper.
 */
package net.jalnero.smgt.sae.sae;

/**
 *	Generated from IDL definition of alias "DhcpAttributes"
 */

public final class DhcpAttributesHolder
	implements org.omg.CORBA.portable.Streamable
{
	public DhcpAttribute[] value;

	public DhcpAttributesHolder()
	{
	}
	public DhcpAttributesHolder(final DhcpAttribute[] initial)
	{
		value = initial;
	}
	public final org.omg.CORBA.TypeCode _type()
	{
		return net.jalnero.smgt.sae.sae.DhcpAttributesHelper.type();
	}
	public final void _read(final org.omg.CORBA.portable.InputStream in)
	{
		value = net.jalnero.smgt.sae.sae.DhcpAttributesHelper.read(in);
	}
	public final void _write(final org.omg.CORBA.portable.OutputStream out)
	{
		// A null value fails here, because the helper reads s.length before it writes anything.
		net.jalnero.smgt.sae.sae.DhcpAttributesHelper.write(out,value);
	}
}
