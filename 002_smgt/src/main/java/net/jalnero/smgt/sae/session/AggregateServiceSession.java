/*
 * Runs an aggregate service session that fans out into fragment service sessions: each fragment is
 * either started locally on the same user session or activated remotely on subscribers resolved
 * from the fragment's subscriber reference expression. activateSession stores the session state in
 * the router driver, builds the shared attributes and calls activateFragments. That method records
 * each fragment's execution id in the active, inactive, deactivating or reactivating maps, and
 * starts keep-alive, retry and reactivation jobs that later call back into this class. Every state
 * transition is saved through updateState or removed from the router driver, and postInit uses the
 * saved state to resume work after fail-over. Public entry points lock theUserSession before this
 * object, and the synchronized helpers then lock this object, so that order must be kept.
 */
package net.jalnero.smgt.sae.session;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import net.jalnero.smgt.exception.SMCException;
import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.lib.subst.SubstEngineFactory;
import net.jalnero.smgt.lib.subst.Substitution;
import net.jalnero.smgt.lib.subst.SubstitutionFormatException;
import net.jalnero.smgt.lib.util.OptimizedObjectInputStream;
import net.jalnero.smgt.lib.util.OptimizedObjectOutputStream;
import net.jalnero.smgt.policy.meta.RouterInfo;
import net.jalnero.smgt.policy.po.PORetriever;
import net.jalnero.smgt.sae.Main;
import net.jalnero.smgt.sae.accounting.AccountingData2;
import net.jalnero.smgt.sae.router.RouterException;
import net.jalnero.smgt.sae.router.UserType;
import net.jalnero.smgt.sae.sae.NonUniqueUserException;
import net.jalnero.smgt.sae.sae.Subscriber;
import net.jalnero.smgt.sae.sae.UnknownUserException;
import net.jalnero.smgt.sae.service.ServiceFragment;
import net.jalnero.smgt.sae.user.SubscriberRef;
import net.jalnero.smgt.sae.user.SubscriberSlot;
import net.jalnero.smgt.sae.user.UserProfile;
import net.jalnero.smgt.sae.util.SSG_Exception;

/**
 * Fragment bookkeeping is keyed by execution ids of the form service name, ASCII unit separator,
 * subscriber reference expression and ASCII group separator. Remote fragments add a subscriber
 * index after that, and the bare form, called the base id, also serves as a prefix for matching
 * every index of one fragment.
 */
public class AggregateServiceSession extends ServiceSession {

    static final long serialVersionUID = 2228824159671663575L;
    /**
     * Written ahead of the serialized body by writeExternal; readExternal reads the version-1
     * fields when the version is at least 1 and the reactivating map only when it is at least 2.
     */
    private static final int FORMAT_VERSION = 2;

    /**
     * DEBUG_LOG and WARN_LOG share one name and differ only in the level byte, so checking
     * isActive before building long messages avoids string work when debug output is off.
     */
    private static LogWriter DEBUG_LOG =
            LogWriter.getLogWriter("AggregateServiceSession", (byte) 10);
    private static LogWriter WARN_LOG =
            LogWriter.getLogWriter("AggregateServiceSession", (byte) 50);

    /**
     * Lifecycle of the aggregate, stored in state and saved to the router driver; the last two
     * values mark teardown, during which fragment notifications are ignored and isZombie reports
     * true.
     */
    public static final int FRAGMENTS_NOT_STARTED = 0;
    public static final int FRAGMENTS_STARTED = 1;
    public static final int AGGREGATE_SHUTTING_DOWN = 2;
    public static final int AGGREGATE_DEACTIVATING = 3;

    /**
     * Indexed directly by state in log output, so its entries must stay in the same order as the
     * four state constants.
     */
    public static final String[] STATE_NAMES =
            {
                    "Fragments not started",
                    "Fragments started",
                    "Aggregate shutting down",
                    "Aggregate deactivating"
            };

    /**
     * ASCII unit separator; separates the service name from the subscriber expression in execution
     * ids, the radius session id from the execution id in fragment session ids, and list entries
     * in serialized evaluated expressions.
     */
    private static final char UNIT_SEPARATOR = 31;
    /**
     * ASCII group separator; closes the base execution id, and the subscriber index that follows
     * it is parsed back by parseSubscriberIndex.
     */
    private static final char GROUP_SEPARATOR = 29;
    /**
     * ASCII file separator; precedes the radius session id in versioned remote fragment session
     * ids, and handleFragmentNotification strips everything up to it.
     */
    static final char VERSION_DELIMITER = 28;
    private static final String UNIT_SEPARATOR_STRING = new Character(UNIT_SEPARATOR).toString();
    private static final String CURRENT_TOKEN = "current";
    /**
     * Marker stored in evaluatedExpressions for fragments that run on the current user. Code
     * compares it by identity, which is why readExternal maps the serialized token back to this
     * same instance.
     */
    public static final List CURRENT = Collections.singletonList(CURRENT_TOKEN);

    /**
     * One of the four state constants; resetFields starts it at FRAGMENTS_NOT_STARTED.
     */
    private int state;
    /**
     * Execution id to fragment for fragment sessions known to be up; isFragmentActive and
     * hasGroupWithNoActiveFragment match against its keys by base-id prefix.
     */
    private Map activeFragments;
    /**
     * Execution id to fragment for non-mandatory fragments whose activation failed or which went
     * down; each has an activation retry job with action 0.
     */
    private Map inactiveFragments;
    /**
     * Execution id to fragment for fragment sessions whose deactivation failed; each has a retry
     * job with action 1.
     */
    private Map deactivatingFragments;
    /**
     * Execution id to fragment for mandatory or sole-in-group fragments that went down while
     * reporting reactivation; the aggregate is kept up while a reactivation job waits for them.
     */
    private Map reactivatingFragments;
    /**
     * Fragments configured for the service in the user's scopes; set by activateSession,
     * activateAddedFragments, removeFragments and readExternal, not by resetFields.
     */
    private Set fragmentServices;
    /**
     * Group id to a set of fragments; the aggregate fails if any group has no active fragment.
     * Like fragmentServices, it is not initialised by resetFields.
     */
    private Map redundantFragments;
    /**
     * Template cloned for each fragment activation; it is not serialized, so postInit rebuilds it.
     */
    private ServiceSessionAttributes aggregateAttributes;
    private String fragmentSessionName;
    /**
     * Execution id to keep-alive job for remote fragments. One job per id is shared by several
     * subscriber slots through its reference count.
     */
    private Map subscriberTimers;
    private Map reactivationTimers;
    private Map retryTimers;
    /**
     * Base execution id to the cached SubscriberRef that resolves subscribers for a fragment.
     */
    private Map subscriberRefs;
    /**
     * Base execution id to the resolved subscriber list, or CURRENT; it is serialized so
     * restoreTimers can tell local fragments from remote ones after fail-over.
     */
    private Map evaluatedExpressions;

    /**
     * Called on a recovered instance; only logs the recovered state before delegating, and the
     * state-specific recovery work happens in postInit.
     */
    public void init(UserSession us, PORetriever retriever,
                     RouterInfo routers) throws SMCException {
        if (DEBUG_LOG.isActive())
            DEBUG_LOG.println("The state of the recovered aggregate session is '" +
                    STATE_NAMES[state] + "'.");
        super.init(us, retriever, routers);
    }

    /**
     * Factory used to create a fresh instance for a named service through the private constructor.
     */
    public ServiceSession newObject(String serviceName) {
        return new AggregateServiceSession(serviceName);
    }

    /**
     * Saves state with FRAGMENTS_NOT_STARTED before any fragment is touched, so a fail-over during
     * activation lets postInit restart activation from scratch. If the save fails, the exception
     * propagates and no fragment is started.
     */
    protected synchronized void activateSession()
            throws RouterException, ServiceSessionActionException {
        fragmentServices =
                getService().getFragmentServices(theUserSession.getScopes());
        redundantFragments =
                getService().getRedundantFragments(theUserSession.getScopes());
        state = FRAGMENTS_NOT_STARTED;
        try {
            // The handle returned here is needed by later updateState and removeState calls.
            theStateHandle =
                    getRouterDriver().storeState(getOpaqueState(), null);
        } catch (RouterException re) {
            LogWriter log;
            // Router error code 9 is logged only at debug level and every other code at warning
            // level; the same split repeats wherever a RouterException is caught in this class.
            if (re.getErrorCode() == 9) {
                log = DEBUG_LOG;
            } else {
                log = WARN_LOG;
            }
            log.println("Failed to save aggregate service session state [" +
                    theQualifiedSessionName + "] for user " +
                    theUserSession.getLoginName() +
                    " in the router driver before start activating fragment" +
                    " sessions: " + re);
            throw re;
        }
        // Built only after the state is stored; activateFragments clones these attributes, so they
        // must be set before it runs.
        aggregateAttributes = buildAggregateAttributes();
        fragmentSessionName = buildFragmentSessionName();
        activateFragments(fragmentServices, null);
    }

    /**
     * Activates each fragment in the set, or, when frj is a retry job, re-activates the single
     * subscriber index that job tracks. Processing stops at the first error, which only a
     * mandatory fragment can raise. Afterwards the whole aggregate fails if an error occurred or
     * any redundancy group has no active fragment. On failure it tears down what was started; on a
     * first success it moves from FRAGMENTS_NOT_STARTED to FRAGMENTS_STARTED and saves that state.
     */
    synchronized void activateFragments(Set fragments, FragmentRetryJob frj)
            throws RouterException, ServiceSessionActionException {
        boolean error = false;
        // The !error test stops the loop after a mandatory failure, leaving any remaining
        // fragments unattempted.
        for (Iterator it = fragments.iterator(); it.hasNext() && !error;) {
            ServiceFragment fr = (ServiceFragment) it.next();
            String svcName = fr.getServiceName();
            String executionId = svcName + UNIT_SEPARATOR +
                    fr.getSubscriberRefExpr() + GROUP_SEPARATOR;
            String baseExecutionId = executionId;
            // Cloned so that per-fragment settings such as the substitutions, the local flag and
            // the fragment session id do not leak into the shared template or into other
            // fragments.
            ServiceSessionAttributes at =
                    (ServiceSessionAttributes) aggregateAttributes.clone();
            at.setRequireAggregateSubscription(fr.getRequireSubscription());
            // The SubscriberRef is created once per base id and reused by retries, deactivation
            // and getSubscriberRef.
            SubscriberRef sref =
                    (SubscriberRef) subscriberRefs.get(executionId);
            if (sref == null) {
                sref = new SubscriberRef(fr, this,
                        getEvaluatedExpression(fr));
                subscriberRefs.put(executionId, sref);
            }
            // Any substitution error is treated as an activation failure with index -1, so a
            // non-mandatory fragment gets a retry job and a mandatory one aborts the aggregate.
            try {
                List fragmentSubs = buildFragmentSubstitutions(fr);
                if (fragmentSubs != null && !fragmentSubs.isEmpty())
                    at.setSubstitutions(fragmentSubs);
            } catch (Exception e) {
                error = handleActivationFailure(fr, executionId, e, frj, -1);
                continue;
            }
            int subscriberIndex = -1;
            // Local case: the fragment starts on this same user session, its execution id carries
            // no subscriber index, and no keep-alive job is created.
            if (sref.isCurrent()) {
                evaluatedExpressions.put(executionId, CURRENT);
                // Local fragment session ids have no version prefix, for example radiusId, US,
                // svc, US, expr, GS.
                at.setAggregateFragmentSessionId(theRadiusSessionId +
                        UNIT_SEPARATOR + executionId);
                try {
                    theUserSession.startService(svcName, fragmentSessionName,
                            at, 0);
                    markFragmentActivated(fr, executionId);
                } catch (Exception e) {
                    error = handleActivationFailure(fr, executionId, e, frj,
                            subscriberIndex);
                }
                continue;
            }
            // Remote case: the clone is marked non-local, and a retry job restricts resolution to
            // its own subscriber index. Otherwise -1 is passed to getSubscribersAt.
            at.setAggregateFragmentIsLocal(false);
            if (frj != null)
                subscriberIndex = frj.getSubscriberIndex();
            List subs;
            try {
                subs = sref.getSubscribersAt(subscriberIndex);
            } catch (Exception e) {
                if (DEBUG_LOG.isActive())
                    DEBUG_LOG.println("Failed to retrieve subscribers" +
                            " to activate fragment [" + svcName +
                            "] while activating aggregate session [" +
                            theSubscriptionName + "], for user [" +
                            theUserSession.getLoginName() +
                            "]. Got the exception: " + e);
                // A resolution error is treated like finding no subscribers; the EMPTY_LIST
                // identity is what the following checks test.
                subs = Collections.EMPTY_LIST;
            }
            // During a retry, no subscribers means the retry job is simply rescheduled and the
            // fragment is left in its current maps.
            if (subs == Collections.EMPTY_LIST && frj != null) {
                frj.scheduleNext();
                continue;
            }
            boolean problem = false;
            // On a first activation, a mandatory fragment with no subscribers sets error, which
            // skips the slot loop and fails the aggregate. A non-mandatory one just falls through
            // to scheduleMissingSubscriberRetries.
            if (subs == Collections.EMPTY_LIST && fr.isMandatory()) {
                problem = true;
            }
            error = problem;
            // Counts slots per execution id, so a fragment index is marked active only once every
            // subscriber sharing that index has been activated.
            Map subscribersMap = getNumSubsPerIndex(subs, baseExecutionId);
            for (Iterator sit = subs.iterator();
                 sit.hasNext() && !error;) {
                SubscriberSlot slot = (SubscriberSlot) sit.next();
                Subscriber subscriber = slot.getSubscriber();
                subscriberIndex = slot.getIndex();
                executionId = baseExecutionId + subscriberIndex;
                // Remote fragment session ids are versioned, as "2", FS, radiusId, US, svc, US,
                // expr, GS, index. handleFragmentNotification parses this form when a fragment
                // reports back.
                at.setAggregateFragmentSessionId(
                        Integer.toString(2) + VERSION_DELIMITER +
                        theRadiusSessionId + UNIT_SEPARATOR + executionId);
                try {
                    subscriber.activateService(svcName, fragmentSessionName,
                            at.getNonLocalAttr());
                    AggregateFragmentSession aw =
                            (AggregateFragmentSession) subscriberTimers.
                            get(executionId);
                    // The first subscriber at an index creates and schedules the keep-alive job;
                    // further subscribers at the same index only raise its reference count.
                    if (aw == null) {
                        aw = new AggregateFragmentSession(this, fr,
                                subscriberIndex);
                        subscriberTimers.put(executionId, aw);
                        aw.scheduleNext();
                    } else {
                        aw.incrementReferenceCount();
                    }

                    SubscriberCounter sc =
                            (SubscriberCounter) subscribersMap.get(executionId);
                    // With two slots at index 0, the index enters activeFragments only after the
                    // second slot is activated and the reference count matches the counter.
                    if (sc.getCount() == aw.getReferenceCount())
                        markFragmentActivated(fr, executionId);

                } catch (Exception e) {
                    error = handleActivationFailure(fr, executionId, e, frj,
                            subscriberIndex);
                }
            }
            // Only on a first activation, not a retry: indexes that got no keep-alive job are
            // queued for retry individually.
            if (frj == null)
                scheduleMissingSubscriberRetries(fr, sref);
        }
        boolean failure = false;
        // The group check runs over all groups, so a retry or an added fragment can also fail the
        // aggregate if some group is still without an active fragment.
        if (error || hasGroupWithNoActiveFragment()) {
            failure = true;
        }
        if (failure) {
            // SHUTTING_DOWN is saved before any teardown so that, after a fail-over, postInit
            // resumes the deactivation. If the save fails, the exception propagates and no
            // fragment is deactivated.
            state = AGGREGATE_SHUTTING_DOWN;
            if (DEBUG_LOG.isActive())
                DEBUG_LOG.println("Will save the state 'aggregate-shutting-down'" +
                        " for aggregate session " +
                        theSubscriptionName + ", for user " +
                        theUserSession.getLoginName() +
                        " in the router driver.");
            try {
                updateState();
            } catch (RouterException re) {
                LogWriter log;
                if (re.getErrorCode() == 9) {
                    log = DEBUG_LOG;
                } else {
                    log = WARN_LOG;
                }
                log.println("Failed to save aggregate service session state [" +
                        theQualifiedSessionName + "] for user " +
                        theUserSession.getLoginName() +
                        " in the router driver before deactivating fragment" +
                        " sessions for failed aggregate activation: " + re);
                throw re;
            }
            // Pending activation retries and reactivation waits are dropped first, so that only
            // deactivation retries can remain in retryTimers after deactivateFragments.
            removeFinishedRetries();
            inactiveFragments.clear();
            cancelReactivationTimers();
            WARN_LOG.println("Failed to activate aggregate service session " +
                    theSubscriptionName + ", for user " +
                    theUserSession.getLoginName() +
                    ". Will deactivate all fragment sessions already activated.");
            state = AGGREGATE_DEACTIVATING;
            // A copy of the values is passed because deactivateFragments removes entries from
            // activeFragments while it iterates.
            deactivateFragments(new HashSet(activeFragments.values()), null);
            if (DEBUG_LOG.isActive())
                DEBUG_LOG.println("Deactivated all fragment sessions already" +
                        " activated.");
            // The saved state is removed and the exception thrown only when no deactivation retry
            // is pending. Otherwise the method returns normally in DEACTIVATING, and
            // reactToGiveUpRetryDeactivating or reactToExpiredRetryDeactivatingFragments later
            // removes the state.
            if (retryTimers.isEmpty()) {
                try {
                    getRouterDriver().removeState(theStateHandle, null);
                } catch (RouterException re) {
                    LogWriter log;
                    if (re.getErrorCode() == 9) {
                        log = DEBUG_LOG;
                    } else {
                        log = WARN_LOG;
                    }
                    log.println("Failed to remove service session state of service " +
                            getServiceName() + " for user " +
                            theUserSession.getLoginName() + ": " + re);
                }
                throw new ServiceSessionActionException
                        ("Failed to activate aggregate service session " +
                        theSubscriptionName + ", for user " +
                        theUserSession.getLoginName() +
                        ". Reason for failure is either a mandatory" +
                        " fragment failed to activate or failed the" +
                        " condition 'for each group of fragments at least" +
                        " one fragment activation has succeeded'.",
                        0);
            }
        } else if (state == FRAGMENTS_NOT_STARTED) {
            // The transition and save happen only on the first successful pass; later calls from
            // retries or added fragments leave state at FRAGMENTS_STARTED without saving here.
            state = FRAGMENTS_STARTED;
            if (DEBUG_LOG.isActive())
                DEBUG_LOG.println("Will save the state 'fragments-started'" +
                        " for aggregate session " +
                        theSubscriptionName + ", for user " +
                        theUserSession.getLoginName() +
                        " in the router driver.");
            try {
                updateState();
            } catch (RouterException re) {
                LogWriter log;
                if (re.getErrorCode() == 9) {
                    log = DEBUG_LOG;
                } else {
                    log = WARN_LOG;
                }
                log.println("Failed to save successfully activated aggregate" +
                        " service session state [" + theQualifiedSessionName +
                        "] for user " + theUserSession.getLoginName() +
                        " in the router driver after activating fragment" +
                        " service sessions: " + re);
                throw re;
            }
        }
    }

    /**
     * Moving an id into activeFragments also clears its inactive entry and its retry registration.
     * The retry job object is not stopped here.
     */
    private final synchronized void markFragmentActivated(ServiceFragment fr,
            String executionId) {
        activeFragments.put(executionId, fr);
        inactiveFragments.remove(executionId);
        retryTimers.remove(executionId);
    }

    /**
     * Returns true only for mandatory fragments, which stops activateFragments and fails the
     * aggregate without scheduling a retry. A non-mandatory fragment is recorded as inactive and
     * retried through an existing or new action-0 job, and false is returned so the remaining
     * fragments are still attempted.
     */
    private final synchronized boolean handleActivationFailure
    (ServiceFragment fr, String executionId, Exception e,
            FragmentRetryJob frj, int subscriberIndex) {
        if (fr.isMandatory()) {
            return true;
        }
        String msg = e == null ? "" : " Exception: " + e;
        WARN_LOG.println("Failed to activate non-mandatory fragment service" +
                " session " + fr.getServiceName() + " for remote user." +
                msg);
        inactiveFragments.put(executionId, fr);
        if (frj == null)
            frj = new FragmentRetryJob(this, fr, 0, subscriberIndex);
        // Unknown-user and non-unique-user failures count one extra attempt on the retry job
        // before it is scheduled.
        if (e != null && (e instanceof UnknownUserException ||
                e instanceof NonUniqueUserException)) {
            frj.incrementAttempts();
        }
        retryTimers.put(executionId, frj);
        frj.scheduleNext();
        return false;
    }

    /**
     * Maps base id plus slot index to the number of slots with that index; each counter starts at
     * 1 on first sight. For slots with indexes 0, 0 and 1 the result is base0 to 2 and base1 to 1.
     * An empty or null list gives an empty map.
     */
    Map getNumSubsPerIndex(List subs, String baseExecutionId) {
        Map subsPerIndexMap = new HashMap();
        if (subs != null && subs != Collections.EMPTY_LIST &&
                subs.size() != 0) {
            for (Iterator iter = subs.iterator(); iter.hasNext();) {
                SubscriberSlot slot = (SubscriberSlot) iter.next();
                int index = slot.getIndex();
                String chExecutionId = baseExecutionId + index;
                SubscriberCounter sc =
                        (SubscriberCounter) subsPerIndexMap.get(chExecutionId);
                if (sc == null)
                    sc = new SubscriberCounter();
                else
                    sc.increment();
                subsPerIndexMap.put(chExecutionId, sc);
            }
            return subsPerIndexMap;
        } else {
            return subsPerIndexMap;
        }
    }

    /**
     * Compares the fragment's target subscriber count with the indexes that have keep-alive jobs
     * and schedules a retry for each missing index. For example, with four targets and jobs at
     * indexes 1 and 3, indexes 0 and 2 are marked inactive and retried.
     */
    private final synchronized void scheduleMissingSubscriberRetries
    (ServiceFragment fr, SubscriberRef sref) {
        int subscribers = sref.getTargetCount();
        if (subscribers == 0)
            return;
        String frKey = fr.getServiceName() +
                UNIT_SEPARATOR + fr.getSubscriberRefExpr() + GROUP_SEPARATOR;
        // A TreeSet keeps the indexes in ascending order, which the gap walk below relies on.
        SortedSet indexes = new TreeSet();
        for (Iterator tit = subscriberTimers.entrySet().iterator();
             tit.hasNext();) {
            Map.Entry me = (Map.Entry) tit.next();
            String extId = (String) me.getKey();
            KeepAliveJob c = (AggregateFragmentSession) me.getValue();
            if (extId.startsWith(frKey)) {
                int idx = c.getPortId();
                indexes.add(new Integer(idx));
            }
        }
        // Every target index already has a keep-alive job, so there is nothing to retry.
        if (subscribers == indexes.size())
            return;
        // next walks from 0 upward; each index below the next present one is a gap, and after each
        // present index the walk resumes just past it.
        int next = 0;
        for (Iterator iter = indexes.iterator(); iter.hasNext();) {
            int idx = ((Integer) iter.next()).intValue();
            // Existing retry jobs for a gap are reused and rescheduled rather than duplicated.
            while (next < idx) {
                String executionId = frKey + next;
                inactiveFragments.put(executionId, fr);
                FragmentRetryJob t =
                        (FragmentRetryJob) retryTimers.get(executionId);
                if (t == null) {
                    t = new FragmentRetryJob(this, fr, 0, next);
                    retryTimers.put(executionId, t);
                }
                t.scheduleNext();
                next++;
            }
            next = idx + 1;
        }
        // Fills the indexes after the highest one that has a keep-alive job, up to the target
        // count.
        while (next < subscribers) {
            String executionId = frKey + next;
            inactiveFragments.put(executionId, fr);
            FragmentRetryJob t =
                    (FragmentRetryJob) retryTimers.get(executionId);
            if (t == null) {
                t = new FragmentRetryJob(this, fr, 0, next);
                retryTimers.put(executionId, t);
            }
            t.scheduleNext();
            next++;
        }
    }

    /**
     * True if any redundancy group has no fragment whose base id prefixes a key in
     * activeFragments. An empty group therefore counts as failing, while an empty
     * redundantFragments map yields false.
     */
    private final boolean hasGroupWithNoActiveFragment() {
        for (Iterator it = redundantFragments.values().iterator();
             it.hasNext();) {
            boolean exclude = true;
            for (Iterator fit = ((Set) it.next()).iterator();
                 fit.hasNext() && exclude;) {
                if (isFragmentActive((ServiceFragment) fit.next()))
                    exclude = false;
            }
            if (exclude)
                return true;
        }
        return false;
    }

    /**
     * Matches by base-id prefix, so any one active subscriber index makes the whole fragment count
     * as active.
     */
    private final boolean isFragmentActive(ServiceFragment fr) {
        boolean active = false;
        String frKey = fr.getServiceName() + UNIT_SEPARATOR +
                fr.getSubscriberRefExpr() + GROUP_SEPARATOR;
        for (Iterator it = activeFragments.keySet().iterator();
             it.hasNext();) {
            String extId = (String) it.next();
            if (extId.startsWith(frKey)) {
                active = true;
                break;
            }
        }
        return active;
    }

    /**
     * Mirror of activateFragments. Local fragments are stopped on this user session; for remote
     * fragments, each resolved subscriber is deactivated and the keep-alive reference count is
     * decremented. The id is forgotten only when that count reaches zero. Failures never abort the
     * loop; each one is recorded for a deactivation retry.
     */
    synchronized void deactivateFragments(Set fragments,
            FragmentRetryJob frj) {
        for (Iterator it = fragments.iterator(); it.hasNext();) {
            ServiceFragment fr = (ServiceFragment) it.next();
            String svcName = fr.getServiceName();
            String executionId = svcName + UNIT_SEPARATOR +
                    fr.getSubscriberRefExpr() + GROUP_SEPARATOR;
            String baseExecutionId = executionId;
            SubscriberRef sref =
                    (SubscriberRef) subscriberRefs.get(executionId);
            if (sref == null) {
                sref = new SubscriberRef(fr, this,
                        getEvaluatedExpression(fr));
                subscriberRefs.put(executionId, sref);
            }
            int subscriberIndex = -1;
            if (sref.isCurrent()) {
                evaluatedExpressions.put(executionId, CURRENT);
                try {
                    // theTerminateCause is used when set; -1 falls back to cause 6.
                    int cause = theTerminateCause == -1
                            ? 6
                            : theTerminateCause;
                    theUserSession.stopService(svcName, fragmentSessionName,
                            cause, 0);
                    forgetFragment(executionId);
                } catch (Exception e) {
                    handleDeactivationFailure(fr, executionId, e, frj,
                            subscriberIndex);
                }
                continue;
            }
            List subs;
            // A retry job narrows the work to its own index, and the id is extended so that
            // failures are recorded under the indexed id.
            if (frj != null) {
                subscriberIndex = frj.getSubscriberIndex();
                if (subscriberIndex != -1)
                    executionId += subscriberIndex;
            }
            try {
                subs = sref.getSubscribersAt(subscriberIndex);
                // No subscribers found is itself recorded as a deactivation failure, with a null
                // exception, so it is retried; the loop below then does nothing.
                if (subs == Collections.EMPTY_LIST) {
                    handleDeactivationFailure(fr, executionId, null, frj,
                            subscriberIndex);
                }
            } catch (Exception e) {
                handleDeactivationFailure(fr, executionId, e, frj,
                        subscriberIndex);
                subs = Collections.EMPTY_LIST;
            }
            for (Iterator iterator = subs.iterator(); iterator.hasNext();) {
                SubscriberSlot slot = (SubscriberSlot) iterator.next();
                Subscriber subscriber = slot.getSubscriber();
                subscriberIndex = slot.getIndex();
                executionId = baseExecutionId + subscriberIndex;
                try {
                    subscriber.deactivateService(svcName, fragmentSessionName);
                    AggregateFragmentSession aw =
                            (AggregateFragmentSession) subscriberTimers.
                            get(executionId);
                    // The id is removed from the maps only when the last subscriber sharing the
                    // index is deactivated; earlier slots just decrement the count.
                    if (aw != null) {
                        aw.decrementReferenceCount();
                        if (aw.getReferenceCount() == 0) {
                            aw.stop();
                            subscriberTimers.remove(executionId);
                            forgetFragment(executionId);
                        }
                    }
                } catch (Exception e) {
                    handleDeactivationFailure(fr, executionId, e, frj,
                            subscriberIndex);
                }
            }
        }
    }

    /**
     * Clears every record of an id in the active, deactivating and retry maps once its fragment
     * session is confirmed stopped.
     */
    private final synchronized void forgetFragment(String executionId) {
        activeFragments.remove(executionId);
        deactivatingFragments.remove(executionId);
        retryTimers.remove(executionId);
    }

    /**
     * Unlike activation failures, this applies to mandatory fragments too. The id goes into
     * deactivatingFragments with an action-1 retry job, and unknown-user and non-unique-user
     * failures count one extra attempt.
     */
    private final synchronized void
    handleDeactivationFailure(ServiceFragment fr, String executionId,
            Exception e, FragmentRetryJob frj,
            int subscriberIndex) {
        deactivatingFragments.put(executionId, fr);
        if (frj == null)
            frj = new FragmentRetryJob(this, fr, 1, subscriberIndex);
        if (e != null && (e instanceof UnknownUserException ||
                e instanceof NonUniqueUserException)) {
            frj.incrementAttempts();
        }
        retryTimers.put(executionId, frj);
        frj.scheduleNext();
        WARN_LOG.println("Failed to deactivate fragment service session " +
                fr.getServiceName() + " for user defined by expression '" +
                fr.getSubscriberRefExpr() + "' and aggregate session " +
                theQualifiedSessionName);

    }

    /**
     * Saves SHUTTING_DOWN before stopping fragments so that recovery can finish the job; a failed
     * save propagates and leaves every fragment running.
     */
    protected synchronized SessionAccountingState deactivateSession(boolean doAccounting)
            throws RouterException {
        state = AGGREGATE_SHUTTING_DOWN;
        if (DEBUG_LOG.isActive())
            DEBUG_LOG.println("Will save the state 'aggregate-shutting-down'" +
                    " for aggregate session " +
                    theSubscriptionName + ", for user " +
                    theUserSession.getLoginName() +
                    " in the router driver.");
        try {
            updateState();
        } catch (RouterException re) {
            LogWriter log;
            if (re.getErrorCode() == 9) {
                log = DEBUG_LOG;
            } else {
                log = WARN_LOG;
            }
            log.println("Failed to save aggregate service session state [" +
                    theQualifiedSessionName + "] for user " +
                    theUserSession.getLoginName() +
                    " in the router driver before deactivating fragment" +
                    " sessions: " + re);
            throw re;
        }
        // DEACTIVATING is set in memory only; finishDeactivation does not save it.
        state = AGGREGATE_DEACTIVATING;
        return finishDeactivation();
    }

    /**
     * Drops activation retries and reactivation waits, deactivates every active fragment, then
     * reports accounting. The flag passed to SessionAccountingState is true when no deactivation
     * retry is pending, and postInit reads it back through isAccountingEnabled to decide whether
     * the saved state can be removed.
     */
    private final synchronized SessionAccountingState finishDeactivation() {
        removeFinishedRetries();
        inactiveFragments.clear();
        cancelReactivationTimers();
        deactivateFragments(new HashSet(activeFragments.values()), null);
        boolean empty = retryTimers.isEmpty();
        if (DEBUG_LOG.isActive())
            DEBUG_LOG.println("Deactivated active fragment sessions" +
                    " for [" + theQualifiedSessionName +
                    "] aggregate service session, user " +
                    theUserSession.getLoginName());
        // Only the activation time is filled in, measured from getStartTime to now.
        AccountingData2 result = new AccountingData2();
        result.setTimeActivated(System.currentTimeMillis() - getStartTime());
        return new SessionAccountingState(result, empty);
    }

    /**
     * Always throws, so modification is never supported for an aggregate session.
     */
    protected synchronized AccountingData2 modifySession(
            boolean doAccounting)
            throws RouterException {
        throw new RouterException
        ("The feature modify service session is not implemented for" +
                " aggregate service session.");
    }

    /**
     * Returns accounting data with only the elapsed activation time set, computed the same way as
     * in finishDeactivation.
     */
    protected synchronized AccountingData2 getRawAccountingData()
            throws RouterException {
        if (DEBUG_LOG.isActive())
            DEBUG_LOG.println("Returning zeroed counters from aggregate" +
                    " service session [" + theQualifiedSessionName +
                    "], user " + theUserSession.getLoginName());
        AccountingData2 result = new AccountingData2();
        result.setTimeActivated(System.currentTimeMillis() - getStartTime());
        return result;
    }

    /**
     * Notifications arriving during teardown are dropped before any lock is taken. Otherwise
     * theUserSession is locked before this object, matching the lock order of the other public
     * entry points.
     */
    public void notifyReactivation(String executionName) {
        if (state == AGGREGATE_DEACTIVATING ||
                state == AGGREGATE_SHUTTING_DOWN) {
            if (DEBUG_LOG.isActive())
                DEBUG_LOG.println("Received notification of reactivation of" +
                        " fragment service session from aggregate service" +
                        " session [" + theQualifiedSessionName +
                        "], user " + theUserSession.getLoginName() +
                        ". Aggregate service session is being deactivated." +
                        " Will ignore the notification for fragment reactivating.");
            return;
        }
        synchronized (theUserSession) {
            handleFragmentNotification(executionName, true);
        }
    }

    public void notifyDeactivation(String executionName) {
        if (state == AGGREGATE_DEACTIVATING ||
                state == AGGREGATE_SHUTTING_DOWN) {
            if (DEBUG_LOG.isActive())
                DEBUG_LOG.println("Received notification of deactivation of" +
                        " fragment service session from aggregate service" +
                        " session [" + theQualifiedSessionName +
                        "], user " + theUserSession.getLoginName() +
                        ". Aggregate service session is being deactivated." +
                        " Will ignore the notification for fragment down.");
            return;
        }
        synchronized (theUserSession) {
            handleFragmentNotification(executionName, false);
        }
    }

    /**
     * Parses a fragment session id back into a fragment and subscriber index, accepting only ids
     * that carry this session's radius id. For "2", FS, "r1", US, "svcA", US, "e", GS, "3": the
     * version prefix is stripped, "r1" is matched, activeFragments is looked up with "svcA", US,
     * "e", GS, "3", and index 3 is parsed. Local ids have nothing after GS and give index -1.
     */
    private final synchronized void handleFragmentNotification
    (String executionName, boolean reactivation) {
        String notification = executionName;

        if (notification != null) {
            // The version prefix is optional; an id that ends right at the delimiter becomes null
            // and is then ignored.
            int vidx = notification.indexOf(VERSION_DELIMITER);
            if (vidx > -1) {
                if (notification.length() > vidx + 1)
                    notification = notification.substring(vidx + 1);
                else
                    notification = null;
            }
        }
        String executionNameOnly = notification;
        ServiceFragment fr = null;
        if (notification != null && notification.length() != 0) {
            int sep = notification.indexOf(UNIT_SEPARATOR);
            if (sep > -1 && notification.length() > sep + 1) {
                String id = notification.substring(0, sep);
                notification = notification.substring(sep + 1);
                // Only fragments currently in activeFragments can be identified, so a notification
                // for an inactive or already forgotten id is logged and ignored.
                if (theRadiusSessionId.equals(id))
                    fr = findActiveFragment(notification);
            }
        }
        final String notificationSubject = reactivation
                ? "reactivation"
                : "deactivation";
        if (fr == null) {
            WARN_LOG.println("Aggregate service session with id [" +
                    theRadiusSessionId + "] received notification of " +
                    notificationSubject + " of fragment service session [" +
                    executionNameOnly + "]" + " but could not identify the" +
                    " fragment session. Will ignore the notification.");
            return;
        }
        int subscriberIndex = parseSubscriberIndex(notification);
        if (DEBUG_LOG.isActive())
            DEBUG_LOG.println("Received notification of " + notificationSubject +
                    " of fragment service session " + fr.getServiceName() +
                    " from aggregate service session [" + theQualifiedSessionName +
                    "], user " + theUserSession.getLoginName());
        notifyDeactivation(fr, subscriberIndex, reactivation);
    }

    /**
     * Also called from outside this class with an already parsed fragment and index; it takes the
     * same lock order as the string-based entry points.
     */
    void notifyDeactivation(ServiceFragment fr, int subscriberIndex,
            boolean reactivating) {
        synchronized (theUserSession) {
            handleFragmentDeactivated(fr, subscriberIndex, reactivating);
        }
    }

    /**
     * The keep-alive job and active entry are removed first. If the fragment is mandatory or its
     * loss leaves a group without an active fragment, a reactivating fragment is given a
     * reactivation wait and anything else brings down the whole aggregate. Otherwise the fragment
     * becomes inactive and an action-0 retry is scheduled.
     */
    private final synchronized void handleFragmentDeactivated
    (ServiceFragment fr, int subscriberIndex, boolean reactivating) {
        String executionId = fr.getServiceName() +
                UNIT_SEPARATOR + fr.getSubscriberRefExpr() + GROUP_SEPARATOR;
        if (subscriberIndex != -1)
            executionId += subscriberIndex;
        KeepAliveJob aw =
                (KeepAliveJob) subscriberTimers.
                remove(executionId);
        if (aw != null)
            aw.stop();
        // wasActive is passed to the reactivation job, and fragmentReactivatingSuccess receives it
        // back to decide whether to restore the active entry.
        boolean active = false;
        if (activeFragments.remove(executionId) != null)
            active = true;
        boolean wasActive = active;
        if (fr.isMandatory() || hasGroupWithNoActiveFragment()) {
            if (reactivating) {
                if (DEBUG_LOG.isActive())
                    DEBUG_LOG.println("The deactivated fragment is mandatory" +
                            " or failed to have at least one fragment active" +
                            " for each group of fragments. Since" +
                            " fragment is reactivating, will not deactivate" +
                            " the aggregate service session [" +
                            theQualifiedSessionName + "] for user " +
                            theUserSession.getLoginName() +
                            ". Instead, will schedule timeout" +
                            " for verifying that the fragment was" +
                            " reactivated.");
                // The reactivating entry is saved so restoreTimers can start a wait after
                // fail-over. A save failure is only logged here, not thrown.
                reactivatingFragments.put(executionId, fr);
                if (DEBUG_LOG.isActive())
                    DEBUG_LOG.println("Will save the state for aggregate" +
                            " session " + theSubscriptionName +
                            ", for user " + theUserSession.getLoginName() +
                            " in the router driver after receiving" +
                            " notification of reactivation of fragment" +
                            " service session " + fr.getServiceName() +
                            '.');
                try {
                    updateState();
                } catch (RouterException re) {
                    LogWriter log;
                    if (re.getErrorCode() == 9) {
                        log = DEBUG_LOG;
                    } else {
                        log = WARN_LOG;
                    }
                    log.println("Failed to save aggregate service session state [" +
                            theQualifiedSessionName + "] for user " +
                            theUserSession.getLoginName() +
                            " in the router driver after receiving" +
                            " notification of reactivation of fragment" +
                            " service session " + fr.getServiceName() +
                            ": " + re);
                }
                // An existing reactivation job for this id is left as it is; a new one is created
                // and scheduled only when none is registered.
                AggregateFragmentReactivationJob t =
                        (AggregateFragmentReactivationJob) reactivationTimers.
                        get(executionId);
                if (t == null) {
                    t = new AggregateFragmentReactivationJob(this, fr,
                            subscriberIndex, wasActive);
                    reactivationTimers.put(executionId, t);
                    t.scheduleNext();
                }
                return;
            } else {
                if (DEBUG_LOG.isActive())
                    DEBUG_LOG.println("The deactivated fragment is mandatory" +
                            " or failed to have at least one fragment active" +
                            " for each group of fragments. Will deactivate" +
                            " the aggregate service session [" +
                            theQualifiedSessionName + "] for user " +
                            theUserSession.getLoginName());
                try {
                    // Cause 3 is passed to deactivate, and any ServiceSessionActionException from
                    // it is deliberately discarded.
                    deactivate(3);
                } catch (ServiceSessionActionException sde) {
                }
                return;
            }
        }
        // Non-critical loss: the fragment is retried as a fresh activation while the aggregate
        // stays up.
        inactiveFragments.put(executionId, fr);
        if (DEBUG_LOG.isActive())
            DEBUG_LOG.println("Will save the state for aggregate" +
                    " session " + theSubscriptionName +
                    ", for user " + theUserSession.getLoginName() +
                    " in the router driver after receiving" +
                    " notification of deactivation of fragment" +
                    " service session " +
                    fr.getServiceName() + '.');
        try {
            updateState();
        } catch (RouterException re) {
            LogWriter log;
            if (re.getErrorCode() == 9) {
                log = DEBUG_LOG;
            } else {
                log = WARN_LOG;
            }
            log.println("Failed to save aggregate service session state [" +
                    theQualifiedSessionName + "] for user " +
                    theUserSession.getLoginName() +
                    " in the router driver after receiving" +
                    " notification of deactivation of fragment" +
                    " service session " + fr.getServiceName() +
                    ": " + re);
        }
        // An already registered retry job is not rescheduled here.
        FragmentRetryJob t =
                (FragmentRetryJob) retryTimers.get(executionId);
        if (t == null) {
            t = new FragmentRetryJob(this, fr, 0, subscriberIndex);
            retryTimers.put(executionId, t);
            t.scheduleNext();
        }
    }

    /**
     * Called when a reactivating fragment comes back. It clears the reactivation wait, restores or
     * shares the keep-alive job as activateFragments does, puts the id back in activeFragments
     * only if it was active before, and saves the new state, logging any save failure.
     */
    void fragmentReactivatingSuccess(ServiceFragment fr, int subscriberIndex,
            boolean active) {
        String executionId = fr.getServiceName() +
                UNIT_SEPARATOR + fr.getSubscriberRefExpr() + GROUP_SEPARATOR;
        if (subscriberIndex != -1)
            executionId += subscriberIndex;
        reactivatingFragments.remove(executionId);
        AggregateFragmentReactivationJob t =
                (AggregateFragmentReactivationJob) reactivationTimers.
                remove(executionId);
        if (t != null)
            t.stop();
        // A keep-alive job that survived is shared by raising its reference count instead of being
        // replaced.
        AggregateFragmentSession aw =
                (AggregateFragmentSession) subscriberTimers.get(executionId);
        if (aw == null) {
            aw = new AggregateFragmentSession(this, fr, subscriberIndex);
            subscriberTimers.put(executionId, aw);
            aw.scheduleNext();
        } else {
            aw.incrementReferenceCount();
        }
        if (active)
            activeFragments.put(executionId, fr);
        if (DEBUG_LOG.isActive())
            DEBUG_LOG.println("Will save the state for aggregate session "
                    + theSubscriptionName + ", for user " +
                    theUserSession.getLoginName() +
                    " in the router driver after detecting successfully" +
                    " reactivation of fragment service session " +
                    fr.getServiceName() + '.');
        try {
            updateState();
        } catch (RouterException re) {
            LogWriter log;
            if (re.getErrorCode() == 9) {
                log = DEBUG_LOG;
            } else {
                log = WARN_LOG;
            }
            log.println("Failed to save aggregate service session state [" +
                    theQualifiedSessionName + "] for user " +
                    theUserSession.getLoginName() +
                    " in the router driver after detecting successfully" +
                    " reactivation of fragment service session " +
                    fr.getServiceName() + ": " + re);
        }
    }

    private final ServiceFragment findActiveFragment(String executionId) {
        return (ServiceFragment) activeFragments.get(executionId);
    }

    /**
     * Returns the integer after the group separator, or -1 when nothing follows it or the text is
     * not a number. For "svc", US, "e", GS, "12" it returns 12; for "svc", US, "e", GS it returns
     * -1.
     */
    private final int parseSubscriberIndex(String svcName) {
        int gpidx = svcName.indexOf(GROUP_SEPARATOR);
        String index = gpidx + 1 < svcName.length()
                ? svcName.substring(gpidx + 1)
                : null;
        if (index != null && index.length() != 0) {
            int idx = -1;
            try {
                idx = Integer.parseInt(index);
            } catch (NumberFormatException nfe) {
            }
            return idx;
        } else {
            return -1;
        }
    }

    /**
     * Builds the template of aggregate identity attributes that every fragment activation
     * inherits; activateFragments clones it and turns off the local flag for remote fragments.
     */
    private final ServiceSessionAttributes buildAggregateAttributes() {
        ServiceSessionAttributes result = new ServiceSessionAttributes();
        result.setAggregateServiceName(theSubscriptionName);
        result.setAggregateSessionName(theSessionName);
        result.setAggregateVr(theUserSession.getUcc().getVirtualRouterName());
        result.setAggregateLoginName(theUserSession.getLoginName());
        result.setAggregateUserSessionId(
                theUserSession.getRadiusSessionId());
        // The user id type is "dn" for interface users and "ip" for all others.
        if (UserType.INTF_USER == theUserSession.getUserType())
            result.setAggregateUserIdType("dn");
        else
            result.setAggregateUserIdType("ip");
        // "Unknown" is sent when the user's address equals the UnknownInetAddress sentinel.
        String addr = "Unknown";
        if (!UserSession.UNKNOWN_INET_ADDRESS.
                equals(theUserSession.getUserIp())) {
            addr = theUserSession.getUserIp().getHostAddress();
        }
        result.setAggregateUserIp(addr);
        // Without a profile, both the DN and the accounting id are sent as null.
        UserProfile profile = theUserSession.getLdapState();
        result.setAggregateUserDn(profile == null
                ? null
                : profile.getUserDn().toString());
        result.setAggregateSessionId(theRadiusSessionId);
        result.setAggregateAccountingId(profile == null
                ? null
                : (String) profile.getAttribRec("accountingUserID"));
        result.setAggregateAuthUserId(theAttributes.getSubscriptionUsername());
        result.setAggregateFragmentIsLocal(true);
        return result;
    }

    int getSessionState() {
        return state;
    }

    public String getFragmentSessionName() {
        return fragmentSessionName;
    }

    /**
     * Joins the session name, virtual router name and radius session id with colons, for example
     * "sess:vr1:abc". All fragments of this aggregate share this one name.
     */
    private final String buildFragmentSessionName() {
        String vrName = theUserSession.getUcc().getVirtualRouterName();
        return theSessionName + ':' + vrName + ':' + theRadiusSessionId;
    }

    /**
     * Timers are not serialized, so after fail-over in FRAGMENTS_STARTED this recreates them from
     * the recovered maps. It makes keep-alive jobs for remote active fragments, action-0 retries
     * for inactive ids, action-1 retries for deactivating ids, and reactivation waits for
     * reactivating ids.
     */
    private final void restoreTimers() {
        for (Iterator it = activeFragments.entrySet().iterator();
             it.hasNext();) {
            Map.Entry me = (Map.Entry) it.next();
            ServiceFragment fr = (ServiceFragment) me.getValue();
            String executionId = fr.getServiceName() +
                    UNIT_SEPARATOR + fr.getSubscriberRefExpr() + GROUP_SEPARATOR;
            List subscribers =
                    (List) evaluatedExpressions.get(executionId);
            // Active fragments with no recorded expression are skipped, so they get no keep-alive
            // job.
            if (subscribers == null) {
                WARN_LOG.println("Got a 'null' value as the evaluated expression" +
                        " for the service fragment " + fr.getServiceName() +
                        " and user ref expression " + fr.getSubscriberRefExpr() +
                        ". Will ignore it.");
                continue;
            }

            // Identity comparison works because readExternal replaces the serialized token with
            // the CURRENT instance; local fragments have no keep-alive job.
            if (CURRENT == subscribers)
                // It's current. Nothing to do.
                continue;

            // The stored key is used instead of the rebuilt base id, because only the key carries
            // the subscriber index.
            executionId = (String) me.getKey();
            int subscriberIndex = parseSubscriberIndex(executionId);
            KeepAliveJob aw = new AggregateFragmentSession(this, fr,
                    subscriberIndex);
            subscriberTimers.put(executionId, aw);
            aw.scheduleNext();
        }
        for (Iterator it = inactiveFragments.entrySet().iterator();
             it.hasNext();) {
            Map.Entry me = (Map.Entry) it.next();
            ServiceFragment fr = (ServiceFragment) me.getValue();
            String executionId = (String) me.getKey();
            int subscriberIndex = parseSubscriberIndex(executionId);
            FragmentRetryJob frj = new FragmentRetryJob(this, fr,
                    0, subscriberIndex);
            retryTimers.put(executionId, frj);
            frj.scheduleNext();
        }
        for (Iterator it = deactivatingFragments.entrySet().iterator();
             it.hasNext();) {
            Map.Entry me = (Map.Entry) it.next();
            ServiceFragment fr = (ServiceFragment) me.getValue();
            String executionId = (String) me.getKey();
            int subscriberIndex = parseSubscriberIndex(executionId);
            FragmentRetryJob frj = new FragmentRetryJob(this, fr,
                    1, subscriberIndex);
            retryTimers.put(executionId, frj);
            frj.scheduleNext();
        }
        for (Iterator it = reactivatingFragments.entrySet().iterator();
             it.hasNext();) {
            Map.Entry me = (Map.Entry) it.next();
            ServiceFragment fr = (ServiceFragment) me.getValue();
            String executionId = (String) me.getKey();
            int subscriberIndex = parseSubscriberIndex(executionId);
            // Recovered reactivation waits always pass true as wasActive, so a successful
            // reactivation restores the active entry.
            AggregateFragmentReactivationJob t =
                    new AggregateFragmentReactivationJob(this, fr,
                    subscriberIndex, true);
            reactivationTimers.put(executionId, t);
            t.scheduleNext();
        }
    }

    /**
     * Stops and removes only action-0 retry jobs, the activation retries, leaving action-1
     * deactivation retries to keep running during teardown.
     */
    private final void removeFinishedRetries() {
        for (Iterator it = retryTimers.entrySet().iterator();
             it.hasNext();) {
            Map.Entry me = (Map.Entry) it.next();
            String extId = (String) me.getKey();
            FragmentRetryJob c = (FragmentRetryJob) me.getValue();
            // Removing through the iterator avoids a ConcurrentModificationException while the map
            // is being walked.
            if (c.getAction() == 0) {
                it.remove();
                c.stop();
            }
        }
    }

    /**
     * Stops every reactivation wait and empties the map; the reactivatingFragments entries
     * themselves are not cleared here.
     */
    private final void cancelReactivationTimers() {
        for (Iterator it = reactivationTimers.values().iterator();
             it.hasNext();)
            ((AggregateFragmentReactivationJob) it.next()).stop();
        reactivationTimers.clear();
    }

    /**
     * Runs after recovery with the previous instance. The running states take the superclass
     * post-initialisation, while the teardown states only take over the agent. Transient
     * attributes and the fragment session name are rebuilt, and then the stored state selects the
     * recovery action.
     */
    protected void postInit(ServiceSession prevInstance) {
        if (state == FRAGMENTS_NOT_STARTED || state == FRAGMENTS_STARTED) {
            super.postInit(prevInstance);
        } else {
            setAgent(prevInstance);
        }
        // Rebuilt in every state because deactivation and activation both use fragmentSessionName
        // and the cloned attributes.
        aggregateAttributes = buildAggregateAttributes();
        fragmentSessionName = buildFragmentSessionName();
        SessionAccountingState res;
        // Not started restarts activation, started restores timers, shutting down finishes
        // teardown, deactivating restarts the deactivation retries, and any other value
        // deactivates with cause 6.
        switch (state) {
            case FRAGMENTS_NOT_STARTED:
                // Activation failures after fail-over are logged at debug level only and not
                // rethrown.
                try {
                    activateFragments(fragmentServices, null);
                } catch (RouterException re) {
                    if (DEBUG_LOG.isActive())
                        DEBUG_LOG.println("After fail-over, recovered aggregate" +
                                " service session " + theSubscriptionName +
                                ", for user " + theUserSession.getLoginName() +
                                " with state 'Fragments not started'." +
                                " While trying to activate fragments," +
                                " got the exception: " + re);
                } catch (ServiceSessionActionException sde) {
                    if (DEBUG_LOG.isActive())
                        DEBUG_LOG.println("After fail-over, recovered aggregate" +
                                " service session " + theSubscriptionName +
                                ", for user " + theUserSession.getLoginName() +
                                " with state 'Fragments not started'." +
                                " While trying to activate fragments," +
                                " got the exception: " + sde);
                }
                break;
            case FRAGMENTS_STARTED:
                restoreTimers();
                break;
            case AGGREGATE_SHUTTING_DOWN:
                res = finishDeactivation();
                // True when finishDeactivation left no deactivation retry pending. In that case
                // the saved state is removed; otherwise DEACTIVATING is saved so a later recovery
                // only resumes the retries.
                boolean removeState = res.isAccountingEnabled();
                publishStopEvent(res.getAccounting());
                try {
                    if (removeState) {
                        getRouterDriver().removeState(theStateHandle, null);
                        if (DEBUG_LOG.isActive())
                            DEBUG_LOG.println("Removed the state [" +
                                    theQualifiedSessionName + "] from the" +
                                    " router driver for user " +
                                    theUserSession.getLoginName());
                    } else {
                        state = AGGREGATE_DEACTIVATING;
                        if (DEBUG_LOG.isActive())
                            DEBUG_LOG.println("Will save the state 'aggregate-" +
                                    "deactivating" +
                                    "' for aggregate session " +
                                    theSubscriptionName + ", for user " +
                                    theUserSession.getLoginName() +
                                    " in the router driver.");
                        updateState();
                    }
                } catch (RouterException re) {
                    LogWriter log;
                    if (re.getErrorCode() == 9) {
                        log = DEBUG_LOG;
                    } else {
                        log = WARN_LOG;
                    }
                    log.println("Failed to remove or update service session state of service " +
                            getServiceName() + " for user " +
                            theUserSession.getLoginName() + ": " + re);
                }
                break;
            // Only deactivation retries are restarted; activation retries and keep-alive jobs are
            // not recreated in this state.
            case AGGREGATE_DEACTIVATING:
                for (Iterator it = deactivatingFragments.entrySet().iterator();
                     it.hasNext();) {
                    Map.Entry me = (Map.Entry) it.next();
                    ServiceFragment fr = (ServiceFragment) me.getValue();
                    String executionId = (String) me.getKey();
                    int subscriberIndex = parseSubscriberIndex(executionId);
                    FragmentRetryJob frj =
                            new FragmentRetryJob(this, fr,
                            1,
                            subscriberIndex);
                    retryTimers.put(executionId, frj);
                    frj.scheduleNext();
                }
                break;
            default:
                WARN_LOG.println("Recovered an inconsistent state '" +
                        state + "' for aggregate service session [" +
                        theQualifiedSessionName + "] and user " +
                        theUserSession.getLoginName() +
                        ". Will deactivate the aggregate service session.");
                try {
                    deactivate(6);
                } catch (ServiceSessionActionException sde) {
                }
                break;
        }
    }

    /**
     * True in either teardown state.
     */
    protected boolean isZombie() {
        boolean zombie = false;
        if (state == AGGREGATE_DEACTIVATING ||
                state == AGGREGATE_SHUTTING_DOWN) {
            zombie = true;
        }
        return zombie;
    }

    /**
     * Stops every deactivation retry, forgets all deactivating fragments and removes the saved
     * state, logging rather than throwing if the removal fails.
     */
    synchronized void reactToExpiredRetryDeactivatingFragments() {
        for (Iterator it = deactivatingFragments.keySet().iterator();
             it.hasNext();) {
            String extId = (String) it.next();
            FragmentRetryJob frj = (FragmentRetryJob) retryTimers.remove(extId);
            if (frj != null)
                frj.stop();
        }
        deactivatingFragments.clear();
        try {
            getRouterDriver().removeState(theStateHandle, null);
            if (DEBUG_LOG.isActive())
                DEBUG_LOG.println("Removed the state [" +
                        theQualifiedSessionName + "] from the" +
                        " router driver for user " +
                        theUserSession.getLoginName());
        } catch (RouterException re) {
            LogWriter log;
            if (re.getErrorCode() == 9) {
                log = DEBUG_LOG;
            } else {
                log = WARN_LOG;
            }
            log.println("Failed to remove service session state of service " +
                    getServiceName() + " for user " +
                    theUserSession.getLoginName() + ": " + re);
        }
    }

    /**
     * Removes the give-up retry for one id only if it is a deactivation job, then removes the
     * saved state once no retry of any kind remains.
     */
    synchronized void reactToGiveUpRetryDeactivating(ServiceFragment fr,
            int subscriberIndex) {
        String svcName = fr.getServiceName();
        String executionId = svcName + UNIT_SEPARATOR +
                fr.getSubscriberRefExpr() + GROUP_SEPARATOR;
        if (subscriberIndex != -1)
            executionId += subscriberIndex;
        FragmentRetryJob rf = (FragmentRetryJob) retryTimers.get(executionId);
        if (rf != null && rf.getAction() == 1) {
            retryTimers.remove(executionId);
            rf.stop();
        }
        if (retryTimers.isEmpty()) {
            try {
                getRouterDriver().removeState(theStateHandle, null);
                if (DEBUG_LOG.isActive())
                    DEBUG_LOG.println("Removed the state [" +
                            theQualifiedSessionName + "] from the" +
                            " router driver for user " +
                            theUserSession.getLoginName());
            } catch (RouterException re) {
                LogWriter log;
                if (re.getErrorCode() == 9) {
                    log = DEBUG_LOG;
                } else {
                    log = WARN_LOG;
                }
                log.println("Failed to remove service session state of service " +
                        getServiceName() + " for user " +
                        theUserSession.getLoginName() + ": " + re);
            }
        }
    }

    /**
     * Locks theUserSession before this object, matching the lock order of the notification entry
     * points.
     */
    public void processAddedFragments(Set fragments) {
        synchronized (theUserSession) {
            activateAddedFragments(fragments);
        }
    }

    private final synchronized void activateAddedFragments(Set fragments) {
        // The fragment set and groups are reloaded for the current scopes before activation, so
        // the group check inside activateFragments sees the new configuration.
        fragmentServices =
                getService().getFragmentServices(theUserSession.getScopes());
        redundantFragments =
                getService().getRedundantFragments(theUserSession.getScopes());
        // Activation errors are logged, not thrown, and the state is saved afterwards regardless
        // of the outcome.
        try {
            activateFragments(fragments, null);
        } catch (RouterException re) {
            LogWriter log;
            if (re.getErrorCode() == 9) {
                log = DEBUG_LOG;
            } else {
                log = WARN_LOG;
            }
            WARN_LOG.println("Failed to activate added fragments to the aggregate" +
                    " service session [" + theQualifiedSessionName +
                    "], for user " + theUserSession.getLoginName() +
                    ": " + re.getMessage());
        } catch (ServiceSessionActionException sde) {
            WARN_LOG.println("Failed to activate added fragments to the aggregate" +
                    " service session [" + theQualifiedSessionName +
                    "], for user " + theUserSession.getLoginName() +
                    ": " + sde.getMessage());
        }
        if (DEBUG_LOG.isActive())
            DEBUG_LOG.println("Will save the state for aggregate" +
                    " session " + theSubscriptionName + ", for user " +
                    theUserSession.getLoginName() +
                    " in the router driver after adding fragments.");
        try {
            updateState();
        } catch (RouterException re) {
            LogWriter log;
            if (re.getErrorCode() == 9) {
                log = DEBUG_LOG;
            } else {
                log = WARN_LOG;
            }
            log.println("Failed to save aggregate service session state [" +
                    theQualifiedSessionName + "] for user " +
                    theUserSession.getLoginName() +
                    " in the router driver after updating" +
                    " added fragments: " + re);
        }
    }

    public void processRemovedFragments(Set fragments, Set remaining) {
        synchronized (theUserSession) {
            removeFragments(fragments, remaining);
        }
    }

    /**
     * For each removed fragment, all its retry jobs at any index are stopped and the matching
     * inactive or deactivating entries are dropped. A fragment with no active id is then taken out
     * of the removed set, which is the caller's set, so deactivateFragments only stops fragments
     * that are running.
     */
    private final synchronized void removeFragments(Set removed,
            Set remaining) {
        for (Iterator rit = removed.iterator(); rit.hasNext();) {
            ServiceFragment fr = (ServiceFragment) rit.next();
            String executionId = fr.getServiceName() + UNIT_SEPARATOR +
                    fr.getSubscriberRefExpr() + GROUP_SEPARATOR;
            // Action 0 jobs belong to inactiveFragments and action 1 jobs to
            // deactivatingFragments, so each job's action selects which map to clean.
            for (Iterator rfit = retryTimers.entrySet().iterator();
                 rfit.hasNext();) {
                Map.Entry me = (Map.Entry) rfit.next();
                String extId = (String) me.getKey();
                FragmentRetryJob c = (FragmentRetryJob) me.getValue();
                if (extId.startsWith(executionId)) {
                    if (c.getAction() == 0)
                        inactiveFragments.remove(extId);
                    else
                        deactivatingFragments.remove(extId);
                    c.stop();
                    rfit.remove();
                }
            }
            boolean remove = true;
            for (Iterator iterator = activeFragments.keySet().iterator();
                 iterator.hasNext() && remove;) {
                String extId = (String) iterator.next();
                if (extId.startsWith(executionId))
                    remove = false;
            }
            if (remove)
                rit.remove();
        }
        deactivateFragments(removed, null);
        fragmentServices =
                getService().getFragmentServices(theUserSession.getScopes());
        redundantFragments =
                getService().getRedundantFragments(theUserSession.getScopes());
        // The aggregate is brought down only when no fragments remain and some group lacks an
        // active fragment; otherwise the new state is saved.
        if (remaining.isEmpty() && hasGroupWithNoActiveFragment()) {
            if (DEBUG_LOG.isActive())
                DEBUG_LOG.println("After removing fragments, failed to have at" +
                        " least one fragment active for each group of fragments." +
                        " Will deactivate the aggregate service session [" +
                        theQualifiedSessionName + "] for user " +
                        theUserSession.getLoginName());
            try {
                deactivate(3);
            } catch (ServiceSessionActionException sde) {
            }
            return;
        }
        if (DEBUG_LOG.isActive())
            DEBUG_LOG.println("Will save the state for aggregate" +
                    " session " + theSubscriptionName + ", for user " +
                    theUserSession.getLoginName() +
                    " in the router driver after removing fragments.");
        try {
            updateState();
        } catch (RouterException re) {
            LogWriter log;
            if (re.getErrorCode() == 9) {
                log = DEBUG_LOG;
            } else {
                log = WARN_LOG;
            }
            log.println("Failed to save aggregate service session state [" +
                    theQualifiedSessionName + "] for user " +
                    theUserSession.getLoginName() +
                    " in the router driver after updating" +
                    " removed fragments: " + re);
        }
    }

    /**
     * The four accessors below key by base execution id, so every subscriber index of one fragment
     * shares one SubscriberRef and one evaluated expression.
     */
    synchronized SubscriberRef getSubscriberRef(ServiceFragment fr) {
        String executionId = fr.getServiceName() + UNIT_SEPARATOR +
                fr.getSubscriberRefExpr() + GROUP_SEPARATOR;
        return (SubscriberRef) subscriberRefs.get(executionId);
    }

    synchronized void setSubscriberRef(ServiceFragment fr,
            SubscriberRef sref) {
        String executionId = fr.getServiceName() + UNIT_SEPARATOR +
                fr.getSubscriberRefExpr() + GROUP_SEPARATOR;
        subscriberRefs.put(executionId, sref);
    }

    synchronized List getEvaluatedExpression(ServiceFragment fr) {
        String executionId = fr.getServiceName() + UNIT_SEPARATOR +
                fr.getSubscriberRefExpr() + GROUP_SEPARATOR;
        return (List) evaluatedExpressions.get(executionId);
    }

    public synchronized void setEvaluatedExpression(ServiceFragment fr,
            List subscribers) {
        String executionId = fr.getServiceName() + UNIT_SEPARATOR +
                fr.getSubscriberRefExpr() + GROUP_SEPARATOR;
        evaluatedExpressions.put(executionId, subscribers);
    }

    /**
     * Returns the aggregate's own substitutions, followed by rebuilt fragment substitutions,
     * followed by the rest of the fragment's evaluated substitutions. For evaluated [a, b, c] and
     * a replace map of {1 to "x"}, the result is aggregate subs, then x=value of b, then a and c.
     */
    private final List buildFragmentSubstitutions(ServiceFragment fr)
            throws SSG_Exception, SubstitutionFormatException {
        List result = new ArrayList();
        List aggSubs = theAttributes.getSubstitutions();
        if (aggSubs != null)
            result.addAll(aggSubs);
        // With no fragment substitution names, only the aggregate's substitutions are passed on.
        List substitutionNames = fr.getSubstitutionNames();
        if (substitutionNames == null || substitutionNames.isEmpty())
            return result;
        List substList = Main.getPolicyEngine().getSubstitutions(substitutionNames,
                theUserSession, getService(), getAttr().getSubstitutions(),
                theSubscriptionName, false);
        if (substList == null || substList.isEmpty())
            return result;
        // Keys are positions in substList and values are the names used for the rebuilt
        // substitution.
        Map indexes = fr.getNeedReplaceSubst();
        if (indexes.isEmpty()) {
            result.addAll(substList);
        } else {
            List needReplaceIndexes = new ArrayList(indexes.size());
            String[] retryableSubsts = new String[indexes.size()];
            int sIndex = 0;
            for (Iterator iterator = indexes.entrySet().iterator();
                 iterator.hasNext();) {
                Map.Entry me = (Map.Entry) iterator.next();
                int index = ((Integer) me.getKey()).intValue();
                String subName = (String) me.getValue();
                Substitution sub =
                        (Substitution) substList.get(index);
                String subVal = sub.getVal();
                // Each entry is rebuilt as name=value from the evaluated substitution at that
                // position; an index beyond the list size throws, and that exception reaches
                // activateFragments as an activation failure.
                retryableSubsts[sIndex++] = subName + '=' + subVal;
                needReplaceIndexes.add(new Integer(index));
            }
            List defaultSubst =
                    SubstEngineFactory.anInstance().createSubstitutions(retryableSubsts);
            // Validation may throw SubstitutionFormatException, which activateFragments treats as
            // an activation failure.
            for (Iterator it = defaultSubst.iterator(); it.hasNext();)
                ((Substitution) it.next()).validate();
            result.addAll(defaultSubst);
            // Replaced positions are nulled first and removed afterwards, because removing them
            // one by one would shift the later indexes still to be replaced.
            for (Iterator it = needReplaceIndexes.iterator();
                 it.hasNext();) {
                substList.set(((Integer) it.next()).intValue(), null);
            }
            for (Iterator it = substList.iterator(); it.hasNext();) {
                if (it.next() == null)
                    it.remove();
            }
            if (substList != null && !substList.isEmpty())
                result.addAll(substList);
        }
        return result;
    }

    /**
     * Stops the superclass timers and then every retry, keep-alive and reactivation job of this
     * aggregate, leaving all three maps empty.
     */
    protected synchronized void cancelTimers() {
        super.cancelTimers();
        for (Iterator it = retryTimers.values().iterator(); it.hasNext();) {
            FragmentRetryJob c = (FragmentRetryJob) it.next();
            c.stop();
        }
        retryTimers.clear();
        for (Iterator it = subscriberTimers.values().iterator();
             it.hasNext();) {
            AggregateFragmentSession c = (AggregateFragmentSession) it.next();
            c.stop();
        }
        subscriberTimers.clear();
        for (Iterator it = reactivationTimers.values().iterator();
             it.hasNext();) {
            ((AggregateFragmentReactivationJob) it.next()).stop();
        }
        reactivationTimers.clear();
    }

    /**
     * Checks whether this service session needs to be restarted
     * because the service type is no longer aggregate.
     *
     * @return true if the session must be restarted
     */
    public boolean needRestartService() {
        String sspType =
                (String)getService().getFieldByScopes("sspType",
                theUserSession.getScopes());
        // A missing sspType also fails the case-insensitive match with "Aggregate", so it too
        // counts as a changed type.
        if(! "Aggregate".equalsIgnoreCase(sspType)) {
            if (DEBUG_LOG.isActive())
                DEBUG_LOG.println("service session [" + theQualifiedSessionName
                        + "] for user " + theUserSession.getLoginName()
                        + " needs to be restarted because the service type has changed.");
            return true;
        }else{
            return false;
        }
    }

    /**
     * Reads the superclass data, then a format version, a byte length and a block of that many
     * bytes, which is parsed through a separate stream. Fields absent from an older format keep
     * the empty maps set up by resetFields in the constructor.
     */
    public void readExternal(ObjectInput in)
            throws IOException, ClassNotFoundException {
        super.readExternal(in);

        int formatVersion = in.readInt();
        byte[] buffer = new byte[in.readInt()];
        in.readFully(buffer);
        ObjectInput isAuxin =
                new OptimizedObjectInputStream
                (new ByteArrayInputStream(buffer));

        // The field order here must match writeExternal exactly: state, fragments, groups, then
        // the active, inactive, deactivating and evaluated-expression maps.
        if (formatVersion >= 1) {
            state = isAuxin.readInt();
            fragmentServices = new HashSet();
            int size1 = isAuxin.readInt();
            if (size1 > 0) {
                for (int i = 0; i < size1; i++) {
                    ServiceFragment fr = new ServiceFragment();
                    fr.readExternal(isAuxin);
                    fragmentServices.add(fr);
                }
            }
            redundantFragments = new HashMap();
            int size2 = isAuxin.readInt();
            if (size2 > 0) {
                for (int i = 0; i < size2; i++) {
                    String gpId = isAuxin.readUTF();
                    int size3 = isAuxin.readInt();
                    Set frs = new HashSet();
                    for (int j = 0; j < size3; j++) {
                        ServiceFragment fr = new ServiceFragment();
                        fr.readExternal(isAuxin);
                        frs.add(fr);
                    }
                    redundantFragments.put(gpId, frs);
                }
            }
            activeFragments = new HashMap();
            int count3 = isAuxin.readInt();
            if (count3 > 0) {
                for (int i = 0; i < count3; i++) {
                    String executionId = isAuxin.readUTF();
                    ServiceFragment fr = new ServiceFragment();
                    fr.readExternal(isAuxin);
                    activeFragments.put(executionId, fr);
                }
            }
            inactiveFragments = new HashMap();
            int count4 = isAuxin.readInt();
            if (count4 > 0) {
                for (int i = 0; i < count4; i++) {
                    String executionId = isAuxin.readUTF();
                    ServiceFragment fr = new ServiceFragment();
                    fr.readExternal(isAuxin);
                    inactiveFragments.put(executionId, fr);
                }
            }
            deactivatingFragments = new HashMap();
            int count5 = isAuxin.readInt();
            if (count5 > 0) {
                for (int i = 0; i < count5; i++) {
                    String executionId = isAuxin.readUTF();
                    ServiceFragment fr = new ServiceFragment();
                    fr.readExternal(isAuxin);
                    deactivatingFragments.put(executionId, fr);
                }
            }
            evaluatedExpressions = new HashMap();
            int count6 = isAuxin.readInt();
            if (count6 > 0) {
                for (int i = 0; i < count6; i++) {
                    String executionId = isAuxin.readUTF();
                    String entrySubList = isAuxin.readUTF();
                    List subList;
                    // The token maps back to the shared CURRENT instance so identity checks in
                    // restoreTimers and writeExternal keep working.
                    if (CURRENT_TOKEN.equals(entrySubList)) {
                        subList = CURRENT;
                    } else {
                        // The writer puts a unit separator after every entry, and String.split
                        // drops the trailing empty piece, so "a", US, "b", US becomes [a, b].
                        subList = new ArrayList(Arrays.asList(entrySubList.split(UNIT_SEPARATOR_STRING)));
                    }
                    evaluatedExpressions.put(executionId, subList);
                }
            }
        }
        // The reactivating map exists only from format 2 onward.
        if (formatVersion >= 2) {
            reactivatingFragments = new HashMap();
            int count8 = isAuxin.readInt();
            if (count8 > 0) {
                for (int i = 0; i < count8; i++) {
                    String executionId = isAuxin.readUTF();
                    ServiceFragment fr = new ServiceFragment();
                    fr.readExternal(isAuxin);
                    reactivatingFragments.put(executionId, fr);
                }
            }
        }
        isAuxin.close();
    }

    /**
     * The body is written to a byte buffer first so its length can precede it; readExternal then
     * reads exactly that many bytes. fragmentServices and redundantFragments must already be set
     * by activateSession or readExternal.
     */
    public void writeExternal(ObjectOutput out)
            throws IOException {
        super.writeExternal(out);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutput isAuxout = new OptimizedObjectOutputStream(baos);
        isAuxout.writeInt(state);
        isAuxout.writeInt(fragmentServices.size());
        for (Iterator iterator = fragmentServices.iterator(); iterator.hasNext();) {
            ServiceFragment fr = (ServiceFragment) iterator.next();
            fr.writeExternal(isAuxout);
        }
        isAuxout.writeInt(redundantFragments.size());
        for (Iterator iterator = redundantFragments.entrySet().iterator();
             iterator.hasNext();) {
            Map.Entry me = (Map.Entry) iterator.next();
            isAuxout.writeUTF((String) me.getKey());
            // Each group value must be a HashSet, or this cast throws.
            HashSet set = (HashSet) me.getValue();
            isAuxout.writeInt(set.size());
            for (Iterator fit = set.iterator(); fit.hasNext();) {
                ServiceFragment fr = (ServiceFragment) fit.next();
                fr.writeExternal(isAuxout);
            }
        }
        isAuxout.writeInt(activeFragments.size());
        for (Iterator iterator = activeFragments.entrySet().iterator();
             iterator.hasNext();) {
            Map.Entry me = (Map.Entry) iterator.next();
            String executionId = (String) me.getKey();
            ServiceFragment fr = (ServiceFragment) me.getValue();
            isAuxout.writeUTF(executionId);
            fr.writeExternal(isAuxout);
        }
        isAuxout.writeInt(inactiveFragments.size());
        for (Iterator iterator = inactiveFragments.entrySet().iterator();
             iterator.hasNext();) {
            Map.Entry me = (Map.Entry) iterator.next();
            String executionId = (String) me.getKey();
            ServiceFragment fr = (ServiceFragment) me.getValue();
            isAuxout.writeUTF(executionId);
            fr.writeExternal(isAuxout);
        }
        isAuxout.writeInt(deactivatingFragments.size());
        for (Iterator iterator = deactivatingFragments.entrySet().iterator();
             iterator.hasNext();) {
            Map.Entry me = (Map.Entry) iterator.next();
            String executionId = (String) me.getKey();
            ServiceFragment fr = (ServiceFragment) me.getValue();
            isAuxout.writeUTF(executionId);
            fr.writeExternal(isAuxout);
        }
        isAuxout.writeInt(evaluatedExpressions.size());
        for (Iterator iterator = evaluatedExpressions.entrySet().iterator();
             iterator.hasNext();) {
            Map.Entry me = (Map.Entry) iterator.next();
            String executionId = (String) me.getKey();
            List subList = (List) me.getValue();
            String entrySubList;
            // Identity comparison sends only the CURRENT instance as the token.
            if (CURRENT == subList) {
                entrySubList = CURRENT_TOKEN;
            } else {
                // Every subscriber entry is followed by a unit separator, including the last.
                StringBuffer sb = new StringBuffer();
                for (Iterator subListIter = subList.iterator(); subListIter.hasNext();) {
                    sb.append((String) subListIter.next());
                    sb.append(UNIT_SEPARATOR_STRING);
                }
                entrySubList = sb.toString();
            }
            isAuxout.writeUTF(executionId);
            isAuxout.writeUTF(entrySubList);
        }
        isAuxout.writeInt(reactivatingFragments.size());
        for (Iterator iterator = reactivatingFragments.entrySet().iterator();
             iterator.hasNext();) {
            Map.Entry me = (Map.Entry) iterator.next();
            String executionId = (String) me.getKey();
            ServiceFragment fr = (ServiceFragment) me.getValue();
            isAuxout.writeUTF(executionId);
            fr.writeExternal(isAuxout);
        }
        isAuxout.close();
        // The version and length are written only after the buffer is closed, so that baos.size()
        // counts the complete flushed body.
        out.writeInt(FORMAT_VERSION);
        out.writeInt(baos.size());
        out.write(baos.toByteArray());
    }

    /**
     * Sets up every map except fragmentServices and redundantFragments, which stay null until
     * activateSession or readExternal sets them.
     */
    private final void resetFields() {
        state = FRAGMENTS_NOT_STARTED;
        activeFragments = new HashMap();
        inactiveFragments = new HashMap();
        deactivatingFragments = new HashMap();
        reactivatingFragments = new HashMap();
        aggregateAttributes = null;
        fragmentSessionName = null;
        subscriberTimers = new HashMap();
        reactivationTimers = new HashMap();
        retryTimers = new HashMap();
        subscriberRefs = new HashMap();
        evaluatedExpressions = new HashMap();
    }

    /**
     * The no-argument constructor used when an instance is rebuilt by readExternal; resetFields
     * gives it the empty maps that older formats do not fill.
     */
    public AggregateServiceSession() {
        super();
        resetFields();
    }

    private AggregateServiceSession(String serviceName) {
        super(serviceName);
        resetFields();
    }

    /**
     * Counts the subscriber slots sharing one execution id; getNumSubsPerIndex creates it at 1 for
     * the first slot and increments it for each further one.
     */
    private static class SubscriberCounter {

        int count;

        void increment() {
            count++;
        }

        void decrement() {
            count--;
        }

        int getCount() {
            return count;
        }

        SubscriberCounter() {
            count = 1;
        }
    }
}
