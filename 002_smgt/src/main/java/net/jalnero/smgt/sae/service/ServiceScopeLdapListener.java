package net.jalnero.smgt.sae.service;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.naming.Binding;
import javax.naming.NamingException;
import javax.naming.directory.SearchResult;
import javax.naming.event.EventDirContext;
import javax.naming.event.NamingEvent;
import javax.naming.event.NamingExceptionEvent;

import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.sae.accessmgr.AccessManager;
import net.jalnero.smgt.sae.datamgr.DirectoryChangeListener;
import net.jalnero.smgt.sae.session.ActivationBarrier;
import net.jalnero.smgt.sae.session.ReactivationRequest;
import net.jalnero.smgt.sae.session.ServiceSession;
import net.jalnero.smgt.sae.session.UserSession;
import net.jalnero.smgt.sae.user.ServiceProfile;
import net.jalnero.smgt.sae.user.UserManager;
import net.jalnero.smgt.sae.util.ReadWriteLock2;

/**
 * LDAP listener responsible for synchronizing with service scope
 * directory changes.
 */
public class ServiceScopeLdapListener implements DirectoryChangeListener {
    private static LogWriter infoLog = 
        LogWriter.getLogWriter(
                "ServiceScopeLdapListener",
                (byte) 20);
    private static LogWriter errorLog = 
        LogWriter.getLogWriter(
                "ServiceScopeLdapListener",
                (byte) 50);
    private static LogWriter debugLog = 
        LogWriter.getLogWriter(
                "ServiceScopeLdapListener",
                (byte) 10);

    // The scope tree root. All children nodes are service scopes.
    private String scopeBase;
    
    private ReadWriteLock2 schedulerLock;
    
	///////////////////////////////////////////////////////////////////////////
	//
	//                       Methods required by Listener 
	//
	///////////////////////////////////////////////////////////////////////////

	public void namingExceptionThrown(NamingExceptionEvent evt) {
        // The exception is only logged at debug level.
        debugLog.println("A NamingExceptionEvent has happened: "+
                            evt.getException()+" will do nothing");
    }

    /**
     * When we receive object addition from scopes DB, we need to load
     * the scope object to SAE.
     */
    public void objectAdded(NamingEvent evt) {
        debugLog.println("Received scope object added event: "+evt);
        try {
            Scope scope = 
                AccessManager.getAccessManager().getServicesDB().getScope(
                    (SearchResult)evt.getNewBinding());

            // update scope in memory
            AccessManager.getAccessManager().getLoadedScopes().addScope(scope);
        } catch (Exception ex) {
            // Any failure is only logged, so the scope stays unloaded until a later event loads
            // it.
            errorLog.println("Failed to add scope object due to "+ex);
        }
    }

	/**
     * For a changed scope object:
     * (1) reload scope object.
     * (2) if precedence or substitutions changed, restart the services
     * in the scope.
     * (3) for any VR in the scope, notify it of the scope update and
     * reactivate the affected service sessions.
     */
	public synchronized void objectChanged(NamingEvent evt) {
        // The method is synchronized, so one scope change is handled at a time. A later change
        // waits until the reactivation barrier below has finished.
        String name = null;
        Binding binding = evt.getNewBinding();
        if(binding != null)
            name = binding.getName();
        // Events without a new binding or name are ignored. For example, name "l=east" under base
        // "o=Scopes" gives "l=east,o=Scopes".
        if(name != null) {
            // entry names are relative; append the scope base to get
            // the full dn of the scope.
            String scopeDn = new StringBuffer().append(name).append(',').
                                                append(this.scopeBase).toString();
            try {
                // examine the difference of end result and the before value of
                // this scope.
                Scope newScope = 
                    AccessManager.getAccessManager().getServicesDB().
                                                            getScope((SearchResult)binding);
                Scope oldScopeClone = null;
                Scope oldScope = AccessManager.getAccessManager().
                                    getLoadedScopes().getScope(scopeDn);

                // When the scope is already loaded under scopeDn, the copy keeps the
                // previous precedence and substitutions for the comparison below, even if
                // updateScope alters the loaded object.
                if (oldScope != null)
                    oldScopeClone = new Scope(oldScope.getScopeDn(),
                                              oldScope.getSubstitutions(),
                                              oldScope.getPrecedence());
				
                // update scope in memory; updateScope adds a scope not loaded yet
                boolean updateSucceeded = 
                    AccessManager.getAccessManager().getLoadedScopes().
                            updateScope(newScope);
				
                // nothing more to do when the update was not applied
                if (!updateSucceeded)
                    return;
                
                // This starts empty, so when nothing is restarted the skip check in the user loop
                // matches no service.
                List serviceNamesInvolved = new ArrayList();

                // Substitution arrays are compared through ServiceProfile.valuesEqual, not by
                // array reference.
                if(oldScopeClone == null ||
                    newScope.getPrecedence()!=oldScopeClone.getPrecedence() || 
                    !ServiceProfile.valuesEqual(newScope.getSubstitutions(),
                        oldScopeClone.getSubstitutions())) {
                    // if the scope was not loaded before, or scope precedence changes,
                    // or substitutions change, restart all services under this scope.
                    serviceNamesInvolved = 
                        VrLdapListener.searchServiceNames(
                                (EventDirContext)evt.getEventContext(), 
                                scopeDn, schedulerLock);

                    Iterator iterator = serviceNamesInvolved.iterator();
                    while(iterator.hasNext()) {
                        String serviceName = (String)iterator.next();
                        if(debugLog.isActive())
                            debugLog.println("will restart service: "+
                                serviceName+" due to service scope changed");
                        AccessManager.getAccessManager().
                            updateService(serviceName, null, false, true);
                    }
                }

                // get all the VRs under this scope, iterate all users and 
                // reactivate their service sessions that need a restart.
                List vrNames =  
                    AccessManager.getAccessManager().getLoadedScopes().
                            getVrNamesForScope(scopeDn);
			
                // A null list ends processing because no VR is attached to this scope.
                if(vrNames==null)
                    return;

                if(debugLog.isActive())
                    debugLog.println("The following vrs are affected by changes in "+
                        "scope "+scopeDn+':'+vrNames);

                // notify all VRs of the update.
                VrLdapListener.notifyInterfaces(vrNames);

                // Requests are gathered first and then awaited together through one barrier.
                Set reactivationRequestSet = new HashSet();
                List users = 
                    UserManager.getInstance().getUsersGivenVrs(vrNames);
                for(int i=0 ; i<users.size() ; i++) {
                    UserSession user = (UserSession)users.get(i);

                    // retrieve a fresh, up-to-date user session
                    user = UserManager.getInstance().getByPAP(
                            user.getPAP(), true);
                    // the user may already be gone
                    if(user==null) continue;
                    // services restarted above are skipped here
                    List serviceSessions = user.getAllSessions();
                    for(int j=0 ; j<serviceSessions.size() ; j++) {
                        ServiceSession service = 
                            (ServiceSession)serviceSessions.get(j);
                        if(serviceNamesInvolved.contains(
                            ServiceManager.getServiceName(
                                service.getSessionName())))
                            continue;
                        if(service.needRestartService()) {
                            service.setReactivating(true);
                            reactivationRequestSet.add(
                                    new ReactivationRequest(user, 
                                        service.getSubscriptionName(),
                                        service.getSessionName(),
                                        6,
                                        1,
                                        2,
                                        service.getAttrClone()));
                        }
                    }
                }

                // wait for all other user sessions to finish the service reactivation
                if (!reactivationRequestSet.isEmpty()) {
                    // This blocks the event thread until every queued reactivation completes.
                    new ActivationBarrier(reactivationRequestSet).awaitAll();
                }
            } catch (NamingException e) {
                // Only NamingException is caught here. Runtime exceptions from the steps above
                // reach the caller.
                errorLog.println("Failed to process changes for scope object "+
                    scopeDn+"due to "+e);
            }

        }
	}
	
	/**
	 * This only logs, so the removed scope is not unloaded by this listener.
	 */
	public void objectRemoved(NamingEvent evt) {
		debugLog.println("Received scope being removed event: "+
            evt);
    }

	public void objectRenamed(NamingEvent evt) {
		debugLog.println("Received scope being renamed event: "+
				evt+" will do nothing");
	} // method objectRenamed

	///////////////////////////////////////////////////////////////////////////
	//
	//                         Construction and initialization 
	//
	///////////////////////////////////////////////////////////////////////////

	public ServiceScopeLdapListener(String scopeBase, ReadWriteLock2 lock) {
        this.scopeBase = scopeBase;
        this.schedulerLock = lock;
	}

} // class ServiceScopeLdapListener
