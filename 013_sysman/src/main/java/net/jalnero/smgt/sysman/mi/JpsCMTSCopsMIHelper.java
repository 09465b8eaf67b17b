/*
 * Static conversions between JpsCMTSCopsMI references and CORBA carriers: Any values, streams and
 * generic object references. Reading and extracting both pass through narrow, so incoming
 * references come back typed, and id and type describe the interface to the ORB.
 */
package net.jalnero.smgt.sysman.mi;

public final class JpsCMTSCopsMIHelper
{
	public static final void insert(org.omg.CORBA.Any any, net.jalnero.smgt.sysman.mi.JpsCMTSCopsMI s)
	{
		any.insert_Object(s);
	}
	public static final net.jalnero.smgt.sysman.mi.JpsCMTSCopsMI extract(org.omg.CORBA.Any any)
	{
		return narrow(any.extract_Object());
	}
	public static final org.omg.CORBA.TypeCode type()
	{
		return org.omg.CORBA.ORB.init().create_interface_tc(id(), "JpsCMTSCopsMI");
	}
	public static final String id()
	{
		return "IDL:net/jalnero/smgt/sysman/mi/JpsCMTSCopsMI:1.0";
	}
	public static final net.jalnero.smgt.sysman.mi.JpsCMTSCopsMI read(org.omg.CORBA.portable.InputStream in)
	{
		return narrow(in.read_Object());
	}
	public static final void write(org.omg.CORBA.portable.OutputStream _out, net.jalnero.smgt.sysman.mi.JpsCMTSCopsMI s)
	{
		_out.write_Object(s);
	}
	/**
	 * A null argument matches neither instanceof test and so throws BAD_PARAM, unlike the
	 * CORBA.Object overload, which returns null.
	 */
	public static final net.jalnero.smgt.sysman.mi.JpsCMTSCopsMI narrow(java.lang.Object obj)
	{
		if (obj instanceof net.jalnero.smgt.sysman.mi.JpsCMTSCopsMI)
		{
			return (net.jalnero.smgt.sysman.mi.JpsCMTSCopsMI)obj;
		}
		else if (obj instanceof org.omg.CORBA.Object)
			return narrow((org.omg.CORBA.Object)obj);
		throw new org.omg.CORBA.BAD_PARAM("Failed to narrow in helper");
	}
	public static final net.jalnero.smgt.sysman.mi.JpsCMTSCopsMI narrow(org.omg.CORBA.Object obj)
	{
		if (obj == null)
			return null;
		try
		{
			return (net.jalnero.smgt.sysman.mi.JpsCMTSCopsMI)obj;
		}
		catch (ClassCastException c)
		{
			// When the plain cast fails, _is_a asks the object whether it supports this repository
			// ID, which can mean a remote round trip. If it does, a new stub is wrapped around the
			// same delegate.
			if (obj._is_a(id()))
			{
				_JpsCMTSCopsMIStub stub;
				stub = new _JpsCMTSCopsMIStub();
				stub._set_delegate(((org.omg.CORBA.portable.ObjectImpl)obj)._get_delegate());
				return stub;
			}
		}
		throw new org.omg.CORBA.BAD_PARAM("Narrow failed");
	}
	/**
	 * Like narrow but without the _is_a query, so a stub is built for any non-null reference that
	 * is not already this type.
	 */
	public static final net.jalnero.smgt.sysman.mi.JpsCMTSCopsMI unchecked_narrow(org.omg.CORBA.Object obj)
	{
		if (obj == null)
			return null;
		try
		{
			return (net.jalnero.smgt.sysman.mi.JpsCMTSCopsMI)obj;
		}
		catch (ClassCastException c)
		{
				_JpsCMTSCopsMIStub stub;
				stub = new _JpsCMTSCopsMIStub();
				stub._set_delegate(((org.omg.CORBA.portable.ObjectImpl)obj)._get_delegate());
				return stub;
		}
	}
}
