package net.jalnero.smgt.sae.scriptservice;

/**
 * Thrown by a script service that cannot carry on.
 *
 */
public class ScriptServiceException extends Exception {
    /**
     * @param msg Error message
     */
    public ScriptServiceException(String msg) {
	// Carries a message only; this type takes no cause.
	super(msg);
    }
}
