package net.jalnero.smgt.sae.util;

/**
 * Byte array helpers for log output.
 */
public class ByteUtils {

    /** Hex text of the bytes, two digits each, separated by spaces. */
    public static String dump(byte[] bytes) {
        if (bytes == null) {
            return "null";
        }
        StringBuffer sb = new StringBuffer(bytes.length * 3);
        for (int i = 0; i < bytes.length; i++) {
            if (i > 0) {
                sb.append(' ');
            }
            sb.append(Character.forDigit((bytes[i] >> 4) & 0xf, 16)).append(Character.forDigit(bytes[i] & 0xf, 16));
        }
        return sb.toString();
    }
}
