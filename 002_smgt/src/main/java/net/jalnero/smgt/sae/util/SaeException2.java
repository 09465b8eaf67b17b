package net.jalnero.smgt.sae.util;

/**
 * Adds no state or behaviour; only its type distinguishes it from SaeException.
 */
@SuppressWarnings("serial")
public class SaeException2 extends SaeException {

    // Constructor

    public SaeException2(String message) {
	super(message);
    }

    public SaeException2() {
	super();
    }

}
