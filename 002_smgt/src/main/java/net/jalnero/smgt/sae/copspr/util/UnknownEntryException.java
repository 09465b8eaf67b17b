package net.jalnero.smgt.sae.copspr.util;

/** Raised when an aggregate retriever holds no such entry. */
public class UnknownEntryException extends Exception {
    public UnknownEntryException(String message) {
        super(message);
    }
}
