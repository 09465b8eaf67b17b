/*
 * Represents the AVP with code 5 and vendor id 0, carrying an unsigned 32-bit number kept in a
 * long.
 */
package net.jalnero.smgt.diameter.avp;

/** The NasPort AVP (code 5, Unsigned32). */
public class NasPort extends Unsigned32Type {

    public static final int CODE = 5;
    public static final Object KEY = DiameterAttributeType.key(CODE, 0);

    public NasPort() {
        this(0);
    }

    public NasPort(long value) {
        super(CODE, 0, FLAG_MANDATORY, value);
    }
}
