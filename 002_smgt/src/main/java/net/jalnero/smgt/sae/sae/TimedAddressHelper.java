/*
 * Marshals TimedAddress structs as an ipAddress string followed by a timestamp sent as an unsigned
 * 64-bit integer. read and write use that same order, and insert and extract carry the encoding
 * inside an Any. type() builds the struct TypeCode once and caches it.
 */
package net.jalnero.smgt.sae.sae;

public final class TimedAddressHelper
{
    private static org.omg.CORBA.TypeCode typeCode = null;

    public static final org.omg.CORBA.TypeCode type()
    {
        if (typeCode == null)
        {
            // The member list describes ipAddress and then timestamp, the same order read and
            // write use.
            typeCode = org.omg.CORBA.ORB.init().create_struct_tc(net.jalnero.smgt.sae.sae.TimedAddressHelper.id(), "TimedAddress",
                    new org.omg.CORBA.StructMember[]{
                        new org.omg.CORBA.StructMember("ipAddress",
                                org.omg.CORBA.ORB.init().create_string_tc(0), null),
                        new org.omg.CORBA.StructMember("timestamp",
                                org.omg.CORBA.ORB.init().get_primitive_tc(org.omg.CORBA.TCKind.
                        from_int(24)), null)});
        }
        return typeCode;
    }

    public static final void insert(final org.omg.CORBA.Any any, final net.jalnero.smgt.sae.sae.TimedAddress s)
    {
        any.type(type());
        final org.omg.CORBA.portable.OutputStream output = any.create_output_stream();
        TimedAddressHelper.write(output, s);
    }

    public static final net.jalnero.smgt.sae.sae.TimedAddress extract(final org.omg.CORBA.Any any)
    {
        return read(any.create_input_stream());
    }

    public static final String id()
    {
        return "IDL:smgt.jalnero.net/sae/TimedAddress:1.0";
    }

    public static final net.jalnero.smgt.sae.sae.TimedAddress read(final org.omg.CORBA.portable.InputStream input)
    {
        net.jalnero.smgt.sae.sae.TimedAddress result = new net.jalnero.smgt.sae.sae.TimedAddress();
        result.ipAddress = input.read_string();
        // read_ulonglong returns a Java long, so an unsigned value above Long.MAX_VALUE shows up
        // as negative.
        result.timestamp = input.read_ulonglong();
        return result;
    }

    public static final void write(final org.omg.CORBA.portable.OutputStream output, final net.jalnero.smgt.sae.sae.TimedAddress s)
    {
        // The string is written before the timestamp; read expects this exact sequence.
        output.write_string(s.ipAddress);
        output.write_ulonglong(s.timestamp);
    }
}
