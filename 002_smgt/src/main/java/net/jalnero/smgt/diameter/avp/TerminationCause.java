/*
 * Represents the AVP with code 295 and vendor id 0, holding an int enumerated value that starts at
 * zero when none is given.
 */
package net.jalnero.smgt.diameter.avp;

/** The TerminationCause AVP (code 295, Enumerated). */
public class TerminationCause extends EnumeratedType {

    public static final int CODE = 295;
    public static final Object KEY = DiameterAttributeType.key(CODE, 0);

    public TerminationCause() {
        this(0);
    }

    public TerminationCause(int value) {
        super(CODE, 0, FLAG_MANDATORY, value);
    }
}
