/*
 * Static marshalling and narrowing helpers for JpsMessageHandlerMI references. read, extract and
 * both narrow overloads turn a generic CORBA object into the typed interface, wrapping the
 * object's ORB delegate in a stub when it does not already implement that interface. write and
 * insert send the reference as a plain object, and id and type give the repository id that the
 * type checks use.
 */
package net.jalnero.smgt.sysman.mi;

import org.omg.CORBA.Any;
import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.ORB;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.ObjectImpl;
import org.omg.CORBA.portable.OutputStream;

public final class JpsMessageHandlerMIHelper {

	// Methods
	public static final void insert(Any any, JpsMessageHandlerMI s) {
		any.insert_Object(s);
	}
	public static final JpsMessageHandlerMI extract(Any any) {
		return narrow(any.extract_Object());
	}
	/**
	 * Builds a new interface TypeCode on the singleton ORB from ORB.init() on each call.
	 */
	public static final TypeCode type() {
		return ORB.init().create_interface_tc(
			"IDL:net/jalnero/smgt/sysman/mi/JpsMessageHandlerMI:1.0",
			"JpsMessageHandlerMI");
	}
	public static final String id() {
		return "IDL:net/jalnero/smgt/sysman/mi/JpsMessageHandlerMI:1.0";
	}
	public static final JpsMessageHandlerMI read(InputStream in) {
		return narrow(in.read_Object());
	}
	public static final void write(
		OutputStream _out,
		JpsMessageHandlerMI s) {
			_out.write_Object(s);
		}
	/**
	 * A null reference held in an Object variable matches neither test and so ends in BAD_PARAM,
	 * unlike the CORBA.Object overload, which returns null.
	 */
	public static final JpsMessageHandlerMI narrow(Object obj) {
		if(obj instanceof JpsMessageHandlerMI)
			return (JpsMessageHandlerMI)obj;
		else if(obj instanceof org.omg.CORBA.Object)
			return narrow((org.omg.CORBA.Object)obj);
		throw new BAD_PARAM("Failed to narrow in helper");
	}
	public static final JpsMessageHandlerMI narrow(
		org.omg.CORBA.Object obj) {
			if(obj==null)
				return null;
			try {
				return (JpsMessageHandlerMI)obj;
			} catch (ClassCastException c) {
				// _is_a may consult the remote object, so this check can cost a network call. The
				// new stub shares the original delegate and therefore targets the same object.
				if(obj._is_a("IDL:net/jalnero/smgt/sysman/mi/JpsMessageHandlerMI:1.0")) {
					// create stub
					_JpsMessageHandlerMIStub stub = new _JpsMessageHandlerMIStub();
					stub._set_delegate(((ObjectImpl)obj)._get_delegate());
					return stub;
				} else {
					throw new BAD_PARAM("Narrow failed");
				}
			}
		}
	/**
	 * Skips the _is_a test, so any reference that does not already implement the interface is
	 * wrapped in a stub without its type being checked.
	 */
	public static final JpsMessageHandlerMI unchecked_narrow(
		org.omg.CORBA.Object obj) {
			if(obj==null)
				return null;
			try {
				return (JpsMessageHandlerMI)obj;
			} catch (ClassCastException c) {
					// create stub
					_JpsMessageHandlerMIStub stub = new _JpsMessageHandlerMIStub();
					stub._set_delegate(((ObjectImpl)obj)._get_delegate());
					return stub;
			}
		}
}
