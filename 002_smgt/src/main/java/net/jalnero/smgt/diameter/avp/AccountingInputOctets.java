/*
 * Sends the value with only the mandatory flag, since vendor 0 leaves the V flag off; AVPCodec's
 * registry decodes code 363 back into this class.
 */
package net.jalnero.smgt.diameter.avp;

/** The AccountingInputOctets AVP (code 363, Unsigned64). */
public class AccountingInputOctets extends Unsigned64Type {

    public static final int CODE = 363;
    /**
     * Equals the Long 363, because key puts the vendor, here 0, in the upper 32 bits.
     */
    public static final Object KEY = DiameterAttributeType.key(CODE, 0);

    public AccountingInputOctets() {
        this(0);
    }

    public AccountingInputOctets(long value) {
        super(CODE, 0, FLAG_MANDATORY, value);
    }
}
