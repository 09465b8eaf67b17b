/*
 * Static helpers for NicDataPair values. insert and extract use an Any, read and write marshal by
 * repository id so that decoding reaches the registered value factory, type lazily builds the
 * TypeCode, and create obtains a new instance from the ORB's factory registry.
 */
package net.jalnero.smgt.gateway.nic.protocol.data;

/**
 *	Generated from IDL definition of valuetype "NicDataPair"
 */

public abstract class NicDataPairHelper
{

	/**
	 * Insert method
	 */
	public static void insert(org.omg.CORBA.Any any, net.jalnero.smgt.gateway.nic.protocol.data.NicDataPair v)
	{
		any.insert_Value(v, v._type());
	}

	/**
	 * Extract method
	 */
	public static net.jalnero.smgt.gateway.nic.protocol.data.NicDataPair extract(org.omg.CORBA.Any any)
	{
		return (net.jalnero.smgt.gateway.nic.protocol.data.NicDataPair) any.extract_Value();
	}

	/**
	 * TypeCode
	 */
	private static org.omg.CORBA.TypeCode type = null;

	public static org.omg.CORBA.TypeCode type()
	{
		// Built once on the first call and cached. The three members follow the field order of
		// _read: key as a NicNetworkData value TypeCode, value as a recursive TypeCode naming that
		// same repository id, and timeToLive as an unbounded string.
		if (type == null)
		{
			// ORB.init() with no arguments returns the singleton ORB, which here serves only to
			// build TypeCodes.
			type =
				org
					.omg
					.CORBA
					.ORB
					.init()
					.create_value_tc("IDL:net/jalnero/smgt/gateway/nic/protocol/data/NicDataPair:1.0",
						"NicDataPair", (short) 0, null, new org.omg.CORBA.ValueMember[] { new org.omg.CORBA.ValueMember("",
									"IDL:net/jalnero/smgt/gateway/nic/protocol/data/NicNetworkData:1.0",
									"NicDataPair", "1.0",
									org
										.omg
										.CORBA
										.ORB
										.init()
										.create_value_tc(	"IDL:net/jalnero/smgt/gateway/nic/protocol/data/NicNetworkData:1.0",
												"NicNetworkData", (short) 2, null, null),
									null, (short) 0),
								new org.omg.CORBA.ValueMember("",
									"IDL:net/jalnero/smgt/gateway/nic/protocol/data/NicNetworkData:1.0",
									"NicDataPair", "1.0",
									org
										.omg
										.CORBA
										.ORB
										.init()
										.create_recursive_tc(	"IDL:net/jalnero/smgt/gateway/nic/protocol/data/NicNetworkData:1.0"),
									null, (short) 0),
								new org.omg.CORBA.ValueMember("", "IDL:timeToLive:1.0", "NicDataPair", "1.0", org.omg.CORBA.ORB.init().create_string_tc(0), null, (short) 0)});
		}
		return type;
	}

	/**
	 * Repository Id
	 */
	public static String id()
	{
		return "IDL:net/jalnero/smgt/gateway/nic/protocol/data/NicDataPair:1.0";
	}

	/**
	 * Read and write
	 */
	public static net.jalnero.smgt.gateway.nic.protocol.data.NicDataPair read(org.omg.CORBA.portable.InputStream is)
	{
		// The stream looks up the factory registered for this id, and that factory decides the
		// concrete class returned.
		return (net.jalnero.smgt.gateway.nic.protocol.data.NicDataPair) ((org.omg.CORBA_2_3.portable.InputStream) is).read_value("IDL:net/jalnero/smgt/gateway/nic/protocol/data/NicDataPair:1.0");
	}

	public static void write(org.omg.CORBA.portable.OutputStream os, net.jalnero.smgt.gateway.nic.protocol.data.NicDataPair val)
	{
		((org.omg.CORBA_2_3.portable.OutputStream) os).write_value(val, "IDL:net/jalnero/smgt/gateway/nic/protocol/data/NicDataPair:1.0");
	}

	public static net.jalnero.smgt.gateway.nic.protocol.data.NicDataPair create(org.omg.CORBA.ORB orb)
	{
		NicDataPairValueFactory f = (NicDataPairValueFactory) ((org.omg.CORBA_2_3.ORB) orb).lookup_value_factory(id());
		// An unregistered id fails with MARSHAL rather than returning null.
		if (f == null)
		{
			throw new org.omg.CORBA.MARSHAL(1, org.omg.CORBA.CompletionStatus.COMPLETED_NO);
		}
		return f.create();
	}

}
