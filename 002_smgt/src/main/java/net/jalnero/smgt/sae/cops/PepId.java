/*
 * Encodes an identifier string as the object with C-Num 11 and C-Type 1: the string's bytes, a
 * terminating zero, and zero padding up to a four-byte boundary. read reverses this by stripping
 * trailing zeros. Both directions use the platform default charset, so the bytes for non-ASCII
 * identifiers depend on it. Equality and hashing follow the id, and two null ids count as equal.
 */
package net.jalnero.smgt.sae.cops;

import java.nio.ByteBuffer;

import net.jalnero.smgt.lib.util.COPSUtil;
import net.jalnero.smgt.sae.cops.transport.ContentObject;

public class PepId implements ContentObject {
    public static final byte CTYPE = 0x01;
    
    private String id;
    
    public String getId() {return id;}
    
    public byte getSubtype() {return CTYPE;}

    public byte getType() {return 11;}

    public ContentObject newInstance() {return new PepId();}

    public void read(ByteBuffer bb) {
        // strip any null padding from the string
        byte array[] = COPSUtil.getBytes(bb);
        int count = array.length;
        // The loop stops at one byte, so an all-zero body becomes a one-character string holding
        // NUL, and an empty body gives the empty string. Example: "ab" written as four bytes ends
        // with two zeros, and count drops from 4 to 2.
        while(count > 1 && array[count-1] == 0) {
            count--;
        }
        
        this.id = new String(array, 0, count);
    }

    /**
     * id must be non-null.
     */
    public void write(ByteBuffer bb) {
        // write the null terminated string, then pad it
        // with zeros up to the next multiple of four bytes
        // written so far.
        int start = bb.position();
        bb.put(id.getBytes());
        bb.put((byte)0);    // null terminated
        
        // pad if we have to
        int rem = (4 - (bb.position() - start) % 4) % 4;
        for(int i = 0; i < rem; i++) {
            bb.put((byte)0);
        }
    }
    
    public String toString() {
        return new StringBuffer("PepId(C-Num=")
            .append(this.getType())
            .append(",C-Type=")
            .append(this.getSubtype())
            .append(",id=")
            .append(this.getId())
            .append(')')
            .toString();
    }
    
    public boolean equals(Object obj) {
        try {
            PepId other = (PepId)obj;
            if(other == null) {
                return false;
            }
            if(id == null) {
                return (other.id == null);
            }
            return id.equals(other.getId());
        }
        catch(ClassCastException e) {
            return false;
        }
    }
    
    public int hashCode() {
        return hashCode(null);
    }
    
    /**
     * The argument is ignored, and a null id hashes to 0.
     */
    public int hashCode(Object obj) {
        if(id == null) {
            return 0;
        }
        return id.hashCode();
    }
    
    // constructors and such
    public PepId() {}
    
    public PepId(String identifier) {
        this.id = identifier;
    }
}
