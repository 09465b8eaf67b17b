/*
 * Holds a signed 64-bit value and supplies the INTEGER contents that BerType.read and write wrap
 * in a tag and length. Subclasses choose only the tag through getTag.
 */
package net.jalnero.smgt.sae.copspr.ber;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * A BER integer (two's complement, shortest form); subclasses choose the tag.
 */
public abstract class BerInteger extends BerType {
    static final long serialVersionUID = 1L;

    protected long value;

    protected BerInteger() {
    }

    protected BerInteger(long value) {
        this.value = value;
    }

    public long getValue() {
        return value;
    }

    public void setValue(long value) {
        this.value = value;
        isNull = false;
    }

    /** Sets the value from decimal text. */
    public void setValue(String value) {
        setValue(Long.parseLong(value));
    }

    protected void readContents(ByteBuffer buffer, int length) throws IOException {
        // The first byte is read as a signed byte, so its sign carries into v. For example, the
        // bytes 0xFF 0x7F give (-1 << 8) | 0x7F = -129.
        if (length < 1 || length > 8) throw new IOException("Bad BER integer length " + length);
        long v = buffer.get();
        for (int i = 1; i < length; i++) v = (v << 8) | (buffer.get() & 0xff);
        value = v;
    }

    protected int getContentLength() {
        // Grows n until the bits from the top content byte's sign bit upward are all 0 or all 1.
        // For example, 128 stops at n = 2 and is written as 0x00 0x80, because 128 >> 7 is 1 and
        // 128 >> 15 is 0.
        int n = 1;
        while (n < 8 && (value >> (8 * n - 1)) != 0 && (value >> (8 * n - 1)) != -1) n++;
        return n;
    }

    protected void writeContents(ByteBuffer buffer) {
        for (int i = getContentLength() - 1; i >= 0; i--) buffer.put((byte) (value >> (8 * i)));
    }

    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && ((BerInteger) o).value == value;
    }

    public int hashCode() {
        return (int) (value ^ (value >>> 32));
    }

    public String toString() {
        return String.valueOf(value);
    }
}
