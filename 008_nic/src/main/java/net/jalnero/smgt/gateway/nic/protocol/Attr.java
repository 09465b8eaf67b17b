/*
 * CORBA IDL struct that pairs an attribute name with its string values. Both constructors set name
 * to the empty string first; values stays null unless it is passed in.
 */
package net.jalnero.smgt.gateway.nic.protocol;

public final class Attr implements org.omg.CORBA.portable.IDLEntity
{
	public String name;
	public String[] values;

	private final void initFields() {
		name = "";
	}

	public Attr()
	{
		initFields();
	}

	public Attr(String name, String[] values)
	{
		initFields();
		this.name = name;
		this.values = values;
	}
}
