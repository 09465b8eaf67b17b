/*
 * Stand-in for the outside BEEP library (org.beepcore.beep, not served by any registry): BEEP
 * (RFC 3080/3081) over TCP, with only the members the JUNOS driver calls.
 */
package org.beepcore.beep.core;

/** Receives the MSGs of a channel; a BEEPError thrown is sent back as the ERR reply. */
public interface MessageListener {
    void receiveMSG(Message message) throws BEEPError;
}
