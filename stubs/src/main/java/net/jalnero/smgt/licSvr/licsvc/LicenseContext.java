package net.jalnero.smgt.licSvr.licsvc;

/*
 * Stand-in (stubs/): the licence server's CORBA interface as its client uses it, written from the
 * calls in sae/license/LicenseClient. The licence server itself is outside code; see
 * LicenseServerStandIn, which refuses every request.
 */
/** Request context, per product. */
public final class LicenseContext implements org.omg.CORBA.portable.IDLEntity {
    private LicenseType discriminator;
    private LicenseContextSae lic_context_sae;

    public LicenseType discriminator() {
        return discriminator;
    }

    public LicenseContextSae lic_context_sae() {
        if (discriminator != LicenseType.LT_SDX)
            throw new org.omg.CORBA.BAD_OPERATION();
        return lic_context_sae;
    }

    public void lic_context_sae(LicenseContextSae value) {
        discriminator = LicenseType.LT_SDX;
        lic_context_sae = value;
    }
}
