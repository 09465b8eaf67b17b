package net.jalnero.smgt.licSvr.licsvc;

/*
 * Stand-in (stubs/): the licence server's CORBA interface as its client uses it, written from the
 * calls in sae/license/LicenseClient. The licence server itself is outside code; see
 * LicenseServerStandIn, which refuses every request.
 */
/** Header of every request: who asks and its challenge. */
public final class Header extends java.lang.Object implements org.omg.CORBA.portable.IDLEntity {
    public String vendor;
    public ComponentType component;
    public String release;
    public Challenge challenge;

    public Header() {
    }

    public Header(String vendor, ComponentType component, String release, Challenge challenge) {
        this.vendor = vendor;
        this.component = component;
        this.release = release;
        this.challenge = challenge;
    }
}
