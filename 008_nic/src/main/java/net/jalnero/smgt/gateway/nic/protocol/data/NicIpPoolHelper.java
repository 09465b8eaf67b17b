/*
 * Provides static marshalling support for NicIpPool values: Any insertion and extraction, stream
 * read and write keyed by id(), and creation through the ORB's registered value factory. The
 * TypeCode has a single unbounded string member, poolAsString. It is built on first use and cached
 * statically.
 */
package net.jalnero.smgt.gateway.nic.protocol.data;

import org.omg.CORBA.Any;
import org.omg.CORBA.CompletionStatus;
import org.omg.CORBA.ORB;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

public abstract class NicIpPoolHelper {
	private static org.omg.CORBA.TypeCode type = null;

	public static void insert(Any a, NicIpPool v) {
		a.insert_Value(v, v._type());
	}

	public static net.jalnero.smgt.gateway.nic.protocol.data.NicIpPool extract(Any a) {
		return (net.jalnero.smgt.gateway.nic.protocol.data.NicIpPool)a.extract_Value();
	}

	/**
	 * Returns the same TypeCode object after the first call.
	 */
	public static org.omg.CORBA.TypeCode type() {
		if (type == null) {
			type = ORB.init().create_value_tc(id(), "NicIpPool", (short)0, null, new
			           org.omg.CORBA.ValueMember[] {
				new org.omg.CORBA.ValueMember("", "IDL:poolAsString:1.0", "NicIpPool", "1.0", org.omg.CORBA.ORB.init().create_string_tc(0), null, (short)0)
			});
		}
		return type;
	}

	public static String id() {
		return "IDL:net/jalnero/smgt/gateway/nic/protocol/data/NicIpPool:1.0";
	}

	public static net.jalnero.smgt.gateway.nic.protocol.data.NicIpPool read(InputStream is) {
		return (net.jalnero.smgt.gateway.nic.protocol.data.NicIpPool)((org.omg.CORBA_2_3.portable.InputStream)is).read_value(id());
	}

	public static void write(OutputStream os, net.jalnero.smgt.gateway.nic.protocol.data.NicIpPool val) {
		((org.omg.CORBA_2_3.portable.OutputStream)os).write_value(val,id());
	}

	public static net.jalnero.smgt.gateway.nic.protocol.data.NicIpPool create(org.omg.CORBA.ORB orb) {
		// If no factory is registered for id(), a MARSHAL exception with minor code 1 is thrown.
		NicIpPoolValueFactory f = (NicIpPoolValueFactory)((org.omg.CORBA_2_3.ORB)orb).lookup_value_factory(id());
		if (f == null) {
			throw new org.omg.CORBA.MARSHAL(1,CompletionStatus.COMPLETED_NO);
		}
		return f.create();
	}

}
