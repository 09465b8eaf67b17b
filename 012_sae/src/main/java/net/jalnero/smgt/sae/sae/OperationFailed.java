/*
 * CORBA user exception with one message field, which defaults to an empty string. Each constructor
 * gives the base class OperationFailedHelper's repository id, with a space and a reason appended
 * when a reason is given.
 */
package net.jalnero.smgt.sae.sae;

import org.omg.CORBA.UserException;

public final class OperationFailed extends UserException {

	private final void initFields() {
		this.message = "";
	}

	public OperationFailed() {
		super(OperationFailedHelper.id());
		initFields();
	}

	public OperationFailed(String reason, String theMessage) {
		super(OperationFailedHelper.id() + ' ' + reason);
		initFields();
		this.message = theMessage;
	}

	public OperationFailed(String theMessage) {
		super(OperationFailedHelper.id());
		initFields();
		this.message = theMessage;
	}

	public String message;
}
