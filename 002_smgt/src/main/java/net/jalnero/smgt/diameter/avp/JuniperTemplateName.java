/*
 * Represents the Juniper vendor AVP with code 2044, a UTF-8 string that JuniperPolicyDefinition
 * holds once through setJuniperTemplateName.
 */
package net.jalnero.smgt.diameter.avp;

/** The JuniperTemplateName AVP (code 2044, vendor-specific, UTF8String). */
public class JuniperTemplateName extends OctetStringType {

    public static final int CODE = 2044;
    public static final Object KEY = DiameterAttributeType.key(CODE, DiameterConstants.JUNIPER_VENDOR_ID);

    public JuniperTemplateName() {
        // Casting null chooses the byte[] constructor, whose null becomes an empty array; bare
        // null would be ambiguous.
        this((byte[]) null);
    }

    public JuniperTemplateName(byte[] value) {
        super(CODE, DiameterConstants.JUNIPER_VENDOR_ID, FLAG_MANDATORY, value);
    }

    public JuniperTemplateName(String value) {
        super(CODE, DiameterConstants.JUNIPER_VENDOR_ID, FLAG_MANDATORY, value);
    }
}
