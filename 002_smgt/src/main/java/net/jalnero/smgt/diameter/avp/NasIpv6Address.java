/*
 * Represents the AVP with code 95 and vendor id 0 in both its KEY and its constructor, holding raw
 * bytes.
 */
package net.jalnero.smgt.diameter.avp;

/** The NasIpv6Address AVP (code 95, OctetString). */
public class NasIpv6Address extends OctetStringType {

    public static final int CODE = 95;
    public static final Object KEY = DiameterAttributeType.key(CODE, 0);

    public NasIpv6Address() {
        this((byte[]) null);
    }

    public NasIpv6Address(byte[] value) {
        super(CODE, 0, FLAG_MANDATORY, value);
    }

    /**
     * The String form stores the text's UTF-8 bytes rather than parsing an address.
     */
    public NasIpv6Address(String value) {
        super(CODE, 0, FLAG_MANDATORY, value);
    }
}
