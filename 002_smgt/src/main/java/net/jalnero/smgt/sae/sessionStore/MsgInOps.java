package net.jalnero.smgt.sae.sessionStore;

import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.List;

import net.jalnero.smgt.lib.logging.LogWriter;

/*
 * Message body: int numOps, followed by numOps StoreOps, each one of:
 * 
 * TYPE_PUT:     byte type, long key, long creation time, int data size, data
 * TYPE_PUT_REF: byte type, long key, long creation time
 * TYPE_REMOVE:  byte type, long key
 */


class MsgInOps extends Message2 {
    private static LogWriter debugLog  = LogWriter.getLogWriter("MsgInOps", (byte) 20);
    private static LogWriter traceLog  = LogWriter.getLogWriter("MsgInOps", (byte) 10);
    private static LogWriter opLog     = LogWriter.getLogWriter("MsgInOps", (byte) 8);
    
    private int maxDataSize;
    
    private int numOps;
    private List ops;
    private StoreOp pendingOp;
    private int opsRead;
    
    
    /**
     * Can be called again and again as data arrives. numOps stays -1 until four bytes are there
     * for the count, and a partly read op is carried over in pendingOp.
     */
    void decode(ByteBuffer buf) throws IllegalArgumentException {
        if (numOps < 0) {
            if (buf.remaining() >= 4)
                numOps = buf.getInt();
        }
        
        while (numOps >= 0 && opsRead < numOps && buf.hasRemaining()) {
            // This holds the remaining byte count, not the position. If parse consumed nothing,
            // the next field is not all here yet, so stop and wait for more data.
            int startPos = buf.remaining();
            pendingOp = StoreOp.parse(pendingOp, buf, maxDataSize);
            
            if(buf.remaining() == startPos) { 
                // nothing added to the op
                // possibly need to refill the buffer with more data
                break;
            } else if(pendingOp.isComplete()) {
                
                if(opLog.isActive()) opLog.println("Rcvd StoreOp: " + pendingOp);
                opsRead++;
                ops.add( pendingOp);
                pendingOp = null;
            }
        }
    }
    
    /**
     * Always false while numOps is still -1. With a count of zero it becomes true once the count
     * is read.
     */
    protected boolean isComplete() {
        boolean done = false;
        if(opsRead == numOps) done = true;
        return done;
    }
    
    /**
     * Hands out the ops completed so far and starts a new list, so each op is returned once while
     * decoding goes on.
     */
    List drainOps() {
        List ops = this.ops;
        this.ops = new LinkedList();
        return ops;
    }
    
    public String toString() {
        return "MsgInOps: numOps=" + numOps + ", opsRead=" + opsRead;
    }
    
    private final void reset() {
        numOps = -1;
        ops = new LinkedList();
        pendingOp = null;
        opsRead = 0;
    }
    
    MsgInOps(int maxDataSize) {
        reset();
        this.maxDataSize = maxDataSize;
    }
}
