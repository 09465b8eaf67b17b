package net.jalnero.smgt.licSvr.licsvc;

/*
 * Stand-in (stubs/): the licence server's CORBA interface as its client uses it, written from the
 * calls in sae/license/LicenseClient. The licence server itself is outside code; see
 * LicenseServerStandIn, which refuses every request.
 */
/** Product the licence is asked for; the SAE sends LT_SDX for product type "SDX". */
public final class LicenseType implements org.omg.CORBA.portable.IDLEntity {
    public static final int _LT_NONE = 0;
    public static final LicenseType LT_NONE = new LicenseType(_LT_NONE);
    public static final int _LT_SDX = 1;
    public static final LicenseType LT_SDX = new LicenseType(_LT_SDX);
    private final int value;

    private LicenseType(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    public static LicenseType from_int(int value) {
        switch (value) {
        case _LT_NONE: return LT_NONE;
        case _LT_SDX: return LT_SDX;
        default: throw new org.omg.CORBA.BAD_PARAM();
        }
    }

    Object readResolve() throws java.io.ObjectStreamException {
        return from_int(value);
    }
}
