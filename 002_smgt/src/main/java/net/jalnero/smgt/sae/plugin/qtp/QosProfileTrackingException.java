package net.jalnero.smgt.sae.plugin.qtp;

/**
 * Signals a subscriber read failure that was already logged where it occurred. process catches it
 * without logging again.
 */
public class QosProfileTrackingException extends Exception {

	/**
	 * Constructs a <code>QosProfileTrackingException</code> with no detail 
	 * message.
	 */
	public QosProfileTrackingException() {
		super();
	}

	/**
	 * Constructs a <code>QosProfileTrackingException</code> with the 
	 * specified detail message. 
	 *
	 * @param   s   the detail message.
	 */
	public QosProfileTrackingException(String s) {
		super(s);
	}
	
	/**
	 * Constructs an <code>QosProfileTrackingException</code> with the specified cause.
	 * @param cause the cause
	 */
	public QosProfileTrackingException(Throwable cause)
	{
		super(cause);
	}
}
