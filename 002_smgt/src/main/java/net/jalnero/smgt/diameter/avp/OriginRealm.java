/*
 * Represents the AVP with code 296 and vendor id 0, a string stored as UTF-8 bytes, or bytes taken
 * as given.
 */
package net.jalnero.smgt.diameter.avp;

/** The OriginRealm AVP (code 296, UTF8String). */
public class OriginRealm extends OctetStringType {

    public static final int CODE = 296;
    public static final Object KEY = DiameterAttributeType.key(CODE, 0);

    public OriginRealm() {
        // The cast selects the byte[] overload, so the value starts as an empty array.
        this((byte[]) null);
    }

    public OriginRealm(byte[] value) {
        super(CODE, 0, FLAG_MANDATORY, value);
    }

    public OriginRealm(String value) {
        super(CODE, 0, FLAG_MANDATORY, value);
    }
}
