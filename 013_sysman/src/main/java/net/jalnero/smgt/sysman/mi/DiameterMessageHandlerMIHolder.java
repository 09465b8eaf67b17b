/*
 * Holds one DiameterMessageHandlerMI reference so that it can be passed where CORBA needs a
 * Streamable, for example an out or inout parameter. _read stores what
 * DiameterMessageHandlerMIHelper reads, and _write sends the current value through the same
 * helper.
 */
package net.jalnero.smgt.sysman.mi;

public final class DiameterMessageHandlerMIHolder
implements org.omg.CORBA.portable.Streamable
{
	public DiameterMessageHandlerMI value;
	public final org.omg.CORBA.TypeCode _type ()
	{
		return DiameterMessageHandlerMIHelper.type();
	}
	
	public final void _read (org.omg.CORBA.portable.InputStream istream)
	{
		value = DiameterMessageHandlerMIHelper.read (istream);
	}
	
	public final void _write (org.omg.CORBA.portable.OutputStream ostream)
	{
		DiameterMessageHandlerMIHelper.write (ostream, value);
	}
	
	public DiameterMessageHandlerMIHolder ()
	{
	}
	
	public DiameterMessageHandlerMIHolder (DiameterMessageHandlerMI value)
	{
		this.value = value;
	}
}
