/*
 * Turns directory change notifications for service mutex groups into ServiceMutexGroup objects and
 * passes them to the AccessManager singleton. Add and change events are built from the new binding
 * and applied with true, and remove events from the old binding with false. Renames and naming
 * exceptions are only logged. buildMutexGroup resolves the group's full DN and location, then
 * copies its attributes while holding the shared read lock given to the constructor.
 */
package net.jalnero.smgt.sae.service;

import java.util.ArrayList;
import java.util.List;

import javax.naming.Binding;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.SearchResult;
import javax.naming.event.NamingEvent;
import javax.naming.event.NamingExceptionEvent;

import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.lib.util.DN;
import net.jalnero.smgt.sae.accessmgr.AccessManager;
import net.jalnero.smgt.sae.datamgr.DirectoryChangeListener;
import net.jalnero.smgt.sae.util.ReadWriteLock2;

public class ServiceMutexGroupLdapListener implements DirectoryChangeListener {
	
	private static LogWriter infoLog = LogWriter.getLogWriter("ServiceMutexGroupLdapListener", (byte) 20);
	private static LogWriter errorLog = LogWriter.getLogWriter("ServiceMutexGroupLdapListener", (byte) 50);
	private static LogWriter eventLog = LogWriter.getLogWriter("ServiceMutexGroupLdapListener", (byte) 10);
    private String genericBaseDn;
	private String mutexGroupBaseDn;	
	private ReadWriteLock2 ldapLock;
	
	public void objectAdded(NamingEvent evnt) {
		ServiceMutexGroup mutexGroup = buildMutexGroup(evnt, true);
		if (mutexGroup != null) {
			AccessManager accessManager = AccessManager.getAccessManager();
			accessManager.updateServiceMutexGroup(mutexGroup, true);
		}
	}

	/**
	 * A null result from buildMutexGroup means nothing is sent to AccessManager.
	 */
	public void objectRemoved(NamingEvent evnt) {
		ServiceMutexGroup mutexGroup = buildMutexGroup(evnt, false);
		if (mutexGroup != null) {
			AccessManager accessManager = AccessManager.getAccessManager();
			accessManager.updateServiceMutexGroup(mutexGroup, false);
		}
	}

	public void objectRenamed(NamingEvent evnt) {
		eventLog.println("Received renaming event: " + evnt);
	}

	public void objectChanged(NamingEvent evnt) {
		ServiceMutexGroup mutexGroup = buildMutexGroup(evnt, true);
		if (mutexGroup != null) {
			AccessManager accessManager = AccessManager.getAccessManager();
			accessManager.updateServiceMutexGroup(mutexGroup, true);
		}
	}

	public void namingExceptionThrown(NamingExceptionEvent evnt) {
		eventLog.println("A NamingExceptionEvent has happened: " + evnt.getException());
	}
	
	/**
     * build and return ServiceMutexGroup object based on NamingEvent
     * @param evnt NamingEvent received based on Ldap search 
     * @param ifAdd flag to show this mutex group is added or removed
     */
    private final ServiceMutexGroup buildMutexGroup(NamingEvent evnt, boolean ifAdd) {
        String dn = null;
        // Add and change events read the new binding, removals read the old one.
        Binding binding = ifAdd ? evnt.getNewBinding() : evnt.getOldBinding();
        if (binding != null) {
            dn = binding.getName();
        }
        String location = null;
        final String dnSep = "l=";
        String mutexGroupDn = null;
    	// A DN without an "l=" component is a generic group: it is placed under the generic base,
    	// and its location is the fixed value "@generic".
    	if (dn.indexOf(dnSep) == -1) {
    		location="@generic";
    		mutexGroupDn = dn + ',' + genericBaseDn;
    	}
    	else {
    		mutexGroupDn = dn + ',' + mutexGroupBaseDn;
    		DN mutexDN = null;
    		try {
    			mutexDN = new DN(mutexGroupDn);
    		} catch (NamingException e) {
    			errorLog.println("failed to parser " + mutexGroupDn + e.getMessage());
    			return null;
    		}
    		// Fewer than two components leave no prefix to take the location from, so the event is
    		// dropped.
    		if (mutexDN.size() < 2) {
    			errorLog.println("should not happen, mutex group  dn " + mutexGroupDn + " is invalid.");
    			return null;
    		}
    		// The location is the prefix of all but one component. If trimming spaces fails, the
    		// untrimmed text is kept.
    		location = mutexDN.getPrefix(mutexDN.size() - 1).toString();
    		try {
    			location = DN.trimSpaces(location);
    		} catch (NamingException e) {
    		    errorLog.println("This should never happen, failed to trimSpaces for " + location + " :" + e.getMessage());
    		}
    	}
    	String name = null;
    	String description = null;
    	Boolean autoDeactivate = null;
    	List vmsArray = new ArrayList();
    	String msg = null;
    	// The read lock is released in finally, including when a NamingException ends the method
    	// early with null.
    	ldapLock.acquireRead();
    	try {    	
	    	// copy all attributes to mutex group here
	    	Attributes as = ((SearchResult)binding).getAttributes();
	    	// The binding must be a SearchResult to carry attributes. mutexName and autoDeactivate
	    	// are read without null checks, while Description, usedService and activationDenied
	    	// are optional.
	    	name = (String)(as.get("mutexName").get());    	
	    	Attribute att = as.get("Description");
	    	if (att != null) {
	    		description = (String)att.get();
	    	}
	    	String s = (String)(as.get("autoDeactivate").get());
	    	// Boolean.valueOf yields TRUE only for "true" in any letter case, and FALSE for
	    	// anything else, including null.
	    	autoDeactivate = Boolean.valueOf(s);
	        Attribute allVmsAtt = as.get("usedService");
	        if (allVmsAtt != null) {
	            for (int i = 0; i < allVmsAtt.size(); i++) {
	            	vmsArray.add(((String) allVmsAtt.get(i)));
	            }
	        }
	        Attribute deniedMsgAtt = as.get("activationDenied");
	        if (deniedMsgAtt != null) {
	            msg = (String) deniedMsgAtt.get();
	        }
	        infoLog.println("LDAP: loaded Service Mutex Group " + mutexGroupDn);
    	} catch (NamingException e) {
            errorLog.println("Failed to update the mutex group in SSP memory" + mutexGroupDn +": " + e);
	        return null;
	    } finally {
	    	ldapLock.releaseRead();
	    }
        // Built after the lock is released; when an optional attribute is absent, its field stays
        // null, or vmsArray stays empty.
        return new ServiceMutexGroup(name, description, autoDeactivate, vmsArray, location, msg);
    }

	public ServiceMutexGroupLdapListener(String genericRootDn, String mutexGroupRootDn, ReadWriteLock2 ldapLock) {
	    this.genericBaseDn = genericRootDn;
	    this.mutexGroupBaseDn = mutexGroupRootDn;
		this.ldapLock = ldapLock;
	}
	
}
