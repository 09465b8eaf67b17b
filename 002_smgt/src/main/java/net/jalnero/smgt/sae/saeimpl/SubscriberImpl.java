/*
 * Serves one subscriber's CORBA requests by building new portal beans (User, Subscription,
 * Service) for each call, each bound to the session id taken from the object id. Nearly every
 * operation catches Throwable and passes it through a chain of fail helpers; each helper rethrows
 * only its own portal exception type as the CORBA one and otherwise returns, and whatever is left
 * becomes an SAEException. Attribute arrays reach bean setters by reflection in setProperty, and
 * reads pass through select, which filters rows and collects their attributes via
 * BeanAttributeSource.
 */
package net.jalnero.smgt.sae.saeimpl;

import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.jalnero.smgt.sae.portal.DhcpProfile;
import net.jalnero.smgt.sae.portal.OneTimeScheduleEntry;
import net.jalnero.smgt.sae.portal.Subscription;
import net.jalnero.smgt.sae.portal.Usage;
import net.jalnero.smgt.sae.portal.User;
import net.jalnero.smgt.sae.sae.Action;
import net.jalnero.smgt.sae.sae.ActionExt;
import net.jalnero.smgt.sae.sae.Attr;
import net.jalnero.smgt.sae.sae.DhcpAttribute;
import net.jalnero.smgt.sae.sae.IdxPair;
import net.jalnero.smgt.sae.sae.LoginException;
import net.jalnero.smgt.sae.sae.NonUniqueUserException;
import net.jalnero.smgt.sae.sae.OverloadException;
import net.jalnero.smgt.sae.sae.ReadResult;
import net.jalnero.smgt.sae.sae.SAEException;
import net.jalnero.smgt.sae.sae.SAET;
import net.jalnero.smgt.sae.sae.ScheduleEntry;
import net.jalnero.smgt.sae.sae.ScheduledTime;
import net.jalnero.smgt.sae.sae.Select;
import net.jalnero.smgt.sae.sae.ServiceAuthenticationException;
import net.jalnero.smgt.sae.sae.SubscriberPOA;
import net.jalnero.smgt.sae.sae.TimeSpec;
import net.jalnero.smgt.sae.sae.UnknownServiceException;
import net.jalnero.smgt.sae.sae.UnknownServiceSessionException;
import net.jalnero.smgt.sae.sae.UnknownSubscriptionException;
import net.jalnero.smgt.sae.sae.UnknownUserException;
import net.jalnero.smgt.sae.sae.UnsupportedException;

/**
 * The servant of one logged-in subscriber (CORBA Subscriber). Its object id is the key that
 * SAEAccessImpl builds (type byte 3, then the RADIUS session id); every operation works through
 * the portal beans of that session (User, Subscription, Service) and translates their exceptions
 * to the CORBA ones.
 */
public class SubscriberImpl extends SubscriberPOA {

    /**
     * Set once by the constructor. Every bean that user() and subscription() build is bound to it,
     * and it is the only per-subscriber state the servant holds.
     */
    private final String sessionId;

    // ------------------------------------------------------------------ reads

    public ReadResult read(Select select, Select nestedSelect, String[] attributes)
            throws UnknownUserException, NonUniqueUserException, SAEException {
        // Each of the three reads looks the user up again through a new User bean. readSubscriber
        // runs last, because it is evaluated as a constructor argument after the pairs are built.
        Attr[][] subscriptions = readSubscription(select);
        Attr[][] services = readService(nestedSelect);
        List pairs = new ArrayList();
        // Pairs every subscription row with every service row that has an equal serviceName value,
        // recording the two array indices. Example: subscriptions A and B against services B and C
        // give the single pair (1, 0). A row with no serviceName attribute, for instance because
        // the select did not ask for it, pairs with nothing.
        for (int i = 0; i < subscriptions.length; i++)
            for (int j = 0; j < services.length; j++)
                if (sameServiceName(subscriptions[i], services[j]))
                    pairs.add(new IdxPair(i, j));
        return new ReadResult((IdxPair[]) pairs.toArray(new IdxPair[pairs.size()]), subscriptions,
                services, readSubscriber(attributes));
    }

    public Attr[] readSubscriber(String[] attributes)
            throws UnknownUserException, NonUniqueUserException, SAEException {
        try {
            List l = new ArrayList();
            // UserAttributeAccessor adds the requested attributes of the user bean to the list,
            // which is then copied into a typed array.
            new UserAttributeAccessor(user()).collectAttributes(attributes, l);
            return (Attr[]) l.toArray(new Attr[l.size()]);
        } catch (Throwable t) {
            // Each fail helper throws only for its own portal exception, so the first one that
            // matches decides the CORBA type. A failure that none of them matches leaves through
            // toSaeException.
            failUser(t);
            failNonUnique(t);
            throw toSaeException(t);
        }
    }

    /** The user's subscriptions that match the filter, with the selected attributes. */
    public Attr[][] readSubscription(Select select)
            throws UnknownUserException, NonUniqueUserException, SAEException {
        try {
            // Each returned name becomes the service name of a Subscription bean with no session
            // name set.
            String[] names = user().getSubscriptionAndServiceSessionNames();
            List beans = new ArrayList();
            for (int i = 0; i < names.length; i++)
                beans.add(subscription(names[i], null));
            return select(beans, select);
        } catch (Throwable t) {
            failUser(t);
            failNonUnique(t);
            throw toSaeException(t);
        }
    }

    /** The services available to the user that match the filter. */
    public Attr[][] readService(Select select)
            throws UnknownUserException, NonUniqueUserException, SAEException {
        try {
            User user = user();
            String[] names = user.getAvailableServiceNames();
            List beans = new ArrayList();
            for (int i = 0; i < names.length; i++) {
                // Every Service bean shares the single User bean looked up above and differs from
                // the others only in its service name.
                net.jalnero.smgt.sae.portal.Service s = new net.jalnero.smgt.sae.portal.Service(user);
                s.setServiceName(names[i]);
                beans.add(s);
            }
            return select(beans, select);
        } catch (Throwable t) {
            failUser(t);
            failNonUnique(t);
            throw toSaeException(t);
        }
    }

    /** The usage of the active service sessions that match the filter. */
    public Attr[][] getUsage(Select select)
            throws UnknownUserException, OverloadException, NonUniqueUserException, SAEException {
        try {
            String[] names = user().getActiveSubscriptionNames();
            List rows = new ArrayList();
            for (int i = 0; i < names.length; i++) {
                Subscription s = subscription(names[i], null);
                // Usage is polled on the bean before it is read. Each figure is stored as a String
                // under a fixed key, and those keys are the attribute names that a select over
                // these rows can use.
                s.pollUsage();
                Usage u = s.getUsage();
                Map m = new HashMap();
                m.put("serviceName", s.getServiceName());
                m.put("sessionName", s.getSessionName());
                m.put("collectionTime", String.valueOf(u.getCollectionTimestamp()));
                m.put("bytesFromUser", String.valueOf(u.getBytesFromUser()));
                m.put("bytesToUser", String.valueOf(u.getBytesToUser()));
                m.put("packetsFromUser", String.valueOf(u.getPacketsFromUser()));
                m.put("packetsToUser", String.valueOf(u.getPacketsToUser()));
                m.put("operational", String.valueOf(u.isOperational()));
                rows.add(m);
            }
            // These rows are maps, so BeanAttributeSource answers by map key rather than by bean
            // property.
            return select(rows, select);
        } catch (Throwable t) {
            failUser(t);
            failNonUnique(t);
            // getUsage is the only read that also maps the portal's overload exception.
            failOverload(t);
            throw toSaeException(t);
        }
    }

    // -------------------------------------------------------------- schedules

    public void addScheduleEntry(String entryId, ScheduledTime time, ActionExt[] actions)
            throws UnknownUserException, SAEException {
        try {
            // A null time makes toPortal throw NullPointerException; the catch below passes it
            // through failUser unmatched and toSaeException turns it into an SAEException.
            user().addScheduleEntry(new net.jalnero.smgt.sae.portal.ScheduleEntry(entryId,
                    toPortal(time), toPortal(actions)));
        } catch (Throwable t) {
            failUser(t);
            throw toSaeException(t);
        }
    }

    public void updateScheduleEntry(String entryId, ScheduledTime time, ActionExt[] actions)
            throws UnknownUserException, SAEException {
        try {
            // The portal's updatedScheduleEntry gets the entry id together with the converted time
            // and actions.
            user().updatedScheduleEntry(entryId, toPortal(time), toPortal(actions));
        } catch (Throwable t) {
            failUser(t);
            throw toSaeException(t);
        }
    }

    public void deleteScheduleEntry(String entryId) throws UnknownUserException, SAEException {
        try {
            user().deleteScheduleEntry(entryId);
        } catch (Throwable t) {
            failUser(t);
            throw toSaeException(t);
        }
    }

    public ScheduleEntry getScheduleEntryById(String entryId) throws UnknownUserException, SAEException {
        // Delegates with a one-element array, so a missing entry throws the same SAEException, and
        // otherwise element 0 holds the converted entry.
        return getScheduleEntriesByIds(new String[] { entryId })[0];
    }

    public ScheduleEntry[] getScheduleEntriesByIds(String[] entryIds)
            throws UnknownUserException, SAEException {
        try {
            User user = user();
            // The result has one slot per requested id, in request order, and the first id with no
            // entry aborts the whole call.
            ScheduleEntry[] result = new ScheduleEntry[entryIds.length];
            for (int i = 0; i < entryIds.length; i++) {
                net.jalnero.smgt.sae.portal.ScheduleEntry e = user.getScheduleEntry(entryIds[i]);
                if (e == null)
                    throw new SAEException("No schedule entry " + entryIds[i]);
                // The portal entry's time and actions are converted back; an action with no
                // attributes gets an empty Attr array.
                result[i] = new ScheduleEntry(e.getId(), fromPortal(e.getScheduledTime()),
                        fromPortalExt(e.getActions()));
            }
            return result;
        } catch (Throwable t) {
            failUser(t);
            throw toSaeException(t);
        }
    }

    /** The ids of the entries with a time in [startTime, endTime]. */
    public String[] getScheduleEntryIds(long startTime, long endTime)
            throws UnknownUserException, SAEException {
        try {
            User user = user();
            // The loop condition treats a null id list as empty.
            String[] ids = user.getScheduleEntryIds();
            List l = new ArrayList();
            for (int i = 0; ids != null && i < ids.length; i++) {
                net.jalnero.smgt.sae.portal.ScheduleEntry e = user.getScheduleEntry(ids[i]);
                // An id whose lookup returns null is skipped. Whether an entry's time falls in
                // [startTime, endTime] is left to hasTimeInRange.
                if (e != null && e.getScheduledTime().hasTimeInRange(startTime, endTime))
                    l.add(ids[i]);
            }
            return (String[]) l.toArray(new String[l.size()]);
        } catch (Throwable t) {
            failUser(t);
            throw toSaeException(t);
        }
    }

    public void addOneTimeScheduleEntry(long eventDate, Action[] actions)
            throws UnknownUserException, SAEException {
        try {
            // A one-time entry is keyed by its event date, and its actions go through the toPortal
            // overload that carries no attributes.
            user().addScheduleEntry(new OneTimeScheduleEntry(eventDate, toPortal(actions)));
        } catch (Throwable t) {
            failUser(t);
            throw toSaeException(t);
        }
    }

    public void updateOneTimeScheduleEntryActions(long eventDate, Action[] actions)
            throws UnknownUserException, SAEException {
        try {
            user().updatedScheduleEntryActions(eventDate, toPortal(actions));
        } catch (Throwable t) {
            failUser(t);
            throw toSaeException(t);
        }
    }

    public void deleteOneTimeScheduleEntries(long startDate, long endDate)
            throws UnknownUserException, SAEException {
        try {
            User user = user();
            // Both bounds are inclusive. Example: with dates 10, 20 and 30 and the range [10, 20],
            // the entries at 10 and 20 are deleted. A null date array deletes nothing.
            long[] dates = user.getScheduleEntryEventDates();
            for (int i = 0; dates != null && i < dates.length; i++)
                if (dates[i] >= startDate && dates[i] <= endDate)
                    user.deleteScheduleEntry(dates[i]);
        } catch (Throwable t) {
            failUser(t);
            throw toSaeException(t);
        }
    }

    public Action[] getOneTimeScheduleEntryActions(long eventDate)
            throws UnknownUserException, SAEException {
        try {
            // The lookup is by event date, and a date with no entry fails with an SAEException
            // that the catch passes on unchanged.
            net.jalnero.smgt.sae.portal.ScheduleEntry e = user().getScheduleEntry(eventDate);
            if (e == null)
                throw new SAEException("No one-time schedule entry at " + eventDate);
            net.jalnero.smgt.sae.portal.Action[] a = e.getActions();
            // A null action array from the portal gives an empty result, not null.
            Action[] result = new Action[a == null ? 0 : a.length];
            for (int i = 0; i < result.length; i++)
                result[i] = new Action(a[i].getOperation(), a[i].getServiceName());
            return result;
        } catch (Throwable t) {
            failUser(t);
            throw toSaeException(t);
        }
    }

    public long[] getOneTimeScheduleEntryEventDates(long startDate, long endDate)
            throws UnknownUserException, SAEException {
        try {
            long[] dates = user().getScheduleEntryEventDates();
            int n = 0;
            // Matching dates are packed into the front of a buffer as long as the input, then
            // trimmed to n with Arrays.copyOf. Example: dates 5, 15 and 25 with the range [10, 30]
            // give n = 2 and the result {15, 25}. A null date array gives an empty result.
            long[] in = new long[dates == null ? 0 : dates.length];
            for (int i = 0; i < in.length; i++)
                if (dates[i] >= startDate && dates[i] <= endDate)
                    in[n++] = dates[i];
            return Arrays.copyOf(in, n);
        } catch (Throwable t) {
            failUser(t);
            throw toSaeException(t);
        }
    }

    // ---------------------------------------------------------- subscriptions

    public String[] addSubscriptionAttributes(String serviceName, String loginName, String password,
            Attr[] attributes) throws ServiceAuthenticationException, UnknownUserException,
            SAEException, NonUniqueUserException, UnknownServiceException {
        try {
            Map m = new HashMap();
            // Each attribute becomes one map entry. A single value is stored as a plain String,
            // and any other count, zero included, as the whole String array. Example: {"x"} maps
            // to "x", while {"x", "y"} maps to the array. A later attribute with the same name
            // replaces an earlier one.
            for (int i = 0; attributes != null && i < attributes.length; i++)
                m.put(attributes[i].name, attributes[i].values.length == 1 ? (Object) attributes[i].values[0]
                        : (Object) attributes[i].values);
            return user().addSubscription(serviceName, loginName, password, m);
        } catch (Throwable t) {
            // failAuthentication is tried first, so an authentication refusal is reported with its
            // reason and the subscription's details before any other mapping is tried.
            failAuthentication(t);
            failUser(t);
            failNonUnique(t);
            failService(t);
            throw toSaeException(t);
        }
    }

    public String[] addSubscription(String serviceName, String loginName, String password)
            throws ServiceAuthenticationException, UnknownUserException, SAEException,
            NonUniqueUserException, UnknownServiceException {
        try {
            // The portal's String array result is returned to the caller as it is.
            return user().addSubscription(serviceName, loginName, password);
        } catch (Throwable t) {
            failAuthentication(t);
            failUser(t);
            failNonUnique(t);
            failService(t);
            throw toSaeException(t);
        }
    }

    public String[] deleteSubscription(String serviceName, String loginName, String password)
            throws ServiceAuthenticationException, UnknownSubscriptionException, UnknownUserException,
            SAEException, NonUniqueUserException, UnknownServiceException {
        try {
            // Unlike adding, deleting also maps the portal's unknown-subscription exception.
            return user().deleteSubscription(serviceName, loginName, password);
        } catch (Throwable t) {
            failAuthentication(t);
            failSubscription(t);
            failUser(t);
            failNonUnique(t);
            failService(t);
            throw toSaeException(t);
        }
    }

    // ------------------------------------------------------- user session

    public void setSessionTimeout(int timeout) throws UnknownUserException, SAEException, NonUniqueUserException {
        try {
            // The timeout goes to the portal unchanged, and no range check is made here.
            user().setSessionTimeout(timeout);
        } catch (Throwable t) {
            failUser(t);
            failNonUnique(t);
            throw toSaeException(t);
        }
    }

    /**
     * Differs from setSessionTimeout only in the portal method it calls; the exception mapping is
     * the same.
     */
    public void updateSessionTimeout(int timeout) throws UnknownUserException, SAEException, NonUniqueUserException {
        try {
            user().updateSessionTimeout(timeout);
        } catch (Throwable t) {
            failUser(t);
            failNonUnique(t);
            throw toSaeException(t);
        }
    }

    public boolean login(String loginName, String password) throws SAEException, LoginException {
        try {
            // Only the portal's login refusal gets its own CORBA type here, built by
            // toSaeLoginException with the address and login name it carries.
            return user().login(loginName, password);
        } catch (net.jalnero.smgt.sae.portal.LoginException e) {
            throw toSaeLoginException(e);
        } catch (Throwable t) {
            // No fail helper runs in this method, so any other failure, an unknown or non-unique
            // user included, becomes an SAEException.
            throw toSaeException(t);
        }
    }

    public void logout() throws UnknownUserException, SAEException {
        try {
            user().logout();
        } catch (Throwable t) {
            failUser(t);
            throw toSaeException(t);
        }
    }

    public void disconnect() throws UnknownUserException, SAEException, NonUniqueUserException, UnsupportedException {
        try {
            user().disconnect();
        } catch (Throwable t) {
            failUser(t);
            failNonUnique(t);
            // The portal's UnsupportedException is checked after the user mappings and passed on
            // with its message only.
            if (t instanceof net.jalnero.smgt.sae.portal.UnsupportedException)
                throw new UnsupportedException(t.getMessage());
            throw toSaeException(t);
        }
    }

    public void grantPublicIp(String loginName, String password)
            throws ServiceAuthenticationException, UnknownUserException, SAEException {
        try {
            // Authentication failures are mapped before user failures, so they keep their reason
            // code.
            user().grantPublicIp(loginName, password);
        } catch (Throwable t) {
            failAuthentication(t);
            failUser(t);
            throw toSaeException(t);
        }
    }

    /** The DHCP attributes are properties of the DHCP profile (radiusFramedPool, leaseTime ...). */
    public void grantPublicIpAttr(String loginName, String password, DhcpAttribute[] attributes)
            throws ServiceAuthenticationException, UnknownUserException, SAEException {
        try {
            // Each DHCP attribute is applied to a new profile as a one-element value array, so
            // setProperty converts it like any other single-valued attribute. An unknown name
            // fails the call with an SAEException before grantPublicIp is reached.
            DhcpProfile profile = new DhcpProfile();
            for (int i = 0; attributes != null && i < attributes.length; i++)
                setProperty(profile, attributes[i].name, new String[] { attributes[i].value });
            user().grantPublicIp(loginName, password, profile);
        } catch (Throwable t) {
            failAuthentication(t);
            failUser(t);
            throw toSaeException(t);
        }
    }

    public void revokePublicIp() throws UnknownUserException, SAEException {
        try {
            user().revokePublicIp();
        } catch (Throwable t) {
            failUser(t);
            throw toSaeException(t);
        }
    }

    // ------------------------------------------------------ service sessions

    public void activateService(String serviceName, String sessionName, Attr[] attributes)
            throws ServiceAuthenticationException, UnknownSubscriptionException, UnknownUserException,
            OverloadException, SAEException, NonUniqueUserException, UnknownServiceException {
        // Same as activateServiceSession, except that the returned session name is discarded.
        activateServiceSession(serviceName, sessionName, attributes);
    }

    /** Activates the service session and returns its name. */
    public String activateServiceSession(String serviceName, String sessionName, Attr[] attributes)
            throws ServiceAuthenticationException, UnknownSubscriptionException, UnknownUserException,
            OverloadException, SAEException, NonUniqueUserException, UnknownServiceException {
        return activate(serviceName, sessionName, attributes, false);
    }

    public void activateServiceBackground(String serviceName, String sessionName, Attr[] attributes)
            throws ServiceAuthenticationException, UnknownSubscriptionException, UnknownUserException,
            OverloadException, SAEException, NonUniqueUserException, UnknownServiceException {
        // Passes true for background and drops the resulting session name.
        activate(serviceName, sessionName, attributes, true);
    }

    public void modifyServiceSession(String serviceName, String sessionName, Attr[] attributes)
            throws ServiceAuthenticationException, UnknownSubscriptionException, UnknownUserException,
            OverloadException, UnknownServiceSessionException, SAEException, NonUniqueUserException,
            UnknownServiceException {
        try {
            // The attributes are set on the bean before modify() runs, so the modification carries
            // them; an attribute that fails to apply stops the call before modify is reached.
            Subscription s = subscription(serviceName, sessionName);
            apply(s, attributes);
            s.modify();
        } catch (Throwable t) {
            // The portal's unknown-session error is checked before all others and mapped without
            // its message, since the CORBA exception here is built with no arguments.
            if (t instanceof net.jalnero.smgt.sae.portal.UnknownServiceSessionException)
                throw new UnknownServiceSessionException();
            failAuthentication(t);
            failSubscription(t);
            failUser(t);
            failOverload(t);
            failNonUnique(t);
            failService(t);
            throw toSaeException(t);
        }
    }

    public void deactivateService(String serviceName, String sessionName)
            throws ServiceAuthenticationException, UnknownSubscriptionException, UnknownUserException,
            SAEException, NonUniqueUserException, UnknownServiceException {
        // -1 selects the one-argument setActive(false) branch in deactivate. The Reason variants
        // pass the caller's reason instead, and any negative reason behaves the same as -1.
        deactivate(serviceName, sessionName, -1, false);
    }

    public void deactivateServiceBackground(String serviceName, String sessionName)
            throws ServiceAuthenticationException, UnknownSubscriptionException, UnknownUserException,
            SAEException, NonUniqueUserException, UnknownServiceException {
        deactivate(serviceName, sessionName, -1, true);
    }

    public void deactivateServiceReason(String serviceName, String sessionName, int reason)
            throws ServiceAuthenticationException, UnknownSubscriptionException, UnknownUserException,
            SAEException, NonUniqueUserException, UnknownServiceException {
        deactivate(serviceName, sessionName, reason, false);
    }

    public void deactivateServiceBackgroundReason(String serviceName, String sessionName, int reason)
            throws ServiceAuthenticationException, UnknownSubscriptionException, UnknownUserException,
            SAEException, NonUniqueUserException, UnknownServiceException {
        deactivate(serviceName, sessionName, reason, true);
    }

    public void fragmentDown(String serviceName, String sessionName, String fragmentName)
            throws UnknownSubscriptionException, UnknownUserException, UnknownServiceSessionException,
            SAEException, NonUniqueUserException, UnknownServiceException {
        // The boolean picks the portal call: true for fragmentDown, false for
        // fragmentReactivating.
        fragment(serviceName, sessionName, fragmentName, true);
    }

    public void fragmentReactivating(String serviceName, String sessionName, String fragmentName)
            throws UnknownSubscriptionException, UnknownUserException, UnknownServiceSessionException,
            SAEException, NonUniqueUserException, UnknownServiceException {
        fragment(serviceName, sessionName, fragmentName, false);
    }

    /** Sets the subscription's activation trigger (MANUAL or ACTIVATE_ON_LOGIN). */
    public void setActivationTrigger(String serviceName, String trigger)
            throws ServiceAuthenticationException, UnknownSubscriptionException, UnknownUserException,
            SAEException, NonUniqueUserException, UnknownServiceException {
        try {
            // With a null session name the subscription is addressed by service name alone.
            subscription(serviceName, null).setActivationTrigger(trigger);
        } catch (Throwable t) {
            failAuthentication(t);
            failSubscription(t);
            failUser(t);
            failNonUnique(t);
            failService(t);
            throw toSaeException(t);
        }
    }

    public void setPersistentSession(String serviceName, String sessionName, Attr[] attributes)
            throws UnknownUserException, SAEException, NonUniqueUserException, UnknownServiceException {
        try {
            Subscription s = subscription(serviceName, sessionName);
            // The bean is flagged as a CORBA call and given the attributes before the persistent
            // flag is set.
            s.isCorbaCall(true);
            apply(s, attributes);
            s.setPersistentSession(true);
        } catch (Throwable t) {
            failUser(t);
            failNonUnique(t);
            failService(t);
            throw toSaeException(t);
        }
    }

    public void deletePersistentSession(String serviceName, String sessionName)
            throws UnknownUserException, SAEException, NonUniqueUserException, UnknownServiceException {
        try {
            Subscription s = subscription(serviceName, sessionName);
            s.isCorbaCall(true);
            // No attributes are applied when the persistent session is removed; only the flag is
            // cleared.
            s.setPersistentSession(false);
        } catch (Throwable t) {
            failUser(t);
            failNonUnique(t);
            failService(t);
            throw toSaeException(t);
        }
    }

    public void modifyPersistentSession(String serviceName, String sessionName, boolean persistent)
            throws UnknownUserException, SAEException, NonUniqueUserException, UnknownServiceException {
        try {
            Subscription s = subscription(serviceName, sessionName);
            s.isCorbaCall(true);
            // Changes only the persistent-activation flag, after marking the bean as a CORBA call
            // like the other persistent-session operations.
            s.setPersistentActivation(persistent);
        } catch (Throwable t) {
            failUser(t);
            failNonUnique(t);
            failService(t);
            throw toSaeException(t);
        }
    }

    public void setInterimTime(String serviceName, String sessionName, int interimTime)
            throws UnknownUserException, SAEException, NonUniqueUserException, UnknownServiceException {
        try {
            // The interval goes to the portal unchanged, and no range check is made here.
            subscription(serviceName, sessionName).setSessionInterimTime(interimTime);
        } catch (Throwable t) {
            failUser(t);
            failNonUnique(t);
            failService(t);
            throw toSaeException(t);
        }
    }

    public void setSessionVolumeQuota(String serviceName, String sessionName, String quota)
            throws UnknownUserException, SAEException, NonUniqueUserException, UnknownServiceException {
        try {
            // The quota is passed on as the caller's string, with no parsing here.
            subscription(serviceName, sessionName).setServiceSessionVolumeQuota(quota);
        } catch (Throwable t) {
            failUser(t);
            failNonUnique(t);
            failService(t);
            throw toSaeException(t);
        }
    }

    public void updateServiceSessionTimeout(String serviceName, String sessionName, int timeout)
            throws UnknownSubscriptionException, UnknownUserException, SAEException,
            NonUniqueUserException, UnknownServiceException {
        try {
            // The new timeout goes to the subscription's bean, and unknown subscriptions are
            // mapped in addition to the usual user and service mappings.
            subscription(serviceName, sessionName).updateSessionTimeout(timeout);
        } catch (Throwable t) {
            failSubscription(t);
            failUser(t);
            failNonUnique(t);
            failService(t);
            throw toSaeException(t);
        }
    }

    // ------------------------------------------------------------- helpers

    private String activate(String serviceName, String sessionName, Attr[] attributes,
            boolean background) throws ServiceAuthenticationException, UnknownSubscriptionException,
            UnknownUserException, OverloadException, SAEException, NonUniqueUserException,
            UnknownServiceException {
        try {
            // The bean is flagged as a CORBA call and given the background flag and the attributes
            // before setActive(true), so activation sees all three. An attribute that fails to
            // apply stops the call before anything is activated.
            Subscription s = subscription(serviceName, sessionName);
            s.isCorbaCall(true);
            s.setBackground(background);
            apply(s, attributes);
            s.setActive(true);
            // The name is read after setActive(true), so it is whatever the bean holds once
            // activation has returned.
            return s.getSessionName();
        } catch (Throwable t) {
            failAuthentication(t);
            failSubscription(t);
            failUser(t);
            failOverload(t);
            failNonUnique(t);
            failService(t);
            throw toSaeException(t);
        }
    }

    /** A negative reason deactivates with the default teardown. */
    private void deactivate(String serviceName, String sessionName, int reason, boolean background)
            throws ServiceAuthenticationException, UnknownSubscriptionException, UnknownUserException,
            SAEException, NonUniqueUserException, UnknownServiceException {
        try {
            Subscription s = subscription(serviceName, sessionName);
            s.isCorbaCall(true);
            s.setBackground(background);
            // Example: deactivateServiceReason with reason 3 calls setActive(false, 3, 0), while
            // deactivateService passes -1 and takes the one-argument form.
            if (reason < 0)
                s.setActive(false);
            else
                s.setActive(false, reason, 0);
        } catch (Throwable t) {
            failAuthentication(t);
            failSubscription(t);
            failUser(t);
            failNonUnique(t);
            failService(t);
            throw toSaeException(t);
        }
    }

    private void fragment(String serviceName, String sessionName, String fragmentName, boolean down)
            throws UnknownSubscriptionException, UnknownUserException, UnknownServiceSessionException,
            SAEException, NonUniqueUserException, UnknownServiceException {
        try {
            Subscription s = subscription(serviceName, sessionName);
            // Both directions use the same bean lookup and the same exception mapping.
            if (down)
                s.fragmentDown(fragmentName);
            else
                s.fragmentReactivating(fragmentName);
        } catch (Throwable t) {
            // The unknown-session case is mapped first and without a message, the same way as in
            // modifyServiceSession.
            if (t instanceof net.jalnero.smgt.sae.portal.UnknownServiceSessionException)
                throw new UnknownServiceSessionException();
            failSubscription(t);
            failUser(t);
            failNonUnique(t);
            failService(t);
            throw toSaeException(t);
        }
    }

    private User user() throws net.jalnero.smgt.sae.portal.UnknownUserException {
        // A new User bean is built on every call and bound to this servant's session id, so no
        // bean state carries over between operations.
        User u = new User();
        u.setSessionId(sessionId);
        return u;
    }

    private Subscription subscription(String serviceName, String sessionName) throws Exception {
        Subscription s = new Subscription();
        s.setSessionId(sessionId);
        s.setServiceName(serviceName);
        // A null or empty session name leaves the bean's session name unset.
        if (sessionName != null && sessionName.length() > 0)
            s.setSessionName(sessionName);
        return s;
    }

    /** Each attribute sets the bean property of its name (sessionTimeout, substitutions ...). */
    private static void apply(Object bean, Attr[] attributes) throws Throwable {
        // A null attribute array applies nothing. Attributes are applied in array order, so if a
        // name repeats, the last one's values remain.
        for (int i = 0; attributes != null && i < attributes.length; i++)
            setProperty(bean, attributes[i].name, attributes[i].values);
    }

    private static void setProperty(Object bean, String name, String[] values) throws Throwable {
        // Only properties with a setter qualify, and names are matched ignoring case, so
        // "ServiceName" and "servicename" both reach setServiceName. The first matching descriptor
        // is used and the method returns right after it.
        PropertyDescriptor[] pds = Introspector.getBeanInfo(bean.getClass()).getPropertyDescriptors();
        for (int i = 0; i < pds.length; i++) {
            Method m = pds[i].getWriteMethod();
            if (m == null || !pds[i].getName().equalsIgnoreCase(name))
                continue;
            Class type = m.getParameterTypes()[0];
            Object v;
            // The value is converted by the setter's parameter type: String[] takes the values as
            // they are, Set takes a HashSet of them, and int, long and boolean parse the first
            // value after trimming. Example: {" 60 "} for an int setter becomes 60, and a
            // non-numeric value throws NumberFormatException. Any other type receives the first
            // value unchanged, and every type other than String[] and Set throws an SAEException
            // for an empty array.
            if (type == String[].class)
                v = values;
            else if (type == Set.class)
                v = new HashSet(Arrays.asList(values));
            else if (values == null || values.length == 0)
                throw new SAEException("No value for attribute " + name);
            else if (type == int.class)
                v = Integer.valueOf(values[0].trim());
            else if (type == long.class)
                v = Long.valueOf(values[0].trim());
            else if (type == boolean.class)
                v = Boolean.valueOf(values[0].trim());
            else
                v = values[0];
            try {
                m.invoke(bean, new Object[] { v });
            } catch (InvocationTargetException e) {
                // The setter's own exception is rethrown unwrapped, so the caller's fail helpers
                // can still recognise portal exceptions by their type.
                throw e.getCause();
            }
            return;
        }
        // Reached only when no writable property has this name.
        throw new SAEException("Unknown attribute " + name);
    }

    /** The rows (beans or maps) the select's filter matches, with the select's attributes. */
    private static Attr[][] select(List rows, Select select) throws Throwable {
        // A null select or a null filter means no filtering, and a null attribute list means the
        // single name "*".
        String filter = (select == null || select.filter == null) ? "" : select.filter.trim();
        String[] names = (select == null || select.attributes == null) ? new String[] { "*" } : select.attributes;
        List result = new ArrayList();
        for (int i = 0; i < rows.size(); i++) {
            BeanAttributeSource src = new BeanAttributeSource(rows.get(i));
            // Rows the LdapFilter does not match are dropped. The rest keep their input order, one
            // Attr array each.
            if (filter.length() > 0 && !new LdapFilter(src, filter).matches())
                continue;
            List attrs = new ArrayList();
            src.collectAttributes(names, attrs);
            result.add(attrs.toArray(new Attr[attrs.size()]));
        }
        return (Attr[][]) result.toArray(new Attr[result.size()][]);
    }

    private static boolean sameServiceName(Attr[] a, Attr[] b) {
        String x = value(a, "serviceName");
        return x != null && x.equals(value(b, "serviceName"));
    }

    private static String value(Attr[] attrs, String name) {
        // Only the first value of the first attribute with exactly this name counts; the match is
        // case-sensitive, and an attribute with no values is passed over.
        for (int i = 0; i < attrs.length; i++)
            if (attrs[i].name.equals(name) && attrs[i].values.length > 0)
                return attrs[i].values[0];
        return null;
    }

    private static net.jalnero.smgt.sae.portal.TimeSpec toPortal(TimeSpec t) {
        // A null spec stays null. The seventh value is the CORBA extension on the way in, and
        // fromPortal fills the same field from getTimeZone() on the way back.
        return t == null ? null : new net.jalnero.smgt.sae.portal.TimeSpec(t.year, t.month,
                t.dayOfMonth, t.dayOfWeek, t.hour, t.minute, t.extension);
    }

    private static net.jalnero.smgt.sae.portal.ScheduledTime toPortal(ScheduledTime t) {
        // t itself must not be null, but either of its specs may be, and stays null.
        return new net.jalnero.smgt.sae.portal.ScheduledTime(toPortal(t.firstTimeSpec),
                toPortal(t.secondTimeSpec));
    }

    private static net.jalnero.smgt.sae.portal.Action[] toPortal(ActionExt[] a) {
        net.jalnero.smgt.sae.portal.Action[] r = new net.jalnero.smgt.sae.portal.Action[a == null ? 0 : a.length];
        // Actions keep their attributes here, whereas the Action[] overload below builds portal
        // actions from the operation and service name only.
        for (int i = 0; i < r.length; i++)
            r[i] = new net.jalnero.smgt.sae.portal.Action(a[i].operation, a[i].serviceName, a[i].attributes);
        return r;
    }

    private static net.jalnero.smgt.sae.portal.Action[] toPortal(Action[] a) {
        net.jalnero.smgt.sae.portal.Action[] r = new net.jalnero.smgt.sae.portal.Action[a == null ? 0 : a.length];
        for (int i = 0; i < r.length; i++)
            r[i] = new net.jalnero.smgt.sae.portal.Action(a[i].operation, a[i].serviceName);
        return r;
    }

    private static TimeSpec fromPortal(net.jalnero.smgt.sae.portal.TimeSpec t) {
        return t == null ? null : new TimeSpec(t.getYear(), t.getMonth(), t.getDayOfMonth(),
                t.getDayOfWeek(), t.getHour(), t.getMinute(), t.getTimeZone());
    }

    private static ScheduledTime fromPortal(net.jalnero.smgt.sae.portal.ScheduledTime t) {
        // When the portal time has no second spec, the first spec is converted again and used for
        // both fields. Example: a time with only spec 0 yields a ScheduledTime whose two fields
        // are equal copies of it.
        TimeSpec second = fromPortal(t.getTimeSpec(1));
        return new ScheduledTime(fromPortal(t.getTimeSpec(0)), second == null ? fromPortal(t.getTimeSpec(0)) : second);
    }

    private static ActionExt[] fromPortalExt(net.jalnero.smgt.sae.portal.Action[] a) {
        ActionExt[] r = new ActionExt[a == null ? 0 : a.length];
        // A null attribute array from the portal becomes an empty Attr array.
        for (int i = 0; i < r.length; i++)
            r[i] = new ActionExt(a[i].getOperation(), a[i].getServiceName(),
                    a[i].getAttributes() == null ? new Attr[0] : a[i].getAttributes());
        return r;
    }

    // ------------------------------------------------------- exceptions

    private static void failUser(Throwable t) throws UnknownUserException {
        // The first constructor argument is empty, and a null message arrives as the text "null"
        // through String.valueOf; the other fail helpers follow the same pattern.
        if (t instanceof net.jalnero.smgt.sae.portal.UnknownUserException)
            throw new UnknownUserException("", String.valueOf(t.getMessage()));
    }

    private static void failNonUnique(Throwable t) throws NonUniqueUserException {
        if (t instanceof net.jalnero.smgt.sae.portal.NonUniqueUserException)
            throw new NonUniqueUserException("", String.valueOf(t.getMessage()));
    }

    private static void failService(Throwable t) throws UnknownServiceException {
        if (t instanceof net.jalnero.smgt.sae.portal.UnknownServiceException)
            throw new UnknownServiceException("", String.valueOf(t.getMessage()));
    }

    private static void failSubscription(Throwable t) throws UnknownSubscriptionException {
        if (t instanceof net.jalnero.smgt.sae.portal.UnknownSubscriptionException)
            throw new UnknownSubscriptionException("", String.valueOf(t.getMessage()));
    }

    private static void failOverload(Throwable t) throws OverloadException {
        // The overload exception takes only the message.
        if (t instanceof net.jalnero.smgt.sae.portal.OverloadException)
            throw new OverloadException(String.valueOf(t.getMessage()));
    }

    private static void failAuthentication(Throwable t) throws ServiceAuthenticationException {
        if (!(t instanceof net.jalnero.smgt.sae.portal.ServiceAuthenticationException))
            return;
        net.jalnero.smgt.sae.portal.ServiceAuthenticationException e =
            (net.jalnero.smgt.sae.portal.ServiceAuthenticationException) t;
        Subscription s = e.getSourceBean();
        // The reason code goes through SAET.from_int. The address, service name and session name
        // come from the subscription bean that the portal exception carries, and each becomes an
        // empty string when the bean or the value is null.
        throw new ServiceAuthenticationException(SAET.from_int(e.getReason()),
                s == null || s.getUserIp() == null ? "" : s.getUserIp(),
                s == null || s.getServiceName() == null ? "" : s.getServiceName(),
                s == null || s.getSessionName() == null ? "" : s.getSessionName(),
                String.valueOf(e.getMessage()));
    }

    /** A login refusal of the portal as the CORBA login exception. */
    public static LoginException toSaeLoginException(net.jalnero.smgt.sae.portal.LoginException e) {
        // A null address or login name becomes an empty string, and a null message becomes the
        // text "null".
        return new LoginException(e.getCurrentIp() == null ? "" : e.getCurrentIp(),
                e.getLoginName() == null ? "" : e.getLoginName(), String.valueOf(e.getMessage()));
    }

    /** Any other failure as an SAEException carrying its message. */
    public static SAEException toSaeException(Throwable t) {
        // An SAEException thrown inside a try block, such as the one for a missing schedule entry,
        // is returned as it is.
        if (t instanceof SAEException)
            return (SAEException) t;
        // Any other throwable is wrapped with its toString() and its message; for example, a
        // NumberFormatException from setProperty ends up here.
        return new SAEException(t.toString(), String.valueOf(t.getMessage()));
    }

    /** The attributes of a row: a bean's properties and getAttribute values, or a map's entries. */
    private static class BeanAttributeSource extends AbstractAttributeSource {

        /**
         * The row itself: either a portal bean or a Map from attribute name to value.
         */
        private final Object bean;
        /**
         * For a Map row this is that same map; for a bean it maps each Introspector property name
         * to its descriptor.
         */
        private final Map properties;

        protected Object fetchValue(String name) throws Throwable {
            // A map row answers by key alone, so a missing key gives null.
            if (bean instanceof Map)
                return ((Map) bean).get(name);
            if (properties.containsKey(name))
                return readProperty(bean, properties, name);
            // A name that is not a bean property falls back to a public getAttribute(String)
            // method; a bean without one makes getMethod throw NoSuchMethodException.
            Method m = bean.getClass().getMethod("getAttribute", new Class[] { String.class });
            try {
                return m.invoke(bean, new Object[] { name });
            } catch (InvocationTargetException e) {
                // Unwrapped so that the getter's own exception reaches the caller's mapping.
                throw e.getCause();
            }
        }

        BeanAttributeSource(Object bean) throws Exception {
            // A Map row serves as its own property map, while a bean gets a map built from its
            // descriptors.
            this(bean, bean instanceof Map ? (Map) bean : descriptors(bean));
        }

        private BeanAttributeSource(Object bean, Map properties) {
            super(properties, new HashSet());
            this.bean = bean;
            this.properties = properties;
        }

        private static Map descriptors(Object bean) throws Exception {
            Map m = new HashMap();
            PropertyDescriptor[] pd = Introspector.getBeanInfo(bean.getClass()).getPropertyDescriptors();
            // The keys are the Introspector's property names, such as serviceName for
            // getServiceName, and they include the class property that comes from getClass().
            for (int i = 0; i < pd.length; i++)
                m.put(pd[i].getName(), pd[i]);
            return m;
        }
    }

    /** The servant of the subscriber whose key is the object id. */
    public SubscriberImpl(byte[] oid) {
        // The first byte of the object id is skipped and the rest is decoded with the platform's
        // default charset into the session id. An empty id makes the length negative, and the
        // String constructor throws.
        this.sessionId = new String(oid, 1, oid.length - 1);
    }
}
