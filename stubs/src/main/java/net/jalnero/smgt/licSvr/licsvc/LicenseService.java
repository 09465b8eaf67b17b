package net.jalnero.smgt.licSvr.licsvc;

/*
 * Stand-in (stubs/): the licence server's CORBA interface as its client uses it, written from the
 * calls in sae/license/LicenseClient. The licence server itself is outside code; see
 * LicenseServerStandIn, which refuses every request.
 */
public interface LicenseService extends LicenseServiceOperations, org.omg.CORBA.Object, org.omg.CORBA.portable.IDLEntity {
}
