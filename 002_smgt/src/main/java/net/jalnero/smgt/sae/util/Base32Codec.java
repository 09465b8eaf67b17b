/*
 * Converts byte arrays to and from text using a 32-symbol alphabet, five bits per character.
 * encode splits the input into 5-byte chunks, appendEncodedChunk turns each chunk into at most
 * eight characters, and encode joins the chunks with a separator. decode skips separators, looks
 * each character up in a lazily built map and regathers the bits into bytes.
 */
package net.jalnero.smgt.sae.util;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

public class Base32Codec {
    private static String ALPHABET = "0123456789abcdefghkmnpqrstuvwxyz";
    private static String SEPARATORS = " -+*";

    /**
     * Emits characters for bytes[i] up to bytes[i+4]: 40 bits become eight 5-bit characters, and a
     * shorter tail pads its last character with zero bits. For the single byte 0xff it emits index
     * 31, then (0xff << 2) & 31 = 28, giving "zw".
     */
    private static final StringBuffer appendEncodedChunk(StringBuffer buf, byte[] bytes, int i) {
	int v = 0;
	int bits = 0;
	int end = bytes.length;
	for (int j = 0 ; j < 8 ; j++) {
	    if (bits < 5) {
		if (i < end) {
		    v = (v << 8) + (bytes[i++] & 0xff);
		    bits += 8;
		}
		else {
		    buf.append(ALPHABET.charAt((v << (5-bits)) & 31));
		    return buf;
		}
	    }
	    buf.append(ALPHABET.charAt((v >> (bits-5)) & 31));
	    // Keeps only the low byte, which still holds the bits not yet emitted, so v never grows
	    // past one byte plus pending bits.
	    v = v & 255;
	    bits -= 5;
	}
	return buf;
    }

    public static String encode(byte[] bytes, boolean separators) {
	StringBuffer buf = new StringBuffer();
	String sep = null;
	if (separators) sep = "+";
	else sep = "-";
	for (int i = 0 ; i < bytes.length ; i += 5) {
	    if (i != 0) buf.append(sep);
	    appendEncodedChunk(buf, bytes, i);
	}
	return buf.toString();
    }

    private static Map decodeMap = null;

    /**
     * Builds the map once, on the first decode; synchronized so concurrent first calls build a
     * single map.
     */
    private static final synchronized void initDecodeMap() {
	if (decodeMap == null) {
	    decodeMap = new HashMap<Character, Integer>();
	    for (int i =0 ; i < ALPHABET.length() ; i++) {
		decodeMap.put(new Character(ALPHABET.charAt(i)), new Integer(i));
	    }
	}
    }

    public static byte[] decode(String code) {
	initDecodeMap();
	ByteArrayOutputStream out = new ByteArrayOutputStream();
	int v = 0;
	int bits = 0;
	code = code.toLowerCase();
	for (int i = 0 ; i < code.length() ; i++) {
	    char c = code.charAt(i);
	    // Space, -, + and * are all ignored, so output written with either separator decodes back.
	    if (SEPARATORS.indexOf(c)>=0) continue;
	    Integer n = (Integer)decodeMap.get(new Character(c));
	    if (n == null)
		throw new NumberFormatException("illegal character: "+c);
	    v = (v << 5) + n.intValue();
	    bits += 5;
	    // Fewer than eight bits left at the end are the encoder's zero padding and are dropped, so
	    // "zw" decodes back to the single byte 0xff.
	    if (bits >= 8) {
		out.write((v >> (bits-8)) & 255);
		bits -= 8;
		v = v & ((1 << bits)-1);
	    }
	}
	return out.toByteArray();
    }

    private Base32Codec() { }
}
