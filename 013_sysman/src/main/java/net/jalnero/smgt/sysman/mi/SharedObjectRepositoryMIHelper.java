/*
 * Converts SharedObjectRepositoryMI references in several ways: it stores them in and pulls them
 * from Any values, reads and writes them on streams, and narrows generic CORBA references to the
 * typed interface. Extraction and reading both go through the narrow that takes a CORBA Object.
 * There a nil reference becomes null, and a reference of another type fails with BAD_PARAM.
 */
package net.jalnero.smgt.sysman.mi;

import org.omg.CORBA.Any;
import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.ORB;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.ObjectImpl;
import org.omg.CORBA.portable.OutputStream;

public final class SharedObjectRepositoryMIHelper
{
	public static final void insert(Any any, SharedObjectRepositoryMI s)
	{
		any.insert_Object(s);
	}

	public static final SharedObjectRepositoryMI extract(Any any)
	{
		return narrow(any.extract_Object());
	}

	public static final TypeCode type()
	{
		// Calls ORB.init() on every call to build the interface TypeCode from the repository ID
		// and the short name.
		return ORB.init().create_interface_tc("IDL:net/jalnero/smgt/sysman/mi/SharedObjectRepositoryMI:1.0", "SharedObjectRepositoryMI");
	}

	public static final String id()
	{
		return "IDL:net/jalnero/smgt/sysman/mi/SharedObjectRepositoryMI:1.0";
	}

	public static final SharedObjectRepositoryMI read(InputStream in)
	{
		return narrow(in.read_Object());
	}

	public static final void write(OutputStream _out, SharedObjectRepositoryMI s)
	{
		_out.write_Object(s);
	}

	/**
	 * Takes any Java object. A value already of the interface type is returned as it is, and any
	 * other CORBA object goes to the checked narrow. Anything else, null included, raises
	 * BAD_PARAM.
	 */
	public static final SharedObjectRepositoryMI narrow(java.lang.Object obj)
	{
		if (obj instanceof SharedObjectRepositoryMI) {
			return (SharedObjectRepositoryMI)obj;
		} else if (obj instanceof org.omg.CORBA.Object) {
			return narrow((org.omg.CORBA.Object)obj);
		}
		throw new BAD_PARAM("Failed to narrow in helper");
	}

	/**
	 * A direct cast wins when the reference already implements the interface. Otherwise the object
	 * is asked through _is_a, and if it answers yes, a new local stub takes over its delegate so
	 * that calls travel through the same ORB plumbing.
	 */
	public static final SharedObjectRepositoryMI narrow(org.omg.CORBA.Object obj)
	{
		if (obj == null) {
			return null;
		}
		try {
			return (SharedObjectRepositoryMI)obj;
		} catch (ClassCastException c) {
			if (obj._is_a("IDL:net/jalnero/smgt/sysman/mi/SharedObjectRepositoryMI:1.0")) {
				_SharedObjectRepositoryMIStub stub;
				stub = new _SharedObjectRepositoryMIStub();
				stub._set_delegate(((ObjectImpl)obj)._get_delegate());
				return stub;
			}
		}
		throw new BAD_PARAM("Narrow failed");
	}

	/**
	 * Like narrow, but without the _is_a query: any non-null reference that fails the cast gets a
	 * stub, with no type check.
	 */
	public static final SharedObjectRepositoryMI unchecked_narrow(org.omg.CORBA.Object obj)
	{
		if (obj == null) {
			return null;
		}
		try {
			return (SharedObjectRepositoryMI)obj;
		} catch (ClassCastException c) {
			_SharedObjectRepositoryMIStub stub;
			stub = new _SharedObjectRepositoryMIStub();
			stub._set_delegate(((ObjectImpl)obj)._get_delegate());
			return stub;
		}
	}
}
