package net.jalnero.smgt.licSvr.licsvc;

/*
 * Stand-in (stubs/): the licence server's CORBA interface as its client uses it, written from the
 * calls in sae/license/LicenseClient. The licence server itself is outside code; see
 * LicenseServerStandIn, which refuses every request.
 */
public final class LicenseDataSaeHelper {
    private static org.omg.CORBA.TypeCode _type;

    public static void insert(org.omg.CORBA.Any any, LicenseDataSae value) {
        any.type(type());
        write(any.create_output_stream(), value);
    }

    public static LicenseDataSae extract(org.omg.CORBA.Any any) {
        return read(any.create_input_stream());
    }

    public static synchronized org.omg.CORBA.TypeCode type() {
        if (_type == null)
            _type = org.omg.CORBA.ORB.init().create_struct_tc(id(), "LicenseDataSae", new org.omg.CORBA.StructMember[] { new org.omg.CORBA.StructMember("type", SaeLicenseTypeHelper.type(), null), new org.omg.CORBA.StructMember("granted_units", org.omg.CORBA.ORB.init().get_primitive_tc(org.omg.CORBA.TCKind.tk_long), null), new org.omg.CORBA.StructMember("chunk_size", org.omg.CORBA.ORB.init().get_primitive_tc(org.omg.CORBA.TCKind.tk_long), null), new org.omg.CORBA.StructMember("allocate_threshold", org.omg.CORBA.ORB.init().get_primitive_tc(org.omg.CORBA.TCKind.tk_long), null), new org.omg.CORBA.StructMember("release_threshold", org.omg.CORBA.ORB.init().get_primitive_tc(org.omg.CORBA.TCKind.tk_long), null), new org.omg.CORBA.StructMember("lease_period", org.omg.CORBA.ORB.init().get_primitive_tc(org.omg.CORBA.TCKind.tk_long), null) });
        return _type;
    }

    public static String id() {
        return "IDL:smgt.jalnero.net/licsvc/LicenseDataSae:1.0";
    }

    public static LicenseDataSae read(org.omg.CORBA.portable.InputStream in) {
        LicenseDataSae value = new LicenseDataSae();
        value.type = SaeLicenseTypeHelper.read(in);
        value.granted_units = in.read_long();
        value.chunk_size = in.read_long();
        value.allocate_threshold = in.read_long();
        value.release_threshold = in.read_long();
        value.lease_period = in.read_long();
        return value;
    }

    public static void write(org.omg.CORBA.portable.OutputStream out, LicenseDataSae value) {
        SaeLicenseTypeHelper.write(out, value.type);
        out.write_long(value.granted_units);
        out.write_long(value.chunk_size);
        out.write_long(value.allocate_threshold);
        out.write_long(value.release_threshold);
        out.write_long(value.lease_period);
    }
}
