/*
 * Marshals arrays of Attr as the CORBA alias AttrSeq. On the wire this is a length followed by
 * each element in order, each handled by AttrHelper; the alias TypeCode is built lazily and
 * cached.
 */
package net.jalnero.smgt.gateway.nic.protocol;

public final class AttrSeqHelper
{
	public static final void insert(org.omg.CORBA.Any any, net.jalnero.smgt.gateway.nic.protocol.Attr[] __s)
	{
		any.type(type());
		write(any.create_output_stream(), __s);
	}

	public static final net.jalnero.smgt.gateway.nic.protocol.Attr[] extract(org.omg.CORBA.Any any)
	{
		return read(any.create_input_stream());
	}

	private static org.omg.CORBA.TypeCode typeCode = null;

	public static final org.omg.CORBA.TypeCode type()
	{
		if (typeCode == null)
		{
			// A sequence bound of 0 makes the sequence unbounded, and the AttrSeq alias is layered
			// on top of it.
			typeCode = org.omg.CORBA.ORB.init().create_alias_tc(
				net.jalnero.smgt.gateway.nic.protocol.AttrSeqHelper.id(),
				"AttrSeq",
				org.omg.CORBA.ORB.init().create_sequence_tc(0, net.jalnero.smgt.gateway.nic.protocol.AttrHelper.type()));
		}
		return typeCode;
	}

	public static final String id()
	{
		return "IDL:net/jalnero/smgt/gateway/nic/protocol/AttrSeq:1.0";
	}

	public static final net.jalnero.smgt.gateway.nic.protocol.Attr[] read(org.omg.CORBA.portable.InputStream in)
	{
		// The length prefix decides how many structs follow. For example, 2 means two
		// name-and-values pairs are read next.
		int __length = in.read_long();
		net.jalnero.smgt.gateway.nic.protocol.Attr[] __result = new net.jalnero.smgt.gateway.nic.protocol.Attr[__length];
		for (int i = 0; i < __result.length; i++)
		{
			__result[i] = net.jalnero.smgt.gateway.nic.protocol.AttrHelper.read(in);
		}
		return __result;
	}

	public static final void write(org.omg.CORBA.portable.OutputStream out, net.jalnero.smgt.gateway.nic.protocol.Attr[] __s)
	{
		// The array length is written first so that read can size its array. An empty array writes
		// just 0.
		out.write_long(__s.length);
		for (int i = 0; i < __s.length; i++)
		{
			net.jalnero.smgt.gateway.nic.protocol.AttrHelper.write(out, __s[i]);
		}
	}
}
