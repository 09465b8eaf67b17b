package net.jalnero.smgt.diameter.avp;

/** The JuniperTunnelId AVP (code 2045, vendor-specific, UTF8String). */
public class JuniperTunnelId extends OctetStringType {

    public static final int CODE = 2045;
    public static final Object KEY = DiameterAttributeType.key(CODE, DiameterConstants.JUNIPER_VENDOR_ID);

    public JuniperTunnelId() {
        this((byte[]) null);
    }

    public JuniperTunnelId(byte[] value) {
        super(CODE, DiameterConstants.JUNIPER_VENDOR_ID, FLAG_MANDATORY, value);
    }

    public JuniperTunnelId(String value) {
        super(CODE, DiameterConstants.JUNIPER_VENDOR_ID, FLAG_MANDATORY, value);
    }
}
