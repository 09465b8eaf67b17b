/*
 * Represents the Juniper vendor AVP with code 2016, holding bytes given directly or encoded from a
 * string as UTF-8.
 */
package net.jalnero.smgt.diameter.avp;

/** The JuniperLoginType AVP (code 2016, vendor-specific, UTF8String). */
public class JuniperLoginType extends OctetStringType {

    public static final int CODE = 2016;
    public static final Object KEY = DiameterAttributeType.key(CODE, DiameterConstants.JUNIPER_VENDOR_ID);

    public JuniperLoginType() {
        // The cast chooses the byte[] overload, so the payload starts as an empty array; plain
        // null would not compile here.
        this((byte[]) null);
    }

    public JuniperLoginType(byte[] value) {
        super(CODE, DiameterConstants.JUNIPER_VENDOR_ID, FLAG_MANDATORY, value);
    }

    public JuniperLoginType(String value) {
        super(CODE, DiameterConstants.JUNIPER_VENDOR_ID, FLAG_MANDATORY, value);
    }
}
