package net.jalnero.smgt.licSvr.licsvc;

/*
 * Stand-in (stubs/): the licence server's CORBA interface as its client uses it, written from the
 * calls in sae/license/LicenseClient. The licence server itself is outside code; see
 * LicenseServerStandIn, which refuses every request.
 */
/** What an SAE licence counts: service sessions or SSP services. */
public final class SaeLicenseType implements org.omg.CORBA.portable.IDLEntity {
    public static final int _SLT_NONE = 0;
    public static final SaeLicenseType SLT_NONE = new SaeLicenseType(_SLT_NONE);
    public static final int _SLT_SERVICE_SESSION = 1;
    public static final SaeLicenseType SLT_SERVICE_SESSION = new SaeLicenseType(_SLT_SERVICE_SESSION);
    public static final int _SLT_SSP_SERVICE = 2;
    public static final SaeLicenseType SLT_SSP_SERVICE = new SaeLicenseType(_SLT_SSP_SERVICE);
    private final int value;

    private SaeLicenseType(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    public static SaeLicenseType from_int(int value) {
        switch (value) {
        case _SLT_NONE: return SLT_NONE;
        case _SLT_SERVICE_SESSION: return SLT_SERVICE_SESSION;
        case _SLT_SSP_SERVICE: return SLT_SSP_SERVICE;
        default: throw new org.omg.CORBA.BAD_PARAM();
        }
    }

    Object readResolve() throws java.io.ObjectStreamException {
        return from_int(value);
    }
}
