/*
 * Represents the Juniper vendor AVP with code 2012, holding bytes taken as given or encoded from a
 * string as UTF-8.
 */
package net.jalnero.smgt.diameter.avp;

/** The JuniperIfType AVP (code 2012, vendor-specific, UTF8String). */
public class JuniperIfType extends OctetStringType {

    public static final int CODE = 2012;
    public static final Object KEY = DiameterAttributeType.key(CODE, DiameterConstants.JUNIPER_VENDOR_ID);

    public JuniperIfType() {
        // The cast picks the byte[] overload, whose null the superclass turns into an empty array;
        // a bare null would be ambiguous and not compile.
        this((byte[]) null);
    }

    public JuniperIfType(byte[] value) {
        super(CODE, DiameterConstants.JUNIPER_VENDOR_ID, FLAG_MANDATORY, value);
    }

    public JuniperIfType(String value) {
        super(CODE, DiameterConstants.JUNIPER_VENDOR_ID, FLAG_MANDATORY, value);
    }
}
