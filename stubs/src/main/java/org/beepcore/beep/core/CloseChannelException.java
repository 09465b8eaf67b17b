/*
 * Stand-in for the outside BEEP library (org.beepcore.beep, not served by any registry): BEEP
 * (RFC 3080/3081) over TCP, with only the members the JUNOS driver calls.
 */
package org.beepcore.beep.core;

/** Refusal of a channel Close request, sent back as an error reply. */
public class CloseChannelException extends BEEPError {
    public CloseChannelException(int code, String diagnostic) {
        super(code, diagnostic);
    }
}
