/*
 * Builds the outgoing init message and writes it into a ByteBuffer in pieces. The order is a type
 * byte, a version byte, a 4-byte router key length, the UTF-8 key, a 4-byte length for the
 * settings text, and the UTF-8 text of StoreConfig.formatSettings. Each writeTo call continues
 * where the previous one stopped. The fields double as progress markers: a header byte or size
 * becomes -1 once written, and a buffer becomes null once it has been drained. isComplete reports
 * true once the settings buffer has been dropped.
 */
package net.jalnero.smgt.sae.sessionStore;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

class MsgOutInitMessage extends BufferedMessageWriter {

    private byte headerByte1;
    private byte headerByte2;
    private int  routerKeySize;
    private ByteBuffer  routerKeyBuffer;
    private int  slaveConfigSize;
    private ByteBuffer  slaveConfigBuffer;

    void writeTo(ByteBuffer buffer) {

        if (this.headerByte1 >= 0) {
            if (buffer.hasRemaining ()) {
                buffer.put(this.headerByte1);
                this.headerByte1 = -1;
            }
        }

        // Each stage first checks that the previous stage's marker is cleared, so the parts go out
        // strictly in order, even when one call writes several of them.
        if (this.headerByte1 < 0 && this.headerByte2 >= 0) {
            if (buffer.hasRemaining ()) {
                buffer.put(this.headerByte2);
                this.headerByte2 = -1;
            }
        }

        if (this.headerByte2 < 0 && this.routerKeySize >= 0) {
            // A length is written only when all four bytes fit, so an int is never split across
            // buffers; with 3 bytes remaining, nothing is written in this call.
            if (buffer.remaining () >= 4) {
                buffer.putInt(this.routerKeySize);
                this.routerKeySize = -1;
            }
        }

        if (this.routerKeySize < 0 && this.routerKeyBuffer != null) {
            if (this.routerKeyBuffer.hasRemaining ()) {
                transfer(this.routerKeyBuffer, buffer);
            }
            // Dropping the fully copied (or empty) key buffer is what lets the config length be
            // written next.
            if (!this.routerKeyBuffer.hasRemaining()) {
                this.routerKeyBuffer = null;
            }
        }

        // The config length waits until the key buffer has been dropped, so it always follows the
        // last key byte.
        if (this.routerKeyBuffer == null && this.slaveConfigSize >= 0) {
            if (buffer.remaining () >= 4) {
                buffer.putInt(this.slaveConfigSize);
                this.slaveConfigSize = -1;
            }
        }

        if (this.slaveConfigSize < 0 &&
            this.slaveConfigBuffer != null) {
            if (this.slaveConfigBuffer.hasRemaining ()) {
                transfer(this.slaveConfigBuffer, buffer);
                if (!this.slaveConfigBuffer.hasRemaining()) {
                    this.slaveConfigBuffer = null;
                }
            }
        }
    }

    /**
     * Only the last part is checked, because every earlier stage must have finished before the
     * settings buffer can be emptied.
     */
    protected boolean isComplete() {
        if (this.slaveConfigBuffer != null)
            return false;
        return true;
    }

    /**
     * After sending, the sizes show -1 and the drained buffers show "null"; while they are still
     * present, the bytes are decoded with the platform default charset.
     */
    public String toString() {
        return "MsgOutInit: " +
            "routerKeySize=" + this.routerKeySize + ", " +
            "routerKey=" +
                (this.routerKeyBuffer == null
                ? "null"
                : new String(this.routerKeyBuffer.array())) + ", " +
            "slaveConfigSize=" + this.slaveConfigSize + ", " +
            "slaveConfig=" +
                (this.slaveConfigBuffer == null
                ? "null"
                : new String(this.slaveConfigBuffer.array ()))
            ;
    }

    // header bytes, written before the sizes and payloads
    private final void initHeader() {
        this.headerByte1 = AbstractMessage.TYPE_INIT;
        this.headerByte2 = AbstractMessage.VERSION;
    }

    MsgOutInitMessage(String routerKey, StoreConfig slaveConfig) {

        initHeader ();

        try {
            this.routerKeyBuffer =
                ByteBuffer.wrap(routerKey.getBytes("UTF-8"));
            // The length is a count of UTF-8 bytes, not characters; for example, a key made of two
            // ASCII characters and one two-byte character gives 4.
            this.routerKeySize = routerKeyBuffer.capacity();
            this.slaveConfigBuffer =
                ByteBuffer.wrap(slaveConfig.formatSettings().getBytes("UTF-8"));
            this.slaveConfigSize = slaveConfigBuffer.capacity();

        } catch (UnsupportedEncodingException e) {
            // Every Java platform is required to support UTF-8, so this branch is not expected to
            // run.
            throw new AssertionError("JVM failed to support:UTF-8");
        }
    }
}
