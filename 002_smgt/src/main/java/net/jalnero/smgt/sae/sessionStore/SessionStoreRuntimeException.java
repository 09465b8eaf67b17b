package net.jalnero.smgt.sae.sessionStore;

/**
 * A RuntimeException that reports a store error.
 */
public class SessionStoreRuntimeException extends RuntimeException {

	/**
	 * Constructs a SessionStoreRuntimeException with the specified detail message.
	 * @param message the detail message.
	 */
	public SessionStoreRuntimeException(String message) {

		// Only the message is recorded; there is no cause.
		super(message);
	}
}
