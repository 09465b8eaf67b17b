package net.jalnero.smgt.sae.sessionStore;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Message whose data is written to a <code>ByteBuffer</code> in segments.
 * Each call writes as much as fits and continues where the previous call
 * stopped.
 */
abstract class BufferedMessageWriter extends AbstractMessage {

	/**
	 * Called repeatedly with fresh buffers, each call resuming where the last stopped, until the
	 * message is complete.
	 */
	abstract void writeTo(ByteBuffer buffer) throws IOException;

}
