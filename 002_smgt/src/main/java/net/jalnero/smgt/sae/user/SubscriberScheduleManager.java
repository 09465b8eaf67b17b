package net.jalnero.smgt.sae.user;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.lib.util.DN;
import net.jalnero.smgt.lib.util.ReaderWriterLock;
import net.jalnero.smgt.sae.session.UserSession;
import net.jalnero.smgt.sae.schedule.TimePolicyManager;

/**
 * For each session, keeps at most one schedule per description and prefers the one whose DN has
 * the largest size(). Each change to the map is paired with disabling or enabling that schedule's
 * subscriber events in the TimePolicyManager.
 */
public class SubscriberScheduleManager
{
    private static LogWriter log = LogWriter.getLogWriter("SubscriberScheduleManager", (byte) 10);

    /**
     * Map from UserSession to Map from ScheduleName to
     * UserProfileTemplate object.
     */
    private Map schedulesBySession;

    /**
     * Lock to synchronize all access to the schedules.
     */
    private ReaderWriterLock lock;


    /**
     * Adds the UserProfileTemplate to our collection of schedules. There
     * can only ever be one schedule with a particular name (they're a
     * unique identifier). So if the schedule added already exists (based
     * on name) only re-add it if the existing schedule's DN is less than
     * the dn of the new schedule.
     *
     * @param session The UserSession that the schedule is associated with.
     * @param schedule The UserProfileTemplate for the schedule.
     */
    public void addSchedule(UserSession session, UserProfileTemplate schedule)
    {
        /*
         * synchronize
         */
        lock.requestWrite();
        try
        {
            Map sessionMap = (Map)this.schedulesBySession.get(session);
            if (sessionMap == null)
            {
                sessionMap = new HashMap();
                this.schedulesBySession.put(session, sessionMap);
            }
            
            String scheduleName = schedule.getDescription();
            UserProfileTemplate existingSchedule =
                (UserProfileTemplate)sessionMap.get(scheduleName);
            // A new schedule replaces the stored one only if its DN size() is larger. For example,
            // size 4 replaces size 3, but an equal size keeps the existing one.
            if (existingSchedule != null)
            {
                // compare existing and new schedule DNs
                if (schedule.getDn().size() <= existingSchedule.getDn().size())
                {
                    // new schedule is same level or lower, so don't replace
                    return;
                }
                
                // new schedule is more specific in subscriber
                // tree, so replace the existing schedule

                // unregister the old schedules
                TimePolicyManager timePolicyManager = UserManager.getInstance().getTimePolicyManager();
                // The old events are disabled before the entry is overwritten, because after that
                // the old template can no longer be reached from this map.
                timePolicyManager.disableSubscriberEvents(existingSchedule);
            
                if (log.isActive())
                {
                    log.println( "Removed subscriber schedule "
                            + existingSchedule.toString()
                            + " from SubscriberSchedule Manager." );

                }
            }
            
            sessionMap.put( scheduleName, schedule );
            
            // register the new schedules
            TimePolicyManager timePolicyManager = UserManager.getInstance().getTimePolicyManager();
            // Reached both for a first insertion and for a replacement.
            timePolicyManager.enableSubscriberEvents(schedule);
            
            if (log.isActive())
            {
                log.println( "Added or updated subscriber schedule "
                        + schedule.toString()
                        + " into SubscriberSchedule Manager." );

            }
        }
        finally
        {
            lock.writeAccomplished();
        }
        
    }

    /**
     * Removes the UserProfileTemplate from our collection of schedules.
     * If after the removal a lower revel schedule with same description
     * is found in the session state schedule list, it is added, otherwise
     * nothing remains for that schedule name.
     *
     * @param session The UserSession that the schedule is associated with.
     * @param schedule The schedule to remove from our collection.
     */
    public void removeSchedule( UserSession session, UserProfileTemplate schedule )
    {
        /*
         * synchronize
         */
        lock.requestWrite();
        try
        {
            Map sessionMap = (Map)this.schedulesBySession.get( session );
            String description = schedule.getDescription();
            // The DN must match too, so asking to remove a lower-level schedule that is shadowed
            // by a deeper one does nothing.
            if( sessionMap == null || sessionMap.containsKey( description ) == false )
            {
                // schedule didn't exist anyway
                return;
            }
            UserProfileTemplate existingSchedule
                    = (UserProfileTemplate)sessionMap.get(description);
            if (existingSchedule == null || !existingSchedule.getDn().equals(schedule.getDn())  )
            {
                // Didn't exist or it's not the one we were
                // requested to remove
                return;
            }
            
            // unregister the schedule
            TimePolicyManager timePolicyManager = UserManager.getInstance().getTimePolicyManager();
            timePolicyManager.disableSubscriberEvents(schedule);
            
            sessionMap.remove(description);
        
            if(log.isActive())
            {
                log.println("Removed subscriber schedule " +
                        schedule.toString() + " from SubscriberSchedule Manager.");
            }
            
            // check if another schedule with a lower DN exists
            UserProfileData datum = (UserProfileData)session.getLdapState()
                .getMergedSchedules().get(description);
            if (datum != null)
            {
                UserProfileTemplate replacedSchedule = new UserProfileTemplate(session, datum);
                sessionMap.put(description, replacedSchedule);
                timePolicyManager.enableSubscriberEvents(replacedSchedule);
                
                if(log.isActive())
                {
                    log.println("Added subscriber schedule " +
                            replacedSchedule.toString() + " into SubscriberSchedule Manager.");
                }
            }
             
            // An empty session map is dropped, so getSchedules gives null and not an empty
            // collection.
            if ( sessionMap.size() == 0 )
                this.schedulesBySession.remove( session );
                
        }
        finally
        {
            lock.writeAccomplished();
        }
        
    }

    /**
     * Updates the schedules for the SubscriberScheduleManager for this session.
    */
    public void updateSchedule(UserSession session, UserProfileTemplate scheduleNew)
    {
        /*
         * synchronize
         */
        lock.requestWrite();
        try
        {
            // There are three cases. If no entry exists, add it. If the DN is the same but the
            // events differ, swap it. Otherwise, swap only when the new DN is deeper and the user
            // lies under its parent. The same DN with equal events changes nothing.
            Map sessionMap = (Map)this.schedulesBySession.get( session );
            if (sessionMap == null || sessionMap.isEmpty())
            {
                addSchedule( session, scheduleNew );
                return;
            }
            String scheduleNameNew = scheduleNew.getDescription();
            UserProfileTemplate scheduleOld
                    = (UserProfileTemplate)sessionMap.get( scheduleNameNew );
            if (scheduleOld == null)
            {
                addSchedule( session, scheduleNew );
            }
            else if (scheduleOld.getDn().equals(scheduleNew.getDn()) &&
                    scheduleOld.equalsWithEvents(scheduleNew) == false)
            {
                // schedule has changed
                TimePolicyManager timePolicyManager =
                    UserManager.getInstance().getTimePolicyManager();

                // unregister old schedule
                timePolicyManager.disableSubscriberEvents(scheduleOld);
                if (log.isActive())
                {
                    log.println("Removed subscriber schedule " +
                            scheduleOld.toString() + " from SubscriberSchedule Manager.");

                }

                // register new schedule
                sessionMap.put( scheduleNameNew, scheduleNew );
                timePolicyManager.enableSubscriberEvents(scheduleNew);
                if (log.isActive())
                {
                    log.println("Added subscriber schedule " +
                            scheduleNew.toString() + " into SubscriberSchedule Manager.");

                }
            }
            else  // replace only if the new schedule is more specific and the user
                // lies under the new schedule's parent
            {
                DN userDn = session.getLdapState().getUserDn();
                DN scheduleNewDn = scheduleNew.getDn();
                // The prefix with one fewer component. For example, a schedule DN of size 4 gives
                // a prefix of size 3, and the user DN must start with it.
                DN scheduleNewParentDn = scheduleNewDn.getPrefix(scheduleNewDn.size() - 1);
                if (scheduleNew.getDn().size() > scheduleOld.getDn().size()
                        && userDn.startsWith(scheduleNewParentDn))
                {
                    // schedule has changed
                    TimePolicyManager timePolicyManager =
                        UserManager.getInstance().getTimePolicyManager();

                    // unregister old schedule
                    timePolicyManager.disableSubscriberEvents(scheduleOld);
                    if (log.isActive())
                    {
                        log.println("Removed subscriber schedule " +
                                scheduleOld.toString() + " from SubscriberSchedule Manager.");

                    }

                    // register new schedule
                    sessionMap.put( scheduleNameNew, scheduleNew );
                    timePolicyManager.enableSubscriberEvents(scheduleNew);
                    log.println("Added subscriber schedule " +
                            scheduleNew.toString() + " into SubscriberSchedule Manager.");
                }
            }
        }
        finally
        {
            lock.writeAccomplished();
        }
    }
    
    /**
     * dump the schedules
     */
    public void dump()
    {
        System.out.println( this.schedulesBySession.toString() );
    }
    
    /**
     *
     * @return Collection A Collection of UserProfileTemplate objects. This may be NULL.
     */
    public Collection getSchedules( UserSession session )
    {
        // Takes the lock. Returns a copy of the values, or null when the session has no schedules.
        lock.requestWrite();
        try
        {
            Map sessionMap = (Map)this.schedulesBySession.get( session );
            if (sessionMap != null)
                return new ArrayList( sessionMap.values() );
            else
                return null;
        }
        finally
        {
            lock.writeAccomplished();
        }
    }
    
    /**
     * Removes all UserProfileTemplate's for UserSession <code>session</code>
     * from our collection of schedules.
     *
     * @param session The UserSession whose schedules we want removed.
     */
    public void removeAllSchedules(UserSession session)
    {
        /*
         * synchronize
         */
        lock.requestWrite();
        try
        {
            Map sessionMap = (Map)this.schedulesBySession.get( session );
            Collection schedules = (sessionMap != null) ? sessionMap.values() : null;
            if (schedules != null)
            {
                TimePolicyManager timePolicyManager = UserManager.getInstance().getTimePolicyManager();
                for (Iterator itr = schedules.iterator(); itr.hasNext(); )
                {
                    UserProfileTemplate schedule = (UserProfileTemplate)itr.next();
                    timePolicyManager.disableSubscriberEvents(schedule);
                                    
                    if(log.isActive())
                    {
                        log.println("Removed subscriber schedule " +
                                schedule.toString() + " from SubscriberSchedule Manager.");
                    }
                }
            
                // The session entry is removed only after every schedule's events are disabled.
                this.schedulesBySession.remove( session );
            }
        }
        finally
        {
            lock.writeAccomplished();
        }
    }
    

    private final void initState()
    {
        //
        // Map from session object to a Map. This second Map
        // relates schedule name to a UserProfileTemplate object.
        //
        schedulesBySession = new HashMap();

        //
        // Lock to synchronize all access to the schedules.
        //
        lock = new ReaderWriterLock();

    }

    public SubscriberScheduleManager()
    {
        //
        // init state for 'this'
        //
        initState();

    }
};
