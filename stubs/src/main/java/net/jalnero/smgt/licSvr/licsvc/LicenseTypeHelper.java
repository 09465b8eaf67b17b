package net.jalnero.smgt.licSvr.licsvc;

/*
 * Stand-in (stubs/): the licence server's CORBA interface as its client uses it, written from the
 * calls in sae/license/LicenseClient. The licence server itself is outside code; see
 * LicenseServerStandIn, which refuses every request.
 */
public final class LicenseTypeHelper {
    private static org.omg.CORBA.TypeCode _type;

    public static void insert(org.omg.CORBA.Any any, LicenseType value) {
        any.type(type());
        write(any.create_output_stream(), value);
    }

    public static LicenseType extract(org.omg.CORBA.Any any) {
        return read(any.create_input_stream());
    }

    public static synchronized org.omg.CORBA.TypeCode type() {
        if (_type == null)
            _type = org.omg.CORBA.ORB.init().create_enum_tc(id(), "LicenseType", new String[] { "LT_NONE", "LT_SDX" });
        return _type;
    }

    public static String id() {
        return "IDL:smgt.jalnero.net/licsvc/LicenseType:1.0";
    }

    public static LicenseType read(org.omg.CORBA.portable.InputStream in) {
        return LicenseType.from_int(in.read_long());
    }

    public static void write(org.omg.CORBA.portable.OutputStream out, LicenseType value) {
        out.write_long(value.value());
    }
}
