/*
 * Sends the value with only the mandatory flag, since vendor 0 leaves the V flag off; AVPCodec's
 * registry decodes code 364 back into this class.
 */
package net.jalnero.smgt.diameter.avp;

/** The AccountingOutputOctets AVP (code 364, Unsigned64). */
public class AccountingOutputOctets extends Unsigned64Type {

    public static final int CODE = 364;
    /**
     * Equals the Long 364, because key puts the vendor, here 0, in the upper 32 bits.
     */
    public static final Object KEY = DiameterAttributeType.key(CODE, 0);

    public AccountingOutputOctets() {
        this(0);
    }

    public AccountingOutputOctets(long value) {
        super(CODE, 0, FLAG_MANDATORY, value);
    }
}
