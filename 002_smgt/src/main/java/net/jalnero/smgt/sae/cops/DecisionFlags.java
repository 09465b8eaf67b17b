/*
 * Encodes a four-byte decision object with C-Num 6 and C-Type 1: a 16-bit command followed by
 * 16-bit flags. The COMMAND_ constants give the command values 0 to 3. TRIGGER_ERERROR and
 * REQUEST_STATE are single-bit flag values. A newly built instance, including one made by
 * newInstance before read fills it, holds command -1 and the TRIGGER_ERERROR flag.
 */
package net.jalnero.smgt.sae.cops;

import java.nio.ByteBuffer;

import net.jalnero.smgt.sae.cops.transport.ContentObject;

public class DecisionFlags implements ContentObject {
    public static final byte CTYPE = 0x01;
    
    public static final short TRIGGER_ERERROR = 0x01;
    public static final short REQUEST_STATE = 0x02;
    
    public static final short COMMAND_NULL = 0;
    public static final short COMMAND_INSTALL = 1;
    public static final short COMMAND_REMOVE = 2;
    public static final short COMMAND_ACCOUNTING = 3;

    private short command;
    private short flags;
    
    /**
     * The short is sign-extended, so the default command 0xffff is returned as -1, not 65535.
     */
    public int getCommand() {return command;}
    
    public int getFlags() {return flags;}

    public byte getSubtype() {
        return CTYPE;
    }

    public byte getType() {
        return 6;
    }

    public ContentObject newInstance() {
        return new DecisionFlags();
    }

    public void read(ByteBuffer bb) {
        // first two bytes are the command, next two the flags
        command = bb.getShort();
        flags = bb.getShort();
    }

    public void write(ByteBuffer bb) {
        // first two bytes are the command, next two the flags
        bb.putShort(this.command);
        bb.putShort(this.flags);
    }
    
    public String toString() {
        return new StringBuffer("DecisionFlags(C-Num=")
            .append(this.getType())
            .append(",C-Type=")
            .append(this.getSubtype())
            .append("command=")
            .append(getCommand())
            .append(",flags=")
            .append(getFlags())
            .append(')')
            .toString();
    }
    
    // constructors and such
    private final void setDefaults() {
        this.command = -1;      // 0xffff
        this.flags = TRIGGER_ERERROR;
    }
    
    public DecisionFlags() {
        this.setDefaults();
    }
    
    /**
     * setDefaults runs first, but both fields are then overwritten, so only the arguments decide
     * the state.
     */
    public DecisionFlags(short command, short flags) {
        this.setDefaults();
        this.command = command;
        this.flags = flags;
    }
}
