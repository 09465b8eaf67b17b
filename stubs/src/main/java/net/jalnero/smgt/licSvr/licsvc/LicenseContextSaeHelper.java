package net.jalnero.smgt.licSvr.licsvc;

/*
 * Stand-in (stubs/): the licence server's CORBA interface as its client uses it, written from the
 * calls in sae/license/LicenseClient. The licence server itself is outside code; see
 * LicenseServerStandIn, which refuses every request.
 */
public final class LicenseContextSaeHelper {
    private static org.omg.CORBA.TypeCode _type;

    public static void insert(org.omg.CORBA.Any any, LicenseContextSae value) {
        any.type(type());
        write(any.create_output_stream(), value);
    }

    public static LicenseContextSae extract(org.omg.CORBA.Any any) {
        return read(any.create_input_stream());
    }

    public static synchronized org.omg.CORBA.TypeCode type() {
        if (_type == null)
            _type = org.omg.CORBA.ORB.init().create_struct_tc(id(), "LicenseContextSae", new org.omg.CORBA.StructMember[] { new org.omg.CORBA.StructMember("product_type", LicenseTypeHelper.type(), null), new org.omg.CORBA.StructMember("sae_version", org.omg.CORBA.ORB.init().create_string_tc(0), null), new org.omg.CORBA.StructMember("host_id", org.omg.CORBA.ORB.init().create_string_tc(0), null), new org.omg.CORBA.StructMember("action", ActionHelper.type(), null), new org.omg.CORBA.StructMember("vr_id", org.omg.CORBA.ORB.init().create_string_tc(0), null), new org.omg.CORBA.StructMember("license_type", SaeLicenseTypeHelper.type(), null), new org.omg.CORBA.StructMember("quantity", org.omg.CORBA.ORB.init().get_primitive_tc(org.omg.CORBA.TCKind.tk_long), null) });
        return _type;
    }

    public static String id() {
        return "IDL:smgt.jalnero.net/licsvc/LicenseContextSae:1.0";
    }

    public static LicenseContextSae read(org.omg.CORBA.portable.InputStream in) {
        LicenseContextSae value = new LicenseContextSae();
        value.product_type = LicenseTypeHelper.read(in);
        value.sae_version = in.read_string();
        value.host_id = in.read_string();
        value.action = ActionHelper.read(in);
        value.vr_id = in.read_string();
        value.license_type = SaeLicenseTypeHelper.read(in);
        value.quantity = in.read_long();
        return value;
    }

    public static void write(org.omg.CORBA.portable.OutputStream out, LicenseContextSae value) {
        LicenseTypeHelper.write(out, value.product_type);
        out.write_string(value.sae_version);
        out.write_string(value.host_id);
        ActionHelper.write(out, value.action);
        out.write_string(value.vr_id);
        SaeLicenseTypeHelper.write(out, value.license_type);
        out.write_long(value.quantity);
    }
}
