/*
 * Holds raw bytes for an OCTET STRING, whose content is the array itself: readContents copies
 * length bytes in, writeContents puts them out, and getContentLength is the array size.
 */
package net.jalnero.smgt.sae.copspr.ber;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;

/** A BER OCTET STRING. */
public class OctetString extends BerType {
    static final long serialVersionUID = 1L;

    protected byte[] value = new byte[0];

    public OctetString() {
    }

    public OctetString(byte[] value) {
        // Keeps the caller's array itself, not a copy, so later changes to it show through; null
        // becomes an empty value.
        this.value = value == null ? new byte[0] : value;
    }

    public byte getTag() {
        return 0x04;
    }

    public byte[] getValue() {
        return value;
    }

    public void setValue(byte[] value) {
        this.value = value == null ? new byte[0] : value;
        isNull = false;
    }

    /** Sets the value from text, one byte a character (ISO-8859-1). */
    public void setValue(String value) {
        // Each char maps to one byte, and characters above U+00FF become '?'. A null string leaves
        // an empty value with isNull cleared.
        setValue(value == null ? null : value.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1));
    }

    protected void readContents(ByteBuffer buffer, int length) throws IOException {
        value = new byte[length];
        // Throws BufferUnderflowException if fewer than length bytes remain.
        buffer.get(value);
    }

    protected int getContentLength() {
        return value.length;
    }

    protected void writeContents(ByteBuffer buffer) {
        buffer.put(value);
    }

    public boolean equals(Object o) {
        // Compares exact classes, so an OctetString never equals a DisplayString holding the same
        // bytes.
        return o != null && o.getClass() == getClass() && Arrays.equals(((OctetString) o).value, value);
    }

    public int hashCode() {
        return Arrays.hashCode(value);
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < value.length; i++) {
            if (i > 0) sb.append(':');
            // Each byte becomes two hex digits: OR-ing 0x100 forces three digits and substring
            // drops the leading 1, so {0x0A, 0xFF} prints "0a:ff".
            sb.append(Integer.toHexString((value[i] & 0xff) | 0x100).substring(1));
        }
        return sb.toString();
    }
}
