/*
 * Holds an InterfaceName as a Streamable for by-reference CORBA arguments; _type, _read and _write
 * delegate to InterfaceNameHelper, and _read swaps in a newly built object rather than filling the
 * old one.
 */
package net.jalnero.smgt.sae.sae;

/**
 *	Generated from IDL definition of struct "InterfaceName"
 */

public final class InterfaceNameHolder
	implements org.omg.CORBA.portable.Streamable
{
	public InterfaceName value;

	public InterfaceNameHolder()
	{
	}
	public InterfaceNameHolder(final InterfaceName initial)
	{
		value = initial;
	}
	public final org.omg.CORBA.TypeCode _type()
	{
		return net.jalnero.smgt.sae.sae.InterfaceNameHelper.type();
	}
	public final void _read(final org.omg.CORBA.portable.InputStream in)
	{
		value = net.jalnero.smgt.sae.sae.InterfaceNameHelper.read(in);
	}
	public final void _write(final org.omg.CORBA.portable.OutputStream out)
	{
		net.jalnero.smgt.sae.sae.InterfaceNameHelper.write(out,value);
	}
}
