package net.jalnero.smgt.sae.dhcp;

import net.jalnero.smgt.sae.util.SSG_Exception;

/**
 *
 * Title: OptionError Description: Custom exception for parsing and manipulating
 * DHCP options.
 *
 */
public class OptionError extends SSG_Exception {
    /**
     * Thrown for unknown option names, bad integers and bad octets.
     */
    public OptionError() {
    }

    public OptionError(String message) {
        super(message);
    }
}
