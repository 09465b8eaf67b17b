/*
 * Marshals MappingNotFound. write emits the repository id and then the message as narrow strings.
 * read checks that id first. The exception TypeCode is built once and cached.
 */
package net.jalnero.smgt.gateway.nic.protocol;

public final class MappingNotFoundHelper
{
	private static org.omg.CORBA.TypeCode typeCode = null;

	public static final org.omg.CORBA.TypeCode type()
	{
		if (typeCode == null)
		{
			typeCode = org.omg.CORBA.ORB.init().create_exception_tc(
				net.jalnero.smgt.gateway.nic.protocol.MappingNotFoundHelper.id(),
				"MappingNotFound",
				new org.omg.CORBA.StructMember[] {
					new org.omg.CORBA.StructMember("message", org.omg.CORBA.ORB.init().create_string_tc(0), null)});
		}
		return typeCode;
	}

	public static final void insert(org.omg.CORBA.Any any, net.jalnero.smgt.gateway.nic.protocol.MappingNotFound __s)
	{
		any.type(type());
		write(any.create_output_stream(), __s);
	}

	public static final net.jalnero.smgt.gateway.nic.protocol.MappingNotFound extract(org.omg.CORBA.Any any)
	{
		return read(any.create_input_stream());
	}

	public static final String id()
	{
		return "IDL:net/jalnero/smgt/gateway/nic/protocol/MappingNotFound:1.0";
	}

	public static final net.jalnero.smgt.gateway.nic.protocol.MappingNotFound read(org.omg.CORBA.portable.InputStream in)
	{
		net.jalnero.smgt.gateway.nic.protocol.MappingNotFound __result = new net.jalnero.smgt.gateway.nic.protocol.MappingNotFound();
		// A different leading id means the stream holds another exception, so MARSHAL is raised.
		if (!in.read_string().equals(id()))
			throw new org.omg.CORBA.MARSHAL("wrong id");
		__result.message = in.read_string();
		return __result;
	}

	public static final void write(org.omg.CORBA.portable.OutputStream out, net.jalnero.smgt.gateway.nic.protocol.MappingNotFound __s)
	{
		out.write_string(id());
		out.write_string(__s.message);
	}
}
