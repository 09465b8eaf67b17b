package net.jalnero.smgt.licSvr.licsvc;

/*
 * Stand-in (stubs/): the licence server's CORBA interface as its client uses it, written from the
 * calls in sae/license/LicenseClient. The licence server itself is outside code; see
 * LicenseServerStandIn, which refuses every request.
 */
public final class SaeLicenseTypeHelper {
    private static org.omg.CORBA.TypeCode _type;

    public static void insert(org.omg.CORBA.Any any, SaeLicenseType value) {
        any.type(type());
        write(any.create_output_stream(), value);
    }

    public static SaeLicenseType extract(org.omg.CORBA.Any any) {
        return read(any.create_input_stream());
    }

    public static synchronized org.omg.CORBA.TypeCode type() {
        if (_type == null)
            _type = org.omg.CORBA.ORB.init().create_enum_tc(id(), "SaeLicenseType", new String[] { "SLT_NONE", "SLT_SERVICE_SESSION", "SLT_SSP_SERVICE" });
        return _type;
    }

    public static String id() {
        return "IDL:smgt.jalnero.net/licsvc/SaeLicenseType:1.0";
    }

    public static SaeLicenseType read(org.omg.CORBA.portable.InputStream in) {
        return SaeLicenseType.from_int(in.read_long());
    }

    public static void write(org.omg.CORBA.portable.OutputStream out, SaeLicenseType value) {
        out.write_long(value.value());
    }
}
