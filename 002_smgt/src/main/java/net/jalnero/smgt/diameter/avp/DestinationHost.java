/*
 * Takes its value as bytes or text through OctetStringType and sends it with only the mandatory
 * flag; AVPCodec decodes code 293 into this class.
 */
package net.jalnero.smgt.diameter.avp;

/** The DestinationHost AVP (code 293, UTF8String). */
public class DestinationHost extends OctetStringType {

    public static final int CODE = 293;
    public static final Object KEY = DiameterAttributeType.key(CODE, 0);

    public DestinationHost() {
        // The cast picks the byte[] constructor, because a bare null would match both overloads.
        this((byte[]) null);
    }

    public DestinationHost(byte[] value) {
        super(CODE, 0, FLAG_MANDATORY, value);
    }

    public DestinationHost(String value) {
        super(CODE, 0, FLAG_MANDATORY, value);
    }
}
