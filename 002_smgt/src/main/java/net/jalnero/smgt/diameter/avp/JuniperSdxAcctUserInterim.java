/*
 * Represents the Juniper vendor AVP with code 2032, holding raw bytes, or the UTF-8 bytes of a
 * string when built from one.
 */
package net.jalnero.smgt.diameter.avp;

/** The JuniperSdxAcctUserInterim AVP (code 2032, vendor-specific, OctetString). */
public class JuniperSdxAcctUserInterim extends OctetStringType {

    public static final int CODE = 2032;
    public static final Object KEY = DiameterAttributeType.key(CODE, DiameterConstants.JUNIPER_VENDOR_ID);

    public JuniperSdxAcctUserInterim() {
        // The cast selects the byte[] overload, so the data starts as an empty array; plain null
        // would not compile.
        this((byte[]) null);
    }

    public JuniperSdxAcctUserInterim(byte[] value) {
        super(CODE, DiameterConstants.JUNIPER_VENDOR_ID, FLAG_MANDATORY, value);
    }

    public JuniperSdxAcctUserInterim(String value) {
        super(CODE, DiameterConstants.JUNIPER_VENDOR_ID, FLAG_MANDATORY, value);
    }
}
