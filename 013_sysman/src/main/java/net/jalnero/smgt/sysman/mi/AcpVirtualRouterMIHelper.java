/*
 * Moves AcpVirtualRouterMI references in and out of Any values and CDR streams. Every inbound
 * route goes through narrow, which returns the object if it already has the type, or else a new
 * _AcpVirtualRouterMIStub sharing the reference's delegate. type and id must carry the same
 * repository ID string.
 */
package net.jalnero.smgt.sysman.mi;

import org.omg.CORBA.Any;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.ObjectImpl;
import org.omg.CORBA.portable.OutputStream;

public final class AcpVirtualRouterMIHelper
{
	public static final void insert(Any any,AcpVirtualRouterMI s)
	{
		any.insert_Object(s);
	}

	public static final AcpVirtualRouterMI extract(Any any)
	{
		return  narrow(any.extract_Object());
	}

	public static final TypeCode type()
	{
		// Uses the singleton ORB and builds a new interface TypeCode on every call rather than
		// caching one.
		return org.omg.CORBA.ORB.init().create_interface_tc("IDL:net/jalnero/smgt/sysman/mi/AcpVirtualRouterMI:1.0","AcpVirtualRouterMI");
	}

	public static final String id()
	{
		return "IDL:net/jalnero/smgt/sysman/mi/AcpVirtualRouterMI:1.0";
	}

	public static final AcpVirtualRouterMI read(InputStream in)
	{
		return narrow(in.read_Object());
	}

	public static final void write(OutputStream _out,AcpVirtualRouterMI s)
	{
		_out.write_Object(s);
	}

	/**
	 * Dispatches on the runtime type. A null or non-CORBA argument reaches BAD_PARAM, while the
	 * CORBA.Object overload maps null to null.
	 */
	public static final AcpVirtualRouterMI narrow(java.lang.Object obj)
	{
		if(obj instanceof AcpVirtualRouterMI)
			return (AcpVirtualRouterMI)obj;
		else if (obj instanceof org.omg.CORBA.Object)
			return narrow((org.omg.CORBA.Object)obj);
		throw new org.omg.CORBA.BAD_PARAM("Failed to narrow in helper");
	}

	public static final AcpVirtualRouterMI narrow(org.omg.CORBA.Object obj)
	{
		if (obj == null)
			return null;
		try
		{
			return (AcpVirtualRouterMI)obj;
		}
		catch(java.lang.ClassCastException c)
		{
			// Only reached when the direct cast fails; _is_a may make a remote call, and a false
			// answer ends in BAD_PARAM rather than a stub.
			if (obj._is_a("IDL:net/jalnero/smgt/sysman/mi/AcpVirtualRouterMI:1.0"))
			{
				_AcpVirtualRouterMIStub stub = new _AcpVirtualRouterMIStub();
				stub._set_delegate(((ObjectImpl)obj)._get_delegate());
				return stub;
			}
			throw new org.omg.CORBA.BAD_PARAM("Narrow failed");
		}
	}

	/**
	 * Differs from narrow only by skipping the _is_a test, so a stub is returned for any non-null
	 * reference that fails the cast.
	 */
	public static final AcpVirtualRouterMI unchecked_narrow(org.omg.CORBA.Object obj)
	{
		if (obj == null)
			return null;
		try
		{
			return (AcpVirtualRouterMI)obj;
		}
		catch(java.lang.ClassCastException c)
		{
			{
				_AcpVirtualRouterMIStub stub = new _AcpVirtualRouterMIStub();
				stub._set_delegate(((ObjectImpl)obj)._get_delegate());
				return stub;
			}
		}
	}
}
