/*
 * Takes its value as bytes or text through OctetStringType and sends it with only the mandatory
 * flag; AVPCodec decodes code 283 into this class.
 */
package net.jalnero.smgt.diameter.avp;

/** The DestinationRealm AVP (code 283, UTF8String). */
public class DestinationRealm extends OctetStringType {

    public static final int CODE = 283;
    public static final Object KEY = DiameterAttributeType.key(CODE, 0);

    public DestinationRealm() {
        // The cast picks the byte[] constructor, because a bare null would match both overloads.
        this((byte[]) null);
    }

    public DestinationRealm(byte[] value) {
        super(CODE, 0, FLAG_MANDATORY, value);
    }

    public DestinationRealm(String value) {
        super(CODE, 0, FLAG_MANDATORY, value);
    }
}
