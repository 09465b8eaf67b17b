/*
 * Converts generic CORBA references into typed JpsMessageFlowMI references and moves them through
 * Any values and streams. read and extract finish in narrow. narrow returns an object that already
 * has the type, or wraps a reference that passes the _is_a check in a _JpsMessageFlowMIStub.
 */
package net.jalnero.smgt.sysman.mi;

import org.omg.CORBA.portable.ObjectImpl;

public final class JpsMessageFlowMIHelper
{
	//
	// insert
	//

	public static final void insert(org.omg.CORBA.Any a, JpsMessageFlowMI s)
	{
		a.insert_Object((org.omg.CORBA.Object) s);
	}

	//
	// extract
	//

	public static final JpsMessageFlowMI extract(org.omg.CORBA.Any a)
	{
		return narrow(a.extract_Object());
	}

	//
	// type
	//

	public static final org.omg.CORBA.TypeCode type()
	{
		// The argument-less ORB.init() returns the shared singleton ORB; each call creates a fresh
		// TypeCode.
		org.omg.CORBA.ORB orb = org.omg.CORBA.ORB.init();

		return orb.create_interface_tc(id(), "JpsMessageFlowMI");
	}

	//
	// id
	//

	public static final String id()
	{
		return "IDL:net/jalnero/smgt/sysman/mi/JpsMessageFlowMI:1.0";
	}

	//
	// read
	//

	public static final JpsMessageFlowMI read(org.omg.CORBA.portable.InputStream in)
	{
		return JpsMessageFlowMIHelper.narrow(in.read_Object());
	}

	//
	// write
	//

	public static final void write(org.omg.CORBA.portable.OutputStream _out, JpsMessageFlowMI s)
	{
		_out.write_Object((org.omg.CORBA.Object) s);
	}

	//
	// narrow
	//

	public static final JpsMessageFlowMI narrow(Object obj)
	{
		if (obj instanceof JpsMessageFlowMI)
		{
			return (JpsMessageFlowMI)obj;
		}
		else if (obj instanceof org.omg.CORBA.Object)
		{
			return JpsMessageFlowMIHelper.narrow((org.omg.CORBA.Object)obj);
		}
		// null reaches this throw, because it fails both instanceof tests; the CORBA.Object
		// overload returns null instead.
		throw new org.omg.CORBA.BAD_PARAM("Failed to narrow in helper");
	}

	public static final JpsMessageFlowMI narrow(org.omg.CORBA.Object obj)
	{
		if (obj == null)
		{
			return null;
		}

		try
		{
			return (JpsMessageFlowMI)obj;	
		}
		catch (ClassCastException c) { }

		// _is_a may make a remote call; false means the reference is of another interface.
		if (obj._is_a(id()))
		{
			_JpsMessageFlowMIStub stub = new _JpsMessageFlowMIStub();
			// Sharing the delegate points the stub at the same object; a reference that is not an
			// ObjectImpl fails this cast with ClassCastException.
			stub._set_delegate(((ObjectImpl)obj)._get_delegate());

			return stub;
		}

		throw new org.omg.CORBA.BAD_PARAM("Narrow failed");
	}

	public static final JpsMessageFlowMI unchecked_narrow(org.omg.CORBA.Object obj)
	{
		if (obj == null)
		{
			return null;
		}

		try
		{
			return (JpsMessageFlowMI)obj;	
		}
		catch (ClassCastException c) { }

		{
			// With no _is_a check, a wrong-type reference is still wrapped and fails on its first
			// call.
			_JpsMessageFlowMIStub stub = new _JpsMessageFlowMIStub();
			stub._set_delegate(((ObjectImpl)obj)._get_delegate());

			return stub;
		}
	}
}
