package net.jalnero.smgt.licSvr.licsvc;

/*
 * Stand-in (stubs/): the licence server's CORBA interface as its client uses it, written from the
 * calls in sae/license/LicenseClient. The licence server itself is outside code; see
 * LicenseServerStandIn, which refuses every request.
 */
public final class LicenseServiceHelper {
    public static String id() {
        return "IDL:smgt.jalnero.net/licsvc/LicenseService:1.0";
    }

    public static org.omg.CORBA.TypeCode type() {
        return org.omg.CORBA.ORB.init().create_interface_tc(id(), "LicenseService");
    }

    public static LicenseService read(org.omg.CORBA.portable.InputStream in) {
        return narrow(in.read_Object());
    }

    public static void write(org.omg.CORBA.portable.OutputStream out, LicenseService value) {
        out.write_Object(value);
    }

    public static LicenseService narrow(org.omg.CORBA.Object obj) {
        if (obj == null)
            return null;
        if (obj instanceof LicenseService)
            return (LicenseService) obj;
        if (!obj._is_a(id()))
            throw new org.omg.CORBA.BAD_PARAM("Narrow failed");
        _LicenseServiceStub stub = new _LicenseServiceStub();
        stub._set_delegate(((org.omg.CORBA.portable.ObjectImpl) obj)._get_delegate());
        return stub;
    }
}
