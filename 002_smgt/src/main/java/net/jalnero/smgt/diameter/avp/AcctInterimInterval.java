/*
 * Sends the value with only the mandatory flag, vendor 0, and AVPCodec's registry decodes code 85
 * back into this class.
 */
package net.jalnero.smgt.diameter.avp;

/** The AcctInterimInterval AVP (code 85, Unsigned32). */
public class AcctInterimInterval extends Unsigned32Type {

    public static final int CODE = 85;
    /**
     * Equals the Long 85, since the vendor is 0.
     */
    public static final Object KEY = DiameterAttributeType.key(CODE, 0);

    public AcctInterimInterval() {
        this(0);
    }

    public AcctInterimInterval(long value) {
        super(CODE, 0, FLAG_MANDATORY, value);
    }
}
