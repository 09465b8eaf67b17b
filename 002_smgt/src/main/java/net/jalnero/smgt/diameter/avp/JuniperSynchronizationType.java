/*
 * Represents the Juniper vendor AVP with code 2043, holding an int enumerated value that starts at
 * zero when built with no argument.
 */
package net.jalnero.smgt.diameter.avp;

/** The JuniperSynchronizationType AVP (code 2043, vendor-specific, Enumerated). */
public class JuniperSynchronizationType extends EnumeratedType {

    public static final int CODE = 2043;
    public static final Object KEY = DiameterAttributeType.key(CODE, DiameterConstants.JUNIPER_VENDOR_ID);

    public JuniperSynchronizationType() {
        this(0);
    }

    public JuniperSynchronizationType(int value) {
        super(CODE, DiameterConstants.JUNIPER_VENDOR_ID, FLAG_MANDATORY, value);
    }
}
