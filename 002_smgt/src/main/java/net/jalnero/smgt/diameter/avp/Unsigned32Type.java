/*
 * Keeps an Unsigned32 AVP value as four big-endian bytes in the inherited data array.
 */
package net.jalnero.smgt.diameter.avp;

/** An AVP of type Unsigned32. */
public abstract class Unsigned32Type extends DiameterAttributeType {

    protected Unsigned32Type(int code, int vendorId, int flags, long value) {
        super(code, vendorId, flags);
        setValue(value);
    }

    public long getValue() {
        // An array shorter than four bytes reads as 0. The 0xffL masks stop sign extension, so ff
        // ff ff ff reads as 4294967295.
        return data.length < 4 ? 0 : ((data[0] & 0xffL) << 24) | ((data[1] & 0xffL) << 16) | ((data[2] & 0xffL) << 8) | (data[3] & 0xffL);
    }

    public void setValue(long value) {
        // Only the low 32 bits are kept: 4294967301 is stored as 00 00 00 05.
        data = new byte[] { (byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value };
    }

    protected String valueString() {
        return String.valueOf(getValue());
    }
}
