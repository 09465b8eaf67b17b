/*
 * Static utilities for CompMI references: Any insertion and extraction, stream marshalling, the
 * interface TypeCode, and narrowing. extract and read both go through narrow. That wraps a
 * non-matching remote reference in a _CompMIStub sharing its delegate once _is_a confirms the id.
 */
package net.jalnero.smgt.sysman.mi;

import org.omg.CORBA.ORB;
import org.omg.CORBA.portable.ObjectImpl;

public final class CompMIHelper {

	public static final void insert(org.omg.CORBA.Any any, CompMI s) {
		any.insert_Object(s);
	}

	public static final CompMI extract(org.omg.CORBA.Any any) {
		return narrow(any.extract_Object());
	}

	public static final org.omg.CORBA.TypeCode type() {
		return ORB.init().create_interface_tc("IDL:net/jalnero/smgt/sysman/mi/CompMI:1.0", "CompMI");
	}

	public static final String id() {
		return "IDL:net/jalnero/smgt/sysman/mi/CompMI:1.0";
	}

	public static final CompMI read(org.omg.CORBA.portable.InputStream in) {
		return narrow(in.read_Object());
	}

	public static final void write(org.omg.CORBA.portable.OutputStream out, CompMI s) {
		out.write_Object(s);
	}

	/**
	 * Null reaches the final BAD_PARAM here, because instanceof is false for null.
	 */
	public static final CompMI narrow(java.lang.Object obj) {
		if (obj instanceof CompMI) {
			return (CompMI)obj;
		}
		else if (obj instanceof org.omg.CORBA.Object) {
			return narrow((org.omg.CORBA.Object)obj);
		}
		throw new org.omg.CORBA.BAD_PARAM("Failed to narrow in helper");
	}

	public static final CompMI narrow(org.omg.CORBA.Object obj) {
		if (null == obj) {
			return null;
		}

		try {
			return (CompMI)obj;
		}
		catch (ClassCastException c) {
			// A false answer from _is_a skips the stub and ends in BAD_PARAM.
			if (obj._is_a(id())) {
				_CompMIStub stub = new _CompMIStub();
				stub._set_delegate(((ObjectImpl)obj)._get_delegate());
				return stub;
			}
		}

		throw new org.omg.CORBA.BAD_PARAM("Narrow failed");
	}

	/**
	 * Wraps any reference that fails the cast without checking its id; an ObjectImpl cast failure
	 * surfaces as ClassCastException.
	 */
	public static final CompMI unchecked_narrow(org.omg.CORBA.Object obj) {
		if (null == obj) {
			return null;
		}

		try {
			return (CompMI)obj;
		}
		catch (ClassCastException c) {
			_CompMIStub stub = new _CompMIStub();
			stub._set_delegate(((ObjectImpl)obj)._get_delegate());
			return stub;
		}
	}

}
