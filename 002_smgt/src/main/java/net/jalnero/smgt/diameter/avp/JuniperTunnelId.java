/*
 * Represents the Juniper vendor AVP with code 2045, storing its value as an int through the
 * EnumeratedType base, with zero as the default.
 */
package net.jalnero.smgt.diameter.avp;

/** The JuniperTunnelId AVP (code 2045, vendor-specific, Unsigned32, read as int). */
public class JuniperTunnelId extends EnumeratedType {

    public static final int CODE = 2045;
    public static final Object KEY = DiameterAttributeType.key(CODE, DiameterConstants.JUNIPER_VENDOR_ID);

    public JuniperTunnelId() {
        this(0);
    }

    public JuniperTunnelId(int value) {
        super(CODE, DiameterConstants.JUNIPER_VENDOR_ID, FLAG_MANDATORY, value);
    }
}
