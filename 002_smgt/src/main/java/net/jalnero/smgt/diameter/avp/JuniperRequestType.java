/*
 * Represents the Juniper vendor AVP with code 2028, holding an int enumerated value that starts at
 * zero when none is given.
 */
package net.jalnero.smgt.diameter.avp;

/** The JuniperRequestType AVP (code 2028, vendor-specific, Enumerated). */
public class JuniperRequestType extends EnumeratedType {

    public static final int CODE = 2028;
    public static final Object KEY = DiameterAttributeType.key(CODE, DiameterConstants.JUNIPER_VENDOR_ID);

    public JuniperRequestType() {
        this(0);
    }

    public JuniperRequestType(int value) {
        super(CODE, DiameterConstants.JUNIPER_VENDOR_ID, FLAG_MANDATORY, value);
    }
}
