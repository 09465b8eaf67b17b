/*
 * Represents the Juniper vendor AVP with code 2037, a string stored as UTF-8 bytes, or bytes taken
 * as given.
 */
package net.jalnero.smgt.diameter.avp;

/** The JuniperSdxNasClientName AVP (code 2037, vendor-specific, UTF8String). */
public class JuniperSdxNasClientName extends OctetStringType {

    public static final int CODE = 2037;
    public static final Object KEY = DiameterAttributeType.key(CODE, DiameterConstants.JUNIPER_VENDOR_ID);

    public JuniperSdxNasClientName() {
        // Casting null selects the byte[] constructor, so the value starts as an empty array;
        // plain null would be ambiguous.
        this((byte[]) null);
    }

    public JuniperSdxNasClientName(byte[] value) {
        super(CODE, DiameterConstants.JUNIPER_VENDOR_ID, FLAG_MANDATORY, value);
    }

    public JuniperSdxNasClientName(String value) {
        super(CODE, DiameterConstants.JUNIPER_VENDOR_ID, FLAG_MANDATORY, value);
    }
}
