package net.jalnero.smgt.sae.componentFactory;

/**
 * This class represents an exception that can occur during activation-time.
 * 
 */
public class ActivationException extends Exception {

    /**
     * Constructor for ActivationException.
     */
    public ActivationException() {
    	// Pass the underlying failure as the cause so its stack trace is reported along with this
    	// activation error.
    	super();
    }

    /**
     * Constructor for ActivationException.
     * @param s
     */
    public ActivationException(String s) {
    	super(s);
    }

    /**
     * Constructor for ActivationException.
     * @param cause
     */
    public ActivationException(Throwable cause) {
    	super(cause);
    }

    /**
     * Constructor for ActivationException.
     * @param s
     * @param cause
     */
    public ActivationException(String s, Throwable cause) {
    	super(s, cause);
    }
}
