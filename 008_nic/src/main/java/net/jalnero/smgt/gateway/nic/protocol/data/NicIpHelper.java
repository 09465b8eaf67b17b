/*
 * Provides static marshalling support for NicIp values: Any insertion and extraction, stream read
 * and write keyed by id(), and creation through the ORB's registered value factory. The TypeCode
 * describes an unbounded string, ipAddress, and an unbounded octet sequence, ipAsOctet. It is
 * built lazily and cached statically.
 */
package net.jalnero.smgt.gateway.nic.protocol.data;

import org.omg.CORBA.Any;
import org.omg.CORBA.CompletionStatus;
import org.omg.CORBA.ORB;
import org.omg.CORBA.TCKind;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

public abstract class NicIpHelper {
	private static org.omg.CORBA.TypeCode type = null;

	public static void insert(Any a, NicIp v) {
		a.insert_Value(v, v._type());
	}

	public static net.jalnero.smgt.gateway.nic.protocol.data.NicIp extract(Any a) {
		return (net.jalnero.smgt.gateway.nic.protocol.data.NicIp)a.extract_Value();
	}

	/**
	 * Builds the TypeCode on the first call. The octet sequence has bound 0, meaning it is
	 * unbounded, and its element type is the primitive octet TypeCode.
	 */
	public static org.omg.CORBA.TypeCode type() {
		if (type == null) {
			type = ORB.init().create_value_tc(id(), "NicIp", (short)0, null, new
			           org.omg.CORBA.ValueMember[] {
				new org.omg.CORBA.ValueMember("", "IDL:ipAddress:1.0", "NicIp", "1.0", org.omg.CORBA.ORB.init().create_string_tc(0), null, (short)0)
				, new org.omg.CORBA.ValueMember("", "IDL:ipAsOctet:1.0", "NicIp", "1.0", org.omg.CORBA.ORB.init().create_sequence_tc(0, org.omg.CORBA.ORB.init().get_primitive_tc(TCKind.from_int(TCKind._tk_octet) )), null, (short)0) });

 		}
		return type;
	}

	public static String id() {
		return "IDL:net/jalnero/smgt/gateway/nic/protocol/data/NicIp:1.0";
	}

	public static net.jalnero.smgt.gateway.nic.protocol.data.NicIp read(InputStream is) {
		return (net.jalnero.smgt.gateway.nic.protocol.data.NicIp)((org.omg.CORBA_2_3.portable.InputStream)is).read_value(id());
	}

	public static void write(OutputStream os, net.jalnero.smgt.gateway.nic.protocol.data.NicIp val) {
		((org.omg.CORBA_2_3.portable.OutputStream)os).write_value(val,id());
	}

	public static net.jalnero.smgt.gateway.nic.protocol.data.NicIp create(org.omg.CORBA.ORB orb) {
		// If no factory is registered for id(), a MARSHAL exception with minor code 1 is thrown.
		NicIpValueFactory f = (NicIpValueFactory)((org.omg.CORBA_2_3.ORB)orb).lookup_value_factory(id());
		if (f == null) {
			throw new org.omg.CORBA.MARSHAL(1,CompletionStatus.COMPLETED_NO);
		}
		return f.create();
	}

}
