/*
 * Represents the Juniper vendor AVP with code 2031, holding raw bytes, or the UTF-8 bytes of a
 * string when built from one.
 */
package net.jalnero.smgt.diameter.avp;

/** The JuniperSdxAcctServiceStart AVP (code 2031, vendor-specific, OctetString). */
public class JuniperSdxAcctServiceStart extends OctetStringType {

    public static final int CODE = 2031;
    public static final Object KEY = DiameterAttributeType.key(CODE, DiameterConstants.JUNIPER_VENDOR_ID);

    public JuniperSdxAcctServiceStart() {
        // Casting null picks the byte[] constructor, which the superclass turns into an empty
        // array; bare null would be ambiguous.
        this((byte[]) null);
    }

    public JuniperSdxAcctServiceStart(byte[] value) {
        super(CODE, DiameterConstants.JUNIPER_VENDOR_ID, FLAG_MANDATORY, value);
    }

    public JuniperSdxAcctServiceStart(String value) {
        super(CODE, DiameterConstants.JUNIPER_VENDOR_ID, FLAG_MANDATORY, value);
    }
}
