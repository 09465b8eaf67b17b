/*
 * Represents the AVP with code 87 and vendor id 0, a string stored as UTF-8 bytes, or bytes taken
 * as given.
 */
package net.jalnero.smgt.diameter.avp;

/** The NasPortId AVP (code 87, UTF8String). */
public class NasPortId extends OctetStringType {

    public static final int CODE = 87;
    public static final Object KEY = DiameterAttributeType.key(CODE, 0);

    public NasPortId() {
        // The cast picks the byte[] overload, so the value starts as an empty array.
        this((byte[]) null);
    }

    public NasPortId(byte[] value) {
        super(CODE, 0, FLAG_MANDATORY, value);
    }

    public NasPortId(String value) {
        super(CODE, 0, FLAG_MANDATORY, value);
    }
}
