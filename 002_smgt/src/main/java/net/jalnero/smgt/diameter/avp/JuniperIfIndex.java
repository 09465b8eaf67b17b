/*
 * A vendor AVP written with the V flag. Through EnumeratedType the value is a signed int, so
 * values above 2147483647 read back negative.
 */
package net.jalnero.smgt.diameter.avp;

/** The JuniperIfIndex AVP (code 2008, vendor-specific, Unsigned32, read as int). */
public class JuniperIfIndex extends EnumeratedType {

    public static final int CODE = 2008;
    public static final Object KEY = DiameterAttributeType.key(CODE, DiameterConstants.JUNIPER_VENDOR_ID);

    public JuniperIfIndex() {
        // Starts at index 0.
        this(0);
    }

    public JuniperIfIndex(int value) {
        super(CODE, DiameterConstants.JUNIPER_VENDOR_ID, FLAG_MANDATORY, value);
    }
}
