package net.jalnero.smgt.licSvr.licsvc;

/*
 * Stand-in (stubs/): the licence server's CORBA interface as its client uses it, written from the
 * calls in sae/license/LicenseClient. The licence server itself is outside code; see
 * LicenseServerStandIn, which refuses every request.
 */
/** The component is not registered with the licence server. */
public final class ComponentNotRegistered extends org.omg.CORBA.UserException implements org.omg.CORBA.portable.IDLEntity {
    public String reason;

    public ComponentNotRegistered() {
        super(ComponentNotRegisteredHelper.id());
    }

    public ComponentNotRegistered(String reason) {
        super(ComponentNotRegisteredHelper.id());
        this.reason = reason;
    }
}
