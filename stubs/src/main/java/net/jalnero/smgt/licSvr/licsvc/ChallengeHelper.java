package net.jalnero.smgt.licSvr.licsvc;

/*
 * Stand-in (stubs/): the licence server's CORBA interface as its client uses it, written from the
 * calls in sae/license/LicenseClient. The licence server itself is outside code; see
 * LicenseServerStandIn, which refuses every request.
 */
public final class ChallengeHelper {
    private static org.omg.CORBA.TypeCode _type;

    public static void insert(org.omg.CORBA.Any any, Challenge value) {
        any.type(type());
        write(any.create_output_stream(), value);
    }

    public static Challenge extract(org.omg.CORBA.Any any) {
        return read(any.create_input_stream());
    }

    public static synchronized org.omg.CORBA.TypeCode type() {
        if (_type == null)
            _type = org.omg.CORBA.ORB.init().create_struct_tc(id(), "Challenge", new org.omg.CORBA.StructMember[] { new org.omg.CORBA.StructMember("challenge_data", ChallengeDataHelper.type(), null) });
        return _type;
    }

    public static String id() {
        return "IDL:smgt.jalnero.net/licsvc/Challenge:1.0";
    }

    public static Challenge read(org.omg.CORBA.portable.InputStream in) {
        Challenge value = new Challenge();
        value.challenge_data = ChallengeDataHelper.read(in);
        return value;
    }

    public static void write(org.omg.CORBA.portable.OutputStream out, Challenge value) {
        ChallengeDataHelper.write(out, value.challenge_data);
    }
}
