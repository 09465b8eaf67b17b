package net.jalnero.smgt.ssr.client;

import java.util.Arrays;

/**
 * Stand-in for the SSR client library: a named attribute of a device session. The value is an
 * Integer, Long, String or byte[]; the getters convert between them where that is possible.
 */
public class SSRAttribute {

    private final String name;
    private Object value;

    public SSRAttribute(String name) {
        this.name = name;
    }

    public String getName() { return name; }

    public Object getValue() { return value; }

    public void setIntValue(int v) { value = Integer.valueOf(v); }

    public void setLongValue(long v) { value = Long.valueOf(v); }

    public void setStringValue(String v) { value = v; }

    /** An IPv4 address in dotted form, held as a string. */
    public void setIPStringValue(String v) { value = v; }

    public void setByteArrayValue(byte[] v) { value = v; }

    public int getIntValue() { return (int) getLongValue(); }

    public long getLongValue() {
        if (value instanceof Number)
            return ((Number) value).longValue();
        return Long.parseLong(getStringValue());
    }

    public String getStringValue() {
        if (value instanceof byte[])
            return new String((byte[]) value, java.nio.charset.StandardCharsets.ISO_8859_1);
        return value == null ? null : value.toString();
    }

    public byte[] getByteArrayValue() {
        if (value instanceof byte[] || value == null)
            return (byte[]) value;
        return getStringValue().getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
    }

    /** Same value, compared as bytes when either side is a byte array. */
    boolean sameValue(SSRAttribute other) {
        if (value instanceof byte[] || other.value instanceof byte[])
            return Arrays.equals(getByteArrayValue(), other.getByteArrayValue());
        return value != null && other.value != null && getStringValue().equals(other.getStringValue());
    }

    public String toString() { return name + "=" + getStringValue(); }
}
