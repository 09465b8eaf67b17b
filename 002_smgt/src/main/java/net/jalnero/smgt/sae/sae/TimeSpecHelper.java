/*
 * Converts TimeSpec structs to and from their CORBA wire form: seven string fields, year through
 * extension, written and read in one fixed order. insert and extract wrap the same encoding in an
 * Any. type() builds a struct TypeCode listing those fields in that order, then caches it for
 * later calls.
 */
package net.jalnero.smgt.sae.sae;

public final class TimeSpecHelper
{
    private static org.omg.CORBA.TypeCode typeCode = null;

    public static final org.omg.CORBA.TypeCode type()
    {
        if (typeCode == null)
        {
            // Each create_string_tc(0) declares an unbounded string. The member order here must
            // match the order used by read and write so that the TypeCode describes the bytes in
            // an Any.
            typeCode = org.omg.CORBA.ORB.init().create_struct_tc(net.jalnero.smgt.sae.sae.TimeSpecHelper.id(), "TimeSpec",
                    new org.omg.CORBA.StructMember[]{
                        new org.omg.CORBA.StructMember("year",
                                org.omg.CORBA.ORB.init().create_string_tc(0), null),
                        new org.omg.CORBA.StructMember("month",
                                org.omg.CORBA.ORB.init().create_string_tc(0), null),
                        new org.omg.CORBA.StructMember("dayOfMonth",
                                org.omg.CORBA.ORB.init().create_string_tc(0), null),
                        new org.omg.CORBA.StructMember("dayOfWeek",
                                org.omg.CORBA.ORB.init().create_string_tc(0), null),
                        new org.omg.CORBA.StructMember("hour",
                                org.omg.CORBA.ORB.init().create_string_tc(0), null),
                        new org.omg.CORBA.StructMember("minute",
                                org.omg.CORBA.ORB.init().create_string_tc(0), null),
                        new org.omg.CORBA.StructMember("extension",
                                org.omg.CORBA.ORB.init().create_string_tc(0), null)});
        }
        return typeCode;
    }

    public static final void insert(final org.omg.CORBA.Any any, final net.jalnero.smgt.sae.sae.TimeSpec s)
    {
        any.type(type());
        final org.omg.CORBA.portable.OutputStream output = any.create_output_stream();
        TimeSpecHelper.write(output, s);
    }

    public static final net.jalnero.smgt.sae.sae.TimeSpec extract(final org.omg.CORBA.Any any)
    {
        return read(any.create_input_stream());
    }

    public static final String id()
    {
        return "IDL:smgt.jalnero.net/sae/TimeSpec:1.0";
    }

    public static final net.jalnero.smgt.sae.sae.TimeSpec read(final org.omg.CORBA.portable.InputStream input)
    {
        // Fields are read in exactly the order write emits them. Reordering either side would put
        // values into the wrong fields, for instance hour into dayOfWeek.
        net.jalnero.smgt.sae.sae.TimeSpec result = new net.jalnero.smgt.sae.sae.TimeSpec();
        result.year = input.read_string();
        result.month = input.read_string();
        result.dayOfMonth = input.read_string();
        result.dayOfWeek = input.read_string();
        result.hour = input.read_string();
        result.minute = input.read_string();
        result.extension = input.read_string();
        return result;
    }

    public static final void write(final org.omg.CORBA.portable.OutputStream output, final net.jalnero.smgt.sae.sae.TimeSpec s)
    {
        // Every field, including numeric-looking ones such as hour and minute, is sent as a narrow
        // string. These seven calls must stay in step with read.
        output.write_string(s.year);
        output.write_string(s.month);
        output.write_string(s.dayOfMonth);
        output.write_string(s.dayOfWeek);
        output.write_string(s.hour);
        output.write_string(s.minute);
        output.write_string(s.extension);
    }
}
