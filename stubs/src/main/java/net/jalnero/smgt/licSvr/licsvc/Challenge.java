package net.jalnero.smgt.licSvr.licsvc;

/*
 * Stand-in (stubs/): the licence server's CORBA interface as its client uses it, written from the
 * calls in sae/license/LicenseClient. The licence server itself is outside code; see
 * LicenseServerStandIn, which refuses every request.
 */
/** A challenge sent with every request and answered by the server. */
public final class Challenge extends java.lang.Object implements org.omg.CORBA.portable.IDLEntity {
    public ChallengeData challenge_data;

    public Challenge() {
    }

    public Challenge(ChallengeData challenge_data) {
        this.challenge_data = challenge_data;
    }
}
