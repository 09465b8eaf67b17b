/*
 * Holds one DHCP option as a code byte plus a raw value, and converts that value to and from
 * strings, unsigned big-endian integers, dotted IPv4 addresses and nested option lists. Each
 * setter replaces the byte array and resets length to its size, but the three-argument constructor
 * stores length as given, so getters that loop on length rely on it fitting the array. Nested
 * options are parsed and serialised by DhcpOptionMap, and toString defers to the DhcpManager
 * singleton.
 */
package net.jalnero.smgt.sae.dhcp;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.StringTokenizer;

import net.jalnero.smgt.sae.portal.DhcpOption;
import net.jalnero.smgt.sae.portal.DhcpOptions;

public class DhcpOptionData implements DhcpOption {

    private byte    code;
    /**
     * Number of value bytes, not counting the code and length bytes of the wire form.
     */
    private int	    length;
    private byte[]  bytes;
    
    ///////////////////////////////////////////////////////////////////////////
    // Getters
    
    public byte getCode() {
        return this.code;
    }

    public int getLength() {
        return this.length;
    }

    public byte[] getBytes() {
        return this.bytes;
    }

    /**
     * Decodes as UTF-8; the platform-charset fallback only runs if UTF-8 were unavailable.
     */
    public String getString() {
	try {
	    return new String(this.bytes, "UTF-8");
	}
	catch (UnsupportedEncodingException ex) {
	    return new String(this.bytes);
	}
    }
    
    /**
     * Reads the first length bytes as an unsigned big-endian number, masking each byte so its sign
     * bit does not spread; for example bytes 0x01 0x02 give 0x0102 = 258. Zero length yields 0.
     */
    public int getInt() {
	int i = 0;
	for (int j = 0; j < this.length; j++)
	    i = (i << 8) + ((int)this.bytes[j] & 0xFF);
	return i;
    }

    /**
     * Parses the value from offset 0 as a run of code, length, value entries.
     */
    public DhcpOptions getSubOptions() {
	return new DhcpOptionMap(this.bytes, 0);
    }

    /**
     * The value must hold whole 4-byte addresses: 8 bytes give two strings, while 6 bytes throw.
     */
    public String[] getIpAddresses() {
        if ((this.length % 4) != 0)
            throw new NumberFormatException("wrong length: " + this.length);
    
        String[] addresses = new String[this.length / 4];
        for (int i = 0; i < this.length; i += 4)
            addresses[i / 4] = DhcpOptionMap.formatIpAddress(this.bytes, i);
        return addresses;
    }

    public String getIpAddress() {
        if (this.length != 4)
            throw new NumberFormatException("wrong length: " + this.length);
    
        // Reuses the list path, which yields exactly one element once length is 4.
        return getIpAddresses()[0];
    }
    
    public String toString() {
        return DhcpManager.getInstance().formatOption(this, true);
    }
    
    ///////////////////////////////////////////////////////////////////////////
    // Setters
    
    public void setBytes(byte[] bytes) throws OptionError {
        this.bytes = bytes;
        this.length = this.bytes.length;
    }

    public void setString(String s) throws OptionError {
	try {
	    this.bytes = s.getBytes("UTF-8");
	}
	catch (UnsupportedEncodingException ex) {
	    this.bytes = s.getBytes();
	}
	this.length = this.bytes.length;
    }

    public void setSubOptions(DhcpOptions options) throws OptionError {
	this.bytes = options.getBytes();
	this.length = this.bytes.length;
    }

    // big-endian encoding of val into en bytes
    private void encodeValue(int val, int en) {
	int i = 0;
	this.bytes = new byte[en];
	while (true) {
	    i = --en;
	    this.bytes[i] = (byte)(val & 0xFF);
	    // Stops after writing index 0 so val is not shifted one extra time.
	    if (i == 0)
		break;
	    val >>= 8;
	}
	this.length = this.bytes.length;
    }

    public void setInt(int i) throws OptionError {
	encodeValue(i, 4);
    }

    public void setShort(int i) throws OptionError {
	encodeValue(i, 2);
    }

    public void setByte(int i) throws OptionError {
	encodeValue(i, 1);
    }

    /**
     * Splits on dots and reads up to four decimal tokens, keeping the low eight bits of each;
     * fewer than four tokens or a non-numeric token raises OptionError.
     */
    private static final byte[] parseIpAddress(String address)
	    throws OptionError {
        StringTokenizer st = new StringTokenizer(address, ".");
        int i = 0;
        byte[] bytes = new byte[4];
        while (st.hasMoreTokens() && (i < 4)) {
            try {
                bytes[i++] = (byte)(Integer.parseInt(st.nextToken()) & 0xFF);
            }
            catch (NumberFormatException e) {
                throw new OptionError(
                	"Invalid IP address (" + address + ")");
            }
        }
        if (i != 4)
            throw new OptionError(
        	"Invalid IP address (" + address + ")");
        else
            return bytes;
    }

    public void setIpAddress(String address) throws OptionError {
        this.bytes = parseIpAddress(address);
        this.length = this.bytes.length;
    }

    /**
     * Concatenates the 4-byte form of each address in order; an empty array leaves a zero-length
     * value, and a bad address aborts before any field changes.
     */
    public void setIpAddresses(String[] addresses) throws OptionError {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < addresses.length; i++) {
            byte[] bytes = parseIpAddress(addresses[i]);
            out.write(bytes, 0, 4);
        }
    
        this.bytes = out.toByteArray();
        this.length = this.bytes.length;
    }

    /**
     * length is stored as passed and is not checked against bytes.
     */
    public DhcpOptionData(byte code, int length, byte[] bytes) {
        this.code = code;
        this.length = length;
        this.bytes = bytes;
    }

    /**
     * Starts with no value; getters that read bytes need a setter to run first.
     */
    public DhcpOptionData(byte code) {
        this.code = code;
        this.length = 0;
        this.bytes = null;
    }

}
