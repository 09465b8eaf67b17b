/*
 * Indexes service mutex groups by each service name they list, in one map for auto-deactivating
 * groups and one for the rest, and answers scope-filtered questions about them under a shared
 * read/write lock. addGroup and removeGroup write the maps under the write lock. The lookups take
 * the read lock and keep only groups whose scope DN is in a case-insensitive filter built from the
 * caller's scopes plus "@generic". findConflictingGroup and findActivateOnLoginConflict return a
 * group's deny message; collectGroupValues and getGroupItems return the union of matching groups'
 * service names.
 */
package net.jalnero.smgt.sae.service;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.sae.session.UserSession;
import net.jalnero.smgt.sae.user.ServiceProfile;
import net.jalnero.smgt.sae.util.ReadWriteLock2;

public class ServiceMutexGroupManager {

	private static LogWriter log = LogWriter.getLogWriter("ServiceMutexGroupManager", (byte) 10);
	
	/**
	 * Service name to the set of groups whose isAutoDeactivate() is true; a name is removed once
	 * its set empties.
	 */
	Map flaggedGroups;
	/**
	 * Service name to the set of groups whose isAutoDeactivate() is false, kept the same way as
	 * flaggedGroups.
	 */
	Map unflaggedGroups;
	ReadWriteLock2 lock;
	/**
	 * Every group added so far; addGroup uses it to spot a group it has seen before.
	 */
	Set allGroups;
	
	public void addGroup(ServiceMutexGroup group) {
		
		this.lock.acquireWrite();
		try {
		
			// A group equal to a stored one is first taken out of every set in both maps, so a
			// re-add whose service names or flag changed leaves no stale entries.
			if(this.allGroups.remove(group)) {
				Iterator itr = this.flaggedGroups.keySet().iterator();
				while(itr.hasNext()) {
					Set groups = (HashSet) this.flaggedGroups.get( (String) itr.next() );
					groups.remove(group);
					if(groups.size() == 0) {
						itr.remove();
					}
				}
				itr = this.unflaggedGroups.keySet().iterator();
				while(itr.hasNext()) {
					Set groups = (HashSet) this.unflaggedGroups.get( (String) itr.next() );
					groups.remove(group);
					if(groups.size() == 0) {
						itr.remove();
					}
				}
			}
			
			// Each service name of the group gets an entry in exactly one map, chosen by the flag.
			List groupNames = group.getServiceNames();
			for(int i = 0; i < groupNames.size(); i++) {
				Set groups;
				String serviceName = (String) groupNames.get(i);
				if(group.isAutoDeactivate()) {
					groups = (HashSet) this.flaggedGroups.get(serviceName);
					if(groups == null) {
						groups = new HashSet();
						this.flaggedGroups.put(serviceName, groups);
					}
					groups.add(group);
				}
				else {
					groups = (HashSet) this.unflaggedGroups.get(serviceName);
					if(groups == null) {
						groups = new HashSet();
						this.unflaggedGroups.put(serviceName, groups);
					}
					groups.add(group);
				}
			}
			this.allGroups.add(group);
			log.println("added or updated mutex group: " + group.toString() + 
				" into DataStructure"); 
		} finally {
			this.lock.releaseWrite();
		}
	}
	
	/**
	 * Only the map matching the group's current flag is searched, and every set holding the group
	 * loses it; a key whose set becomes empty is dropped.
	 */
	public void removeGroup(ServiceMutexGroup group) {
		
		this.allGroups.remove(group);
		Map groups;
		
		if(group.isAutoDeactivate()) {
			groups = this.flaggedGroups;
		} else {
			groups = this.unflaggedGroups;
		}
		
		this.lock.acquireWrite();
		
		Iterator itr = groups.keySet().iterator();
		while(itr.hasNext()) {
			Set groupSet = (HashSet)
				groups.get( (String) itr.next() );
			groupSet.remove(group);
			
			if(groupSet.size() == 0) {
				itr.remove();
			}
		}
		
		this.lock.releaseWrite();
	}
	
	public String findConflictingGroup(String serviceName,
	                                          Set newScopes,
	                                          Set requestedItems) {
		
		Collection searchScopes = buildScopeFilter(newScopes);
		this.lock.acquireRead();
		try {
			Set mutexGroups = (HashSet)this.unflaggedGroups.get(serviceName);
			
			// A service with no non-auto-deactivating groups cannot conflict, so null means no
			// denial.
			if(mutexGroups == null || mutexGroups.size() == 0) {
				return null;
			}
			
			Iterator itr = mutexGroups.iterator();
			while(itr.hasNext()) {
				ServiceMutexGroup mutexGroup = (ServiceMutexGroup) itr.next();
				
				// Groups outside the requested scopes or "@generic" are ignored.
				if(!searchScopes.contains(mutexGroup.getScopeDn())) {
					continue;
				}
				
				List rogueItems = mutexGroup.getServiceNames();
				if(rogueItems.size() == 0) {
					continue;
				}
				
				// removeAll returns true when at least one requested item is among the group's
				// service names, which is reported as a conflict through the group's deny message.
				if(rogueItems.removeAll(requestedItems)) {
					return mutexGroup.getDenyMsg();
				}
			}
		} finally {
			this.lock.releaseRead();
		}
		return null;
	}
	
	/**
	 * Unions the service names of all in-scope auto-deactivating groups for the service, e.g.
	 * in-scope groups listing {A,B} and {B,C} give {A,B,C}; returns null when no group is indexed
	 * or nothing in scope is collected.
	 */
	public Set collectGroupValues(String serviceName, Set scopes, Set ignoreList) {
		
		Collection searchScopes = buildScopeFilter(scopes);
		Set collectedItems = null;	
		
		this.lock.acquireRead();
		
		try {
			
	
			Set serviceGroups = (HashSet) this.flaggedGroups.get(serviceName);
			if(serviceGroups == null || serviceGroups.size() == 0) {
				return null;
			}
			else {
				collectedItems = new HashSet();
				Iterator itr = serviceGroups.iterator();
				while(itr.hasNext()) {
					ServiceMutexGroup group = (ServiceMutexGroup)
						itr.next();
					if(!searchScopes.contains(group.getScopeDn())) {
						continue;
					}
					collectedItems.addAll(group.getServiceNames());
				}
	
				if(collectedItems.size() == 0) {
	                collectedItems = null;
	            }
			}
			
			return collectedItems;

		} finally {
			this.lock.releaseRead();
		}
	}
	
	/**
	 * Unflagged groups are checked against regular and inherited subscriptions and persistent
	 * sessions, then flagged groups against inherited subscriptions only; the first item whose
	 * "sspAction" is ACTIVATE_ON_LOGIN returns that group's deny message.
	 */
	public String findActivateOnLoginConflict(String serviceName, UserSession session) {
	// checks both the regular and the inherited subscription names
	// of every group item against the activate-on-login action
		
		Collection searchScopes = buildScopeFilter(session.getScopes());
		this.lock.acquireRead();
		
		try {
			Set requestedInheritedItems = new HashSet();
			Set flaggedGroups = (HashSet) this.flaggedGroups.get(serviceName);
			Set unflaggedGroups = (HashSet) this.unflaggedGroups.get(serviceName);
			Set regularGroups;
			
			if(unflaggedGroups != null && unflaggedGroups.size() != 0) {
			// check the non-auto-deactivating groups first
				regularGroups = unflaggedGroups;
				Iterator groupItr = regularGroups.iterator();
				while(groupItr.hasNext()) {
					ServiceMutexGroup mutexGroup = (ServiceMutexGroup) groupItr.next();
					if(!searchScopes.contains(mutexGroup.getScopeDn())) {
						continue;
					}
					Iterator serviceItr = mutexGroup.getServiceNames().iterator();
					while(serviceItr.hasNext()) {
						String groupItem = (String) serviceItr.next();
						Iterator newSubcriptionItr = 
							session.getSubscriptionNames(groupItem, true, true).iterator();
						// loading subscriptions
						String newSubName = null;
						while(newSubcriptionItr.hasNext()) {
							newSubName = (String) newSubcriptionItr.next();
							ServiceProfile newSubscription = session.getSubscription(newSubName);
							if(newSubscription != null) {
								
								String action = (String)
									newSubscription.getAttribute("sspAction");
		                        
		                        if(action.equalsIgnoreCase("ACTIVATE_ON_LOGIN")) {
		                            return mutexGroup.getDenyMsg();
		                        }
							}
						}
						// Persistent sessions are checked with case-sensitive equals, unlike the
						// case-insensitive check on subscriptions.
						Iterator persItr = session.getPersistentNames(groupItem).iterator();
						while(persItr.hasNext()) {
							Object action = 
							session.getPersistentSession( (String) persItr.next()).get("sspAction");
		
			                if("ACTIVATE_ON_LOGIN".equals(action)) {
		                        return mutexGroup.getDenyMsg();
			                }
						}
					}
				}
			}
			// Only inherited subscriptions are checked here, and the message names the inherited
			// subscription that blocked the change.
			if(flaggedGroups != null && flaggedGroups.size() != 0) {
				regularGroups = flaggedGroups;
				Iterator groupItr = regularGroups.iterator();
				while(groupItr.hasNext()) {
					ServiceMutexGroup mutexGroup = (ServiceMutexGroup) groupItr.next();
					if(!searchScopes.contains(mutexGroup.getScopeDn())) {
						continue;
					}
					Iterator serviceItr = mutexGroup.getServiceNames().iterator();
					while(serviceItr.hasNext()) {
						String groupItem = (String) serviceItr.next();
						Iterator newSubcriptionItr = 
							session.getOnlyInheritedSubscriptionNames(groupItem).iterator();
		
						while(newSubcriptionItr.hasNext()) {
							String newSubName = (String) newSubcriptionItr.next();
							ServiceProfile newSubscription = session.getSubscription(newSubName);
							if(newSubscription != null) {
								
								String action = (String)
									newSubscription.getAttribute("sspAction");
		                        
		                        if(action.equalsIgnoreCase("ACTIVATE_ON_LOGIN")) {
		                        	return mutexGroup.getDenyMsg() + " : could not modify inherited subscription " + newSubName;
		                        }
							}
						}
					}
				}
			}
			return null;
		} finally {
			this.lock.releaseRead();
		}
	}
	
	/**
	 * Same in-scope union as collectGroupValues, but returns an empty set instead of null when
	 * nothing matches.
	 */
	public Set getGroupItems(String serviceName, Set scopes) {
		
		this.lock.acquireRead();
		try {
		
			Set items = new HashSet();
	
			
			
			Collection filter = buildScopeFilter(scopes);
			
			Set mutexGroups = (HashSet) this.flaggedGroups.get(serviceName);
			if(mutexGroups == null || mutexGroups.size() <= 0) {
				return items;
			}
	
			Iterator itr = mutexGroups.iterator();
			while(itr.hasNext()) {
				ServiceMutexGroup group = (ServiceMutexGroup) itr.next();
				if(!filter.contains(group.getScopeDn())) {
					continue;
				}
				items.addAll(group.getServiceNames());
			}
			return items;
		} finally {
			this.lock.releaseRead();
		}
	}
	
	private final Collection buildScopeFilter(Set scopes) {
	    // we need to build a Collection of all relevant scopes
		Collection filter = new TreeSet(String.CASE_INSENSITIVE_ORDER);
		// "@generic" is always present, so a group with that scope DN matches for every caller,
		// even one passing null scopes.
		filter.add("@generic");
		
		if(scopes != null) {
			Iterator itr = scopes.iterator();
			while(itr.hasNext()) {
				filter.add( ((Scope)itr.next()).getScopeDn() );
			}
			return filter;
		}
		else {
			return filter;
		}
	}
	
	/**
	 * Every field is created here; the lock and maps must exist before any other method runs.
	 */
	private final void initialize() {
		this.flaggedGroups = new HashMap();
		this.unflaggedGroups = new HashMap();
		this.lock = new ReadWriteLock2();
		this.allGroups = new HashSet();
	}
	
	public ServiceMutexGroupManager() {
		initialize();
	}
}
