/*
 * Wraps one DhcpAttribute as a Streamable so it can travel as an out or inout CORBA argument;
 * _type, _read and _write all hand off to DhcpAttributeHelper, and _read replaces value with a
 * freshly built object.
 */
package net.jalnero.smgt.sae.sae;

/**
 *	Generated from IDL definition of struct "DhcpAttribute"
 */

public final class DhcpAttributeHolder
	implements org.omg.CORBA.portable.Streamable
{
	public DhcpAttribute value;

	public DhcpAttributeHolder()
	{
	}
	public DhcpAttributeHolder(final DhcpAttribute initial)
	{
		value = initial;
	}
	public final org.omg.CORBA.TypeCode _type()
	{
		return net.jalnero.smgt.sae.sae.DhcpAttributeHelper.type();
	}
	public final void _read(final org.omg.CORBA.portable.InputStream in)
	{
		value = net.jalnero.smgt.sae.sae.DhcpAttributeHelper.read(in);
	}
	public final void _write(final org.omg.CORBA.portable.OutputStream out)
	{
		net.jalnero.smgt.sae.sae.DhcpAttributeHelper.write(out,value);
	}
}
