/*
 * Holds a JpsMI for CORBA out and inout parameters; _read and _write stream value through
 * JpsMIHelper.
 */
package net.jalnero.smgt.sysman.mi;

public final class JpsMIHolder
	implements org.omg.CORBA.portable.Streamable
{
	/**
	 * Null unless a constructor, an assignment or _read sets it.
	 */
	public JpsMI value;

	public final org.omg.CORBA.TypeCode _type() 
	{ 
		return JpsMIHelper.type(); 
	}

	public final void _read(org.omg.CORBA.portable.InputStream in) 
	{ 
		value = JpsMIHelper.read(in); 
	}

	public final void _write(org.omg.CORBA.portable.OutputStream _out) 
	{ 
		JpsMIHelper.write(_out, value); 
	}

	//
	// Constructors
	//

	public JpsMIHolder() { }

	public JpsMIHolder(JpsMI initial)
	{
		value = initial;
	}
}
