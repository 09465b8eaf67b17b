/*
 * Converts PluginInterface references between Java and CORBA forms. It puts them into and takes
 * them out of Any values, reads and writes them on portable streams, and builds their TypeCode
 * from the repository id. Reads and extractions both end in narrow, which returns a local
 * PluginInterface as it is and otherwise wraps the reference's delegate in a _PluginInterfaceStub.
 */
package net.jalnero.smgt.sae.sspPlugin;

import org.omg.CORBA.Any;
import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.ORB;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.ObjectImpl;
import org.omg.CORBA.portable.OutputStream;

public final class PluginInterfaceHelper {

	public static final void insert(Any a, PluginInterface v) {
		a.insert_Object(v);
	}

	public static final PluginInterface extract(Any a) {
		// extract_Object returns a CORBA Object, so the CORBA overload of narrow below is chosen
		// and a null reference yields null; the java.lang.Object overload would throw BAD_PARAM
		// for null instead.
		return narrow(a.extract_Object());
	}

	public static final TypeCode type() {
		return ORB.init().create_interface_tc(id(), "PluginInterface");
	}

	public static final String id() {
		return "IDL:sspPlugin/PluginInterface:1.0";
	}

	public static final PluginInterface read(InputStream is) {
		return narrow(is.read_Object());
	}

	public static final void write(OutputStream os, PluginInterface val) {
		os.write_Object(val);
	}

	public static final PluginInterface narrow(java.lang.Object obj) {
		if (obj instanceof PluginInterface)
			return (PluginInterface) obj;
		else if (obj instanceof org.omg.CORBA.Object)
			return narrow((org.omg.CORBA.Object) obj);

		throw new BAD_PARAM("Failed to narrow in helper");
	}

	public static final PluginInterface narrow(org.omg.CORBA.Object obj) {
		if (obj == null)
			return null;

		try {
			return (PluginInterface) obj;
		} catch (ClassCastException e) {
			// Asks the referenced object whether it supports this repository id before wrapping
			// it, and a negative answer falls through to BAD_PARAM.
			if (obj._is_a(id())) {
				_PluginInterfaceStub stub = new _PluginInterfaceStub();
				stub._set_delegate(((ObjectImpl) obj)._get_delegate());

				return stub;
			}
		}

		throw new BAD_PARAM("Narrow failed");
	}

	public static final PluginInterface unchecked_narrow(
			org.omg.CORBA.Object obj) {
		if (obj == null)
			return null;

		try {
			return (PluginInterface) obj;
		} catch (ClassCastException e) {
			// Skips the _is_a check, so any non-null reference that is not already a
			// PluginInterface is wrapped in a stub without being verified.
			_PluginInterfaceStub stub = new _PluginInterfaceStub();
			stub._set_delegate(((ObjectImpl) obj)._get_delegate());

			return stub;
		}
	}

}
