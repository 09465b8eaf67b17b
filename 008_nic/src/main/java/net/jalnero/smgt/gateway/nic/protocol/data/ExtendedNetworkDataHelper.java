/*
 * Static helpers that move ExtendedNetworkData values in and out of Any containers and CORBA
 * streams, describe the type with a lazily built TypeCode, and create instances through the ORB's
 * registered value factory. read and write pass the repository id to the stream, which routes
 * decoding through the factory registered for it, such as ExtendedNetworkDataDefaultFactory.
 */
package net.jalnero.smgt.gateway.nic.protocol.data;

/**
 *	Generated from IDL definition of valuetype "ExtendedNetworkData"
 */

public abstract class ExtendedNetworkDataHelper
{

	/**
	 * Insert method
	 */
	public static void insert(org.omg.CORBA.Any any, net.jalnero.smgt.gateway.nic.protocol.data.ExtendedNetworkData v)
	{
		// The TypeCode is taken from the value itself, so a null v fails here with a
		// NullPointerException.
		any.insert_Value(v, v._type());
	}

	/**
	 * Extract method
	 */
	public static net.jalnero.smgt.gateway.nic.protocol.data.ExtendedNetworkData extract(org.omg.CORBA.Any any)
	{
		return (net.jalnero.smgt.gateway.nic.protocol.data.ExtendedNetworkData) any.extract_Value();
	}

	/**
	 * TypeCode
	 */
	private static org.omg.CORBA.TypeCode type = null;

	public static org.omg.CORBA.TypeCode type()
	{
		// Built on the first call and cached in the static field; the members mirror the two
		// fields _read consumes, the qualifier as an unbounded string (bound 0) and the nested
		// NicNetworkData value.
		if (type == null)
		{
			type =
				org
					.omg
					.CORBA
					.ORB
					.init()
					.create_value_tc("IDL:net/jalnero/smgt/gateway/nic/protocol/data/ExtendedNetworkData:1.0",
						"ExtendedNetworkData", (short) 0, null, new org.omg.CORBA.ValueMember[] { new org.omg.CORBA.ValueMember("", "IDL:qualifier:1.0", "ExtendedNetworkData", "1.0", org.omg.CORBA.ORB.init().create_string_tc(0), null, (short) 0),
							new org.omg.CORBA.ValueMember("",
								"IDL:net/jalnero/smgt/gateway/nic/protocol/data/NicNetworkData:1.0",
								"ExtendedNetworkData", "1.0",
								org
									.omg
									.CORBA
									.ORB
									.init()
									.create_value_tc(	"IDL:net/jalnero/smgt/gateway/nic/protocol/data/NicNetworkData:1.0",
											"NicNetworkData", (short) 2, null, null),
								null, (short) 0)});
		}
		return type;
	}

	/**
	 * Repository Id
	 */
	public static String id()
	{
		return "IDL:net/jalnero/smgt/gateway/nic/protocol/data/ExtendedNetworkData:1.0";
	}

	/**
	 * Read and write
	 */
	public static net.jalnero.smgt.gateway.nic.protocol.data.ExtendedNetworkData read(org.omg.CORBA.portable.InputStream is)
	{
		return (net.jalnero.smgt.gateway.nic.protocol.data.ExtendedNetworkData) ((org.omg.CORBA_2_3.portable.InputStream) is).read_value("IDL:net/jalnero/smgt/gateway/nic/protocol/data/ExtendedNetworkData:1.0");
	}

	public static void write(org.omg.CORBA.portable.OutputStream os, net.jalnero.smgt.gateway.nic.protocol.data.ExtendedNetworkData val)
	{
		((org.omg.CORBA_2_3.portable.OutputStream) os).write_value(val, "IDL:net/jalnero/smgt/gateway/nic/protocol/data/ExtendedNetworkData:1.0");
	}

	public static net.jalnero.smgt.gateway.nic.protocol.data.ExtendedNetworkData create(org.omg.CORBA.ORB orb)
	{
		ExtendedNetworkDataValueFactory f = (ExtendedNetworkDataValueFactory) ((org.omg.CORBA_2_3.ORB) orb).lookup_value_factory(id());
		// With no factory registered under id(), the ORB cannot build the value, so creation fails
		// with a MARSHAL exception instead of returning null.
		if (f == null)
		{
			throw new org.omg.CORBA.MARSHAL(1, org.omg.CORBA.CompletionStatus.COMPLETED_NO);
		}
		return f.create();
	}

}
