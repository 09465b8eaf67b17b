/*
 * Represents the Juniper vendor AVP with code 2025, a string encoded as UTF-8 that the definition,
 * install, modify, remove, success and failure groups hold.
 */
package net.jalnero.smgt.diameter.avp;

/** The JuniperPolicyName AVP (code 2025, vendor-specific, UTF8String). */
public class JuniperPolicyName extends OctetStringType {

    public static final int CODE = 2025;
    public static final Object KEY = DiameterAttributeType.key(CODE, DiameterConstants.JUNIPER_VENDOR_ID);

    public JuniperPolicyName() {
        // Casting null picks the byte[] constructor, so the payload starts as an empty array.
        this((byte[]) null);
    }

    public JuniperPolicyName(byte[] value) {
        super(CODE, DiameterConstants.JUNIPER_VENDOR_ID, FLAG_MANDATORY, value);
    }

    public JuniperPolicyName(String value) {
        super(CODE, DiameterConstants.JUNIPER_VENDOR_ID, FLAG_MANDATORY, value);
    }
}
