/*
 * Takes its value as bytes or text through OctetStringType. The nonzero vendor id makes the base
 * constructor add the V flag, so AVPCodec writes a 12-byte header.
 */
package net.jalnero.smgt.diameter.avp;

/** The JuniperIfAlias AVP (code 2007, vendor-specific, UTF8String). */
public class JuniperIfAlias extends OctetStringType {

    public static final int CODE = 2007;
    public static final Object KEY = DiameterAttributeType.key(CODE, DiameterConstants.JUNIPER_VENDOR_ID);

    public JuniperIfAlias() {
        // The cast picks the byte[] constructor, because a bare null would match both overloads.
        this((byte[]) null);
    }

    public JuniperIfAlias(byte[] value) {
        super(CODE, DiameterConstants.JUNIPER_VENDOR_ID, FLAG_MANDATORY, value);
    }

    public JuniperIfAlias(String value) {
        super(CODE, DiameterConstants.JUNIPER_VENDOR_ID, FLAG_MANDATORY, value);
    }
}
