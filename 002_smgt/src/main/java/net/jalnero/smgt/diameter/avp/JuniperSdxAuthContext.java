/*
 * Represents the Juniper vendor AVP with code 2034, holding raw bytes, or the UTF-8 bytes of a
 * string when built from one.
 */
package net.jalnero.smgt.diameter.avp;

/** The JuniperSdxAuthContext AVP (code 2034, vendor-specific, OctetString). */
public class JuniperSdxAuthContext extends OctetStringType {

    public static final int CODE = 2034;
    public static final Object KEY = DiameterAttributeType.key(CODE, DiameterConstants.JUNIPER_VENDOR_ID);

    public JuniperSdxAuthContext() {
        // The cast chooses the byte[] overload, so the payload starts empty; plain null would be
        // ambiguous and not compile.
        this((byte[]) null);
    }

    public JuniperSdxAuthContext(byte[] value) {
        super(CODE, DiameterConstants.JUNIPER_VENDOR_ID, FLAG_MANDATORY, value);
    }

    public JuniperSdxAuthContext(String value) {
        super(CODE, DiameterConstants.JUNIPER_VENDOR_ID, FLAG_MANDATORY, value);
    }
}
