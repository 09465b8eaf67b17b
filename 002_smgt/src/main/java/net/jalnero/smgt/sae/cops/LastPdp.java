/*
 * Carries a server address and port as the object with C-Num 14. The encoding is the raw IPv4 or
 * IPv6 address bytes, then a four-byte word whose low 16 bits are the port. read works out the
 * address family from the remaining byte count and sets the C-Type. write takes the layout from
 * the InetSocketAddress itself. Equality and hashing follow the socket address, and an instance
 * with no address equals nothing, not even itself.
 */
package net.jalnero.smgt.sae.cops;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;

import net.jalnero.smgt.lib.util.COPSUtil;
import net.jalnero.smgt.sae.cops.transport.ContentObject;

public class LastPdp implements ContentObject {
    public static final byte CTYPE_IPV4 = 0x01;
    public static final byte CTYPE_IPV6 = 0x02;
    
    /**
     * Only read sets this to CTYPE_IPV4 or CTYPE_IPV6. Both constructors leave it at 0.
     */
    private byte subtype;
    private InetSocketAddress socketAddress;
    
    public InetSocketAddress getSocketAddress() {return socketAddress;}
    
    public byte getSubtype() {return subtype;}

    public byte getType() {return 14;}

    public ContentObject newInstance() {
        return new LastPdp();
    }

    /**
     * The buffer must span exactly this object's body: 8 bytes for IPv4 or 20 for IPv6. Any other
     * size raises AssertionError.
     */
    public void read(ByteBuffer bb) {
        int size = bb.remaining();
        int position = bb.position();
        int port = 0;
        
        // get the port number - it is in the low-order
        // 2 bytes of the 4-byte word following the IP address.
        if(size == 8) {
            // IPv4 - port is in 7th & 8th bytes (1-indexed)
            subtype = CTYPE_IPV4;
            // This is an absolute get, so the position does not move. The mask makes port bytes C3
            // 50 read as 50000 instead of -15536.
            port = bb.getShort(position + 6) & 0xFFFF;
        }
        else if(size == 20) {
            // IPv6 - port is in the 19th and 20th bytes (1-ind.)
            subtype = CTYPE_IPV6;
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
            // Builds the address straight from the raw bytes, with no name lookup.
            InetAddress addr = InetAddress.getByAddress(ip_a);
            this.socketAddress = new InetSocketAddress(addr, port);
        }
        catch(UnknownHostException e) {
            throw new AssertionError(e.getMessage());
        }
    }

    public void write(ByteBuffer bb) {
        // Needs an address that is set and resolved. The port goes out as a full int, so its upper
        // two bytes are zero.
        bb.put(socketAddress.getAddress().getAddress());
        bb.putInt(socketAddress.getPort());
    }
    
    public String toString() {
        String addr = "null";
        int port = 0;
        
        if(socketAddress != null && socketAddress.getAddress() != null) {
            addr = socketAddress.getAddress().getHostAddress();
            port = socketAddress.getPort();
        }
        
        return new StringBuffer("LastPdp(C-Num=")
            .append(this.getType())
            .append(",C-Type=")
            .append(this.getSubtype())
            .append(",address=")
            .append(addr)
            .append(",port=")
            .append(port)
            .append(')')
            .toString();
    }
    
    /**
     * A null argument casts to null and returns false. Any other type is rejected through the
     * ClassCastException.
     */
    public boolean equals(Object obj) {
        try {
            LastPdp lp = (LastPdp)obj;
            if(this.socketAddress == null || lp == null) {
                return false;
            }
            return this.socketAddress.equals(lp.getSocketAddress());
        }
        catch(ClassCastException e) {
            return false;
        }
    }
    
    public int hashCode() {
        return hashCode(null);
    }
    
    /**
     * The argument is ignored, and hashCode() passes null to get the same value. With no address
     * the hash is 0.
     */
    public int hashCode(Object obj) {
        if(socketAddress == null) {
            return 0;
        }
        return socketAddress.hashCode();
    }
    
    // constructors and such
    private final void setDefaults() {
        this.subtype = 0;
    }
    
    public LastPdp() {
        setDefaults();
    }
    
    public LastPdp(InetSocketAddress address) {
        setDefaults();
        this.socketAddress = address;
    }
}
