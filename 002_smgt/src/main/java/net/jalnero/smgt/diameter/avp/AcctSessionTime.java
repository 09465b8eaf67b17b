/*
 * Sends the value with only the mandatory flag, vendor 0, and AVPCodec's registry decodes code 46
 * back into this class.
 */
package net.jalnero.smgt.diameter.avp;

/** The AcctSessionTime AVP (code 46, Unsigned32). */
public class AcctSessionTime extends Unsigned32Type {

    public static final int CODE = 46;
    /**
     * Equals the Long 46, since the vendor is 0.
     */
    public static final Object KEY = DiameterAttributeType.key(CODE, 0);

    public AcctSessionTime() {
        this(0);
    }

    public AcctSessionTime(long value) {
        super(CODE, 0, FLAG_MANDATORY, value);
    }
}
