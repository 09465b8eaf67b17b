/*
 * Defines AVP code 1 with vendor 0, always flagged mandatory. Every constructor passes its value
 * through to OctetStringType.
 */
package net.jalnero.smgt.diameter.avp;

/** The UserName AVP (code 1, UTF8String). */
public class UserName extends OctetStringType {

    public static final int CODE = 1;
    public static final Object KEY = DiameterAttributeType.key(CODE, 0);

    public UserName() {
        // The cast selects the byte[] constructor, because a bare null would be ambiguous.
        this((byte[]) null);
    }

    public UserName(byte[] value) {
        super(CODE, 0, FLAG_MANDATORY, value);
    }

    public UserName(String value) {
        super(CODE, 0, FLAG_MANDATORY, value);
    }
}
