/*
 * CORBA helper for ServiceActivationEngine references. It puts them into and takes them out of an
 * Any, reads and writes them on streams, and narrows untyped references to the interface. Reading,
 * extracting and the Object overload of narrow all end in the typed narrow, which builds a stub
 * when the plain cast fails.
 */
package net.jalnero.smgt.sae.sae;

import org.omg.CORBA.Any;
import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.ORB;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.ObjectImpl;
import org.omg.CORBA.portable.OutputStream;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ServiceActivationEngineHelper {

	public static final void insert(Any any, ServiceActivationEngine val) {
		any.insert_Object(val);
	}

	public static final ServiceActivationEngine extract(Any any) {
		return ServiceActivationEngineHelper.narrow(any.extract_Object());
	}

	public static final TypeCode type() {
		return ORB.init().create_interface_tc(ServiceActivationEngineHelper.id(), "ServiceActivationEngine");
	}

	public static final String id() {
		return "IDL:smgt.jalnero.net/sae/ServiceActivationEngine:1.0";
	}

	public static final ServiceActivationEngine read(InputStream istream) {
		return ServiceActivationEngineHelper.narrow(istream.read_Object());
	}

	public static final void write(OutputStream ostream, ServiceActivationEngine aValue) {
		ostream.write_Object(aValue);
	}

	// An existing implementation or stub is returned as is, any other CORBA object goes to the
	// typed overload, and anything else raises BAD_PARAM.
	public static final ServiceActivationEngine narrow(Object obj) {
		if (obj instanceof ServiceActivationEngine) {
			return (ServiceActivationEngine)obj;
		}
		else if (obj instanceof org.omg.CORBA.Object) {
			return ServiceActivationEngineHelper.narrow((org.omg.CORBA.Object) obj);
		}
		else {
			throw new BAD_PARAM("Failed to narrow in helper");
		}
	}

	public static final ServiceActivationEngine narrow(org.omg.CORBA.Object obj) {
		if (obj == null) {
			return null;
		}
		try {
			return (ServiceActivationEngine)obj;
		}
		catch (ClassCastException ex) {
			// _is_a asks the object, perhaps remotely, whether it supports this repository id.
			// Only then is a stub built on the same delegate, so its calls reach the same object.
			if (obj._is_a(ServiceActivationEngineHelper.id())) {
				_ServiceActivationEngineStub stub = new _ServiceActivationEngineStub();
				stub._set_delegate(((ObjectImpl)obj)._get_delegate());
				return stub;
			}
			else {
				throw new BAD_PARAM("Narrow failed");
			}
		}
	}

	// Unlike narrow, this skips the _is_a check, so a reference of another type is not detected
	// here.
	public static final ServiceActivationEngine unchecked_narrow(org.omg.CORBA.Object obj) {
		if (obj == null) {
			return null;
		}
		try {
			return (ServiceActivationEngine)obj;
		}
		catch (ClassCastException ex) {
			_ServiceActivationEngineStub stub = new _ServiceActivationEngineStub();
			stub._set_delegate(((ObjectImpl)obj)._get_delegate());
			return stub;
		}
	}
}
