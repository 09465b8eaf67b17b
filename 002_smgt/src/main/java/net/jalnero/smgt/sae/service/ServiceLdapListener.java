/*
 * Reacts to directory events on service entries and keeps the loaded service definitions and
 * users' service sessions in line with them. For add and change events, the new binding gives the
 * service name (the serviceName attribute) and a scope built from the entry DN. The loaded Service
 * then turns the new attributes into a numeric code through sessionsNeedReactivation.
 * objectChanged dispatches on that code to reload the service, start or stop subscriptions,
 * reschedule interim updates, shorten session timeouts and apply aggregate fragment changes.
 * Removal events use the old binding to derive a location, drop it and then stop or restart the
 * affected sessions. Start and stop requests are collected first and then handed together to an
 * ActivationBarrier.
 */
package net.jalnero.smgt.sae.service;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;

import javax.naming.Binding;
import javax.naming.InvalidNameException;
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
import net.jalnero.smgt.sae.session.ActivationBarrier;
import net.jalnero.smgt.sae.session.AggregateServiceSession;
import net.jalnero.smgt.sae.session.AttributedServiceSession;
import net.jalnero.smgt.sae.session.ServiceSession;
import net.jalnero.smgt.sae.session.ServiceSessionAttributes;
import net.jalnero.smgt.sae.session.ServiceStartRequest;
import net.jalnero.smgt.sae.session.UserSession;
import net.jalnero.smgt.sae.user.ServiceProfile;
import net.jalnero.smgt.sae.user.UserManager;
import net.jalnero.smgt.sae.user.UserProfile;
import net.jalnero.smgt.sae.util.SSG_Exception;

public class ServiceLdapListener implements DirectoryChangeListener
{
    /**
     * Both writers share one name but are built with different byte levels. errorLog lines are
     * written unconditionally, while every debugLog line is guarded by isActive() so the message
     * string is only built when needed.
     */
    private static LogWriter errorLog =
	LogWriter.getLogWriter("ServiceLdapListener", (byte) 50);
    private static LogWriter debugLog =
	LogWriter.getLogWriter("ServiceLdapListener", (byte) 10);    

    /**
     * Reads the name from the new binding; an entry without a serviceName attribute is logged as
     * an error and ignored.
     */
    public void objectAdded(NamingEvent event) 
    {
	if(debugLog.isActive())
	{
	    debugLog.println("Service Object Added event: " + event);
	}
	String serviceName = getServiceName(event, true);
	if(serviceName == null)
	{
	    errorLog.println("This should not happen, failed to get service name when SSP received a service added event " + event.toString());
	    return;
	}
	// Null when the entry sits directly at serviceName=<name>; otherwise it is a DN suffix used to
	// tell which scope the changed attributes belong to.
	String serviceScope = getServiceScope(event, serviceName);
	handleServiceAdded(serviceName, serviceScope, event);
    }

    /**
     * With no service loaded under this name, the code stays 0 and the else branch runs, so a
     * brand-new service gets an activation pass that checks both availability and permanence.
     */
    private final void handleServiceAdded(String serviceName, 
					  String serviceScope,
					  NamingEvent event)
    {
	Service loadedService =
	    AccessManager.getAccessManager().getService(serviceName);
	int code = 0;
	if(loadedService != null)
	{
	    code = loadedService.sessionsNeedReactivation(serviceScope,
				      ((SearchResult)event.getNewBinding()).getAttributes());
	}
	if(debugLog.isActive())
	{
	    debugLog.println("Service [" + serviceName + 
			 "] has been added: " 
			     + reactivationMessages[code]);
	}

	// The definition is refreshed before any activation or deactivation, so the helpers below read
	// the updated service from AccessManager.
	AccessManager.getAccessManager().updateService(serviceName, null, true, true);

	// codes are indexes into reactivationMessages
	if(code == 2)
	{
	    // Code 2 means permanent was set to true, so subscriptions are started with only the
	    // permanent-scope check.
	    activateSubscriptions(serviceName, serviceScope, false, true);
	}
	else if(code == 3)
	{
	    deactivateSubscriptions(serviceName, serviceScope, true);
	}
	else 
	{
	    // Covers code 0 and every code other than 2 and 3.
	    activateSubscriptions(serviceName, serviceScope, true, true);
	}
    }

    /**
     * A removed entry has no new binding in a JNDI removal event, so both the location and the
     * name come from the old binding.
     */
    public void objectRemoved(NamingEvent event) 
    {
	boolean newBinding = false;
	String serviceLocation = getServiceLocation(event, newBinding);
	String serviceName = getServiceName(event, newBinding);

	if(serviceName == null)
	{
	    if(debugLog.isActive())
	    {
		debugLog.println("Service Object Removed event. No service name could be extracted from the event. Will ignore it.");
	    }
	    return;
	}

	if(debugLog.isActive())
	{
	    debugLog.println("Service Object Removed event. Service name: " 
			     + serviceName + ". Service location: " 
			     + serviceLocation + '.');
	}
	
	removeService(serviceName, serviceLocation);
    }

    /**
     * Renames are only logged; no service or session state is touched.
     */
    public void objectRenamed(NamingEvent event) 
    {
	if(debugLog.isActive())
	{
	    debugLog.println("Received renaming event: " + event);
	}
    }

    /**
     * The change event's attributes are classified by the loaded service into a code from 0 to 15.
     * Each code selects a group of actions, and the aggregate fragment update at the end runs for
     * every non-zero code unless the service was just found unavailable.
     */
    public void objectChanged(NamingEvent event) 
    {
	if(debugLog.isActive())
	{
	    debugLog.println("Service Object Changed event: " + event);
	}
	String serviceName = getServiceName(event,true);
	if(serviceName == null)
	{
	    errorLog.println("This should not happen, failed to get service name when SSP received a service changed event " + event.toString());
	    return;
	}	
	String serviceScope = getServiceScope(event, serviceName);	
    	
	Service loadedService =
	    AccessManager.getAccessManager().getService(serviceName);
	// A change to a service that is not yet loaded is handled exactly as an addition.
	if(loadedService == null)
	{
	    handleServiceAdded(serviceName, serviceScope, event);
	    return;
	}

	Attributes attrs = ((SearchResult)event.getNewBinding()).getAttributes();
	int code = 0;
	if(loadedService != null)
	{
	    code = loadedService.sessionsNeedReactivation(serviceScope, attrs);
	}
	if(debugLog.isActive())
	{
	    debugLog.println("Service [" + serviceName + 
			 "] has been changed: " 
			     + reactivationMessages[code]);
	}
	// Code 0 means nothing relevant changed, so even the fragment check is skipped.
	if(code == 0)
	{
	    return;
	}	
	
	// Computed on the service object fetched before any reload below, and kept until the end of
	// the method, where it drives updateAggregateFragments.
	AggregateChanges changes = loadedService.getAggregateChanges(serviceScope,
								     attrs);

	loadedService.removeScriptImplCache(serviceScope, attrs);
		
	// codes are indexes into reactivationMessages
	if(code == 5 || 
	   code == 6 ||
	   code == 7 ||
	   code == 8)
	{
	    // Codes 5 to 8 rebuild the in-memory definition. They only start follow-up work on active
	    // sessions when the interim interval or session timeout changed.
	    try
	    {	    
		// Removing first and then adding again means the getService call below returns the newly
		// built object rather than loadedService.
		ServiceManager.getLoadedServiceManager().removeService(serviceName);
		AccessManager.getAccessManager().addService(serviceName);
		Service refreshedService =
		    AccessManager.getAccessManager().getService(serviceName);
		if(refreshedService != null && !refreshedService.getAvailable())
		{
		    // the service is no longer available: stop it
		    AccessManager.getAccessManager().stopService(serviceName, null, true, false);
		    // Returning here also skips the aggregate fragment update, because the service has
		    // just been stopped.
		    return;
		}
	    }
	    catch(SSG_Exception fe)
	    {
		if(debugLog.isActive())
		{
		    debugLog.println("Failed to update service object in memory after a service object change notification: " 
				     + fe);
		}
	    }
	    
	    if(code == 6)
	    {
		rescheduleInterimUpdates(serviceName, serviceScope);
	    }
	    else if(code == 7)
	    {
		updateSessionTimeouts(serviceName, serviceScope);
	    }
	    else if(code == 8)
	    {
		rescheduleInterimUpdates(serviceName, serviceScope);
		updateSessionTimeouts(serviceName, serviceScope);
	    }
	}
	else if(code == 1)
	{
	    // Code 1 only refreshes the definition, with the same flags used on addition.
	    AccessManager.getAccessManager().updateService(serviceName, null, true, true);
	}
	else if(code == 2 || 
		code == 9 || 
		code == 11)
	{
	    try
	    {
		ServiceManager.getLoadedServiceManager().removeService(serviceName);
		AccessManager.getAccessManager().addService(serviceName);
	    }
	    catch(SSG_Exception fe)
	    {
		if(debugLog.isActive())
		{
		    debugLog.println("Failed to update service object in memory after a service object change notification: " 
				     + fe);
		}
	    }

	    // The two flags map the codes onto the activation checks: 2 gives (false, true) for the
	    // permanent check, 9 gives (true, true) for the available check, and 11 gives (false,
	    // false) to skip both scope checks.
	    boolean checkAvailable = false;
	    if(code == 9)
	    {
		checkAvailable = true;
	    }
	    
	    boolean checkPermanent = true;
	    if(code == 11)
	    {
		checkPermanent = false;
	    }
	    
	    activateSubscriptions(serviceName, serviceScope, checkAvailable, checkPermanent);
	}
	else if(code == 4 || 
		code == 10 || 
		code == 12)
	{
	    // Codes 4, 10 and 12 use the same flag mapping as 2, 9 and 11, but refresh the definition
	    // through updateService instead of a remove-and-add reload.
	    AccessManager.getAccessManager().updateService(serviceName, null, true, true);

	    boolean checkAvailable = false;
	    if(code == 10)
	    {
		checkAvailable = true;
	    }
	    
	    boolean checkPermanent = true;
	    if(code == 12)
	    {
		checkPermanent = false;
	    }
	    
	    activateSubscriptions(serviceName, serviceScope, checkAvailable, checkPermanent);
	}
	else if(code == 3 || 
		code == 13 || 
		code == 14)
	{
	    try
	    {
		ServiceManager.getLoadedServiceManager().removeService(serviceName);
		AccessManager.getAccessManager().addService(serviceName);
	    }
	    catch(SSG_Exception fe)
	    {
		if(debugLog.isActive())
		{
		    debugLog.println("Failed to update service object in memory after a service object change notification: " 
				     + fe);
		}
	    }   
	    
	    // Only code 3 restricts deactivation to users whose permanent or available value comes
	    // from this scope. Codes 13 and 14 stop any session whose permanent value is false or
	    // missing.
	    boolean checkPermanent = false;
	    if(code == 3)
	    {
		checkPermanent = true;
	    }

	    deactivateSubscriptions(serviceName, serviceScope, checkPermanent);

	    if(code == 14)
	    {
		// Code 14 refreshes the definition again after deactivation, with its third argument set
		// to false instead of true.
		AccessManager.getAccessManager().updateService(serviceName, null, false, true);
	    }
	}

	// apply aggregate service fragment changes to active sessions
	if (changes.hasChanges())
	{
	    updateAggregateFragments(serviceName, serviceScope, changes.getAddedFragments(), changes.getRemovedFragments());
	}
    }

    /**
     * Starts missing "default" sessions for SUBSCRIBED subscriptions of every user attached to the
     * service. checkAvailable limits the pass to users whose available value comes from
     * serviceScope. Otherwise, checkPermanent limits it to users whose permanent value comes from
     * serviceScope.
     */
    private final static void activateSubscriptions(String serviceName, 
						    String serviceScope, 
						    boolean checkAvailable,
						    boolean checkPermanent)
    {
	Set activationRequests = new HashSet();
	Service loadedService =
	    AccessManager.getAccessManager().getService(serviceName);
	List users = UserManager.getInstance().getUsersByService(serviceName, true);
	Iterator iter = users.iterator();
	while(iter.hasNext())
	{
	    UserSession cached = (UserSession)iter.next();
	    // The listed entry may be a cached copy; the live session is fetched by PAP, and users
	    // without one are skipped.
	    UserSession session = 
		UserManager.getInstance().getByPAP(cached.getPAP(),true);
	    if(session == null)
	    {
		continue;
	    }
	    // Example: with checkAvailable true, a user whose available value is inherited from a
	    // different scope is skipped, because this change did not affect that user.
	    if((checkAvailable && 
		!loadedService.usedAttributeIsFromScope
		("available",serviceScope,session))
	       ||(!checkAvailable  &&
	       checkPermanent&&
	       !loadedService.usedAttributeIsFromScope
	       ("permanent",serviceScope,session))){
		continue;
	    }
	    if(!loadedService.isCurrentlyAvailable
		    (session.getScopes()))
	    {
		continue;
	    }
	    // Subscriptions are taken from the merged LDAP state as filtered for this session and
	    // keyed by subscription name.
	    Map profiles =
		session.filter(session.getLdapState().getMergedSubscriptions());
	    Set activeSubscriptions = 
		session.getSubscriptionNames(serviceName,true,true);
	    Iterator subscriptions = activeSubscriptions.iterator();
	    while(subscriptions.hasNext())
	    {
		String tag = null;
		List substitutions = null;
		boolean activateAtLogin = false;
		String subscriptionName = (String)subscriptions.next();
		// A subscription that already has a "default" service session is left alone, so repeated
		// events do not start it twice.
		ServiceSession sSession = 
		    session.getServiceSession(subscriptionName, 
					      "default");
		if(sSession != null)
		{
		    continue;
		}
		ServiceProfile profile = 
		    (ServiceProfile)profiles.get(subscriptionName);

		// Only profiles whose sspState is SUBSCRIBED, compared case-insensitively, can produce a
		// start request; missing profiles are skipped.
		if(profile != null && 
		   "SUBSCRIBED".equalsIgnoreCase
		   ((String)profile.getAttribute("sspState"))) 
		{
		    Map tmpMap
			=session.getPersistentSession(subscriptionName);
		    // A persisted ACTIVATE_ON_LOGIN entry supplies the tag and parameter substitutions
		    // that are reapplied to the new session.
		    if(tmpMap!=null
		       && "ACTIVATE_ON_LOGIN".equalsIgnoreCase((String)tmpMap.get("sspAction"))){
			activateAtLogin=true;
			tag=(String)tmpMap.get("TAG");
			substitutions=(List)tmpMap.get("parameterSubstitution");
		    }
		    // when availability changed only activate-on-login subscriptions and
		    // permanent services are started; otherwise a non-permanent service is skipped
		    if((checkAvailable
			&& !"ACTIVATE_ON_LOGIN".equalsIgnoreCase((String)profile.getAttribute("sspAction"))
			&& !Boolean.TRUE.toString().equalsIgnoreCase
			((String)loadedService.getFieldByScopes("permanent",session.getScopes()))
			&& !activateAtLogin)
		       || (!checkAvailable && !checkPermanent
			   && (Boolean.FALSE.toString().equalsIgnoreCase
			       ((String)loadedService.getFieldByScopes("permanent",session.getScopes()))
			       || loadedService.getFieldByScopes("permanent",session.getScopes()) == null))
		       || session.isBackgroundReactivationScheduled(subscriptionName, "default")){
			// The last clause skips any subscription that already has a background reactivation
			// pending, whatever the flags are.
			continue;
		    }
		    ServiceSessionAttributes attributes=new ServiceSessionAttributes();
		    if(activateAtLogin){
			attributes.setSessionTag(tag);
			attributes.setSubstitutions(substitutions);
		    }
		    activationRequests.add
			(new AttributedServiceSession(session, subscriptionName,
						      "default", 
						      attributes, 1));
		}
	    }
	}
	// All users' requests go through one barrier, so the requests are issued together after the
	// scan.
	if(!activationRequests.isEmpty())
	{
	    ActivationBarrier barrier = 
		new ActivationBarrier(activationRequests);
	    barrier.awaitAll();
	}
    }

    /**
     * Stops every active subscription of the service for users chosen by checkPermanent. When it
     * is true, a user qualifies only if permanent or available is false and that value comes from
     * serviceScope. When it is false, a user qualifies if permanent is false or absent for the
     * user's scopes.
     */
    private final static void deactivateSubscriptions(String serviceName, 
						      String serviceScope, 
						      boolean checkPermanent)
    {
	Set<ServiceStartRequest> deactivationRequests = (Set)new HashSet();
	Service loadedService =
	    AccessManager.getAccessManager().getService(serviceName);
	// Only users with an active session of this service are considered, because nothing needs
	// stopping for the others.
	List users = UserManager.getInstance().getUsersByActiveService(serviceName);
	Iterator iter = users.iterator();
	while(iter.hasNext())
	{
	    UserSession cached = (UserSession)iter.next();
	    UserSession session = 
		UserManager.getInstance().getByPAP(cached.getPAP(),true);
	    if(session == null)
	    {
		continue;
	    }
	    boolean deactivate = false;
	    if(checkPermanent)
	    {
		if((loadedService.usedAttributeIsFromScope("permanent", serviceScope, session) && 
		    Boolean.FALSE.toString().equalsIgnoreCase
		    ((String)loadedService.getFieldByScopes("permanent",session.getScopes()))) ||
		   (loadedService.usedAttributeIsFromScope("available", serviceScope, session) && 
		    Boolean.FALSE.toString().equalsIgnoreCase
		    ((String)loadedService.getFieldByScopes("available",session.getScopes()))))
		{
		    deactivate = true;
		}
	    }
	    else
	    {
		if(Boolean.FALSE.toString().equalsIgnoreCase
		    ((String)loadedService.getFieldByScopes("permanent",session.getScopes())) 
		   || loadedService.getFieldByScopes("permanent",session.getScopes())==null)
		{
		    deactivate = true;
		}
	    }
	    if(deactivate)
	    {
		Set activeSubscriptions = 
		    session.getActiveSubscriptionNames(serviceName);
		Iterator subscriptions = activeSubscriptions.iterator();
		while(subscriptions.hasNext())
		{
		    String subscriptionName = (String)subscriptions.next();
		    // Each active subscription becomes one request built with the code 6 and no result
		    // map.
		    deactivationRequests.add
			(new ServiceStartRequest(session, subscriptionName, 
						 6,
						 false, null));
		}
	    }
	}
	if(!deactivationRequests.isEmpty())
	{
	    ActivationBarrier barrier = 
		new ActivationBarrier(deactivationRequests);
	    barrier.awaitAll();
	}	
    }

    public void namingExceptionThrown(NamingExceptionEvent evt) 
    {
	if(debugLog.isActive())
	{
	    debugLog.println("A NamingExceptionEvent has happened: " + evt.getException());
	}
    }

    /**
     * Picks the new or old binding and reads its serviceName attribute. It returns null when the
     * attribute is missing or reading it throws NamingException. The binding is cast to
     * SearchResult, so events must carry search results.
     */
    private final String getServiceName(NamingEvent event, boolean newBinding)
    {
	String serviceName = null;
	Binding binding = null;
	if(newBinding)
	{
	    binding = event.getNewBinding();
	}
	else
	{
	    binding = event.getOldBinding();
	}
	Attributes newAttrs = ((SearchResult)binding).getAttributes();
	try
	{
	    Attribute newAttr = newAttrs.get("serviceName");
	    if(newAttr != null)
	    {
		serviceName = (String)newAttr.get();
	    }
	}
	catch(NamingException ne) 
	{
	    if(debugLog.isActive())
	    {
		debugLog.println
		    ("Failed to retreive service name from an LDAP Service Change notification" + ne);
	    }
	}
	return serviceName;
    }

    /**
     * Always reads the new binding, so this is only called for add and change events. Example: for
     * serviceName "Video" and binding name "serviceName=Video,ou=gold", the 18-character prefix
     * "serviceName=Video," is cut off, giving "ou=gold,<localityDn>,<baseDn>".
     */
    private final String getServiceScope(NamingEvent event, String serviceName)
    {
	Binding binding = event.getNewBinding();
	String serviceScope = null;
	try
	{
	    serviceScope = DN.trimSpaces(binding.getName());
	}
	catch(InvalidNameException ine)
	{
	    if(debugLog.isActive())
	    {
		debugLog.println
		    ("Failed to trim spaces while getting the service scope after a service object change notification: " + ine);
	    }
	    // Falls back to the raw name when trimming fails, so the prefix cut below can still work
	    // on unspaced names.
	    serviceScope = binding.getName();
	}
	String scope = "serviceName=" + serviceName;
	// An entry exactly at serviceName=<name>, compared case-insensitively, has no scope part, so
	// null is returned instead of cutting past the end of the string.
	if(serviceScope.equalsIgnoreCase(scope))
	{
	    return null;
	}
	String prefix = "serviceName=" + serviceName + ',';
	return serviceScope.substring(prefix.length()) + ',' + localityDn + ',' + baseDn;
    }

    /**
     * Reschedules interim updates on every service session of every active subscription for users
     * whose interval is unset or comes from serviceScope. Users whose interval is inherited from
     * another scope keep their schedule.
     */
    private final void rescheduleInterimUpdates(String serviceName,
						String serviceScope)
    {
	Service loadedService =
	    AccessManager.getAccessManager().getService(serviceName);
	List users = UserManager.getInstance().getUsersByActiveService(serviceName);
	Iterator iter = users.iterator();
	while(iter.hasNext())
	{
	    UserSession cached = (UserSession)iter.next();
	    UserSession session = 
		UserManager.getInstance().getByPAP(cached.getPAP(),true);
	    if(session == null)
	    {
		continue;
	    }
	    Long timeOut = (Long)loadedService.
		getFieldByScopes("radiusAcctInterimInterval",
				 session.getScopes());
	    
	    if(timeOut == null ||  loadedService.usedAttributeIsFromScope
		   ("radiusAcctInterimInterval", serviceScope, session))
	    {
		Set activeSubscriptions = 
		    session.getActiveSubscriptionNames(serviceName);
		Iterator subscriptions = activeSubscriptions.iterator();
		while(subscriptions.hasNext())
		{
		    String subscriptionName = (String)subscriptions.next();
		    Set sharedSessions = 
			session.getSessionNames(subscriptionName);
		    Iterator sessions = sharedSessions.iterator();
		    while(sessions.hasNext())
		    {
			ServiceSession serSession = 
			    session.getServiceSession(subscriptionName, 
						      (String)sessions.next());
			if(serSession != null) {
			    serSession.rescheduleInterim();
			}
		    }
		}
	    }
	}
    }

    /**
     * Applies a changed sspSessionTimeOut to active sessions of users whose value comes from
     * serviceScope. Users with no value for their scopes keep -1 and are skipped.
     */
    private final void updateSessionTimeouts(String serviceName,
						String serviceScope)
    {
	Service loadedService =
	    AccessManager.getAccessManager().getService(serviceName);
	List users = UserManager.getInstance().getUsersByActiveService(serviceName);
	Iterator iter = users.iterator();
	while(iter.hasNext())
	{
	    UserSession cached = (UserSession)iter.next();
	    UserSession session = 
		UserManager.getInstance().getByPAP(cached.getPAP(),true);
	    if(session == null)
	    {
		continue;
	    }
	    int seconds = -1;
	    Object obj = loadedService.
		getFieldByScopes("sspSessionTimeOut",
				 session.getScopes());
	    if(obj != null)
	    {
		// The field is cast to Long, so the service must store this attribute as a Long.
		seconds = ((Long)obj).intValue();
	    }
	    if(loadedService.usedAttributeIsFromScope
		   ("sspSessionTimeOut", serviceScope, session))
	    {
		if(seconds > -1)
		{		
		    Collection sharedSessions = 
			session.getServiceSessionsGivenServiceName(serviceName);
		    Iterator sessions = sharedSessions.iterator();
		    while(sessions.hasNext())
		    {
			ServiceSession serSession = 
			    (ServiceSession)sessions.next();
			int remainSessTime = 
			    serSession.getRemainingSessionTime();
			// Elapsed time is in whole seconds, using integer division of the milliseconds since
			// the session start time.
			int elapsed = (int)((System.currentTimeMillis() - 
			    serSession.getStartTime())/1000);
			// only shorten a limited remaining time
			if(seconds-elapsed >= remainSessTime 
			   && remainSessTime != -1)
			{
			    continue;
			}
			serSession.setSessionTimeout(seconds);
		    }
		}
	    }
	}
    }

    /**
     * Builds a scope string from the binding name. Names without an "l=" component get scopeSuffix
     * appended, and the others get localityDn appended. The result is normalized by the services
     * DB against baseDn.
     */
    private final String getServiceLocation(NamingEvent evt, 
					    boolean newBinding)
    {
	Binding binding = null;
	if(newBinding)
	{
	    binding = evt.getNewBinding();
	}
	else
	{
	    binding = evt.getOldBinding();
	}
	String name = binding.getName();
	String location = null;
	if(name.indexOf("l=") == -1)
	{
	    location = name + ',' + scopeSuffix;
	}
	else
	{
	    location = name + ',' + localityDn;
	}
	return AccessManager.getAccessManager().getServicesDB().getScopeDnString
	    (location, false, baseDn);
    }

    /**
     * Handles removal of one service location. Returns early when the service is not loaded or the
     * location cannot be removed. If the whole service disappears, every known session is stopped.
     * Otherwise, active sessions in the affected scope are stopped and those still available are
     * restarted.
     */
    private final void removeService(String serviceName,
				     String location)
    {
	Service loadedService = ServiceManager.getLoadedServiceManager().getService(serviceName);
	if(loadedService == null)
	{
	    if(debugLog.isActive())
	    {
		debugLog.println("Service Object Removed event. The service " + 
				 serviceName + " is not loaded to SAE. Will ignore the event.");
	    }
	    return;
	}
	// The user-to-subscription-to-session-name map is captured before the location is removed,
	// while the service's subscriptions can still be listed. deactivateSessions then works from
	// this snapshot.
	Map userToSubscriptions = new HashMap();
	List users = 
	    UserManager.getInstance().getUsersByService(serviceName, true);
	Iterator iter = users.iterator();
	while(iter.hasNext())
	{
	    UserSession cached = (UserSession)iter.next();
	    Map subscriptionToSessions = new HashMap();
	    userToSubscriptions.put(cached, subscriptionToSessions);
	    Set serviceSubscriptions = 
		cached.getSubscriptionNames(serviceName, true, false);
	    Iterator iter2 = serviceSubscriptions.iterator();
	    while(iter2.hasNext())
	    {
		String subscription = (String)iter2.next();
		Set sessions = cached.getSessionNames(subscription);
		subscriptionToSessions.put(subscription, sessions);
	    }
	}
	try
	{
	    ServiceManager.getLoadedServiceManager().removeServiceLocation(serviceName, location);
	}
	catch(SSG_Exception exc)
	{
	    if(debugLog.isActive())
	    {
		debugLog.println("Failed to remove service " +
				 serviceName + " from location " +
				 location + ": " + exc.getMessage());
	    }
	    return;
	}
	// A null lookup after removal means that location was the service's last one.
	Service edited = ServiceManager.getLoadedServiceManager().getService(serviceName);
	if(edited == null)
	{
	    deactivateSessions(serviceName, userToSubscriptions);
	}
	else
	{
	    List userSessions = 
		UserManager.getInstance().
		getUsersByActiveService(serviceName);
	    if(userSessions.isEmpty())
	    {
		return;
	    }
	    iter = userSessions.iterator();
	    while(iter.hasNext())
	    {
		UserSession cached = (UserSession)iter.next();
		UserSession session = 
		    UserManager.getInstance().getByPAP(cached.getPAP(),true);
		if(session == null)
		{
		    continue;
		}
		SortedSet scopes = session.getScopes();
		if(location != "@generic")
		{
		    Scope scope  = 
			AccessManager.getAccessManager().getLoadedScopes().
			getScope(location);
		    if(scopes == null || !scopes.contains(scope))
		    {
			continue;
		    }
		}
		// Requests and result lists are built per user, so each user is stopped and restarted
		// before the next user is handled.
		Set<ServiceStartRequest> requests = new HashSet<ServiceStartRequest>();
		Set reactivatSession=new HashSet();
		// Shared by all stop requests of this user and read back after the barrier under the user
		// session key, where it holds the list of stopped service sessions.
		Map isActiveFalse = Collections.synchronizedMap(new HashMap());
		// Availability is taken from the edited definition before stopping, and it decides whether
		// the stopped sessions may be restarted.
		boolean available=edited.isCurrentlyAvailable(scopes);
		Set subscriptions = 
		    session.getActiveSubscriptionNames(serviceName);
		Iterator iter2 = subscriptions.iterator();
		while(iter2.hasNext())
		{
		    String subscriptionName = (String)iter2.next();
		    requests.add(new ServiceStartRequest(session, 
							 subscriptionName, 
							 6,
							 true, 
							 isActiveFalse));
		}
		if(!requests.isEmpty())
		{
		    ActivationBarrier barrier = 
			new ActivationBarrier(requests);
		    barrier.awaitAll();
		} 
		List stopSessions = (List)isActiveFalse.get(session);
		// Nothing is restarted when no sessions were reported, or when the edited service is
		// unavailable for this user's scopes.
		if(stopSessions==null||stopSessions.isEmpty()||!available){
		    continue;
		}
		Iterator sessIter=stopSessions.iterator();
		while(sessIter.hasNext()){
		    ServiceSession sSession=(ServiceSession)sessIter.next();
		    boolean reactivating=
			session.isBackgroundReactivationScheduled(sSession.getSubscriptionName(),sSession.getSessionName());
		    // A session that is active again or already queued for background reactivation is not
		    // started a second time.
		    if(session.getServiceSession(sSession.getSubscriptionName(),sSession.getSessionName())!=null||reactivating){
			continue;
		    }
		    ServiceSessionAttributes newAttr=sSession.getAttrClone();
		    // The restarted session copies the old attributes but only gets the time that was
		    // left, so it does not gain a full new timeout.
		    newAttr.setSessionTimeout(sSession.getRemainingSessionTime());
		    reactivatSession.add(new AttributedServiceSession(session,sSession.getSubscriptionName(),
							       sSession.getSessionName(),newAttr,1));		
		    
		}
		if(!reactivatSession.isEmpty()){
		    ActivationBarrier barrier=
			new ActivationBarrier(reactivatSession);
		    barrier.awaitAll();
		}
	    }
	}
    }
    
    /**
     * Applies fragment changes to every service session of this service, for users whose
     * serviceFragment value comes from serviceScope. Each such session is cast to
     * AggregateServiceSession, so the service must be an aggregate type.
     */
    private final void updateAggregateFragments(String serviceName,
					    String serviceScope,
					    Set addedFragments,
					    Set removedFragments)
    {
	Service loadedService =
	    AccessManager.getAccessManager().getService(serviceName);
	List users = UserManager.getInstance().getUsersByActiveService(serviceName);
	if(users.isEmpty())
	{
	    return;
	}

	Iterator iter = users.iterator();
	while(iter.hasNext())
	{
	    UserSession cached = (UserSession)iter.next();
	    UserSession session = 
		UserManager.getInstance().getByPAP(cached.getPAP(),true);
	    if(session == null)
	    {
		continue;
	    }
	    if(loadedService.usedAttributeIsFromScope("serviceFragment",
						      serviceScope,session)){
		
		Collection serSessions=session.getServiceSessionsGivenServiceName(serviceName);
		Iterator sersIter=serSessions.iterator();
		AggregateServiceSession	agSession;
		while(sersIter.hasNext()){
		    agSession=(AggregateServiceSession)sersIter.next();
		    // Removals run before additions and also receive the added set. Additions only run
		    // when the added set is non-empty.
		    if(!removedFragments.isEmpty()){
			agSession.processRemovedFragments(removedFragments,addedFragments);
		    }
		    if(!addedFragments.isEmpty()){
			agSession.processAddedFragments(addedFragments);
		    }
		}
	    }
	}
    }

    /**
     * Stops every recorded session and strips each recorded subscription from the user's profile.
     * Pending background activations for the service are cleared first, so none can restart a
     * session after this pass.
     */
    private final void deactivateSessions(String serviceName,
					  Map userToSubscriptions)
    {
	Set<ServiceStartRequest> requests = new HashSet<ServiceStartRequest>();
	Set userKeys = userToSubscriptions.keySet();
	Iterator iter = userKeys.iterator();
	while(iter.hasNext())
	{
	    UserSession cached = (UserSession)iter.next();
	    // Users whose live session no longer exists are skipped entirely, including the profile
	    // cleanup.
	    UserSession session = 
		UserManager.getInstance().getByPAP(cached.getPAP(),true);
	    if(session == null)
	    {
		continue;
	    }
	    session.removeBackgroundActivationsGivenService(serviceName);
	    Map subscriptionToSessions = 
		(Map)userToSubscriptions.get(cached);
	    Set keys = subscriptionToSessions.keySet();
	    Iterator iter2 = keys.iterator();
	    while(iter2.hasNext())
	    {
		String subscription = (String)iter2.next();
		Set subSessions = (Set)subscriptionToSessions.get(subscription);
		Iterator iter3 = subSessions.iterator();
		while(iter3.hasNext())
		{
		    String subSession = (String)iter3.next();
		    // One request is built per recorded session name, using the five-argument constructor
		    // with the numbers 6 and 1.
		    requests.add(new ServiceStartRequest(session,
							 subscription,
							 subSession,
							 6,
							 1));
		}
		// Walks the profile chain through getParent, removing the subscription from each level's
		// DN until no parent is left.
		UserProfile profileState = session.getLdapState();
		while(profileState != null)
		{
		    UserManager.getInstance().
			removeSubscriptionFromUserProfile(profileState.getUserDn(),
							  subscription);
		    profileState = profileState.getParent();
		}
		
	    }
	}
	// Stop requests for all users are issued together through a single barrier, after all profile
	// updates.
	if(!requests.isEmpty())
	{
	    ActivationBarrier barrier = 
		new ActivationBarrier(requests);
	    barrier.awaitAll();
	}
    }
    
    /**
     * Takes the same subscription snapshot as removeService, stops those sessions, and then drops
     * the service from the loaded service manager.
     */
    private final void handleServiceTypeChange(String serviceName)
    {
	if(debugLog.isActive())
	{
	    debugLog.println("Service type for service: [" + serviceName +
			     "] was changed. Will deactivate all active sessions and " +
			     "remove service from SAE.");
	}
	Map userToSubscriptions = new HashMap();
	List users = 
	    UserManager.getInstance().getUsersByService(serviceName, true);
	Iterator iter = users.iterator();
	while(iter.hasNext())
	{
	    UserSession cached = (UserSession)iter.next();
	    Map subscriptionToSessions = new HashMap();
	    userToSubscriptions.put(cached, subscriptionToSessions);
	    Set serviceSubscriptions = 
		cached.getSubscriptionNames(serviceName, true, false);
	    Iterator iter2 = serviceSubscriptions.iterator();
	    while(iter2.hasNext())
	    {
		String subscription = (String)iter2.next();
		Set sessions = cached.getSessionNames(subscription);
		subscriptionToSessions.put(subscription, sessions);
	    }
	}
	deactivateSessions(serviceName, userToSubscriptions);
	ServiceManager.getLoadedServiceManager().removeService(serviceName);
    }

    /**
     * Set once at construction; they supply the DN suffixes used by getServiceScope and
     * getServiceLocation.
     */
    private String localityDn = null;
    private String baseDn = null;
    private String scopeSuffix = null;
    /**
     * The codes from sessionsNeedReactivation index this array directly, so a code is only valid
     * from 0 to 15; it is used only for debug messages.
     */
    private static String[] reactivationMessages = {
	"Nothing will be done."/*0*/,
	"Will check need of sessions reactivation. An attribute that can cause session reactivation has been changed."/*1*/,
	"Activate sessions: 'Permanent' attribute was set to 'true'."/*2*/,
	"Deactivate sessions: 'Permanent' or 'Available' attribute was set to 'false'."/*3*/,
	"Activate sessions and check need of sessions reactivation (for the already active ones): 'Permanent' attribute was set to 'true' and an attribute that can cause session reactivation has been changed."/*4*/,
	"Will just update SAE with the new service definition. Not necessary to check need of sessions reactivation."/*5*/,
	"Will update SAE with the new service definition and update interim interval for active sessions."/*6*/,
	"Will update SAE with the new service definition and update session timeout for active sessions."/*7*/,
	"Will update SAE with the new service definition, update interim interval and session timeout for active sessions"/*8*/,
	"Will activate subscriptions marked as 'AOL' and subscriptions to 'Permanent' service: 'Available' attribute was set to 'true'."/*9*/,
	"Will activate subscriptions marked as 'AOL', subscriptions to 'Permanent' service and check need of sessions reactivation (for the already active ones): 'Available' attribute was set to 'true' and an attribute that can cause session reactivation has been changed."/*10*/,
	"Will verify the need of sessions activation: 'Permanent' attribute was set to 'empty value' and previous value was 'false'."/*11*/,
	"Will verify the need of sessions activation and check need of sessions reactivation (for the already active ones): 'Permanent' attribute was set to 'empty value', previous value was 'false' and an attribute that can cause session reactivation has been changed."/*12*/,
	"Will verify the need of sessions deactivation: 'Permanent' attribute was set to 'empty value' and previous value was 'true'."/*13*/,
	"Will verify the need of sessions deactivation and check need of sessions reactivation (for the already active ones): 'Permanent' attribute was set to 'empty value', previous value was 'true' and an attribute that can cause session reactivation has been changed."/*14*/,
	"Will deactivate sessions and remove the service from SAE: the 'type' of service has been changed."/*15*/};

    public ServiceLdapListener(String scopeSuffix, String localityDn, String baseDn){
	this.scopeSuffix = scopeSuffix;
	this.localityDn = localityDn;
	this.baseDn = baseDn;
    }
}
