/*
 * Stand-in for the outside BEEP library (org.beepcore.beep, not served by any registry): BEEP
 * (RFC 3080/3081) over TCP, with only the members the JUNOS driver calls.
 */
package org.beepcore.beep.core;

import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;

/** The profiles a session offers to its peer, each with the listener that starts its channels. */
public class ProfileRegistry {
    private final Map<String, StartChannelListener> listeners = new LinkedHashMap<>();

    /** The tuning properties are not used by this stand-in. */
    public synchronized StartChannelListener addStartChannelListener(String profile,
            StartChannelListener listener, Object tuning) {
        return listeners.put(profile, listener);
    }

    public synchronized StartChannelListener getStartChannelListener(String profile) {
        return listeners.get(profile);
    }

    public synchronized Enumeration getProfiles() {
        return Collections.enumeration(new java.util.ArrayList<>(listeners.keySet()));
    }
}
