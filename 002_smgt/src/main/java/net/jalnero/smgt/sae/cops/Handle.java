/*
 * Wraps an opaque byte array as the handle object with C-Num 1 and C-Type 1. write outputs it raw,
 * with no length or padding. equals compares the bytes, and the hash is built from at most the
 * last eight bytes. Handles can therefore act as map keys as long as the array is not changed
 * while in use. clone copies the array, so the copy and the original are independent, while the
 * array constructor and getHandle share the caller's array.
 */
package net.jalnero.smgt.sae.cops;

import java.nio.ByteBuffer;

import net.jalnero.smgt.lib.util.COPSUtil;
import net.jalnero.smgt.sae.cops.transport.ContentObject;

public class Handle implements ContentObject, Cloneable {
    public static final byte CTYPE = 0x01;
    
    private byte handle[];
    
    public byte getSubtype() {return CTYPE;}

    public byte getType() {return 1;}

    public ContentObject newInstance() {
        return new Handle();
    }

    /**
     * Takes whatever COPSUtil.getBytes returns for the buffer as the new handle, replacing any
     * previous array.
     */
    public void read(ByteBuffer bb) {
        this.handle = COPSUtil.getBytes(bb);
    }
        
    public void write(ByteBuffer bb) {
        bb.put(handle);
    }

    public byte[] getHandle() {
        return this.handle;
    }
    
    /**
     * Both handles must hold an array. The catch turns any argument that is not a Handle into
     * false.
     */
    public boolean equals(Object obj) {
        if(obj == null) {
            return false;
        }
        
        Handle h = null;
        
        try {
            h = (Handle)obj;
        }
        catch(ClassCastException e) {
            return false;
        }

        byte b1[] = this.handle;
        byte b2[] = h.getHandle();
        int len = b1.length;
        
        // compare sizes first
        if(len != b2.length) {
            return false;
        }
        
        // compare the values - walk backwards
        // from the end of the array
        for(--len; len >= 0; len--) {
            if(b1[len] != b2[len]) {
                return false;
            }
        }
        
        return true;
    }
    
    /**
     * Needs a non-empty array, since an empty one fails at handle[0]. Example: for bytes 01 02 03
     * 04 05 06, the last four give 0x03040506 and the two before them give 0x0102. The XOR of
     * these is 0x03040404. Bytes before the last eight never affect the result.
     */
    public int hashCode() {
        // combine the last (up to) four bytes
        int count = 0;
        if(handle.length > 4) {
            count = handle.length - 4;
        }
        int start = count;
        int hash = handle[count] & 0xFF;
        while(++count < handle.length) {
            hash = (hash << 8) + (handle[count] & 0xFF);
        }

        // if the byte count is > 4, we will grab the (up to) four
        // bytes immediately before the last four and XOR
        // them in.
        if(start > 0) {
            int i = 0;
            if(start > 4) {
                i = start - 4;
            }
            int val = handle[i] & 0xFF;
            while(++i < start) {
                val = (val << 8) + (handle[i] & 0xFF);
            }
            hash = hash ^ val;
        }
        
        return hash;
    }
    
    public String toString() {
        String s = "null";
        if(handle != null) {
            s = COPSUtil.byteArrayToString(handle);
        }
        return new StringBuffer("Handle(C-Num=")
            .append(this.getType())
            .append(",C-Type=")
            .append(this.getSubtype())
            .append(",handle=")
            .append(s)
            .append(')')
            .toString();
    }
    
    /**
     * Handle implements Cloneable, so the catch is not reached in practice. A null handle array
     * fails here with NullPointerException.
     */
    public Object clone() {
        try {
            Handle h = (Handle)super.clone();
            h.handle = this.handle.clone();
            return h;
        }
        catch(CloneNotSupportedException e) {
            throw new AssertionError(e.toString());
        }
    }
    
    // constructors and such
    public Handle() {}
    
    /**
     * Stores the caller's array itself, so later changes to that array alter the results of equals
     * and hashCode.
     */
    public Handle(byte handle[]) {
        this.handle = handle;
    }
}
