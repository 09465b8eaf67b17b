package net.jalnero.smgt.licSvr.licsvc;

/*
 * Stand-in (stubs/): the licence server's CORBA interface as its client uses it, written from the
 * calls in sae/license/LicenseClient. The licence server itself is outside code; see
 * LicenseServerStandIn, which refuses every request.
 */
public final class LicenseDataHelper {
    private static org.omg.CORBA.TypeCode _type;

    public static void insert(org.omg.CORBA.Any any, LicenseData value) {
        any.type(type());
        write(any.create_output_stream(), value);
    }

    public static LicenseData extract(org.omg.CORBA.Any any) {
        return read(any.create_input_stream());
    }

    public static synchronized org.omg.CORBA.TypeCode type() {
        if (_type == null)
            _type = org.omg.CORBA.ORB.init().create_union_tc(id(), "LicenseData", LicenseTypeHelper.type(), new org.omg.CORBA.UnionMember[] { member() });
        return _type;
    }

    private static org.omg.CORBA.UnionMember member() {
        org.omg.CORBA.Any label = org.omg.CORBA.ORB.init().create_any();
        LicenseTypeHelper.insert(label, LicenseType.LT_SDX);
        return new org.omg.CORBA.UnionMember("lic_data_sae", label, LicenseDataSaeHelper.type(), null);
    }

    public static String id() {
        return "IDL:smgt.jalnero.net/licsvc/LicenseData:1.0";
    }

    public static LicenseData read(org.omg.CORBA.portable.InputStream in) {
        LicenseData value = new LicenseData();
        LicenseType d = LicenseTypeHelper.read(in);
        if (d != LicenseType.LT_SDX)
            throw new org.omg.CORBA.BAD_PARAM("unknown LicenseData branch " + d.value());
        value.lic_data_sae(LicenseDataSaeHelper.read(in));
        return value;
    }

    public static void write(org.omg.CORBA.portable.OutputStream out, LicenseData value) {
        LicenseTypeHelper.write(out, value.discriminator());
        LicenseDataSaeHelper.write(out, value.lic_data_sae());
    }
}
