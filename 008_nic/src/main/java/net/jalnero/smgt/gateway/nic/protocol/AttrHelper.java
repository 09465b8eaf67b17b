/*
 * Marshals Attr for CORBA. type builds the struct TypeCode once and caches it. insert and extract
 * wrap the streamed form in an Any. read and write put the name first as a narrow string and then
 * the values as a wide-string sequence through WStringSeqHelper.
 */
package net.jalnero.smgt.gateway.nic.protocol;

public final class AttrHelper
{
	private static org.omg.CORBA.TypeCode typeCode = null;

	public static final org.omg.CORBA.TypeCode type()
	{
		// The TypeCode is built only on first use and reused afterwards. It is built from the
		// singleton ORB that the no-argument ORB.init returns.
		if (typeCode == null)
		{
			typeCode = org.omg.CORBA.ORB.init().create_struct_tc(
				net.jalnero.smgt.gateway.nic.protocol.AttrHelper.id(),
				"Attr",
				new org.omg.CORBA.StructMember[] {
					new org.omg.CORBA.StructMember("name", org.omg.CORBA.ORB.init().create_string_tc(0), null),
					new org.omg.CORBA.StructMember("values", net.jalnero.smgt.gateway.nic.protocol.WStringSeqHelper.type(), null)});
		}
		return typeCode;
	}

	public static final void insert(org.omg.CORBA.Any any, net.jalnero.smgt.gateway.nic.protocol.Attr __s)
	{
		// The Any's type is set before the fields are written into its output stream.
		any.type(type());
		write(any.create_output_stream(), __s);
	}

	public static final net.jalnero.smgt.gateway.nic.protocol.Attr extract(org.omg.CORBA.Any any)
	{
		return read(any.create_input_stream());
	}

	public static final String id()
	{
		return "IDL:net/jalnero/smgt/gateway/nic/protocol/Attr:1.0";
	}

	public static final net.jalnero.smgt.gateway.nic.protocol.Attr read(org.omg.CORBA.portable.InputStream in)
	{
		net.jalnero.smgt.gateway.nic.protocol.Attr __result = new net.jalnero.smgt.gateway.nic.protocol.Attr();
		// Fields must be read in the order write emits them, name before values, or the stream
		// falls out of step.
		__result.name = in.read_string();
		__result.values = net.jalnero.smgt.gateway.nic.protocol.WStringSeqHelper.read(in);
		return __result;
	}

	public static final void write(org.omg.CORBA.portable.OutputStream out, net.jalnero.smgt.gateway.nic.protocol.Attr __s)
	{
		out.write_string(__s.name);
		net.jalnero.smgt.gateway.nic.protocol.WStringSeqHelper.write(out, __s.values);
	}
}
