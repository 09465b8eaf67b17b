/*
 * A vendor AVP in Address form, written with the V flag. Its data is a 2-byte family followed by
 * the address bytes.
 */
package net.jalnero.smgt.diameter.avp;

/** The JuniperBroadcastAddress AVP (code 2004, vendor-specific, Address). */
public class JuniperBroadcastAddress extends AddressType {

    public static final int CODE = 2004;
    public static final Object KEY = DiameterAttributeType.key(CODE, DiameterConstants.JUNIPER_VENDOR_ID);

    public JuniperBroadcastAddress() {
        // With null, AddressType stores four zero bytes under family 1.
        this((byte[]) null);
    }

    public JuniperBroadcastAddress(byte[] value) {
        super(CODE, DiameterConstants.JUNIPER_VENDOR_ID, FLAG_MANDATORY, value);
    }
}
