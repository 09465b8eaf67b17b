/*
 * Moves NicFeature references into and out of Any values and CDR streams, and turns plain CORBA
 * references into NicFeature. A reference that already implements NicFeature is returned as it is.
 * Otherwise narrow asks the object whether it supports the NicFeature id and wraps its delegate in
 * a stub. unchecked_narrow wraps it without asking.
 */
package net.jalnero.smgt.gateway.nic.protocol;

import org.omg.CORBA.Any;
import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.ORB;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.ObjectImpl;
import org.omg.CORBA.portable.OutputStream;

public final class NicFeatureHelper {
	public static final void insert(Any any, NicFeature s) {
		any.insert_Object(s);
	}

	public static final NicFeature extract(Any any) {
		return narrow(any.extract_Object());
	}

	public static final TypeCode type() {
		// A new interface TypeCode is created on every call.
		return ORB.init().create_interface_tc(NicFeatureHelper.id(), "NicFeature");
	}

	public static final String id() {
		return "IDL:net/jalnero/smgt/gateway/nic/protocol/NicFeature:1.0";
	}

	public static final NicFeature read(InputStream in) {
		return narrow(in.read_Object());
	}

	public static final void write(OutputStream _out, NicFeature s) {
		_out.write_Object(s);
	}

	/**
	 * Objects that are not CORBA references fail with BAD_PARAM; CORBA references go on to the
	 * typed overload.
	 */
	public static final NicFeature narrow(Object obj) {
		if (obj instanceof NicFeature) {
			return (NicFeature) obj;
		} else if (obj instanceof org.omg.CORBA.Object) {
			return narrow((org.omg.CORBA.Object) obj);
		}
		throw new BAD_PARAM("Failed to narrow in helper");
	}

	public static final NicFeature narrow(org.omg.CORBA.Object obj) {
		// A null reference narrows to null instead of failing.
		if (obj == null)
			return null;
		try {
			return (NicFeature) obj;
		} catch (ClassCastException c) {
			// _is_a may contact the object, so this check can involve a remote call.
			if (obj._is_a(NicFeatureHelper.id())) {
				_NicFeatureStub stub = new _NicFeatureStub();
				// The stub shares the delegate, so its calls reach the same object as the original
				// reference.
				stub._set_delegate(((ObjectImpl) obj)._get_delegate());
				return stub;
			}
		}
		// Reached when the cast fails and the object does not support the NicFeature id.
		throw new BAD_PARAM("Narrow failed");
	}

	public static final NicFeature unchecked_narrow(org.omg.CORBA.Object obj) {
		if (obj == null)
			return null;
		try {
			return (NicFeature) obj;
		} catch (ClassCastException c) {
			// With no _is_a check, an object of the wrong type only fails when an operation is
			// called on the stub.
			_NicFeatureStub stub = new _NicFeatureStub();
			stub._set_delegate(((ObjectImpl) obj)._get_delegate());
			return stub;
		}
	}

}
