/*
 * Tracks, persists and schedules TimePolicy entries. Per-user entries live in each session's
 * scheduled-events map, guarded by synchronizing on that map, and are written to or removed from
 * the user database through DelayedEventStore. Service-schedule and subscriber-template entries
 * are only passed to the TimePolicyScheduler. configure must run before any method that uses the
 * scheduler, because the constructor leaves it null. The onTask callbacks reschedule an entry that
 * is still schedulable and otherwise drop a session-owned one from map and store.
 */
package net.jalnero.smgt.sae.schedule;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.sae.datamgr.DataManagerException;
import net.jalnero.smgt.sae.service.ServiceSchedule;
import net.jalnero.smgt.sae.session.UserSession;
import net.jalnero.smgt.sae.user.UserProfileTemplate;
import net.jalnero.smgt.sae.util.SSG_Exception;

public class TimePolicyManager {

	protected static LogWriter log = LogWriter.getLogWriter("TimePolicyManager", (byte) 10);
	protected static LogWriter errorLog = LogWriter.getLogWriter("TimePolicyManager", (byte) 50);
	protected static LogWriter warnLog = LogWriter.getLogWriter("TimePolicyManager", (byte) 20);

	private DelayedEventStore store;
	private TimePolicyScheduler scheduler;

	private void initialize()
	{
		store = new DelayedEventStore();
		scheduler = null;
	}

	/**
	 * Rejects entries with no session, entries that isSchedulable(true, threshold) refuses, and
	 * duplicate keys. A stored entry is read-only while it sits in the session map.
	 */
	public void scheduleAction(TimePolicy action) throws SSG_Exception {
		UserSession session = action.getSession();
		if (session == null) {
			String msg = "Invalid time policy no user object assoicated. Key =" + action.getKey() + ").";
			throw new SSG_Exception(msg);
		}
		
		if (!action.isSchedulable(true, scheduler.getActionThreshold())) {
			throw new SSG_Exception("Attempting to schedule an invalid task.  The specified schedule time is in the past.");
		}

		// The duplicate check and the put share one lock, so two callers with the same key cannot
		// both insert.
		synchronized(session.getScheduledEvents()) {
			if (session.getScheduledEvents().get(action.getKey()) != null) {
				String msg = "User already has an action scheduled with the same key " + action.getKey() + ").";
				throw new SSG_Exception(msg);
			}

			action.setReadonly(true);
			session.getScheduledEvents().put(action.getKey(), action);
		}

		// The entry is persisted before it is scheduled. If the store throws, the entry is taken
		// back out of the session map and is never passed to scheduleTask.
		try	{
			store.addDelayedEvent(session, action);
			scheduler.scheduleTask(action);
		}
		catch (DataManagerException e) {
			synchronized(session.getScheduledEvents()) {
				// The rollback removes the entry only if the map still holds this very instance,
				// so an entry replaced in the meantime is left alone.
				if (session.getScheduledEvents().get(action.getKey()) == action) {
					session.getScheduledEvents().remove(action.getKey());
					action.setReadonly(false);
				}
			}
			throw new SSG_Exception("Failed to save user " + describeSession(session)
					+ " schedule to the directory due to: " + e + ".New events will not be scheduled.");
		}

		if (log.isActive())
			log.println("Added scheduled entry \"" + action
					+ "\" + for user " + describeSession(session));
	}

	public void cancelAction(UserSession session, String key) throws SSG_Exception
	{
		removeAction(session, key, true);
	}

	/**
	 * Takes the entry out of the session map, which throws if the map is empty or lacks the key.
	 * It then optionally removes its scheduler task and deletes the stored record. Callers
	 * reacting to a fired or expired task pass false.
	 */
	private final void removeAction(UserSession session, String key, boolean unScheduleAction) throws SSG_Exception
	{
		TimePolicy delayedEvent = null;
		synchronized(session.getScheduledEvents()) {
			delayedEvent = takeScheduledAction(session.getScheduledEvents(), key);
		}
		if (unScheduleAction)
			scheduler.removeTask(delayedEvent);

		try	{
			store.removeDelayedEvent(session, key);		
		}
		catch (DataManagerException e) {
			throw new SSG_Exception("Failed to remove delayed action (" + key 
					+ ") from the directory due to: " + e);
		}
		if (log.isActive())
			log.println("Removed scheduled entry \"" + delayedEvent
					+ "\" + for user " + describeSession(session));
	}

	/**
	 * The keys are copied under the map lock, and the array is empty when there are no entries.
	 */
	public String[] getScheduledKeys(UserSession session) {
		synchronized(session.getScheduledEvents()) {
			Collection undefinedEvents = session.getScheduledEvents().values();
			String[] scheduledEvents = new String[undefinedEvents.size()];
			int index = 0;
			for (Iterator iter = undefinedEvents.iterator(); iter.hasNext();) {
				scheduledEvents[index++] = ((TimePolicy)iter.next()).getKey();
			}
			return scheduledEvents;
		}
	}

	public TimePolicy getScheduledEvent(UserSession session, String key)	{
		synchronized(session.getScheduledEvents()) {
			if (session.getScheduledEvents().size() == 0)
				return null;
			return (TimePolicy)session.getScheduledEvents().get(key);
		}
	}

	/**
	 * Called under the map lock by removeAction. The removed entry is made writable again.
	 */
	private final TimePolicy takeScheduledAction(Map events, String key) throws SSG_Exception {
		if (events.size() == 0) {
			throw new SSG_Exception("Unable to get delayed action (" + key
					+ "): This user session currently have no scheduled actions.");
		}

		TimePolicy action = (TimePolicy)events.remove(key);
		if (action == null)	{
			throw new SSG_Exception("Unable to get delayed action (" + key
					+ "): Action was not scheduled or has already been performed.");
		}
		action.setReadonly(false);
		return action;
	}

	/**
	 * The first call creates the scheduler with this manager and the properties, and later calls
	 * reload its configuration. Synchronizing on this keeps two first calls from both creating
	 * one.
	 */
	public synchronized void configure(Properties props) {
		store.configure(props);
		if (scheduler != null)
			scheduler.loadConfiguration(props);
		else
			scheduler = new TimePolicyScheduler(this, props);
	}

	/**
	 * Hands all of a session's entries to scheduleTasks. Each returned policy that fails
	 * isSchedulable with false as first argument is removed from map and store without touching
	 * the scheduler. A warning is logged if it had event actions, since they were never run.
	 */
	public void expireEvents(UserSession session) {
		synchronized(session.getScheduledEvents())
		{
			if (session.getScheduledEvents().size() != 0) {
				List expiredPolicies = scheduler.scheduleTasks(session.getScheduledEvents().values());
				for (Iterator iter = expiredPolicies.iterator(); iter.hasNext();)
				{
					TimePolicy policy = (TimePolicy)iter.next();
					if (!policy.isSchedulable(false, scheduler.getActionThreshold()))	{
						if (policy.hasEventActions())
							warnLog.println("Scheduled Event " + policy.getKey()
									+ "(value = " + policy + ") for user " + describeSession(session)
									+ " was not performed. User was not logged in for the event.");						
						try	{
							removeAction(session, policy.getKey(), false);
						} catch (SSG_Exception e) {
							errorLog.println(e.getMessage());
						}
					}
				}
			}

		}
	}

	/**
	 * Entries are scheduled as one set under that set's own lock, and a null or empty set is
	 * ignored.
	 */
	public void enableServiceEvents(ServiceSchedule service) {
		Set events = service.getEntries();
		if (events != null) {
			synchronized (events) {
				if (events.size() != 0) {
					scheduler.scheduleTasks(events);
				}
			}
		}
	}
	
	/**
	 * Executes the event actions of the service schedule's entries that are within their effective period.
	 * @param user UserSession that will be executing the actions
	 * @param service ServiceSchedule whose entries are executed
	 * @return boolean true if the actions of any entry were executed
	 */
	public boolean executeServiceEvents(UserSession user, ServiceSchedule service, Set availableServices)	{
		Set events = service.getEntries();
		boolean hasScheduledEvents = false;
		if (events != null) {
			synchronized (events) {
				// One timestamp taken before the loop means every entry is judged against the same
				// instant.
				long startTime = System.currentTimeMillis();
				for (Iterator iter = events.iterator(); iter.hasNext();) {
					TimePolicy policy =(TimePolicy) iter.next();
					if (policy.hasEventActions()
							&& policy.isWithinEffectivePeriod(startTime)) {
						policy.executeActions(user, availableServices);
						hasScheduledEvents = true;
					}
				}
			}
		}
		
		return hasScheduledEvents;
	}
	
	public void enableSubscriberEvents(UserProfileTemplate up) {
		Set events = up.getScheduledEvents();
		if (events != null) {
			synchronized(events) {
				if (events.size() != 0) {
					scheduler.scheduleTasks(events);
				}
			}
		}
	}
	
	/**
	 * Removes each entry's scheduler task, and nothing is deleted from storage.
	 */
	public void disableSubscriberEvents(UserProfileTemplate up) {
		Set events = up.getScheduledEvents();
		if (events != null) {
			synchronized(events) {
				if (events.size() != 0) {
					scheduler.removeTasks(events);
				}
			}
		}
	}	
	
	public void disableServiceEvents(ServiceSchedule service) {
		Set events = service.getEntries();
		if (events != null) {
			synchronized(events) {
				if (events.size() != 0) {
					scheduler.removeTasks(events);
				}
			}
		}
	}

	/**
	 * Unschedules the session's entries but leaves them in the map and the store.
	 */
	public void disableSessionEvents(UserSession session) {
		synchronized(session.getScheduledEvents()) {
			if (session.getScheduledEvents().size() != 0) {
				scheduler.removeTasks(session.getScheduledEvents().values());
			}
		}
	}

	/**
	 * A missed entry is rescheduled if still schedulable from now. Otherwise a session-owned one
	 * is removed from map and store, while a service entry has nothing to remove. The error is
	 * logged either way, and finishTask does the rescheduling.
	 */
	protected void onTaskMissed(TimePolicy policy) {
		boolean resetTask = policy.isSchedulable(true, scheduler.getActionThreshold());
		try
		{
			if (!resetTask)
			{
				if (policy.getSession() != null)
					removeAction(policy.getSession(), policy.getKey(), false);
			}
		} catch (SSG_Exception e) {
			errorLog.println(e.getMessage());
		}

		errorLog.println("Failed to perform delayed Action "
				+ policy.getKey() 
				+ describeOwner(policy)
				+ ": Scheduler missed the window for performing"
				+ " the action.");
		finishTask(policy, resetTask);
	}
	
	/**
	 * Reschedules when resetTask is true and warns when scheduleTask returns false. Otherwise it
	 * only logs that the task needs no further scheduling.
	 */
	private final void finishTask(TimePolicy policy, boolean resetTask) {
		
		if (resetTask)	{
			if (!scheduler.scheduleTask(policy))	{
				warnLog.println("Task " + policy.getKey()
						+ " has no more scheduled events.");
			}
		}
		else 
			warnLog.println("No further scheduling is required for task "
					+ policy.getKey());			
	}

	/**
	 * Same handling as onTaskMissed, with the exception message added to the log.
	 */
	protected void onTaskFailure(TimePolicy policy, Exception e)	{
		boolean resetTask = policy.isSchedulable(true, scheduler.getActionThreshold());
		try	{
			if (!resetTask)	{
				if (policy.getSession() != null)
					removeAction(policy.getSession(), policy.getKey(), false);
			}
		} catch (SSG_Exception ex)	{
			errorLog.println(ex.getMessage());
		}

		errorLog.println("Failed to perform delayed Action "
				+ policy.getKey()
				+ describeOwner(policy)
				+ " due to:" + e.getMessage());
		finishTask(policy, resetTask);
	}

	/**
	 * The same decision after a successful run, so the entry stays in the session map while it is
	 * still schedulable.
	 */
	protected void onTaskPerformed(TimePolicy policy) {
		boolean resetTask = policy.isSchedulable(true, scheduler.getActionThreshold());
		try
		{
			if (!resetTask)
			{
				if (policy.getSession() != null)
					removeAction(policy.getSession(), policy.getKey(), false);
			}
		} catch (SSG_Exception e) {
			errorLog.println(e.getMessage());
		}

		if (log.isActive())
			log.println("Performed delayed Action "
					+ policy.getKey() + describeOwner(policy));
		finishTask(policy, resetTask);			 
	}

	/**
	 * Replaces the session's entry under the same key, unless an equal one is already there, in
	 * which case nothing is stored or rescheduled. The new entry becomes read-only and the
	 * previous one writable.
	 */
	public void updateAction(TimePolicy action) throws SSG_Exception {

		UserSession session = action.getSession();
		if (session == null) {
			String msg = "Invalid time policy no user object assoicated. Key ="
				+ action.getKey() + ").";
			throw new SSG_Exception(msg);
		}

		TimePolicy previous = null;
		synchronized(session.getScheduledEvents()) {
			previous = (TimePolicy)session.getScheduledEvents().get(action.getKey());
			if (previous == null || !previous.equals(action)) {
				session.getScheduledEvents().remove(action.getKey());
				action.setReadonly(true);
				if (previous != null)
					previous.setReadonly(false);
				session.getScheduledEvents().put(action.getKey(), action);
			}
			else return;
		}

		// The scheduler task is replaced only after a successful write. On a store failure the new
		// entry is taken out and the previous one, if any, is put back read-only under the key.
		try	{
			store.addDelayedEvent(session, action);
			scheduler.replaceTask(previous, action);
		}
		catch (DataManagerException e) {
			synchronized(session.getScheduledEvents()) {
				if (session.getScheduledEvents().get(action.getKey()) == action) {
					session.getScheduledEvents().remove(action.getKey());
					action.setReadonly(false);
					if (previous != null) {
						previous.setReadonly(true);
						session.getScheduledEvents().put(action.getKey(), previous);
					}
				}
			}
			throw new SSG_Exception("Failed to save event to the directory due to: " + e);
		}
	}

	/**
	 * Minutes until the next run, truncated, so a next time 150000 ms away shows as 2 mins.
	 */
	protected static String describeTask(String prefix, TimePolicy task) {
		return prefix + task.getKey()
		+ describeOwner(task) + " in "
		+ ((task.getNextTime() - System.currentTimeMillis()) / 60000) + " mins.";
	}
	
	/**
	 * Gives the login name, plus the host address when the user IP is set, in parentheses.
	 */
	protected static String describeSession(UserSession session) {

		return "(" + session.getLoginName()
		+ ((session.getUserIp() != null)? (", " + session.getUserIp().getHostAddress()) : "")
		+ ')';
	}
	
	protected static String describeOwner(TimePolicy policy) {
		return (policy.getSession()!=null)? 
				(" for user " + describeSession(policy.getSession())) : 
				" for service schedule " + policy.getServiceSchedule();
		}	

	/**
	 * Creates the store only; the scheduler stays null until configure runs.
	 */
	public TimePolicyManager()	{
		initialize();
	}
}
