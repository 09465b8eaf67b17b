/*
 * Represents the Juniper vendor AVP with code 2030, holding raw bytes, or the UTF-8 bytes of a
 * string when built from one.
 */
package net.jalnero.smgt.diameter.avp;

/** The JuniperSdxAcctServiceInterim AVP (code 2030, vendor-specific, OctetString). */
public class JuniperSdxAcctServiceInterim extends OctetStringType {

    public static final int CODE = 2030;
    public static final Object KEY = DiameterAttributeType.key(CODE, DiameterConstants.JUNIPER_VENDOR_ID);

    public JuniperSdxAcctServiceInterim() {
        // The cast chooses the byte[] overload, so the payload starts as a zero-length array;
        // plain null would not compile.
        this((byte[]) null);
    }

    public JuniperSdxAcctServiceInterim(byte[] value) {
        super(CODE, DiameterConstants.JUNIPER_VENDOR_ID, FLAG_MANDATORY, value);
    }

    public JuniperSdxAcctServiceInterim(String value) {
        super(CODE, DiameterConstants.JUNIPER_VENDOR_ID, FLAG_MANDATORY, value);
    }
}
