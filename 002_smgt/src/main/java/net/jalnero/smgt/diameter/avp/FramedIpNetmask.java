/*
 * Carries its value as bytes or text through OctetStringType rather than AddressType. It is sent
 * with only the mandatory flag, vendor 0.
 */
package net.jalnero.smgt.diameter.avp;

/** The FramedIpNetmask AVP (code 9, OctetString). */
public class FramedIpNetmask extends OctetStringType {

    public static final int CODE = 9;
    public static final Object KEY = DiameterAttributeType.key(CODE, 0);

    public FramedIpNetmask() {
        // The cast picks the byte[] constructor, because a bare null would match both overloads.
        this((byte[]) null);
    }

    public FramedIpNetmask(byte[] value) {
        super(CODE, 0, FLAG_MANDATORY, value);
    }

    public FramedIpNetmask(String value) {
        super(CODE, 0, FLAG_MANDATORY, value);
    }
}
