/*
 * Generic generator, also used by DhcpManager as the fallback for option-N codes. A value wrapped
 * in double quotes is stored as a string; anything else is read as colon-separated hex octets.
 * Formatting always prints the stored bytes as two-digit hex joined by colons.
 */
package net.jalnero.smgt.sae.dhcp;

import java.io.ByteArrayOutputStream;
import java.util.StringTokenizer;

import net.jalnero.smgt.sae.portal.DhcpOption;

public class OptionDataString implements OptionGenerator {
    private byte code;

    public DhcpOption createOption(String data) throws OptionError {
	DhcpOptionData result = new DhcpOptionData(code);
	data = data.trim();
	// The length check needs at least two characters, so a lone quote is not taken as both the
	// opening and the closing quote.
	if (data.length() >= 2 && data.startsWith("\"") && data.endsWith("\"")) {
	    result.setString(data.substring(1, data.length() - 1));
	} else {
	    // For example, "01:ff:2" yields the bytes 0x01, 0xff, 0x02, and empty text yields an empty
	    // byte array.
	    StringTokenizer tok = new StringTokenizer(data, ":");
	    ByteArrayOutputStream out = new ByteArrayOutputStream();
	    while (tok.hasMoreTokens()) {
		byte octet;
		try {
		    // Each value is masked to one byte, so "1ff" becomes 0xff instead of an error.
		    octet = (byte) (Integer.parseInt(tok.nextToken(), 16) & 0xff);
		} catch (NumberFormatException e) {
		    throw new OptionError("Invalid octet definition (" + data + ')');
		}
		out.write(octet);
	    }
	    result.setBytes(out.toByteArray());
	}
	return result;
    }

    public String format(DhcpOption option) {
	StringBuffer result = new StringBuffer();
	byte[] data = option.getBytes();
	for (int i = 0; i < data.length; i++) {
	    // Pads values 0 to 15 with a leading zero, exactly as DhcpUtil.formatMacAddress does.
	    if (data[i] >= 0 && data[i] < 16)
		result.append("0");
	    result.append(Integer.toHexString(data[i] & 0xff));
	    if (i + 1 < data.length)
		result.append(":");
	}
	return result.toString();
    }

    public Integer getCode() {
        return new Integer(code);
    }

    public OptionDataString(byte code) {
	this.code = code;
    }
}
