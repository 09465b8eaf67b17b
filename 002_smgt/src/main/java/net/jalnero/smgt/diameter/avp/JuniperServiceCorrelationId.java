/*
 * Represents the Juniper vendor AVP with code 2041, a UTF-8 string that JuniperPolicySuccess and
 * JuniperPolicyFailed read back by this KEY.
 */
package net.jalnero.smgt.diameter.avp;

/** The JuniperServiceCorrelationId AVP (code 2041, vendor-specific, UTF8String). */
public class JuniperServiceCorrelationId extends OctetStringType {

    public static final int CODE = 2041;
    public static final Object KEY = DiameterAttributeType.key(CODE, DiameterConstants.JUNIPER_VENDOR_ID);

    public JuniperServiceCorrelationId() {
        // Casting null picks the byte[] constructor, whose null becomes an empty array; bare null
        // would not compile between the two overloads.
        this((byte[]) null);
    }

    public JuniperServiceCorrelationId(byte[] value) {
        super(CODE, DiameterConstants.JUNIPER_VENDOR_ID, FLAG_MANDATORY, value);
    }

    public JuniperServiceCorrelationId(String value) {
        super(CODE, DiameterConstants.JUNIPER_VENDOR_ID, FLAG_MANDATORY, value);
    }
}
