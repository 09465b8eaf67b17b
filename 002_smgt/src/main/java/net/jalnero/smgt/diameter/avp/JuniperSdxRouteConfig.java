/*
 * Represents the Juniper vendor AVP with code 2038, a string stored as UTF-8 bytes, or bytes taken
 * as given.
 */
package net.jalnero.smgt.diameter.avp;

/** The JuniperSdxRouteConfig AVP (code 2038, vendor-specific, UTF8String). */
public class JuniperSdxRouteConfig extends OctetStringType {

    public static final int CODE = 2038;
    public static final Object KEY = DiameterAttributeType.key(CODE, DiameterConstants.JUNIPER_VENDOR_ID);

    public JuniperSdxRouteConfig() {
        // The cast chooses the byte[] overload, whose null the superclass turns into an empty
        // array; bare null would not compile.
        this((byte[]) null);
    }

    public JuniperSdxRouteConfig(byte[] value) {
        super(CODE, DiameterConstants.JUNIPER_VENDOR_ID, FLAG_MANDATORY, value);
    }

    public JuniperSdxRouteConfig(String value) {
        super(CODE, DiameterConstants.JUNIPER_VENDOR_ID, FLAG_MANDATORY, value);
    }
}
