/*
 * Static helpers that move JpsRKSInterfaceMI references through CORBA streams and Any values and
 * convert generic object references to the typed interface. Incoming references go through narrow,
 * which casts when it can; otherwise it checks the repository id with _is_a and wraps the object's
 * delegate in a stub. unchecked_narrow builds the stub without that check. Outgoing references are
 * written as plain objects.
 */
package net.jalnero.smgt.sysman.mi;

import org.omg.CORBA.Any;
import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.ORB;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.ObjectImpl;
import org.omg.CORBA.portable.OutputStream;

public final class JpsRKSInterfaceMIHelper {

	// Methods
	public static final void insert(Any any, JpsRKSInterfaceMI s) {
		any.insert_Object(s);
	}
	public static final JpsRKSInterfaceMI extract(Any any) {
		return narrow(any.extract_Object());
	}
	public static final TypeCode type() {
		return ORB.init().create_interface_tc(
			"IDL:net/jalnero/smgt/sysman/mi/JpsRKSInterfaceMI:1.0",
			"JpsRKSInterfaceMI");
	}
	public static final String id() {
		return "IDL:net/jalnero/smgt/sysman/mi/JpsRKSInterfaceMI:1.0";
	}
	/**
	 * A nil reference reads back as null, and a reference of another type fails the narrow with
	 * BAD_PARAM.
	 */
	public static final JpsRKSInterfaceMI read(InputStream in) {
		return narrow(in.read_Object());
	}
	public static final void write(
		OutputStream _out,
		JpsRKSInterfaceMI s) {
			_out.write_Object(s);
		}
	public static final JpsRKSInterfaceMI narrow(Object obj) {
		if(obj instanceof JpsRKSInterfaceMI)
			return (JpsRKSInterfaceMI)obj;
		else if(obj instanceof org.omg.CORBA.Object)
			return narrow((org.omg.CORBA.Object)obj);
		throw new BAD_PARAM("Failed to narrow in helper");
	}
	public static final JpsRKSInterfaceMI narrow(
		org.omg.CORBA.Object obj) {
			if(obj==null)
				return null;
			try {
				return (JpsRKSInterfaceMI)obj;
			} catch (ClassCastException c) {
				// This is the same repository id that id() returns, and a reference failing the
				// check gets BAD_PARAM rather than a stub.
				if(obj._is_a("IDL:net/jalnero/smgt/sysman/mi/JpsRKSInterfaceMI:1.0")) {
					// create stub
					_JpsRKSInterfaceMIStub stub = new _JpsRKSInterfaceMIStub();
					stub._set_delegate(((ObjectImpl)obj)._get_delegate());
					return stub;
				} else {
					throw new BAD_PARAM("Narrow failed");
				}
			}
		}
	public static final JpsRKSInterfaceMI unchecked_narrow(
		org.omg.CORBA.Object obj) {
			if(obj==null)
				return null;
			try {
				return (JpsRKSInterfaceMI)obj;
			} catch (ClassCastException c) {
					// create stub
					_JpsRKSInterfaceMIStub stub = new _JpsRKSInterfaceMIStub();
					stub._set_delegate(((ObjectImpl)obj)._get_delegate());
					return stub;
			}
		}
}
