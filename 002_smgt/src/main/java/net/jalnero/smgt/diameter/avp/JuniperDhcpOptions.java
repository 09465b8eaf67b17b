/*
 * Takes its value as bytes or text through OctetStringType. The nonzero vendor id makes the base
 * constructor add the V flag, so AVPCodec writes a 12-byte header.
 */
package net.jalnero.smgt.diameter.avp;

/** The JuniperDhcpOptions AVP (code 2006, vendor-specific, OctetString). */
public class JuniperDhcpOptions extends OctetStringType {

    public static final int CODE = 2006;
    public static final Object KEY = DiameterAttributeType.key(CODE, DiameterConstants.JUNIPER_VENDOR_ID);

    public JuniperDhcpOptions() {
        // The cast picks the byte[] constructor, because a bare null would match both overloads.
        this((byte[]) null);
    }

    public JuniperDhcpOptions(byte[] value) {
        super(CODE, DiameterConstants.JUNIPER_VENDOR_ID, FLAG_MANDATORY, value);
    }

    public JuniperDhcpOptions(String value) {
        super(CODE, DiameterConstants.JUNIPER_VENDOR_ID, FLAG_MANDATORY, value);
    }
}
