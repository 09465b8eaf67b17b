/*
 * Marshals FeatureNotFound. The repository id goes out as a narrow string, but the message is a
 * wide string, unlike the sibling helpers. read checks the id before reading the message.
 */
package net.jalnero.smgt.gateway.nic.protocol;

public final class FeatureNotFoundHelper
{
	private static org.omg.CORBA.TypeCode typeCode = null;

	public static final org.omg.CORBA.TypeCode type()
	{
		if (typeCode == null)
		{
			typeCode = org.omg.CORBA.ORB.init().create_exception_tc(
				net.jalnero.smgt.gateway.nic.protocol.FeatureNotFoundHelper.id(),
				"FeatureNotFound",
				new org.omg.CORBA.StructMember[] {
					new org.omg.CORBA.StructMember("message", org.omg.CORBA.ORB.init().create_wstring_tc(0), null)});
		}
		return typeCode;
	}

	public static final void insert(org.omg.CORBA.Any any, net.jalnero.smgt.gateway.nic.protocol.FeatureNotFound __s)
	{
		any.type(type());
		write(any.create_output_stream(), __s);
	}

	public static final net.jalnero.smgt.gateway.nic.protocol.FeatureNotFound extract(org.omg.CORBA.Any any)
	{
		return read(any.create_input_stream());
	}

	public static final String id()
	{
		return "IDL:net/jalnero/smgt/gateway/nic/protocol/FeatureNotFound:1.0";
	}

	public static final net.jalnero.smgt.gateway.nic.protocol.FeatureNotFound read(org.omg.CORBA.portable.InputStream in)
	{
		net.jalnero.smgt.gateway.nic.protocol.FeatureNotFound __result = new net.jalnero.smgt.gateway.nic.protocol.FeatureNotFound();
		// The id written first must match, or MARSHAL is raised instead of the wrong exception
		// being decoded.
		if (!in.read_string().equals(id()))
			throw new org.omg.CORBA.MARSHAL("wrong id");
		__result.message = in.read_wstring();
		return __result;
	}

	public static final void write(org.omg.CORBA.portable.OutputStream out, net.jalnero.smgt.gateway.nic.protocol.FeatureNotFound __s)
	{
		out.write_string(id());
		out.write_wstring(__s.message);
	}
}
