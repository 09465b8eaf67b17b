/*
 * Holds one AcpMI reference for out and inout parameters. Streaming and the TypeCode come from
 * AcpMIHelper, and value stays null until it is set or read.
 */
package net.jalnero.smgt.sysman.mi;

import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.Streamable;

public final class AcpMIHolder
	implements Streamable
{
	public AcpMI value;

	public AcpMIHolder()
	{
	}

	public AcpMIHolder(AcpMI initial)
	{
		value = initial;
	}

	public final TypeCode _type() 
	{
		return AcpMIHelper.type();
	}

	public final void _read(InputStream in)
	{
		value = AcpMIHelper.read(in);
	}

	public final void _write(OutputStream _out)
	{
		AcpMIHelper.write(_out,value);
	}
}
