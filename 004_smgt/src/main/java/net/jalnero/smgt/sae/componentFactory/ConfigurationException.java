package net.jalnero.smgt.sae.componentFactory;

/**
 * Thrown when a component's configuration is missing or wrong.
 */
public class ConfigurationException extends Exception {
    public ConfigurationException(String message) {
        super(message);
    }

    public ConfigurationException(String message, Throwable cause) {
        super(message, cause);
    }
}
