package net.jalnero.smgt.licSvr.licsvc;

/*
 * Stand-in (stubs/): the licence server's CORBA interface as its client uses it, written from the
 * calls in sae/license/LicenseClient. The licence server itself is outside code; see
 * LicenseServerStandIn, which refuses every request.
 */
public final class LicenseContextHelper {
    private static org.omg.CORBA.TypeCode _type;

    public static void insert(org.omg.CORBA.Any any, LicenseContext value) {
        any.type(type());
        write(any.create_output_stream(), value);
    }

    public static LicenseContext extract(org.omg.CORBA.Any any) {
        return read(any.create_input_stream());
    }

    public static synchronized org.omg.CORBA.TypeCode type() {
        if (_type == null)
            _type = org.omg.CORBA.ORB.init().create_union_tc(id(), "LicenseContext", LicenseTypeHelper.type(), new org.omg.CORBA.UnionMember[] { member() });
        return _type;
    }

    private static org.omg.CORBA.UnionMember member() {
        org.omg.CORBA.Any label = org.omg.CORBA.ORB.init().create_any();
        LicenseTypeHelper.insert(label, LicenseType.LT_SDX);
        return new org.omg.CORBA.UnionMember("lic_context_sae", label, LicenseContextSaeHelper.type(), null);
    }

    public static String id() {
        return "IDL:smgt.jalnero.net/licsvc/LicenseContext:1.0";
    }

    public static LicenseContext read(org.omg.CORBA.portable.InputStream in) {
        LicenseContext value = new LicenseContext();
        LicenseType d = LicenseTypeHelper.read(in);
        if (d != LicenseType.LT_SDX)
            throw new org.omg.CORBA.BAD_PARAM("unknown LicenseContext branch " + d.value());
        value.lic_context_sae(LicenseContextSaeHelper.read(in));
        return value;
    }

    public static void write(org.omg.CORBA.portable.OutputStream out, LicenseContext value) {
        LicenseTypeHelper.write(out, value.discriminator());
        LicenseContextSaeHelper.write(out, value.lic_context_sae());
    }
}
