/*
 * Stand-in for the outside BEEP library (org.beepcore.beep, not served by any registry): BEEP
 * (RFC 3080/3081) over TCP, with only the members the JUNOS driver calls.
 */
package org.beepcore.beep.profile;

import org.beepcore.beep.core.BEEPException;
import org.beepcore.beep.core.StartChannelListener;

/** A profile implementation: gives the listener for channels of the profile. */
public interface Profile {
    StartChannelListener init(String uri, ProfileConfiguration config) throws BEEPException;
}
