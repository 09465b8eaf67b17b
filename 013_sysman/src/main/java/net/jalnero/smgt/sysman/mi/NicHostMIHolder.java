/*
 * Container for passing a NicHostMI as an out or inout parameter. _read and _write move value
 * through NicHostMIHelper, so a value that has been read is already narrowed.
 */
package net.jalnero.smgt.sysman.mi;

import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.Streamable;

public final class NicHostMIHolder
	implements Streamable
{

	public NicHostMI value;

	public NicHostMIHolder()
	{
	}

	public NicHostMIHolder(NicHostMI initial)
	{
		value = initial;
	}

	public final TypeCode _type()
	{
		return NicHostMIHelper.type();
	}

	public final void _read(InputStream in)
	{
		value = NicHostMIHelper.read(in);
	}

	public final void _write(OutputStream _out)
	{
		NicHostMIHelper.write(_out, value);
	}
}
