package net.jalnero.smgt.licSvr.licsvc;

/*
 * Stand-in (stubs/): the licence server's CORBA interface as its client uses it, written from the
 * calls in sae/license/LicenseClient. The licence server itself is outside code; see
 * LicenseServerStandIn, which refuses every request.
 */
/** What an SAE asks for: action, virtual router, licence type and quantity. */
public final class LicenseContextSae extends java.lang.Object implements org.omg.CORBA.portable.IDLEntity {
    public LicenseType product_type;
    public String sae_version;
    public String host_id;
    public Action action;
    public String vr_id;
    public SaeLicenseType license_type;
    public int quantity;

    public LicenseContextSae() {
    }

    public LicenseContextSae(LicenseType product_type, String sae_version, String host_id, Action action, String vr_id, SaeLicenseType license_type, int quantity) {
        this.product_type = product_type;
        this.sae_version = sae_version;
        this.host_id = host_id;
        this.action = action;
        this.vr_id = vr_id;
        this.license_type = license_type;
        this.quantity = quantity;
    }
}
