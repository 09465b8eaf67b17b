/*
 * Writes a single message-type byte into a ByteBuffer, possibly over several calls; the message is
 * complete once that byte has gone out.
 */
package net.jalnero.smgt.sae.sessionStore;

import java.nio.ByteBuffer;

class MsgOutReqLiveSessionKeys extends BufferedMessageWriter {
    // message type byte still to be written; -1 once written
    private byte type;
    
    void writeTo(ByteBuffer buf) {
        // A full buffer writes nothing, leaving the message incomplete for a later call.
        if(type >= 0 && buf.hasRemaining()) {
            buf.put(type);
            type = -1;
        }
    }
    
    protected boolean isComplete() {
        if(type >= 0)
            return false;
        return true;
    }

    public String toString() {
        return "MsgOutReqLiveSessionKeys";
    }
    
    private final void reset() {
        type = AbstractMessage.TYPE_REQ_LIVE_KEYS;
    }

    MsgOutReqLiveSessionKeys() {
        reset();
    }
}
