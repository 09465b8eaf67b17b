/*
 * Represents the Juniper vendor AVP with code 2035, holding raw bytes, or the UTF-8 bytes of a
 * string when built from one.
 */
package net.jalnero.smgt.diameter.avp;

/** The JuniperSdxAuthRequest AVP (code 2035, vendor-specific, OctetString). */
public class JuniperSdxAuthRequest extends OctetStringType {

    public static final int CODE = 2035;
    public static final Object KEY = DiameterAttributeType.key(CODE, DiameterConstants.JUNIPER_VENDOR_ID);

    public JuniperSdxAuthRequest() {
        // Casting null selects the byte[] constructor, which the superclass turns into a
        // zero-length array; bare null would not compile.
        this((byte[]) null);
    }

    public JuniperSdxAuthRequest(byte[] value) {
        super(CODE, DiameterConstants.JUNIPER_VENDOR_ID, FLAG_MANDATORY, value);
    }

    public JuniperSdxAuthRequest(String value) {
        super(CODE, DiameterConstants.JUNIPER_VENDOR_ID, FLAG_MANDATORY, value);
    }
}
