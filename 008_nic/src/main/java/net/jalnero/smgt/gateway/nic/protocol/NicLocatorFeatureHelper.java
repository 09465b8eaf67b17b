/*
 * Moves NicLocatorFeature references into and out of Any values and CDR streams, and narrows plain
 * CORBA references to NicLocatorFeature. Because the interface extends NicFeature, a result of
 * this helper also serves wherever a NicFeature is expected. A direct cast is tried first. If the
 * cast fails, narrow confirms the NicLocatorFeature id with _is_a before wrapping the delegate in
 * a stub, while unchecked_narrow wraps it straight away.
 */
package net.jalnero.smgt.gateway.nic.protocol;

import org.omg.CORBA.Any;
import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.ORB;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.ObjectImpl;
import org.omg.CORBA.portable.OutputStream;

public final class NicLocatorFeatureHelper {
	public static final void insert(Any any, NicLocatorFeature s) {
		any.insert_Object(s);
	}

	public static final NicLocatorFeature extract(Any any) {
		return narrow(any.extract_Object());
	}

	public static final TypeCode type() {
		// A new interface TypeCode is created on each call instead of being cached.
		return ORB.init().create_interface_tc(NicLocatorFeatureHelper.id(), "NicLocatorFeature");
	}

	public static final String id() {
		return "IDL:net/jalnero/smgt/gateway/nic/protocol/NicLocatorFeature:1.0";
	}

	public static final NicLocatorFeature read(InputStream in) {
		return narrow(in.read_Object());
	}

	public static final void write(OutputStream _out, NicLocatorFeature s) {
		_out.write_Object(s);
	}

	/**
	 * Objects that are not CORBA references fail with BAD_PARAM; CORBA references go on to the
	 * typed overload.
	 */
	public static final NicLocatorFeature narrow(Object obj) {
		if (obj instanceof NicLocatorFeature) {
			return (NicLocatorFeature) obj;
		} else if (obj instanceof org.omg.CORBA.Object) {
			return narrow((org.omg.CORBA.Object) obj);
		}
		throw new BAD_PARAM("Failed to narrow in helper");
	}

	public static final NicLocatorFeature narrow(org.omg.CORBA.Object obj) {
		// A null reference narrows to null instead of failing.
		if (obj == null)
			return null;
		try {
			return (NicLocatorFeature) obj;
		} catch (ClassCastException c) {
			// Only the NicLocatorFeature id is accepted here; an object that supports only
			// NicFeature fails this check.
			if (obj._is_a(NicLocatorFeatureHelper.id())) {
				_NicLocatorFeatureStub stub = new _NicLocatorFeatureStub();
				// The stub takes over the delegate, so its calls reach the same object as the
				// original reference.
				stub._set_delegate(((ObjectImpl) obj)._get_delegate());
				return stub;
			}
		}
		// Reached when the cast fails and the object does not support the NicLocatorFeature id.
		throw new BAD_PARAM("Narrow failed");
	}

	public static final NicLocatorFeature unchecked_narrow(org.omg.CORBA.Object obj) {
		if (obj == null)
			return null;
		try {
			return (NicLocatorFeature) obj;
		} catch (ClassCastException c) {
			// No _is_a check here: a mismatched object fails only when an operation is called on
			// the stub.
			_NicLocatorFeatureStub stub = new _NicLocatorFeatureStub();
			stub._set_delegate(((ObjectImpl) obj)._get_delegate());
			return stub;
		}
	}

}
