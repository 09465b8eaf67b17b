package net.jalnero.smgt.sae.sae;

import org.omg.CORBA.UserException;

/**
 * An exception indicating the named subscription template does not exist in SAE.
 */
public final class UnknownSubscriptionException extends UserException
{
	/**
	 * The unknown subscription template name.
	 */
	public String subscriptionName;

	/**
	 * A related error message string.
	 */
	public String message;

    /** Constructor. */
	public UnknownSubscriptionException() {
		// The exception message is the bare repository id, and both fields start empty.
		super(UnknownSubscriptionExceptionHelper.id());
		subscriptionName = "";
		message = "";
	}

	public UnknownSubscriptionException(String $reason,
			String subscriptionName, String message) {
		// The message is id() + " " + $reason. The empty defaults below are overwritten, so null
		// arguments stay null.
		super(UnknownSubscriptionExceptionHelper.id() + " " + $reason);
		this.subscriptionName = "";
		this.message = "";
		this.subscriptionName = subscriptionName;
		this.message = message;
	}

	public UnknownSubscriptionException(String subscriptionName, String message) {
		super(UnknownSubscriptionExceptionHelper.id());
		this.subscriptionName = "";
		this.message = "";
		this.subscriptionName = subscriptionName;
		this.message = message;
	}
}
