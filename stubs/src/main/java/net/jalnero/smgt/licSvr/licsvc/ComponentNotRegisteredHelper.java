package net.jalnero.smgt.licSvr.licsvc;

/*
 * Stand-in (stubs/): the licence server's CORBA interface as its client uses it, written from the
 * calls in sae/license/LicenseClient. The licence server itself is outside code; see
 * LicenseServerStandIn, which refuses every request.
 */
public final class ComponentNotRegisteredHelper {
    private static org.omg.CORBA.TypeCode _type;

    public static void insert(org.omg.CORBA.Any any, ComponentNotRegistered value) {
        any.type(type());
        write(any.create_output_stream(), value);
    }

    public static ComponentNotRegistered extract(org.omg.CORBA.Any any) {
        return read(any.create_input_stream());
    }

    public static synchronized org.omg.CORBA.TypeCode type() {
        if (_type == null)
            _type = org.omg.CORBA.ORB.init().create_exception_tc(id(), "ComponentNotRegistered", new org.omg.CORBA.StructMember[] { new org.omg.CORBA.StructMember("reason", org.omg.CORBA.ORB.init().create_string_tc(0), null) });
        return _type;
    }

    public static String id() {
        return "IDL:smgt.jalnero.net/licsvc/ComponentNotRegistered:1.0";
    }

    public static ComponentNotRegistered read(org.omg.CORBA.portable.InputStream in) {
        ComponentNotRegistered value = new ComponentNotRegistered();
        in.read_string();
        value.reason = in.read_string();
        return value;
    }

    public static void write(org.omg.CORBA.portable.OutputStream out, ComponentNotRegistered value) {
        out.write_string(id());
        out.write_string(value.reason);
    }
}
