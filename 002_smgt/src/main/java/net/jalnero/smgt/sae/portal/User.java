package net.jalnero.smgt.sae.portal;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;

import javax.naming.NamingException;

import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.lib.util.DN;
import net.jalnero.smgt.lib.util.IpAddressUtil;
import net.jalnero.smgt.policy.time.TimeAction;
import net.jalnero.smgt.sae.datamgr.DataManagerException;
import net.jalnero.smgt.sae.datamgr.UserDataManager;
import net.jalnero.smgt.sae.accessmgr.AccessManager;
import net.jalnero.smgt.sae.router.InterfaceClassificationContext;
import net.jalnero.smgt.sae.router.RouterDriverException;
import net.jalnero.smgt.sae.router.RouterException;
import net.jalnero.smgt.sae.router.RouterInitException;
import net.jalnero.smgt.sae.router.SapLciBinding;
import net.jalnero.smgt.sae.router.UserType;
import net.jalnero.smgt.sae.sae.Attr;
import net.jalnero.smgt.sae.schedule.TimePolicy;
import net.jalnero.smgt.sae.schedule.TimePolicyManager;
import net.jalnero.smgt.sae.service.Scope;
import net.jalnero.smgt.sae.service.ServiceManager;
import net.jalnero.smgt.sae.session.LogoutRequest;
import net.jalnero.smgt.sae.session.LoginStrategy;
import net.jalnero.smgt.sae.session.SessionException;
import net.jalnero.smgt.sae.session.SubscriptionAuthEvent;
import net.jalnero.smgt.sae.session.UserSession;
import net.jalnero.smgt.sae.user.UserManager;
import net.jalnero.smgt.sae.user.UserProfile;
import net.jalnero.smgt.sae.user.ServiceProfile;
import net.jalnero.smgt.sae.util.LoginNameParser;
import net.jalnero.smgt.sae.util.SSG_Exception;

/**
 * Portal bean that stands for one user session. The session is found by session id, IP address or
 * DN (see getUserSession), and every property getter looks the session up again on each call
 * rather than holding it.
 */
public class User {
    private static LogWriter logWriter = LogWriter.getLogWriter(
            "Portal API", (byte) 10);

    private static LogWriter errorLogWriter = LogWriter.getLogWriter(
            "Portal API", (byte) 50);

    /**
     * This is captured once when the class loads, so the AccessManager must already be usable
     * before User is first touched.
     */
    private static UserDataManager userDataManager = AccessManager
            .getAccessManager().getUserDB();

    private static final long defaultTimeStamp = 0;

    private static final String aliasKey = "alias";

    private static final String descriptionKey = "description";

    private static final String nameKey = "name";

    private static final String nasPortKey = "nasPort";

    private static final String nasPortIdKey = "nasPortId";

    private static final String radiusClassKey = "radiusClass";

    private static final String speedKey = "speed";

    private static final String serviceBundleKey = "serviceBundle";

    private static final String l2cAccessModeKey = "l2cAccessMode";

    private static final String l2cAccessUpStreamRateKey = "l2cAccessUpStreamRate";

    private static final String l2cAccessDownStreamRateKey = "l2cAccessDownStreamRate";

    private static final String l2cMinUpstreamRateKey = "l2cMinUpstreamRate";

    private static final String l2cMinDownstreamRateKey = "l2cMinDownstreamRate";

    private static final String l2cAttainableUpstreamRateKey = "l2cAttainableUpstreamRate";

    private static final String l2cAttainableDownstreamRateKey = "l2cAttainableDownstreamRate";

    private static final String l2cMaximumUpstreamRateKey = "l2cMaximumUpstreamRate";

    private static final String l2cMaximumDownstreamRateKey = "l2cMaximumDownstreamRate";

    private static final String l2cMinimumLowPowerUpstreamRateKey = "l2cMinimumLowPowerUpstreamRate";

    private static final String l2cMinimumLowPowerDownstreamRateKey = "l2cMinimumLowPowerDownstreamRate";

    private static final String l2cMaximumInterleavingUpstreamDelayKey = "l2cMaximumInterleavingUpstreamDelay";

    private static final String l2cActualInterleavingUpstreamDelayKey = "l2cActualInterleavingUpstreamDelay";

    private static final String l2cMaximumInterleavingDownstreamDelayKey = "l2cMaximumInterleavingDownstreamDelay";

    private static final String l2cActualInterleavingDownstreamDelayKey = "l2cActualInterleavingDownstreamDelay";

    private static final String l2cDslLineStatKey = "l2cDslLineStat";

    private static Set deprecatedProperties = null;

    String sessionId;

    String userIp;

    String userDn;

    String virtualRouterName;

    long timeStamp;

    private Map interfaceAttributes;

    public void setUserIp(String userIp) throws UnknownUserException {

        // check legal form of ip address

        try {
            // The parsed value is discarded. The call only rejects text that is not an IP address,
            // which is reported as IllegalArgumentException.
            IpAddressUtil.getInt(userIp);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException(
                    "Illegal attempt to set value of User bean's userIp "
                            + "property to a String that does not contain "
                            + "a valid IP address.");
        }

        // userIp is stored before the lookup, so it stays set even when the lookup throws
        // UnknownUserException. The DN and cached interface attributes are dropped so that they
        // cannot describe a different user than the new IP.
        this.userIp = userIp;
        userDn = null;
        interfaceAttributes = null;
        sessionId = null;
        try {
            // Only an unknown session is reported here. More than one session at the address is
            // tolerated, and in that case sessionId stays null.
            this.sessionId = findSessionByIp(userIp).getRadiusSessionId();
        } catch (NonUniqueUserException e) {
        }
    }

    public void setTimeStamp(long timeStamp) throws UnknownUserException {
        this.timeStamp = timeStamp;

        if (userIp != null) {
            try {
                // This lookup exists only to apply the new timestamp at once: a session that
                // logged in after it makes this setter throw UnknownUserException. A non-unique
                // match is ignored here.
                findSessionByIp(userIp);
            } catch (NonUniqueUserException e) {
            }
        }
    }

    public String getUserIp() {
        if (!isInitialized()) {
            throw new IllegalStateException(
                    "Rejected attempt to access User bean before it is initialized.");
        }
        return userIp;
    }

    public void setUserDn(String userDn) throws UnknownUserException,
            NonUniqueUserException {

        // check non-null string arg and legal form of dn

        if (userDn == null || !(userDn instanceof String)) {
            throw new IllegalArgumentException(
                    "Illegal attempt to set value of User bean's userDn "
                            + "property to a null String or non String argument.");
        }
        try {
            // The DN is parsed only to validate it; the string form is what gets stored.
            new DN(userDn);
        } catch (NamingException e) {
            throw new IllegalArgumentException(
                    "Illegal attempt to set value of User bean's userDn "
                            + "property to a String that does not contain "
                            + "a valid Distinguished Name.");
        }

        this.userDn = userDn;
        // Setting a DN clears the IP so that getUserSession does not resolve by the old address.
        // The DN is not cleared, though; a sessionId found below takes precedence anyway.
        userIp = null;
        interfaceAttributes = null;
        sessionId = null;
        // Throws NonUniqueUserException when more than one session carries this DN, and in that
        // case the bean keeps the new DN with no sessionId.
        this.sessionId = findSessionByDn(userDn).getRadiusSessionId();

    }

    public String getUserDn() {
        if (!isInitialized()) {
            throw new IllegalStateException(
                    "Rejected attempt to access User bean before it is initialized.");
        }
        // When the bean was set by IP or session id without a DN, the DN comes from the session's
        // LDAP state. A failed or ambiguous lookup is swallowed, and null is returned.
        if (userDn == null) {
            try {
                return getUserSession().getLdapState().getUserDn().toString();
            } catch (UnknownUserException e) {
            } catch (NonUniqueUserException e) {
            }
        }
        return userDn;
    }

    public void setSessionId(String sessionId) throws UnknownUserException {
        if (sessionId == null) {
            throw new IllegalArgumentException(
                    "Illegal attempt to set value of User bean's sessionId "
                            + "property to a null String.");
        }
        // The id is stored before the lookup, so it stays set even when no session matches.
        this.sessionId = sessionId;
        interfaceAttributes = null;
        UserSession userSession = findSessionById(sessionId);
        InetAddress ip = userSession.getUserIp();
        // The session's placeholder for an unknown address is mapped to null so that the getters
        // report no IP instead of that placeholder.
        userIp = UserSession.UNKNOWN_INET_ADDRESS.equals(ip) ? null : ip
                .getHostAddress();
        UserProfile profile = userSession.getLdapState();
        // This leaves the DN null when the session has no LDAP state.
        userDn = (profile == null) ? null : profile.getUserDn().toString();
    }

    public String getSessionId() {
        if (!isInitialized()) {
            throw new IllegalStateException(
                    "Rejected attempt to access User bean before it is initialized.");
        }
        return sessionId;
    }

    public void setVirtualRouterName(String virtualRouterName) {
        if (virtualRouterName == null) {
            throw new IllegalArgumentException(
                    "Illegal attempt to set value of User bean's virtualRouterName "
                            + "property to a null String.");
        }
        this.virtualRouterName = virtualRouterName;
    }

    public String getVirtualRouterName() {
        return virtualRouterName;
    }

    /**
     * Initialization of the bean is not complete until the IP address, DN or
     * session id property is set. At that time, the lookup can be done to
     * find the corresponding user session.
     * 
     * @return whether IP address, DN or session id property is set
     */
    public boolean isInitialized() {
        boolean initialized = false;
        if ((userIp != null) || (userDn != null) || (sessionId != null)) {
            initialized = true;
        }
        return initialized;
    }

    public String getName() throws UnknownUserException, NonUniqueUserException {
        // The value of "cn" is preferred, and "CommonName" is read only when "cn" is absent.
        String name = (String) getUserSession().getLdapState().getAttrib("cn");
        if (name == null) {
            name = (String) getUserSession().getLdapState().getAttrib(
                    "CommonName");
        }
        return name;
    }

    public Date getLoginTime() throws UnknownUserException,
            NonUniqueUserException {
        return new Date(getUserSession().getLoginTime());
    }

    public long getLoginTimestamp() throws UnknownUserException,
            NonUniqueUserException {
        return getUserSession().getLoginTime();
    }

    public int getRemainingSessionTime() throws UnknownUserException,
            NonUniqueUserException, IllegalStateException {
        return getUserSession().getRemainingSessionTime();
    }

    public String getLoginId() throws UnknownUserException,
            NonUniqueUserException {
        String name = getUserSession().getLoginName();
        // The login name "[None]" means no login name was given, and it is reported as null rather
        // than being parsed.
        if ("[None]".equals(name)) {
            return null;
        } else {
            return LoginNameParser.getInstance().parseUserName(name);
        }
    }

    public String getLoginDomain() throws UnknownUserException,
            NonUniqueUserException {
        String name = getUserSession().getLoginName();
        if ("[None]".equals(name)) {
            return null;
        } else {
            return LoginNameParser.getInstance().parseDomainName(name);
        }
    }

    public String getSspPassword() throws UnknownUserException,
            NonUniqueUserException {
        byte[] value = (byte[]) getUserSession().getLdapState().getAttrib(
                "userPassword");
        if (value == null) {
            return null;
        } else {
            // The stored bytes are decoded with the platform's default charset.
            return new String(value);
        }
    }

    public String getLocationName() throws UnknownUserException,
            NonUniqueUserException {
        return getVrName();
    }

    public List getScopes() throws UnknownUserException, NonUniqueUserException {
        List scopeNames = new ArrayList();
        for (Iterator i = getUserSession().getScopes().iterator(); i.hasNext();) {
            scopeNames.add(((Scope) i.next()).getScopeDn());
        }
        return scopeNames;
    }

    public String getVrName() throws UnknownUserException,
            NonUniqueUserException {
        return getUserSession().getUcc().getVirtualRouterName();
    }

    public String getIntfName() throws UnknownUserException,
            NonUniqueUserException {
        return getUserSession().getPAP().getClassificationContext()
                .getInterfaceName();
    }

    public String getIntfAlias() throws UnknownUserException,
            NonUniqueUserException {
        return getUserSession().getPAP().getClassificationContext()
                .getIfAlias();
    }

    public String getLoadSubscriptions() throws UnknownUserException,
            NonUniqueUserException {
        return getUserSession().getLoadSubscriptions();
    }

    public String getAutoSubscriptions() throws UnknownUserException,
            NonUniqueUserException {
        return getUserSession().getAutoSubscriptions();
    }

    public boolean isUnauthenticated() throws UnknownUserException,
            NonUniqueUserException {
        return getUserSession().isUnauthenticated();
    }

    public Set getAuthDeniedReasons() throws UnknownUserException,
            NonUniqueUserException {
        if (!isInitialized()) {
            throw new IllegalStateException(
                    "Rejected attempt to access User bean before it is initialized.");
        }
        return getUserSession().getAuthDeniedMessages();
    }

    /**
     * A user is anonymous if "anonymous" is set to "true" in the user's LDAP
     * state.
     * 
     * @return whether user is anonymous
     */
    public boolean isAnonymous() throws UnknownUserException,
            NonUniqueUserException {
        String anonymous = (String) getUserSession().getLdapState().getAttrib(
                "anonymous");
        // Only the value "true", in any case, counts. A missing attribute means the user is not
        // anonymous.
        if ((anonymous != null) && anonymous.equalsIgnoreCase("true")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * An address user is a token DHCP user if its UCC has an empty primary
     * user name.
     * 
     * @return boolean value indicating user type.
     */
    public boolean isTokenDhcpUser() throws UnknownUserException,
            NonUniqueUserException {
        boolean isTokenDhcpUser = false;
        if (getUserSession().getUserType() == UserType.ADDRESS_USER) {
            if ("".equals(getUserSession().getUcc().getPrimaryUserName())) {
                isTokenDhcpUser = true;
            }
        }
        return isTokenDhcpUser;
    }

    /**
     * An address user is a public DHCP user if its UCC has a non-empty
     * primary user name.
     * 
     * @return boolean value indicating user type.
     */
    public boolean isPublicDhcpUser() throws UnknownUserException,
            NonUniqueUserException {
        boolean isPublicDhcpUser = false;
        if (getUserSession().getUserType() == UserType.ADDRESS_USER) {
            // A null primary user name also counts as non-empty here, so such an address user is
            // reported as a public DHCP user.
            if (!"".equals(getUserSession().getUcc().getPrimaryUserName())) {
                isPublicDhcpUser = true;
            }
        }
        return isPublicDhcpUser;
    }

    /**
     * This returns the name of a public Dhcp User.
     * 
     * @return String representing the username if the user is a public DHCP
     *         user else it returns null.
     */
    public String getPublicDhcpUserName() throws UnknownUserException,
            NonUniqueUserException {
        String publicDhcpUserName = null;
        if (isPublicDhcpUser()) {
            publicDhcpUserName = getUserSession().getUcc()
                    .getPrimaryUserName();
        }
        return publicDhcpUserName;
    }

    public String getPrimaryUserName() throws UnknownUserException,
            NonUniqueUserException {

        return getUserSession().getUcc().getPrimaryUserName();
    }

    /**
     * Returns the Mac Address for a Dhcp user.
     * 
     * @return String representing the passed in MAC address if the user is a
     *         DHCP based user.
     */
    public String getMacAddress() throws UnknownUserException,
            NonUniqueUserException {
        String macAddress = null;
        // Only address users, token or public, get a MAC address. All other users get null.
        if (isTokenDhcpUser() || isPublicDhcpUser()) {
            macAddress = getUserSession().getUcc().getMacAddress();
        }
        return macAddress;

    }

    /**
     * Always returns false.
     */
    public boolean isIspServiceActive() throws UnknownUserException,
            NonUniqueUserException {
        return false;
    }

    /**
     * Returns subscription names in sorted order, suppressing any non-visible
     * services. Subscriptions come only from those in the user's LDAP state.
     */
    public String[] getSubscriptionNames() throws UnknownUserException,
            NonUniqueUserException {
        // The filtered map is copied before removal so that the loop below does not change the map
        // held in the session's LDAP state.
        Map subscriptions = new HashMap(getUserSession().filter(
                getUserSession().getLdapState().getMergedSubscriptions()));
        for (Iterator i = subscriptions.keySet().iterator(); i.hasNext();) {
            String name = (String) i.next();
            if (isServiceVisible(name)) {
                i.remove();
            }
        }
        return toSortedArray(subscriptions.keySet());
    }

    /**
     * Returns subscription names in sorted order, suppressing any non-visible
     * services
     * Subscriptions come from those in the user's LDAP state
     * as well as from any service sessions of the user.
     */
    public String[] getSubscriptionAndServiceSessionNames()
            throws UnknownUserException, NonUniqueUserException {
        Map subscriptions = getUserSession().getLdapState().getMergedSubscriptions();
        subscriptions = getUserSession().filter(subscriptions);
        // Session names are cut down to their base service name, and the set folds those names
        // together with the subscription names so that each one appears only once.
        Set subscriptionNames = new HashSet(subscriptions.keySet());
        for (Iterator i = getUserSession().getAllSessionNames().iterator(); i.hasNext();) {
            subscriptionNames.add(ServiceManager.getBaseName((String) i.next() ));
        }
        for (Iterator i = subscriptionNames.iterator(); i.hasNext();) {
            String name = (String) i.next();
            if (isServiceVisible(name)) {
                i.remove();
            }
        }
        return toSortedArray(subscriptionNames);
    }

    /**
     * Returns personal subscription names in sorted order, suppressing any
     * non-visible services Unlike subscription names, personal subscription
     * names are filtered so any associated with the ISP service for the user's
     * retailer are not returned.
     */
    public String[] getPersonalSubscriptionNames()
            throws UnknownUserException, NonUniqueUserException {
        Map subscriptions = new HashMap(getUserSession().filter(
                getUserSession().getLdapState().getSubscriptions()));
        // The ISP service for the user's retailer is looked up by the DN's retailer prefix and
        // removed from the list before the visibility filter runs.
        String ispName = userDataManager.getIspServiceName(getUserSession()
                .getLdapState().getUserDn().getRetailerPrefix());
        if (ispName != null) {
            subscriptions.remove(ispName);
        }
        for (Iterator i = subscriptions.keySet().iterator(); i.hasNext();) {
            String name = (String) i.next();
            if (isServiceVisible(name)) {
                i.remove();
            }
        }
        return toSortedArray(subscriptions.keySet());
    }

    /**
     * Returns available subscription names in sorted order, suppressing any
     * non-visible services
     */
    public String[] getAvailableSubscriptionNames()
            throws UnknownUserException, NonUniqueUserException {
        Set subscriptions = getUserSession().getAvailableServiceNames();
        for (Iterator i = subscriptions.iterator(); i.hasNext();) {
            String name = (String) i.next();
            if (isServiceVisible(name)) {
                i.remove();
            }
        }
        return toSortedArray(subscriptions);
    }

    /**
     * Returns names of all currently available services for this
     * user suppressing any INVISIBLE services
     */
    public String[] getAvailableServiceNames() throws UnknownUserException,
            NonUniqueUserException {
        // This list is not sorted; it keeps the order of the service manager's iterator. A service
        // is dropped when its scope-resolved sspCategory is INVISIBLE, in any case.
        SortedSet scopes = getUserSession().getScopes();
        Iterator iterator = ServiceManager.getLoadedServiceManager()
                .serviceEntryIterator();
        List serviceNames = new LinkedList();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();            
            net.jalnero.smgt.sae.service.Service service = (net.jalnero.smgt.sae.service.Service) entry.getValue();            
            // Use scope traversal
            boolean currentlyAvailable = service.isCurrentlyAvailable(scopes);
                       
            boolean isInvisible = "INVISIBLE".equalsIgnoreCase((String) service.getFieldByScopes("sspCategory", scopes));

            if (currentlyAvailable && !isInvisible)
                serviceNames.add(entry.getKey());
        }

        String[] serviceArray = new String[serviceNames.size()];
        serviceNames.toArray(serviceArray);
        return serviceArray;
    }

    /**
     * Returns active subscription names in sorted order, suppressing any
     * non-visible services.
     */
    public String[] getActiveSubscriptionNames()
            throws UnknownUserException, NonUniqueUserException {
        Set subscriptions = getUserSession().getActiveSubscriptionNames();
        for (Iterator i = subscriptions.iterator(); i.hasNext();) {
            String name = (String) i.next();
            if (isServiceVisible(name)) {
                i.remove();
            }
        }
        return toSortedArray(subscriptions);
    }

    /**
     * Generic access to a field of the user's LDAP state.
     *
     * @param attributeName the name of a LDAP attribute for a user record
     * @return Object the attribute value stored in the LDAP field.
     */
    public Object getAttribute(String attributeName)
        throws UnknownUserException, NonUniqueUserException {

        return getUserSession().getLdapState().getAttrib(attributeName);
    }


    /**
     * Get the DHCP packet held by the UCC of the user session.
     * 
     * @return the DhcpPacket for the user session
	 * @throws UnknownUserException if this user's session
	 * cannot be found in the user manager
	 * @throws NonUniqueUserException if this user matches more than one
	 * session in the user manager
     */
    public DhcpPacket getDhcpPacket() throws UnknownUserException,
            NonUniqueUserException {
        return getUserSession().getUcc().getDhcp();
    }

    /**
     * Add a subscription for this user with the default attributes of the
     * service. Return the replies.
     *
     * @param serviceName Name in LDAP of the service to be added.
     * @param loginName Login name to use for the service.
     * @param password Password to use for the service.
     * @throws UnknownUserException if this user's session
     * cannot be found in the user manager
     * @throws UnknownServiceException if the named service is not registered
     * with the service manager
     * @throws ServiceAuthenticationException if the user is anonymous, the
     * service is locked or the subscription authorization is denied.
     * @throws SspException if the user already has a subscription
     * to the named service or the subscription cannot be added.
     * @throws NonUniqueUserException if this user matches more than one
     * session in the user manager
     */

    public String[] addSubscription(String serviceName, String loginName,
            String password) throws UnknownUserException,
            UnknownServiceException, ServiceAuthenticationException, SspException,
            NonUniqueUserException {

        // The default attributes of the named service are built here, before any of the checks in
        // the four-argument form run.
        return addSubscription(serviceName, loginName, password,ServiceProfile.createAttributes(serviceName));
    }

    /**
     * Add a subscription for this user. Return the replies.
     *
     * @param serviceName Name in LDAP of the service to add
     * @param loginName Login name to use for the service.
     * @param password Password to use for the service.
     * @param attrMap The service attributes and their default values
     * @throws UnknownUserException if this user's session
     *                              cannot be found in the user manager
     * @throws UnknownServiceException            if the named service is not registered
     *                                            with the service manager
     * @throws ServiceAuthenticationException     if the user is anonymous, the service
     *                                            is locked or the subscription
     *                                            authorization is denied.
     * @throws SspException                      if the user already has a subscription
     *                                            to the named service or the
     *                                            subscription cannot be added.
     * @throws NonUniqueUserException             if this user matches more than one
     *                                            session in the user manager
     */

    public String[] addSubscription(String serviceName, String loginName,
        String password, Map attrMap)
        throws UnknownUserException, UnknownServiceException,
        ServiceAuthenticationException, SspException, NonUniqueUserException {
        // The thread is renamed with a fresh session id for the length of the call. The finally
        // block puts back the old name whether the call returns or throws.
        String threadName = Thread.currentThread().getName();
        DN userDn = null;
        try {
            Thread.currentThread().setName(Ssp.nextSessionId() + "addSubscription");

            UserSession userSession = getUserSession();

            // The checks run in a fixed order before anything is written: anonymous user, existing
            // subscription, locked service, then published authorization. Only after all four pass
            // is the subscription stored.
            if (isAnonymous()) {
                // deny with anonymous_deny
                Subscription subscription = new Subscription(this);
                try {
                    subscription.setServiceName(serviceName);
                } catch (PortalException e) {
                    // If the name cannot be set on the Subscription used for reporting, the
                    // exception is still thrown, but it carries a null subscription.
                    subscription = null;
                }
                throw new ServiceAuthenticationException(subscription,
                        ServiceAuthenticationException.ANONYMOUS_USER, null);
            }

            Service service = new Service(this);
            // Building the Service resolves the name against the service manager. This is where an
            // unregistered service ends the call.
            service.setServiceName(serviceName);

            Attr statusAttr = null;

            // Return an error
            // if the user is already subscribed to the service.

            UserProfile userProfile = userSession.getLdapState();
            if (userProfile != null) {
               ServiceProfile subscription = (ServiceProfile) userProfile
                    .getSubscriptions().get(serviceName);
               if (subscription != null) {
               String subscriptionServiceName = (String) subscription
                    .getAttribute("serviceName");
               // The stored subscription's own serviceName attribute is compared without regard to
               // case, so "Video" and "video" count as the same subscription.
               if (subscriptionServiceName
                    .equalsIgnoreCase(serviceName)) {
                    String message = "User at the IP address " + userIp +
                        " is already subscribed to the service " +
                        serviceName + '.';
                    SspException sspException = new SspException(message);
                    sspException.setWebMessage(message);
                    throw sspException;
               }
               }
            }

            // Return an error if the service is locked

            String value = (String) service
                            .getAttribute("status");

            // Only a status of 1 locks the service, and a missing status means unlocked. A status
            // that is not a decimal integer throws NumberFormatException out of this method.
            boolean locked = (value == null ? false
                                : new Integer(value).intValue() == 1);

            if (locked) {
                Subscription subscription = new Subscription(this);
                try {
                    subscription.setServiceName(serviceName);
                } catch (PortalException e) {
                    subscription = null;
                }
                throw new ServiceAuthenticationException(subscription,
                        ServiceAuthenticationException.SERVICE_UNAVAILABLE, null);
            }

            SubscriptionAuthEvent subscribeAuthEvent = new SubscriptionAuthEvent(userSession,
                    serviceName, loginName, password);
            UserManager.getInstance().getSubscriptionAuthEventPublisher()
                    .publishAuthorizeEvent(subscribeAuthEvent);
            // This waits for the published authorization to finish so that the denials and reply
            // messages read below are complete.
            subscribeAuthEvent.join();

            String subAuthorizationDenials = subscribeAuthEvent
                            .getAuthorizationDenials();
            // An empty denial string means authorized. Any other text, including whitespace, is
            // treated as a denial and passed into the exception.
            if (!"".equals(subAuthorizationDenials)) {
                Subscription subscription = new Subscription(this);
                try {
                    subscription.setServiceName(serviceName);
                } catch (PortalException e) {
                    subscription = null;
                }
                throw new ServiceAuthenticationException(subscription,
                        ServiceAuthenticationException.SUBSCRIPTION_AUTHORIZATION,
                        subAuthorizationDenials);
            }

            ServiceProfile subscription;
            try {
                // The attribute map is checked only here, after authorization, so an invalid map
                // is reported as SspException only once every earlier check has passed.
                subscription = new ServiceProfile(attrMap);
            } catch (SSG_Exception e) {
                SspException sspException = new SspException("Failure to add subscription " + serviceName +
                            " to user at the IP address " + userIp + " :" + e.getMessage() );
                throw sspException;
            }
            try {
                userDn = userSession.getLdapState().getUserDn();
                AccessManager.getAccessManager().getUserDB().addSubscription(subscription, userDn);
                if (logWriter.isActive()) {
                    logWriter.println( "Added subscription " +
                        serviceName + " to user with dn " + userDn );
                }
            } catch (DataManagerException e) {
                SspException sspException = new SspException("Failure to add subscription " +
                                        serviceName + " to user with dn " + userDn +
                                        " :" + e.getMessage() );
                Exception innerEx = e.getContainedException();
                // When the data manager's cause is a NamingException with an explanation, that
                // explanation replaces the generic text in the web-facing message. The plain
                // message always keeps the data manager's own text.
                if (innerEx != null && innerEx instanceof NamingException) {
                    String resolvedReason = ((NamingException)innerEx).getExplanation();
                    if (resolvedReason != null) {
                        sspException.setWebMessage("Failure to add subscription " + serviceName +
                            " to user with dn " + userDn +
                            " :" + resolvedReason );
                    }
                }
                throw sspException;
            }
            // The reply messages come from the authorization event, not from the data store write.
            return subscribeAuthEvent.getReplyMessages();
        } finally {
            // Restore the thread name
            Thread.currentThread().setName(threadName);
        }
    }

    /**
     * Delete a subscription for this user after authorizing it with the
     * specified login name and password. Return the replies.
     *
     * @param serviceName Name of service to delete
     * @param loginName Login name to use for the service.
     * @param password Password to use for the service.
     * @throws UnknownUserException if this user's session
     *                              cannot be found in the user manager
     * @throws UnknownServiceException            if the named service is not registered
     *                                            with the service manager
     * @throws UnknownSubscriptionException       if the user has no subscription
     *                                            to the named service
     * @throws ServiceAuthenticationException     if the user is anonymous or the
     *                                            subscription authorization is denied.
     * @throws SspException                      if the subscription cannot be deleted.
     * @throws NonUniqueUserException             if this user matches more than one
     *                                            session in the user manager
     */
    public String[] deleteSubscription(String serviceName, String loginName,
                                       String password) throws UnknownUserException, UnknownServiceException,
            UnknownSubscriptionException, ServiceAuthenticationException,
            SspException, NonUniqueUserException {
        String threadName = Thread.currentThread().getName();
        DN userDn = null;
        try {
            Thread.currentThread().setName(
                Ssp.nextSessionId() + "deleteSubscription");

            Subscription subscription = new Subscription(this);
            // This call is not guarded the way the denial paths below are, so a name that cannot
            // be set ends the call before the session is looked up.
            subscription.setServiceName(serviceName);

            UserSession userSession = getUserSession();

            if (isAnonymous()) {
                // deny with anonymous_deny
                subscription = new Subscription(this);
                try {
                    subscription.setServiceName(serviceName);
                } catch (PortalException e) {
                    subscription = null;
                }
                throw new ServiceAuthenticationException(subscription,
                    ServiceAuthenticationException.ANONYMOUS_USER, null);
            }

            ServiceProfile serviceSubscription = userSession.getSubscription(serviceName);

            if (serviceSubscription == null) {
                throw new UnknownSubscriptionException(subscription);
            }

            if (serviceSubscription != null) {
                String subscriptionServiceName =
                    (String) serviceSubscription.getAttribute("serviceName");
                // A stored subscription whose serviceName differs from the requested name, apart
                // from case, is reported as unknown rather than deleted.
                if (!subscriptionServiceName.equalsIgnoreCase(serviceName)) {
                    throw new UnknownSubscriptionException(subscription);
                }
            }

            SubscriptionAuthEvent unsubscribeAuthEvent =
                new SubscriptionAuthEvent(userSession, serviceName, loginName,
                    password);
            UserManager.getInstance().getSubscriptionAuthEventPublisher()
                    .publishAuthorizeEvent(unsubscribeAuthEvent);
            // This waits for the authorization to finish before its denials are read. An empty
            // string means the delete may proceed.
            unsubscribeAuthEvent.join();

            String subAuthorizationDenials =
                unsubscribeAuthEvent.getAuthorizationDenials();
            if (!"".equals(subAuthorizationDenials)) {
                subscription = new Subscription(this);
                try {
                    subscription.setServiceName(serviceName);
                } catch (PortalException e) {
                    subscription = null;
                }
                throw new ServiceAuthenticationException(subscription,
                    ServiceAuthenticationException.SUBSCRIPTION_AUTHORIZATION,
                    subAuthorizationDenials);
            }

            // delete the subscription

            try {
                userDn = userSession.getLdapState().getUserDn();
                AccessManager.getAccessManager().getUserDB().deleteSubscription(serviceName, userDn);
                if (logWriter.isActive()) {
                    logWriter.println( "Deleted subscription " +
                        serviceName + " to user with dn " + userDn );
                }
            } catch (DataManagerException e) {
                SspException sspException = new SspException( "Failure to delete subscription " +
                    serviceName + " from user with dn " + userDn +
                    " :" + e.getMessage() );
                Exception innerEx = e.getContainedException();
                if (innerEx != null && innerEx instanceof NamingException) {
                    String resolvedReason = ((NamingException)innerEx).getExplanation();
                    if (resolvedReason != null) {
                        sspException.setWebMessage("Failure to delete subscription " + serviceName +
                            " from user with dn " + userDn +
                            " :" + resolvedReason );

                    }
                }
                throw sspException;
            }
            return unsubscribeAuthEvent.getReplyMessages();
        } finally {
            // restore the thread name
            Thread.currentThread().setName(threadName);
        }
    }

    public void setSessionTimeout(int minutes) throws UnknownUserException,
            NonUniqueUserException {
        getUserSession().setSessionTimeout(minutes);
    }

    public void updateSessionTimeout(int minutes)
            throws UnknownUserException, NonUniqueUserException {
        getUserSession().updateSessionTimeout(minutes);
    }

    public String getServiceBundle() throws UnknownUserException,
            NonUniqueUserException {
        return getUserSession().getUcc().getServiceBundle();
    }

    public String[] getRadiusClass() throws UnknownUserException,
            NonUniqueUserException {
        return getUserSession().getRadiusClass();
    }

    public String[] getAttributeNames() throws UnknownUserException,
            NonUniqueUserException {
        Map attrs = getUserSession().getLdapState().getAttributes();
        String[] names = new String[attrs.size()];
        // The names come out in the attribute map's iteration order; no sorting is done.
        attrs.keySet().toArray(names);
        return names;
    }

    public int getNumConcurrentSessions() throws UnknownUserException,
            NonUniqueUserException {
        return getUserSession().getLdapState().getNumberOfUsers();
    }

    /**
     * @return Always 0
     */
    public int getNumConcurrentGroupSessions() throws UnknownUserException,
            NonUniqueUserException {
        return 0;
    }

    /**
     * @return Returns the reply messages of the user session.
     */
    public String[] getReplyMessages() throws UnknownUserException,
            NonUniqueUserException {
        return getUserSession().getReplyMessages();
    }

    public void updatedScheduleEntry(String id, ScheduledTime time,
            Action[] actions) throws SspException, IllegalStateException,
            UnknownUserException, NonUniqueUserException {

        try {
            TimePolicyManager tpMgr = UserManager.getInstance()
                    .getTimePolicyManager();

            // Slot 0 of the scheduled time is the start spec and slot 1 is the end spec. The same
            // layout is used in addScheduleEntry and rebuilt in getScheduleEntry(String).
            TimeSpec startSpec = time.getTimeSpec(0);
            TimeSpec endSpec = time.getTimeSpec(1);

            List saeActions = new ArrayList();

            for ( int i = 0; i < actions.length; i++ ) {
                TimeAction timeAction = TimePolicy.getFactory()
                        .createTimeAction(actions[i].getOperation());
                timeAction.setServiceName(actions[i].getServiceName());
                Attr[] attrs = actions[i].getAttributes();
                // Attributes are passed only to actions that accept them. A null attribute array
                // is handed on as null, not as an empty list.
                if (timeAction.hasAttributes()) {
                    timeAction.setAttributes(attrs == null ? null : Arrays.asList(attrs));
                }
                saeActions.add(timeAction);

	    }
            TimePolicy timePolicy = new TimePolicy(getUserSession(), id,
                startSpec.getDelegateTimeSpec(),
                endSpec.getDelegateTimeSpec(), saeActions);
            // The entry is replaced by a policy rebuilt from the given id; an unchanged entry stays.
            tpMgr.updateAction(timePolicy);

        } catch (Throwable e) {
            String message = "Failure to update schedule entry for id " + id +
                " for user, since the user" +
                " does not have a time policy for this id" +
                "\nException message : " + e.getMessage();
            throw new SspException(message);
        }
    }

    public void deleteScheduleEntry(String id) throws SspException,
            IllegalStateException, UnknownUserException,
            NonUniqueUserException {
        try {
            TimePolicyManager tpMgr = UserManager.getInstance()
                    .getTimePolicyManager();

            tpMgr.cancelAction(getUserSession(), id);
        } catch (Throwable e) {
            String message = "Failure to delete schedule entry "
                    + " for user for id " + id + ".\n"
                    + " Exception message : " + e.getMessage();
            throw new SspException(message);
        }
    }

    public String[] getScheduleEntryIds() throws SspException,
            IllegalStateException, UnknownUserException,
            NonUniqueUserException {

        String[] keys = null;
        try {
            TimePolicyManager tpMgr = UserManager.getInstance()
                    .getTimePolicyManager();

            // A null key array from the manager is turned into an empty array at the return.
            keys = tpMgr.getScheduledKeys(getUserSession());
        } catch (Throwable e) {
            String message = "Failure to get ids for schedule entries. "
                    + " for user..\n Exception message : " + e.getMessage();
            throw new SspException(message);
        }
        return (keys != null) ? keys : new String[0];

    }

    public void addScheduleEntry(ScheduleEntry scheduleEntry)
            throws SspException, IllegalStateException, UnknownUserException,
            NonUniqueUserException {

        try {
            TimePolicyManager tpMgr = UserManager.getInstance()
                    .getTimePolicyManager();

            TimeSpec startSpec, endSpec;

            String id = scheduleEntry.getId();
            startSpec = scheduleEntry.getScheduledTime().getTimeSpec(
                0);
            endSpec = scheduleEntry.getScheduledTime().getTimeSpec(
                1);
            Action[] actions = scheduleEntry.getActions();

            List saeActions = new ArrayList();

            for (int i = 0; i < actions.length; i++) {
                TimeAction timeAction = TimePolicy.getFactory()
                        .createTimeAction(actions[i].getOperation());
                timeAction.setServiceName(actions[i].getServiceName());
                Attr[] attrs = actions[i].getAttributes();
                if (timeAction.hasAttributes()) {
                    timeAction.setAttributes(attrs == null ? null : Arrays.asList(attrs));
                }
                saeActions.add(timeAction);
            }

            TimePolicy timePolicy = new TimePolicy(getUserSession(), id,
                startSpec.getDelegateTimeSpec(),
                endSpec.getDelegateTimeSpec(), saeActions);
            // The id comes from the entry itself. The long-date methods below derive ids from the
            // date, so entries added here are reachable by date only if their id is a decimal
            // number.
            tpMgr.scheduleAction(timePolicy);
        } catch (Exception e) {
            String message = "Failure to add schedule entry " + scheduleEntry
                    + " to user.\n" + "Exception message : " + e.getMessage();
            throw new SspException(message);
        }
    }

    public void updatedScheduleEntryActions(long date, Action[] actions)
            throws SspException, IllegalStateException, UnknownUserException,
            NonUniqueUserException {

        try {
            TimePolicyManager tpMgr = UserManager.getInstance()
                    .getTimePolicyManager();

            // Date-based entries use the decimal text of the date as their id. For example, date
            // 5000 gives id "5000". deleteScheduleEntry(long), getScheduleEntry(long) and
            // getScheduleEntryEventDates all depend on this encoding.
            String id = String.valueOf(date);

            TimeSpec startSpec, endSpec;

            startSpec = new TimeSpec(date);
            // Date-based entries always get a start spec from the date and an end spec built with
            // no arguments.
            endSpec = new TimeSpec();

            List saeActions = new ArrayList();

            for (int i = 0; i < actions.length; i++) {
                TimeAction timeAction = TimePolicy.getFactory()
                        .createTimeAction(actions[i].getOperation());
                timeAction.setServiceName(actions[i].getServiceName());
                // Attributes are not copied on this path, unlike updatedScheduleEntry and
                // addScheduleEntry.
                saeActions.add(timeAction);
            }

            TimePolicy timePolicy = new TimePolicy(getUserSession(), id,
                    startSpec.getDelegateTimeSpec(),
                    endSpec.getDelegateTimeSpec(), saeActions);
            tpMgr.updateAction(timePolicy);

        } catch (Throwable e) {
            String message = "Failure to update schedule entry for date " + date
                    + " for user, since the user"
                    + " does not have a time policy for this date"
                    + "\nException message : " + e.getMessage();
            throw new SspException(message);
        }
    }


    public void deleteScheduleEntry(long date) throws SspException,
            IllegalStateException, UnknownUserException,
            NonUniqueUserException {

        try {
            TimePolicyManager tpMgr = UserManager.getInstance()
                    .getTimePolicyManager();

            String id = String.valueOf(date);

            tpMgr.cancelAction(getUserSession(), id);
        } catch (Throwable e) {
            String message = "Failure to delete schedule entry "
                    + " for user for date " + date + ".\n"
                    + " Exception message : " + e.getMessage();
            throw new SspException(message);
        }
    }

    public ScheduleEntry getScheduleEntry(long date)
            throws SspException,
            IllegalStateException, UnknownUserException,
            NonUniqueUserException {

        ScheduleEntry schEntry = null;
        Action[] action = null;
        try {
            TimePolicyManager tpMgr = UserManager.getInstance()
                    .getTimePolicyManager();

            String id = String.valueOf(date);

            // When no policy exists for the id, tp is null. The NullPointerException that follows
            // is turned into SspException by the catch below.
            TimePolicy tp = tpMgr.getScheduledEvent(getUserSession(), id);

            List actionList = tp.getActions();

            action = new Action[actionList.size()];
            for (int i = 0; i < actionList.size(); i++) {
                action[i] = new Action();
                action[i].setOperation(((TimeAction) actionList.get(i))
                        .getAction());
                action[i].setServiceName(((TimeAction) actionList.get(i))
                        .getServiceName());
            }


            // Entries read back by date are always returned as one-time entries whose event time
            // is the date. Action attributes are not copied back.
            OneTimeScheduleEntry oneTimeEntry = new OneTimeScheduleEntry();
            oneTimeEntry.setActions(action);
            oneTimeEntry.setEventTime(date);
            schEntry = oneTimeEntry;
        } catch (Throwable e) {
            String message = "Failure to get schedule entry " + date
                    + " for user.." + "\n Exception message : " + e.getMessage();
            throw new SspException(message);
        }
        return (schEntry);
    }


    public ScheduleEntry getScheduleEntry(String id)
            throws SspException, IllegalStateException,
            UnknownUserException, NonUniqueUserException {

        ScheduleEntry schEntry = null;
        Action[] action = null;
        try {
            TimePolicyManager tpMgr = UserManager.getInstance()
                    .getTimePolicyManager();

            TimePolicy tp = tpMgr.getScheduledEvent(getUserSession(), id);

            // The SspException thrown here is caught by the Throwable handler below, so callers
            // see this text embedded in that handler's message.
            if (tp == null) {
                String message = "TIME.10010: Failure to get schedule entry " + id
                        + " for user.." + "\n Entry could not be found.";
                throw new SspException(message);
	    }

            TimeSpec startTimeSpec = new TimeSpec(tp.getStartTime());
            TimeSpec endTimeSpec = new TimeSpec(tp.getEndTime());
            List actionList = tp.getActions();

            action = new Action[actionList.size()];
            for (int i = 0; i < actionList.size(); i++) {
                action[i] = new Action();
                TimeAction timeAction = (TimeAction) actionList.get(i);
                action[i].setOperation(timeAction.getAction());
                action[i].setServiceName(timeAction.getServiceName());
                // Actions without attributes get an empty array rather than null, so callers can
                // iterate without a null check.
                if (timeAction.hasAttributes()) {
                    List attrs = timeAction.getAttributes();
                    action[i].setAttributes((Attr[]) attrs.toArray(
                            new Attr[0]));
                } else {
                    Attr attrArray[] = new Attr[0];
                    action[i].setAttributes(attrArray);
                }
            }

            schEntry = new ScheduleEntry();
            schEntry.setId(id);
            schEntry.setScheduledTime(new ScheduledTime(startTimeSpec,
                    endTimeSpec));
            schEntry.setActions(action);
        } catch (Throwable e) {
            String message = "Failure to get schedule entry " + id
                    + " for user.." + "\n Exception message : " + e.getMessage();
            throw new SspException(message);
        }
        return (schEntry);
    }

    public ScheduleEntry[] getScheduleEntries()
            throws SspException, IllegalStateException,
            UnknownUserException {
        List scheduledEvents = new ArrayList();
        ScheduleEntry schArray[] = null;
        long dates[] = null;
        int index = 0;
        // The catch turns every failure, including NonUniqueUserException, into SspException. That
        // is why NonUniqueUserException is absent from this method's throws clause.
        try {
            dates = getScheduleEntryEventDates();
            for (int i = 0; i < dates.length; i++) {
                // index is kept only so that the failure message can name the entry that failed.
                index = i;

                ScheduleEntry schEntry = getScheduleEntry(dates[i]);
                if (schEntry != null) {
                    scheduledEvents.add(schEntry);
                }
            }

        } catch (Throwable e) {
            String message = "Failure to get schedule entry no. " + index
                    + " for user" + " in dates: " + dates + ".\n"
                    + " Exception message : " + e.getMessage();
            throw new SspException(message);
        }
        schArray = new ScheduleEntry[scheduledEvents.size()];
        scheduledEvents.toArray(schArray);
        return (schArray);
    }


    public long[] getScheduleEntryEventDates()
            throws SspException, IllegalStateException,
            UnknownUserException, NonUniqueUserException {

        String[] keys = null;
        int index = 0;
        long dates[] = null;
        int dateFiltered = 0;
        try {
            TimePolicyManager tpMgr = UserManager.getInstance()
                    .getTimePolicyManager();

            keys = tpMgr.getScheduledKeys(getUserSession());
            dates = new long[keys.length];

            for (int i = 0; i < keys.length; i++) {
                index = i;
                try {
                    // Parsing the key and reading the entry back both act as filters: keys that
                    // are not numbers and entries that cannot be read are left out. For example,
                    // keys {"1000", "abc", "2000"} fill dates as [1000, 2000, 0] with dateFiltered
                    // at 2, and the copy below trims that to [1000, 2000]. The returned entry is
                    // not used; the call exists only so an unreadable entry throws here and gets
                    // skipped.
                    long schDate = Long.parseLong(keys[i]);
                    ScheduleEntry orderEntry = getScheduleEntry(schDate);
                    dates[dateFiltered] = schDate; 
                    dateFiltered++;
		}
		catch ( NumberFormatException e ) {
		    // keys that are not dates are skipped
		}
                catch (Throwable e) {
		    // entries that cannot be read are skipped too
		}
            }

        } catch (Throwable e) {
            String message = "Failure to get dates for schedule entries."
                    + " " +
                    " for user.." + "\n Exception message : " + e.getMessage();
            throw new SspException(message);
        }

        // filter an array with the dates still present
        long[] newDates = new long[dateFiltered];
        // Only the first dateFiltered slots were written, so the copy drops the unused zeros at
        // the end of the array, which is sized to the number of keys.
        System.arraycopy(dates, 0, newDates, 0, dateFiltered);

        return (newDates);
    }

    /**
     * Returns the NAS IP address held by this user's UCC.
     */
    public String getNasIp() throws UnknownUserException,
            NonUniqueUserException {
        return getUserSession().getUcc().getNasIp().getHostAddress();
    }

    /**
     * Returns the names for the attributes of the interface through which this
     * user connects, extracted from the PAP's classification context.
     */
    public String[] getInterfaceAttributeNames()
            throws UnknownUserException, NonUniqueUserException {
        Map attrs = getInterfaceAttributes();
        String[] names = new String[attrs.size()];
        attrs.keySet().toArray(names);
        return names;
    }

    /**
     * Returns a map of the interface's attributes, extracted from the PAP's
     * classification context. Only non-empty and non-zero values are
     * included. The map is cached.
     */
    public Map getInterfaceAttributes()
            throws UnknownUserException, NonUniqueUserException {
        // The cache lives until setUserIp, setUserDn, setSessionId or reset clears it, so later changes in the
        // classification context are not seen until then.
        if (interfaceAttributes != null) {
            return interfaceAttributes;
        }
        interfaceAttributes = new HashMap();

        for (Iterator i = interfaceAttributes.entrySet().iterator(); i
                .hasNext();) {
            Map.Entry entry = (Map.Entry) i.next();
            String value = (String) entry.getValue();
            if (value.length() == 0) {
                i.remove();
            }
        }

        String value = null;

        value = getIntfAlias();
        // Empty strings and zero numbers are never stored, so a missing key means the value was
        // empty or zero, not that the lookup failed.
        if (value != null && value.length() != 0) {
            interfaceAttributes.put(aliasKey, value);
        }

        InterfaceClassificationContext context = getUserSession().getPAP()
                .getClassificationContext();

        value = context.getIfDesc();
        if (value != null && value.length() != 0) {
            interfaceAttributes.put(descriptionKey, value);
        }

        value = context.getNasPortId();
        if (value != null && value.length() != 0) {
            interfaceAttributes.put(nasPortIdKey, value);
        }

        // Numeric values are stored as decimal strings, so every value in the map is a String.
        int intValue = context.getNasPort();
        if (intValue != 0) {
            interfaceAttributes.put(nasPortKey, String.valueOf(intValue));
        }

        value = context.getRadiusClass();
        if (value != null && value.length() != 0) {
            interfaceAttributes.put(radiusClassKey, value);
        }

        value = getIntfName();
        if (value != null && value.length() != 0) {
            interfaceAttributes.put(nameKey, value);
        }

        if (context.getInterfaceSpeed() != 0) {
            interfaceAttributes.put(speedKey, String.valueOf(context
                    .getInterfaceSpeed()));
        }

        value = context.getServiceBundle();
        if (value != null && value.length() != 0) {
            interfaceAttributes.put(serviceBundleKey, value);
        }

        intValue = context.getAccessMode();
        if (intValue != 0) {
            value = new StringBuffer().append(context.getAccessMode())
                    .toString();
            interfaceAttributes.put(l2cAccessModeKey, value);
        }

        // The L2C rates and delays are long values and are stored the same way. For example, an
        // upstream rate of 2048 is stored as "2048".
        long intValue2 = context.getAccessUpstreamRate();
        if (intValue2 != 0) {
            value = new StringBuffer().append(context.getAccessUpstreamRate())
                    .toString();
            interfaceAttributes.put(l2cAccessUpStreamRateKey, value);
        }

        intValue2 = context.getAccessDownstreamRate();
        if (intValue2 != 0) {
            value = new StringBuffer()
                    .append(context.getAccessDownstreamRate()).toString();
            interfaceAttributes.put(l2cAccessDownStreamRateKey, value);
        }

        intValue2 = context.getMinUpstreamRate();
        if (intValue2 != 0) {
            value = new StringBuffer().append(context.getMinUpstreamRate())
                    .toString();
            interfaceAttributes.put(l2cMinUpstreamRateKey, value);
        }

        intValue2 = context.getMinDownstreamRate();
        if (intValue2 != 0) {
            value = new StringBuffer().append(context.getMinDownstreamRate())
                    .toString();
            interfaceAttributes.put(l2cMinDownstreamRateKey, value);
        }

        intValue2 = context.getAttainableUpstreamRate();
        if (intValue2 != 0) {
            value = new StringBuffer().append(
                    context.getAttainableUpstreamRate()).toString();
            interfaceAttributes.put(l2cAttainableUpstreamRateKey, value);
        }

        intValue2 = context.getAttainableDownstreamRate();
        if (intValue2 != 0) {
            value = new StringBuffer().append(
                    context.getAttainableDownstreamRate()).toString();
            interfaceAttributes.put(l2cAttainableDownstreamRateKey, value);
        }

        intValue2 = context.getMaximumUpstreamRate();
        if (intValue2 != 0) {
            value = new StringBuffer().append(
                    context.getMaximumUpstreamRate()).toString();
            interfaceAttributes.put(l2cMaximumUpstreamRateKey, value);
        }

        intValue2 = context.getMaximumDownstreamRate();
        if (intValue2 != 0) {
            value = new StringBuffer().append(
                    context.getMaximumDownstreamRate()).toString();
            interfaceAttributes.put(l2cMaximumDownstreamRateKey, value);
        }

        intValue2 = context.getMinimumLowPowerUpstreamRate();
        if (intValue2 != 0) {
            value = new StringBuffer().append(
                    context.getMinimumLowPowerUpstreamRate()).toString();
            interfaceAttributes.put(l2cMinimumLowPowerUpstreamRateKey, value);
        }

        intValue2 = context.getMinimumLowPowerDownstreamRate();
        if (intValue2 != 0) {
            value = new StringBuffer().append(
                    context.getMinimumLowPowerDownstreamRate()).toString();
            interfaceAttributes
                    .put(l2cMinimumLowPowerDownstreamRateKey, value);
        }

        intValue2 = context.getMaximumInterleavingUpstreamDelay();
        if (intValue2 != 0) {
            value = new StringBuffer().append(
                    context.getMaximumInterleavingUpstreamDelay()).toString();
            interfaceAttributes.put(l2cMaximumInterleavingUpstreamDelayKey,
                    value);
        }

        intValue2 = context.getActualInterleavingUpstreamDelay();
        if (intValue2 != 0) {
            value = new StringBuffer().append(
                    context.getActualInterleavingUpstreamDelay()).toString();
            interfaceAttributes.put(l2cActualInterleavingUpstreamDelayKey,
                    value);
        }

        intValue2 = context.getMaximumInterleavingDownstreamDelay();
        if (intValue2 != 0) {
            value = new StringBuffer().append(
                    context.getMaximumInterleavingDownstreamDelay()).toString();
            interfaceAttributes.put(l2cMaximumInterleavingDownstreamDelayKey,
                    value);
        }

        intValue2 = context.getActualInterleavingDownstreamDelay();
        if (intValue2 != 0) {
            value = new StringBuffer().append(
                    context.getActualInterleavingDownstreamDelay()).toString();
            interfaceAttributes
                    .put(l2cActualInterleavingDownstreamDelayKey, value);
        }

        intValue = context.getDslLineStat();
        if (intValue != 0) {
            value = new StringBuffer().append(context.getDslLineStat())
                    .toString();
            interfaceAttributes.put(l2cDslLineStatKey, value);
        }

        return interfaceAttributes;
    }

    /**
     * Returns the properties of the user session.
     */
    public Set getProperties() throws UnknownUserException,
            NonUniqueUserException {
        return getUserSession().getProperties();
    }

    /**
     * Called from a page script, to attempt login to the user's PAP.
     * 
     * @param loginName
     *            Login name to use for the service.
     * @param password
     *            Password to use for the service.
     * @return false; a failed login throws a LoginException
     */
    public boolean login(String loginName, String password)
            throws LoginException {

        String threadName = Thread.currentThread().getName();
        try {
            Thread.currentThread().setName(Ssp.nextSessionId() + "login");

            // Both values are trimmed before they are checked, so a login name made only of spaces
            // is rejected as empty. An empty password is still allowed, because only null is
            // refused.
            if (loginName != null) {
                loginName = loginName.trim();
            }
            if (password != null) {
                password = password.trim();
            }
            if (loginName == null || loginName.length() == 0) {
                throw new IllegalArgumentException(
                        "Failed to login user: login name was a null or "
                        + "zero-length string.");
            }
            if (password == null) {
                throw new IllegalArgumentException(
                        "Failed to login user: password was a null string.");
            }

            UserSession userSession;
            try {
                userSession = getUserSession();
            } catch (UnknownUserException e) {
                throw new LoginException(userIp, loginName,
                        "Failed to login user at IP " + userIp
                                + " using login name " + loginName
                                + ": no user session was found.");
            } catch (NonUniqueUserException e) {
                throw new LoginException(userIp, loginName,
                        "Failed to login user at IP " + userIp
                                + " using login name " + loginName
                                + ": found more than one user session.");
            }

            LoginStrategy loginRequest = userSession
                    .createPortalLoginRequest(loginName, password);

            SapLciBinding pap = userSession.getPAP();
            try {
                // A PAP check that returns false and one that throws SessionException both become
                // LoginException with the request's key in the message. Only the exception case is
                // also written to the error log.
                if (!loginRequest.checkPap(pap)) {
                    throw new LoginException(userIp, loginName,
                            "Failed to login user at IP " + userIp
                                    + " using login name " + loginName + ": "
                                    + loginRequest.getKey());
                }
            } catch (SessionException e) {
                errorLogWriter.println("Failed to login user session: " + e);
                throw new LoginException(userIp, loginName,
                        "Failed to login user at IP " + userIp
                                + " using login name " + loginName + ": "
                                + loginRequest.getKey());
            }
            // A successful login always returns false. Failure is signalled only by
            // LoginException.
            return false;
        } finally {
            // Restore the thread name
            Thread.currentThread().setName(threadName);
        }
    }

    /**
     * Logs out the user through a portal logout request.
     */
    public void logout() throws UnknownUserException, SspException {

        String threadName = Thread.currentThread().getName();
        try {
            Thread.currentThread().setName(Ssp.nextSessionId() + "logout");

            UserSession userSession;
            try {
                userSession = getUserSession();
            } catch (NonUniqueUserException e) {
                throw new SspException("Failed to logout user at IP " + userIp
                        + ": found more than one user session.");
            }

            LogoutRequest logoutRequest = userSession
                    .createPortalLogoutRequest(1);

            // A false result is reported with the request's failure reason, in both the plain
            // message and the web-facing message.
            boolean stop = logoutRequest.stopSession();
            if (!stop) {
                SspException sspException = new SspException(
                        "Failed to logout user at IP " + userIp + ": "
                                + logoutRequest.getFailureReason());
                sspException.setWebMessage("Failed to logout user at IP "
                                + userIp + ": "
                                + logoutRequest.getFailureReason());
                throw sspException;
            }
        } finally {
            // Restore the thread name
            Thread.currentThread().setName(threadName);
        }
    }

    /**
     * Disconnects the user session.
     *
     * @throws UnknownUserException if this user's session
     *            cannot be found in the user manager
     * @throws NonUniqueUserException if this user matches more than one
     *            session in the user manager
     * @throws UnsupportedException if the disconnect is not supported for
     *            this user.
     * @throws SspException if the disconnect fails.
     */
    public void disconnect() throws UnknownUserException,
            NonUniqueUserException, UnsupportedException, SspException {

        String threadName = Thread.currentThread().getName();
        try {
            Thread.currentThread().setName(Ssp.nextSessionId() + "disconnect");

            UserSession userSession = getUserSession();

            try {
                // A driver failure becomes SspException. A router that failed to initialise
                // becomes UnsupportedException, which callers read as "disconnect not available
                // for this user".
                userSession.disconnect();
            } catch (RouterDriverException e) {
                if (logWriter.isActive()) {
                    logWriter.println( "Failed to disconnect user: " + e.getMessage() );
                }
                throw new SspException(e.getMessage());
            } catch (RouterInitException e) {
                if (logWriter.isActive()) {
                    logWriter.println( "Failed to disconnect user: " + e.getMessage() );
                }
                throw new UnsupportedException(e.getMessage());
            }
        } finally {
            // Restore the thread name
            Thread.currentThread().setName(threadName);
        }
    }

    /**
     * Called from a page script, to attempt to grant the user a public IP.
     * 
     * @param loginName
     *            Username recognized by the router for granting a public IP
     *            address.
     * @param password
     *            Password recognized by the router for granting a public IP
     *            address.
     * @throws UnknownUserException    If the user session is not found.
     * @throws ServiceAuthenticationException
     *                                 If loginName or password are valid
     *                                 but a denied attribute is encountered in
     *                                 the server replies.
     * @throws SspException            If the authentication for a public IP
     *                                 fails or more than one user session is
     *                                 found.
     */
    public void grantPublicIp(String loginName, String password)
            throws UnknownUserException, ServiceAuthenticationException,
                   SspException {
        String threadName = Thread.currentThread().getName();
        try {
            Thread.currentThread().setName(Ssp.nextSessionId() +
                    "grantPublicIp");

            if (loginName != null) {
                loginName = loginName.trim();
            }
            if (password != null) {
                password = password.trim();
            }

            // The password's value is never put into the message; only whether it was null.
            if (loginName == null || loginName.length() == 0 ||
                password == null) {
                throw new IllegalArgumentException("Failed to grant a " +
                        "public IP address: an illegal argument was passed " +
                        "to the Ssp.grantPublicIp method: userIp=" +
                        userIp + ", loginName=" + loginName + ", password=" +
                        (password == null ? "null" : "[non-null]") + '.');
            }

            try {
                UserSession userSession = getUserSession();
                userSession.grantPublicIp(loginName, password);
                if (logWriter.isActive()) {
                    logWriter.println("Granted public IP to user IP " +
                        userSession.getLoginName() + " using the username " +
                        loginName + '.');
                }
            } catch (NonUniqueUserException e) {
                throw new SspException("Failed to grant public IP address " +
                        "to the user at IP " + userIp +
                        ": found more than one user session.");
            } catch (RouterException e) {
                throw new SspException("Failed to grant public IP address " +
                        "to the user at IP " + userIp + " using the username " +
                        loginName + ": " + e.getMessage());
            }
        } finally {
            // Restore the thread name
            Thread.currentThread().setName(threadName);
        }
    }

    /**
     * Called from a page script, to attempt to grant the user a public IP.
     * 
     * @param loginName
     *            Username recognized by the router for granting a public IP
     *            address.
     * @param password
     *            Password recognized by the router for granting a public IP
     *            address.
     * @param profile
     *            DHCP profile specific information based on the user for
     *            which we are trying to grant public IP address.
     * @throws UnknownUserException    If the user session is not found.
     * @throws ServiceAuthenticationException
     *                                 If loginName or password are valid
     *                                 but a denied attribute is encountered in
     *                                 the server replies.
     * @throws SspException            If the authentication for the public IP
     *                                 fails or more than one user session is
     *                                 found.
     */
    public void grantPublicIp(String loginName, String password,
            DhcpProfile profile) throws UnknownUserException,
            ServiceAuthenticationException, SspException {
        String threadName = Thread.currentThread().getName();
        try {
            Thread.currentThread().setName(Ssp.nextSessionId() +
                    "grantPublicIp");

            String domain = "";
            if (loginName != null) {
                loginName = loginName.trim();
                LoginNameParser parser = LoginNameParser.getInstance();
                domain = parser.parseDomainName(loginName);
            }
            if (password != null) {
                password = password.trim();
            }

            try {
                // Unlike the two-argument form, null or empty arguments are not rejected here and
                // are passed on to the session unchecked.
                UserSession userSession = getUserSession();
                userSession.grantPublicIp(loginName, password, profile);
            } catch (RouterException e) {
                throw new SspException("Failed to grant public IP address " +
                        "to the user at IP " + userIp + " using the DCHP " +
                        "Profile " + profile + ": " + e.getMessage());
            } catch (NonUniqueUserException e) {
                throw new SspException("Failed to grant public IP address " +
                        "to the user at IP " + userIp +
                        ": found more than one user session.");
            }
        } finally {
            // Restore the thread name
            Thread.currentThread().setName(threadName);
        }
    }

    /**
     * Called from a page script, to attempt to revoke a public IP that has
     * been granted to the user.
     * 
     * @throws UnknownUserException    If the session is not found.
     * @throws NonUniqueUserException  If more than one session is found.
     * @throws SspException            If the revoke fails.
     */
    public void revokePublicIp() throws UnknownUserException,
            NonUniqueUserException, SspException {
        String threadName = Thread.currentThread().getName();
        try {
            Thread.currentThread().setName(Ssp.nextSessionId() +
                    "revokePublicIp");

            UserSession userSession = getUserSession();
            try {
                userSession.revokePublicIp();
                if (logWriter.isActive()) {
                    logWriter.println("Revoked public IP from user at " + userIp);
                }
            } catch (RouterException e) {
                throw new SspException("Failed to revoke public IP address " +
                        userIp + ": " + e.getMessage());
            }
        } catch (NonUniqueUserException e) {
            // NonUniqueUserException is declared but never escapes: an ambiguous lookup is turned
            // into SspException here.
            throw new SspException("Failed to revoke public IP address " +
                    "to the user at IP " + userIp +
                    ": found more than one user session.");
        } finally {
            // Restore the thread name
            Thread.currentThread().setName(threadName);
        }
    }

    /**
     * Return whether the user session is of type AUTHINTF_USER.
     */
    public boolean isPppUser() throws UnknownUserException,
            NonUniqueUserException {
        boolean isPppUser = false;
        if (getUserSession().getUserType() == UserType.AUTHINTF_USER) {
            isPppUser = true;
        }
        return isPppUser;
    }

    /**
     * Utility function for printing all the bean's read-write and read-only
     * properties using JavaBean accessor methods.
     */
    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append("User bean {");
        buf.append("\n  RW userIp=").append(userIp);
        buf.append("\n  RW userDn=").append(userDn);
        buf.append("\n  RO initialized=").append(isInitialized());
        // The getters each look the session up again. A lookup failure partway through ends the
        // listing, and the exception is appended in place of the remaining properties.
        if (isInitialized()) {
            try {
                buf.append("\n  RO name=").append(getName());
                buf.append("\n  RO loginTime=").append(getLoginTime());
                buf.append("\n  RO loginId=").append(getLoginId());
                buf.append("\n  RO loginDomain=").append(getLoginDomain());
                buf.append("\n  RO sspPassword=").append(getSspPassword());
                buf.append("\n  RO locationName=").append(getLocationName());
                buf.append("\n  RO vrName=").append(getVrName());
                buf.append("\n  RO intfName=").append(getIntfName());
                buf.append("\n  RO intfAlias=").append(getIntfAlias());
                buf.append("\n  RO anonymous=").append(isAnonymous());
                buf.append("\n  RO unauthenticated=")
                        .append(isUnauthenticated());
                if (getAuthDeniedReasons() != null) {
                    buf.append("\n  RO authDeniedReasons={");
                    for (Iterator i = getAuthDeniedReasons().iterator(); i
                            .hasNext();) {
                        buf.append("\n       ").append(i.next());
                    }
                    buf.append("\n}");
                }

                buf.append("\n  RO pppUser=").append(isPppUser());
                buf.append("\n  RO tokenDhcpUser=").append(isTokenDhcpUser());
                buf.append("\n  RO publicDhcpUser=").append(isPublicDhcpUser());
                buf.append("\n  RO macAddress=").append(getMacAddress());
                buf.append("\n  RO ispServiceActive=")
                        .append(isIspServiceActive());
                buf.append("\n  RO subscriptionNames=").append(
                        getSubscriptionNames());
                buf.append("\n  RO personalSubscriptionNames=").append(
                        getPersonalSubscriptionNames());
                buf.append("\n  RO availableSubscriptionNames=").append(
                        getAvailableSubscriptionNames());
                buf.append("\n  RO activeSubscriptionNames=").append(
                        getActiveSubscriptionNames());
                buf.append("\n  RO publicDhcpUserName=").append(
                        getPublicDhcpUserName());
            } catch (PortalException e) {
                buf
                        .append(
                                "\n  Exception while printing bean properties: ")
                        .append(e);
            }
        }
        buf.append("\n}");
        return buf.toString();
    }

    /************************************************************************
     * 
     * BEAN HELPERS
     * 
     ************************************************************************/

    private final UserSession findSessionById(String sessionId)
            throws UnknownUserException {
        UserSession userSession = UserManager.getInstance().getBySessionId(
                sessionId);
        if (userSession == null) {
            throw new UnknownUserException(this);
        }
        return userSession;
    }

    private final UserSession findSessionByDn(String userDn)
            throws UnknownUserException, NonUniqueUserException {
        DN dn;
        try {
            dn = new DN(userDn);
        } catch (NamingException e) {
            throw new IllegalArgumentException(
                    "Failed to parse the distinguished name " + userDn + ": "
                            + e);
        }
        // Check for multiple sessions running off same userDn
        List sessionList = UserManager.getInstance().getAllUsersWithDn(dn);
        // A null list and an empty list both mean no session carries the DN. More than one is
        // reported as non-unique rather than picking one.
        if (sessionList == null || sessionList.size() == 0) {
            throw new UnknownUserException(this);
        } else if (sessionList.size() > 1) {
            throw new NonUniqueUserException(this);
        }
        return (UserSession) sessionList.get(0);
    }

    /*
     * Find a user by IP address
     * 
     * @throws UnknownUserException if IP address is unknown
     * 
     * @throws NonUniqueUserException if a unique user cannot be provided for
     * the specified IP address.
     */
    private final UserSession findSessionByIp(String userIp)
            throws UnknownUserException, NonUniqueUserException {

        List sessionList;
        UserManager ahUserManager = UserManager.getInstance();

        InetAddress netAddress = IpAddressUtil.getInetAddress(userIp);

         /*
          * If the user was configured with a virtual router name, look
          * up the user by address and name and return the user. Don't
          * enforce the timestamp check for these.
          */
        if (virtualRouterName != null) {
            // A virtual router name narrows the lookup to one session for the address in that
            // router, so the uniqueness and timestamp checks below are skipped on this path.
            UserSession userSession = ahUserManager.get(netAddress,
                    virtualRouterName );
            if (userSession == null) {
                throw new UnknownUserException(this);
            } else {
                return userSession;
            }
        }

        sessionList = ahUserManager.get(netAddress);

        /*
         * More than one session with the address is rejected. With a
         * non-zero timeStamp, a session that logged in after the time stamp
         * is treated as unknown.
         */

        if (sessionList == null || sessionList.size() < 1) {
            throw new UnknownUserException(this);

        } else if (sessionList.size() > 1) {
            throw new NonUniqueUserException(this);

        } else {
            UserSession userSession = (UserSession) sessionList
                    .get(0);
            // A timeStamp of 0 turns this check off. Otherwise a session that logged in strictly
            // after the stamp is treated as unknown. For example, with timeStamp 1000 a login time
            // of 1500 is rejected, while a login time of exactly 1000 is accepted.
            if (timeStamp != defaultTimeStamp
                    && userSession.getLoginTime() > timeStamp) {
                throw new UnknownUserException(this);
            }
            return userSession;
        }
    }

    /**
     * Returns the user session of this bean, looked up by session id, IP
     * address or DN.
     */
    public UserSession getUserSession() throws UnknownUserException,
            NonUniqueUserException {
        if (!isInitialized()) {
            throw new IllegalStateException(
                    "Rejected attempt to access User bean before it is initialized.");
        }

        // Lookup precedence is session id, then IP, then DN. setUserIp fills sessionId from the
        // session it finds, so later calls resolve by id even though the IP was the key that was
        // set.
        if (sessionId != null) {
            return findSessionById(sessionId);
        } else if (userIp != null) {
            return findSessionByIp(userIp);
        } else {
            return findSessionByDn(userDn);
        }
    }

    /**
     * Utility method returning the names of a set as a sorted array.
     */
    private final String[] toSortedArray(Set set) {
        // The sort uses the natural order of String, which is case-sensitive, so "Zeta" comes
        // before "alpha".
        String[] array = new String[set.size()];
        set.toArray(array);
        Arrays.sort(array);
        return array;
    }

    /**
     * Returns true for a service whose sspCategory is INVISIBLE or whose
     * isVisible field is true; such services are suppressed from the name
     * lists.
     */
    private final boolean isServiceVisible(String serviceName)
            throws UnknownUserException, NonUniqueUserException {
       boolean serviceVisible = false;
       net.jalnero.smgt.sae.service.Service service = AccessManager.getAccessManager().getService(serviceName);
       // A service the AccessManager does not know returns false, so its name stays in the lists.
       if (service == null)
           return serviceVisible;

       // Use scope traversal to get the isVisible and sspCategory
       String sspCategory = (String) service.getFieldByScopes("sspCategory", getUserSession().getScopes());
       String visibleField = (String) service.getFieldByScopes("isVisible", getUserSession().getScopes());

       // The category check ignores case and takes precedence. The isVisible field matches "true"
       // in any case.
       if ("INVISIBLE".equalsIgnoreCase(sspCategory) ||
           Boolean.TRUE.toString().equalsIgnoreCase(visibleField)) {
           serviceVisible = true;
       }

       return serviceVisible;
    }

    public static Set getDeprecatedProperties() {
        // This is never null after class initialisation. The static block below runs after the
        // field's explicit null initialiser because static initialisers run in textual order.
        // Moving the block above the field declaration would let the null overwrite the set.
        return deprecatedProperties;
    }

    static {
        Set props = new HashSet();
        props.add("scheduleEntry");
        props.add("pppUser");
        props.add("ispServiceActive");
        props.add("isTokenDhcpUser");
        props.add("isPublicDhcpUser");
        props.add("getPublicDhcpUserName");
        // The set is wrapped unmodifiable so callers of getDeprecatedProperties cannot change the
        // shared list.
        deprecatedProperties = Collections.unmodifiableSet(props);
    }

    /**
     * Returns the session handle of the user session.
     */
    public String getSessionHandle() throws UnknownUserException,
            NonUniqueUserException {
        UserSession session = this.getUserSession();
        // getUserSession either returns a session or throws, so the null branch is never reached
        // through that path.
        return session != null ? session.getSessionHandle() : null;
    }

    /************************************************************************
     * 
     * BEAN HELPERS
     * 
     ************************************************************************/

    private final void reset() {
        sessionId = null;
        userIp = null;
        userDn = null;
        virtualRouterName = null;
        // Resetting to 0 turns off the login-time check in findSessionByIp.
        timeStamp = defaultTimeStamp;
        interfaceAttributes = null;
    }

    /************************************************************************
     * 
     * BEAN CONSTRUCTOR
     * 
     ************************************************************************/


    /**
     * Constructs a bean for a user's session. Initializes its state so that
     * other method calls will throw exceptions until the user's session id,
     * IP address or DN has been set.
     */
    public User() {
        // Every field starts cleared, so isInitialized is false, and the getters that check it
        // throw IllegalStateException until an IP, DN or session id is set.
        reset();
    }

}
