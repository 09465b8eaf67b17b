/*
 * A vendor AVP in Address form, written with the V flag. Its data is a 2-byte family followed by
 * the mask bytes.
 */
package net.jalnero.smgt.diameter.avp;

/** The JuniperIfIpMask AVP (code 2010, vendor-specific, Address). */
public class JuniperIfIpMask extends AddressType {

    public static final int CODE = 2010;
    public static final Object KEY = DiameterAttributeType.key(CODE, DiameterConstants.JUNIPER_VENDOR_ID);

    public JuniperIfIpMask() {
        // With null, AddressType stores four zero bytes under family 1.
        this((byte[]) null);
    }

    public JuniperIfIpMask(byte[] value) {
        super(CODE, DiameterConstants.JUNIPER_VENDOR_ID, FLAG_MANDATORY, value);
    }
}
