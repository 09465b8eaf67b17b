/*
 * Stand-in for the outside BEEP library (org.beepcore.beep, not served by any registry): BEEP
 * (RFC 3080/3081) over TCP, with only the members the JUNOS driver calls.
 */
package org.beepcore.beep.profile;

/** Settings handed to a profile's init; this stand-in carries none. */
public class ProfileConfiguration {
}
