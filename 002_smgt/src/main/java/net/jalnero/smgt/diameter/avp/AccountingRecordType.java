/*
 * Holds a signed 32-bit value through EnumeratedType and sends it with only the mandatory flag;
 * AVPCodec's registry decodes code 480 back into this class.
 */
package net.jalnero.smgt.diameter.avp;

/** The AccountingRecordType AVP (code 480, Enumerated). */
public class AccountingRecordType extends EnumeratedType {

    public static final int CODE = 480;
    /**
     * Equals the Long 480, since the vendor is 0.
     */
    public static final Object KEY = DiameterAttributeType.key(CODE, 0);

    public AccountingRecordType() {
        this(0);
    }

    public AccountingRecordType(int value) {
        super(CODE, 0, FLAG_MANDATORY, value);
    }
}
