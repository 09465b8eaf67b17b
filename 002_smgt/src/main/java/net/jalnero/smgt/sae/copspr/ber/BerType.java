package net.jalnero.smgt.sae.copspr.ber;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * One BER-encoded value (tag, length, contents) of a provisioning instance attribute.
 */
public abstract class BerType implements Cloneable, java.io.Serializable {
    static final long serialVersionUID = 1L;

    /** True when the value is absent: written as a BER NULL. */
    protected boolean isNull;

    public void setNull() {
        isNull = true;
    }

    public boolean isNull() {
        return isNull;
    }

    /** The BER tag this type is written with. */
    public abstract byte getTag();

    /** Reads the contents of the given length (the tag and length are already read). */
    protected abstract void readContents(ByteBuffer buffer, int length) throws IOException;

    /** Writes the contents only. */
    protected abstract void writeContents(ByteBuffer buffer);

    /** The number of content bytes writeContents writes. */
    protected abstract int getContentLength();

    /** Reads a whole TLV; the tag must be this type's. */
    public void read(ByteBuffer buffer) throws IOException {
        if (buffer.remaining() < 2) throw new IOException("BER value truncated");
        byte tag = buffer.get();
        if (tag == 0x05) {
            buffer.get();
            isNull = true;
            return;
        }
        isNull = false;
        if (tag != getTag())
            throw new IOException("Unexpected BER tag 0x" + Integer.toHexString(tag & 0xff)
                + ", expected 0x" + Integer.toHexString(getTag() & 0xff));
        int length = readLength(buffer);
        if (length > buffer.remaining()) throw new IOException("BER value truncated");
        readContents(buffer, length);
    }

    public void write(ByteBuffer buffer) {
        if (isNull) {
            buffer.put((byte) 0x05);
            buffer.put((byte) 0);
            return;
        }
        buffer.put(getTag());
        writeLength(buffer, getContentLength());
        writeContents(buffer);
    }

    /** The bytes write needs. */
    public int getMinWriteBufferSize() {
        if (isNull) return 2;
        int len = getContentLength();
        return 1 + lengthSize(len) + len;
    }

    public static int readLength(ByteBuffer buffer) throws IOException {
        int b = buffer.get() & 0xff;
        if (b < 0x80) return b;
        int n = b & 0x7f;
        if (n == 0 || n > 4) throw new IOException("Bad BER length");
        if (buffer.remaining() < n) throw new IOException("BER value truncated");
        int len = 0;
        for (int i = 0; i < n; i++) len = (len << 8) | (buffer.get() & 0xff);
        if (len < 0) throw new IOException("Bad BER length");
        return len;
    }

    public static void writeLength(ByteBuffer buffer, int len) {
        if (len < 0x80) {
            buffer.put((byte) len);
            return;
        }
        int n = lengthSize(len) - 1;
        buffer.put((byte) (0x80 | n));
        for (int i = n - 1; i >= 0; i--) buffer.put((byte) (len >>> (8 * i)));
    }

    static int lengthSize(int len) {
        if (len < 0x80) return 1;
        if (len < 0x100) return 2;
        if (len < 0x10000) return 3;
        if (len < 0x1000000) return 4;
        return 5;
    }

    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
