/*
 * CORBA user exception carrying a user id and a message. Every constructor passes the repository
 * id from NonUniqueUserExceptionHelper to the base class and fills both fields, with empty strings
 * as defaults.
 */
package net.jalnero.smgt.sae.sae;

import org.omg.CORBA.UserException;

public final class NonUniqueUserException extends UserException {

	private final void initFields() {
		this.userId = "";
		this.message = "";
	}

	public NonUniqueUserException() {
		super(NonUniqueUserExceptionHelper.id());
		initFields();
	}

	public NonUniqueUserException(String reason, String theUserId, String theMessage) {
		// The reason follows the repository id after one space.
		super(NonUniqueUserExceptionHelper.id() + ' ' + reason);
		initFields();
		this.userId = theUserId;
		this.message = theMessage;
	}

	public NonUniqueUserException(String theUserId, String theMessage) {
		super(NonUniqueUserExceptionHelper.id());
		initFields();
		this.userId = theUserId;
		this.message = theMessage;
	}

	public String userId;
	public String message;
}
