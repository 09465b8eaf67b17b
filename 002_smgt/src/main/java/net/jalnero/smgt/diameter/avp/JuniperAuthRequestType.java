/*
 * The nonzero vendor id makes the base constructor add the V flag, so this Enumerated AVP carries
 * the vendor in a 12-byte header.
 */
package net.jalnero.smgt.diameter.avp;

/** The JuniperAuthRequestType AVP (code 2003, vendor-specific, Enumerated). */
public class JuniperAuthRequestType extends EnumeratedType {

    public static final int CODE = 2003;
    /**
     * The vendor id in the upper 32 bits keeps this key apart from the standard codes.
     */
    public static final Object KEY = DiameterAttributeType.key(CODE, DiameterConstants.JUNIPER_VENDOR_ID);

    public JuniperAuthRequestType() {
        this(0);
    }

    public JuniperAuthRequestType(int value) {
        super(CODE, DiameterConstants.JUNIPER_VENDOR_ID, FLAG_MANDATORY, value);
    }
}
