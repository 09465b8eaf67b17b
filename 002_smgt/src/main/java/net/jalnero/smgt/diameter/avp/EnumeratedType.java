/*
 * Stores a signed 32-bit value as exactly four big-endian bytes in data; getValue reads them back,
 * and valueString shows the decimal value.
 */
package net.jalnero.smgt.diameter.avp;

/** An AVP of type Enumerated (a 32-bit signed value). */
public abstract class EnumeratedType extends DiameterAttributeType {

    protected EnumeratedType(int code, int vendorId, int flags, int value) {
        super(code, vendorId, flags);
        setValue(value);
    }

    public int getValue() {
        // Data shorter than 4 bytes, such as an empty decoded AVP, reads as 0, and bytes past the
        // fourth are ignored.
        return data.length < 4 ? 0 : ((data[0] & 0xff) << 24) | ((data[1] & 0xff) << 16) | ((data[2] & 0xff) << 8) | (data[3] & 0xff);
    }

    public void setValue(int value) {
        // For example, 1 becomes 00 00 00 01 and -1 becomes ff ff ff ff.
        data = new byte[] { (byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value };
    }

    protected String valueString() {
        return String.valueOf(getValue());
    }
}
