/*
 * Converts between CORBA references and the AcpMI type. insert and extract move it through Any
 * values, and read and write move it through streams. Every inbound path ends in narrow, which
 * yields either the object itself or a stub bound to the remote target.
 */
package net.jalnero.smgt.sysman.mi;

import org.omg.CORBA.Any;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.ObjectImpl;
import org.omg.CORBA.portable.OutputStream;

public final class AcpMIHelper
{
	public static final void insert(Any any,AcpMI s)
	{
		any.insert_Object(s);
	}

	public static final AcpMI extract(Any any)
	{
		return  narrow(any.extract_Object());
	}

	public static final TypeCode type()
	{
		// Built anew on each call from the singleton ORB; the repository ID must match id() and
		// the skeleton's ids.
		return org.omg.CORBA.ORB.init().create_interface_tc("IDL:net/jalnero/smgt/sysman/mi/AcpMI:1.0","AcpMI");
	}

	public static final String id()
	{
		return "IDL:net/jalnero/smgt/sysman/mi/AcpMI:1.0";
	}

	public static final AcpMI read(InputStream in)
	{
		return narrow(in.read_Object());
	}

	public static final void write(OutputStream _out,AcpMI s)
	{
		_out.write_Object(s);
	}

	/**
	 * A null argument matches neither instanceof test and ends in BAD_PARAM, whereas the
	 * CORBA.Object overload returns null.
	 */
	public static final AcpMI narrow(java.lang.Object obj)
	{
		if(obj instanceof AcpMI)
			return (AcpMI)obj;
		else if (obj instanceof org.omg.CORBA.Object)
			return narrow((org.omg.CORBA.Object)obj);
		throw new org.omg.CORBA.BAD_PARAM("Failed to narrow in helper");
	}

	public static final AcpMI narrow(org.omg.CORBA.Object obj)
	{
		if (obj == null)
			return null;
		try
		{
			return (AcpMI)obj;
		}
		catch(java.lang.ClassCastException c)
		{
			// Reached for a generic proxy. _is_a may contact the remote object, and on success the
			// new stub shares the proxy's delegate, so its calls go to the same target.
			if (obj._is_a("IDL:net/jalnero/smgt/sysman/mi/AcpMI:1.0"))
			{
				_AcpMIStub stub = new _AcpMIStub();
				stub._set_delegate(((ObjectImpl)obj)._get_delegate());
				return stub;
			}
			throw new org.omg.CORBA.BAD_PARAM("Narrow failed");
		}
	}

	/**
	 * Same as narrow but without the _is_a check, so the stub is built without asking the remote
	 * object.
	 */
	public static final AcpMI unchecked_narrow(org.omg.CORBA.Object obj)
	{
		if (obj == null)
			return null;
		try
		{
			return (AcpMI)obj;
		}
		catch(java.lang.ClassCastException c)
		{
			{
				_AcpMIStub stub = new _AcpMIStub();
				stub._set_delegate(((ObjectImpl)obj)._get_delegate());
				return stub;
			}
		}
	}
}
