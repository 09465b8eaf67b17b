package net.jalnero.smgt.licSvr.licsvc;

/*
 * Stand-in (stubs/): the licence server's CORBA interface as its client uses it, written from the
 * calls in sae/license/LicenseClient. The licence server itself is outside code; see
 * LicenseServerStandIn, which refuses every request.
 */
/** The licence handle is unknown to the server. */
public final class InvalidHandle extends org.omg.CORBA.UserException implements org.omg.CORBA.portable.IDLEntity {
    public String reason;

    public InvalidHandle() {
        super(InvalidHandleHelper.id());
    }

    public InvalidHandle(String reason) {
        super(InvalidHandleHelper.id());
        this.reason = reason;
    }
}
