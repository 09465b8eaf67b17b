/*
 * Presents one user's subscription to one service as a bean for portal callers. The user (session
 * ID, IP or DN) and the service name are set first, and most other methods throw
 * IllegalStateException until both report initialized. Plain setters stage values in a
 * ServiceSessionAttributes object, which setActive and modify later hand to the user session. The
 * matching getters read the live ServiceSession found under the session key, which is the service
 * name plus an optional session name. Trigger and persistence methods write the user directory
 * through AccessManager first and then the in-memory UserSession. The setSubscription* group only
 * stages values that getSubscriptionAttributes lays over a default attribute map.
 */
package net.jalnero.smgt.sae.portal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.naming.NamingException;

import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.lib.subst.SubstEngineFactory;
import net.jalnero.smgt.lib.subst.Substitution;
import net.jalnero.smgt.lib.subst.SubstitutionFormatException;
import net.jalnero.smgt.lib.util.DN;
import net.jalnero.smgt.sae.Main;
import net.jalnero.smgt.sae.accessmgr.AccessManager;
import net.jalnero.smgt.sae.accounting.AccountingData2;
import net.jalnero.smgt.sae.datamgr.UserDataManager;
import net.jalnero.smgt.sae.datamgr.UserLDAPDataManager;
import net.jalnero.smgt.sae.datamgr.DataManagerException;
import net.jalnero.smgt.sae.router.ConfiguredRouterException;
import net.jalnero.smgt.sae.router.RouterException;
import net.jalnero.smgt.sae.session.AttributeMap;
import net.jalnero.smgt.sae.session.ServiceSession;
import net.jalnero.smgt.sae.session.ServiceSessionAttributes;
import net.jalnero.smgt.sae.session.UserSession;
import net.jalnero.smgt.sae.session.ServiceSessionActionException;
import net.jalnero.smgt.sae.session.ServiceSessionStateException;
import net.jalnero.smgt.sae.session.ServiceSessionConfigException;
import net.jalnero.smgt.sae.user.UserProfile;
import net.jalnero.smgt.sae.user.ServiceProfile;
import net.jalnero.smgt.sae.util.SSG_Exception;

public class Subscription {

	//------------------------------------------------------------------------
	// Constants
	//------------------------------------------------------------------------

	public static final String DEFAULT_SESSION_NAME = "default";
	/**
	 * The two trigger values that setActivationTrigger accepts. MANUAL is stored as the sspAction
	 * value DEF_ACTION, and ACTIVATE_ON_LOGIN is stored under its own name.
	 */
	public static final String MANUAL = "MANUAL";
	public static final String ACTIVATE_ON_LOGIN = "ACTIVATE_ON_LOGIN";
	
	/**
	 * Values for the addBackgroundRetry argument of setActive. The one-argument setActive chooses
	 * between them from the background flag.
	 */
	public static final int NO_BACKGROUND_RETRY = 0;
	public static final int ADD_BACKGROUND_RETRY = 1;
	public static final int IGNORE_REASON = -1; 

	//------------------------------------------------------------------------
	// Class Variables
	//------------------------------------------------------------------------
	private static LogWriter logger = LogWriter.getLogWriter("Portal API", (byte) 50);
    /**
     * Always empty and unmodifiable. getDeprecatedProperties hands out this same instance on every
     * call.
     */
    private static final Set deprecatedProperties = Collections.unmodifiableSet(new HashSet());

    //------------------------------------------------------------------------
	// Components
	//------------------------------------------------------------------------

	private User user;

	/**
	 * Created with the same User instance that the user field holds, in both constructors.
	 */
	private Service service;

	/**
	 * Staged session settings. Setters write here, and setActive, modify and setPersistentSession
	 * read them. The matching getters read the running session's attributes instead, so a value
	 * set here is not visible through them until a session is started or modified.
	 */
	private ServiceSessionAttributes attributes;
	/**
	 * Starts as DEFAULT_SESSION_NAME. Together with the service name it forms the session key used
	 * for every service-session, accounting and persistent-session lookup.
	 */
	private String sessionName;
	
	/**
	 * This field and the four below are only staged for getSubscriptionAttributes and stay null
	 * until set. The activation and persistence paths never read them.
	 */
	private String subscriptionStatus;
	private Integer activationOrder;
	
	private String deleted;
	private String[] substitutions;
	private String activationTrigger;
	
	/**
	 * Picks NO_BACKGROUND_RETRY or ADD_BACKGROUND_RETRY for the one-argument setActive.
	 */
	private boolean background;
	/**
	 * When true, the persistence methods build on persistentParams rather than a fresh map, and
	 * setPersistentActivation keeps its map in persistentParams instead of writing it to the
	 * directory.
	 */
	private boolean corbaCall;
	private HashMap persistentParams;

	//------------------------------------------------------------------------
	// Methods
	//------------------------------------------------------------------------

	public void setSessionId(String id) throws UnknownUserException {
		user.setSessionId(id);
	}

	/**
	 * Gets session ID for the user.
	 * 
	 * @return				ServiceManager session ID of user.
	 */

	public String getSessionId() {
		// Checks only the user half, so the session ID can be read before a service name has been
		// set.
		if(!user.isInitialized())
			throw new IllegalStateException("Rejected attempt to access Subscription bean" +
			                                " before it is initialized.");
		
		return user.getSessionId();
	}
	
	/**
	 * Returns null when no service session is running under the current session key.
	 */
	public String getRadiusSessionId() throws UnknownUserException, NonUniqueUserException {
		ServiceSession ss = getServiceSession();
		if(ss != null)
			return ss.getRadiusSessionId();
		return null;
	}
	
	/**
	 * Sets IP address for the user.
	 *				
	 * @param		ip		IP address for user
	 */

	public void setUserIp(String ip) throws UnknownUserException {
		// The user is updated first, and the Service copy is only updated if the getLocationName
		// lookup below does not throw. An unknown user therefore leaves the service with its
		// previous address, while a non-unique match is deliberately tolerated.
		user.setUserIp(ip);
		// invoking getLocationName() below triggers UnknownUserException if appropriate
		try {
			user.getLocationName();
		} catch(NonUniqueUserException shouldNotHappen) {
		}
		// also set in Service
		service.setUserIp(ip);
	}

	/**
	 * Gets IP address for the user.
	 * 
	 * @return				IP address for user.
	 */

	public String getUserIp() {
		if(!isInitialized())
			throw new IllegalStateException("Rejected attempt to access Subscription bean" +
			                                " before it is initialized.");
		return user.getUserIp();
	}

	/**
	 * Sets DN of user.
	 * 
	 * @param 		dn		DN of user.
	 */

	public void setUserDn(String dn) throws UnknownUserException, NonUniqueUserException {
		// Unlike setUserIp, both UnknownUserException and NonUniqueUserException from the lookup
		// propagate, and either one leaves the Service copy of the DN unchanged.
		user.setUserDn(dn);
		// invoking getLocationName() below triggers exceptions if appropriate
		user.getLocationName();
		// also set in Service
		service.setUserDn(dn);
	}

	/**
	 * Gets DN of user.
	 * 
	 * @return				DN of user.
	 */

	public String getUserDn() {
		if(!isInitialized())
			throw new IllegalStateException("Rejected attempt to access Subscription bean" +
			                                " before it is initialized.");
		return user.getUserDn();
	}

	public void setServiceName(String name) throws UnknownServiceException {
		service.setServiceName(name);
	}
	
	/**
	 * Package-private accessor for the service; the policy, operational and runtime parameter
	 * getters below pass it to the policy engine.
	 */
	net.jalnero.smgt.sae.service.Service getService() throws UnknownServiceException {
		if(!isInitialized())
			throw new IllegalStateException("Rejected attempt to access Subscription bean" +
			                                " before it is initialized.");
		return service.getInitializedService();
	}

	public String getServiceName() {
		if(!isInitialized())
			throw new IllegalStateException("Rejected attempt to access Subscription bean" +
			                                " before it is initialized.");
		return service.getServiceName();
	}

	public String getSubscriptionName() {
		if(!isInitialized())
			throw new IllegalStateException("Rejected attempt to access Subscription bean" +
			                                " before it is initialized.");
		// this invocation shouldn't cause any exceptions, since the above init check
		// ensures that the serviceName property is non-null
		return service.requireServiceName();
	}
	
	/**
	 * Requires an existing subscription and returns the multiple-subscription suffix recorded in
	 * its profile.
	 */
	public String getMultiSubscriptionName() throws
		UnknownUserException, NonUniqueUserException, UnknownSubscriptionException 
	{
		if(!isInitialized())
			throw new IllegalStateException("Rejected attempt to access Subscription bean" +
			                                " before it is initialized.");
		ServiceProfile profile = getSubscription();
		return profile.getMultipleSubscriptionSuffix();
	}

	/**
	 * Sets the session for the specific Service
	 * 
	 * @param		name		session name for the specific service
	 */

	public void setSessionName(String name) {
		// The error message embeds toString(), which queries session state only when the bean is
		// initialized, so this also works on a bean that is still being set up.
		if(name == null || name.length() == 0)
			throw new IllegalArgumentException("Rejected attempt to set the" +
			                                   " sessionName property to a null or zero-length String" +
			                                   " in the following Subscription bean:\n" +
			                                   toString());
		sessionName = name;
	}
	
	/**
	 * Gets the session for the specific service.
	 *
	 * @return				sessionName corresponding to the specific service.
	 */
	
	public String getSessionName() {
		return sessionName;
	}
	
	/**
	 * Returns whether the bean has enough information to perform an operation:
	 * 	-    The sessionId and userIp of the user
	 *      -    The serviceName.
	 * 
	 * @return				true if sufficiently initialized, false otherwise.
	 */

	public boolean isInitialized() {
		boolean initialized = false;
		
		if(user.isInitialized() && service.isInitialized()) {
			initialized = true;
		}

		return initialized;
	}

	/**
	 * Returns whether this subscription is currently suspended.
	 * 
	 * @return				True if the subscription is suspended, false otherwise.
	 */

	public boolean isSuspended() throws UnknownUserException, NonUniqueUserException,
		UnknownSubscriptionException {
		// Any sspState other than SUBSCRIBED, compared without regard to case, counts as
		// suspended. For example, "subscribed" gives false and "SUSPENDED" gives true.
		boolean suspended = !((String) getSubscription().getAttribute("sspState"))
			.equalsIgnoreCase("SUBSCRIBED");
		return suspended;
	}

	/**
	 *  Return whether the service is currently available to this user.
	 */

	public boolean isCurrentlyAvailable() throws UnknownUserException,
		UnknownSubscriptionException, NonUniqueUserException
	{
		// Skips the initialization check and looks the service up in AccessManager by name. An
		// unknown service is reported as unavailable rather than thrown, and availability is
		// judged against the user session's current scopes.
		net.jalnero.smgt.sae.service.Service saeService =
			AccessManager.getAccessManager().getService(service.getServiceName());
		if(saeService == null)
			return false;

		return saeService.isCurrentlyAvailable(user.getUserSession().getScopes());
	}

	public Usage getUsage() throws UnknownUserException, NonUniqueUserException,
		UnknownSubscriptionException, UnknownServiceException {
		if(!isInitialized())
			throw new IllegalStateException("Rejected attempt to access Subscription bean" +
			                                " before it is initialized.");
		
		// throws UnknownSubscriptionException if the user has no such subscription
		getSubscription();

		// Accounting is keyed by the session key, so a named session reports its own figures
		// rather than those of the default session. Null means the user session holds no
		// accounting for that key.
		AccountingData2 a = user.getUserSession().getLatestAccounting(getSessionKey());

		if(a == null)
			return null;

		// The router-side 'out' counters become the bytes and packets sent to the user, and the
		// 'in' counters become those received from the user.
		long creationTime = a.getCreationTime();
		long outOctets = a.getBytesOut() & -1;
		long inOctets = a.getBytesIn() & -1;
		long inPackets = a.getPacketsIn() & -1;
		long outPackets = a.getPacketsOut() & -1;

		Usage u = new Usage();
		u.setCollectionTime(creationTime);
		u.setBytesToUser(outOctets);
		u.setBytesFromUser(inOctets);
		u.setPacketsToUser(outPackets);
		u.setPacketsFromUser(inPackets);
		u.setOperational(a.isActive());
		return u;
	}

	/**
	 * Gets the duration for which this service has been active for the user.
	 *
	 * @return				Duration for which this service has been active for the user, in milliseconds.
	 *						This method returns 0 if the service is not currently active for the user.
	 */

	public long getDurationActive() throws UnknownUserException, NonUniqueUserException,
		UnknownSubscriptionException {
		ServiceSession ss = getServiceSession();
		long duration;
		if(ss == null)
			duration = 0;
		else {
			// Both values are in milliseconds, so a session whose start time lies 90000 ms in the
			// past reports 90000.
			duration = System.currentTimeMillis() - ss.getStartTime();
		}
		return duration;
	}

	public Object getAttribute(String name) throws UnknownUserException, NonUniqueUserException,
		UnknownSubscriptionException {
		// Reads from the subscription profile, not from the running session, so it fails with
		// UnknownSubscriptionException when the user has no such subscription.
		return getSubscription().getAttribute(name);
	}

	public void setSubstitutions(String[] substitutions)
		throws UnknownUserException, NonUniqueUserException, UnknownSubscriptionException {
		List substObjs;
		try {
			// All strings are parsed and then validated before the list is stored. A
			// SubstitutionFormatException is turned into an IllegalArgumentException and leaves
			// the staged substitutions as they were.
			substObjs = SubstEngineFactory.anInstance().createSubstitutions(substitutions);
			for(Iterator iter = substObjs.iterator(); iter.hasNext(); )
				((Substitution)iter.next()).validate();
			attributes.setSubstitutions(substObjs);
		} catch(SubstitutionFormatException sfe) {
			throw new IllegalArgumentException("Unparsable substitutions were specified" +
			                                   " for subscription=" +
			                                   service.requireServiceName() + ", user=" +
			                                   user.getLoginId() + '@' + user.getLoginDomain() +
			                                   ", and session=" + sessionName + ": " +
			                                   substitutions);
		}
	}

	public String[] getSubstitutions() throws UnknownUserException, NonUniqueUserException,
		UnknownSubscriptionException {
		ServiceSession ss = getServiceSession();
		if(ss == null)
			return null;
		// Null from this method means no running session, while an empty array means a running
		// session without substitutions.
		List substObjs = ss.getAttr().getSubstitutionsAsStrings();
		if(substObjs == null)
			return new String[0];
		String[] substitutions = new String[substObjs.size()];
		substObjs.toArray(substitutions);
		return substitutions;
	}

	public void setAcctSessionId(String id) {
		attributes.setAcctSessionId(id);
	}

	public String getAcctSessionId() throws UnknownUserException, NonUniqueUserException {
		ServiceSession ss = getServiceSession();
		if(ss == null)
			return null;
		return ss.getAttr().getAcctSessionId();
	}
	
	/**
	 * Unlike getAcctSessionId, this returns the session's RADIUS session ID, the same value that
	 * getRadiusSessionId returns.
	 */
	public String getServiceSessionAcctSessionId() throws UnknownUserException,
                                                        NonUniqueUserException {
	    ServiceSession ss = getServiceSession();
		if(ss == null)
			return null;
		return ss.getRadiusSessionId();	    
	}
	
	public void setBackground(boolean background){
	    this.background = background;
	}

	public void setSessionTimeout(int duration) {
		// Staged for the next activation. updateSessionTimeout below changes a running session
		// instead.
		attributes.setSessionTimeout(duration);
	}

	public void updateSessionTimeout(int timeout)
		throws UnknownUserException, NonUniqueUserException, UnknownSubscriptionException {
		// Silently does nothing when no session is running, unlike setSessionInterimTime, which
		// throws in that case.
		ServiceSession ss = getServiceSession();
		if(ss == null)
			return;
		ss.updateSessionTimeout(timeout);
	}

	public int getRemainingSessionTime()
		throws UnknownUserException, NonUniqueUserException, UnknownSubscriptionException {
		// Returns 0 both when no session is running and when the session reports no remaining
		// time.
		ServiceSession ss = getServiceSession();
		if(ss == null)
			return 0;
		return ss.getRemainingSessionTime();
	}

	public void setInterimTime(int duration) {
		// Staged only. setSessionInterimTime applies the value to the running session and throws
		// UnknownServiceSessionException when none is running.
		attributes.setInterimTime(duration);
	}

	public void setSessionInterimTime(int duration)
		throws UnknownUserException, NonUniqueUserException, UnknownServiceSessionException {
		ServiceSession ss = getServiceSession();
		if(ss == null)
			throw new UnknownServiceSessionException(this);
		ss.setInterimTime(duration);
	}

	public long getInterimTime() throws UnknownUserException, NonUniqueUserException,
		UnknownSubscriptionException {
		user.getUserSession(); // throws UnknownUserException
		ServiceSession ss = getServiceSession();
		// -1 signals that no session is running, so callers can tell it apart from an interval
		// reported by a session.
		long interimTime;
		if(ss == null)
			interimTime = -1;
		else
			interimTime = ss.getInterimTime();
		return interimTime;
	}

	public void setSessionVolumeQuota(String quota) {
		attributes.setSessionVolumeQuota(quota);
	}

	/**
	 * Applies the quota to the running session. Only the staged value is changed by
	 * setSessionVolumeQuota above.
	 */
	public void setServiceSessionVolumeQuota(String quota)
		throws UnknownUserException, NonUniqueUserException, UnknownServiceSessionException {
		ServiceSession ss = getServiceSession();
		if(ss == null)
			throw new UnknownServiceSessionException(this);
		ss.setSessionVolumeQuota(quota);
	}

	public String getSessionVolumeQuota() throws UnknownUserException, NonUniqueUserException {
		ServiceSession ss = getServiceSession();
		if(ss == null)
			return null;
		return ss.getAttr().getSessionVolumeQuota();
	}

	public void setSubscriptionUsername(String username)
		throws UnknownUserException, NonUniqueUserException, UnknownSubscriptionException {
		// The value is trimmed before it is stored. Null leaves the previously staged username in
		// place.
		if(username != null)
			attributes.setSubscriptionUsername(username.trim());
	}

	public String getSubscriptionUsername()
		throws UnknownUserException, NonUniqueUserException, UnknownSubscriptionException {
		// Returns the staged value, including any domain suffix that setActive appended.
		return attributes.getSubscriptionUsername();
	}

	public void setSubscriptionPassword(String password)
		throws UnknownUserException, NonUniqueUserException, UnknownSubscriptionException {
		// The value is trimmed before it is stored. Null leaves the previously staged password in
		// place.
		if(password != null)
			attributes.setSubscriptionPassword(password.trim());
	}

	public String getSubscriptionPassword()
		throws UnknownUserException, NonUniqueUserException, UnknownSubscriptionException {
		return attributes.getSubscriptionPassword();
	}
	
	public void setActivationTrigger(String trigger) throws UnknownUserException,
		NonUniqueUserException, UnknownSubscriptionException,
        UnknownServiceException, ServiceAuthenticationException, SspException {
		String origThreadName = Thread.currentThread().getName();
		try {
			// The thread is renamed to a fresh session ID plus the method name for the length of
			// the call, and the finally block restores the original name even when an exception is
			// thrown.
			String threadName = Ssp.nextSessionId() + "setActivationTrigger";
			Thread.currentThread().setName(threadName);
			// Setting the trigger that is already in effect returns at once, before the anonymous,
			// authentication and subscription checks run.
			if(trigger.equals(getActivationTrigger()))
				return;
			if(user.isAnonymous())
				throw new ServiceAuthenticationException(this, ServiceAuthenticationException.ANONYMOUS_USER, null);
			// ACTIVATE_ON_LOGIN is refused for services that require authentication, while MANUAL
			// is still allowed for them.
			if(service.isAuthenticationRequired() && trigger.equals(ACTIVATE_ON_LOGIN))
				throw new ServiceAuthenticationException(this, ServiceAuthenticationException.AUTH_PRECLUDES_ACTIVATE_ON_LOGIN, null);
			{
				UserProfile ldapState = user.getUserSession().getLdapState();
				Map subscriptions = ldapState.getSubscriptions();
				// filter subscriptions for scope, since filtered out sub's
				// should not be treated as subscribed
				subscriptions = user.getUserSession().filter(subscriptions);
				// Only a subscription that the user holds directly and that the scope filter keeps
				// may change its trigger. Any other case is reported as INHERITED_SUBSCRIPTION.
				if(!subscriptions.keySet().contains(service.requireServiceName()))
					throw new ServiceAuthenticationException(this, ServiceAuthenticationException.INHERITED_SUBSCRIPTION, null);
			}
			String action;
			if(trigger.equals(MANUAL))
				action = "DEF_ACTION";
			else if(trigger.equals(ACTIVATE_ON_LOGIN)) {
				action = "ACTIVATE_ON_LOGIN";
				// begin check of conflicts with rules defining affected subscriptions
				String serviceName = AccessManager.getAccessManager().getService(service.getServiceName()).getName();
				// A non-null result describes the conflict and is passed into the MUTEX_GROUPS
				// exception.
				String result =
					AccessManager.getAccessManager().blockSetTrigger(serviceName, user.getUserSession());
				if(result != null) {
					throw new ServiceAuthenticationException(this, ServiceAuthenticationException.MUTEX_GROUPS, result);
				}
				// Before this service becomes ACTIVATE_ON_LOGIN, the other services affected by it
				// in the current scopes lose their ACTIVATE_ON_LOGIN setting, in both
				// subscriptions and persistent sessions. A directory failure here aborts the call
				// before this service's own trigger is written.
				Set affectedServiceNames = AccessManager.getAccessManager()
					.getAOLAffectedServiceNames(serviceName, user.getUserSession().getScopes());
				try {
					resetActivationTriggers(affectedServiceNames);
				} catch(DataManagerException dme) {
					SspException se = new SspException
						("Failed to modify activation trigger of Subscription `" +
						 service.requireServiceName() + "' for user `" +
						 user.getLoginId() + '@' + user.getLoginDomain() + "': " + dme);
					se.setCause(dme);
					Exception cause = dme.getContainedException();
					// When the directory failure wraps a NamingException that carries an
					// explanation, that explanation also becomes the web message. Otherwise only
					// the exception text is set.
					if(cause != null && cause instanceof NamingException) {
						String explanation = ((NamingException)cause).getExplanation();
						if(explanation != null) {
							se.setWebMessage
								("Failed to modify activation trigger of Subscription `" +
								 service.requireServiceName() + "' for user `" +
								 user.getLoginId() + '@' + user.getLoginDomain() + "': " + explanation);
						}
					}
					throw se;
				}
			} else
			throw new IllegalArgumentException
				("Illegal attempt to set Subscription bean's activationTrigger property to a" +
				 " value other than Subscription.MANUAL or Subscription.ACTIVATE_ON_LOGIN.");
			
			UserProfile ldapState = user.getUserSession().getLdapState();
			DN userDn = null;
			// userDn stays null when the user session holds no LDAP state.
			if(ldapState != null)
				userDn = ldapState.getUserDn();
			UserDataManager userDb = AccessManager.getAccessManager().getUserDB();
			try {
				// The directory is written before the cached profile, so a failure here leaves the
				// in-memory sspAction unchanged.
				userDb.modifyActionInServiceP(action, userDn, service.requireServiceName());
			} catch(DataManagerException dme) {
				SspException se = new SspException
					("Failed to modify activation trigger of Subscription `" +
					 service.requireServiceName() + "' for user `" +
					 user.getLoginId() + '@' + user.getLoginDomain() + "': " + dme);
				se.setCause(dme);
				Exception cause = dme.getContainedException();
				if(cause != null && cause instanceof NamingException) {
					String explanation = ((NamingException)cause).getExplanation();
					if(explanation != null) {
						se.setWebMessage
							("Failed to modify activation trigger of Subscription `" +
							 service.requireServiceName() + "' for user `" +
							 user.getLoginId() + '@' + user.getLoginDomain() + "': " + explanation);
					}
				}
				throw se;
			}
			
			getSubscription().setAttribute("sspAction", action);
		} finally {
			Thread.currentThread().setName(origThreadName);
		}
	}
	
	public String getActivationTrigger() throws UnknownUserException, NonUniqueUserException,
		UnknownSubscriptionException {
		// Any sspAction other than ACTIVATE_ON_LOGIN (compared without case) maps to MANUAL. For
		// example, "DEF_ACTION" gives MANUAL and "activate_on_login" gives ACTIVATE_ON_LOGIN.
		ServiceProfile profile = getSubscription();
		String action = (String)profile.getAttribute("sspAction");
		String trigger;
		if(action.equalsIgnoreCase("ACTIVATE_ON_LOGIN"))
			trigger = ACTIVATE_ON_LOGIN;
		else
			trigger = MANUAL;
		return trigger;
	}

	public void setActive(boolean onOrOff)
        throws UnknownUserException, NonUniqueUserException, UnknownServiceException,
        UnknownSubscriptionException, ServiceAuthenticationException, OverloadException,
        SspException {

	    // Delegates with tear-down type 1 and a retry mode taken from the background flag.
	    setActive(onOrOff, 1, background ? ADD_BACKGROUND_RETRY :
                                           NO_BACKGROUND_RETRY);
	}

	public void setActive(boolean onOrOff, int tearDownType, int addBackgroundRetry)
		throws UnknownUserException, NonUniqueUserException, UnknownServiceException,
		UnknownSubscriptionException, ServiceAuthenticationException, OverloadException,
		SspException {
		
		String origThreadName = Thread.currentThread().getName();
		try {
			String threadName = Ssp.nextSessionId() + "setActive";
			Thread.currentThread().setName(threadName);
			
			// profile stays null for an aggregate user that has neither a subscription nor a
			// persistent session, and the SUBSCRIBED check further down is skipped in that case.
			ServiceProfile profile = null;
			try {
				profile = getSubscription();
			} catch(UnknownSubscriptionException use) {
				// don't throw use yet: an aggregate user may activate anyway
				boolean isAggregate = isAggregate();
				
				// check if there's a persistent session
				// -- if so, let it be processed by the code below --
				boolean ssgAsk = false;
				UserSession us = user.getUserSession();
				String name = service.requireServiceName();
				
				Map sspAsk;
				// A persistent session stands in for the missing subscription. Its profile is
				// fetched by name, and only for activation do its stored substitutions replace the
				// staged ones.
				if((sspAsk = us.getPersistentSession(name)) == null)
					ssgAsk = true;
				else {
					profile = us.getSubscription(name);
					// don't set session attrs if this is a deactivation call
					if(onOrOff) {
						List v = (List) sspAsk.get("substitutions");
						if(v != null)
							attributes.setSubstitutions(v);
					}
				}
				// Deactivation always proceeds from here, and so does activation for an aggregate
				// user. Only an activation by a non-aggregate user with neither a subscription nor
				// a persistent session fails.
				if(ssgAsk && !isAggregate && onOrOff) {
					// neither subscribed nor persistent, so activation fails
					throw use;
				}
			}
			// When the session is already in the requested state, the call normally returns
			// without doing anything. It carries on only when the user session has a background
			// deactivation scheduled (for activation), or a background activation or reactivation
			// scheduled (for deactivation).
			if(isActive() == onOrOff) {
			    UserSession userSession = user.getUserSession();
			    
			    if (onOrOff)
			    {
			    	if (!userSession.isBackgroundDeactivationScheduled(service.requireServiceName(),
			    					                                   sessionName))
			    	{
			    		return;
			    	}
			    }
			    else
			    {
			    	boolean isBackgroundActivationScheduled = 
			    		userSession.isBackgroundActivationScheduled(service.requireServiceName(),
			    								                    sessionName);
			    	
			    	boolean isBackgroundReactivationScheduled = 
			    		userSession.isBackgroundReactivationScheduled(service.requireServiceName(),
	        					                                      sessionName);
			    	
			    	if (!isBackgroundActivationScheduled && !isBackgroundReactivationScheduled)
			    	{
			    		return;
			    	}
			    }
			}
			
			getSessionKey();
			
			//make sure the service is not filtered out given the current scopes
			if(user.getUserSession().subscriptionIsFilteredOut(service.requireServiceName()))
				throw
					new ServiceAuthenticationException
					(this, ServiceAuthenticationException.FILTERED_OUT, null);
			
			// Services marked activate-only refuse deactivation. A successful stopService returns
			// without reaching the activation code below.
			if(!onOrOff) {
				if(service.isActivateOnly())
					throw
						new ServiceAuthenticationException
						(this, ServiceAuthenticationException.ACTIVATE_ONLY, null);
				try {
					user.getUserSession().stopService(service.requireServiceName(), sessionName,
					                                  tearDownType, addBackgroundRetry);
					return;
				} catch(SSG_Exception ssgE) {
				    
				    // Only a ServiceSessionActionException that wraps a transient RouterException
				    // becomes TRANSIENT_EXCEPTION. Every other failure is wrapped as an
				    // SspException whose message names the session unless it is the default one.
				    if(ssgE instanceof ServiceSessionActionException)
				    {
				    	Exception containedException = ssgE.getContainedException() ;
					
				    	if(containedException != null &&
				    	   containedException instanceof RouterException &&
				    	   ((RouterException)containedException).isTransient())
				    		throw  new ServiceAuthenticationException
                                (this, ServiceAuthenticationException.TRANSIENT_EXCEPTION,
                                 ssgE.getMessage());
				    }
				    
					SspException se;
					if(DEFAULT_SESSION_NAME.equals(sessionName))
						se = new SspException
							("Failed to deactivate service `" + service.requireServiceName() +
							 "' for user `" + user.getLoginId() + '@' + user.getLoginDomain() +
							 "':\n" + ssgE.getMessage());
					else
						se = new SspException
							("Failed to deactivate service `" + service.requireServiceName() +
							 "', session '" + sessionName + "' for user `" +
							 user.getLoginId() + '@' + user.getLoginDomain() +
							 "':\n" + ssgE.getMessage());
					se.setCause(ssgE);
					throw se;
				}
			} // end of not-activated code

			// activation code begins
			
			if(profile != null &&
			   !((String) profile.getAttribute("sspState"))
			   .equalsIgnoreCase("SUBSCRIBED"))
				throw new UnknownSubscriptionException(this);
			// By this point any profile that was found is SUBSCRIBED, and activation goes through
			// startService with the staged attributes.
			try {
				if(service.isAuthenticationRequired()) {
					String domainName = service.getDomainName();
					// For services that require authentication, a username without '@' gets the
					// service's domain appended: "u1" with domain "d1" becomes "u1@d1". The staged
					// value itself is changed, so later calls see the suffixed name.
					if(domainName != null && attributes.getSubscriptionUsername().indexOf("@") < 0){
						attributes.setSubscriptionUsername(attributes.getSubscriptionUsername() + '@' + domainName);
					}
				}
				
				user.getUserSession()
				    .startService(getSubscriptionName(), sessionName, attributes, addBackgroundRetry);
			} catch(SSG_Exception ssgE) {

				// Failures are mapped as follows: a configuration conflict becomes MUTEX_GROUPS,
				// and a session-state error becomes SERVICE_AUTHORIZATION, or TRANSIENT_EXCEPTION
				// when it wraps a transient RouterException. ConfiguredRouterException becomes
				// OverloadException, and anything else becomes SspException.
				if(ssgE instanceof ServiceSessionConfigException) {
					throw
						new ServiceAuthenticationException
						(this, ServiceAuthenticationException.MUTEX_GROUPS,
						 ssgE.getMessage());
				} else if(ssgE instanceof ServiceSessionStateException) {

					Exception cause = ssgE.getContainedException();
					int exCode = ServiceAuthenticationException.SERVICE_AUTHORIZATION;
					if(cause != null && cause instanceof RouterException
						&& ((RouterException)cause).isTransient())
					    exCode = ServiceAuthenticationException.TRANSIENT_EXCEPTION;

					throw
                        new ServiceAuthenticationException
						(this, exCode,
						 ssgE.getMessage());
				} else if(ssgE instanceof ConfiguredRouterException) {
					throw new OverloadException(ssgE.getMessage());
				} else {
					SspException se;
					if(DEFAULT_SESSION_NAME.equals(sessionName))
						se = new SspException
							("Failed to activate service `" + service.requireServiceName() +
							 "' for user `" + user.getLoginId() + '@' + user.getLoginDomain() +
							 "':\n" + ssgE.getMessage());
					else
						se = new SspException
							("Failed to activate service `" + service.requireServiceName() +
							 "', session `" + sessionName + "' for user `" +
							 user.getLoginId() + '@' + user.getLoginDomain() +
							 "':\n" + ssgE.getMessage());
					se.setCause(ssgE);
					throw se;
				}
			}

		} finally {
			Thread.currentThread().setName(origThreadName);
		}
	}

	public void modify()
		throws UnknownUserException, NonUniqueUserException, UnknownServiceException,
		UnknownSubscriptionException, UnknownServiceSessionException, 
		ServiceAuthenticationException, OverloadException, SspException {
		String origThreadName = Thread.currentThread().getName();
		try {
			// The thread is renamed and later restored, just as in setActive and
			// setActivationTrigger.
			String threadName = Ssp.nextSessionId() + "modify";
			Thread.currentThread().setName(threadName);
			
			try {
				getSubscription();
			} catch(UnknownSubscriptionException use) {
				// if user is in SSP, don't throw exception
				UserSession us = user.getUserSession();
				String name = service.requireServiceName();
				// A persistent session under the service name stands in for a missing
				// subscription, as in setActive.
				if(us.getPersistentSession(name) == null)
					throw use;
				else
					us.getSubscription(name);
			}

			// Services of type ISP (compared without case) never accept session modification.
			if("ISP".equalsIgnoreCase(service.getType()))
				throw
					new ServiceAuthenticationException
					(this, ServiceAuthenticationException.NO_SESSION_MODIFICATION, null);
			
			if(!isActive())
				throw new UnknownServiceSessionException(this);
			try {
				// Sends the whole staged attribute object to the running session under the current
				// session key.
				getServiceSession().modify(attributes);
			} catch(SSG_Exception ssgE) {
				
				if(ssgE instanceof ServiceSessionStateException) {
					throw
						new ServiceAuthenticationException
						(this, ServiceAuthenticationException.SERVICE_AUTHORIZATION,
						 ssgE.getMessage());
				} else if(ssgE instanceof ConfiguredRouterException) {
					throw new OverloadException(ssgE.getMessage());
				} else {
					SspException se;
					if(DEFAULT_SESSION_NAME.equals(sessionName))
						se = new SspException
							("Failed to modify service session `" +
							 service.requireServiceName() + "' for user at `" + user.getUserIp() +
							 "':\n" + ssgE.getMessage());
					else
						se = new SspException
							("Failed to modify service session `" +
							 service.requireServiceName() + "', session `" + sessionName +
							 "' for user at `" + user.getUserIp() + "':\n" + ssgE.getMessage());
					se.setCause(ssgE);
					throw se;
				}
			}
		} finally {
			Thread.currentThread().setName(origThreadName);
		}
	}
	
	/**
	 * Returns whether this specific service is active for the user.
	 * 
	 * @return				True if active, false otherwise.
	 */

	public boolean isActive() throws UnknownUserException, NonUniqueUserException,
		UnknownSubscriptionException {
		// Active means that a service session exists under the current session key, so each named
		// session of the same service is checked on its own.
		boolean active = false;

		if(getServiceSession() != null)
			active = true;

		return active;
	}

	/**
	 * Gets the set of service session names that exist for the specific service for the user.
	 * 
	 * @return				A list of service session names for the specific service for the user.
	 */

	public SortedSet getActiveSessionNames()
		throws UnknownUserException, NonUniqueUserException {
		if(!isInitialized())
			throw new IllegalStateException("Rejected attempt to access Subscription bean" +
			                                " before it is initialized.");
		// the default session sorts first, the others in natural order
		TreeSet names =
			new TreeSet(new Comparator() {
                    public final int compare(Object o1, Object o2) {
                        String n1 = (String)o1;
                        String n2 = (String)o2;
						if(n1.equals(n2))
							return 0;
						if(n1.equals(Subscription.DEFAULT_SESSION_NAME))
							return -1;
						if(n2.equals(Subscription.DEFAULT_SESSION_NAME))
							return 1;
						return n1.compareTo(n2);
                    }
                });
		names.addAll(user.getUserSession().getSessionNames(service.requireServiceName()));
		return names;
	}

	public Set getPersistentSessionNames()
		throws UnknownUserException, NonUniqueUserException {
		if(!isInitialized())
			throw new IllegalStateException("Rejected attempt to access Subscription bean" +
			                                " before it is initialized.");
		// Unlike getActiveSessionNames, this returns the user session's set unsorted, as it is.
		return user.getUserSession().getPersistentSessionNames(service.requireServiceName());
	}

	public void setUpStreamBandwidth(int bw) {
		// Staged only. The matching getter returns 0 when no session is running.
		attributes.setUpStreamBandwidth(bw);
	}

	public int getUpStreamBandwidth() throws UnknownUserException, NonUniqueUserException {
		ServiceSession ss = getServiceSession();
		if(ss == null)
			return 0;
		return ss.getAttr().getUpStreamBandwidth();
	}

	public void setDownStreamBandwidth(int bw) {
		attributes.setDownStreamBandwidth(bw);
	}

	public int getDownStreamBandwidth() throws UnknownUserException, NonUniqueUserException {
		ServiceSession ss = getServiceSession();
		if(ss == null)
			return 0;
		return ss.getAttr().getDownStreamBandwidth();
	}
	
	public void setAggregateServiceName(String aggregateServiceName) {
		// The aggregate values below are staged for the session, and isAggregate also reads them
		// to decide whether setActive may proceed without a subscription.
		attributes.setAggregateServiceName(aggregateServiceName);
	}

	public void setAggregateSessionName(String aggregateSessionName) {
		attributes.setAggregateSessionName(aggregateSessionName);
	}

	public void setAggregateVr(String aggregateVr) {
		attributes.setAggregateVr(aggregateVr);
	}

	public void setAggregateLoginName(String aggregateLoginName) {
		attributes.setAggregateLoginName(aggregateLoginName);
	}

	public void setAggregateUserIdType(String aggregateUserIdType) {
		attributes.setAggregateUserIdType(aggregateUserIdType);
	}
	
	public void setAggregateUserDn(String aggregateUserDn) {
		attributes.setAggregateUserDn(aggregateUserDn);
	}

	public void setAggregateUserIp(String aggregateUserIp) {
		attributes.setAggregateUserIp(aggregateUserIp);
	}

	public void setAggregateSessionId(String aggregateSessionId) {
		attributes.setAggregateSessionId(aggregateSessionId);
	}
	
	public void setAggregateAccountingId(String aggregateAccountingId) {
		attributes.setAggregateAccountingId(aggregateAccountingId);
	}
	
	public void setAggregateAuthUserId(String aggregateAuthUserId) {
		attributes.setAggregateAuthUserId(aggregateAuthUserId);
	}
	
	public void setRequireAggregateSubscription(boolean required) {
		attributes.setRequireAggregateSubscription(required);
	}
	
	public void setAggregateFragmentIsLocal(boolean local) {
		attributes.setAggregateFragmentIsLocal(local);
	}
	
	public void setAggregateFragmentSessionId(String localSessionId) {
		attributes.setAggregateFragmentSessionId(localSessionId);
	}

    public void setAggregateUserSessionId(String userSessionId){
        attributes.setAggregateUserSessionId(userSessionId);
    }
	
	/**
	 * Requires a subscription or a persistent session, plus a running session. The reason is then
	 * passed to the session's deactivation notice.
	 */
	public void fragmentDown(String reason)
		throws UnknownUserException, NonUniqueUserException, UnknownServiceException,
		UnknownSubscriptionException, UnknownServiceSessionException, SspException {
		try {
			getSubscription();
		} catch(UnknownSubscriptionException use) {
			// if user is in SSP, this check may fail
			if(user.getUserSession().getPersistentSession(service.requireServiceName()) == null)
				throw use;
		}
		if(!isActive())
			throw new UnknownServiceSessionException(this);
		ServiceSession ss = getServiceSession();
		if(ss != null)
			ss.notifyDeactivation(reason);
	}
	
	/**
	 * Same preconditions as fragmentDown, but the session receives a reactivation notice instead.
	 */
	public void fragmentReactivating(String reason)
		throws UnknownUserException, NonUniqueUserException, UnknownServiceException,
		UnknownSubscriptionException, UnknownServiceSessionException, SspException {
		try {
			getSubscription();
		} catch(UnknownSubscriptionException use) {
			// if user is in SSP, this check may fail
			if(user.getUserSession().getPersistentSession(service.requireServiceName()) == null)
				throw use;
		}
		if(!isActive())
			throw new UnknownServiceSessionException(this);
		ServiceSession ss = getServiceSession();
		if(ss != null)
			ss.notifyReactivation(reason);
	}

	public String[] getAttributeNames()
		throws UnknownUserException, NonUniqueUserException, UnknownSubscriptionException {
		// The names come from the subscription profile's attribute view, in that map's iteration
		// order.
		Map attrMap = getSubscription().getAttributesView();
		String[] attrNames = new String[attrMap.size()];
		attrMap.keySet().toArray(attrNames);
		return attrNames;
	}
	
	/**
	 * Set the session tag for the user to the specific service
	 * @param tag is the user defined session tag
	 */
	public void setSessionTag(String tag){
		// Null is stored as an empty string, and setPersistentSession then leaves the tag out of
		// the stored map.
		if(tag == null)
			attributes.setSessionTag("");
		else
			attributes.setSessionTag(tag);
	}
	
	public String getSessionTag() throws UnknownUserException, NonUniqueUserException {
		ServiceSession ss = getServiceSession();
		if(ss == null)
			return null;
		return ss.getAttr().getSessionTag();
	}

	public String[] getReplyMessages() throws UnknownUserException, NonUniqueUserException {
		ServiceSession ss = getServiceSession();
		if(ss == null)
			return null;
		return ss.getReplyMessages();
	}

	public void setPersistentSession(boolean persistent)
		throws IllegalStateException, DataManagerException, UnknownServiceException,
		UnknownUserException, NonUniqueUserException
	{
		if(!isInitialized())
			throw new IllegalStateException("Rejected attempt to access Subscription bean" +
			                                " before it is initialized.");
		
		Map m;
		
		// In a CORBA call the shared persistentParams map is used, so entries put by earlier calls
		// are carried along into this one.
		if(corbaCall)
			m = persistentParams;
		else
			m = new HashMap();

		// The serviceName entry holds the session key, not the plain service name. For example,
		// session "hd" of service "video" is stored as "video", the record separator, then "hd".
		m.put("serviceName", getSessionKey());
		if(persistent) {

			// Only values that were set are stored: numbers below 0 and null or empty strings and
			// lists count as unset and are left out.
			if(attributes.getInterimTime() > -1)
				m.put("interimTime", Integer.toString(attributes.getInterimTime()));
			if(attributes.getSessionTag() != null && attributes.getSessionTag().length() > 0)
				m.put("sessionTag", attributes.getSessionTag());
			if(attributes.getSessionTimeout() > -1)
				m.put("sessionTimeout",
					  Integer.toString(attributes.getSessionTimeout()));
			if(attributes.getSessionVolumeQuota() != null
				&& attributes.getSessionVolumeQuota().length() > 0)
				m.put("sessionVolumeQuota", attributes.getSessionVolumeQuota());
			if(attributes.getSubstitutions() != null && attributes.getSubstitutions().size() > 0)
				m.put("substitutions", attributes.getSubstitutions());
			if(attributes.getUpStreamBandwidth() > -1)
				m.put("upStreamBandwidth",
					  Integer.toString(attributes.getUpStreamBandwidth()));
			if(attributes.getDownStreamBandwidth() > -1)
				m.put("downStreamBandwidth",
					  Integer.toString(attributes.getDownStreamBandwidth()));

		}
		// Removal ignores the map and drops whatever entry is stored under the session key.
		persistSession(persistent, m);
	}

	public void isCorbaCall(boolean call){
		// Sets the corbaCall flag that setPersistentSession and setPersistentActivation consult.
		corbaCall = call;
	}

	public void setPersistentActivation(boolean persistent)
		throws IllegalStateException, DataManagerException, UnknownServiceException,
		UnknownUserException, NonUniqueUserException, ServiceAuthenticationException {

		if(!isInitialized())
			throw new IllegalStateException("Rejected attempt to access Subscription bean" +
			                                " before it is initialized.");
		
		// Services whose type is exactly ISP (a case-sensitive match here) are left untouched, and
		// no exception is thrown.
		if(!service.getType().equals("ISP")) {
			
			// begin check of conflicts with rules defining affected subscriptions
			String serviceName = AccessManager.getAccessManager().getService(service.getServiceName()).getName();
			String result =
				AccessManager.getAccessManager().blockSetTrigger(serviceName, user.getUserSession());
			if(result != null) {
				throw new ServiceAuthenticationException(this, ServiceAuthenticationException.MUTEX_GROUPS, result);
			}
			// Affected services lose their ACTIVATE_ON_LOGIN triggers even when persistent is
			// false, and a directory failure here propagates as DataManagerException rather than
			// as a ServiceAuthenticationException.
			resetActivationTriggers(AccessManager.getAccessManager().getAOLAffectedServiceNames(serviceName, user.getUserSession().getScopes()));
        
			Map m;
			
			if(corbaCall)
				m = persistentParams;
			else
				m = new HashMap();
			// An existing persistent session for this key replaces the map chosen above, so its
			// stored settings stay in the entry that receives the new sspAction.
			if(isPersistentSession())
				m = getPersistentSession(getSessionKey());
			m.put("serviceName", getSessionKey());
			if(persistent)
				m.put("sspAction", "ACTIVATE_ON_LOGIN");
			else
				m.put("sspAction", "DEF_ACTION");
			// Only the non-CORBA path writes to the directory. The CORBA path keeps the map in
			// persistentParams for a later write.
			if(corbaCall == false) {
				try {
					persistSession(true, m);
				} catch(DataManagerException dme) {
					throw
						new ServiceAuthenticationException
						(this, ServiceAuthenticationException.PERSISTENT_ACTIVATION, null);
				}
			} else
				persistentParams = (HashMap)m;
		}
	}

	private final void persistSession(boolean persist, Map m)
		throws DataManagerException, UnknownServiceException, UnknownUserException,
		NonUniqueUserException
	{
		
		// Login ID, domain and VR together identify the user's entry in the directory.
		String userId = user.getLoginId();
		String domainId = user.getLoginDomain();
		String vr = user.getVrName();

		UserLDAPDataManager userDir =
			(UserLDAPDataManager) AccessManager.getAccessManager().getUserDB();

		// The directory is changed before the in-memory session, so a DataManagerException leaves
		// the session's persistent list as it was.
		if(persist) {
			userDir.addPersistentSession(userId, domainId, vr, m);
			user.getUserSession().addPersistentSession(m);
		} else {
			userDir.removePersistentSession(userId, domainId, vr, getSessionKey());
			user.getUserSession().removePersistentSession(getSessionKey());
		}
	}

	public boolean isPersistentActivation(){
		return checkPersistent(true);
	}

	public boolean isPersistentSession(){
		return checkPersistent(false);
	}

	/**
	 * With actionOnly set, the result is true only when the stored sspAction is exactly
	 * ACTIVATE_ON_LOGIN. Otherwise it is true whenever any persistent entry exists under the
	 * session key.
	 */
	private final boolean checkPersistent(boolean actionOnly){

		String name = getSessionKey();
		boolean persist = false;

		try {
			
			Map m = getPersistentSession(name);
			if(actionOnly){
				if(m.get("sspAction").equals("ACTIVATE_ON_LOGIN"))
					persist = true;
			} else {
				if(m != null)
					persist = true;
			}

		} catch(Exception e) {
			// a missing session or action counts as not persistent
		}

		return persist;

	}

	private final Map getPersistentSession(String name)
	{
		// Any exception while getting the user session yields null, so callers cannot tell a
		// missing user session apart from a missing entry.
		Map m = null;
		try {
			m = user.getUserSession().getPersistentSession(name);
		} catch(Exception e) {
			// no user session: no persistent session either
	    }
		return m;
	}

	/**
	 * Returns true if the bean has a subscription to the specified service.
	 *
	 * @return				True if bean is subscribed, false otherwise.
	 */
	public boolean isSubscribed() throws UnknownUserException, NonUniqueUserException {
		// Only UnknownSubscriptionException maps to false. Other exceptions propagate, and an
		// uninitialized bean still throws IllegalStateException.
		boolean subscribed = true;
		
		try {
			getSubscription();
		} catch(UnknownSubscriptionException e){
			subscribed = false;
		}
		
		return subscribed;
	}

	/**
	 * Gets runtime parameters.
	 * 
	 * @return				List of runtime parameters.
	 */

	public List getRuntimeParameters() throws UnknownServiceException,
		UnknownUserException, NonUniqueUserException, UnknownSubscriptionException,
		SspException
	{
		// The policy engine's Substitution objects are turned into strings. A NullPointerException
		// or SSG_Exception becomes an SspException that carries only the message.
		try {
			return toStringList
				(Main.getPolicyEngine().getRuntimeValues(getUserSession(), getService()));
		} catch(NullPointerException npe) {
			throw new SspException(npe.getMessage());
		} catch(SSG_Exception ssgE) {
			throw new SspException(ssgE.getMessage());
		}
	}

	/**
	 * Gets policy parameters.
	 * 
	 * @return				List of policy parameters.
	 */

	public List getPolicyParameters() throws UnknownServiceException,
        UnknownUserException, NonUniqueUserException, UnknownSubscriptionException,
        SspException
    {
		try {
			// The policy group comes from the service's policyGroupRef attribute, and the values
			// are resolved for this user session, service and subscription name.
			return toStringList
				(Main.getPolicyEngine().getPolicyValues((String) getServiceAttribute("policyGroupRef"),
                                                                getUserSession(), getService(),
														getSubscriptionName()));
		} catch(NullPointerException npe) {
			npe.printStackTrace();
			throw new SspException(npe.getMessage());
		} catch(SSG_Exception ssgE) {
			throw new SspException(ssgE.getMessage());
		}
	}

	/**
	 * Gets service parameters.
	 * 
	 * @return				List of operational parameters.
	 */

	public List getServiceParameters() throws UnknownServiceException, 
		UnknownUserException, NonUniqueUserException, UnknownSubscriptionException,
        SspException 
    {
		try {
			// Same inputs as getPolicyParameters, but asks the policy engine for the operational
			// values.
			return toStringList
				(Main.getPolicyEngine().getOperationalValues
				 ((String) getServiceAttribute("policyGroupRef"), getUserSession(),
				  getService(), getSubscriptionName()));
		} catch(NullPointerException npe) {
			throw new SspException(npe.getMessage());
		} catch(SSG_Exception ssgE) {
			throw new SspException(ssgE.getMessage());
		}
	}

	public void pollUsage()
		throws UnknownUserException, NonUniqueUserException, UnknownSubscriptionException,
		UnknownServiceException, OverloadException, SspException {
		try {
			// Accounting is requested for the current session key. ConfiguredRouterException is
			// caught first and becomes OverloadException, while other router and session-action
			// failures become SspException.
			getUserSession().getAccounting(getSessionKey());
		} catch(ConfiguredRouterException cre) {
			throw new OverloadException(cre.getMessage());
		} catch(RouterException re) {
			throw
				new SspException
				("Failed to poll accounting data from service `" +
				 service.requireServiceName() + "', session '" + sessionName +
				 "' for user `" + user.getLoginId() + '@' + user.getLoginDomain() +
				 "':\n" + re.getMessage());
		} catch(ServiceSessionActionException sae) {
			throw
				new SspException
				("Failed to poll accounting data from service `" +
				 service.requireServiceName() + "', session '" + sessionName +
				 "' for user `" + user.getLoginId() + '@' + user.getLoginDomain() +
				 "':\n" + sae.getMessage());
			
		}
	}

      public Set getProperties() throws UnknownUserException, NonUniqueUserException {
          // Returns null when no session is running, otherwise the running session's property set.
          ServiceSession ss = getServiceSession();
          if(ss == null)
              return null;
          return ss.getProperties();
      }

      public void setProperties(Set attr){
          // A null or empty set leaves the staged properties unchanged rather than clearing them.
          if(attr == null || attr.size() <=0)
              return;
          attributes.setProperties(new AttributeMap(attr)); 
      }

	//------------------------------------------------------------------------
	// Methods
	//------------------------------------------------------------------------

	public void setSubscriptionStatus(String status) {
		// Null or empty input is ignored, so a staged status can only be replaced, never cleared.
		if(status == null || status.length() == 0)
			return;
		subscriptionStatus = status;
	}

	public void setSubscriptionActivationOrder(String order) {
		if(order == null || order.length() == 0)
			return;
		try {
			// For example, "3" is stored as 3, while "x" is logged and the previously staged order
			// is kept.
			activationOrder = new Integer(order);
		} catch(NumberFormatException ne) {
			logger.println("Trying to set invalid 'Activation Order' [" + order + "]: " + ne +
						   ". Will ignore attribute.");
		}
	}

	public void setSubscriptionDeletedFlag(String flag) {
		if(flag == null || flag.length() == 0)
			return;
		// Only "true" or "false" (in any case) are kept. Other values are logged and the previous
		// flag stays in place.
		if("true".equalsIgnoreCase(flag)
			|| "false".equalsIgnoreCase(flag)) {
			deleted = flag;
		} else {
			logger.println("Trying to set invalid 'Deleted flag' [" + flag +
						   "]. Will ignore the attribute.");
		}
	}

	public void setSubscriptionSubstitutions(String[] substValues) {
		// Stored as given; null clears the staged substitutions.
		substitutions = substValues;
	}

	public void setSubscriptionActivationTrigger(String trigger) {
		if(trigger == null || trigger.length() == 0)
			return;
		String action = null;
		// Matching is case-sensitive, so an unrecognized value such as "manual" sets the field to
		// null and clears an earlier staged trigger.
		if(trigger.equals(MANUAL))
			action = "DEF_ACTION";
		else if(trigger.equals(ACTIVATE_ON_LOGIN))
			action = "ACTIVATE_ON_LOGIN";
		activationTrigger = action;
	}

	public Map getSubscriptionAttributes() throws UnknownUserException,
		NonUniqueUserException, UnknownServiceException
	{
		// A subscription already cached in the user session's LDAP state wins, and its attribute
		// view is returned without any staged values applied.
		String serviceName = service.requireServiceName();
		ServiceProfile subscription = null;
		UserProfile ldapState = user.getUserSession().getLdapState();
		if(ldapState != null){
		    subscription = (ServiceProfile) ldapState.getSubscriptions().get(serviceName);
            if(subscription != null){
            	return subscription.getAttributesView();
            }
		}
        // Otherwise the defaults for the service name are built, and each staged value is put only
        // where it differs from the default.
        Map attrs = ServiceProfile.createAttributes(serviceName);
		if(subscriptionStatus != null) {
			Object cur = attrs.get("sspState");
			if(cur == null
			   || (cur != null
				   && !subscriptionStatus.equalsIgnoreCase((String)cur)))
				attrs.put("sspState", subscriptionStatus);
		}
		if(activationOrder != null) {
			Object cur = attrs.get("activationOrder");
			if(cur == null
			   || (cur != null
				   && ((Integer)cur).intValue() != activationOrder.intValue()))
				attrs.put("activationOrder", activationOrder);
		}
		// deleted is put when it differs from an existing value, or when there is none and deleted
		// is "true". A staged "false" with no existing entry is left out.
		if(deleted != null) {
			Object cur = attrs.get("deleted");
			if((cur != null
				&& !deleted.equalsIgnoreCase((String)cur))
			   || (cur == null
				   && "true".equalsIgnoreCase(deleted)))
				attrs.put("deleted", deleted);
		}
		// Substitutions are compared through ServiceProfile.valuesEqual and replace
		// parameterSubstitution only when they differ.
		if(substitutions != null
		   && !ServiceProfile.valuesEqual
		   (substitutions, attrs.get("parameterSubstitution")))
			attrs.put("parameterSubstitution", substitutions);
		if(activationTrigger != null) {
			Object cur = attrs.get("sspAction");
			if(cur == null
			   || (cur != null
				   && !activationTrigger.equalsIgnoreCase((String)cur)))
				attrs.put("sspAction", activationTrigger);
		}
		return attrs;
	}

	/**
	 * The user and service fields are read directly, so the first lines print even before the bean
	 * is initialized.
	 */
	public String toString() {
		StringBuffer strBuf = new StringBuffer();
		strBuf.append("Subscription bean {");
		strBuf.append("\n  RW userIp=").append(user.userIp);
		strBuf.append("\n  RW userDn=").append(user.userDn);
		strBuf.append("\n  RW timeStamp=").append(user.timeStamp);
		strBuf.append("\n  RW serviceName=").append(service.serviceName);
		strBuf.append("\n  RO initialized=").append(isInitialized());
		strBuf.append("\n  RW sessionName=").append(sessionName);
		// Live details are printed only for an initialized bean. A PortalException from any of
		// them ends the detail list with the exception text instead.
		if(isInitialized()){
			try {
				Usage u = getUsage();
				strBuf.append("\n  RO usage=").append(u == null ? "not available" : u.toString());
				strBuf.append("\n  RO suspended=").append(isSuspended());
				strBuf.append("\n  RO subscribed=").append(isSubscribed());
				strBuf.append("\n  RO durationActive=").append(getDurationActive());
				strBuf.append("\n  RW substitutions=").append(java.util.Arrays.toString(getSubstitutions()));
				strBuf.append("\n  RW active=").append(isActive());
				strBuf.append("\n  RW subscriptionUsername=").append(getSubscriptionUsername());
				// the password itself is masked, since this text ends up in exception messages
				strBuf.append("\n  RW subscriptionPassword=").append(getSubscriptionPassword() == null ? null : "********");
				strBuf.append("\n  RW activationTrigger=").append(getActivationTrigger());
				strBuf.append("\n  RO activeSessionNames=").append(getActiveSessionNames());
				strBuf.append("\n  RO remainingSessionTime=").append(getRemainingSessionTime());
			} catch(PortalException e) {
				strBuf.append("\n  Exception while printing bean properties: ").append(e);
			}
		}
		strBuf.append("\n}");
		return strBuf.toString();
	}

	private final ServiceProfile getSubscription() throws UnknownUserException,
		NonUniqueUserException, UnknownSubscriptionException
	{
		if(!isInitialized())
			throw new IllegalStateException("Rejected attempt to access Subscription bean" +
			                                " before it is initialized.");
		// The subscription is looked up by service name alone, so every named session of a service
		// shares one subscription.
		UserSession us = user.getUserSession();
		String name = service.requireServiceName(); // shouldn't throw exception because of isInitialized() check
		ServiceProfile sp = us.getSubscription(name);
		// A profile is returned only when its serviceName attribute matches the requested name
		// without regard to case. A missing or mismatched profile ends in
		// UnknownSubscriptionException.
		if(sp != null) {
			// only a subscription whose service name matches is returned
			if(sp == null
               || ((String) sp.getAttribute("serviceName")).equalsIgnoreCase(name))
				return sp;
		}
		throw new UnknownSubscriptionException(this);
	}

	protected Object getServiceAttribute(String key) throws UnknownServiceException, SspException,
        UnknownUserException, NonUniqueUserException
    {
		if(!isInitialized())
			throw new IllegalStateException("Rejected attempt to access Subscription bean" +
			                                " before it is initialized.");
		return service.getAttribute(key);
	}

	protected UserSession getUserSession()
		throws UnknownUserException, NonUniqueUserException, UnknownSubscriptionException {
		if(!isInitialized())
			throw new IllegalStateException("Rejected attempt to access Subscription bean" +
			                                " before it is initialized.");
		return user.getUserSession();
	}

	protected ServiceSession getServiceSession()
		throws UnknownUserException, NonUniqueUserException {
		if(!isInitialized())
			throw new IllegalStateException("Rejected attempt to access Subscription bean" +
			                                " before it is initialized.");
		// Looks the session up under the session key, so it returns null for a session name that
		// has never been started.
		return user.getUserSession().getServiceSession(getSessionKey());
	}

	/**
	 * Returns the service name, followed by a record separator and the session
	 * name unless the session is the default one.
	 * Assumes that user is initialized, i.e. uses requireServiceName().
	 */
	protected final String getSessionKey() {
		// For example, service "video" with session "default" gives "video", while session "hd"
		// gives "video", the record separator, then "hd".
		return DEFAULT_SESSION_NAME.equals(sessionName)
			? service.requireServiceName()
			: service.requireServiceName() + '\u001e' + sessionName;
	}

	private final List toStringList(List substs) {
		// A null list yields an empty list, and every element must be a Substitution, otherwise a
		// ClassCastException results.
		if(substs == null)
			return new ArrayList(0);
		int len = substs.size();
		List l = new ArrayList(len);
		for(int i = 0; i < len; ++i)
			l.add(((Substitution)substs.get(i)).toString());
		return l;
	}

	private final void resetActivationTriggers(Set affectedServiceNames)
		throws DataManagerException, UnknownUserException, NonUniqueUserException {
		UserSession us = user.getUserSession();
		UserProfile ldapState = us.getLdapState();
		DN userDn = null;
		if(ldapState != null)
			userDn = ldapState.getUserDn();
		UserDataManager userDb = AccessManager.getAccessManager().getUserDB();
		// For each affected service, every subscription set to ACTIVATE_ON_LOGIN is switched to
		// DEF_ACTION in the directory and then in the cached profile. Persisted sessions set to
		// ACTIVATE_ON_LOGIN are removed from the directory and from the session.
		if(affectedServiceNames != null && affectedServiceNames.size() > 0) {
			Iterator iter1 = affectedServiceNames.iterator();
			while(iter1.hasNext()) {
				String serviceName2 = (String)iter1.next();
				Iterator iter2provisional =
					us.getSubscriptionNames(serviceName2, false, true).iterator();
				while(iter2provisional.hasNext()) {
					String name = (String)iter2provisional.next();
					ServiceProfile prof = us.getSubscription(name);
					if(prof != null
						&& ((String)prof.getAttribute("sspAction")).equalsIgnoreCase
						("ACTIVATE_ON_LOGIN")) {
						userDb.modifyActionInServiceP("DEF_ACTION", userDn, name);
						prof.setAttribute("sspAction",
										  "DEF_ACTION");
					}
				}
				Set persisted = us.getPersistentNames(serviceName2);
				if(persisted != null && persisted.size() > 0) {
					Iterator iter2persisted = persisted.iterator();
					String userId = user.getLoginId();
					String domainId = user.getLoginDomain();
					String vr = user.getVrName();
					while(iter2persisted.hasNext()) {
						String name = (String)iter2persisted.next();
						Map props = us.getPersistentSession(name);
						// Persistent entries match ACTIVATE_ON_LOGIN exactly, whereas the
						// subscription check above ignores case.
						if("ACTIVATE_ON_LOGIN".equals
						   (props.get("sspAction"))) {
							userDb.removePersistentSession(userId, domainId, vr, name);
							user.getUserSession().removePersistentSession(name);
						}
					}
				}
			}
		}
	}

	public static Set getDeprecatedProperties() {
        return deprecatedProperties;
    }

	/**
	 * For example, ID type "ip" with user IP "Unknown" is never aggregate, even when every
	 * required value is set.
	 */
	private final boolean isAggregate() {
		boolean isAggregate = false;
		boolean ipUserIdType = "ip".equalsIgnoreCase(attributes.getAggregateUserIdType());
		boolean unknownUserIp = "Unknown".equalsIgnoreCase(attributes.getAggregateUserIp());
		// first do check for completeness
		boolean noneNull =
			attributes.getAggregateServiceName() != null
			&& attributes.getAggregateSessionName() != null
			&& attributes.getAggregateVr() != null
			&& attributes.getAggregateSessionId() != null
			&& attributes.getAggregateUserIdType() != null
			&& attributes.getAggregateUserDn() != null;
		// All six checked values must be non-null, the aggregate subscription must not be
		// required, and the ID type must be "ip" or "dn" (in any case). The aggregate user IP and
		// login name are not part of the null check.
		if(noneNull && !(ipUserIdType && unknownUserIp)) {
			if(!attributes.getRequireAggregateSubscription()
				&& ("ip".equalsIgnoreCase(attributes.getAggregateUserIdType())
					|| "dn".equalsIgnoreCase(attributes.getAggregateUserIdType())))
				isAggregate = true;
		}
		return isAggregate;
	}

	private final void initFields() {
		// Shared by both constructors so that every bean starts with fresh staged attributes, the
		// default session and an empty CORBA parameter map.
		attributes = new ServiceSessionAttributes();
		sessionName = DEFAULT_SESSION_NAME;
		// initialize SSP-related fields to null
		subscriptionStatus = null;
		activationOrder = null;
		deleted = null;
		substitutions = null;
		activationTrigger = null;
		background = false;
		corbaCall = false;
		persistentParams = new HashMap();
	}

	/**
	 * Creates a new User, and its Service is built around that same user.
	 */
	public Subscription() {
		initFields();
		this.user = new User();
		this.service = new Service(user);
	}

	/**
	 * Uses the caller's User, so any state already set on it applies to this bean as well.
	 */
	public Subscription(User user) {
		initFields();
		this.user = user;
		this.service = new Service(user);
	}
					   
}
