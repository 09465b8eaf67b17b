/*
 * Stand-in for the outside BEEP library (org.beepcore.beep, not served by any registry): BEEP
 * (RFC 3080/3081) over TCP, with only the members the JUNOS driver calls.
 */
package org.beepcore.beep.core;

/** A BEEP protocol or transport failure. */
public class BEEPException extends Exception {
    public BEEPException(String message) {
        super(message);
    }

    public BEEPException(Throwable cause) {
        super(String.valueOf(cause), cause);
    }
}
