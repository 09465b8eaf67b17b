/*
 * CORBA user exception with one message field, which defaults to an empty string. Each constructor
 * gives the base class OverloadExceptionHelper's repository id, with a space and a reason appended
 * when a reason is given.
 */
package net.jalnero.smgt.sae.sae;

import org.omg.CORBA.UserException;

public final class OverloadException extends UserException {

	private final void initFields() {
		this.message = "";
	}

	public OverloadException() {
		super(OverloadExceptionHelper.id());
		initFields();
	}

	public OverloadException(String reason, String theMessage) {
		super(OverloadExceptionHelper.id() + ' ' + reason);
		initFields();
		this.message = theMessage;
	}

	public OverloadException(String theMessage) {
		super(OverloadExceptionHelper.id());
		initFields();
		this.message = theMessage;
	}

	public String message;
}
