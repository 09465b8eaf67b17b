package net.jalnero.smgt.sae.sae;

import org.omg.CORBA.UserException;

/**
 * An exception indicating that the named service template name does not exist in SAE.
 */
public final class UnknownServiceException extends UserException
{
	/**
	 * The unknown service template name.
	 */
	public String serviceName;

	/**
	 * A related error message string.
	 */
	public String message;

	/**
	 * The exception message is the bare repository id, and both fields start empty.
	 */
	public UnknownServiceException() {
		super(UnknownServiceExceptionHelper.id());
		serviceName = "";
		message = "";
	}

	/**
	 * The message is the id, a space, then $reason, as in id() + " no such template". The empty
	 * defaults are overwritten at once, so null arguments stay null.
	 */
	public UnknownServiceException(String $reason, String serviceName, String message) {
		super(UnknownServiceExceptionHelper.id() + " " + $reason);
		this.serviceName = "";
		this.message = "";
		this.serviceName = serviceName;
		this.message = message;
	}

	public UnknownServiceException(String serviceName, String message) {
		super(UnknownServiceExceptionHelper.id());
		this.serviceName = "";
		this.message = "";
		this.serviceName = serviceName;
		this.message = message;
	}
}
