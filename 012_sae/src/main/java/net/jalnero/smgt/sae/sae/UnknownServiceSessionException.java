package net.jalnero.smgt.sae.sae;

import org.omg.CORBA.UserException;

/**
 * An exception indicating the session identified by the named session template does
 * not exist in SAE.
 */
public final class UnknownServiceSessionException extends UserException {
	
	/** Unknown service template name. */
	public String serviceName;
	
	/** Unknown session template name. */
	public String sessionName;
	
	/** Related error message string. */
	public String message;
	
	/** Constructor. */
	public UnknownServiceSessionException() {
		// The exception message is the bare repository id, and all three fields start empty.
		super(UnknownServiceSessionExceptionHelper.id());
		serviceName = "";
		sessionName = "";
		message = "";
	}

	/**
	 * Constructor.
	 * @param $reason the reason appended to the exception id
	 * @param serviceName Unknown service template name
	 * @param sessionName Unknown session template name
	 * @param message Related error message string
	 */
	public UnknownServiceSessionException(String $reason, String serviceName,
			String sessionName, String message) {
		// The message is id() + " " + $reason; for a reason of "gone", it ends in ":1.0 gone".
		super(UnknownServiceSessionExceptionHelper.id() + " " + $reason);
		this.serviceName = "";
		this.sessionName = "";
		this.message = "";
		// The empty defaults above are overwritten at once, so a null argument is kept as null.
		this.serviceName = serviceName;
		this.sessionName = sessionName;
		this.message = message;
	}

	/**
	 * Constructor.
	 * @param serviceName Unknown service template name
	 * @param sessionName Unknown session template name
	 * @param message Related error message string
	 */
	public UnknownServiceSessionException(String serviceName,
			String sessionName, String message) {
		// The message is only the repository id, with no reason suffix.
		super(UnknownServiceSessionExceptionHelper.id());
		this.serviceName = "";
		this.sessionName = "";
		this.message = "";
		this.serviceName = serviceName;
		this.sessionName = sessionName;
		this.message = message;
	}
}
