package net.jalnero.smgt.sae.user;

import java.util.List;

import net.jalnero.smgt.lib.util.DN;

/**
 * A subscriber schedule as read from the directory: its name, description, the scheduled event
 * strings (each in the form BaseTimePolicy parses) and the DN of its entry.
 */
public class UserProfileData {

    private final String name;
    private final String description;
    private final List delayedEvents;
    private final DN dn;

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public List getDelayedEvents() {
        return delayedEvents;
    }

    public DN getDn() {
        return dn;
    }

    public String toString() {
        return "UserProfileData[" + name + ", " + dn + ", " + delayedEvents + "]";
    }

    public UserProfileData(String name, String description, List delayedEvents, DN dn) {
        this.name = name;
        this.description = description;
        this.delayedEvents = delayedEvents;
        this.dn = dn;
    }
}
