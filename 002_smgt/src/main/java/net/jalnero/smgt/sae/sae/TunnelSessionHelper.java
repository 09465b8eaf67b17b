/*
 * Marshals TunnelSession structs as two 32-bit integers, tunnelId then tunnelSessionId, followed
 * by the vrName string. read and write keep this order, and insert and extract carry the same
 * encoding in an Any. The struct TypeCode is built on the first type() call and cached.
 */
package net.jalnero.smgt.sae.sae;

public final class TunnelSessionHelper
{
    private static org.omg.CORBA.TypeCode typeCode = null;

    public static final org.omg.CORBA.TypeCode type()
    {
        if (typeCode == null)
        {
            // Member order and kinds here must mirror read and write: two integer ids first, then
            // an unbounded string.
            typeCode = org.omg.CORBA.ORB.init().create_struct_tc(net.jalnero.smgt.sae.sae.TunnelSessionHelper.id(), "TunnelSession",
                    new org.omg.CORBA.StructMember[]{
                        new org.omg.CORBA.StructMember("tunnelId",
                                org.omg.CORBA.ORB.init().get_primitive_tc(org.omg.CORBA.TCKind.from_int(3)), null),
                        new org.omg.CORBA.StructMember("tunnelSessionId",
                                org.omg.CORBA.ORB.init().get_primitive_tc(org.omg.CORBA.TCKind.from_int(3)), null),
                        new org.omg.CORBA.StructMember("vrName",
                                org.omg.CORBA.ORB.init().create_string_tc(0), null)});
        }
        return typeCode;
    }

    public static final void insert(final org.omg.CORBA.Any any, final net.jalnero.smgt.sae.sae.TunnelSession s)
    {
        any.type(type());
        final org.omg.CORBA.portable.OutputStream output = any.create_output_stream();
        TunnelSessionHelper.write(output, s);
    }

    public static final net.jalnero.smgt.sae.sae.TunnelSession extract(final org.omg.CORBA.Any any)
    {
        return read(any.create_input_stream());
    }

    public static final String id()
    {
        return "IDL:smgt.jalnero.net/sae/TunnelSession:1.0";
    }

    public static final net.jalnero.smgt.sae.sae.TunnelSession read(final org.omg.CORBA.portable.InputStream input)
    {
        net.jalnero.smgt.sae.sae.TunnelSession result = new net.jalnero.smgt.sae.sae.TunnelSession();
        // read_long returns a 32-bit Java int, and both ids must be read before vrName.
        result.tunnelId = input.read_long();
        result.tunnelSessionId = input.read_long();
        result.vrName = input.read_string();
        return result;
    }

    public static final void write(final org.omg.CORBA.portable.OutputStream output, final net.jalnero.smgt.sae.sae.TunnelSession s)
    {
        // Writes the two ids and then the name, in the order read consumes them.
        output.write_long(s.tunnelId);
        output.write_long(s.tunnelSessionId);
        output.write_string(s.vrName);
    }
}
