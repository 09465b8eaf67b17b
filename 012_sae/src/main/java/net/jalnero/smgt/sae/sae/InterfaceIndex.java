/*
 * CORBA struct pairing a numeric index with vrName; both constructors first set vrName to an empty
 * string, so it stays non-null unless a caller passes null explicitly.
 */
package net.jalnero.smgt.sae.sae;

/**
 *	Generated from IDL definition of struct "InterfaceIndex"
 */

public final class InterfaceIndex
	implements org.omg.CORBA.portable.IDLEntity
{
	public int index;
	public String vrName;
	
	public InterfaceIndex()
	{
		initFields();
	}
	public InterfaceIndex(int index, String vrName)
	{
		initFields();
                this.index = index;
                this.vrName = vrName;
	}
	private final void initFields()
	{
		vrName = "";
	}
}
