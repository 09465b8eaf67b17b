/*
 * Static marshalling and narrowing support for JpsCMTSInterfaceMI. insert and write put a
 * reference into an Any or a stream, while extract and read take a generic reference out and pass
 * it through narrow to get a typed one.
 */
package net.jalnero.smgt.sysman.mi;

public final class JpsCMTSInterfaceMIHelper
{
	public static final void insert(org.omg.CORBA.Any any, net.jalnero.smgt.sysman.mi.JpsCMTSInterfaceMI s)
	{
		any.insert_Object(s);
	}
	public static final net.jalnero.smgt.sysman.mi.JpsCMTSInterfaceMI extract(org.omg.CORBA.Any any)
	{
		return narrow(any.extract_Object());
	}
	public static final org.omg.CORBA.TypeCode type()
	{
		// ORB.init() with no arguments returns the singleton ORB, so this needs no application ORB
		// but rebuilds the TypeCode on every call.
		return org.omg.CORBA.ORB.init().create_interface_tc(id(), "JpsCMTSInterfaceMI");
	}
	public static final String id()
	{
		return "IDL:net/jalnero/smgt/sysman/mi/JpsCMTSInterfaceMI:1.0";
	}
	public static final net.jalnero.smgt.sysman.mi.JpsCMTSInterfaceMI read(org.omg.CORBA.portable.InputStream in)
	{
		return narrow(in.read_Object());
	}
	public static final void write(org.omg.CORBA.portable.OutputStream _out, net.jalnero.smgt.sysman.mi.JpsCMTSInterfaceMI s)
	{
		_out.write_Object(s);
	}
	public static final net.jalnero.smgt.sysman.mi.JpsCMTSInterfaceMI narrow(java.lang.Object obj)
	{
		if (obj instanceof net.jalnero.smgt.sysman.mi.JpsCMTSInterfaceMI)
		{
			return (net.jalnero.smgt.sysman.mi.JpsCMTSInterfaceMI)obj;
		}
		else if (obj instanceof org.omg.CORBA.Object)
			return narrow((org.omg.CORBA.Object)obj);
		throw new org.omg.CORBA.BAD_PARAM("Failed to narrow in helper");
	}
	/**
	 * A local cast succeeds when the object already implements the interface. Otherwise the _is_a
	 * check guards stub creation, and a reference that fails it reaches BAD_PARAM.
	 */
	public static final net.jalnero.smgt.sysman.mi.JpsCMTSInterfaceMI narrow(org.omg.CORBA.Object obj)
	{
		if (obj == null)
			return null;
		try
		{
			return (net.jalnero.smgt.sysman.mi.JpsCMTSInterfaceMI)obj;
		}
		catch (ClassCastException c)
		{
			if (obj._is_a(id()))
			{
				_JpsCMTSInterfaceMIStub stub;
				stub = new _JpsCMTSInterfaceMIStub();
				// The new stub shares obj's delegate, so both reach the same target object; obj
				// must extend ObjectImpl for this cast.
				stub._set_delegate(((org.omg.CORBA.portable.ObjectImpl)obj)._get_delegate());
				return stub;
			}
		}
		throw new org.omg.CORBA.BAD_PARAM("Narrow failed");
	}
	public static final net.jalnero.smgt.sysman.mi.JpsCMTSInterfaceMI unchecked_narrow(org.omg.CORBA.Object obj)
	{
		if (obj == null)
			return null;
		try
		{
			return (net.jalnero.smgt.sysman.mi.JpsCMTSInterfaceMI)obj;
		}
		catch (ClassCastException c)
		{
				_JpsCMTSInterfaceMIStub stub;
				stub = new _JpsCMTSInterfaceMIStub();
				stub._set_delegate(((org.omg.CORBA.portable.ObjectImpl)obj)._get_delegate());
				return stub;
		}
	}
}
