/*
 * Converts SspMI references: into and out of Any values, onto and off streams, and by narrowing
 * generic CORBA references. Extraction and reading pass through the checked narrow. A nil
 * reference gives null, and an object of another type raises BAD_PARAM.
 */
package net.jalnero.smgt.sysman.mi;

import org.omg.CORBA.Any;
import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.ORB;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.ObjectImpl;
import org.omg.CORBA.portable.OutputStream;

public final class SspMIHelper
{
	public static final void insert(Any any, SspMI s)
	{
		any.insert_Object(s);
	}

	public static final SspMI extract(Any any)
	{
		return narrow(any.extract_Object());
	}

	public static final TypeCode type()
	{
		// Builds a fresh interface TypeCode from the repository ID on each call by way of
		// ORB.init().
		return ORB.init().create_interface_tc("IDL:net/jalnero/smgt/sysman/mi/SspMI:1.0", "SspMI");
	}

	public static final String id()
	{
		return "IDL:net/jalnero/smgt/sysman/mi/SspMI:1.0";
	}

	public static final SspMI read(InputStream in)
	{
		return narrow(in.read_Object());
	}

	public static final void write(OutputStream _out, SspMI s)
	{
		_out.write_Object(s);
	}

	/**
	 * null and non-CORBA objects both end in BAD_PARAM, because neither instanceof test matches.
	 */
	public static final SspMI narrow(java.lang.Object obj)
	{
		if (obj instanceof SspMI) {
			return (SspMI)obj;
		} else if (obj instanceof org.omg.CORBA.Object) {
			return narrow((org.omg.CORBA.Object)obj);
		}
		throw new BAD_PARAM("Failed to narrow in helper");
	}

	public static final SspMI narrow(org.omg.CORBA.Object obj)
	{
		if (obj == null) {
			return null;
		}
		try {
			return (SspMI)obj;
		} catch (ClassCastException c) {
			// When the cast fails, the remote object is asked whether it supports this ID. If it
			// does, it is wrapped in a stub that shares its delegate.
			if (obj._is_a("IDL:net/jalnero/smgt/sysman/mi/SspMI:1.0")) {
				_SspMIStub stub;
				stub = new _SspMIStub();
				stub._set_delegate(((ObjectImpl)obj)._get_delegate());
				return stub;
			}
		}
		throw new BAD_PARAM("Narrow failed");
	}

	/**
	 * Skips the _is_a query, so every non-null reference that fails the cast is wrapped without a
	 * type check.
	 */
	public static final SspMI unchecked_narrow(org.omg.CORBA.Object obj)
	{
		if (obj == null) {
			return null;
		}
		try {
			return (SspMI)obj;
		} catch (ClassCastException c) {
			_SspMIStub stub;
			stub = new _SspMIStub();
			stub._set_delegate(((ObjectImpl)obj)._get_delegate());
			return stub;
		}
	}
}
