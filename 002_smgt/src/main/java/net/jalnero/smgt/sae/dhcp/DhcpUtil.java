/*
 * Converts MAC addresses between byte arrays and colon-separated hexadecimal text.
 */
package net.jalnero.smgt.sae.dhcp;

import java.util.NoSuchElementException;
import java.util.StringTokenizer;

public class DhcpUtil {
    public static String formatMacAddress(byte[] macAddr) {
	StringBuffer buff = new StringBuffer();
	for (int i = 0; i < macAddr.length; i++) {
	    // Values 0 to 15 get a leading zero so every byte prints as two digits, and negative bytes
	    // are masked with 0xff. For example, {0x0a, 0xff} becomes "0a:ff".
	    if (macAddr[i] >= 0 && macAddr[i] < 16)
		buff.append("0");
	    buff.append(Integer.toHexString(macAddr[i] & 0xff));
	    if (i + 1 < macAddr.length)
		buff.append(":");
	}
	return buff.toString();
    }

    /**
     * Reads exactly the first six colon-separated tokens as hex. Extra tokens are ignored, and
     * fewer tokens or a non-hex token raise IllegalArgumentException; "00:1a:2b:3c:4d:5e" gives
     * six bytes.
     */
    public static byte[] parseMacAddress(String macAddress) {
	final int length = 6;
	byte[] result = new byte[length];
	String inner = "Not enough `:' delimited tokens in MAC address: " + macAddress
	    + '.';
	StringTokenizer tok = new StringTokenizer(macAddress, ":", false);
	try {
	    for (int i = 0; i < length; i++) {
		result[i] = (byte) Integer.parseInt(tok.nextToken(), 16);
	    }
	} catch (NoSuchElementException e) {
	    throw new IllegalArgumentException(inner);
	} catch (NumberFormatException e) {
	    String msg = "Unparsable base 16 number in MAC address: " + macAddress + '.';
	    throw new IllegalArgumentException(msg);
	}
	return result;
    }

    private DhcpUtil() {
    }
}
