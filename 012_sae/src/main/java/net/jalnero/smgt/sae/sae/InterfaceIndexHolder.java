/*
 * Holds one InterfaceIndex as a Streamable for by-reference CORBA arguments, delegating type code,
 * reading and writing to InterfaceIndexHelper.
 */
package net.jalnero.smgt.sae.sae;

/**
 *	Generated from IDL definition of struct "InterfaceIndex"
 */

public final class InterfaceIndexHolder
	implements org.omg.CORBA.portable.Streamable
{
	public InterfaceIndex value;

	public InterfaceIndexHolder()
	{
	}
	public InterfaceIndexHolder(final InterfaceIndex initial)
	{
		value = initial;
	}
	public final org.omg.CORBA.TypeCode _type()
	{
		return net.jalnero.smgt.sae.sae.InterfaceIndexHelper.type();
	}
	public final void _read(final org.omg.CORBA.portable.InputStream in)
	{
		value = net.jalnero.smgt.sae.sae.InterfaceIndexHelper.read(in);
	}
	public final void _write(final org.omg.CORBA.portable.OutputStream out)
	{
		// value must be non-null here, because the helper reads s.index before writing.
		net.jalnero.smgt.sae.sae.InterfaceIndexHelper.write(out,value);
	}
}
