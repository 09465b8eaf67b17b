/*
 * Encodes the keep-alive timer object with C-Num 10 and C-Type 1 as a four-byte word whose low 16
 * bits hold the timer. The value is kept in a short and exposed as unsigned through getTime, so
 * values from 0 to 65535 round-trip.
 */
package net.jalnero.smgt.sae.cops;

import java.nio.ByteBuffer;

import net.jalnero.smgt.sae.cops.transport.ContentObject;

public class KATimer implements ContentObject {
    private static final byte defaultSubtype = 0x01;
    
    private short timer;
    
    public byte getSubtype() {return defaultSubtype;}
    
    public byte getType() {return 10;}

    public ContentObject newInstance() {
        return new KATimer(0);
    }

    /**
     * Consumes four bytes and keeps only the low 16 bits, so a word of 0x0000001E gives 30.
     */
    public void read(ByteBuffer bb) {
        this.timer = (short)bb.getInt();
    }

    public void write(ByteBuffer bb) {
        // the high order 2 bytes are sent as zero,
        // the low order 2 bytes are the timer value.
        bb.putShort((short)0);
        bb.putShort(timer);
    }
    
    /**
     * (char)-1 is 0xFFFF, so a stored short of -25536 yields 40000.
     */
    public int getTime() {
        return ((char)-1) & timer;  // unsigned 16-bit value
    }
    
    public String toString() {
        return new StringBuffer("KATimer(C-Num=")
            .append(this.getType())
            .append(",C-Type=")
            .append(this.getSubtype())
            .append(",timer=")
            .append(this.getTime())
            .append(')')
            .toString();
    }
    
    // constructors and such
    public KATimer() {}
    
    /**
     * Keeps the low 16 bits, so 65535 is stored as -1 and getTime reads it back as 65535.
     */
    public KATimer(int timer) {
        this.timer = (short)timer;
    }
}
