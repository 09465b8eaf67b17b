package net.jalnero.smgt.sae.service;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.sae.session.AttributeMap;
import net.jalnero.smgt.sae.util.ReadWriteLock2;
import net.jalnero.smgt.sae.util.SSG_Exception;

/**
 *  This class manages the Scope objects. It provides functionality similar to that of a 
 *  normal map, but features methods useful for searching for a scope associated with a particular vr.
 *  It is thread-safe in the sense that it only allows access to one or more non-
 *  mutating threads or one mutating thread at a time. The main method of this class are
 *  add[Scope objects], remove[Scope objects], and get[objects]For[some Vr].
 *  
 * @see Scope
 *
 */

public class ScopeVrManager {
	private static LogWriter errorLog = LogWriter.getLogWriter("ScopeVrManager", (byte) 50);
	private static LogWriter debugLog = LogWriter.getLogWriter("ScopeVrManager", (byte) 10);
	private static LogWriter warnLog = LogWriter.getLogWriter("ScopeVrManager", (byte) 20);
	protected ReadWriteLock2 lock;
	
	/**
	 *  This is the main storage of the Scope objects.
	 *   
	 */


	private Map scopesByDn;
	/**
	 * Maps each vr name to the list of Scope objects associated with it.
	 *  
	 */
	


	private Map vrScopes;

	
	/**
	 * Adds a scope object to the manager.
	 * @param scope - The scope object to add.
	 * @return - True if the add was successful.
	 * @throws SSG_Exception - If the DN of the provided scope object is null.
	 */
	public boolean addScope(Scope scope) throws SSG_Exception {
		if(scope.getScopeDn() == null) {
			throw new SSG_Exception("A null scope DN was passed to the addScope function.");
		}
		// A DN that is already loaded is never replaced here and the call returns false. Use
		// updateScope to change an existing scope.
		try {
			this.lock.acquireWrite();
		if(this.scopesByDn.containsKey(scope.getScopeDn())) {
			if(debugLog.isActive()) {
				debugLog.println("Attempting to add a scope object "
					+ scope.getScopeDn() + ". An object with The" +
					" specified DN already exists in the loadedScopes map.");
			}
			return false;
		}
			scopesByDn.put(scope.getScopeDn(), scope);
			if(debugLog.isActive()) {
				debugLog.println("Loaded scope object with DN = " + 
						scope.getScopeDn());
			}
			return true;
		} finally {
			this.lock.releaseWrite();
		}
	}
	
	/**
	 * Associates a vr with an instance of a Scope object.
	 * @param scopeDn - The distinguished name of the scope.
	 * @param vrName - The name of the vr.
	 * @return - True if the add was successful.
	 * @throws SSG_Exception - If no scope with the given DN is loaded.
	 */
	public boolean addVrToScope(String scopeDn, String vrName) throws SSG_Exception {
		Scope scope = (Scope) scopesByDn.get(scopeDn);
		if(scope == null) {
			throw new SSG_Exception("Couldn't find a scope whose dn = " + 
				scopeDn);
		}
		boolean consistent = false;
		boolean scopeAdded = false;
		try {
			this.lock.acquireWrite();
			
			// The association is stored twice, on the Scope and in the vr's list in vrScopes.
			// consistent and scopeAdded record whether each side actually changed.
			consistent = scope.addVrName(vrName);
			List vrNames = (List) vrScopes.get(vrName);
			if(vrNames == null) {
				vrNames = new ArrayList();
				vrScopes.put(vrName, vrNames);
			}
			if(! vrNames.contains(scope)) {
				
				scopeAdded = true;
				vrNames.add(scope);
				
			}
			
			// When only one side changed, the mismatch is logged and the call still returns true.
			// Otherwise the result is false when the vr was already associated.
			if(consistent != scopeAdded) {
				warnLog.println("Warning: the Vr and Scope mapping is out of sync for vr " 
						+ vrName + " and scope object " + scopeDn +
						".To fix this problem, a manual reloading of services is recommended.");
				return true;
			}
			
			if(debugLog.isActive()) {
				debugLog.println("Added vr " + vrName + 
						" to scope object with DN = " + 
						scopeDn);
			}
			return consistent;
		} finally {
			this.lock.releaseWrite();
		}
	}
	
	/**
	 * Removes a scope object with a certain DN from this Manager.
	 * @param scopeDn - The distinguished name of the scope.
	 * @return - True if the removal was successful.  Will return false if the scope is not found.
	 */
	
	public boolean removeScope(String scopeDn) throws SSG_Exception {
		Scope scope = (Scope) scopesByDn.get(scopeDn);
		if(scope == null) {
			if(debugLog.isActive()) {
				debugLog.println("Attempting to remove a non-existing" +
					" scope object " + scopeDn);
			}
			return false;
		}
		try {
			this.lock.acquireWrite();
		
			scopesByDn.remove(scopeDn); // remove it from the main storage
			
			// Uses the scope's own vr names to find its entries in vrScopes. Vr lists emptied here
			// stay in vrScopes as empty lists.
			if(scope.getVrNames() == null) {
				return true;
			}
			Iterator itr = scope.getVrNames().iterator();
			while(itr.hasNext()) {
				String vrName = (String) itr.next();
				List relevantScopes = (List) this.vrScopes.get(vrName);
				if(relevantScopes != null) {
					if(relevantScopes.remove(scope)) {
						continue;
					}
				}
				if(debugLog.isActive()) {
					debugLog.println("Scope object " + scopeDn + " contained" +
					" an association to vr " + vrName + " but the vrsToScope data structure didn't.");
				}
				
			}
			return true;
		} finally {
			this.lock.releaseWrite();
		}
		
	}
	
	/**
	 * Replaces the stored copy of a scope with the provided copy as indicated by the distinguished name of the 
	 * provided scope.
	 * @param scope - The scope to replace the stored one with.
	 * @return - True if the update was successful.  Always returns true.
	 */


	public boolean updateScope(Scope scope) {
		boolean success = true;
		try {
			this.lock.acquireWrite();
			Scope oldScope = (Scope)this.scopesByDn.get(scope.getScopeDn());
			if(oldScope != null) {
				// Copies substitutions and precedence into the stored instance instead of
				// replacing it. The vrScopes lists hold that same instance, so they see the
				// change, and the vr names of the given scope are ignored.
				oldScope.setSubstitutions(scope.getSubstitutions());
				oldScope.setPrecedence(scope.getPrecedence());
				if(debugLog.isActive()) {
					debugLog.println("Updated Scope object " + 
							oldScope.getScopeDn() + 
							" with new substitution = " + 
							oldScope.getSubstitutions());
				}
			}
			else {
				if(debugLog.isActive()) {
					debugLog.println("Attempted to update a scope object" +
							" that was not loaded.Added the scope object to the map.");
				}
				// A scope added this way is stored by DN but linked to no vr until addVrToScope is
				// called.
				scopesByDn.put(scope.getScopeDn(), scope);
			}
		} finally {
			this.lock.releaseWrite();
		}
		return success;
	}
	
	/**
	 * Removes the vr from the scope represented by a Scope object corresponding to scopeDn.
	 * Used for maintenance and dynamically changing vr location scope.
	 * @param scopeDn - The dn of the scope
	 * @param vrName - The name of the vr.
	 * @return - True if the operation was successful.
	 * @throws SSG_Exception - If no scope with the given DN is loaded.
	 */
	
	public boolean removeVrFromScope(String scopeDn, String vrName) throws SSG_Exception {
		Scope scope = (Scope) scopesByDn.get(scopeDn);
		if(scope == null) {
			throw new SSG_Exception("Couldn't find a scope whose dn = " + 
				scopeDn );
		}
		try {
			this.lock.acquireWrite();
		
			boolean scopeRemoved = scope.removeVrName(vrName);
			boolean vrRemoved = false;
			List vrNames = (List) vrScopes.get(vrName);
			if(vrNames != null) {
				vrRemoved = vrNames.remove(scope);
			}
			
			// Same two-sided check as addVrToScope. A mismatch is logged and reported as true.
			if(scopeRemoved != vrRemoved) {
				warnLog.println("Warning: the Vr and Scope mapping is out of sync for vr " 
						+ vrName + " and scope object " + scopeDn +
						".To fix this problem, a manual reloading of services is recommended.");
				return true;
			}
			
			if(debugLog.isActive()) {
				debugLog.println("Removed vr " + vrName + 
					" from scope object with DN = " + 
					scopeDn);
			}
			return scopeRemoved;
		} finally {
			this.lock.releaseWrite();
		}

	}
	
	/**
	 * Returns a list of all Scope DNs that are associated with a vr. This is mainly 
	 * the one to use once scopes have been loaded by the manager.
	 * @param vrName - The vr name.
	 * @return - An ordered list of distinguished names
	 */
	

	public List getScopeDnsForVr(String vrName) {
		List scopeDns = null;
		try {
			//unlock is in a finally
			
			this.lock.acquireRead();
		
			List vrNames =  (List) this.vrScopes.get(vrName);
			// Returns null both for an unknown vr and for a vr whose list is empty. Otherwise DNs
			// come back in the order the scopes were associated.
			if(vrNames!= null && vrNames.size() != 0) {
				scopeDns = new ArrayList(vrNames.size());
				Iterator itr = vrNames.iterator();
				while(itr.hasNext())
					scopeDns.add( ((Scope) itr.next()).getScopeDn());
			}
			return scopeDns;
		} finally {
			this.lock.releaseRead();
		}
	}

	/**
	 * Retrieves a SortedSet, arranged by precedence, of the Scope objects associated
	 * with a vr.
	 * @param vrName - The name of the vr.
	 * @return - A SortedSet containing Scope objects sorted by precedence.
	 */
	
	public SortedSet getSortedScopesForVr(String vrName) {
		SortedSet sortedScopes = null;
		try {
			//unlock is in a finally
			
			this.lock.acquireRead();
			
			List vrNames =  (List) this.vrScopes.get(vrName);
			if(vrNames!= null && vrNames.size() != 0) {
				// Ordered by the Scope's natural ordering. Two scopes that compare as equal keep
				// only one entry.
				sortedScopes = new TreeSet();
				Scope tmp;
				Iterator itr = vrNames.iterator();
				while(itr.hasNext()) {
					tmp = (Scope) itr.next();
					sortedScopes.add(tmp);
				}
			}
			return sortedScopes;
		} finally {
			this.lock.releaseRead();
		}
		
	}
	
	/**
	 * Retrieves true if there is any substitution associated with a Scope 
	 * whose DN is specified by scopeDn.
	 * @param scopeDn the dn of a particular scope.
	 * @return True if a substitution exists.
	 */
	
	public boolean hasSubstitution(String scopeDn) {
		boolean substitution = false;
		try {
			//unlock is in a finally
			
			this.lock.acquireRead();
			Scope scope = (Scope) this.scopesByDn.get(scopeDn);
			// Any non-null substitutions array counts, even an empty one.
			if(scope != null && scope.getSubstitutions() != null) {
				return true;
			}
			else {
				return false;
			}
		} finally {
			this.lock.releaseRead();
		}
	}
	
	/**
	 * Gets all of the substitutions associated with a particular vr.
	 * @param vrName - The vr name.
	 * @return - A list containing Substitutions.  Returns null if the vr has no scopes.
	 */
	
	public List getSubstitutionsForVr(String vrName) {
		List substitutions = null;
		try {
			//unlock is in a finally
			
			this.lock.acquireRead();
			
			List vrNames = (List) this.vrScopes.get(vrName);
			// Null means the vr was never seen. A vr whose scopes have no substitutions, or whose
			// list was emptied, yields an empty list instead.
			if(vrNames == null) {
				return null;
			}
			substitutions = new ArrayList();
			Iterator itr = vrNames.iterator();
			Scope tmp;
			while(itr.hasNext()) {
				tmp = (Scope) itr.next();
				if(tmp.getSubstitutions() != null) {
					substitutions.addAll(
							Arrays.asList(tmp.getSubstitutions()));
				}
			}
			return substitutions;
		} finally {
			this.lock.releaseRead();
		}
	}

	/**
	 * Locks this Manager down for read. This ensures that no other threads will write
	 * to the manager. After you use the lock, use unlockRead to free the lock.
	 *
	 */
	
	public void lockForRead() {
		// Each call must be matched by unlockRead, ideally in a finally block as the methods here
		// do. Otherwise the lock is never released.
		this.lock.acquireRead();
	}
	/**
	 * See lockForRead
	 *
	 */
	public void unlockRead() {
		this.lock.releaseRead();
	}
	/**
	 * Gets a list of all vr names that are referred to in a particular scope.
	 * @param scope - A distinguished name of a scope.
	 * @return - The list of vr names. Returns null if there are no vrs.
	 */
	
	public List getVrNamesForScope(String scope) {
		List vrNames;
		try {
			this.lock.acquireRead();
		Scope s = (Scope) this.scopesByDn.get(scope);
		if(s == null || (vrNames = s.getVrNames()) == null 
		    || vrNames.size() == 0) {
		    return null;
		}
		else {
		    // it's a basic list, don't leak it
		    return new ArrayList(vrNames);
		}
		} finally {
			this.lock.releaseRead();
		}
	}
	/**
	 * Gets a Scope object corresponding to scopeDn.
	 * @param scopeDn - The dn of the scope to get.
	 * @return - A Scope object.  Returns null if the scope does not exist.
	 */
	
	public Scope getScope(String scopeDn) {
		// Returns the stored instance itself, the same object updateScope modifies in place.
		return (Scope) this.scopesByDn.get(scopeDn);
	}
	
	private final void initialize() {
		this.lock = new ReadWriteLock2();
		this.scopesByDn = new AttributeMap();
		this.vrScopes = new HashMap();
	}
	
	/**
	 * Main constructor.
	 *
	 */
	
	public ScopeVrManager() {
		initialize();
	}
}
