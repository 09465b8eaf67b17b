/*
 * Represents the Juniper vendor AVP with code 2039, holding an int enumerated value that starts at
 * zero when built with no argument.
 */
package net.jalnero.smgt.diameter.avp;

/** The JuniperServiceActivation AVP (code 2039, vendor-specific, Enumerated). */
public class JuniperServiceActivation extends EnumeratedType {

    public static final int CODE = 2039;
    public static final Object KEY = DiameterAttributeType.key(CODE, DiameterConstants.JUNIPER_VENDOR_ID);

    public JuniperServiceActivation() {
        this(0);
    }

    public JuniperServiceActivation(int value) {
        super(CODE, DiameterConstants.JUNIPER_VENDOR_ID, FLAG_MANDATORY, value);
    }
}
