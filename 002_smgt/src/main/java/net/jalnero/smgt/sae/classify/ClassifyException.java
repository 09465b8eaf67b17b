package net.jalnero.smgt.sae.classify;

/**
 * Exception to report errors of the classification component.
 */
public class ClassifyException extends Exception {

    /**
     * Constructor for ClassifyException.
     */
    public ClassifyException(String msg) {
        // Only the message is kept; no cause is chained.
        super(msg);
    }
}
