/*
 * Marshals DataCorrupted. write emits the repository id and then the message, both as narrow
 * strings. read checks for that id before reading the message. type caches an exception TypeCode
 * with one string member.
 */
package net.jalnero.smgt.gateway.nic.protocol;

public final class DataCorruptedHelper
{
	private static org.omg.CORBA.TypeCode typeCode = null;

	public static final org.omg.CORBA.TypeCode type()
	{
		if (typeCode == null)
		{
			typeCode = org.omg.CORBA.ORB.init().create_exception_tc(
				net.jalnero.smgt.gateway.nic.protocol.DataCorruptedHelper.id(),
				"DataCorrupted",
				new org.omg.CORBA.StructMember[] {
					new org.omg.CORBA.StructMember("message", org.omg.CORBA.ORB.init().create_string_tc(0), null)});
		}
		return typeCode;
	}

	public static final void insert(org.omg.CORBA.Any any, net.jalnero.smgt.gateway.nic.protocol.DataCorrupted __s)
	{
		any.type(type());
		write(any.create_output_stream(), __s);
	}

	public static final net.jalnero.smgt.gateway.nic.protocol.DataCorrupted extract(org.omg.CORBA.Any any)
	{
		return read(any.create_input_stream());
	}

	public static final String id()
	{
		return "IDL:net/jalnero/smgt/gateway/nic/protocol/DataCorrupted:1.0";
	}

	public static final net.jalnero.smgt.gateway.nic.protocol.DataCorrupted read(org.omg.CORBA.portable.InputStream in)
	{
		net.jalnero.smgt.gateway.nic.protocol.DataCorrupted __result = new net.jalnero.smgt.gateway.nic.protocol.DataCorrupted();
		// Any other leading id means the stream holds a different exception, so it is rejected
		// with MARSHAL instead of being misread.
		if (!in.read_string().equals(id()))
			throw new org.omg.CORBA.MARSHAL("wrong id");
		// The message is read as a narrow string to match write and the TypeCode's string member.
		__result.message = in.read_string();
		return __result;
	}

	public static final void write(org.omg.CORBA.portable.OutputStream out, net.jalnero.smgt.gateway.nic.protocol.DataCorrupted __s)
	{
		out.write_string(id());
		out.write_string(__s.message);
	}
}
