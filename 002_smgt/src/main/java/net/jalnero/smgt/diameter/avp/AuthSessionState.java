/*
 * Holds a signed 32-bit value through EnumeratedType with only the mandatory flag; AVPCodec
 * decodes code 277 back into this class.
 */
package net.jalnero.smgt.diameter.avp;

/** The AuthSessionState AVP (code 277, Enumerated). */
public class AuthSessionState extends EnumeratedType {

    public static final int CODE = 277;
    /**
     * Equals the Long 277, since the vendor is 0.
     */
    public static final Object KEY = DiameterAttributeType.key(CODE, 0);

    public AuthSessionState() {
        this(0);
    }

    public AuthSessionState(int value) {
        super(CODE, 0, FLAG_MANDATORY, value);
    }
}
