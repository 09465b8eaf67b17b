/*
 * Converts between generic CORBA references and the Elector type. The narrow methods either cast a
 * reference that already implements Elector or wrap its delegate in an _ElectorStub. The read,
 * extract, insert and write methods move Elector references through streams and Any values, and
 * read and extract pass what they get through narrow.
 */
package net.jalnero.smgt.lib.redundancy;

/**
 * The ElectorHelper class is the CORBA-generated helper class that provides
 * convenience functions for manipulating objects implementing the
 * Elector interface.
 */

public final class ElectorHelper
{
	public static final void insert (org.omg.CORBA.Any any, net.jalnero.smgt.lib.redundancy.Elector object)
	{
		any.insert_Object(object);
	}

	public static final net.jalnero.smgt.lib.redundancy.Elector extract (org.omg.CORBA.Any any)
	{
		return narrow(any.extract_Object());
	}

	public static final org.omg.CORBA.TypeCode type ()
	{
		return org.omg.CORBA.ORB.init().create_interface_tc("IDL:redundancy/Elector:1.0", "Elector");
	}

	public static final String id ()
	{
		return "IDL:redundancy/Elector:1.0";
	}

	public static final net.jalnero.smgt.lib.redundancy.Elector read (org.omg.CORBA.portable.InputStream stream)
	{
		return narrow(stream.read_Object());
	}

	public static final void write (org.omg.CORBA.portable.OutputStream stream, net.jalnero.smgt.lib.redundancy.Elector object)
	{
		stream.write_Object(object);
	}

	/**
	 * Dispatches on runtime type. Anything that is neither an Elector nor a CORBA object, null
	 * included, raises BAD_PARAM.
	 */
	public static final net.jalnero.smgt.lib.redundancy.Elector narrow (java.lang.Object object)
	{
		if (object instanceof net.jalnero.smgt.lib.redundancy.Elector)
			return (net.jalnero.smgt.lib.redundancy.Elector)object;
		else if (object instanceof org.omg.CORBA.Object)
			return narrow((org.omg.CORBA.Object)object);

		throw new org.omg.CORBA.BAD_PARAM("Failed to narrow in helper");
	}

	/**
	 * Null yields null. A reference that already implements Elector is returned as is. Otherwise
	 * the remote is asked whether it supports the Elector repository id before a stub sharing its
	 * delegate is built.
	 */
	public static final net.jalnero.smgt.lib.redundancy.Elector narrow (org.omg.CORBA.Object object)
	{
		if (object == null)
			return null;

		try
		{
			return (net.jalnero.smgt.lib.redundancy.Elector)object;
		}
		catch (ClassCastException e) {}

		if (object._is_a("IDL:redundancy/Elector:1.0"))
		{
			_ElectorStub stub = new _ElectorStub();
			stub._set_delegate(((org.omg.CORBA.portable.ObjectImpl)object)._get_delegate());
			return stub;
		}
		throw new org.omg.CORBA.BAD_PARAM("Narrow failed");
	}

	/**
	 * Like narrow but without the _is_a check, so the stub is built without confirming the remote
	 * type.
	 */
	public static final net.jalnero.smgt.lib.redundancy.Elector unchecked_narrow (org.omg.CORBA.Object object)
	{
		if (object == null)
			return null;

		try
		{
			return (net.jalnero.smgt.lib.redundancy.Elector)object;
		}
		catch (ClassCastException e) {}

		_ElectorStub stub = new _ElectorStub();
		stub._set_delegate(((org.omg.CORBA.portable.ObjectImpl)object)._get_delegate());
		return stub;
	}
}
