/*
 * Mutable container for passing a JpsCMTSCopsMI reference as an out or inout argument. Its
 * Streamable methods go through the Helper, so reading replaces value with a narrowed reference.
 */
package net.jalnero.smgt.sysman.mi;

public final class JpsCMTSCopsMIHolder
		implements org.omg.CORBA.portable.Streamable
{
	public net.jalnero.smgt.sysman.mi.JpsCMTSCopsMI value;
	public JpsCMTSCopsMIHolder()
	{
	}
	public JpsCMTSCopsMIHolder(net.jalnero.smgt.sysman.mi.JpsCMTSCopsMI initial)
	{
		value = initial;
	}
	public final org.omg.CORBA.TypeCode _type()
	{
		return net.jalnero.smgt.sysman.mi.JpsCMTSCopsMIHelper.type();
	}
	public final void _read(org.omg.CORBA.portable.InputStream in)
	{
		value = net.jalnero.smgt.sysman.mi.JpsCMTSCopsMIHelper.read(in);
	}
	public final void _write(org.omg.CORBA.portable.OutputStream _out)
	{
		net.jalnero.smgt.sysman.mi.JpsCMTSCopsMIHelper.write(_out, value);
	}
}
