/*
 * Encodes a four-byte content object with C-Num 2 and C-Type 1 that carries a 16-bit code and a
 * 16-bit sub-code. read and write move the two values as consecutive shorts in the buffer's byte
 * order. The getters widen them to int, and the int constructors narrow their arguments back to
 * short.
 */
package net.jalnero.smgt.sae.cops;

import java.nio.ByteBuffer;

import net.jalnero.smgt.sae.cops.transport.ContentObject;

public class Context implements ContentObject {
    public static final byte CTYPE = 0x01;
    
    /**
     * These are distinct single-bit values: 1, 2, 4 and 8.
     */
    public static final short INM_ADMCTRL = 0x0001;
    public static final short RESOURCEAL = 0x0002;
    public static final short OUTMESSAGE = 0x0004;
    public static final short CONFIG = 0x0008;
    
    public static final short R_TYPE = 0x0001;
    public static final short M_TYPE = 0x0000;
    
    private short code;
    private short subCode;
    
    /**
     * The short is sign-extended, so a code of 0x8000 is returned as -32768.
     */
    public int getCode() {return code;}
    public int getSubCode() {return subCode;}
    
    public byte getSubtype() {
        return CTYPE;
    }

    public byte getType() {
        return 2;
    }

    public ContentObject newInstance() {
        return new Context();
    }

    public void read(ByteBuffer bb) {
        // high-order 2 bytes are code, low-order is subcode
        this.code = bb.getShort();
        this.subCode = bb.getShort();
    }

    /**
     * Always writes exactly four bytes, the same amount read consumes.
     */
    public void write(ByteBuffer bb) {
        // high-order 2 bytes are code, low-order is subcode
        bb.putShort(code);
        bb.putShort(subCode);
    }
    
    public String toString() {
        return new StringBuffer("Context(C-Num=")
            .append(this.getType())
            .append(",C-Type=")
            .append(this.getSubtype())
            .append(",code=")
            .append(this.getCode())
            .append(",subCode=")
            .append(this.getSubCode())
            .append(')')
            .toString();
    }
    
    // constructors
    public Context() {}
    
    /**
     * Only the low 16 bits are kept, so new Context(0x10002) stores code 2.
     */
    public Context(int code) {this.code = (short)code;}
    
    public Context(int code, int subCode) {
        this(code);
        this.subCode = (short)subCode;
    }
}
