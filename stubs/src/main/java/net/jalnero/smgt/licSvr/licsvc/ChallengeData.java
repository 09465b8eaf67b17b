package net.jalnero.smgt.licSvr.licsvc;

/*
 * Stand-in (stubs/): the licence server's CORBA interface as its client uses it, written from the
 * calls in sae/license/LicenseClient. The licence server itself is outside code; see
 * LicenseServerStandIn, which refuses every request.
 */
/** One step of the challenge-response exchange; digest is the keyed hash over the other fields. */
public final class ChallengeData extends java.lang.Object implements org.omg.CORBA.portable.IDLEntity {
    public String action;
    public String peerid;
    public long timestamp;
    public long random_number;
    public String digest;

    public ChallengeData() {
    }

    public ChallengeData(String action, String peerid, long timestamp, long random_number, String digest) {
        this.action = action;
        this.peerid = peerid;
        this.timestamp = timestamp;
        this.random_number = random_number;
        this.digest = digest;
    }
}
