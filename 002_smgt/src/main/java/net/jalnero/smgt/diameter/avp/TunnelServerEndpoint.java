/*
 * Represents the AVP with code 67 and vendor id 0, a string stored as UTF-8 bytes, or bytes taken
 * as given.
 */
package net.jalnero.smgt.diameter.avp;

/** The TunnelServerEndpoint AVP (code 67, UTF8String). */
public class TunnelServerEndpoint extends OctetStringType {

    public static final int CODE = 67;
    public static final Object KEY = DiameterAttributeType.key(CODE, 0);

    public TunnelServerEndpoint() {
        // Casting null picks the byte[] constructor, whose null becomes an empty array; a bare
        // null would be ambiguous.
        this((byte[]) null);
    }

    public TunnelServerEndpoint(byte[] value) {
        super(CODE, 0, FLAG_MANDATORY, value);
    }

    public TunnelServerEndpoint(String value) {
        super(CODE, 0, FLAG_MANDATORY, value);
    }
}
