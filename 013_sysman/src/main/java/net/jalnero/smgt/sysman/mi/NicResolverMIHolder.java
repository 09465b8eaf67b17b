/*
 * Container for passing a NicResolverMI as an out or inout parameter. _read and _write move value
 * through NicResolverMIHelper, so a value that has been read is already narrowed.
 */
package net.jalnero.smgt.sysman.mi;

import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.Streamable;

public final class NicResolverMIHolder
	implements Streamable
{

	public NicResolverMI value;

	public NicResolverMIHolder()
	{
	}

	public NicResolverMIHolder(NicResolverMI initial)
	{
		value = initial;
	}

	public final TypeCode _type()
	{
		return NicResolverMIHelper.type();
	}

	public final void _read(InputStream in)
	{
		value = NicResolverMIHelper.read(in);
	}

	public final void _write(OutputStream _out)
	{
		NicResolverMIHelper.write(_out, value);
	}
}
