/*
 * Static conversions for NicResolverMI references: packing them into and out of Any, reading and
 * writing them on streams, and narrowing a generic CORBA reference to NicResolverMI. Both read and
 * extract go through narrow, so a reference of the wrong type fails there with BAD_PARAM.
 */
package net.jalnero.smgt.sysman.mi;

import org.omg.CORBA.Any;
import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.ORB;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.ObjectImpl;
import org.omg.CORBA.portable.OutputStream;

public final class NicResolverMIHelper
{

	public NicResolverMIHelper()
	{
	}

	public static final void insert(Any any, NicResolverMI s)
	{
		any.insert_Object(s);
	}

	public static final NicResolverMI extract(Any any)
	{
		return narrow(any.extract_Object());
	}

	public static final TypeCode type()
	{
		// ORB.init() with no arguments returns the singleton ORB, and this builds a fresh TypeCode
		// on every call.
		return ORB.init().create_interface_tc("IDL:net/jalnero/smgt/sysman/mi/NicResolverMI:1.0", "NicResolverMI");
	}

	public static final String id()
	{
		return "IDL:net/jalnero/smgt/sysman/mi/NicResolverMI:1.0";
	}

	public static final NicResolverMI read(InputStream in)
	{
		return narrow(in.read_Object());
	}

	public static final void write(OutputStream _out, NicResolverMI s)
	{
		_out.write_Object(s);
	}

	public static final NicResolverMI narrow(Object obj)
	{
		// Null matches neither instanceof test, so this overload throws BAD_PARAM for null while
		// the CORBA.Object overload returns null.
		if(obj instanceof NicResolverMI)
			return (NicResolverMI)obj;
		if(obj instanceof org.omg.CORBA.Object)
			return narrow((org.omg.CORBA.Object)obj);
		else
			throw new BAD_PARAM("Failed to narrow in helper");
	}

	public static final NicResolverMI narrow(org.omg.CORBA.Object obj)
	{
		if(obj == null)
			return null;
		try
		{
			return (NicResolverMI)obj;
		}
		catch(ClassCastException c)
		{

			// Reached only when the reference is not already a NicResolverMI. If _is_a confirms
			// the type, the reference's delegate is wrapped in a _NicResolverMIStub.
			if(obj._is_a("IDL:net/jalnero/smgt/sysman/mi/NicResolverMI:1.0"))
			{
				_NicResolverMIStub stub = new _NicResolverMIStub();
				stub._set_delegate(((ObjectImpl)obj)._get_delegate());
				return stub;
			}
		}
		throw new BAD_PARAM("Narrow failed");
	}

	public static final NicResolverMI unchecked_narrow(org.omg.CORBA.Object obj)
	{
		if(obj == null)
			return null;
		try
		{
			return (NicResolverMI)obj;
		}
		catch(ClassCastException c)
		{

			// Unlike narrow, this skips the _is_a check and wraps whatever reference it receives.
			_NicResolverMIStub stub = new _NicResolverMIStub();
			stub._set_delegate(((ObjectImpl)obj)._get_delegate());
			return stub;
		}
	}
}
