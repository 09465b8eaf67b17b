/*
 * A vendor AVP in Address form, written with the V flag. Its data is a 2-byte family followed by
 * the address bytes.
 */
package net.jalnero.smgt.diameter.avp;

/** The JuniperIfIpAddress AVP (code 2009, vendor-specific, Address). */
public class JuniperIfIpAddress extends AddressType {

    public static final int CODE = 2009;
    public static final Object KEY = DiameterAttributeType.key(CODE, DiameterConstants.JUNIPER_VENDOR_ID);

    public JuniperIfIpAddress() {
        // With null, AddressType stores four zero bytes under family 1.
        this((byte[]) null);
    }

    public JuniperIfIpAddress(byte[] value) {
        super(CODE, DiameterConstants.JUNIPER_VENDOR_ID, FLAG_MANDATORY, value);
    }
}
