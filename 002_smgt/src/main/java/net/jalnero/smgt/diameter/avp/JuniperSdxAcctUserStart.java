/*
 * Represents the Juniper vendor AVP with code 2033, holding raw bytes, or the UTF-8 bytes of a
 * string when built from one.
 */
package net.jalnero.smgt.diameter.avp;

/** The JuniperSdxAcctUserStart AVP (code 2033, vendor-specific, OctetString). */
public class JuniperSdxAcctUserStart extends OctetStringType {

    public static final int CODE = 2033;
    public static final Object KEY = DiameterAttributeType.key(CODE, DiameterConstants.JUNIPER_VENDOR_ID);

    public JuniperSdxAcctUserStart() {
        // Casting null picks the byte[] constructor, whose null becomes an empty array; a bare
        // null would be ambiguous.
        this((byte[]) null);
    }

    public JuniperSdxAcctUserStart(byte[] value) {
        super(CODE, DiameterConstants.JUNIPER_VENDOR_ID, FLAG_MANDATORY, value);
    }

    public JuniperSdxAcctUserStart(String value) {
        super(CODE, DiameterConstants.JUNIPER_VENDOR_ID, FLAG_MANDATORY, value);
    }
}
