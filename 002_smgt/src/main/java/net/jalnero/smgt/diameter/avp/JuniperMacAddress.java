/*
 * Represents the Juniper vendor AVP with code 2017, holding raw bytes.
 */
package net.jalnero.smgt.diameter.avp;

/** The JuniperMacAddress AVP (code 2017, vendor-specific, OctetString). */
public class JuniperMacAddress extends OctetStringType {

    public static final int CODE = 2017;
    public static final Object KEY = DiameterAttributeType.key(CODE, DiameterConstants.JUNIPER_VENDOR_ID);

    public JuniperMacAddress() {
        this((byte[]) null);
    }

    public JuniperMacAddress(byte[] value) {
        super(CODE, DiameterConstants.JUNIPER_VENDOR_ID, FLAG_MANDATORY, value);
    }

    /**
     * The String form stores the UTF-8 bytes of the text as they are and does not parse it into
     * address octets.
     */
    public JuniperMacAddress(String value) {
        super(CODE, DiameterConstants.JUNIPER_VENDOR_ID, FLAG_MANDATORY, value);
    }
}
