/*
 * Represents the Juniper vendor AVP with code 2048, a UTF-8 string that JuniperPolicyDefinition
 * may hold several times through addJuniperSubstitution.
 */
package net.jalnero.smgt.diameter.avp;

/** The JuniperSubstitution AVP (code 2048, vendor-specific, UTF8String). */
public class JuniperSubstitution extends OctetStringType {

    public static final int CODE = 2048;
    public static final Object KEY = DiameterAttributeType.key(CODE, DiameterConstants.JUNIPER_VENDOR_ID);

    public JuniperSubstitution() {
        // The cast selects the byte[] overload, so the data starts as a zero-length array.
        this((byte[]) null);
    }

    public JuniperSubstitution(byte[] value) {
        super(CODE, DiameterConstants.JUNIPER_VENDOR_ID, FLAG_MANDATORY, value);
    }

    public JuniperSubstitution(String value) {
        super(CODE, DiameterConstants.JUNIPER_VENDOR_ID, FLAG_MANDATORY, value);
    }
}
