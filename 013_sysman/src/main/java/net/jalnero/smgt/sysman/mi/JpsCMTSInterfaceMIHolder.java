/*
 * Holder for passing JpsCMTSInterfaceMI as an out or inout parameter. value starts null with the
 * no-argument constructor, and _read, _write and _type route through the Helper.
 */
package net.jalnero.smgt.sysman.mi;

public final class JpsCMTSInterfaceMIHolder
		implements org.omg.CORBA.portable.Streamable
{
	public net.jalnero.smgt.sysman.mi.JpsCMTSInterfaceMI value;
	public JpsCMTSInterfaceMIHolder()
	{
	}
	public JpsCMTSInterfaceMIHolder(net.jalnero.smgt.sysman.mi.JpsCMTSInterfaceMI initial)
	{
		value = initial;
	}
	public final org.omg.CORBA.TypeCode _type()
	{
		return net.jalnero.smgt.sysman.mi.JpsCMTSInterfaceMIHelper.type();
	}
	public final void _read(org.omg.CORBA.portable.InputStream in)
	{
		// Reading overwrites value with the narrowed reference.
		value = net.jalnero.smgt.sysman.mi.JpsCMTSInterfaceMIHelper.read(in);
	}
	public final void _write(org.omg.CORBA.portable.OutputStream _out)
	{
		net.jalnero.smgt.sysman.mi.JpsCMTSInterfaceMIHelper.write(_out, value);
	}
}
