package net.jalnero.smgt.lib.config;

/**
 * This exception is thrown when LDAP operations fail or when the configuration
 * subsystem is not properly initialized.
 */
public class ConfigUnavailableException extends Exception {
    /**
     * Only this package or subclasses can construct it.
     */
    protected ConfigUnavailableException(String msg) {
        super(msg);
    }
}
