/*
 * Parses a byte buffer of DHCP options into a map keyed by option code, and writes the map back as
 * code, length, value triples. Lookups through get accept either a code or an option name resolved
 * by DhcpManager, and return a shared do-nothing option instead of null when the code is absent,
 * whereas getOption returns null. DhcpOptionData builds nested maps through the protected
 * constructor, and both classes format addresses with formatIpAddress.
 */
package net.jalnero.smgt.sae.dhcp;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Iterator;

import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.sae.portal.DhcpOption;
import net.jalnero.smgt.sae.portal.DhcpOptions;

public class DhcpOptionMap extends HashMap implements DhcpOptions {

    protected static String formatIpAddress(byte[] bytes, int offset) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < 4; i++) {
            if (i != 0)
        	sb.append(".");
            int z = ((int)bytes[i + offset]) & 0xFF;
            sb.append(z + "");
        }
    
        return sb.toString();
    }

    /**
     * A String key is first turned into a code by DhcpManager; any missing entry yields
     * emptyOption, whose setters discard writes.
     */
    public Object get(Object key) {
	if (key instanceof String)
	    key = DhcpManager.getInstance().lookupCode((String) key);
	Object obj = super.get(key);
	if (obj != null)
	    return obj;
	else
	    return emptyOption;
    }

    public Iterator iterator() {
        return this.values().iterator();
    }

    /**
     * Unlike get, a missing code gives null here.
     */
    public DhcpOption getOption(int code) {
        return (DhcpOption) super.get(new Integer(code));
    }

    public void addOption(DhcpOption option) {
	// The key is the signed code byte boxed as Integer, the same form the parsing constructor
	// uses.
	this.put(new Integer(option.getCode()), option);
    }

    /**
     * Each option is written as one code byte, one length byte and its value; entries follow
     * HashMap value order, so option order in the output is not fixed.
     */
    public byte[] getBytes() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Iterator it = this.iterator(); it.hasNext();) {
            DhcpOption option = (DhcpOption) it.next();
            out.write(option.getCode());
            out.write(option.getLength());
            out.write(
        	    option.getBytes(), 0, option.getLength());
        }
    
        return out.toByteArray();
    }
    
    public String toString() {
        StringBuffer sb = new StringBuffer();
        Iterator it = this.iterator();
        DhcpManager manager = DhcpManager.getInstance();
        while (it.hasNext()) {
            DhcpOption option = (DhcpOption) it.next();
            try {
        	// A formatting failure for one option is written inline with its code, so the rest of
        	// the map still prints.
        	sb.append(manager.formatOption(option, false));
            } catch (Exception e) {
        	sb.append("<<ERROR=" + e + ">>{" + option.getCode() + "}");
            }
            if (it.hasNext())
        	sb.append(" ");
        }
    
        return sb.toString();
    }

    protected DhcpOptionMap(byte[] bytes, int offset) {
	// Creates the shared placeholder on first construction so that get can return it.
	if (emptyOption == null) {
	    emptyOption = new EmptyDhcpOption();
	}

	if (bytes == null)
	    return;
	
	try 
	{	
	    // Example: at i=0 the bytes 3, 4, a, b, c, d give key 3 with value a..d; i becomes 5 and
	    // the loop increment moves to the next code at 6.
	    for (int i = offset; i < bytes.length; i++) {
		// skip the DHCP magic cookie
		if (((i + 3) < bytes.length) &&
		       (bytes[i] == (byte) 99) &&
		       (bytes[i + 1] == (byte) 130) &&
		       (bytes[i + 2] == (byte) 83) &&
		       (bytes[i + 3] == (byte) 99))
		{
		    // Together with the loop increment this steps over all four cookie bytes.
		    i += 3;
		}
		else if (bytes[i] == 0) {} // pad option
		else if (bytes[i] == (byte) 255) // end option
		    break;
		else {
		    Integer key = new Integer(bytes[i]);
		    int l = bytes[i + 1] & 0xFF;

		    byte value[] = new byte[l];
                    // A length running past the buffer throws here; the catch logs it and options
                    // parsed before that point stay in the map.
                    System.arraycopy(bytes, i + 2, value, 0, l);
		    
		    this.put(key, new DhcpOptionData(bytes[i], l, value));
		    i += l + 1;
		} 
	    } 
	} 
	catch (Exception exception) 
	{
	    log.println("Error while constructing DHCPOptions: " + exception);
	}
    }

    public DhcpOptionMap() {
	// An empty buffer gives an empty map but still sets up the shared placeholder.
	this(new byte[0], 0);
    }
    
    private static LogWriter log = 
	LogWriter.getLogWriter("DhcpOptions", (byte) 50);

    //////////////////////////////////////////////////////////////////////////
    
    private static DhcpOption emptyOption = null;
    /**
     * Stands in for any absent option: getters return zero, empty values or an empty map, and
     * every setter is a no-op.
     */
    private static class EmptyDhcpOption implements DhcpOption
    {
	public byte getCode() {
	    return (byte) 0;
	}

	public int getLength() {
	    return 0;
	}

	public byte[] getBytes() {
	    return new byte[0];
	}

	public String getString() {
	    return "";
	}

	public int getInt() {
	    return 0;
	}

	public DhcpOptions getSubOptions() {
	    return new DhcpOptionMap();
	}

	public String[] getIpAddresses() {
	    return new String [0];
	}

	public String getIpAddress() {
	    return "";
	}

	public void setBytes(byte[] bytes) {
	    return;
	}

	public void setString(String s) {
	    return;
	}

	public void setSubOptions(DhcpOptions options) {
	    return;
	}

	public void setInt(int i) {
	    return;
	}

	public void setShort(int i) {
	    return;
	}

	public void setByte(int i) {
	    return;
	}

	public void setIpAddress(String address) {
	    return;
	}

	public void setIpAddresses(String[] addresses) {
	    return;
	}
	
	public String toString() {
	    return "";
	}
    }

}
