package net.jalnero.smgt.lib.redundancy;

/**
 * Simple implementation of a "ping" message.
 */
final class PingMessage implements Message {
    
        /**
         * Source id.
         */
	private String sourceId;
	
        /**
         * Send the message to the given elector.
         * @param dest the destination elector.
         */
	public final void sendMessage(Elector dest) {
		// Only the source id travels; a ping carries no subject or round.
		dest.ping(sourceId);
	}
        
        /**
         * Returns a textual representation of this object, just for debug.
         * @return the textual representation of this object.
         */
	public final String toString() {
		// Constant text; the source id does not appear in the output.
		return "ping";
	}

        /**
         * Creation.
         * @param sourceId The source id of this message
         */
	public PingMessage(String sourceId) {
		this.sourceId = sourceId;
	}
}
