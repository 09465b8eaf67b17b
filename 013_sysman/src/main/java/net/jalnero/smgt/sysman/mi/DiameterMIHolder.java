/*
 * Holds one DiameterMI reference so it can be passed where CORBA needs a Streamable, as for out
 * and inout parameters; _read replaces value and _write sends it, both through DiameterMIHelper.
 */
package net.jalnero.smgt.sysman.mi;

public final class DiameterMIHolder
implements org.omg.CORBA.portable.Streamable
{
	public DiameterMI value;
	public final org.omg.CORBA.TypeCode _type ()
	{
		return DiameterMIHelper.type();
	}
	
	public final void _read (org.omg.CORBA.portable.InputStream istream)
	{
		value = DiameterMIHelper.read (istream);
	}
	
	public final void _write (org.omg.CORBA.portable.OutputStream ostream)
	{
		DiameterMIHelper.write (ostream, value);
	}
	
	public DiameterMIHolder ()
	{
	}
	
	public DiameterMIHolder (DiameterMI value)
	{
		this.value = value;
	}
}
