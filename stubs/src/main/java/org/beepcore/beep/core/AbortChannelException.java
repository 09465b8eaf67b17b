/*
 * Stand-in for the outside BEEP library (org.beepcore.beep, not served by any registry): BEEP
 * (RFC 3080/3081) over TCP, with only the members the JUNOS driver calls.
 */
package org.beepcore.beep.core;

/** Thrown by a reply listener that cannot handle a reply. */
public class AbortChannelException extends BEEPException {
    public AbortChannelException(String message) {
        super(message);
    }
}
