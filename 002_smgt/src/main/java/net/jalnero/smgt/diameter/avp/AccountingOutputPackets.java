/*
 * Sends the value with only the mandatory flag, since vendor 0 leaves the V flag off; AVPCodec's
 * registry decodes code 366 back into this class.
 */
package net.jalnero.smgt.diameter.avp;

/** The AccountingOutputPackets AVP (code 366, Unsigned64). */
public class AccountingOutputPackets extends Unsigned64Type {

    public static final int CODE = 366;
    /**
     * Equals the Long 366, because key puts the vendor, here 0, in the upper 32 bits.
     */
    public static final Object KEY = DiameterAttributeType.key(CODE, 0);

    public AccountingOutputPackets() {
        this(0);
    }

    public AccountingOutputPackets(long value) {
        super(CODE, 0, FLAG_MANDATORY, value);
    }
}
