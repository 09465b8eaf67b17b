package net.jalnero.smgt.licSvr.licsvc;

/*
 * Stand-in (stubs/): the licence server's CORBA interface as its client uses it, written from the
 * calls in sae/license/LicenseClient. The licence server itself is outside code; see
 * LicenseServerStandIn, which refuses every request.
 */
public final class LicenseHelper {
    private static org.omg.CORBA.TypeCode _type;

    public static void insert(org.omg.CORBA.Any any, License value) {
        any.type(type());
        write(any.create_output_stream(), value);
    }

    public static License extract(org.omg.CORBA.Any any) {
        return read(any.create_input_stream());
    }

    public static synchronized org.omg.CORBA.TypeCode type() {
        if (_type == null)
            _type = org.omg.CORBA.ORB.init().create_struct_tc(id(), "License", new org.omg.CORBA.StructMember[] { new org.omg.CORBA.StructMember("licenseHandle", org.omg.CORBA.ORB.init().get_primitive_tc(org.omg.CORBA.TCKind.tk_long), null), new org.omg.CORBA.StructMember("license_data", LicenseDataHelper.type(), null) });
        return _type;
    }

    public static String id() {
        return "IDL:smgt.jalnero.net/licsvc/License:1.0";
    }

    public static License read(org.omg.CORBA.portable.InputStream in) {
        License value = new License();
        value.licenseHandle = in.read_long();
        value.license_data = LicenseDataHelper.read(in);
        return value;
    }

    public static void write(org.omg.CORBA.portable.OutputStream out, License value) {
        out.write_long(value.licenseHandle);
        LicenseDataHelper.write(out, value.license_data);
    }
}
