package net.jalnero.smgt.diameter.avp;

/**
 * A Diameter AVP (RFC 6733, section 4.1): code, flags, optional vendor id and data. This class
 * holds the data as raw bytes; the subclasses of each AVP read and write them in the AVP's type.
 * AVPCodec decodes an AVP it does not know into this class.
 */
public class DiameterAttributeType {

    public static final int FLAG_VENDOR = 0x80;
    public static final int FLAG_MANDATORY = 0x40;

    private final int code;
    private final int vendorId;
    private int flags;
    protected byte[] data = new byte[0];

    public DiameterAttributeType(int code, int vendorId, int flags) {
        this.code = code;
        this.vendorId = vendorId;
        this.flags = vendorId != 0 ? flags | FLAG_VENDOR : flags;
    }

    /** The map key AVPCodec.decode files an AVP under. */
    public static Long key(int code, int vendorId) {
        return new Long(((long) vendorId << 32) | (code & 0xffffffffL));
    }

    public Object getKey() {
        return key(code, vendorId);
    }

    /** The AVP's name: its class name, or its vendor and code when unknown. */
    public String getName() {
        return getClass() == DiameterAttributeType.class ? "avp(" + vendorId + ":" + code + ")"
                : getClass().getName().substring(getClass().getName().lastIndexOf('.') + 1);
    }

    public int getCode() {
        return code;
    }

    public int getVendorId() {
        return vendorId;
    }

    public int getFlags() {
        return flags;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    /** The data as it goes on the wire, without header and padding. */
    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    /** AVPs are equal when their vendor, code and data are. */
    public boolean equals(Object o) {
        return o instanceof DiameterAttributeType && getKey().equals(((DiameterAttributeType) o).getKey())
                && java.util.Arrays.equals(getData(), ((DiameterAttributeType) o).getData());
    }

    public int hashCode() {
        return getKey().hashCode() ^ java.util.Arrays.hashCode(getData());
    }

    protected String valueString() {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < data.length; i++) {
            sb.append(Character.forDigit((data[i] >> 4) & 0xf, 16)).append(Character.forDigit(data[i] & 0xf, 16));
        }
        return sb.toString();
    }

    public String toString() {
        return getName() + "=" + valueString() + " ";
    }
}
