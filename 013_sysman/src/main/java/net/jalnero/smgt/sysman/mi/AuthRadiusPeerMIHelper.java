/*
 * Static utilities for AuthRadiusPeerMI references: Any insertion and extraction, stream reading
 * and writing, the interface TypeCode, and narrowing. extract and read both pass their result
 * through narrow. A remote reference that is not already the typed interface therefore gets
 * wrapped in a _AuthRadiusPeerMIStub that shares the original reference's delegate.
 */
package net.jalnero.smgt.sysman.mi;

import org.omg.CORBA.ORB;
import org.omg.CORBA.portable.ObjectImpl;

public final class AuthRadiusPeerMIHelper {

	public static final void insert(org.omg.CORBA.Any any, AuthRadiusPeerMI s) {
		any.insert_Object(s);
	}

	public static final AuthRadiusPeerMI extract(org.omg.CORBA.Any any) {
		return narrow(any.extract_Object());
	}

	public static final org.omg.CORBA.TypeCode type() {
		// Calls ORB.init() on each use to obtain the singleton ORB, then builds an interface
		// TypeCode from the same repository id that id() returns.
		return ORB.init().create_interface_tc("IDL:net/jalnero/smgt/sysman/mi/AuthRadiusPeerMI:1.0", "AuthRadiusPeerMI");
	}

	public static final String id() {
		return "IDL:net/jalnero/smgt/sysman/mi/AuthRadiusPeerMI:1.0";
	}

	public static final AuthRadiusPeerMI read(org.omg.CORBA.portable.InputStream in) {
		return narrow(in.read_Object());
	}

	public static final void write(org.omg.CORBA.portable.OutputStream out, AuthRadiusPeerMI s) {
		out.write_Object(s);
	}

	/**
	 * A null argument matches neither instanceof test, so it ends in BAD_PARAM here, whereas the
	 * CORBA Object overload returns null.
	 */
	public static final AuthRadiusPeerMI narrow(java.lang.Object obj) {
		if (obj instanceof AuthRadiusPeerMI) {
			return (AuthRadiusPeerMI)obj;
		}
		else if (obj instanceof org.omg.CORBA.Object) {
			return narrow((org.omg.CORBA.Object)obj);
		}
		throw new org.omg.CORBA.BAD_PARAM("Failed to narrow in helper");
	}

	public static final AuthRadiusPeerMI narrow(org.omg.CORBA.Object obj) {
		if (null == obj) {
			return null;
		}

		try {
			return (AuthRadiusPeerMI)obj;
		}
		catch (ClassCastException c) {
			// Builds a stub only after _is_a confirms the repository id, which may need a remote
			// call. A false answer falls through to BAD_PARAM.
			if (obj._is_a(id())) {
				_AuthRadiusPeerMIStub stub = new _AuthRadiusPeerMIStub();
				stub._set_delegate(((ObjectImpl)obj)._get_delegate());
				return stub;
			}
		}

		throw new org.omg.CORBA.BAD_PARAM("Narrow failed");
	}

	/**
	 * Skips the _is_a check, so any reference that fails the cast is wrapped; a type mismatch
	 * shows up only when an operation is invoked. The cast to ObjectImpl throws ClassCastException
	 * if obj is not one.
	 */
	public static final AuthRadiusPeerMI unchecked_narrow(org.omg.CORBA.Object obj) {
		if (null == obj) {
			return null;
		}

		try {
			return (AuthRadiusPeerMI)obj;
		}
		catch (ClassCastException c) {
			_AuthRadiusPeerMIStub stub = new _AuthRadiusPeerMIStub();
			stub._set_delegate(((ObjectImpl)obj)._get_delegate());
			return stub;
		}
	}

}
