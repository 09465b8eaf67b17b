/*
 * Represents the Juniper vendor AVP with code 2015, holding bytes given directly or encoded from a
 * string as UTF-8.
 */
package net.jalnero.smgt.diameter.avp;

/** The JuniperLogicalSystem AVP (code 2015, vendor-specific, UTF8String). */
public class JuniperLogicalSystem extends OctetStringType {

    public static final int CODE = 2015;
    public static final Object KEY = DiameterAttributeType.key(CODE, DiameterConstants.JUNIPER_VENDOR_ID);

    public JuniperLogicalSystem() {
        // Casting null selects the byte[] constructor, whose null becomes an empty array; a bare
        // null would be ambiguous between the two overloads.
        this((byte[]) null);
    }

    public JuniperLogicalSystem(byte[] value) {
        super(CODE, DiameterConstants.JUNIPER_VENDOR_ID, FLAG_MANDATORY, value);
    }

    public JuniperLogicalSystem(String value) {
        super(CODE, DiameterConstants.JUNIPER_VENDOR_ID, FLAG_MANDATORY, value);
    }
}
