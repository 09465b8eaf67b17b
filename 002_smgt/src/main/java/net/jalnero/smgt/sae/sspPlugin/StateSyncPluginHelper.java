/*
 * Moves StateSyncPlugin references between Java and CORBA forms. It handles Any insertion and
 * extraction, stream reads and writes, and the interface TypeCode built from the repository id.
 * Reads and extractions both end in narrow, which returns a local StateSyncPlugin as it is and
 * otherwise wraps the reference's delegate in a _StateSyncPluginStub.
 */
package net.jalnero.smgt.sae.sspPlugin;

import org.omg.CORBA.Any;
import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.ORB;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.ObjectImpl;
import org.omg.CORBA.portable.OutputStream;

public final class StateSyncPluginHelper {

	public static final void insert(Any a, StateSyncPlugin v) {
		a.insert_Object(v);
	}

	public static final StateSyncPlugin extract(Any a) {
		return narrow(a.extract_Object());
	}

	public static final TypeCode type() {
		// ORB.init() with no arguments returns the shared singleton ORB, which is enough for
		// building TypeCodes.
		return ORB.init().create_interface_tc(id(), "StateSyncPlugin");
	}

	public static final String id() {
		return "IDL:sspPlugin/StateSyncPlugin:1.0";
	}

	public static final StateSyncPlugin read(InputStream is) {
		return narrow(is.read_Object());
	}

	public static final void write(OutputStream os, StateSyncPlugin val) {
		os.write_Object(val);
	}

	/**
	 * A null argument matches neither instanceof test and throws BAD_PARAM, unlike the CORBA
	 * overload, which returns null.
	 */
	public static final StateSyncPlugin narrow(java.lang.Object obj) {
		if (obj instanceof StateSyncPlugin)
			return (StateSyncPlugin) obj;
		else if (obj instanceof org.omg.CORBA.Object)
			return narrow((org.omg.CORBA.Object) obj);

		throw new BAD_PARAM("Failed to narrow in helper");
	}

	public static final StateSyncPlugin narrow(org.omg.CORBA.Object obj) {
		if (obj == null)
			return null;

		try {
			return (StateSyncPlugin) obj;
		} catch (ClassCastException e) {
			// Only a reference whose _is_a check reports this id gets a stub; any other reference
			// ends in BAD_PARAM.
			if (obj._is_a(id())) {
				_StateSyncPluginStub stub = new _StateSyncPluginStub();
				stub._set_delegate(((ObjectImpl) obj)._get_delegate());

				return stub;
			}
		}

		throw new BAD_PARAM("Narrow failed");
	}

	public static final StateSyncPlugin unchecked_narrow(
			org.omg.CORBA.Object obj) {
		if (obj == null)
			return null;

		try {
			return (StateSyncPlugin) obj;
		} catch (ClassCastException e) {
			// With no _is_a check, any non-null reference that is not already a StateSyncPlugin
			// becomes a stub.
			_StateSyncPluginStub stub = new _StateSyncPluginStub();
			stub._set_delegate(((ObjectImpl) obj)._get_delegate());

			return stub;
		}
	}

}
