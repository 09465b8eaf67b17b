package net.jalnero.smgt.licSvr.licsvc;

/*
 * Stand-in (stubs/): the licence server's CORBA interface as its client uses it, written from the
 * calls in sae/license/LicenseClient. The licence server itself is outside code; see
 * LicenseServerStandIn, which refuses every request.
 */
public final class ChallengeDataHelper {
    private static org.omg.CORBA.TypeCode _type;

    public static void insert(org.omg.CORBA.Any any, ChallengeData value) {
        any.type(type());
        write(any.create_output_stream(), value);
    }

    public static ChallengeData extract(org.omg.CORBA.Any any) {
        return read(any.create_input_stream());
    }

    public static synchronized org.omg.CORBA.TypeCode type() {
        if (_type == null)
            _type = org.omg.CORBA.ORB.init().create_struct_tc(id(), "ChallengeData", new org.omg.CORBA.StructMember[] { new org.omg.CORBA.StructMember("action", org.omg.CORBA.ORB.init().create_string_tc(0), null), new org.omg.CORBA.StructMember("peerid", org.omg.CORBA.ORB.init().create_string_tc(0), null), new org.omg.CORBA.StructMember("timestamp", org.omg.CORBA.ORB.init().get_primitive_tc(org.omg.CORBA.TCKind.tk_longlong), null), new org.omg.CORBA.StructMember("random_number", org.omg.CORBA.ORB.init().get_primitive_tc(org.omg.CORBA.TCKind.tk_longlong), null), new org.omg.CORBA.StructMember("digest", org.omg.CORBA.ORB.init().create_string_tc(0), null) });
        return _type;
    }

    public static String id() {
        return "IDL:smgt.jalnero.net/licsvc/ChallengeData:1.0";
    }

    public static ChallengeData read(org.omg.CORBA.portable.InputStream in) {
        ChallengeData value = new ChallengeData();
        value.action = in.read_string();
        value.peerid = in.read_string();
        value.timestamp = in.read_longlong();
        value.random_number = in.read_longlong();
        value.digest = in.read_string();
        return value;
    }

    public static void write(org.omg.CORBA.portable.OutputStream out, ChallengeData value) {
        out.write_string(value.action);
        out.write_string(value.peerid);
        out.write_longlong(value.timestamp);
        out.write_longlong(value.random_number);
        out.write_string(value.digest);
    }
}
