/*
 * Provides static marshalling support for NicInterfaceId values: Any insertion and extraction,
 * stream read and write keyed by id(), and creation through the ORB's registered value factory.
 * The TypeCode lists two unbounded string members, routerName and intfIndex. It is built lazily
 * and kept in a static field.
 */
package net.jalnero.smgt.gateway.nic.protocol.data;

import org.omg.CORBA.Any;
import org.omg.CORBA.CompletionStatus;
import org.omg.CORBA.ORB;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

public abstract class NicInterfaceIdHelper {
	private static org.omg.CORBA.TypeCode type = null;

	public static void insert(Any a, NicInterfaceId v) {
		a.insert_Value(v, v._type());
	}

	public static net.jalnero.smgt.gateway.nic.protocol.data.NicInterfaceId extract(Any a) {
		return (net.jalnero.smgt.gateway.nic.protocol.data.NicInterfaceId)a.extract_Value();
	}

	/**
	 * Builds the TypeCode on the first call and returns the same object on every later call. The
	 * member order here matches the field order in NicInterfaceId._write.
	 */
	public static org.omg.CORBA.TypeCode type() {
		if (type == null) {
			type = ORB.init().create_value_tc(id(), "NicInterfaceId", (short)0, null, new
			              org.omg.CORBA.ValueMember[] {
				new org.omg.CORBA.ValueMember("", "IDL:routerName:1.0", "NicInterfaceId", "1.0", org.omg.CORBA.ORB.init().create_string_tc(0), null, (short)0)
				, new org.omg.CORBA.ValueMember("", "IDL:intfIndex:1.0", "NicInterfaceId", "1.0", org.omg.CORBA.ORB.init().create_string_tc(0), null, (short)0)
			});
		}
		return type;
	}

	public static String id() {
		return "IDL:net/jalnero/smgt/gateway/nic/protocol/data/NicInterfaceId:1.0";
	}

	public static net.jalnero.smgt.gateway.nic.protocol.data.NicInterfaceId read(InputStream is) {
		// Casts to the CORBA 2.3 stream because read_value by repository id is only available
		// there.
		return (net.jalnero.smgt.gateway.nic.protocol.data.NicInterfaceId)((org.omg.CORBA_2_3.portable.InputStream)is).read_value(id());
	}

	public static void write(OutputStream os, net.jalnero.smgt.gateway.nic.protocol.data.NicInterfaceId val) {
		((org.omg.CORBA_2_3.portable.OutputStream)os).write_value(val,id());
	}

	public static net.jalnero.smgt.gateway.nic.protocol.data.NicInterfaceId create(org.omg.CORBA.ORB orb) {
		// If no factory is registered for id(), a MARSHAL exception with minor code 1 is thrown.
		NicInterfaceIdValueFactory f = (NicInterfaceIdValueFactory)((org.omg.CORBA_2_3.ORB)orb).lookup_value_factory(id());
		if (f == null) {
			throw new org.omg.CORBA.MARSHAL(1,CompletionStatus.COMPLETED_NO);
		}
		return f.create();
	}

}
