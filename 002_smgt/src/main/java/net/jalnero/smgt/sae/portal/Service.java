/*
 * Wraps a service name and a User so that portal code can read one service's attributes as that
 * user sees them. setServiceName records the name and checks that AccessManager knows it. Every
 * attribute getter then goes through fetchAttribute, which looks the service up again on each call
 * and picks the scopes to read from: the user's session scopes once the User is initialized, else
 * the scopes for the location name, else the "@generic" scope. Reading attributes before a name is
 * set throws IllegalStateException.
 */
package net.jalnero.smgt.sae.portal;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.sae.accessmgr.AccessManager;
import net.jalnero.smgt.sae.service.Scope;
import net.jalnero.smgt.sae.service.ServiceManager;

public class Service {

    private static LogWriter logWriter = LogWriter.getLogWriter("Portal API", (byte) 10);
    /**
     * Filled once in the static block and wrapped unmodifiable, so callers of
     * getDeprecatedProperties cannot change it.
     */
    private static final Set deprecatedProperties;
    /**
     * Either created by the no-argument constructor or passed in and held by reference, so the
     * user setters below change the caller's User object.
     */
    private User user;
    /**
     * Package-visible raw name; isInitialized treats any non-null value as set up.
     */
    String serviceName;
    /**
     * When non-null and the user is not initialized, selects which loaded scopes fetchAttribute
     * reads from.
     */
    private String locationName;

    public void setServiceName(String s) throws UnknownServiceException {
        // The name is stored before the lookup, so if lookupService throws UnknownServiceException
        // the bean still reports isInitialized as true with that name.
        serviceName = s;
        lookupService(serviceName);
    }

    /**
     * Returns the stored name as given, whereas getServiceName passes it through
     * ServiceManager.getServiceName.
     */
    String requireServiceName() {
        if (!isInitialized())
            throw new IllegalStateException("Rejected attempt to access Service bean before it is initialized.");
        return serviceName;
    }

    public String getServiceName() {
        if (!isInitialized())
            throw new IllegalStateException("Rejected attempt to access Service bean before it is initialized.");
        return ServiceManager.getServiceName(serviceName);
    }

    public void setSessionId(String s) throws UnknownUserException {
        user.setSessionId(s);
    }

    public String getSessionId() {
        // Guarded by the User's own initialization rather than by the service name, so this check
        // passes without setServiceName.
        if (!user.isInitialized())
            throw new IllegalStateException("Rejected attempt to access Subscription bean before it is initialized.");
        return user.getSessionId();
    }

    public void setUserIp(String s) throws UnknownUserException {
        user.setUserIp(s);
    }

    public String getUserIp() {
        if (!user.isInitialized())
            throw new IllegalStateException("Rejected attempt to access Subscription bean before it is initialized.");
        return user.getUserIp();
    }

    public void setUserDn(String userDn) throws UnknownUserException, NonUniqueUserException {
        user.setUserDn(userDn);
    }

    public String getUserDn() {
        // Unlike the session ID and IP getters, this checks the service name, so a name must be
        // set even though only the User is read.
        if (!isInitialized())
            throw new IllegalStateException("Rejected attempt to access Subscription bean before it is initialized.");
        return user.getUserDn();
    }

    public void setLocationName(String location) {
        locationName = location;
    }

    public String getLocationName() {
        return locationName;
    }

    public boolean isInitialized() {
        boolean initialized = false;
        if (serviceName != null)
            initialized = true;
        return initialized;
    }

    public boolean isActivateOnly() throws UnknownServiceException, UnknownUserException, NonUniqueUserException {
        // Boolean.TRUE.toString() is "true"; a null attribute never matches equalsIgnoreCase, so
        // it gives false. A non-String attribute value makes the cast throw ClassCastException.
        return Boolean.TRUE.toString().equalsIgnoreCase((String) fetchAttribute("activateOnly"));
    }

    public boolean isAuthenticationRequired() throws UnknownServiceException, UnknownUserException, NonUniqueUserException {
        return "true".equalsIgnoreCase((String) fetchAttribute("authenticationRequired"));
    }

    public boolean isInvisible() throws UnknownServiceException, UnknownUserException, NonUniqueUserException {
        // Compares the sspCategory attribute with "INVISIBLE" in any letter case, so "invisible"
        // also counts.
        return "INVISIBLE".equalsIgnoreCase((String) fetchAttribute("sspCategory"));
    }

    public String getType() throws UnknownServiceException {
        // Stays "" only when a user exception is caught; if fetchAttribute returns null, null is
        // returned.
        String type = "";
        try {
            type = (String) fetchAttribute("sspType");
        } catch (UnknownUserException e) {
            if (logWriter.isActive())
                logWriter.println(new StringBuffer("Failed to obtain service type for ").append(serviceName).append(": ").append(e).append(". Will return empty string.").toString());
        } catch (NonUniqueUserException e) {
            if (logWriter.isActive())
                logWriter.println(new StringBuffer("Failed to obtain service type for ").append(serviceName).append(": ").append(e).append(". Will return empty string.").toString());
        }
        return type;
    }

    public long getMaxSessionTime() throws UnknownServiceException, UnknownUserException, NonUniqueUserException {
        Long timeout = (Long) fetchAttribute("sspSessionTimeOut");
        // A null timeout maps to 0; the attribute must hold a Long or the cast throws.
        if (timeout == null)
            return 0L;
        return timeout.longValue();
    }

    public String getDescriptionOrServiceName() throws UnknownServiceException, UnknownUserException, NonUniqueUserException {
        // A null description falls back to the name as returned by getServiceName.
        String description = (String) fetchAttribute("description");
        if (description != null)
            return description;
        return getServiceName();
    }

    public String getUrl() throws UnknownServiceException, UnknownUserException, NonUniqueUserException {
        return (String) fetchAttribute("labeledURI");
    }

    public String getDomainName() throws UnknownServiceException, UnknownUserException, NonUniqueUserException {
        return (String) fetchAttribute("domainName");
    }

    public String getDesignAndGraphics() throws UnknownServiceException, UnknownUserException, NonUniqueUserException {
        return (String) fetchAttribute("sspDesignAndGraphics");
    }

    public String getCategory() throws UnknownServiceException, UnknownUserException, NonUniqueUserException {
        return (String) fetchAttribute("sspCategory");
    }

    public Object getAttribute(String s) throws UnknownServiceException, UnknownUserException, NonUniqueUserException {
        return fetchAttribute(s);
    }

    public String[] getAttributeNames() throws UnknownServiceException {
        Set scopes = null;
        try {
            scopes = user.getUserSession().getScopes();
        } catch (Exception exception) {
            // without a user session only the generic attributes are listed
        }
        Set attributeNames = new HashSet();
        // Looked up once for all scopes; throws IllegalStateException if no name is set, before
        // any attribute map is read.
        net.jalnero.smgt.sae.service.Service service = getInitializedService();
        if (scopes != null) {
            for (Iterator iterator = scopes.iterator(); iterator.hasNext();) {
                Scope scope = (Scope) iterator.next();
                Map map = service.getAttributes(scope.getScopeDn());
                // A scope that yields no attribute map is skipped.
                if (map != null)
                    attributeNames.addAll(map.keySet());
            }
        }
        Map map = service.getAttributes("@generic");
        if (map != null)
            attributeNames.addAll(map.keySet());
        String[] strings = new String[attributeNames.size()];
        attributeNames.toArray(strings);
        return strings;
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("Service bean {");
        sb.append("\n  RW serviceName=").append(serviceName);
        sb.append("\n  RO initialized=").append(isInitialized());
        // Attribute lines are printed only once a name is set, since each getter would otherwise
        // throw IllegalStateException.
        if (isInitialized()) {
            try {
                sb.append("\n  RW locationName=").append(locationName);
                sb.append("\n  RO authenticationRequired=").append(isAuthenticationRequired());
                sb.append("\n  RO type=").append(getType());
                sb.append("\n  RO maxSessionTime=").append(getMaxSessionTime());
                sb.append("\n  RO description=").append(getDescriptionOrServiceName());
                sb.append("\n  RO url=").append(getUrl());
                sb.append("\n  RO domainName=").append(getDomainName());
                sb.append("\n  RO designAndGraphics=").append(getDesignAndGraphics());
                sb.append("\n  RO category=").append(getCategory());
                sb.append("\n  RO descriptionOrServiceName=").append(getDescriptionOrServiceName());
                sb.append("\n  RO attributeNames=").append(Arrays.asList(getAttributeNames()));
            } catch (PortalException e) {
                sb.append(new StringBuffer("\n  Exception while printing bean properties: ").append(e).toString());
            }
        }
        sb.append("\n}");
        return sb.toString();
    }

    /**
     * Asks AccessManager for the service by name on every call; a null result becomes
     * UnknownServiceException carrying this bean.
     */
    private final net.jalnero.smgt.sae.service.Service lookupService(String name) throws UnknownServiceException {
        net.jalnero.smgt.sae.service.Service service = AccessManager.getAccessManager().getService(name);
        if (service == null)
            throw new UnknownServiceException(this);
        return service;
    }

    /**
     * Combines the initialization check with a fresh lookup, so a later null from AccessManager
     * raises UnknownServiceException here too.
     */
    net.jalnero.smgt.sae.service.Service getInitializedService() throws UnknownServiceException {
        if (!isInitialized())
            throw new IllegalStateException("Rejected attempt to access Service bean before it is initialized.");
        return lookupService(serviceName);
    }

    private final Object fetchAttribute(String s) throws UnknownServiceException, UnknownUserException, NonUniqueUserException {
        net.jalnero.smgt.sae.service.Service service = null;
        if (user.isInitialized()) {
            service = getInitializedService();
            return service.getFieldByScopes(s, user.getUserSession().getScopes());
        }
        if (locationName == null) {
            service = getInitializedService();
            return service.getField(s, "@generic");
        }
        service = getInitializedService();
        return service.getFieldByScopes(s, AccessManager.getAccessManager().getLoadedScopes().getSortedScopesForVr(locationName));
    }

    public static Set getDeprecatedProperties() {
        return deprecatedProperties;
    }

    /**
     * Leaves the bean uninitialized; both constructors call it before setting the user.
     */
    private final void reset() {
        serviceName = null;
        locationName = null;
    }

    
    public Service() {
        reset();
        // A bean built this way gets its own User, shared with no other bean.
        user = new User();
    }

    
    public Service(User user) {
        reset();
        // The User is stored by reference, not copied.
        this.user = user;
    }

    static {
        Set properties = new HashSet();
        properties.add("locationName");
        deprecatedProperties = Collections.unmodifiableSet(properties);
    }
}
