/*
 * Provides static marshalling support for NicInterface values. insert and extract move a value
 * into and out of a CORBA Any. read and write pass it through CORBA 2.3 value streams keyed by the
 * repository id from id(). create builds an empty instance through whatever value factory the
 * given ORB has registered for that id. The TypeCode that describes the three string members is
 * built once and kept in a static field shared by all callers.
 */
package net.jalnero.smgt.gateway.nic.protocol.data;

import org.omg.CORBA.Any;
import org.omg.CORBA.CompletionStatus;
import org.omg.CORBA.ORB;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

public abstract class NicInterfaceHelper {
	private static org.omg.CORBA.TypeCode type = null;

	public static void insert(Any a, NicInterface v) {
		a.insert_Value(v, v._type());
	}

	public static net.jalnero.smgt.gateway.nic.protocol.data.NicInterface extract(Any a) {
		return (net.jalnero.smgt.gateway.nic.protocol.data.NicInterface)a.extract_Value();
	}

	/**
	 * Builds the TypeCode on the first call with the singleton ORB from ORB.init(), then returns
	 * the cached object. Each member is an unbounded string (bound 0).
	 */
	public static org.omg.CORBA.TypeCode type() {
		if (type == null) {
			type = ORB.init().create_value_tc(id(), "NicInterface", (short)0, null, new
			              org.omg.CORBA.ValueMember[] {
				new org.omg.CORBA.ValueMember("", "IDL:routerName:1.0", "NicInterface", "1.0", org.omg.CORBA.ORB.init().create_string_tc(0), null, (short)0)
				, new org.omg.CORBA.ValueMember("", "IDL:vrName:1.0", "NicInterface", "1.0", org.omg.CORBA.ORB.init().create_string_tc(0), null, (short)0)
				, new org.omg.CORBA.ValueMember("", "IDL:intfName:1.0", "NicInterface", "1.0", org.omg.CORBA.ORB.init().create_string_tc(0), null, (short)0)
			});
		}
		return type;
	}

	public static String id() {
		return "IDL:net/jalnero/smgt/gateway/nic/protocol/data/NicInterface:1.0";
	}

	public static net.jalnero.smgt.gateway.nic.protocol.data.NicInterface read(InputStream is) {
		// The cast to the CORBA 2.3 stream is needed because only that stream type offers
		// read_value by repository id.
		return (net.jalnero.smgt.gateway.nic.protocol.data.NicInterface)((org.omg.CORBA_2_3.portable.InputStream)is).read_value(id());
	}

	public static void write(OutputStream os, net.jalnero.smgt.gateway.nic.protocol.data.NicInterface val) {
		((org.omg.CORBA_2_3.portable.OutputStream)os).write_value(val,id());
	}

	public static net.jalnero.smgt.gateway.nic.protocol.data.NicInterface create(org.omg.CORBA.ORB orb) {
		// lookup_value_factory exists only on the CORBA 2.3 ORB. If no factory is registered for
		// id(), nothing can build the value, so MARSHAL with minor code 1 is thrown.
		NicInterfaceValueFactory f = (NicInterfaceValueFactory)((org.omg.CORBA_2_3.ORB)orb).lookup_value_factory(id());
		if (f == null) {
			throw new org.omg.CORBA.MARSHAL(1,CompletionStatus.COMPLETED_NO);
		}
		return f.create();
	}

}
