/*
 * Carries a JpsMessageFlowMI for CORBA out and inout parameters; _read and _write stream value
 * through the helper.
 */
package net.jalnero.smgt.sysman.mi;

public final class JpsMessageFlowMIHolder
	implements org.omg.CORBA.portable.Streamable
{
	/**
	 * Null until a constructor, an assignment or _read sets it.
	 */
	public JpsMessageFlowMI value;

	public final org.omg.CORBA.TypeCode _type() 
	{ 
		return JpsMessageFlowMIHelper.type(); 
	}

	public final void _read(org.omg.CORBA.portable.InputStream in) 
	{ 
		value = JpsMessageFlowMIHelper.read(in); 
	}

	public final void _write(org.omg.CORBA.portable.OutputStream _out) 
	{ 
		JpsMessageFlowMIHelper.write(_out, value); 
	}

	//
	// Constructors
	//

	public JpsMessageFlowMIHolder() { }

	public JpsMessageFlowMIHolder(JpsMessageFlowMI initial)
	{
		value = initial;
	}
}
