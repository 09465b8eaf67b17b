/*
 * Represents the Juniper vendor AVP with code 2036, holding raw bytes, or the UTF-8 bytes of a
 * string when built from one.
 */
package net.jalnero.smgt.diameter.avp;

/** The JuniperSdxAuthResponse AVP (code 2036, vendor-specific, OctetString). */
public class JuniperSdxAuthResponse extends OctetStringType {

    public static final int CODE = 2036;
    public static final Object KEY = DiameterAttributeType.key(CODE, DiameterConstants.JUNIPER_VENDOR_ID);

    public JuniperSdxAuthResponse() {
        // The cast picks the byte[] overload, whose null becomes an empty array; a bare null would
        // be ambiguous.
        this((byte[]) null);
    }

    public JuniperSdxAuthResponse(byte[] value) {
        super(CODE, DiameterConstants.JUNIPER_VENDOR_ID, FLAG_MANDATORY, value);
    }

    public JuniperSdxAuthResponse(String value) {
        super(CODE, DiameterConstants.JUNIPER_VENDOR_ID, FLAG_MANDATORY, value);
    }
}
