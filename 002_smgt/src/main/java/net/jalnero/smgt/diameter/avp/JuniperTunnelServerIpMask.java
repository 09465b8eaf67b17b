/*
 * Represents the Juniper vendor AVP with code 2046, holding raw bytes.
 */
package net.jalnero.smgt.diameter.avp;

/** The JuniperTunnelServerIpMask AVP (code 2046, vendor-specific, OctetString). */
public class JuniperTunnelServerIpMask extends OctetStringType {

    public static final int CODE = 2046;
    public static final Object KEY = DiameterAttributeType.key(CODE, DiameterConstants.JUNIPER_VENDOR_ID);

    public JuniperTunnelServerIpMask() {
        this((byte[]) null);
    }

    public JuniperTunnelServerIpMask(byte[] value) {
        super(CODE, DiameterConstants.JUNIPER_VENDOR_ID, FLAG_MANDATORY, value);
    }

    /**
     * The String form stores the UTF-8 bytes of the text as given and does not parse it into mask
     * octets.
     */
    public JuniperTunnelServerIpMask(String value) {
        super(CODE, DiameterConstants.JUNIPER_VENDOR_ID, FLAG_MANDATORY, value);
    }
}
