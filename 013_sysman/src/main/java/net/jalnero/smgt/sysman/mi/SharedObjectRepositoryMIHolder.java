/*
 * Boxes a SharedObjectRepositoryMI reference so it can travel as an out or inout argument, with
 * _type, _read and _write all delegating to the helper.
 */
package net.jalnero.smgt.sysman.mi;

import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.Streamable;

public final class SharedObjectRepositoryMIHolder implements Streamable
{
	public SharedObjectRepositoryMI value;

	public final TypeCode _type()
	{
		return SharedObjectRepositoryMIHelper.type();
	}

	public final void _read(InputStream in)
	{
		value = SharedObjectRepositoryMIHelper.read(in);
	}

	public final void _write(OutputStream _out)
	{
		SharedObjectRepositoryMIHelper.write(_out, value);
	}

	/**
	 * Leaves value null until it is assigned or read from a stream.
	 */
	public SharedObjectRepositoryMIHolder()
	{
	}

	public SharedObjectRepositoryMIHolder(SharedObjectRepositoryMI initial)
	{
		value = initial;
	}
}
