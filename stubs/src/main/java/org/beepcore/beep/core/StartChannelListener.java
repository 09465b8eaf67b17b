/*
 * Stand-in for the outside BEEP library (org.beepcore.beep, not served by any registry): BEEP
 * (RFC 3080/3081) over TCP, with only the members the JUNOS driver calls.
 */
package org.beepcore.beep.core;

/** Accepts or refuses the channels a peer starts for a profile, and hears of their close. */
public interface StartChannelListener {
    boolean advertiseProfile(Session session) throws BEEPException;

    void startChannel(Channel channel, String profile, String data) throws StartChannelException;

    void closeChannel(Channel channel) throws CloseChannelException;
}
