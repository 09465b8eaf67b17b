package net.jalnero.smgt.licSvr.licsvc;

/*
 * Stand-in (stubs/): the licence server's CORBA interface as its client uses it, written from the
 * calls in sae/license/LicenseClient. The licence server itself is outside code; see
 * LicenseServerStandIn, which refuses every request.
 */
/** The request did not authenticate (no or a wrong challenge response). */
public final class AuthenticationRequired extends org.omg.CORBA.UserException implements org.omg.CORBA.portable.IDLEntity {
    public String reason;

    public AuthenticationRequired() {
        super(AuthenticationRequiredHelper.id());
    }

    public AuthenticationRequired(String reason) {
        super(AuthenticationRequiredHelper.id());
        this.reason = reason;
    }
}
