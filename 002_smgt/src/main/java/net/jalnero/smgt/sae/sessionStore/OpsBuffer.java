package net.jalnero.smgt.sae.sessionStore;

import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.List;
import java.util.TimerTask;

import net.jalnero.smgt.lib.logging.LogWriter;

/**
 * Batches store ops in a direct buffer and writes them through SessionFiles. A flush happens on op
 * count, byte size, age, explicit call or shutdown.
 */
class OpsBuffer {

    private static LogWriter traceLog =
        LogWriter.getLogWriter("OpsBuffer", (byte) 50);
    private static LogWriter debugLog =
        LogWriter.getLogWriter("OpsBuffer", (byte) 20);
    private static LogWriter infoLog =
        LogWriter.getLogWriter("OpsBuffer", (byte) 10);

    private StoreConfig config;
    private SessionFiles flusher;
    private List pendingOps;
    private ByteBuffer buffer;
    private TimerTask flushTask;
    private SessionStoreException2 flushError;

    /**
     * Flush errors at shutdown are logged and dropped, and the files are closed either way.
     */
    synchronized void shutdown() {
        try {
            flush();
        } catch (SessionStoreException2 e) {
            traceLog.println("Ignored error while flushing buffer during " +
                "shut-down: " + e);
        }
        this.flusher.close();
    }

    /**
     * Adds an op to the buffer. This may flush the buffer when it is full;
     * the first pending op schedules a timed flush. An error from an
     * earlier timed flush is thrown here.
     */
    synchronized void add(StoreOp op) throws SessionStoreException2 {
        // report any previous flush error to the caller
        if (this.flushError != null) {
            // The error is cleared once reported, so only the next add throws it.
            SessionStoreException2 error = this.flushError;
            this.flushError = null;
            throw error;
        }

        // 21 bytes of op header plus the queue byte limit plus one maximal session, e.g. 65536 and
        // 4096 give 69653.
        int capRequired = 1 + 4 + 4 + 4 + 8 +               // StoreOp
                          this.config.getMaxQueueBytes() +  // max pending data
                          this.config.getMaxSessionDataBytes();

        // The size follows the current config. Pending data is flushed first so the replacement
        // buffer starts empty.
        if (this.buffer.capacity() != capRequired) {
            // Flush before replacing.
            flush();

            this.buffer = ByteBuffer.allocateDirect(capRequired);
            if (infoLog.isActive()) {
                infoLog.println("Replaced OpsBuffer's ByteBuffer.  " +
                    "New size = " + this.buffer.capacity() + '.');
            }
        }

        op.writeTo(this.buffer);
        this.pendingOps.add(op);

        // May flush this op right away, leaving nothing pending.
        flushIfNeeded();

        // Only reset the auto-flush timer if this op was the first in a pending
        // flush.
        if (this.pendingOps.size() == 1)
            scheduleFlush(op.getCreationTime());
    }

    /**
     * Flushes the current content of the buffer.
     */
    synchronized void flush() throws SessionStoreException2 {
        if (this.flushTask != null) {
            this.flushTask.cancel();
            this.flushTask = null;
        }

        // An empty buffer is not written and not counted in the flush statistics.
        if (this.buffer.position() != 0) {
            long flushStartMillis = System.currentTimeMillis ();
            this.buffer.flip();
            try {
                this.flusher.writeOps(this.pendingOps, this.buffer);
                this.buffer.clear();
            } catch (Exception e) {
                // On failure the buffer keeps the bytes not yet consumed and stays ready for
                // further puts.
                this.buffer.compact();
                if (e instanceof SessionStoreException2) {
                    // Store exceptions are rethrown unchanged; others are wrapped.
                    throw (SessionStoreException2) e;
                }
                throw new SessionStoreException2(
                        "Failed to flush OpsBuffer: " + e);
            }
            SyncStatistics.recordFlush(flushStartMillis);
        }
    }

    /**
     * Returns the session files this buffer flushes to.
     */
    SessionFiles getFlusher() {
        return this.flusher;
    }

    // Private
    
    private final void flushIfNeeded() throws SessionStoreException2 {
        int maxOpsCount = this.config.getMaxQueueOps();

        // A negative op limit disables only the count-based flush.
        if (maxOpsCount < 0) {
            // only the size-based flush applies
            if (this.buffer.position() >= this.config.getMaxQueueBytes()) {
                flush();
            }
            return;
        }
        if (this.pendingOps.size() >= maxOpsCount ||
            this.buffer.position() >= this.config.getMaxQueueBytes()) {
            flush();
        }
    }

    private final void scheduleFlush(long creationTime) {

        long maxAge = this.config.getMaxQueueAge();

        if (maxAge < 0) {
            // auto-flushing is disabled
            return;
        }

        if (this.flushTask != null)
            this.flushTask.cancel();

        this.flushTask = new TimerTask() {
            public final void run() {
                try {
                    // Runs on the timer thread and waits for the lock like any caller. A failure
                    // is stored and thrown by the next add.
                    flush();
                } catch (Throwable t) {
                    String msg = "TimerTask failed to flush buffer: " +
                        t.toString();
                    flushError = new SessionStoreException2(msg, t);
                    t.printStackTrace();
                }
            }
        };

        // Age counts from the op's creation, e.g. a maxAge of 500 for an op created 200 ms ago
        // gives 300. An op older than maxAge is flushed immediately.
        long delay = Math.max(0L, maxAge -
                             (System.currentTimeMillis() - creationTime));
        try {
            SessionStoreFactory.expiryTimer.schedule(this.flushTask, delay);
        } catch (IllegalArgumentException e) {
            if (infoLog.isActive()) {
                infoLog.println("Ignoring failure to schedule flushTask: " + e);
            }
        } catch (IllegalStateException e) {
            if (infoLog.isActive()) {
                infoLog.println("Ignoring failure to schedule flushTask: " + e);
            }
        }
    }

    private final void initPending() {
        this.pendingOps = new LinkedList ();
    }
    
    OpsBuffer(SessionFiles flusher, StoreConfig config) {
        initPending ();
        this.flusher = flusher;
        this.config = config;
        // Must match the capacity computed in add, or the first add replaces this buffer.
        this.buffer =
            ByteBuffer.allocateDirect(
                1 + 4 + 4 + 4 + 8 +                 // StoreOp
                config.getMaxQueueBytes() +    // max pending data
                config.getMaxSessionDataBytes()
            );
    }
}
