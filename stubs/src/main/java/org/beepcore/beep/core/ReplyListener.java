/*
 * Stand-in for the outside BEEP library (org.beepcore.beep, not served by any registry): BEEP
 * (RFC 3080/3081) over TCP, with only the members the JUNOS driver calls.
 */
package org.beepcore.beep.core;

/** Receives the replies to a MSG sent on a channel. */
public interface ReplyListener {
    void receiveRPY(Message message) throws AbortChannelException;

    void receiveERR(Message message) throws AbortChannelException;

    void receiveANS(Message message) throws AbortChannelException;

    void receiveNUL(Message message) throws AbortChannelException;
}
