/*
 * Reacts to LDAP directory events on subscriber schedule entries and pushes each change into the
 * in-memory user data and into the schedules of every live session of the owning user. Added and
 * changed events read the entry from the event's new binding, removed events from its old binding.
 * createSchedule turns that binding into UserProfileData while holding the shared ReadWriteLock2
 * for reading. handleEvent then tells UserManager to discard or restore the data, takes the
 * schedule's parent DN as the user, and calls SubscriberScheduleManager to add, remove or update a
 * UserProfileTemplate for each session. Renames are only logged.
 */
package net.jalnero.smgt.sae.user;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.naming.Binding;
import javax.naming.directory.SearchResult;
import javax.naming.event.NamingEvent;
import javax.naming.event.NamingExceptionEvent;

import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.lib.util.DN;
import net.jalnero.smgt.sae.accessmgr.AccessManager;
import net.jalnero.smgt.sae.datamgr.DirectoryChangeListener;
import net.jalnero.smgt.sae.session.UserSession;
import net.jalnero.smgt.sae.util.ReadWriteLock2;

public class SubscriberScheduleLdapListener implements DirectoryChangeListener
{
    private static LogWriter errorLog = LogWriter.getLogWriter("SubscriberScheduleLdapListener", (byte) 50);
    private static LogWriter debugLog = LogWriter.getLogWriter("SubscriberScheduleLdapListener", (byte) 10);

    /**
     * These codes index EVENT_NAMES, so each constant must equal the position of its name in that
     * array.
     */
    private static final int ADD_EVENT = 0;
    private static final int REMOVE_EVENT = 1;
    private static final int CHANGE_EVENT = 2;
    private static final String[] EVENT_NAMES = {"Added", "Removed", "Changed"};

    private String baseDn;
    private ReadWriteLock2 activityMonitor;

    public void objectAdded(NamingEvent event)
    {
        handleEvent(ADD_EVENT, event, true);
    }

    public void objectRemoved(NamingEvent event)
    {
        handleEvent(REMOVE_EVENT, event, false);
    }

    public void objectRenamed(NamingEvent event)
    {
        if (debugLog.isActive())
        {
            debugLog.println("Received renaming event. Renaming operation is not supported " + event);
        }
    }

    public void objectChanged(NamingEvent event)
    {
        handleEvent(CHANGE_EVENT, event, true);
    }

    /**
     * newOrOld picks the binding: true for the new one, false for the old one, which is the only
     * one a removal carries. If no schedule can be built, the event is dropped after a debug
     * message, before UserManager or any session is touched.
     */
    private final void handleEvent(int etype, NamingEvent event, boolean newOrOld)
    {
        // Retrieve information from event
        UserProfileData scheduleData = createSchedule(event, newOrOld);
        if (scheduleData == null)
        {
            if (debugLog.isActive())
            {
                debugLog.println("Susbcriber Schedule " + EVENT_NAMES[etype] + " event. " +
                                 "No subscriber schedule could be extracted from the event. " +
                                 "Will ignore it.");
            }
            return;
        }

        UserManager userManager = UserManager.getInstance();
        // A removal discards the stored schedule data; additions and changes both go through
        // restoreSessionProfile.
        switch (etype)
        {
            case REMOVE_EVENT:
            userManager.notifyDiscarded(scheduleData);
            break;
            default:
            userManager.restoreSessionProfile(scheduleData);
            break;
        }

        // Get affected users
        DN scheduleDn = scheduleData.getDn();
        // Drops the schedule's own RDN to reach its parent, the user entry; for example, a
        // schedule DN of three components yields its two-component prefix.
        DN userDN = scheduleDn.getPrefix(scheduleDn.size() - 1);
        Map hashedUsrSessions = userManager.getAllUsersFromDn(userDN);
        SubscriberScheduleManager schedulemgr =
            AccessManager.getAccessManager().getSubscSchedulesMgr();

        // The map values are Sets of UserSession; every session of every user found under that DN
        // gets its own UserProfileTemplate built from the same schedule data.
        for (Iterator i = hashedUsrSessions.entrySet().iterator(); i.hasNext();)
        {
            Set userSessions = (Set) ((Map.Entry)i.next()).getValue();
            for (Iterator sessions = userSessions.iterator();
                     sessions.hasNext(); )
            {
                UserSession userSession = (UserSession)sessions.next();

                switch (etype)
                {
                    case ADD_EVENT:
                    schedulemgr.addSchedule(userSession,
                                            new UserProfileTemplate(userSession, scheduleData));
                    break;

                    case REMOVE_EVENT:
                    schedulemgr.removeSchedule(userSession,
                                               new UserProfileTemplate(userSession, scheduleData));
                    break;

                    case CHANGE_EVENT:
                    schedulemgr.updateSchedule(userSession,
                                               new UserProfileTemplate(userSession, scheduleData));
                    break;
                }
            }
        }
        if (debugLog.isActive())
        {
            debugLog.println("Finished processing Susbcriber Schedule " + EVENT_NAMES[etype] + " event.");
        }
    }

    public void namingExceptionThrown(NamingExceptionEvent event)
    {
        if (debugLog.isActive())
        {
            debugLog.println("A NamingExceptionEvent has happened: " + event.getException());
        }
    }

    /**
     * Create a schedule from the NamingEvent. The schedule is contained in the new or the old binding.
     * @param evt the NamingEvent
     * @param newOrOld true to use the new binding, false to use the old one
     * @return created schedule or null, if there was a failure.
     */
    private final UserProfileData createSchedule(NamingEvent evt, boolean newOrOld)
    {
        Binding schedulebinding;
        if (newOrOld)
        {
            schedulebinding = evt.getNewBinding();
        }
        else
        {
            schedulebinding = evt.getOldBinding();
        }

        // A missing binding is reported on the error log whatever the debug setting, and yields
        // null.
        if (schedulebinding == null)
        {
            errorLog.println("Failed to create a Schedule from an LDAP Subscriber Schedule event notification.");
            return null;
        }

        // The read lock is held only around the user database conversion and is released in
        // finally, so an exception from createSubscriberSchedule cannot leave it held.
        activityMonitor.acquireRead();
        UserProfileData scheduleData;
        try
        {
            scheduleData =
                AccessManager.getAccessManager().getUserDB().createSubscriberSchedule((SearchResult) schedulebinding, baseDn);
        }
        finally
        {
            activityMonitor.releaseRead();
        }
        return scheduleData;
    }

    /**
     *  Intantiates a new Schedule Ldap Listener.
     */
    public SubscriberScheduleLdapListener(String baseDn, ReadWriteLock2 monitor)
    {
        super();
        this.baseDn = baseDn;
        activityMonitor = monitor;
    }
}
