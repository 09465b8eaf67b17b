package net.jalnero.smgt.sae.sessionStore;

/**
 * A RuntimeException that reports a store error.
 */
public class SessionStoreException extends RuntimeException {
	
	/**
	 * Constructs a SessionStoreException with the specified detail message.
	 * @param message the detail message.
	 */
	public SessionStoreException(String message) {
		
		// Only the message is kept; no cause is attached.
		super(message);
	}
}
