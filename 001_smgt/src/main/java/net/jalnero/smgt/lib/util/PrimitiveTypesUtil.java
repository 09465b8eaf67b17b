package net.jalnero.smgt.lib.util;

/**
 * Byte images of primitive values, least significant byte first.
 */
public final class PrimitiveTypesUtil {
    private PrimitiveTypesUtil() {
    }

    /** The four bytes of value, least significant first: 1 gives 01 00 00 00. */
    public static byte[] intToByteArrayLittleEndian(int value) {
        byte[] b = new byte[4];
        for (int i = 0; i < b.length; i++)
            b[i] = (byte) (value >>> (8 * i));
        return b;
    }

    /** The eight bytes of value, least significant first. */
    public static byte[] longToByteArrayLittleEndian(long value) {
        byte[] b = new byte[8];
        for (int i = 0; i < b.length; i++)
            b[i] = (byte) (value >>> (8 * i));
        return b;
    }
}
