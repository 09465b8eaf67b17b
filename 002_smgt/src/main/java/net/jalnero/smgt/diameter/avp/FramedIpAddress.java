/*
 * Carries its value as bytes or text through OctetStringType rather than AddressType. It is sent
 * with only the mandatory flag, vendor 0.
 */
package net.jalnero.smgt.diameter.avp;

/** The FramedIpAddress AVP (code 8, OctetString). */
public class FramedIpAddress extends OctetStringType {

    public static final int CODE = 8;
    public static final Object KEY = DiameterAttributeType.key(CODE, 0);

    public FramedIpAddress() {
        // The cast picks the byte[] constructor, because a bare null would match both overloads.
        this((byte[]) null);
    }

    public FramedIpAddress(byte[] value) {
        super(CODE, 0, FLAG_MANDATORY, value);
    }

    public FramedIpAddress(String value) {
        super(CODE, 0, FLAG_MANDATORY, value);
    }
}
