/*
 * Takes its value as bytes or as text through OctetStringType and sends it with only the mandatory
 * flag; AVPCodec decodes code 44 back into this class.
 */
package net.jalnero.smgt.diameter.avp;

/** The AccountingSessionId AVP (code 44, OctetString). */
public class AccountingSessionId extends OctetStringType {

    public static final int CODE = 44;
    public static final Object KEY = DiameterAttributeType.key(CODE, 0);

    public AccountingSessionId() {
        // The cast picks the byte[] constructor, because a bare null would match both it and the
        // String one.
        this((byte[]) null);
    }

    public AccountingSessionId(byte[] value) {
        super(CODE, 0, FLAG_MANDATORY, value);
    }

    public AccountingSessionId(String value) {
        super(CODE, 0, FLAG_MANDATORY, value);
    }
}
