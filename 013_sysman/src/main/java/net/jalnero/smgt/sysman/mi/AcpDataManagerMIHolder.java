/*
 * Carries one AcpDataManagerMI reference through CORBA streams for out and inout parameters. _read
 * and _write pass the work to AcpDataManagerMIHelper, and _type reports that helper's TypeCode, so
 * the three stay consistent.
 */
package net.jalnero.smgt.sysman.mi;

import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.Streamable;

public final class AcpDataManagerMIHolder
	implements Streamable
{
	public AcpDataManagerMI value;

	public AcpDataManagerMIHolder()
	{
	}

	public AcpDataManagerMIHolder(AcpDataManagerMI initial)
	{
		value = initial;
	}

	public final TypeCode _type() 
	{
		return AcpDataManagerMIHelper.type();
	}

	public final void _read(InputStream in)
	{
		value = AcpDataManagerMIHelper.read(in);
	}

	public final void _write(OutputStream _out)
	{
		AcpDataManagerMIHelper.write(_out,value);
	}
}
