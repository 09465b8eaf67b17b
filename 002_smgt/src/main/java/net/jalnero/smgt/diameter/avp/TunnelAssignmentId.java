/*
 * Represents the AVP with code 82 and vendor id 0, holding raw bytes, or the UTF-8 bytes of a
 * string when built from one.
 */
package net.jalnero.smgt.diameter.avp;

/** The TunnelAssignmentId AVP (code 82, OctetString). */
public class TunnelAssignmentId extends OctetStringType {

    public static final int CODE = 82;
    public static final Object KEY = DiameterAttributeType.key(CODE, 0);

    public TunnelAssignmentId() {
        // The cast selects the byte[] overload, so the payload starts as an empty array.
        this((byte[]) null);
    }

    public TunnelAssignmentId(byte[] value) {
        super(CODE, 0, FLAG_MANDATORY, value);
    }

    public TunnelAssignmentId(String value) {
        super(CODE, 0, FLAG_MANDATORY, value);
    }
}
