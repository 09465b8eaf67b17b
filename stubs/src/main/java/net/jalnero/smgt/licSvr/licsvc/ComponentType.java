package net.jalnero.smgt.licSvr.licsvc;

/*
 * Stand-in (stubs/): the licence server's CORBA interface as its client uses it, written from the
 * calls in sae/license/LicenseClient. The licence server itself is outside code; see
 * LicenseServerStandIn, which refuses every request.
 */
/** The kind of component that talks to the licence server; the SAE sends CT_SAE. */
public final class ComponentType implements org.omg.CORBA.portable.IDLEntity {
    public static final int _CT_LICENSE_SERVER = 0;
    public static final ComponentType CT_LICENSE_SERVER = new ComponentType(_CT_LICENSE_SERVER);
    public static final int _CT_SAE = 1;
    public static final ComponentType CT_SAE = new ComponentType(_CT_SAE);
    private final int value;

    private ComponentType(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    public static ComponentType from_int(int value) {
        switch (value) {
        case _CT_LICENSE_SERVER: return CT_LICENSE_SERVER;
        case _CT_SAE: return CT_SAE;
        default: throw new org.omg.CORBA.BAD_PARAM();
        }
    }

    Object readResolve() throws java.io.ObjectStreamException {
        return from_int(value);
    }
}
