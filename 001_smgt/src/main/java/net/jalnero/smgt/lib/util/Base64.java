package net.jalnero.smgt.lib.util;

/**
 * Base64 text for binary values (RFC 2045 alphabet), as stored in the directory and config files.
 */
public class Base64 {
    /**
     * Decodes Base64 text; white space (as in folded LDIF values) is skipped.
     * @throws IllegalArgumentException if the text is not Base64
     */
    public static byte[] decode(String text) {
        return java.util.Base64.getDecoder().decode(text.replaceAll("\\s", ""));
    }

    /** Encodes bytes as one line of Base64 text. */
    public static String encode(byte[] data) {
        return java.util.Base64.getEncoder().encodeToString(data);
    }
}
