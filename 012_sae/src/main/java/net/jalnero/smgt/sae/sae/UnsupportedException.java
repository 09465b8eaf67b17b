package net.jalnero.smgt.sae.sae;

import org.omg.CORBA.UserException;

/** An exception indicating that this operation is unsupported in this SAE configuration
 * and under the selected user policy.
 */
public final class UnsupportedException extends UserException
{
	/**
	 * A related message string.
	 */
	public String message;

    /** Constructor. */
	public UnsupportedException() {
		// The exception message is the bare repository id, and the message field starts empty.
		super(UnsupportedExceptionHelper.id());
		message = "";
	}

	public UnsupportedException(String $reason, String message) {
		// The exception message is id() + " " + $reason, and a null message argument stays null.
		super(UnsupportedExceptionHelper.id() + " " + $reason);
		this.message = "";
		this.message = message;
	}

	public UnsupportedException(String message) {
		super(UnsupportedExceptionHelper.id());
		this.message = "";
		this.message = message;
	}
}
