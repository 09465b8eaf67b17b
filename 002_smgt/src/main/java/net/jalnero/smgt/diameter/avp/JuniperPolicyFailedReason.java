/*
 * Represents the Juniper vendor AVP with code 2022, holding bytes or a UTF-8 encoded string, and
 * JuniperPolicyFailed reads it back by KEY.
 */
package net.jalnero.smgt.diameter.avp;

/** The JuniperPolicyFailedReason AVP (code 2022, vendor-specific, UTF8String). */
public class JuniperPolicyFailedReason extends OctetStringType {

    public static final int CODE = 2022;
    public static final Object KEY = DiameterAttributeType.key(CODE, DiameterConstants.JUNIPER_VENDOR_ID);

    public JuniperPolicyFailedReason() {
        // The cast picks the byte[] overload, whose null becomes an empty array; a bare null would
        // be ambiguous.
        this((byte[]) null);
    }

    public JuniperPolicyFailedReason(byte[] value) {
        super(CODE, DiameterConstants.JUNIPER_VENDOR_ID, FLAG_MANDATORY, value);
    }

    public JuniperPolicyFailedReason(String value) {
        super(CODE, DiameterConstants.JUNIPER_VENDOR_ID, FLAG_MANDATORY, value);
    }
}
