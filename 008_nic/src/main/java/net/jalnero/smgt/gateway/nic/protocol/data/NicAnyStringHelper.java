/*
 * Static helpers for NicAnyString values. insert and extract wrap them in an Any, read and write
 * marshal them by repository id so that decoding goes through the registered factory, type builds
 * the TypeCode once, and create asks the ORB for the registered factory.
 */
package net.jalnero.smgt.gateway.nic.protocol.data;

/**
 *	Generated from IDL definition of valuetype "NicAnyString"
 */

public abstract class NicAnyStringHelper
{

	/**
	 * Insert method
	 */
	public static void insert(org.omg.CORBA.Any any, net.jalnero.smgt.gateway.nic.protocol.data.NicAnyString v)
	{
		// The Any's TypeCode comes from the value's own _type, which returns
		// NicAnyStringHelper.type().
		any.insert_Value(v, v._type());
	}

	/**
	 * Extract method
	 */
	public static net.jalnero.smgt.gateway.nic.protocol.data.NicAnyString extract(org.omg.CORBA.Any any)
	{
		return (net.jalnero.smgt.gateway.nic.protocol.data.NicAnyString) any.extract_Value();
	}

	/**
	 * TypeCode
	 */
	private static org.omg.CORBA.TypeCode type = null;

	public static org.omg.CORBA.TypeCode type()
	{
		// Built on the first call and cached; it describes one unbounded string member, matching
		// the single field that _write and _read handle.
		if (type == null)
		{
			type =
				org
					.omg
					.CORBA
					.ORB
					.init()
					.create_value_tc("IDL:net/jalnero/smgt/gateway/nic/protocol/data/NicAnyString:1.0",
						"NicAnyString", (short) 0, null, new org.omg.CORBA.ValueMember[] { new org.omg.CORBA.ValueMember("", "IDL:value:1.0", "NicAnyString", "1.0", org.omg.CORBA.ORB.init().create_string_tc(0), null, (short) 0)});
		}
		return type;
	}

	/**
	 * Repository Id
	 */
	public static String id()
	{
		return "IDL:net/jalnero/smgt/gateway/nic/protocol/data/NicAnyString:1.0";
	}

	/**
	 * Read and write
	 */
	public static net.jalnero.smgt.gateway.nic.protocol.data.NicAnyString read(org.omg.CORBA.portable.InputStream is)
	{
		return (net.jalnero.smgt.gateway.nic.protocol.data.NicAnyString) ((org.omg.CORBA_2_3.portable.InputStream) is).read_value("IDL:net/jalnero/smgt/gateway/nic/protocol/data/NicAnyString:1.0");
	}

	public static void write(org.omg.CORBA.portable.OutputStream os, net.jalnero.smgt.gateway.nic.protocol.data.NicAnyString val)
	{
		((org.omg.CORBA_2_3.portable.OutputStream) os).write_value(val, "IDL:net/jalnero/smgt/gateway/nic/protocol/data/NicAnyString:1.0");
	}

	public static net.jalnero.smgt.gateway.nic.protocol.data.NicAnyString create(org.omg.CORBA.ORB orb)
	{
		NicAnyStringValueFactory f = (NicAnyStringValueFactory) ((org.omg.CORBA_2_3.ORB) orb).lookup_value_factory(id());
		// With no factory registered under id(), creation fails with MARSHAL instead of returning
		// null.
		if (f == null)
		{
			throw new org.omg.CORBA.MARSHAL(1, org.omg.CORBA.CompletionStatus.COMPLETED_NO);
		}
		return f.create();
	}

}
