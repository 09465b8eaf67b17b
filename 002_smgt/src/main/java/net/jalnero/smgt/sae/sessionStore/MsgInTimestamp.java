/*
 * Decodes an incoming message made of a one-byte version followed by an eight-byte timestamp,
 * which may arrive over several decode calls. Both fields start at -1 to mean not yet read; decode
 * fills them strictly in order, and isComplete turns true once the timestamp is in.
 */
package net.jalnero.smgt.sae.sessionStore;

import java.nio.ByteBuffer;
import java.util.Date;

/**
 ** <code>MsgInTimestamp</code>.
 */
class MsgInTimestamp extends Message2 {

    private byte version;

    private long timestamp;

    void decode(ByteBuffer msg) {

        // Version
        if ((version < 0) && (msg.hasRemaining())) {
            version = msg.get();
        }

        // Timestamp
        if ((version >= 0) && (timestamp < 0) && (msg.remaining() >= 8)) {
            timestamp = msg.getLong();
        }
    }

    protected boolean isComplete() {
        return timestamp >= 0;
    }

    long getTimestamp() {
        return timestamp;
    }

    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append("MsgInTimestamp: ");
        buf.append("version=");
        buf.append(version);
        buf.append(", timestamp=");
        buf.append(timestamp);
        buf.append(" (");
        buf.append(new Date(timestamp));
        buf.append(')');
        return buf.toString();
    }

    private final void initFields() {
        version = -1;
        timestamp = -1;
    }

    /**
     ** Constructor.
     */
    MsgInTimestamp() {
        super();

        initFields();
    }
}
