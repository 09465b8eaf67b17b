/*
 * Servant that implements every Subscriber operation by forwarding it unchanged to a
 * SubscriberOperations delegate, so the implementing class need not extend the servant base.
 * Arguments, return values and declared exceptions pass straight through; nothing is copied,
 * checked or caught. An optional POA given to the constructor overrides the inherited default.
 */
package net.jalnero.smgt.sae.sae;

import org.omg.CORBA.ORB;
import org.omg.PortableServer.POA;

public class SubscriberPOATie extends SubscriberPOA {
    /**
     * Target of every forwarded call; a null delegate makes each operation fail with
     * NullPointerException.
     */
    private SubscriberOperations _delegate;
    /**
     * Null unless the two-argument constructor supplied one.
     */
    private POA _poa;

    /**
     * Narrows this servant's object reference to the Subscriber interface through
     * SubscriberHelper.
     */
    public Subscriber _this() {
        return SubscriberHelper.narrow(_this_object());
    }

    /**
     * Takes the ORB explicitly, so a reference can be obtained outside a request on this servant.
     */
    public Subscriber _this(ORB orb) {
        return SubscriberHelper.narrow(_this_object(orb));
    }

    public SubscriberOperations _delegate() {
        return this._delegate;
    }

    /**
     * Later calls go to the new delegate, and calls already running keep the target they read.
     */
    public void _delegate(SubscriberOperations operations) {
        this._delegate = operations;
    }

    /**
     * Prefers the POA passed at construction and otherwise defers to the inherited _default_POA.
     */
    public POA _default_POA() {
        if (this._poa != null) {
            return this._poa;
        }

        return super._default_POA();
    }


    /**
     * The id, ScheduledTime and ActionExt array reach the delegate exactly as received.
     */
    public void updateScheduleEntry(String entryId, ScheduledTime time, ActionExt[] actions)
            throws UnknownUserException, SAEException {
        this._delegate.updateScheduleEntry(entryId, time, actions);
    }

    /**
     * Whichever of the eight declared exceptions the delegate throws propagates without wrapping.
     */
    public void modifyServiceSession(String serviceName, String sessionName, Attr[] attributes)
            throws ServiceAuthenticationException, UnknownSubscriptionException, UnknownUserException, OverloadException, UnknownServiceSessionException, SAEException, NonUniqueUserException, UnknownServiceException {
        this._delegate.modifyServiceSession(serviceName, sessionName, attributes);
    }

    /**
     * The long array comes back as the delegate's own instance, not a copy.
     */
    public long[] getOneTimeScheduleEntryEventDates(long startDate, long endDate)
            throws UnknownUserException, SAEException {
        return this._delegate.getOneTimeScheduleEntryEventDates(startDate, endDate);
    }

    /**
     * The argument order is kept: service, then session, then fragment name.
     */
    public void fragmentReactivating(String serviceName, String sessionName, String fragmentName)
            throws UnknownSubscriptionException, UnknownUserException, UnknownServiceSessionException, SAEException, NonUniqueUserException, UnknownServiceException {
        this._delegate.fragmentReactivating(serviceName, sessionName, fragmentName);
    }

    /**
     * Returns the delegate's Attr[][] directly; an OverloadException from the delegate reaches the
     * caller.
     */
    public Attr[][] getUsage(Select select)
            throws UnknownUserException, OverloadException, NonUniqueUserException, SAEException {
        return this._delegate.getUsage(select);
    }

    /**
     * There is no result; success means the delegate returned without throwing.
     */
    public void deletePersistentSession(String serviceName, String sessionName)
            throws UnknownUserException, SAEException, NonUniqueUserException, UnknownServiceException {
        this._delegate.deletePersistentSession(serviceName, sessionName);
    }

    /**
     * The credentials and the DhcpAttribute array are handed over without inspection.
     */
    public void grantPublicIpAttr(String loginName, String password, DhcpAttribute[] attributes)
            throws ServiceAuthenticationException, UnknownUserException, SAEException {
        this._delegate.grantPublicIpAttr(loginName, password, attributes);
    }

    /**
     * The String array returned is whatever the delegate produced, null included.
     */
    public String[] addSubscription(String serviceName, String loginName, String password)
            throws ServiceAuthenticationException, UnknownUserException, SAEException, NonUniqueUserException, UnknownServiceException {
        return this._delegate.addSubscription(serviceName, loginName, password);
    }

    /**
     * The whole id array goes in one delegate call, not one call per id.
     */
    public ScheduleEntry[] getScheduleEntriesByIds(String[] entryIds)
            throws UnknownUserException, SAEException {
        return this._delegate.getScheduleEntriesByIds(entryIds);
    }

    /**
     * The long event date is forwarded as is; no range or sign check happens here.
     */
    public void addOneTimeScheduleEntry(long eventDate, Action[] actions)
            throws UnknownUserException, SAEException {
        this._delegate.addOneTimeScheduleEntry(eventDate, actions);
    }

    /**
     * The quota String is not parsed here; the delegate gets it verbatim.
     */
    public void setSessionVolumeQuota(String serviceName, String sessionName, String quota)
            throws UnknownUserException, SAEException, NonUniqueUserException, UnknownServiceException {
        this._delegate.setSessionVolumeQuota(serviceName, sessionName, quota);
    }

    /**
     * A missing or null id is left entirely to the delegate.
     */
    public void deleteScheduleEntry(String entryId)
            throws UnknownUserException, SAEException {
        this._delegate.deleteScheduleEntry(entryId);
    }

    /**
     * Like addSubscription, but with an Attr array appended to the forwarded arguments.
     */
    public String[] addSubscriptionAttributes(String serviceName, String loginName, String password, Attr[] attributes)
            throws ServiceAuthenticationException, UnknownUserException, SAEException, NonUniqueUserException, UnknownServiceException {
        return this._delegate.addSubscriptionAttributes(serviceName, loginName, password, attributes);
    }

    /**
     * Shares its signature with deactivateServiceBackground; only the delegate method called
     * differs.
     */
    public void deactivateService(String serviceName, String sessionName)
            throws ServiceAuthenticationException, UnknownSubscriptionException, UnknownUserException, SAEException, NonUniqueUserException, UnknownServiceException {
        this._delegate.deactivateService(serviceName, sessionName);
    }

    /**
     * Goes to fragmentDown on the delegate, never to fragmentReactivating, although the two share
     * a signature.
     */
    public void fragmentDown(String serviceName, String sessionName, String fragmentName)
            throws UnknownSubscriptionException, UnknownUserException, UnknownServiceSessionException, SAEException, NonUniqueUserException, UnknownServiceException {
        this._delegate.fragmentDown(serviceName, sessionName, fragmentName);
    }

    /**
     * Calls the delegate's background variant even though its arguments match deactivateService.
     */
    public void deactivateServiceBackground(String serviceName, String sessionName)
            throws ServiceAuthenticationException, UnknownSubscriptionException, UnknownUserException, SAEException, NonUniqueUserException, UnknownServiceException {
        this._delegate.deactivateServiceBackground(serviceName, sessionName);
    }

    /**
     * The Action array and event date go through untouched; null arrays are not rejected here.
     */
    public void updateOneTimeScheduleEntryActions(long eventDate, Action[] actions)
            throws UnknownUserException, SAEException {
        this._delegate.updateOneTimeScheduleEntryActions(eventDate, actions);
    }

    /**
     * The attribute names pass through, and the resulting Attr array is returned as is.
     */
    public Attr[] readSubscriber(String[] attributes)
            throws UnknownUserException, NonUniqueUserException, SAEException {
        return this._delegate.readSubscriber(attributes);
    }

    /**
     * Delegate exceptions, OverloadException included, reach the caller unchanged.
     */
    public void activateServiceBackground(String serviceName, String sessionName, Attr[] attributes)
            throws ServiceAuthenticationException, UnknownSubscriptionException, UnknownUserException, OverloadException, SAEException, NonUniqueUserException, UnknownServiceException {
        this._delegate.activateServiceBackground(serviceName, sessionName, attributes);
    }

    /**
     * The only activation call whose delegate result, a String, is handed back.
     */
    public String activateServiceSession(String serviceName, String sessionName, Attr[] attributes)
            throws ServiceAuthenticationException, UnknownSubscriptionException, UnknownUserException, OverloadException, SAEException, NonUniqueUserException, UnknownServiceException {
        return this._delegate.activateServiceSession(serviceName, sessionName, attributes);
    }

    /**
     * The int timeout is forwarded without bounds checks, so zero or negative values reach the
     * delegate.
     */
    public void setSessionTimeout(int timeout)
            throws UnknownUserException, SAEException, NonUniqueUserException {
        this._delegate.setSessionTimeout(timeout);
    }

    /**
     * Scoped to one service session by name, unlike the two subscriber-level timeout calls.
     */
    public void updateServiceSessionTimeout(String serviceName, String sessionName, int timeout)
            throws UnknownSubscriptionException, UnknownUserException, SAEException, NonUniqueUserException, UnknownServiceException {
        this._delegate.updateServiceSessionTimeout(serviceName, sessionName, timeout);
    }

    /**
     * A null ScheduleEntry from the delegate is returned as null.
     */
    public ScheduleEntry getScheduleEntryById(String entryId)
            throws UnknownUserException, SAEException {
        return this._delegate.getScheduleEntryById(entryId);
    }

    /**
     * Returns nothing, whereas activateServiceSession forwards the delegate's String.
     */
    public void activateService(String serviceName, String sessionName, Attr[] attributes)
            throws ServiceAuthenticationException, UnknownSubscriptionException, UnknownUserException, OverloadException, SAEException, NonUniqueUserException, UnknownServiceException {
        this._delegate.activateService(serviceName, sessionName, attributes);
    }

    /**
     * Goes to updateSessionTimeout, not setSessionTimeout, although both take one int.
     */
    public void updateSessionTimeout(int timeout)
            throws UnknownUserException, SAEException, NonUniqueUserException {
        this._delegate.updateSessionTimeout(timeout);
    }

    /**
     * The boolean result and any LoginException come straight from the delegate.
     */
    public boolean login(String loginName, String password)
            throws SAEException, LoginException {
        return this._delegate.login(loginName, password);
    }

    /**
     * Start and end are forwarded in that order; swapped bounds are not corrected.
     */
    public String[] getScheduleEntryIds(long startTime, long endTime)
            throws UnknownUserException, SAEException {
        return this._delegate.getScheduleEntryIds(startTime, endTime);
    }

    /**
     * An UnsupportedException from the delegate is not caught here.
     */
    public void disconnect()
            throws UnknownUserException, SAEException, NonUniqueUserException, UnsupportedException {
        this._delegate.disconnect();
    }

    /**
     * The tie keeps no session state of its own; all the work happens in the delegate.
     */
    public void logout()
            throws UnknownUserException, SAEException {
        this._delegate.logout();
    }

    /**
     * Returns the delegate's two-dimensional result unchanged.
     */
    public Attr[][] readSubscription(Select select)
            throws UnknownUserException, NonUniqueUserException, SAEException {
        return this._delegate.readSubscription(select);
    }

    /**
     * Matches readSubscription but calls the delegate's readService.
     */
    public Attr[][] readService(Select select)
            throws UnknownUserException, NonUniqueUserException, SAEException {
        return this._delegate.readService(select);
    }

    /**
     * The interim time int is forwarded without range checks.
     */
    public void setInterimTime(String serviceName, String sessionName, int interimTime)
            throws UnknownUserException, SAEException, NonUniqueUserException, UnknownServiceException {
        this._delegate.setInterimTime(serviceName, sessionName, interimTime);
    }

    /**
     * Variant of grantPublicIpAttr without the DhcpAttribute array.
     */
    public void grantPublicIp(String loginName, String password)
            throws ServiceAuthenticationException, UnknownUserException, SAEException {
        this._delegate.grantPublicIp(loginName, password);
    }

    /**
     * Only service and session names are forwarded; no attributes go with this call.
     */
    public void setActivationTrigger(String serviceName, String sessionName)
            throws ServiceAuthenticationException, UnknownSubscriptionException, UnknownUserException, SAEException, NonUniqueUserException, UnknownServiceException {
        this._delegate.setActivationTrigger(serviceName, sessionName);
    }

    /**
     * The reason int goes to the delegate after the names, in the same order.
     */
    public void deactivateServiceReason(String serviceName, String sessionName, int reason)
            throws ServiceAuthenticationException, UnknownSubscriptionException, UnknownUserException, SAEException, NonUniqueUserException, UnknownServiceException {
        this._delegate.deactivateServiceReason(serviceName, sessionName, reason);
    }

    /**
     * True and false both go to the same delegate method.
     */
    public void modifyPersistentSession(String serviceName, String sessionName, boolean persistent)
            throws UnknownUserException, SAEException, NonUniqueUserException, UnknownServiceException {
        this._delegate.modifyPersistentSession(serviceName, sessionName, persistent);
    }

    /**
     * UnknownSubscriptionException, which among the subscription calls only deletion declares,
     * propagates from the delegate.
     */
    public String[] deleteSubscription(String serviceName, String loginName, String password)
            throws ServiceAuthenticationException, UnknownSubscriptionException, UnknownUserException, SAEException, NonUniqueUserException, UnknownServiceException {
        return this._delegate.deleteSubscription(serviceName, loginName, password);
    }

    /**
     * Takes the same arguments as updateScheduleEntry but calls the delegate's add method.
     */
    public void addScheduleEntry(String entryId, ScheduledTime time, ActionExt[] actions)
            throws UnknownUserException, SAEException {
        this._delegate.addScheduleEntry(entryId, time, actions);
    }

    /**
     * The Attr array is forwarded as given, even if empty; the tie does no filtering.
     */
    public void setPersistentSession(String serviceName, String sessionName, Attr[] attributes)
            throws UnknownUserException, SAEException, NonUniqueUserException, UnknownServiceException {
        this._delegate.setPersistentSession(serviceName, sessionName, attributes);
    }

    /**
     * Returns the delegate's Action array for the date without copying it.
     */
    public Action[] getOneTimeScheduleEntryActions(long eventDate)
            throws UnknownUserException, SAEException {
        return this._delegate.getOneTimeScheduleEntryActions(eventDate);
    }

    /**
     * Both range bounds go through unchanged, start first and then end.
     */
    public void deleteOneTimeScheduleEntries(long startDate, long endDate)
            throws UnknownUserException, SAEException {
        this._delegate.deleteOneTimeScheduleEntries(startDate, endDate);
    }

    /**
     * Combines the background and reason forms: the names and the int reason are forwarded.
     */
    public void deactivateServiceBackgroundReason(String serviceName, String sessionName, int reason)
            throws ServiceAuthenticationException, UnknownSubscriptionException, UnknownUserException, SAEException, NonUniqueUserException, UnknownServiceException {
        this._delegate.deactivateServiceBackgroundReason(serviceName, sessionName, reason);
    }

    /**
     * Takes no arguments; anything the delegate throws reaches the caller as declared.
     */
    public void revokePublicIp()
            throws UnknownUserException, SAEException {
        this._delegate.revokePublicIp();
    }

    /**
     * Both Select arguments and the attribute names reach the delegate in the same order, and its
     * ReadResult is returned.
     */
    public ReadResult read(Select select, Select nestedSelect, String[] attributes)
            throws UnknownUserException, NonUniqueUserException, SAEException {
        return this._delegate.read(select, nestedSelect, attributes);
    }

    /**
     * Leaves the POA null, so _default_POA falls back to the inherited default.
     */
    public SubscriberPOATie(SubscriberOperations operations) {
        this._delegate = operations;
    }

    /**
     * A null poa here behaves like the one-argument constructor.
     */
    public SubscriberPOATie(SubscriberOperations operations, POA poa) {
        this._delegate = operations;
        this._poa = poa;
    }
}
