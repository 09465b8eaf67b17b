/*
 * Inside this package the simple name Class means this AVP, not java.lang.Class. It is sent with
 * only the mandatory flag and decoded back by AVPCodec.
 */
package net.jalnero.smgt.diameter.avp;

/** The Class AVP (code 25, OctetString). */
public class Class extends OctetStringType {

    public static final int CODE = 25;
    public static final Object KEY = DiameterAttributeType.key(CODE, 0);

    public Class() {
        // The cast picks the byte[] constructor, because a bare null would match both overloads.
        this((byte[]) null);
    }

    public Class(byte[] value) {
        super(CODE, 0, FLAG_MANDATORY, value);
    }

    public Class(String value) {
        super(CODE, 0, FLAG_MANDATORY, value);
    }
}
