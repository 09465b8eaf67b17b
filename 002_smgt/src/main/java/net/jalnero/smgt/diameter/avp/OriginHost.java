package net.jalnero.smgt.diameter.avp;

/** The OriginHost AVP (code 264, UTF8String). */
public class OriginHost extends OctetStringType {

    /**
     * Represents the AVP with code 264 and vendor id 0, a string stored as UTF-8 bytes, or bytes
     * taken as given.
     */
    public static final int CODE = 264;
    public static final Object KEY = DiameterAttributeType.key(CODE, 0);

    public OriginHost() {
        // The cast selects the byte[] overload, so the value starts as an empty array.
        this((byte[]) null);
    }

    public OriginHost(byte[] value) {
        super(CODE, 0, FLAG_MANDATORY, value);
    }

    public OriginHost(String value) {
        super(CODE, 0, FLAG_MANDATORY, value);
    }
}
