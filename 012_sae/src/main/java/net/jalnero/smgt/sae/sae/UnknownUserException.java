package net.jalnero.smgt.sae.sae;

import org.omg.CORBA.UserException;

/**
 * An exception indicating the named user does not exist.
 */
public final class UnknownUserException extends UserException
{
	/**
	 * The unknown user id.
	 */
	public String userId;

	/**
	 * A related error message string.
	 */
	public String message;

    /** Constructor. */
	public UnknownUserException() {
		// The exception message is the bare repository id, and both fields start empty.
		super(UnknownUserExceptionHelper.id());
		userId = "";
		message = "";
	}

	public UnknownUserException(String $reason, String userId, String message) {
		// The message is id() + " " + $reason. Null arguments overwrite the empty defaults and
		// stay null.
		super(UnknownUserExceptionHelper.id() + " " + $reason);
		this.userId = "";
		this.message = "";
		this.userId = userId;
		this.message = message;
	}

	public UnknownUserException(String userId, String message) {
		super(UnknownUserExceptionHelper.id());
		this.userId = "";
		this.message = "";
		this.userId = userId;
		this.message = message;
	}
}
