/*
 * Out and inout box for an SspMI reference that streams through SspMIHelper.
 */
package net.jalnero.smgt.sysman.mi;

import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.Streamable;

public final class SspMIHolder implements Streamable
{
	public SspMI value;

	public final TypeCode _type()
	{
		return SspMIHelper.type();
	}

	public final void _read(InputStream in)
	{
		value = SspMIHelper.read(in);
	}

	public final void _write(OutputStream _out)
	{
		SspMIHelper.write(_out, value);
	}

	/**
	 * value stays null until it is set or read.
	 */
	public SspMIHolder()
	{
	}

	public SspMIHolder(SspMI initial)
	{
		value = initial;
	}
}
