package net.jalnero.smgt.licSvr.licsvc;

/*
 * Stand-in (stubs/): the licence server's CORBA interface as its client uses it, written from the
 * calls in sae/license/LicenseClient. The licence server itself is outside code; see
 * LicenseServerStandIn, which refuses every request.
 */
/** Grant data, per product. */
public final class LicenseData implements org.omg.CORBA.portable.IDLEntity {
    private LicenseType discriminator;
    private LicenseDataSae lic_data_sae;

    public LicenseType discriminator() {
        return discriminator;
    }

    public LicenseDataSae lic_data_sae() {
        if (discriminator != LicenseType.LT_SDX)
            throw new org.omg.CORBA.BAD_OPERATION();
        return lic_data_sae;
    }

    public void lic_data_sae(LicenseDataSae value) {
        discriminator = LicenseType.LT_SDX;
        lic_data_sae = value;
    }
}
