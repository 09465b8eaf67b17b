package net.jalnero.smgt.licSvr.licsvc;

/*
 * Stand-in (stubs/): the licence server's CORBA interface as its client uses it, written from the
 * calls in sae/license/LicenseClient. The licence server itself is outside code; see
 * LicenseServerStandIn, which refuses every request.
 */
/** The licence request an SAE context carries. */
public final class Action implements org.omg.CORBA.portable.IDLEntity {
    public static final int _ACT_OBTAIN = 0;
    public static final Action ACT_OBTAIN = new Action(_ACT_OBTAIN);
    public static final int _ACT_REFRESH = 1;
    public static final Action ACT_REFRESH = new Action(_ACT_REFRESH);
    public static final int _ACT_CHECK = 2;
    public static final Action ACT_CHECK = new Action(_ACT_CHECK);
    public static final int _ACT_RELEASE = 3;
    public static final Action ACT_RELEASE = new Action(_ACT_RELEASE);
    public static final int _ACT_TRANSFER = 4;
    public static final Action ACT_TRANSFER = new Action(_ACT_TRANSFER);
    private final int value;

    private Action(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    public static Action from_int(int value) {
        switch (value) {
        case _ACT_OBTAIN: return ACT_OBTAIN;
        case _ACT_REFRESH: return ACT_REFRESH;
        case _ACT_CHECK: return ACT_CHECK;
        case _ACT_RELEASE: return ACT_RELEASE;
        case _ACT_TRANSFER: return ACT_TRANSFER;
        default: throw new org.omg.CORBA.BAD_PARAM();
        }
    }

    Object readResolve() throws java.io.ObjectStreamException {
        return from_int(value);
    }
}
