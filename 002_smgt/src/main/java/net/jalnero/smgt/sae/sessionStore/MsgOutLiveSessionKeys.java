package net.jalnero.smgt.sae.sessionStore;

import java.nio.ByteBuffer;
import java.util.Date;

/**
 ** <code>MsgOutLiveSessionKeys</code>
 */
class MsgOutLiveSessionKeys extends BufferedMessageWriter {

    private byte type;

    private long timestamp;

    private int liveSessionKeysSize;

    private ByteBuffer liveSessionKeys;

    /**
     * Writing may span several calls. Each field is written once, then set to -1 as done, and
     * waits when msg lacks room. This keeps the order type, timestamp, count, keys across
     * buffer boundaries.
     */
    void writeTo(ByteBuffer msg) {

        // Message type
        if ((type >= 0) && (msg.hasRemaining())) {
            msg.put(type);
            type = -1;
        }

        // Timestamp
        if ((type < 0) && (timestamp >= 0) && (msg.remaining() >= 8)) {
            msg.putLong(timestamp);
            timestamp = -1;
        }

        // # of session keys
        if ((timestamp < 0) && (liveSessionKeysSize >= 0) && (msg.remaining() >= 4)) {
            msg.putInt(liveSessionKeysSize);
            liveSessionKeysSize = -1;
        }

        // Session keys
        if ((liveSessionKeysSize < 0) && (liveSessionKeys.hasRemaining())) {
            // Key bytes may need several calls; what remains in liveSessionKeys decides
            // completion.
            transfer(liveSessionKeys, msg);
        }
    }

    /**
     * Completion is judged by the key buffer alone.
     */
    protected boolean isComplete() {
        if (liveSessionKeys.hasRemaining()) {
            return false;
        }

        return true;
    }

    /**
     * After writing starts, timestamp and count show -1, since writeTo resets them.
     */
    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append("MsgOutLiveSessionKeys: ");
        buf.append("timestamp=");
        buf.append(new Date(timestamp));
        buf.append(", liveSessionKeysSize=");
        buf.append(liveSessionKeysSize);
        return buf.toString();
    }

    private final void initFields() {
        this.type = AbstractMessage.TYPE_LIVE_KEYS;
    }

    /**
     ** <code>Constructor</code>.
     ** Each session key in the buffer takes 8 bytes.
     */
    MsgOutLiveSessionKeys(long timestamp, ByteBuffer sessionKeys) {
        super();

        initFields();

        this.timestamp = timestamp;
        // For example, 24 bytes remaining give a count of 3.
        liveSessionKeysSize = sessionKeys.remaining()/8;
        // The caller's buffer is kept as given, not copied.
        liveSessionKeys = sessionKeys;
    }
}
