/*
 * Represents the Juniper vendor AVP with code 2047, a string stored as UTF-8 bytes, or bytes taken
 * as given.
 */
package net.jalnero.smgt.diameter.avp;

/** The JuniperUserSessionId AVP (code 2047, vendor-specific, UTF8String). */
public class JuniperUserSessionId extends OctetStringType {

    public static final int CODE = 2047;
    public static final Object KEY = DiameterAttributeType.key(CODE, DiameterConstants.JUNIPER_VENDOR_ID);

    public JuniperUserSessionId() {
        // The cast picks the byte[] overload, so the payload starts as an empty array; plain null
        // would not compile.
        this((byte[]) null);
    }

    public JuniperUserSessionId(byte[] value) {
        super(CODE, DiameterConstants.JUNIPER_VENDOR_ID, FLAG_MANDATORY, value);
    }

    public JuniperUserSessionId(String value) {
        super(CODE, DiameterConstants.JUNIPER_VENDOR_ID, FLAG_MANDATORY, value);
    }
}
