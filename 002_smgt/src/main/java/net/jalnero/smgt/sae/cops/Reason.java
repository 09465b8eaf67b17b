/*
 * Encodes the reason object with C-Num 5 and C-Type 1: a 16-bit reason code from 1 to 13, then two
 * single bytes that are reported as the unknown C-Num and C-Type. Those two bytes only count for
 * RE_UNKNOWNOBJ. Their getters return 0 for every other code, and toString prints them only for
 * that code.
 */
package net.jalnero.smgt.sae.cops;

import java.nio.ByteBuffer;

import net.jalnero.smgt.sae.cops.transport.ContentObject;

public class Reason implements ContentObject {
    public static final short RE_UNSPECIFIED = 1;
    public static final short RE_MANAGEMENT = 2;
    public static final short RE_PREEMPTED = 3;
    public static final short RE_TEAR = 4;
    public static final short RE_TIMEOUT = 5;
    public static final short RE_ROUTECHANGE = 6;
    public static final short RE_INSUFRESOURCES = 7;
    public static final short RE_PDP = 8;
    public static final short RE_UNSUPDEC = 9;
    public static final short RE_SYNCHANDLEUNKNOWN = 10;
    public static final short RE_TRANSIENTHANDLE = 11;
    public static final short RE_MALFORMEDDEC = 12;
    public static final short RE_UNKNOWNOBJ = 13;
    public static final byte CTYPE = 0x01;
    
    /**
     * Stored as given. Nothing checks it against the named codes.
     */
    private short reason;
    private byte unknownCNum;
    private byte unknownCType;
    
    public short getReason() {return reason;}
    
    public byte getUnknownCNum() {
        if(reason != RE_UNKNOWNOBJ) {
            return 0;
        }
        return unknownCNum;
    }
    
    public byte getUnknownCType() {
        if(reason != RE_UNKNOWNOBJ) {
            return 0;
        }
        return unknownCType;
    }

    public byte getSubtype() {return CTYPE;}
    
    public byte getType() {return 5;}

    public ContentObject newInstance() {return new Reason();}
    
    /**
     * Consumes two bytes, or four when the code is RE_UNKNOWNOBJ (13). For other codes the two
     * byte fields keep whatever they held before.
     */
    public void read(ByteBuffer bb) {
        this.reason = bb.getShort();
        if(this.reason == RE_UNKNOWNOBJ) {
            this.unknownCNum = bb.get();
            this.unknownCType = bb.get();
        }
    }

    /**
     * Always writes four bytes. For codes other than 13 the last two are whatever the fields hold,
     * which is zero on a new instance or one built from a short.
     */
    public void write(ByteBuffer bb) {
        bb.putShort(this.reason);
        bb.put(this.unknownCNum);
        bb.put(this.unknownCType);
    }
    
    public String toString() {
        return new StringBuffer("Reason(C-Num=")
            .append(this.getType())
            .append(",C-Type=")
            .append(this.getSubtype())
            .append(", reason=")
            .append(this.getReason())
            .append((reason == RE_UNKNOWNOBJ)? new StringBuffer(", unknown C-Num=")
                .append(this.getUnknownCNum())
                .append(", unknown C_Type=")
                .append(this.getUnknownCType()).toString():"")
            .append(')')
            .toString();
    }
    
    // constructors and such
    public Reason(){}
    
    public Reason(short reason) {this.reason = reason;}
}
