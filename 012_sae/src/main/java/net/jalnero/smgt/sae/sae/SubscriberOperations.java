/*
 * Declares the operations a subscriber servant implements: reads of attributes, subscriptions,
 * services and usage, recurring and one-time schedule entries, subscriptions, timeouts, login and
 * logout, public IP grants, and service sessions and their fragments. Every method declares
 * SAEException, and every method except login also declares UnknownUserException. SubscriberPOATie
 * implements this by forwarding each call unchanged to a delegate of this type.
 */
package net.jalnero.smgt.sae.sae;

public interface SubscriberOperations {
    /**
     * Combines a Select, a second nested Select and attribute names into one ReadResult; this
     * method and the three narrower reads below declare the same three exceptions.
     */
    public abstract ReadResult read(Select select, Select nestedSelect, String[] attributes)
            throws UnknownUserException, NonUniqueUserException, SAEException;

    /**
     * Returns a single Attr array for the named attributes, while readSubscription and readService
     * return two-dimensional Attr arrays chosen by a Select.
     */
    public abstract Attr[] readSubscriber(String[] attributes)
            throws UnknownUserException, NonUniqueUserException, SAEException;

    public abstract Attr[][] readSubscription(Select select)
            throws UnknownUserException, NonUniqueUserException, SAEException;

    public abstract Attr[][] readService(Select select)
            throws UnknownUserException, NonUniqueUserException, SAEException;

    /**
     * The recurring schedule group, through getScheduleEntryIds, names entries by a String id,
     * carries ActionExt actions with a ScheduledTime and declares only UnknownUserException and
     * SAEException.
     */
    public abstract void addScheduleEntry(String entryId, ScheduledTime time, ActionExt[] actions)
            throws UnknownUserException, SAEException;

    public abstract void updateScheduleEntry(String entryId, ScheduledTime time, ActionExt[] actions)
            throws UnknownUserException, SAEException;

    public abstract void deleteScheduleEntry(String entryId)
            throws UnknownUserException, SAEException;

    public abstract ScheduleEntry getScheduleEntryById(String entryId)
            throws UnknownUserException, SAEException;

    public abstract ScheduleEntry[] getScheduleEntriesByIds(String[] entryIds)
            throws UnknownUserException, SAEException;

    /**
     * The range is given as a pair of longs, start first and then end.
     */
    public abstract String[] getScheduleEntryIds(long startTime, long endTime)
            throws UnknownUserException, SAEException;

    /**
     * One-time entries are keyed by a long event date instead of an id and carry plain Action
     * arrays rather than ActionExt.
     */
    public abstract void addOneTimeScheduleEntry(long eventDate, Action[] actions)
            throws UnknownUserException, SAEException;

    public abstract void updateOneTimeScheduleEntryActions(long eventDate, Action[] actions)
            throws UnknownUserException, SAEException;

    /**
     * Deletion and the event date lookup below take a start and end date pair instead of a single
     * date.
     */
    public abstract void deleteOneTimeScheduleEntries(long startDate, long endDate)
            throws UnknownUserException, SAEException;

    public abstract Action[] getOneTimeScheduleEntryActions(long eventDate)
            throws UnknownUserException, SAEException;

    public abstract long[] getOneTimeScheduleEntryEventDates(long startDate, long endDate)
            throws UnknownUserException, SAEException;

    /**
     * The subscription methods take a service name with login credentials, return String arrays,
     * and add ServiceAuthenticationException and UnknownServiceException to the common set.
     */
    public abstract String[] addSubscriptionAttributes(String serviceName, String loginName, String password, Attr[] attributes)
            throws ServiceAuthenticationException, UnknownUserException, SAEException, NonUniqueUserException, UnknownServiceException;

    public abstract String[] addSubscription(String serviceName, String loginName, String password)
            throws ServiceAuthenticationException, UnknownUserException, SAEException, NonUniqueUserException, UnknownServiceException;

    /**
     * Of the three subscription calls, only deletion also declares UnknownSubscriptionException.
     */
    public abstract String[] deleteSubscription(String serviceName, String loginName, String password)
            throws ServiceAuthenticationException, UnknownSubscriptionException, UnknownUserException, SAEException, NonUniqueUserException, UnknownServiceException;

    /**
     * Both subscriber-level timeouts take a single int; the service session variant below also
     * needs service and session names.
     */
    public abstract void setSessionTimeout(int timeout)
            throws UnknownUserException, SAEException, NonUniqueUserException;

    public abstract void updateSessionTimeout(int timeout)
            throws UnknownUserException, SAEException, NonUniqueUserException;

    public abstract void updateServiceSessionTimeout(String serviceName, String sessionName, int timeout)
            throws UnknownSubscriptionException, UnknownUserException, SAEException, NonUniqueUserException, UnknownServiceException;

    /**
     * The only method without UnknownUserException; it returns a boolean and declares
     * LoginException instead.
     */
    public abstract boolean login(String loginName, String password)
            throws SAEException, LoginException;

    public abstract void logout()
            throws UnknownUserException, SAEException;

    /**
     * The only operation that declares UnsupportedException.
     */
    public abstract void disconnect()
            throws UnknownUserException, SAEException, NonUniqueUserException, UnsupportedException;

    /**
     * The two grant methods differ only in the DhcpAttribute array the second one adds;
     * revokePublicIp takes no arguments.
     */
    public abstract void grantPublicIp(String loginName, String password)
            throws ServiceAuthenticationException, UnknownUserException, SAEException;

    public abstract void grantPublicIpAttr(String loginName, String password, DhcpAttribute[] attributes)
            throws ServiceAuthenticationException, UnknownUserException, SAEException;

    public abstract void revokePublicIp()
            throws UnknownUserException, SAEException;

    /**
     * The three activate methods and modifyServiceSession share the shape of service name, session
     * name and Attr array, and they are four of the five methods declaring OverloadException; only
     * activateServiceSession returns a value, a String.
     */
    public abstract void activateService(String serviceName, String sessionName, Attr[] attributes)
            throws ServiceAuthenticationException, UnknownSubscriptionException, UnknownUserException, OverloadException, SAEException, NonUniqueUserException, UnknownServiceException;

    public abstract String activateServiceSession(String serviceName, String sessionName, Attr[] attributes)
            throws ServiceAuthenticationException, UnknownSubscriptionException, UnknownUserException, OverloadException, SAEException, NonUniqueUserException, UnknownServiceException;

    public abstract void activateServiceBackground(String serviceName, String sessionName, Attr[] attributes)
            throws ServiceAuthenticationException, UnknownSubscriptionException, UnknownUserException, OverloadException, SAEException, NonUniqueUserException, UnknownServiceException;

    /**
     * In this group only modifyServiceSession declares UnknownServiceSessionException, as the two
     * fragment methods below also do.
     */
    public abstract void modifyServiceSession(String serviceName, String sessionName, Attr[] attributes)
            throws ServiceAuthenticationException, UnknownSubscriptionException, UnknownUserException, OverloadException, UnknownServiceSessionException, SAEException, NonUniqueUserException, UnknownServiceException;

    /**
     * The four deactivate variants take service and session names; the Reason forms add an int
     * reason, and each Background form has the same signature as its plain counterpart.
     */
    public abstract void deactivateService(String serviceName, String sessionName)
            throws ServiceAuthenticationException, UnknownSubscriptionException, UnknownUserException, SAEException, NonUniqueUserException, UnknownServiceException;

    public abstract void deactivateServiceBackground(String serviceName, String sessionName)
            throws ServiceAuthenticationException, UnknownSubscriptionException, UnknownUserException, SAEException, NonUniqueUserException, UnknownServiceException;

    public abstract void deactivateServiceReason(String serviceName, String sessionName, int reason)
            throws ServiceAuthenticationException, UnknownSubscriptionException, UnknownUserException, SAEException, NonUniqueUserException, UnknownServiceException;

    public abstract void deactivateServiceBackgroundReason(String serviceName, String sessionName, int reason)
            throws ServiceAuthenticationException, UnknownSubscriptionException, UnknownUserException, SAEException, NonUniqueUserException, UnknownServiceException;

    /**
     * The two fragment methods add a fragment name to the service and session pair and do not
     * declare ServiceAuthenticationException.
     */
    public abstract void fragmentDown(String serviceName, String sessionName, String fragmentName)
            throws UnknownSubscriptionException, UnknownUserException, UnknownServiceSessionException, SAEException, NonUniqueUserException, UnknownServiceException;

    public abstract void fragmentReactivating(String serviceName, String sessionName, String fragmentName)
            throws UnknownSubscriptionException, UnknownUserException, UnknownServiceSessionException, SAEException, NonUniqueUserException, UnknownServiceException;

    public abstract void setActivationTrigger(String serviceName, String sessionName)
            throws ServiceAuthenticationException, UnknownSubscriptionException, UnknownUserException, SAEException, NonUniqueUserException, UnknownServiceException;

    /**
     * The persistent session and session tuning methods from here through setSessionVolumeQuota
     * declare neither UnknownSubscriptionException nor ServiceAuthenticationException.
     */
    public abstract void setPersistentSession(String serviceName, String sessionName, Attr[] attributes)
            throws UnknownUserException, SAEException, NonUniqueUserException, UnknownServiceException;

    public abstract void deletePersistentSession(String serviceName, String sessionName)
            throws UnknownUserException, SAEException, NonUniqueUserException, UnknownServiceException;

    public abstract void modifyPersistentSession(String serviceName, String sessionName, boolean persistent)
            throws UnknownUserException, SAEException, NonUniqueUserException, UnknownServiceException;

    public abstract void setInterimTime(String serviceName, String sessionName, int interimTime)
            throws UnknownUserException, SAEException, NonUniqueUserException, UnknownServiceException;

    /**
     * The quota is passed as a String, not a number.
     */
    public abstract void setSessionVolumeQuota(String serviceName, String sessionName, String quota)
            throws UnknownUserException, SAEException, NonUniqueUserException, UnknownServiceException;

    /**
     * Unlike the read methods, this one also declares OverloadException.
     */
    public abstract Attr[][] getUsage(Select select)
            throws UnknownUserException, OverloadException, NonUniqueUserException, SAEException;
}
