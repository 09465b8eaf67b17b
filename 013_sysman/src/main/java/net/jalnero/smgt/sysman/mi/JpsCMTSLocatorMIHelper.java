/*
 * Converts generic CORBA references into typed JpsCMTSLocatorMI references, and moves them in and
 * out of Any values and marshalling streams. read and extract both end in narrow. narrow returns
 * an object that already has the type unchanged, or wraps a matching remote reference in a
 * _JpsCMTSLocatorMIStub.
 */
package net.jalnero.smgt.sysman.mi;

import org.omg.CORBA.portable.ObjectImpl;

public final class JpsCMTSLocatorMIHelper
{
	//
	// insert
	//

	public static final void insert(org.omg.CORBA.Any a, JpsCMTSLocatorMI s)
	{
		a.insert_Object((org.omg.CORBA.Object) s);
	}

	//
	// extract
	//

	public static final JpsCMTSLocatorMI extract(org.omg.CORBA.Any a)
	{
		return narrow(a.extract_Object());
	}

	//
	// type
	//

	public static final org.omg.CORBA.TypeCode type()
	{
		// ORB.init() with no arguments gives the shared singleton ORB, which can create TypeCodes;
		// each call builds a new TypeCode.
		org.omg.CORBA.ORB orb = org.omg.CORBA.ORB.init();

		return orb.create_interface_tc(id(), "JpsCMTSLocatorMI");
	}

	//
	// id
	//

	public static final String id()
	{
		return "IDL:net/jalnero/smgt/sysman/mi/JpsCMTSLocatorMI:1.0";
	}

	//
	// read
	//

	public static final JpsCMTSLocatorMI read(org.omg.CORBA.portable.InputStream in)
	{
		return JpsCMTSLocatorMIHelper.narrow(in.read_Object());
	}

	//
	// write
	//

	public static final void write(org.omg.CORBA.portable.OutputStream _out, JpsCMTSLocatorMI s)
	{
		_out.write_Object((org.omg.CORBA.Object) s);
	}

	//
	// narrow
	//

	public static final JpsCMTSLocatorMI narrow(Object obj)
	{
		if (obj instanceof JpsCMTSLocatorMI)
		{
			return (JpsCMTSLocatorMI)obj;
		}
		else if (obj instanceof org.omg.CORBA.Object)
		{
			return JpsCMTSLocatorMIHelper.narrow((org.omg.CORBA.Object)obj);
		}
		// A null argument ends here, because null is an instance of neither type, whereas the
		// CORBA.Object overload returns null.
		throw new org.omg.CORBA.BAD_PARAM("Failed to narrow in helper");
	}

	public static final JpsCMTSLocatorMI narrow(org.omg.CORBA.Object obj)
	{
		if (obj == null)
		{
			return null;
		}

		try
		{
			return (JpsCMTSLocatorMI)obj;	
		}
		catch (ClassCastException c) { }

		// _is_a may query the remote object; false means the reference is of some other interface.
		if (obj._is_a(id()))
		{
			_JpsCMTSLocatorMIStub stub = new _JpsCMTSLocatorMIStub();
			// The stub reuses the reference's delegate, so its calls reach the same object; a
			// reference that is not an ObjectImpl makes this cast throw ClassCastException.
			stub._set_delegate(((ObjectImpl)obj)._get_delegate());

			return stub;
		}

		throw new org.omg.CORBA.BAD_PARAM("Narrow failed");
	}

	public static final JpsCMTSLocatorMI unchecked_narrow(org.omg.CORBA.Object obj)
	{
		if (obj == null)
		{
			return null;
		}

		try
		{
			return (JpsCMTSLocatorMI)obj;	
		}
		catch (ClassCastException c) { }

		{
			// This skips the _is_a check, so a reference of the wrong interface is wrapped anyway
			// and fails only when a call is made.
			_JpsCMTSLocatorMIStub stub = new _JpsCMTSLocatorMIStub();
			stub._set_delegate(((ObjectImpl)obj)._get_delegate());

			return stub;
		}
	}
}
