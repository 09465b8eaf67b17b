package net.jalnero.smgt.licSvr.licsvc;

/*
 * Stand-in (stubs/): the licence server's CORBA interface as its client uses it, written from the
 * calls in sae/license/LicenseClient. The licence server itself is outside code; see
 * LicenseServerStandIn, which refuses every request.
 */
public interface LicenseServiceOperations {
    License start_use(HeaderHolder header, LicenseContext context) throws AuthenticationRequired, ComponentNotRegistered;
    License check_use(HeaderHolder header, int handle, LicenseContext context) throws AuthenticationRequired, ComponentNotRegistered, InvalidHandle;
    void end_use(HeaderHolder header, int handle, LicenseContext context) throws AuthenticationRequired, ComponentNotRegistered, InvalidHandle;
    License transfer_grants(HeaderHolder header, LicenseContext context) throws AuthenticationRequired, ComponentNotRegistered, InvalidHandle;
}
