/*
 * Represents the AVP with code 4 and vendor id 0 in both its KEY and its constructor, holding raw
 * bytes.
 */
package net.jalnero.smgt.diameter.avp;

/** The NasIpAddress AVP (code 4, OctetString). */
public class NasIpAddress extends OctetStringType {

    public static final int CODE = 4;
    public static final Object KEY = DiameterAttributeType.key(CODE, 0);

    public NasIpAddress() {
        this((byte[]) null);
    }

    public NasIpAddress(byte[] value) {
        super(CODE, 0, FLAG_MANDATORY, value);
    }

    /**
     * The String form stores the text's UTF-8 bytes rather than parsing an address.
     */
    public NasIpAddress(String value) {
        super(CODE, 0, FLAG_MANDATORY, value);
    }
}
