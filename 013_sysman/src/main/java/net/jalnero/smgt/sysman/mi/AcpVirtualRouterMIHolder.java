/*
 * Wraps one AcpVirtualRouterMI reference so it can travel as an out or inout parameter. _read
 * replaces value from the stream, _write sends the current value, and both go through
 * AcpVirtualRouterMIHelper, whose TypeCode _type also returns.
 */
package net.jalnero.smgt.sysman.mi;

import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.Streamable;

public final class AcpVirtualRouterMIHolder
	implements Streamable
{
	public AcpVirtualRouterMI value;

	public AcpVirtualRouterMIHolder()
	{
	}

	public AcpVirtualRouterMIHolder(AcpVirtualRouterMI initial)
	{
		value = initial;
	}

	public final TypeCode _type() 
	{
		return AcpVirtualRouterMIHelper.type();
	}

	public final void _read(InputStream in)
	{
		value = AcpVirtualRouterMIHelper.read(in);
	}

	public final void _write(OutputStream _out)
	{
		AcpVirtualRouterMIHelper.write(_out,value);
	}
}
