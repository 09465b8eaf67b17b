package net.jalnero.smgt.sae.user;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.lib.util.DN;
import net.jalnero.smgt.sae.schedule.TimePolicy;
import net.jalnero.smgt.sae.session.UserSession;

/**
 * A subscriber schedule bound to one user session: one TimePolicy per scheduled event of the
 * schedule. getDescription() gives the schedule's name, which keys the schedule among the
 * session's schedules and prefixes the keys of its time policies.
 */
public class UserProfileTemplate {

    private static LogWriter errorLog = LogWriter.getLogWriter("UserProfileTemplate", (byte) 50);

    private final UserProfileData data;

    private final Set scheduledEvents;

    public String getDescription() {
        return data.getName();
    }

    public DN getDn() {
        return data.getDn();
    }

    /** The TimePolicy objects; callers synchronize on the set while they walk it. */
    public Set getScheduledEvents() {
        return scheduledEvents;
    }

    /** True when the other template has the same name and the same event strings. */
    public boolean equalsWithEvents(UserProfileTemplate other) {
        return other != null && getDescription().equals(other.getDescription())
                && new HashSet(data.getDelayedEvents()).equals(new HashSet(other.data.getDelayedEvents()));
    }

    public String toString() {
        return "UserProfileTemplate[" + getDescription() + ", " + getDn() + ", "
                + data.getDelayedEvents() + "]";
    }

    /** Events that do not parse are logged and left out. */
    public UserProfileTemplate(UserSession session, UserProfileData data) {
        this.data = data;
        Set events = new HashSet();
        List strings = data.getDelayedEvents();
        int key = 0;
        for (Iterator it = strings.iterator(); it.hasNext();) {
            String value = (String) it.next();
            try {
                events.add(new TimePolicy(this, session, value, key++));
            } catch (IllegalArgumentException e) {
                errorLog.println(e.getMessage());
            }
        }
        scheduledEvents = Collections.synchronizedSet(events);
    }
}
