package net.jalnero.smgt.sae.cops;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;

import net.jalnero.smgt.lib.util.COPSUtil;
import net.jalnero.smgt.sae.cops.transport.ContentObject;

/**
 * PDP redirect address: the IP bytes, then a four-byte word whose low two bytes are the port.
 * Eight bytes means IPv4 and twenty means IPv6.
 */
public class PdpRedir implements ContentObject {
    public static final byte CTYPE_IPV4 = 0x01;
    public static final byte CTYPE_IPV6 = 0x02;
    
    private byte subtype;
    private InetSocketAddress address;
    
    public byte getSubtype() { return subtype; }

    public byte getType() { return 13; }

    public ContentObject newInstance() { return new PdpRedir(); }

    /**
     * Needs the buffer's remaining bytes to be exactly this object's body. Any other length is
     * rejected.
     */
    public void read(ByteBuffer bb) {
        int size = bb.remaining();
        int position = bb.position();
        int port = 0;
        
        // get the port number - it is in the low-order
        // 2 bytes of the 4-byte word following the IP address.
        if(size == 8) {
            // IPv4 - port is in 7th & 8th bytes (1-indexed)
            this.subtype = CTYPE_IPV4;
            // An absolute get that leaves the position unchanged. The mask makes the port
            // unsigned, from 0 to 65535.
            port = bb.getShort(position + 6) & 0xFFFF;
        }
        else if(size == 20) {
            // IPv6 - port is in the 19th and 20th bytes (1-ind.)
            this.subtype = CTYPE_IPV6;
            port = bb.getShort(position + 18) & 0xFFFF;
        }
        else {
            throw new AssertionError("IP address is either IPv4 or IPv6");
        }
        
        try {
            // we've got the port - now for the address
            // change the limit before reading the IP in
            // order to avoid grabbing the port.
            bb.limit(bb.limit() - 4);
            
            byte ip_a[] = COPSUtil.getBytes(bb);
            InetAddress addr = InetAddress.getByAddress(ip_a);
            this.address = new InetSocketAddress(addr, port);
        }
        catch(UnknownHostException e) {
            // getByAddress fails only on a length other than 4 or 16, which the size check above
            // already excludes.
            throw new AssertionError(e.getMessage());
        }
    }

    public void write(ByteBuffer bb) {
        bb.put(address.getAddress().getAddress());
        // An int leaves the high two bytes zero for any valid port, which matches the layout read
        // expects.
        bb.putInt(address.getPort());
    }
    
    public String toString() {
        String addr = "null";
        if(address != null) {
            addr = address.toString();
        }
        
        return new StringBuffer("PdpRedir(C-Num=")
            .append(this.getType())
            .append(",C-Type=")
            .append(this.getSubtype())
            .append(",address=")
            .append(addr)
            .append(')')
            .toString();
    }
    
    // constructors and such
    private final void setDefaults() {
        this.subtype = 0;
    }
    
    public PdpRedir() {
        setDefaults();
    }
    
    public PdpRedir(InetSocketAddress address) {
        // determine if the address is IPv4
        // or IPv6 based on the address class.
        setDefaults();
        
        this.address = address;
        // Any address that is not an Inet4Address is treated as IPv6, so this subtype always
        // agrees with the byte count write produces.
        if(address.getAddress() instanceof Inet4Address) {
            this.subtype = CTYPE_IPV4;
        }
        else {
            this.subtype = CTYPE_IPV6;
        }
    }
}
