package net.jalnero.smgt.lib.redundancy;

/**
 * Message interface used by the protocol manager to communicate with
 * other electors.
 */
interface Message {
    
        /**
         * Sends the message to the given Elector.
         * @param dest the Elector.
         */
	void sendMessage(Elector dest);
}
