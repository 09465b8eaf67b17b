/*
 * Encodes a four-byte error object with C-Num 8 and C-Type 1 that carries a 16-bit error code and
 * a 16-bit sub-code. The named constants are the codes 1 to 15. Code 0, the default, matches none
 * of them. read and write move both values as consecutive shorts, and the getters widen them to
 * int with sign extension. Inside this package the simple name Error refers to this class, not to
 * java.lang.Error.
 */
package net.jalnero.smgt.sae.cops;

import java.nio.ByteBuffer;

import net.jalnero.smgt.sae.cops.transport.ContentObject;

public class Error implements ContentObject {
    public static final short BADHANDLE = 1;
    public static final short INVALIDHANDLEREF = 2;
    public static final short BADMSGFORMAT = 3;
    public static final short UNABLETOPROCESS = 4;
    public static final short MANDATORYCLIENTSIMISSING = 5;
    public static final short UNSUPPORTEDCLIENTTYPE = 6;
    public static final short MANDATORYCOPSOBJECTMISSING = 7;
    public static final short CLIENTFAILURE = 8;
    public static final short COMMUNICATIONFAILURE = 9;
    public static final short UNSPECIFIED = 10;
    public static final short SHUTTINGDOWN = 11;
    public static final short REDIRECTTOPREFERREDSERVER = 12;
    public static final short UNKNOWNCOPSOBJECT = 13;
    public static final short AUTHENTICATIONFAILURE = 14;
    public static final short AUTHENTICATIONREQUIRED = 15;
    public static final byte CTYPE = 0x01;
    
    private short code;
    private short subCode;
    
    public int getCode() {return code;}
    public int getSubCode() {return subCode;}

    public byte getSubtype() {return CTYPE;}

    public byte getType() {return 8;}

    public ContentObject newInstance() {return new Error();}

    public void read(ByteBuffer bb) {
        // first two bytes are the code, second two are the subcode
        this.code = bb.getShort();
        this.subCode = bb.getShort();
    }

    public void write(ByteBuffer bb) {
        // first two bytes are the code, second two are the subcode
        bb.putShort(this.code);
        bb.putShort(this.subCode);
    }
    
    public String toString() {
        return new StringBuffer("Error(C-Num=")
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
    
    // constructors and such
    private final void setDefaults() {
        // Both values start at 0, which is not a named code, so an instance built with no
        // arguments names no specific error.
        this.code = 0;
        this.subCode = 0;
    }
    
    public Error() {
        this.setDefaults();
    }
    
    /**
     * The cast truncates, so new Error(65537) stores code 1.
     */
    public Error(int code) {
        this.setDefaults();
        this.code = (short)code;
    }

    /**
     * Passes the code to the one-argument constructor, then sets the sub-code with the same
     * truncation.
     */
    public Error(int code, int subCode) {
        this(code);
        this.subCode = (short)subCode;
    }
}
