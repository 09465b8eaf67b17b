package net.jalnero.smgt.licSvr.licsvc;

/*
 * Stand-in (stubs/): the licence server's CORBA interface as its client uses it, written from the
 * calls in sae/license/LicenseClient. The licence server itself is outside code; see
 * LicenseServerStandIn, which refuses every request.
 */
public final class HeaderHelper {
    private static org.omg.CORBA.TypeCode _type;

    public static void insert(org.omg.CORBA.Any any, Header value) {
        any.type(type());
        write(any.create_output_stream(), value);
    }

    public static Header extract(org.omg.CORBA.Any any) {
        return read(any.create_input_stream());
    }

    public static synchronized org.omg.CORBA.TypeCode type() {
        if (_type == null)
            _type = org.omg.CORBA.ORB.init().create_struct_tc(id(), "Header", new org.omg.CORBA.StructMember[] { new org.omg.CORBA.StructMember("vendor", org.omg.CORBA.ORB.init().create_string_tc(0), null), new org.omg.CORBA.StructMember("component", ComponentTypeHelper.type(), null), new org.omg.CORBA.StructMember("release", org.omg.CORBA.ORB.init().create_string_tc(0), null), new org.omg.CORBA.StructMember("challenge", ChallengeHelper.type(), null) });
        return _type;
    }

    public static String id() {
        return "IDL:smgt.jalnero.net/licsvc/Header:1.0";
    }

    public static Header read(org.omg.CORBA.portable.InputStream in) {
        Header value = new Header();
        value.vendor = in.read_string();
        value.component = ComponentTypeHelper.read(in);
        value.release = in.read_string();
        value.challenge = ChallengeHelper.read(in);
        return value;
    }

    public static void write(org.omg.CORBA.portable.OutputStream out, Header value) {
        out.write_string(value.vendor);
        ComponentTypeHelper.write(out, value.component);
        out.write_string(value.release);
        ChallengeHelper.write(out, value.challenge);
    }
}
