/*
 * Stand-in for the outside BEEP library (org.beepcore.beep, not served by any registry): BEEP
 * (RFC 3080/3081) over TCP, with only the members the JUNOS driver calls.
 */
package org.beepcore.beep.core;

/** Refusal of a channel Start request, sent back as an error reply. */
public class StartChannelException extends BEEPError {
    public StartChannelException(int code, String diagnostic) {
        super(code, diagnostic);
    }
}
