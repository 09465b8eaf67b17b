/*
 * Represents the Juniper vendor AVP with code 2040, a string stored as UTF-8 bytes, or bytes taken
 * as given.
 */
package net.jalnero.smgt.diameter.avp;

/** The JuniperServiceBundle AVP (code 2040, vendor-specific, UTF8String). */
public class JuniperServiceBundle extends OctetStringType {

    public static final int CODE = 2040;
    public static final Object KEY = DiameterAttributeType.key(CODE, DiameterConstants.JUNIPER_VENDOR_ID);

    public JuniperServiceBundle() {
        // The cast picks the byte[] overload, so the payload starts as an empty array; a bare null
        // would be ambiguous.
        this((byte[]) null);
    }

    public JuniperServiceBundle(byte[] value) {
        super(CODE, DiameterConstants.JUNIPER_VENDOR_ID, FLAG_MANDATORY, value);
    }

    public JuniperServiceBundle(String value) {
        super(CODE, DiameterConstants.JUNIPER_VENDOR_ID, FLAG_MANDATORY, value);
    }
}
