/*
 * Keeps an Unsigned64 AVP value as eight big-endian bytes in the inherited data array and returns
 * it as a Java long.
 */
package net.jalnero.smgt.diameter.avp;

/** An AVP of type Unsigned64. */
public abstract class Unsigned64Type extends DiameterAttributeType {

    protected Unsigned64Type(int code, int vendorId, int flags, long value) {
        super(code, vendorId, flags);
        setValue(value);
    }

    public long getValue() {
        long v = 0;
        // Folds in at most eight leading bytes, so the two bytes 01 02 read as 258 and an empty
        // array reads as 0. A first byte of 0x80 or more gives a negative long.
        for (int i = 0; i < data.length && i < 8; i++) {
            v = (v << 8) | (data[i] & 0xffL);
        }
        return v;
    }

    public void setValue(long value) {
        data = new byte[8];
        // Fills the array from the last byte backwards, shifting right by 8 each step, so 258
        // becomes 00 00 00 00 00 00 01 02.
        for (int i = 7; i >= 0; i--, value >>= 8) {
            data[i] = (byte) value;
        }
    }

    protected String valueString() {
        return String.valueOf(getValue());
    }
}
