/*
 * Declares the SAEAccess operations as plain Java methods, on top of those inherited from
 * SAEFeatureOperations. They cover subscriber lookups, equipment and login registration, and
 * login. Results beyond the return value come back through holder parameters, and failures are
 * reported as the declared exceptions.
 */
package net.jalnero.smgt.sae.sae;

import org.omg.CORBA.IntHolder;

/**
 * Server-side signatures for SAEAccess. SAEAccessPOA dispatches incoming calls to these, and the
 * stub calls them directly on a servant in the same process.
 */
public interface SAEAccessOperations extends SAEFeatureOperations {
    /**
     * subscriberIter and remainingCount are out parameters: the implementation sets their value
     * fields, and the caller reads them after the call returns.
     */
    Subscriber[] findSubscriber(String queryString, int maxInstances, SubscriberIteratorHolder subscriberIter, IntHolder remainingCount) throws SAEException;
    Subscriber[] getSubscriberFilter(SubscriberId filterId, String queryString, int maxInstances, SubscriberIteratorHolder subscriberIter, IntHolder remainingCount) throws SAEException;
    Registration[] getRegisteredEquipment(String domainRealm, String subscriberId) throws SAEException, LoginException;
    boolean loginUser(String loginName, String ipAddress, String domainRealm) throws SAEException, LoginException;
    void unregisterEquipment(String mediaAccessCtrlAddr, String ipAddress, String domainRealm) throws SAEException;
    void registerNextLogin(String loginName, String password, String authType, String nextInframeStartUrl, String nextInframeEndUrl, String nextTopframeUrl) throws SAEException, LoginException;
    void registerEquipmentAttr(String mediaAccessCtrlAddr, String password, String ipAddress, String subscriberId, String domainRealm, String inframeUrl, DhcpAttribute[] dhcpAttribute) throws SAEException;
    /**
     * Declares only UnknownUserException and NonUniqueUserException, not SAEException;
     * NonUniqueUserExceptionHelper marshals the latter as its id, userId and message.
     */
    Subscriber getSubscriber(SubscriberId subscriber) throws UnknownUserException, NonUniqueUserException;
    /**
     * Declares no checked exceptions, so failures can reach callers only as unchecked ones.
     */
    Subscriber[] getSubscriberSet(SubscriberId filterId, int maxInstances, SubscriberIteratorHolder subscriberIter, IntHolder remainingCount);
    void registerLoginCredentials(String loginName, String password, String authType, String nextInframeStartUrl, String nextInframeEndUrl, String nextTopframeUrl) throws SAEException, LoginException;
    Registration[] getRegisteredLogins(String domainRealm, String subscriberId) throws SAEException, LoginException;
    void unregisterLogin(String loginName, String domainRealm1, String domainRealm2) throws SAEException, LoginException;
    void registerLogin(String loginName, String password, String ipAddress, String authType, String nextInframeStartUrl, String nextInframeEndUrl) throws SAEException, LoginException;
    void registerEquipment(String mediaAccessCtrlAddr, String password, String ipAddress, String subscriberId, String domainRealm, String inframeUrl) throws SAEException;
}
