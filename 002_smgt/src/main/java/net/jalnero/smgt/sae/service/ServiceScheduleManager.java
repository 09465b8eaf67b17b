/*
 * Keeps service schedules in a set and indexes them by authorized service name and by services
 * that have an effective period. Every access to these collections goes through one reader-writer
 * lock. Adding a schedule indexes it and enables its time-policy events, and removing it disables
 * those events and drops it from every index. executeSchedules runs the effective-period events
 * that apply to a user session, at most once per schedule.
 */
package net.jalnero.smgt.sae.service;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;

import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.lib.util.ReaderWriterLock;
import net.jalnero.smgt.sae.session.UserSession;
import net.jalnero.smgt.sae.user.UserManager;

/**
 * Service Schedule Management
 */
public class ServiceScheduleManager {

	private static LogWriter log= LogWriter.getLogWriter("ServiceScheduleManager", (byte) 10);

	// Schedules by authorized service name. Map of name,List(ServiceSchedule)
	Map schedulesByServiceName;
	// Map containing all services that have an effective period. Map of name,List(ServiceSchedule)
	Map effectivePeriodSchedules;
	/**
	 * updateSchedule takes the write lock and then calls methods that request this lock again, so
	 * that nesting depends on ReaderWriterLock allowing it.
	 */
	ReaderWriterLock lock ;
	/**
	 * All registered schedules; duplicate detection relies on ServiceSchedule's equals and
	 * hashCode.
	 */
	Set schedules;

	public ServiceScheduleManager() {
		initialize();
	}

	private final void initialize() {
		schedulesByServiceName = new HashMap();
		lock = new ReaderWriterLock();
		schedules=new HashSet();
		effectivePeriodSchedules = new HashMap();
	}

	/**
	 * A duplicate throws before any index changes, so a rejected schedule leaves no partial
	 * entries. A schedule is filed under every auth service. It is filed in the effective-period
	 * index only when it has event actions, and then only for services that appear in both its
	 * effective-period set and its event-service set.
	 */
	public void addSchedule(ServiceSchedule sch) {
		lock.requestWrite();
		try {
			// fail on a duplicate schedule
			if (schedules.contains(sch)) {
				throw new IllegalArgumentException("Failed to add service schedule " + sch + " for scope " +
						sch.getScopeDn() + " since a schedule with the same name already exists.");
			}
			
			Set services = sch.getAuthServices();
			Iterator it2 = services.iterator();
			while (it2.hasNext()) {
				String authserv = (String)it2.next();
				List l = (List)schedulesByServiceName.get(authserv);
				if (l==null) {
					l = new ArrayList();
					schedulesByServiceName.put(authserv, l);
				}
				l.add(sch);
			}
			if (sch.hasEventActions()) {
				Set allservices = sch.getEventServices();
				Set authservices = sch.getEffectivePeriodServices();
				Iterator it = null;
				if (authservices != null) {
					it = authservices.iterator();
					while (it.hasNext()) {
						String authserv = (String)it.next();
						if (allservices.contains(authserv)) {
							List l=(List)effectivePeriodSchedules.get(authserv);
							if (l==null) {
								l = new ArrayList();
								effectivePeriodSchedules.put(authserv, l);
							}
							l.add(sch);
						}
					}
				}
			}

			// add to set
			schedules.add(sch);
			// Events are enabled only after the schedule is fully indexed and added to the set.
			UserManager.getInstance().getTimePolicyManager().enableServiceEvents(sch);
			log.println("Added or updated service schedule " + sch.toString() + " into ServiceSchedule Manager."); 
		} finally {
			lock.writeAccomplished();
		}
	}

	/**
	 * Every key is scanned because the method does not look up which services the schedule was
	 * filed under. Lists that become empty are removed with the iterator, so neither map keeps
	 * keys with empty lists.
	 */
	public void removeSchedule(ServiceSchedule sch) {
		lock.requestWrite();
		String authserv = null;
		try {
			UserManager.getInstance().getTimePolicyManager().disableServiceEvents(sch);
			schedules.remove(sch);
			Iterator it = schedulesByServiceName.keySet().iterator();
			while (it.hasNext()) {
				authserv = (String)it.next();
				List l = (List)schedulesByServiceName.get(authserv);
				l.remove(sch);
				if (l.size()==0)
					it.remove();
			}
			it = effectivePeriodSchedules.keySet().iterator();
			while (it.hasNext()) {
				authserv = (String)it.next();
				List l = (List)effectivePeriodSchedules.get(authserv);
				l.remove(sch);
				if (l.size()==0)
					it.remove();
			}
		} finally {
			lock.writeAccomplished();
		}
	}

	/**
	 * If the stored schedule has the same entries, it is kept, and addSchedule's duplicate check
	 * then decides whether the call throws.
	 */
	public void updateSchedule(ServiceSchedule sch) {
		lock.requestWrite();
		try {
			ServiceSchedule old=findSchedule(sch.getName(), sch.getScopeDn());
			if (old!=null) {
				if (!old.equalsWithEntries(sch)) {
					// remove old schedule only if its entries differ
					removeSchedule(old);
				}
			}
			addSchedule(sch);
		} finally {
			lock.writeAccomplished();
		}
	}

	/**
	 * Linear scan that needs an exact match on both name and scope DN; returns null when nothing
	 * matches.
	 */
	public ServiceSchedule findSchedule(String name, String scopeDn) {
		lock.requestRead();
		try {
			Iterator it = schedules.iterator();
			while (it.hasNext()) {
				ServiceSchedule curr = (ServiceSchedule)it.next();
				if (curr.getName().equals(name) &&
						curr.getScopeDn().equals(scopeDn) )
					return curr;
			}
			return null;
		} finally {
			lock.readAccomplished();
		}
	}

	/**
	 * Returns null both when the service has no schedules and when none of them belong to the
	 * given scopes, never an empty list. Scope DNs are collected before the lock is taken.
	 */
	public List findSchedulesForScopes(String serviceName, Set scopes) {
		List scopeDns = Scope.collectScopeDns(scopes);
		lock.requestRead();
		try {
			List schedules = (List)schedulesByServiceName.get(serviceName);
			if (schedules==null) {
				return null;
			} else {
				List result=new ArrayList(schedules.size());
				Iterator it = schedules.iterator();
				while (it.hasNext()) {
					ServiceSchedule curr = (ServiceSchedule)it.next();
					if (scopeDns.contains(curr.getScopeDn())) 
						result.add(curr);
				}
				return (result.size()>0?result:null);
			}
		} finally {
			lock.readAccomplished();
		}
	}

	/**
	 * Example: a schedule filed under services A and B, for a session offering both, runs once,
	 * because executedSchedules records it the first time. A session with null scopes skips the
	 * scope filter.
	 */
	public void executeSchedules(UserSession sess) {

		Set base = sess.getAvailableServiceNames();
		Iterator it = base.iterator();
		// To make sure no events (with different service names) associated with same schedule are executed more than once.
		Set executedSchedules = new HashSet();

		lock.requestRead();
		try {
			// for all services
			while (it.hasNext()) {
				String name = (String)it.next();
				List schedules = (List)effectivePeriodSchedules.get(name);
				if (schedules==null) // no schedules defined for this service
					continue;
				Iterator it2 = schedules.iterator();
				while (it2.hasNext()) {
					ServiceSchedule sched = (ServiceSchedule)it2.next();
					// Execute the schedule if it is in the scope of this session and it has not been
					// executed yet for this session.
					SortedSet userScopes = sess.getScopes();
					if (userScopes!=null) {
						List scopeKeys = Scope.collectScopeDns(userScopes);
						if (!scopeKeys.contains(sched.getScopeDn()))
							continue;
					}
					if (executedSchedules.contains(sched))
						continue;
					executedSchedules.add(sched);
					// The full set of available service names is passed on, not only the service
					// currently being iterated.
					boolean executed = UserManager.getInstance().getTimePolicyManager().executeServiceEvents(sess, sched, base);
					if (log.isActive()) {
						if (executed)
							log.println("Executed all entries within effective period for service schedule " + sched.getName());
						else
							log.println("Service schedule " + sched.getName() + 
									" has no entries with effective period that apply to subscriber " + 
									sess.getLoginName());
					}
				}
			}
		} finally {
			lock.readAccomplished();
		}
	}

	/**
	 * Prints both indexes to standard output without taking the lock.
	 */
	public void dump() {
		System.out.println("AuthServices" + schedulesByServiceName.toString());
		System.out.println("ServicesWithEffectivePeriod :" + effectivePeriodSchedules.toString());
	}

}
