/*
 * Sends the value with only the mandatory flag, vendor 0, and AVPCodec decodes code 12 back into
 * this class.
 */
package net.jalnero.smgt.diameter.avp;

/** The FramedMtu AVP (code 12, Unsigned32). */
public class FramedMtu extends Unsigned32Type {

    public static final int CODE = 12;
    /**
     * Equals the Long 12, since the vendor is 0.
     */
    public static final Object KEY = DiameterAttributeType.key(CODE, 0);

    public FramedMtu() {
        this(0);
    }

    public FramedMtu(long value) {
        super(CODE, 0, FLAG_MANDATORY, value);
    }
}
