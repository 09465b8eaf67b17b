/*
 * CORBA struct naming an interface by intfName within vrName; both fields start as empty strings,
 * and the two-argument constructor then overwrites them with its arguments as given.
 */
package net.jalnero.smgt.sae.sae;

/**
 *	Generated from IDL definition of struct "InterfaceName"
 */

public final class InterfaceName
	implements org.omg.CORBA.portable.IDLEntity
{
	public String intfName;
	public String vrName;
	
	public InterfaceName()
	{
		initFields();
	}
	public InterfaceName(String intfName, String vrName)
	{
		initFields();
                this.intfName = intfName;
                this.vrName = vrName;
	}
	private final void initFields()
	{
		intfName = "";
		vrName = "";
	}
}
