/*
 * Converts generic CORBA references into typed JpsMI references and carries them through Any
 * values and streams. read and extract end in narrow. narrow returns an object that already has
 * the type as it is, or builds a _JpsMIStub for a remote reference whose _is_a accepts the id from
 * id().
 */
package net.jalnero.smgt.sysman.mi;

import org.omg.CORBA.portable.ObjectImpl;

public final class JpsMIHelper
{
	//
	// insert
	//

	public static final void insert(org.omg.CORBA.Any a, JpsMI s)
	{
		a.insert_Object((org.omg.CORBA.Object) s);
	}

	//
	// extract
	//

	public static final JpsMI extract(org.omg.CORBA.Any a)
	{
		return narrow(a.extract_Object());
	}

	//
	// type
	//

	public static final org.omg.CORBA.TypeCode type()
	{
		org.omg.CORBA.ORB orb = org.omg.CORBA.ORB.init();

		return orb.create_interface_tc(id(), "JpsMI");
	}

	//
	// id
	//

	public static final String id()
	{
		return "IDL:net/jalnero/smgt/sysman/mi/JpsMI:1.0";
	}

	//
	// read
	//

	public static final JpsMI read(org.omg.CORBA.portable.InputStream in)
	{
		return JpsMIHelper.narrow(in.read_Object());
	}

	//
	// write
	//

	public static final void write(org.omg.CORBA.portable.OutputStream _out, JpsMI s)
	{
		_out.write_Object((org.omg.CORBA.Object) s);
	}

	//
	// narrow
	//

	public static final JpsMI narrow(Object obj)
	{
		if (obj instanceof JpsMI)
		{
			return (JpsMI)obj;
		}
		else if (obj instanceof org.omg.CORBA.Object)
		{
			return JpsMIHelper.narrow((org.omg.CORBA.Object)obj);
		}
		// null also lands here, because the instanceof tests fail for it; the CORBA.Object
		// overload instead returns null.
		throw new org.omg.CORBA.BAD_PARAM("Failed to narrow in helper");
	}

	public static final JpsMI narrow(org.omg.CORBA.Object obj)
	{
		if (obj == null)
		{
			return null;
		}

		try
		{
			return (JpsMI)obj;	
		}
		catch (ClassCastException c) { }

		if (obj._is_a(id()))
		{
			_JpsMIStub stub = new _JpsMIStub();
			// The stub takes over the reference's delegate, so calls go to the same remote object;
			// a non-ObjectImpl reference throws ClassCastException at this cast.
			stub._set_delegate(((ObjectImpl)obj)._get_delegate());

			return stub;
		}

		throw new org.omg.CORBA.BAD_PARAM("Narrow failed");
	}

	public static final JpsMI unchecked_narrow(org.omg.CORBA.Object obj)
	{
		if (obj == null)
		{
			return null;
		}

		try
		{
			return (JpsMI)obj;	
		}
		catch (ClassCastException c) { }

		{
			// No type check is made, so a mismatched reference only fails on its first call.
			_JpsMIStub stub = new _JpsMIStub();
			stub._set_delegate(((ObjectImpl)obj)._get_delegate());

			return stub;
		}
	}
}
