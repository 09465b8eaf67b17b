package net.jalnero.smgt.licSvr.licsvc;

/*
 * Stand-in (stubs/): the licence server's CORBA interface as its client uses it, written from the
 * calls in sae/license/LicenseClient. The licence server itself is outside code; see
 * LicenseServerStandIn, which refuses every request.
 */
/** The grant an SAE receives. */
public final class LicenseDataSae extends java.lang.Object implements org.omg.CORBA.portable.IDLEntity {
    public SaeLicenseType type;
    public int granted_units;
    public int chunk_size;
    public int allocate_threshold;
    public int release_threshold;
    public int lease_period;

    public LicenseDataSae() {
    }

    public LicenseDataSae(SaeLicenseType type, int granted_units, int chunk_size, int allocate_threshold, int release_threshold, int lease_period) {
        this.type = type;
        this.granted_units = granted_units;
        this.chunk_size = chunk_size;
        this.allocate_threshold = allocate_threshold;
        this.release_threshold = release_threshold;
        this.lease_period = lease_period;
    }
}
