/*
 * Checked exception that carries a message and an optional contained exception. Both constructors
 * start with no contained exception; a caller attaches one only through setContainedException.
 */
package net.jalnero.smgt.sae.util;

public class SSG_Exception extends Exception {

    private Exception containedException;

    //
    // Main constructors
    //
    public SSG_Exception(String message) {
	super(message);
	clearContainedException();
    }


    public SSG_Exception() {
	super();
	clearContainedException();
    }


    //
    // Accessors
    //

    public void setContainedException(Exception exception) {
	containedException = exception;
    }

    public Exception getContainedException() {
	return containedException;
    }

    private final void clearContainedException() {
	containedException = null;
    }
}
