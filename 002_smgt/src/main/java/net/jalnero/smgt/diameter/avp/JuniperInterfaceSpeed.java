/*
 * Represents the Juniper vendor AVP with code 2013, carrying an unsigned 32-bit number kept in a
 * long.
 */
package net.jalnero.smgt.diameter.avp;

/** The JuniperInterfaceSpeed AVP (code 2013, vendor-specific, Unsigned32). */
public class JuniperInterfaceSpeed extends Unsigned32Type {

    public static final int CODE = 2013;
    public static final Object KEY = DiameterAttributeType.key(CODE, DiameterConstants.JUNIPER_VENDOR_ID);

    public JuniperInterfaceSpeed() {
        this(0);
    }

    /**
     * A long parameter lets values up to 4294967295 pass in without turning negative, which an int
     * could not hold.
     */
    public JuniperInterfaceSpeed(long value) {
        super(CODE, DiameterConstants.JUNIPER_VENDOR_ID, FLAG_MANDATORY, value);
    }
}
