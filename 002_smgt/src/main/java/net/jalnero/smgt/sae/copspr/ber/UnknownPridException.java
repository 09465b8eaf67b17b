package net.jalnero.smgt.sae.copspr.ber;

/** Raised when a Prid names no known instance or class. */
public class UnknownPridException extends Exception {
    public UnknownPridException(String message) {
        super(message);
    }
}
