package net.jalnero.smgt.sae.sessionStore;

import java.io.IOException;
import java.nio.ByteBuffer;

import net.jalnero.smgt.lib.logging.LogWriter;

/**
 * Outgoing message of type UPDATE_OPS that carries store operations. It is
 * written as a type byte, the number of operations and then the operations
 * themselves, each write moving as far ahead as the buffer allows.
 */
class MsgOutUpdateOps extends BufferedMessageWriter {
	
	/* Loggers by severity level. */
	private static LogWriter infoLog  = LogWriter.getLogWriter("MsgOutUpdateOps", (byte) 20);
	private static LogWriter debugLog = LogWriter.getLogWriter("MsgOutUpdateOps", (byte) 10);
	
	/* Type of message to specify in the binary TCP message. */
	private byte typeByte;
		/* Once this is sent, it is set to -1. */
	
	/* Number of operations in the message. */
	private int numOps;
		/* Once this is sent, it is set to -1. */
	
	/* Store operations to send. */
	private StoreUpdate storeOps;
		
	
	/**
	 * Write data in this message to the specified destination buffer.
	 *
	 * @param buf buffer to which bytes should be written.
	 */
	void writeTo(ByteBuffer buf) throws IOException {
		
		// Each part is set to -1 once written, so repeated calls with fresh buffers resume where
		// the last call stopped.
		if (typeByte >= 0 && buf.hasRemaining()) {
			buf.put(typeByte);
			typeByte = -1;
		}
		
		// The count is written only when all 4 bytes fit, never split across buffers, and only
		// after the type byte.
		if (typeByte < 0 && numOps >= 0 && buf.remaining() >= 4) {
			buf.putInt(numOps);
			numOps = -1;
		}
		
		// Operations follow only once the count is out; a store error reaches the caller as an
		// IOException.
		if (numOps < 0 && storeOps.hasPending() && buf.hasRemaining()) {
			try {
				storeOps.writeTo(buf);
			} catch (SessionStoreException2 e) {
				throw new IOException("Failed to write StoreOps to " +
						"outgoing buffer: " + e);
			}
		}
	}
	
	
	/**
	 * Message payload is complete when the storeOps have no pending
	 * data left to write.
	 */
	protected synchronized boolean isComplete() {

		return !storeOps.hasPending();
	}
		
	
	/**
	 * Override default toString()
	 */
	public String toString() {
		
		return new StringBuffer("MsgOutUpdateOps: ").
			append("numOps=").append(numOps).
			append(", ").append(storeOps).toString();
	}

	
	/**
	 * Sets the initial type byte value for this message.
	 */
	private final void initType() {
		typeByte = AbstractMessage.TYPE_SESSION_OPS;
			/* Message type code of UPDATE_OPS. */
	}
	
	
	/**
	 * Constructs a new outgoing message to send the given store operations.
	 * @param msgStoreOps The store operations to send.
	 */
	MsgOutUpdateOps(StoreUpdate msgStoreOps) {
		
		initType();
		this.storeOps = msgStoreOps;
		// The count is taken once, at construction.
		this.numOps = msgStoreOps.getOpCount();
	}
}
