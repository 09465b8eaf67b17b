/*
 * Sends the value with only the mandatory flag, since vendor 0 leaves the V flag off; AVPCodec's
 * registry decodes code 365 back into this class.
 */
package net.jalnero.smgt.diameter.avp;

/** The AccountingInputPackets AVP (code 365, Unsigned64). */
public class AccountingInputPackets extends Unsigned64Type {

    public static final int CODE = 365;
    /**
     * Equals the Long 365, because key puts the vendor, here 0, in the upper 32 bits.
     */
    public static final Object KEY = DiameterAttributeType.key(CODE, 0);

    public AccountingInputPackets() {
        this(0);
    }

    public AccountingInputPackets(long value) {
        super(CODE, 0, FLAG_MANDATORY, value);
    }
}
