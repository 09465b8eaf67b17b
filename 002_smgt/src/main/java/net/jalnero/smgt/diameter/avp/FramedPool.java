/*
 * Takes its value as bytes or text through OctetStringType and sends it with only the mandatory
 * flag; AVPCodec decodes code 88 into this class.
 */
package net.jalnero.smgt.diameter.avp;

/** The FramedPool AVP (code 88, OctetString). */
public class FramedPool extends OctetStringType {

    public static final int CODE = 88;
    public static final Object KEY = DiameterAttributeType.key(CODE, 0);

    public FramedPool() {
        // The cast picks the byte[] constructor, because a bare null would match both overloads.
        this((byte[]) null);
    }

    public FramedPool(byte[] value) {
        super(CODE, 0, FLAG_MANDATORY, value);
    }

    public FramedPool(String value) {
        super(CODE, 0, FLAG_MANDATORY, value);
    }
}
