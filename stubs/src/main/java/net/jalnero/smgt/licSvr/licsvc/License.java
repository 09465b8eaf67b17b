package net.jalnero.smgt.licSvr.licsvc;

/*
 * Stand-in (stubs/): the licence server's CORBA interface as its client uses it, written from the
 * calls in sae/license/LicenseClient. The licence server itself is outside code; see
 * LicenseServerStandIn, which refuses every request.
 */
/** A granted licence and the handle that later requests name. */
public final class License extends java.lang.Object implements org.omg.CORBA.portable.IDLEntity {
    public int licenseHandle;
    public LicenseData license_data;

    public License() {
    }

    public License(int licenseHandle, LicenseData license_data) {
        this.licenseHandle = licenseHandle;
        this.license_data = license_data;
    }
}
