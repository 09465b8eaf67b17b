/*
 * Represents the Juniper vendor AVP with code 2042, holding an int enumerated value that starts at
 * zero when none is given.
 */
package net.jalnero.smgt.diameter.avp;

/** The JuniperSynchronization AVP (code 2042, vendor-specific, Enumerated). */
public class JuniperSynchronization extends EnumeratedType {

    public static final int CODE = 2042;
    public static final Object KEY = DiameterAttributeType.key(CODE, DiameterConstants.JUNIPER_VENDOR_ID);

    public JuniperSynchronization() {
        this(0);
    }

    public JuniperSynchronization(int value) {
        super(CODE, DiameterConstants.JUNIPER_VENDOR_ID, FLAG_MANDATORY, value);
    }
}
