/*
 * Represents the AVP with code 263 and vendor id 0, a string stored as UTF-8 bytes, or bytes taken
 * as given.
 */
package net.jalnero.smgt.diameter.avp;

/** The SessionId AVP (code 263, UTF8String). */
public class SessionId extends OctetStringType {

    public static final int CODE = 263;
    public static final Object KEY = DiameterAttributeType.key(CODE, 0);

    public SessionId() {
        // Casting null picks the byte[] constructor, so the value starts empty.
        this((byte[]) null);
    }

    public SessionId(byte[] value) {
        super(CODE, 0, FLAG_MANDATORY, value);
    }

    public SessionId(String value) {
        super(CODE, 0, FLAG_MANDATORY, value);
    }
}
