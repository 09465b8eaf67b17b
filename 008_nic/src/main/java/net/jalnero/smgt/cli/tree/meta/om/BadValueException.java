package net.jalnero.smgt.cli.tree.meta.om;

/**
 * A configuration path or value that the CLI tree does not accept.
 */
public class BadValueException extends Exception {
    public BadValueException(String message) {
        super(message);
    }
}
