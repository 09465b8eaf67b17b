/*
 * Holds one DiameterMessageFlowMI reference so it can be passed where CORBA needs a Streamable,
 * such as an out or inout parameter. _read overwrites value from the stream and _write sends it,
 * both through DiameterMessageFlowMIHelper.
 */
package net.jalnero.smgt.sysman.mi;

public final class DiameterMessageFlowMIHolder
implements org.omg.CORBA.portable.Streamable
{
	public DiameterMessageFlowMI value;
	public final org.omg.CORBA.TypeCode _type ()
	{
		return DiameterMessageFlowMIHelper.type();
	}
	
	public final void _read (org.omg.CORBA.portable.InputStream istream)
	{
		value = DiameterMessageFlowMIHelper.read (istream);
	}
	
	public final void _write (org.omg.CORBA.portable.OutputStream ostream)
	{
		DiameterMessageFlowMIHelper.write (ostream, value);
	}
	
	public DiameterMessageFlowMIHolder ()
	{
	}
	
	public DiameterMessageFlowMIHolder (DiameterMessageFlowMI value)
	{
		this.value = value;
	}
}
