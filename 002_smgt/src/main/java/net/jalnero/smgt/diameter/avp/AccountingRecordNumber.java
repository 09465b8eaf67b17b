/*
 * Sends the value with only the mandatory flag, since vendor 0 leaves the V flag off; AVPCodec's
 * registry decodes code 485 back into this class.
 */
package net.jalnero.smgt.diameter.avp;

/** The AccountingRecordNumber AVP (code 485, Unsigned32). */
public class AccountingRecordNumber extends Unsigned32Type {

    public static final int CODE = 485;
    /**
     * Equals the Long 485, because key puts the vendor, here 0, in the upper 32 bits.
     */
    public static final Object KEY = DiameterAttributeType.key(CODE, 0);

    public AccountingRecordNumber() {
        this(0);
    }

    public AccountingRecordNumber(long value) {
        super(CODE, 0, FLAG_MANDATORY, value);
    }
}
