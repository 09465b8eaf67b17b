/*
 * Takes its value as bytes or text through OctetStringType. The nonzero vendor id makes the base
 * constructor add the V flag, so AVPCodec writes a 12-byte header.
 */
package net.jalnero.smgt.diameter.avp;

/** The JuniperIfName AVP (code 2011, vendor-specific, UTF8String). */
public class JuniperIfName extends OctetStringType {

    public static final int CODE = 2011;
    public static final Object KEY = DiameterAttributeType.key(CODE, DiameterConstants.JUNIPER_VENDOR_ID);

    public JuniperIfName() {
        // The cast picks the byte[] constructor, because a bare null would match both overloads.
        this((byte[]) null);
    }

    public JuniperIfName(byte[] value) {
        super(CODE, DiameterConstants.JUNIPER_VENDOR_ID, FLAG_MANDATORY, value);
    }

    public JuniperIfName(String value) {
        super(CODE, DiameterConstants.JUNIPER_VENDOR_ID, FLAG_MANDATORY, value);
    }
}
