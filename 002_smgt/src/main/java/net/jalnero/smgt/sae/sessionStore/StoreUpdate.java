/*
 * Streams one batch of ops to a remote store over as many ByteBuffers as it takes: first a REMOVE
 * for each sync-remove key, then each PUT, taken from memoryOps when that map holds the key and
 * otherwise copied byte for byte from the disk record a DiskRef points at. Callers repeat writeTo
 * with fresh buffers while hasPending is true. An op that does not fit is kept in currentOp or
 * currentDiskRef and retried whole on the next call, so no op is ever split. After the last PUT,
 * release ends the disk update that the constructor opened, and the update is recorded in
 * SyncStatistics.
 */
package net.jalnero.smgt.sae.sessionStore;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;

import net.jalnero.smgt.lib.logging.LogWriter;

class StoreUpdate {
    private static LogWriter traceLog = LogWriter.getLogWriter("StoreOpIterator", (byte) 10);
    private static LogWriter debugLog = LogWriter.getLogWriter("StoreOpIterator", (byte) 8);
    
    private Iterator syncRemoveIter;
    private Iterator putIter;
    private int syncRemoveCount;
    private int putCount;
    
    private StoreOp currentOp;
    private DiskRef currentDiskRef;
    
    private SessionFiles diskStore; //null if putCount == 0
    private Map memoryOps;
    
    private int writtenCount;
    /**
     * Set at construction and passed to SyncStatistics once the PUTs are done.
     */
    long timestamp;
    
    
    private final void openDiskRefs() {
        diskStore.beginUpdate(this);
    }
    
    void release() {
        if(diskStore != null)
            diskStore.endUpdate(this);
    }
    
    int getOpCount() {
        return syncRemoveCount + putCount;
    }
    
    /**
     * An op held back by a full buffer still counts as pending even when its iterator is
     * exhausted.
     */
    boolean hasPending() {
        boolean putPending = (putIter != null && putIter.hasNext())
                || currentDiskRef != null;
        boolean syncRemovePending = (syncRemoveIter != null && syncRemoveIter.hasNext() || currentOp != null);
        return putPending || syncRemovePending;
    }
    
    void writeTo(ByteBuffer buf) throws SessionStoreException2 {
        // all sync removes are written before any put
        writeSyncRemoves(buf);
        // syncRemoveIter becomes null only once every REMOVE is written, so PUTs wait for a later
        // call if the removes filled the buffer.
        if(syncRemoveIter == null && currentOp == null) {
            writePuts(buf);
        }
    }
    
    private final void writeSyncRemoves(ByteBuffer buf) {
        while( (syncRemoveIter != null && syncRemoveIter.hasNext()) || currentOp != null) {
            if(currentOp == null) {
                Long key = (Long) syncRemoveIter.next();
                // Entries are removed from the set passed to the constructor as they are taken, so
                // the update consumes that set.
                syncRemoveIter.remove();
                currentOp = new StoreOp(StoreOp.TYPE_REMOVE, key, null);
            }
            boolean written = writeOp(currentOp, buf);
            if(written)
                currentOp = null;
            else
                return;
        }
        syncRemoveIter = null;
    }
    
    private final void writePuts(ByteBuffer buf) throws SessionStoreException2 {
        while( (putIter != null && putIter.hasNext()) || currentDiskRef != null) {
            if(currentDiskRef == null) {
                currentDiskRef = (DiskRef) putIter.next();
                putIter.remove();
            }
            StoreOp cachedOp = null;
            if(memoryOps != null) {
                // A cached op for the key takes priority over the disk copy.
                cachedOp = (StoreOp) memoryOps.get(currentDiskRef.getSessionKey());
            }
            boolean written = false;
            if(cachedOp != null) {
                if(debugLog.isActive()) debugLog.println("Sending PUT from memory: " + currentDiskRef);
                written = writeOp(cachedOp, buf);
            } else {
                if(debugLog.isActive()) debugLog.println("Sending PUT from disk: " + currentDiskRef);
                written = writeDiskOp(currentDiskRef, buf);
            }
            if(written)
                currentDiskRef = null;
            else
                return;
        }
        // putIter is non-null only on the pass that drains it, so release and the statistics run
        // once; this also happens with no PUTs at all, where release does nothing because
        // diskStore is null.
        if(putIter != null) {
            putIter = null;
            memoryOps = null;
            release();
            SyncStatistics.recordUpdateRemote(timestamp);
        }
    }
    
    private final boolean writeOp(StoreOp op, ByteBuffer buf) {
        // Checking getSize first keeps StoreOp.writeTo from overflowing buf.
        if(op.getSize() > buf.remaining()) return false;

        op.writeTo(buf);
        
        writtenCount++;
        if(debugLog.isActive()) debugLog.println("Sent StoreOp: " + op);

        return true;
    }
    
    private final boolean writeDiskOp(DiskRef diskRef, ByteBuffer buf) throws SessionStoreException2 {
        if(diskRef.getRecordSize() > buf.remaining()) return false;

        
        FileChannel cn = diskStore.openReadChannel(diskRef.getFileNumber());
        long fp = diskRef.getFilePosition();
        long stopFp = fp + diskRef.getRecordSize();        
        // The limit is cut to the end of the record so the positional read cannot pull in bytes
        // past it; for example, position 100 and a 121-byte record give limit 221.
        int bbTopLim = buf.position() + diskRef.getRecordSize();
        int origLim = buf.limit();
        buf.limit(bbTopLim);
        
        // FileChannel.read at a given position may return fewer bytes than asked, so it loops
        // until the record's end; the channel's own position is left unchanged.
        while(fp < stopFp) {
            int read = 0;
            try {
                read = cn.read(buf, fp);
            } catch (IOException e) {
                throw new SessionStoreException2("Failed to copy PUT StoreOp from file to buffer: " + e);
            }
            if(read == -1)
                throw new SessionStoreException2("Failed to copy PUT StoreOp from file to buffer: "
                                               + "unexpected end-of-file encountered.");
            fp += read;
        }
        buf.limit(origLim);
        
        writtenCount++;
        if(debugLog.isActive()) debugLog.println("Sent StoreOp loaded via DiskRef: " + diskRef);

        return true;
    }

    
    public String toString() {
        return "update syncRemoves=" + syncRemoveCount + ", update puts=" + putCount
            + ", written=" + writtenCount;
    }
    
    
    private final void reset() {
        syncRemoveIter = null;
        putIter = null;
        currentOp = null;
        currentDiskRef = null;
        
        timestamp = System.currentTimeMillis();

        writtenCount = 0;
    }
    
    
    /**
     * Prepares the sync removes (session keys) and the PUT ops (disk references) to be sent
     * to the remote session store. PUT ops found in memoryOps are sent from memory, the others
     * are loaded from diskStore as they are written.
     */
    StoreUpdate(Set syncRemovesToSend,
                SortedSet putRefsToSend,
                SessionFiles diskStore,
                Map memoryOps) {
        
        reset();
        this.syncRemoveCount = syncRemovesToSend.size();
        this.putCount = putRefsToSend.size();

        // The disk update is opened only when there are PUTs, which is why diskStore stays null
        // otherwise and release checks it.
        if(putCount > 0) {
            this.diskStore = diskStore;
            openDiskRefs();
            this.memoryOps = memoryOps;
        }
        
        syncRemoveIter = syncRemovesToSend.iterator();
        putIter = putRefsToSend.iterator();
    }
}
