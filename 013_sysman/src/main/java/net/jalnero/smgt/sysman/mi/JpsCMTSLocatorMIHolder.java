/*
 * Lets a JpsCMTSLocatorMI travel as a CORBA out or inout argument; the ORB streams value through
 * the helper's read and write.
 */
package net.jalnero.smgt.sysman.mi;

public final class JpsCMTSLocatorMIHolder
	implements org.omg.CORBA.portable.Streamable
{
	/**
	 * Null until a constructor, an assignment or _read sets it.
	 */
	public JpsCMTSLocatorMI value;

	public final org.omg.CORBA.TypeCode _type() 
	{ 
		return JpsCMTSLocatorMIHelper.type(); 
	}

	public final void _read(org.omg.CORBA.portable.InputStream in) 
	{ 
		value = JpsCMTSLocatorMIHelper.read(in); 
	}

	public final void _write(org.omg.CORBA.portable.OutputStream _out) 
	{ 
		JpsCMTSLocatorMIHelper.write(_out, value); 
	}

	//
	// Constructors
	//

	public JpsCMTSLocatorMIHolder() { }

	public JpsCMTSLocatorMIHolder(JpsCMTSLocatorMI initial)
	{
		value = initial;
	}
}
