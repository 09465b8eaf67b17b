/*
 * Represents one session store operation (a PUT with data, a PUT_REF or a REMOVE) and converts it
 * to and from bytes. parse rebuilds an op field by field across calls from whatever bytes a buffer
 * holds, keeping progress in the partly filled op: type -1, a null key, creationTime -1 and null
 * data mark fields not yet read. writeTo and getSize serve the sending side, where an op made by
 * the three-argument constructor is written in one step once the caller has checked getSize
 * against the free space.
 */
package net.jalnero.smgt.sae.sessionStore;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.Date;

/**
 * A session store operation and its encoding. Operations are read incrementally
 * by <code>parse(StoreOp, ByteBuffer, int)</code> and written by <code>writeTo(ByteBuffer)</code>.
 * @see net.jalnero.smgt.sae.sessionStore.MsgInOps#decode(ByteBuffer)
 */
class StoreOp {    
    static final byte TYPE_PUT = 0; // key, creation time, data size, data
    static final byte TYPE_PUT_REF = 1; // key, creation time
    static final byte TYPE_REMOVE = 2; // key

    /**
     * Lowest valid type code; parse accepts only codes 0 to TYPE_MAX, that is 0, 1 and 2.
     */
    private static final byte TYPE_NONE = 0;
    private static final byte TYPE_MAX = TYPE_REMOVE;
    private static final long ONE_YEAR_MS = 1L * 365 * 86400 * 1000;
    /**
     * Both bounds are fixed when the class loads: ten years before to two years after that moment,
     * with ONE_YEAR_MS = 31536000000.
     */
    private static final long MIN_TIMESTAMP = System.currentTimeMillis() - (10 * ONE_YEAR_MS);
    private static final long MAX_TIMESTAMP = System.currentTimeMillis() + (2 * ONE_YEAR_MS);

    /**
     * 1 + 8 + 8 + 4 = 21 bytes: type, key, creation time and data size.
     */
    static final int PUT_DATA_HEADER_SIZE = Byte.SIZE / 8 + Long.SIZE / 8 /*sessionID hash*/
                                          + Long.SIZE / 8 + Integer.SIZE / 8 /*data size*/;
                                          // size of header to data that follows
    
    static final int PUT_REF_SIZE = Byte.SIZE / 8 + Long.SIZE / 8 /*sessionID hash*/
                                  + Long.SIZE / 8; /*creation time*/

    /**
     * 1 + 8 = 9 bytes; PUT_REF_SIZE above is 1 + 8 + 8 = 17.
     */
    static final int REMOVE_SIZE = Byte.SIZE / 8 + Long.SIZE / 8 /*sessionID hash*/;

    public static final int PUT_HEADER_SIZE = Byte.SIZE / 8 + 2 * (Long.SIZE / 8) + Integer.SIZE / 8; 
    
    private byte type;
    private Long sessionKey;

    // creation time of the op; -1 until read
    private long creationTime;
    
    // May be null or a reference to session data byte array.
    private byte[] sessionData;
    
    // Bytes of session data still to be read.
    private int remainingBytes;
    
    private boolean complete;

    /**
     * Continues reading an op from buf, creating it if old is null. The returned op is
     * complete once all its fields have been read.
     */
    static StoreOp parse(StoreOp old, ByteBuffer buf, int maxDataSize) throws BufferUnderflowException, IllegalArgumentException {
        if(old == null) {
            old = new StoreOp();
        }
        
        // Each stage reads only when the whole field is in buf, so a key, time or size is never
        // split across calls; a short buffer just leaves the op as it was.
        if(old.type < 0 && buf.remaining() >= Byte.SIZE/8) {
            old.type = buf.get();

            // A negative byte also fails here, since the lower bound is TYPE_NONE = 0.
            if(old.type < TYPE_NONE || old.type > TYPE_MAX)
                throw new IllegalArgumentException("Corrupt data; unrecognized StoreOp type: " + old.type);
        }

        if(old.type >= 0 && old.sessionKey == null && buf.remaining() >= Long.SIZE/8) {
            old.sessionKey = new Long(buf.getLong());
            // REMOVE has no more fields, so it completes right after its 8-byte key.
            if(old.type == TYPE_REMOVE) {
                old.complete = true;
                return old;
            }
        }
        
        // creationTime < 0 means not yet read; a PUT_REF completes after this field.
        if( (old.type == TYPE_PUT || old.type == TYPE_PUT_REF)
         && old.sessionKey != null && old.creationTime < 0 && buf.remaining() >= Long.SIZE/8) {
            old.creationTime = buf.getLong();
            if(old.creationTime < MIN_TIMESTAMP || old.creationTime > MAX_TIMESTAMP)
                throw new IllegalArgumentException("Corrupt data; StoreOp has timestamp="
                                                              + new Date(old.creationTime));
            if(old.type == TYPE_PUT_REF) {
                old.complete = true;
                return old;
            }
        }
        
        if(old.type == TYPE_PUT && old.creationTime >= 0 && old.sessionData == null && buf.remaining() >= Integer.SIZE/8) {
            old.remainingBytes = buf.getInt();
            // A negative size, or one above maxDataSize, is rejected before any array is
            // allocated.
            if(old.remainingBytes < 0 || old.remainingBytes > maxDataSize)
                throw new IllegalArgumentException("Corrupt data; session size = " + old.remainingBytes + " bytes (max size = "+ maxDataSize + " bytes).");
            // A size of 0 yields an empty array; the op then completes as soon as the data step
            // below runs with at least one byte left in buf, taking none of it.
            old.sessionData = new byte[old.remainingBytes];
        }
        
        if(old.type == TYPE_PUT && old.sessionData != null && buf.hasRemaining()) {
            // Data may arrive in pieces: for a 100-byte session of which 60 bytes came earlier,
            // remainingBytes is 40, so copying resumes at offset 60 and takes at most 40 bytes.
            int offset = old.sessionData.length - old.remainingBytes;
            int bytesCopied = Math.min(old.remainingBytes, buf.remaining());
            buf.get(old.sessionData, offset, bytesCopied);
            old.remainingBytes -= bytesCopied;
            if(old.remainingBytes == 0) {
                old.complete = true;
                return old;
            }
        }
        return old;
    }
    
    boolean isComplete() {
        return complete;
    }
    
    byte getType() {
        return type;
    }
    Long getSessionKey() {
        return sessionKey;
    }
    
    long getCreationTime() {
        return creationTime;
    }
    
    int getDataSize() {
        return (sessionData != null) ? sessionData.length : 0;
    }

    byte[] getSessionData() {
        return sessionData;
    }
    
    /**
     * Writes the same layout parse reads, with no room check; the caller must first compare
     * getSize() with buf.remaining(), as ByteBuffer throws BufferOverflowException otherwise.
     */
    void writeTo(ByteBuffer buf) {
        switch(type) {
            case TYPE_PUT :
                buf.put(type);
                buf.putLong(sessionKey.longValue());
                buf.putLong(creationTime);
                buf.putInt(sessionData.length);
                buf.put(sessionData);
                break;
                
            case TYPE_PUT_REF :
                buf.put(type);
                buf.putLong(sessionKey.longValue());
                buf.putLong(creationTime);
                break;
                
            case TYPE_REMOVE :
                buf.put(type);
                buf.putLong(sessionKey.longValue());
                break;

            default:
                throw new IllegalArgumentException("StoreOp.putBytes(opsBuffer): StoreOp is of unknown type.");
        }
    }
        
    /**
     * A PUT is the 21-byte header plus its data, so 100 data bytes give 121; the other types have
     * fixed sizes.
     */
    int getSize() {
        int size;
        
        switch(type) {
            case TYPE_PUT :
                size = PUT_DATA_HEADER_SIZE + sessionData.length;
                break;
                
            case TYPE_PUT_REF :
                size = PUT_REF_SIZE;
                break;
                
            case TYPE_REMOVE :
                size = REMOVE_SIZE;
                break;

            default:
                throw new IllegalStateException("StoreOp has unknown type: " + type);
        }
        return size;
    }
    
    public String toString() {
        final StringBuffer buf = new StringBuffer("StoreOp {type=").append(type).append(", sessionKey=")
                                    .append(sessionKey).append(", creationTime=").append(creationTime)
                                    .append(" (").append(
                                            creationTime != 0 ? 
                                                new Date(creationTime).toString() 
                                              : "0").append("), sessionData size=");
        int size = (sessionData != null) ? sessionData.length : 0;
        buf.append(size).append('}');
        return buf.toString();
    }

    
    private final void reset() {
        type = -1;
        sessionKey = null;
        creationTime = -1;
        sessionData = null;
        complete = false;
    }
    
    StoreOp() {
        reset();
    }

    /**
     * Builds ops for sending: complete stays false, and a REMOVE keeps creationTime at -1 because
     * it has no time field.
     */
    StoreOp(byte type, Long sessionKey, byte[] sessionData) {
        reset();
        this.type = type;
        this.sessionKey = sessionKey;
        if(type != TYPE_REMOVE)
            this.creationTime = System.currentTimeMillis();
        this.sessionData = sessionData;
    }
}
