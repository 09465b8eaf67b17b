package net.jalnero.smgt.lib.util;

import java.nio.ByteBuffer;

/**
 * Byte helpers of the COPS codecs.
 */
public class COPSUtil {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    private COPSUtil() {
    }

    /** The remaining bytes of the buffer, which is read to its limit. */
    public static byte[] getBytes(ByteBuffer bb) {
        byte[] bytes = new byte[bb.remaining()];
        bb.get(bytes);
        return bytes;
    }

    /** The bytes in hexadecimal, two digits each, for logs. */
    public static String byteArrayToString(byte[] bytes) {
        if (bytes == null)
            return "null";
        StringBuffer sb = new StringBuffer(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++)
            sb.append(HEX[(bytes[i] >> 4) & 0xf]).append(HEX[bytes[i] & 0xf]);
        return sb.toString();
    }
}
