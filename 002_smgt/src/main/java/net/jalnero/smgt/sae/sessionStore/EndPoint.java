package net.jalnero.smgt.sae.sessionStore;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.util.TimerTask;

import net.jalnero.smgt.lib.logging.LogWriter;

/**
 * One end of a TCP connection to another session store,
 * sending and receiving messages on its own thread.
 */
abstract class EndPoint extends Thread {

	/* Buffer for receiving messages. */
	private ByteBuffer readBuffer;

	/* Buffer for sending messages. */
	private ByteBuffer writeBuffer;

	/* Underlying IP connection. */
	private SocketChannel channel;

	/* The message that's currently being received. */
	private Message2 incomingMsg;

	/* The message to-be-sent / partially sent. */
	protected BufferedMessageWriter outgoingMsg;

	/* Time after which a read will be aborted and an error message logged. */
	private long readTimeout;
	private TimerTask timeoutTask;

	/**
	 * Suggested logger for this store's errors.
	 */
	protected LogWriter errorLog;

	/**
	 * Suggested logger for this store's warning messages.
	 */
	protected LogWriter warnLog;

	/**
	 * Suggested logger for this store's debug messages.
	 */
	protected LogWriter debugLog;

	/**
	 * Configuration settings for this store.
	 */
	protected StoreConfig settings;

	private int sentCount;
	private int receivedCount;

	/**
	 * Only the socket channel is closed. isClosed() is then true, and the run loop exits.
	 */
	protected void close() {
		if (isClosed()) return;
		if (debugLog.isActive()) debugLog.println("Closing EndPt.");

		try {
			this.channel.close();
		} catch (IOException e) { // nothing more can be done to close the channel.
			errorLog.println("Ignored failure to close endPt's socket channel: " + e);
		}
		if (debugLog.isActive()) debugLog.println("Closed EndPt.");
	}

	/* Closed once the socket channel is closed or not connected. */
	boolean isClosed() {
		// An unconnected channel counts as closed too, so the run loop never starts on one.
		return !channel.isOpen() || !channel.socket().isConnected();
	}

	/**
	 * One thread alternates between the two directions. A pending outgoing message is flushed
	 * before anything else, and reading happens only when there is nothing to send. Any exception
	 * closes the endpoint.
	 */
	public void run() {

		while (!isClosed()) {

			try {
				// Get the next message to send, if any
				if (this.outgoingMsg == null)
					sendMessage(nextOutgoingMessage());

				if (this.outgoingMsg != null) {
					flushWrite();

				}
				else {
					if (!readIncoming()) {
						warnLog.println("End of network data stream encountered; closing.");
						close();
					}
				}
			} catch (Exception e) {
				if (debugLog.isActive()) debugLog.println("Closing EndPt: " + e);

				close();
			}
		}

		/* Cancel any pending timeout so it won't fire after this EndPt has closed. */
		if (timeoutTask != null) timeoutTask.cancel();
	}



	/**
	 * Using a blocking channel, write the outgoing pending msg 
	 * to the other side of the socket.
	 * 
	 * @throws IOException if connection or channel is broken
	 */
	private final void flushWrite ()
	throws IOException {

		// The timer closes the endpoint if the blocking write hangs. A timeout of 0 or less
		// schedules nothing.
		timeoutTask = new TimerTask() {
			public final void run() {
				if (!isClosed()) {
					errorLog.println("Timed out attempting to write to network; closing.");
					close();
				}
			}
		};
		if (settings.getCommunicationsTimeout() > 0)
			SessionStoreFactory.expiryTimer.schedule(timeoutTask, settings.getCommunicationsTimeout());

		// Pick up where we left off
		outgoingMsg.writeTo(this.writeBuffer);

		writeBuffer.flip();
		while (writeBuffer.hasRemaining())
			channel.write(writeBuffer);
		this.timeoutTask.cancel();

		// Keep whatever wasn't written yet
		this.writeBuffer.compact();

		// check if we sent the entire message, or just part
		if (this.outgoingMsg.isComplete()) // end of outgoing message
			this.outgoingMsg = null;
	}

	/**
	 * Decode buffered data into the incoming message, reading more from the
	 * channel when nothing could be decoded, and handle the message.
	 * 
	 * @return false if the end of the stream was reached
	 * @throws IOException if connection or channel is broken
	 */
	private final boolean readIncoming () throws IOException {

		// Between calls the buffer is left in fill mode. It is flipped here to drain it and
		// compacted afterwards.
		readBuffer.flip();

		int preReadRemaining = readBuffer.remaining();

		if (preReadRemaining > 0) {
			/* Start a new message if the previous one is done. */
			if (this.incomingMsg == null)
				this.incomingMsg = Message2.create(readBuffer, settings);

			if (this.incomingMsg == null)
				throw new AssertionError ("msgIn==null in EndPt.read()");
			if (readBuffer.hasRemaining()) {
				try {
					incomingMsg.decode(readBuffer);
				} catch (IllegalArgumentException e) {
					throw new IOException("Invalid data read from network: " + e);
				}
			}
		}
		// msgBytes counts the bytes consumed by create() and decode().
		int msgBytes = preReadRemaining - this.readBuffer.remaining();

		readBuffer.compact();

		// Buffered data is decoded before blocking, so the channel is read only when nothing more
		// can be decoded.
		if (msgBytes == 0) {
			/* Nothing could be decoded, so read more from the channel.
			 * Start a timer-task which closes this EndPoint if the read
			 * doesn't return within the read timeout.  */
			this.timeoutTask = new TimerTask() {

				public final void run() {
					if (!isClosed()) {
						warnLog.println("Timed out waiting to read from network (after " + readTimeout + "ms); closing.");
						close();
					}
				}
			};
			if (this.readTimeout > 0)
				SessionStoreFactory.expiryTimer.schedule(timeoutTask, readTimeout);	

			int status = channel.read(readBuffer); // blocking since channel is blocking

			this.timeoutTask.cancel();

			if (status == -1)
				return false;
		}

		Message2 removed = null;
		// handleMessage also gets partial messages. A complete one is cleared first, so the next
		// call starts a new message.
		if (incomingMsg != null) {
			removed = incomingMsg;
			if (this.incomingMsg.isComplete())
				this.incomingMsg = null; // start construction of a new message.

			// A failure in the handler closes the endpoint instead of reaching run().
			try {
				handleMessage(removed);
			} catch (Exception e) {
				errorLog.println("Failed to handle incoming message; closing: " + e);
				e.printStackTrace();
				close();
			}
		}

		return true;
	}

	/**
	 * Record the next outgoing message, to be written by the send loop.
	 * A previous message must have been sent completely.
	 */
	protected void sendMessage (BufferedMessageWriter outMsg) {
		if(outMsg != null && debugLog.isActive()) {
			if (outMsg instanceof MsgOutUpdateOps || outMsg instanceof MsgOutPostUpdateOps){
				// Only the first 10 StoreOps messages and every 100th are logged.
				if (++sentCount <= 10 || sentCount % 100 == 0)
					debugLog.println("Sending StoreOps (msg #" + sentCount + "): " + outMsg);                      
			}
			else
				debugLog.println("Sending: " + outMsg);
		}

		// A null argument is allowed and leaves nothing to send.
		if (outgoingMsg != null)
			throw new AssertionError("Attempted to send msg before completley sending previous message.");
		outgoingMsg = outMsg;
	}

	/**
	 * Generate a msg to send after the previous one is sent;
	 * null if there is none. 
	 */
	protected BufferedMessageWriter nextOutgoingMessage() {
		return null;
	}

	/* Logs received messages; subclasses handle them. */
	protected void handleMessage (AbstractMessage msg) {
		if (!msg.isComplete() || !debugLog.isActive()) return;

		if (!(msg instanceof MsgInOps))
			debugLog.println("Received message: " + msg);
		else {
			if (++receivedCount <= 10 || receivedCount % 100 == 0)
				debugLog.println("Received StoreOps (msg #" + receivedCount + "): " + msg);                    
		}
	}

	protected void setReadBufferSize (int newSize) {
		readBuffer = ByteBuffer.allocateDirect(newSize);
		writeBuffer = ByteBuffer.allocateDirect(newSize);
	}

	protected void setReadTimeout (long newTimeout) {
		this.readTimeout = newTimeout;
		if (!debugLog.isActive()) return;
		if (newTimeout <= 0)
			debugLog.println("Future attempts to read will never time out.");
		else
			debugLog.println("Future attempts to read will timeout after " + newTimeout + "ms.");
	}

	protected String remoteAddress() {
		return channel.socket().getRemoteSocketAddress().toString();
	}

	private final void resetState() {
		this.incomingMsg = null;
		this.outgoingMsg = null;
		sentCount = 0;
		receivedCount = 0;
	}

	protected EndPoint (StoreConfig settings, SocketChannel chan) {
		super (SessionStoreFactory.threadGroup, "EndPt");
		resetState();
		// As a daemon thread, it does not keep the JVM running.
		setDaemon(true);
		this.settings = settings;
		channel = chan;
	}
}
