package net.jalnero.smgt.sysman.agent.mibimpl;

/**
 * This exception is being thrown by the dynamic generated MIB variable accessor
 * method when the underlying service cannot be reached.
 */
public class ServiceNotAvailableException extends RuntimeException {

	/**
	 * Creates an exception which is the extension of the
	 * runtime exception.
	 * 
	 * @param msg a description of the exception
	 * @param th the cause of this exception
	 */
	public ServiceNotAvailableException(String msg, Throwable th) {
		// The exception is unchecked, so reflective accessors throw it undeclared. From miget the
		// cause is the InvocationTargetException wrapping the MI failure.
		super(msg, th);
	}
}
