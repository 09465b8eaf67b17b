/*
 * Converts CORBA references into NicAdmin handles and moves them through Any values and streams.
 * Both extract and read end in narrow, which keeps a local NicAdmin as it is and otherwise wraps
 * the reference's delegate in a _NicAdminStub.
 */
package net.jalnero.smgt.gateway.nic.protocol;

import org.omg.CORBA.Any;
import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.ORB;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.ObjectImpl;
import org.omg.CORBA.portable.OutputStream;

public final class NicAdminHelper {
	public static final void insert(Any any, NicAdmin s) {
		any.insert_Object(s);
	}

	public static final NicAdmin extract(Any any) {
		return narrow(any.extract_Object());
	}

	public static final TypeCode type() {
		return ORB.init().create_interface_tc(NicAdminHelper.id(), "NicAdmin");
	}

	public static final String id() {
		return "IDL:net/jalnero/smgt/gateway/nic/protocol/NicAdmin:1.0";
	}

	public static final NicAdmin read(InputStream in) {
		return narrow(in.read_Object());
	}

	public static final void write(OutputStream _out, NicAdmin s) {
		_out.write_Object(s);
	}

	/**
	 * A null argument matches neither instanceof test, so this overload throws BAD_PARAM, while
	 * the CORBA-typed overload returns null.
	 */
	public static final NicAdmin narrow(Object obj) {
		if (obj instanceof NicAdmin) {
			return (NicAdmin) obj;
		} else if (obj instanceof org.omg.CORBA.Object) {
			return narrow((org.omg.CORBA.Object) obj);
		}
		throw new BAD_PARAM("Failed to narrow in helper");
	}

	public static final NicAdmin narrow(org.omg.CORBA.Object obj) {
		if (obj == null)
			return null;
		try {
			return (NicAdmin) obj;
		} catch (ClassCastException c) {
			// Only a reference whose _is_a confirms the NicAdmin id gets a stub; any other
			// reference falls through to BAD_PARAM.
			if (obj._is_a(NicAdminHelper.id())) {
				_NicAdminStub stub = new _NicAdminStub();
				stub._set_delegate(((ObjectImpl) obj)._get_delegate());
				return stub;
			}
		}
		throw new BAD_PARAM("Narrow failed");
	}

	/**
	 * No _is_a check is made here, so any reference that is not already a NicAdmin is wrapped
	 * without confirming its type.
	 */
	public static final NicAdmin unchecked_narrow(org.omg.CORBA.Object obj) {
		if (obj == null)
			return null;
		try {
			return (NicAdmin) obj;
		} catch (ClassCastException c) {
			_NicAdminStub stub = new _NicAdminStub();
			stub._set_delegate(((ObjectImpl) obj)._get_delegate());
			return stub;
		}
	}

}
