package net.jalnero.smgt.diameter.avp;

/**
 * An AVP of type Address (RFC 6733, section 4.3.1): a 2-byte address family (1 IPv4, 2 IPv6)
 * followed by the address.
 */
public abstract class AddressType extends DiameterAttributeType {

    protected AddressType(int code, int vendorId, int flags, byte[] address) {
        super(code, vendorId, flags);
        setAddress(address == null ? new byte[4] : address);
    }

    /** The address bytes without the family. */
    public byte[] getAddress() {
        byte[] a = new byte[Math.max(0, data.length - 2)];
        System.arraycopy(data, data.length - a.length, a, 0, a.length);
        return a;
    }

    public void setAddress(byte[] address) {
        data = new byte[address.length + 2];
        data[1] = (byte) (address.length == 16 ? 2 : 1);
        System.arraycopy(address, 0, data, 2, address.length);
    }

    protected String valueString() {
        StringBuffer sb = new StringBuffer();
        byte[] a = getAddress();
        for (int i = 0; i < a.length; i++) {
            sb.append(i == 0 ? "" : ".").append(a[i] & 0xff);
        }
        return sb.toString();
    }
}
