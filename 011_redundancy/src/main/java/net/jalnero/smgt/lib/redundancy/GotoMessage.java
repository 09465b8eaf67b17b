package net.jalnero.smgt.lib.redundancy;

/**
 * A class to encapsulate a goto(r, target) message
 */
public final class GotoMessage implements Message {
    
        /**
         * The subject of this message.
         */
	private String subjectId;

        /**
         * The source of the message.
         */
	private String sourceId;
	
        /**
         * The round number included in this message.
         */
	private short round;
	
        /**
         * Sends this message, by calling {@link Elector#gotoRound(String, String, short)}.
         * @param dest The destination elector.
         */
	public final void sendMessage(Elector dest) {
		// Argument order follows the Elector operation (source, subject, round), not the order the
		// fields are declared in.
		dest.gotoRound(sourceId, subjectId, round);
	}

        /**
         * Textual representation, just for debug purposes.
         * @return the textual representation
         */
	public final String toString() {
		// The source is left out. Round 3 for subject X prints "goto(3) for X".
		return new StringBuffer("goto(").append(round).append(") for ").append(subjectId).toString();
	}

        /**
         * Creation.
         * @param sourceId The source of this message
         * @param subjectId The subject of this message
         * @param round The round of this message
         */
	public GotoMessage(String sourceId, String subjectId, short round) {
		// There are no setters, so a message resent later carries the same content.
		this.subjectId = subjectId;
		this.sourceId = sourceId;
		this.round = round;
	}
}
