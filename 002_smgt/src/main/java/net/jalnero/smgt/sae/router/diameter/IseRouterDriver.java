package net.jalnero.smgt.sae.router.diameter;

import EDU.oswego.cs.dl.util.concurrent.Executor;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import net.jalnero.smgt.diameter.avp.JuniperPolicyInstall;
import net.jalnero.smgt.diameter.avp.JuniperPolicyName;
import net.jalnero.smgt.diameter.avp.JuniperPolicyRemove;
import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.lib.util.TimerJob;
import net.jalnero.smgt.policy.po.ProvisioningSet;
import net.jalnero.smgt.policy.po.aaa.AAAProvisioningSet;
import net.jalnero.smgt.sae.Main;
import net.jalnero.smgt.sae.aaa.BaseReplyHandler;
import net.jalnero.smgt.sae.aaa.DiameterClientImpl;
import net.jalnero.smgt.sae.aaa.MessageDispatcher;
import net.jalnero.smgt.sae.aaa.PolicyPprMessage;
import net.jalnero.smgt.sae.aaa.SrReplyHandler;
import net.jalnero.smgt.sae.plugin.PluginManager;
import net.jalnero.smgt.sae.policy.PolicyManager;
import net.jalnero.smgt.sae.router.InterfaceSession;
import net.jalnero.smgt.sae.router.InterfaceTrackingEvent;
import net.jalnero.smgt.sae.router.RouterAccountingHolder;
import net.jalnero.smgt.sae.router.RouterDriverHolder;
import net.jalnero.smgt.sae.router.RouterException;
import net.jalnero.smgt.sae.router.RouterInitException;
import net.jalnero.smgt.sae.router.RouterRegistry;
import net.jalnero.smgt.sae.router.RouterSerializable;
import net.jalnero.smgt.sae.router.RouterSettings;
import net.jalnero.smgt.sae.router.RouterStateHolder;
import net.jalnero.smgt.sae.router.RouterStateListener;
import net.jalnero.smgt.sae.router.SapLciBinding;
import net.jalnero.smgt.sae.router.ServiceActivationPoint;
import net.jalnero.smgt.sae.router.sim.EmptyProvisioningSet;
import net.jalnero.smgt.sae.session.ServiceSession;
import net.jalnero.smgt.sae.session.SessionException;
import net.jalnero.smgt.sae.session.SessionFactory;
import net.jalnero.smgt.sae.session.SessionRegistry;
import net.jalnero.smgt.sae.session.SimulatedLoginSession;
import net.jalnero.smgt.sae.sessionStore.SessionStoreException2;
import net.jalnero.smgt.sae.sessionStore.SessionStoreFactory;
import net.jalnero.smgt.sae.user.UserManager;
import net.jalnero.smgt.sae.util.SSG_Exception;
import net.jalnero.smgt.sae.accounting.AccountingData2;

public class IseRouterDriver extends DiameterRouterDriver {

    /** The internal used router state before reaching operational state. */
    private static final int STATE_UNCONNECTED = 0;
    private static final int STATE_CONNECTED = 1;
    private static final int STATE_OPERATIONAL = 2;

    /**
     * The driver enters this state from operational when the peer connection drops. The dormant
     * timer limits how long it waits here for a reconnect.
     */
    private static final int STATE_DORMANT = 3;

    /**
     * This state is set while a fast-sync query is outstanding after a reconnect from dormant.
     * Timer expiry in this state only sets a flag.
     */
    private static final int STATE_FAST_SYNC = 4;

    private static final String ROUTER_TYPE_SHOW = "intelligent-service-edge";

    /** The wildcard for policy name and policy quantifier */
    private static final String WILDCARD = "*";

    /** The default policy name and policy quantifier */
    private static final String DEFAULT_NAME = "default";

    /**
     * The separator between the policy name and the policy quantifier in a fully
     * qualified policy name.
     */
    private static final String NAME_SEPARATOR = ":";

    /** debug logger */
    private static LogWriter debugLog =
        LogWriter.getLogWriter("ISERouterDriver", (byte) 10);
    /** info logger */
    private static LogWriter infoLog =
        LogWriter.getLogWriter("ISERouterDriver", (byte) 20);
    /** warning logger */
    private static LogWriter warnLog =
        LogWriter.getLogWriter("ISERouterDriver", (byte) 40);
    /** error logger */
    private static LogWriter errorLog =
        LogWriter.getLogWriter("ISERouterDriver", (byte) 50);

    /**
     * The name part of the <code>AAA</code> instance assigned to this driver.
     */
    private String localPart;
    /**
     * The domain part of the <code>AAA</code> instance assigned to this driver.
     */
    private String domain;

    /** The current pending response to a synchronization query */
    private PendingReply pendingSyncResponse;

    /** id generator for sets of provisioned items */
    private IdGenerator provisioningIdFactory;

    /**
     * This map holds a policy id (Long) for the ISESession that held it. It is guarded by its own
     * monitor and drained by removeUnclaimedPolicies during a sync.
     */
    private Map pendingPolicyRemovals;

    /**
     * This set holds restored ISESessions that await a post-sync login. It is guarded by its own
     * monitor and emptied by postSyncLogins and discardAllStates.
     */
    private Set unsyncedSessions;

    /**
     * the connection state for this router, indicating whether the router's
     * connection with the pprChannel is up or down
     */
    private int connectionState;

    /**
     * The timer used for moving the ISE to unconnected state - either explicitly
     * canceled by a peer-conn-up event or expire to cause the next peer-
     * conn-down event to be handled just like it is when the ISE is in
     * operational state.
     */
    private DormantTimer dormantTimer;

    /** true if full synchronization is in progress */
    private boolean syncInProgress;
    /** true if full synchronization is required */
    private boolean syncRequired;

    /**
     * Gets the domain part of the <code>AAA</code> instance assigned to this
     * driver.
     *
     * @return the domain part.
     */
    public String getDomain() {
        return domain;
    }

    /**
     * Gets the name part of the <code>AAA</code> instance assigned to this
     * driver.
     *
     * @return the name part.
     */
    public String getLocalPart() {
        return localPart;
    }

    /**
     * Gets the policy name of the <code>AAA</code> instance assigned to
     * this driver.
     *
     * @return the policy name. "default" if the <code>AAA</code> covers "all
     * polices".
     */
    public String getPolicyName() {
        // A missing name part or the wildcard "*" stands for all policies and maps to "default".
        if (localPart == null || localPart.equals(WILDCARD)) {
            return DEFAULT_NAME;
        } else {
            // "gold:east" gives "gold", and "gold" without a separator is returned whole.
            int index = localPart.indexOf(NAME_SEPARATOR);
            return index >= 0 ? localPart.substring(0, index) : localPart;
        }
    }

    /**
     * Gets the policy quantifier of the <code>AAA</code> instance assigned to
     * this driver.
     *
     * @return the policy quantifier. "default" if the <code>AAA</code> covers
     * "all polices" or has no quantifier.
     */
    public String getPolicyQualifier() {
        if (localPart == null || localPart.equals(WILDCARD)) {
            return DEFAULT_NAME;
        } else {
            // "gold:east" gives "east", and "gold" has no qualifier, so it gets "default". Only
            // the first ':' splits, so "a:b:c" gives "b:c".
            int index = localPart.indexOf(NAME_SEPARATOR);
            return index >= 0 ? localPart.substring(index + 1) : DEFAULT_NAME;
        }
    }

    /**
     * Gets the router connection state.
     * @return the connection state.
     */
    private final int getConnectionState() {
        return connectionState;
    }

    /**
     * Applies changes that can be made to this router instance during runtime.
     * If a new community host is added while the diameter client is running the
     * new host will be registered to immediately.
     *
     * @param routerConf
     *            The router configuration containing the updates.
     */
    public void applyProperties(Properties routerConf) {
        Set oldCommunity = new HashSet();
        String oldCommStr = routerProperties.getProperty("sspHost");
        if (oldCommStr != null) {
            // The host list is comma-separated, and entries are kept exactly as given.
            String parts[] = oldCommStr.split(",");
            for(int i = 0; i < parts.length; i++)
                oldCommunity.add(parts[i]);
        }

        Set newCommunity = new HashSet();
        String newCommStr = routerConf.getProperty("sspHost");
        if (newCommStr != null) {
            String parts[] = newCommStr.split(",");
            for(int i = 0; i < parts.length; i++)
                newCommunity.add(parts[i]);
        }

        // Only hosts new to the list are registered. For example, old "h1,h2" and new "h2,h3"
        // registers h3 alone.
        newCommunity.removeAll(oldCommunity);
        if (running && pprChannel != null) {
            Iterator i = newCommunity.iterator();
            while (i.hasNext())
                pprChannel.registerToServer((String) i.next());
        }

        // The community property is rewritten whenever the raw string differs. Reordering "h1,h2"
        // to "h2,h1" therefore counts as a change even though no host gets registered.
        if (oldCommStr == null && newCommStr != null ||
                oldCommStr != null && !oldCommStr.equals(newCommStr)) {
            if (newCommStr != null) {
                driverProperties.setProperty("community", newCommStr);
            } else {
                driverProperties.remove("community");
            }
            setDriverProperties(driverProperties);
        }

        // The new configuration is stored last, because the comparison above reads the previous
        // one from routerProperties.
        routerProperties = routerConf;
    }

    /**
     * Starts this instance's operation. To be called after this instance is
     * appointed to be the master.
     */
    public void onMasterAppointed() {
        infoLog.println("The ISE driver is appointed to the master: " +
            getRouterName());
        provisioningIdFactory = new IdGenerator();
        // An existing client is kept and the fact is only logged; it is not replaced.
        if (pprChannel == null) {
            pprChannel = new DiameterClientImpl(this);
        } else {
            errorLog.println("the diameter client existed before the router" +
                " driver attempted to be master.");
        }

        // running and stopped change together under lifecycleLock.
        synchronized (lifecycleLock) {
            running = true;
            stopped = false;
        }
        infoLog.println("appointed() done.");
    }

    /**
     * Notify the router-state-listeners for this router that this router is now
     * connected.
     */
    private final void notifyConnected() {
        RouterRegistry registry = RouterRegistry.getInstance();
        RouterDriverHolder holder = new RouterDriverHolder(this);
        Iterator it = registry.getListeners(this);
        // A listener that throws RouterException is logged, and the rest are still notified. The
        // state changes only after all listeners have run.
        while (it.hasNext()) {
            RouterStateListener next = (RouterStateListener)it.next();
            try {
                next.routerConnected(holder);
            } catch (RouterException e) {
                errorLog.println("RouterEventListener failed: "
                                + e);
            }
        }
        connectionState = STATE_CONNECTED;
        if(debugLog.isActive()) {
            debugLog.println("router driver[" + routerName +
                "] became connected.");
        }
    }

    /**
     * Notify the router-state-listeners for this router that this router is now
     * operational. If the method is called while the router's connection state
     * is STATE_UNCONNECTED, it will first notify the router-state-listeners
     * that this router is now connected and followed by the operational
     * notification.
     */
    private final void notifyOperational() {
        RouterRegistry registry = RouterRegistry.getInstance();
        RouterDriverHolder holder = new RouterDriverHolder(this);
        // need to announce both connected and operational
        if (connectionState == STATE_UNCONNECTED) {
            // From unconnected, listeners get routerConnected first so they never see operational
            // without connected. From any other state only routerOperational is sent.
            Iterator it = registry.getListeners(this);
            while (it.hasNext()) {
                RouterStateListener next = (RouterStateListener)it.next();
                try {
                    next.routerConnected(holder);
                } catch (RouterException e) {
                    errorLog.println("RouterEventListener failed: "
                                    + e);
                }
            }
        }
        Iterator it = registry.getListeners(this);
        while (it.hasNext()) {
            RouterStateListener next = (RouterStateListener)it.next();
            try {
                next.routerOperational(holder);
            } catch (RouterException e) {
                errorLog.println("RouterEventListener failed: "
                                + e);
            }
        }
        connectionState = STATE_OPERATIONAL;
        if(debugLog.isActive()) {
            debugLog.println("router driver[" + routerName +
                "] became operational.");
        }
    }

    /**
     * Notify the router-state-listeners for this router that this router is now
     * dormant.
     */
    private final void notifyDormant() {
        RouterRegistry registry = RouterRegistry.getInstance();
        RouterDriverHolder holder = new RouterDriverHolder(this);
        Iterator it = registry.getListeners(this);
        while (it.hasNext()) {
            RouterStateListener next = (RouterStateListener)it.next();
            try {
                next.routerDormant(holder);
            } catch (RouterException e) {
                errorLog.println("RouterEventListener failed: "
                                + e);
            }
        }
        // just need to indicate the change to dormant state
        connectionState = STATE_DORMANT;
        // (re)set the timer and schedule it
        if(dormantTimer != null) {
            // Any earlier timer is canceled so that at most one timer acts on this driver. Cancel
            // also drops that timer's driver reference.
            dormantTimer.cancel();
        }
        // The timer runs its job on the diameter client's executor, so pprChannel must exist by
        // the time the driver goes dormant.
        dormantTimer = new DormantTimer(pprChannel.getExecutor(), this);
        // getExpiration is in seconds, so an expiration of 30 schedules the timer 30000 ms ahead.
        // The 1000L keeps the product a long.
        long delay = ((ISEDriverManager)driverConfig).getCachedDriverExpiration() * 1000L;
        Main.getSystemTimer().schedule(dormantTimer, delay);
        if(debugLog.isActive()) {
            debugLog.println("router driver[" + routerName +
                "] became dormant. " + delay + "ms scheduled to expire the" +
                " dormant state.");
        }
    }

    /**
     * Handles route un-connection by notifying users of the interruption of
     * service.
     */
    private final void notifyUnconnected() {
        RouterRegistry registry = RouterRegistry.getInstance();
        RouterDriverHolder holder = new RouterDriverHolder(this);
        Iterator it = registry.getListeners(this);
        while (it.hasNext()) {
            RouterStateListener next = (RouterStateListener)it.next();
            try {
                next.routerShutdown(holder);
            } catch (RouterException e) {
                errorLog.println("RouterEventListener failed: "
                                + e);
            }
        }
        connectionState = STATE_UNCONNECTED;
        if(debugLog.isActive()) {
            debugLog.println("router driver[" + routerName +
                "] became unconnected.");
        }
    }

    /**
     * Tests whether synchronization of persistent state is supported.
     * @return always <code>false</code>.
     */
    public boolean isSyncSupported() {
        return false;
    }

    /**
     * Gets the reason why the last attempt to synchronize sessions failed, if
     * any.
     * @return always <code>null</code>.
     */
    public String getSyncFailureReason() {
        return null;
    }

    /**
     * Notifies this router driver of a change in the connection state of the
     * router.
     */
    public void onPeerConnUp() {
        // From unconnected, listeners hear routerConnected first. A full-sync query is then sent,
        // and this thread blocks until the reply arrives or twice the PPR timeout passes.
        if (connectionState == STATE_UNCONNECTED) {
            // notify the registered router event listeners
            notifyConnected();
            if (detached || syncRequired || syncInProgress) {
                // discarding states has been scheduled so do not request
                // SRR at this time because it will either be meaningless
                // by the time the SRR is processed or canceled if the
                // discardAllStates started first.
                return;
            }
            // now request an sync message from the diameter server
            // blocking approach to keep things simple.
            if(debugLog.isActive()) {
                debugLog.println("requesting a full sync...");
            }
            // sync types: 1 full, 2 fast, 3 full and fast
            int status = queryAckStatus(1, null);
            // For 1 and 3, queryAckStatus has already discarded all state, leaving the driver
            // unconnected with syncRequired set. Only 3 continues straight into syncSessions,
            // which ends with routerConnected and then routerOperational being sent. With 1 the
            // driver stays unconnected and waits for a later full sync.
            if(status == 3) {
                syncSessions();
            } else if(status == 2) {
                // received back FAST instead of FULL
                // log an error and ignore
                warnLog.println("router[" + routerName +
                    "] received FAST_SYNC SRR for FULL_SYNC SRQ");
            }
            // any other response, just leave in connected state
        } else if(connectionState == STATE_DORMANT) {
            // The state moves to FAST_SYNC before querying. A dormant timer that expires during
            // the query then only marks itself expired instead of taking the router down. The
            // early return below leaves the state at FAST_SYNC.
            connectionState = STATE_FAST_SYNC;
            if (detached || syncRequired || syncInProgress) {
                // discarding states has been scheduled so do not request
                // SRR at this time because it will either be meaningless
                // by the time the SRR is processed or canceled if the
                // discardAllStates started first.
                return;
            }
            // now request an sync message from the diameter server
            // blocking approach to keep things simple.
            if(debugLog.isActive()) {
                debugLog.println("requesting a fast sync...");
            }
            int status = queryAckStatus(2, null);
            // Fast sync was acknowledged and the state is kept. Listeners hear only
            // routerOperational, because the state is not unconnected, and the dormant timer is
            // stopped.
            if(status == 2) {
                notifyOperational();
                if(dormantTimer != null) {
                    dormantTimer.cancel();
                }
            } else if(status == 1 ||
                status == 3) {
                // received back FULL instead of FAST
                notifyConnected();
                // For 1 or 3, queryAckStatus has discarded all state and left the driver
                // unconnected. notifyConnected then moved it to connected, and the timer is
                // stopped. With 1 it stays connected and waits for a full sync.
                if(dormantTimer != null) {
                    dormantTimer.cancel();
                }
                if (status == 3) {
                    syncSessions();
                }
            } else {
                // any other response, resume STATE_DORMANT unless timer
                // reached its maximum hold time
                if(dormantTimer != null && dormantTimer.isExpired()) {
                    notifyUnconnected();
                } else {
                    // Back to dormant. The timer is still scheduled and takes the router down when
                    // it fires in this state.
                    connectionState = STATE_DORMANT;
                }
            }
        } else {
            // warn on any other state
            errorLog.println("peerConnUp: router driver[" + routerName +
                "] is in wrong connection state: " + connectionState);
        }
    }

    /**
     * Notifies this router driver of a change in the connection state of the
     * router.
     */
    public void onPeerConnDown() {
        // Connected means a full sync was being prepared, so the router goes straight to
        // unconnected. Operational means it goes dormant and the dormant timer starts. Fast sync
        // means it goes unconnected only if the timer already expired during the sync, otherwise
        // it goes back to dormant.
        if(connectionState == STATE_CONNECTED) {
            // we were getting ready for full-sync
            notifyUnconnected();
        } else if(connectionState == STATE_OPERATIONAL) {
            // we were ready for normal operation so now
            // transition from STATE_OPERATIONAL -> STATE_DORMANT
            notifyDormant();
        } else if(connectionState == STATE_FAST_SYNC) {
            // we were trying to perform fast-sync restore
            // check dormantTimer to see if it has expired
            // if it hasn't then keep in STATE_DORMANT otherwise
            // move to STATE_UNCONNECTED
            if(dormantTimer != null && dormantTimer.isExpired()) {
                notifyUnconnected();
            } else {
                connectionState = STATE_DORMANT;
            }
        } else {
            // The unconnected and dormant states take no action on a lost connection.
            warnLog.println("no action for peerConnDown: router driver[" +
                routerName + "] is in connection state: " + connectionState +
                ". If connection state is 0(unconnected), this may indicate" +
                " a full sync is unfinished when the peer connection is lost.");
        }
    }

    /**
     * Discards all the states of this driver in preparation of a full sync.
     */
    public void discardAllStates() {
        if(debugLog.isActive()) {
            debugLog.println("router[" + routerName +
                "] discarding all the states for upcoming full sync");
        }
        // transition state to "unconnected"
        // notify any registered router event listeners
        detached = true;
        // detached stays true while the tables are cleared, so onPeerConnUp and queryAckStatus
        // skip sync requests during the clear. Listeners hear routerShutdown before any table is
        // emptied.
        notifyUnconnected();
        // Each table is cleared under its own monitor, one after another, and no two of these
        // monitors are held at once.
        synchronized (this) {
            papProvisioningSets.clear();
            sapProvisioningSets.clear();
            papsBySession.clear();
            papsByInterface2.clear();
            papsByKey.clear();
            sapsByInterface.clear();
            sapsByInterface2.clear();
        }
        synchronized (serviceSessionMap) {
            serviceSessionMap.clear();
        }
        synchronized (sessionMap) {
            sessionMap.clear();
        }
        synchronized (unsyncedSessions) {
            unsyncedSessions.clear();
        }
        synchronized (pendingPolicyRemovals) {
            pendingPolicyRemovals.clear();
        }
        detached = false;
        // syncRequired is set last to mark the driver as waiting for the go-ahead, and
        // syncSessions clears it.
        syncRequired = true;
    }

    /**
     * Restores the sessions of this router from the master session store.
     */
    public void syncSessions() {
        if (debugLog.isActive()) {
            debugLog.println("driver[" + routerName + "] is synchronizing...");
        }
        // The flags are set before the store is read. onPeerConnUp and queryAckStatus check them,
        // so they skip new sync requests while this runs.
        syncRequired = false;
        syncInProgress = true;
        Map opaqueStates = null;
        try {
            // This router's job queue in the dispatcher is held only for the store read. The
            // finally block releases it, also when the read fails.
            MessageDispatcher.getInstance().blockJobQueue(this);
            opaqueStates = stateStore2.initSessionStore(
                SessionStoreFactory.getMasterStore(
                    routerName, driverProperties));
        } catch(Exception e) {
            errorLog.println("could not obtain the master session store for router '"+routerName+'\'', e);
            syncInProgress = false;
            return;
        } finally {
            MessageDispatcher.getInstance().unblockJobQueue(this);
        }

        if(debugLog.isActive()) {
            debugLog.println("restoring master session-store...");
        }
        // carve up the results in preparation for sending to the recover() call
        Map userStates = new HashMap();
        // Now obtain our SessionFactory so we can recover the database
        sessionFactory = new SessionFactory(this);
        // try to restore state from the table
        Iterator it = opaqueStates.entrySet().iterator();
        // finishRecover runs only after every tag-0 record in the store has been passed to
        // restoreSessionRange and every tag-2 record has been collected.
        while(it.hasNext()) {
            Map.Entry entry = (Map.Entry)it.next();
            Long sessionId = (Long)entry.getKey();
            byte[] sessionState = (byte[])entry.getValue();
            // We have a SessionId (the key) and the state (the value)
            // We have to trim off the leading TAG byte for the restore()
            // call passed in the state so start at 1 not 0
            switch(sessionState[0]) {
                // Tag 0 is written by storeState and updateState: byte 0 is the tag and the opaque
                // state follows. A 6-byte record therefore yields 5 bytes of state starting at
                // offset 1.
                case 0:
                    // recover the session now
                    ISEStateHandle handle = new ISEStateHandle(sessionId);
                    // A record that cannot be restored is logged and skipped, and it stays in the
                    // store.
                    try {
                        sessionFactory.restoreSessionRange(handle, sessionState,
                            1, sessionState.length - 1);
                    } catch(Exception e) {
                        errorLog.println("Cannot restore opaqueState: " + e);
                    }
                    break;
                // Tag 2 records are not restored here. They are handed to the
                // ProvisioningObjectRetriever so that finishRecover can give them to the sessions
                // it recovers.
                case 2:
                    // save it for later restore
                    userStates.put(sessionId, sessionState);
                    break;
                // Any other tag is logged and deleted, and the loop continues whatever the outcome
                // of the delete.
                default:
                    // unknown tag: get rid of the entry
                    errorLog.println("Found unknown TAG=" +
                        sessionState[0] + " removing key "  + sessionId);
                    try {
                        stateStore2.getSessionStore().remove(sessionId);
                    } catch(Exception e) {
                        // ignored; the entry will be tagged again at the
                        // next synchronization
                    }
                    break;
            }
        }
        // all other table entries have now been restored; a
        // ProvisioningObjectRetriever hands out the pending states to
        // the sessions being recovered
        ProvisioningObjectRetriever retriever =
            new ProvisioningObjectRetriever(userStates,
                pendingPolicyRemovals, stateStore2.getSessionStore());
        // Finish prematurely restored user sessions
        SessionRegistry registry = sessionFactory.finishRecover(retriever);
        // get rid of the orphaned routing connection refs
        List ifaces = registry.getRouterInterfaces();
        // A failure to remove one orphaned interface's state does not stop the rest.
        for (Iterator i = ifaces.iterator(); i.hasNext(); ) {
            RouterSerializable ri = (RouterSerializable) i.next();
            try {
                removeState(ri, null);
            } catch (RouterException e) {
                // ignored; continue with the next one
            }
        }
        // get rid of all the unclaimed (no session will ever claim) items
        retriever.discardUnclaimed();
        // remove the provisioned objects of the returned provisioning sets
        // from the table
        ProvisioningSet set;
        for (Iterator i = registry.getProvisioningSets().iterator(); i.hasNext(); ) {
            set = (ProvisioningSet)i.next();
            removeProvisionedObjects(set);
        }
        // remove any unclaimed policies.
        removeUnclaimedPolicies();
        // do the post sync logins
        postSyncLogins();

        int count = sessionFactory.restore();
        // The plugin manager is told true when there were no user sessions to restore and false
        // when a restoration was started.
        if (count == 0) {
            ((PluginManager) Main.theComponentRegistry.get(
                "PluginManager.component")).notifySyncComplete(
                getRouterName(), true);
            infoLog.println("no user sessions to restore.");
        } else {
            ((PluginManager) Main.theComponentRegistry.get(
                "PluginManager.component")).notifySyncComplete(
                getRouterName(), false);
            infoLog.println(
                "Started restoration of " + count + " user sessions.");
        }
        // syncInProgress is cleared just before the operational notification. From unconnected,
        // listeners get routerConnected first; from connected they get only routerOperational.
        syncInProgress = false;
        notifyOperational();
    }

    /**
     * Send policy-remove PPRs to the diameter server in order to remove
     * unclaimed policies for certain AAAs for which a failover occurred while
     * one or more corresponding sessions were being removed.
     */
    private final void removeUnclaimedPolicies() {
        if(debugLog.isActive()) {
            debugLog.println("sending " + pendingPolicyRemovals.size()
                + " policy-remove PPRs to remove unclaimed policies");
        }
        ISESession session;
        synchronized (pendingPolicyRemovals) {
            // One PPR is sent per pending policy id, carrying only that removal, and its reply is
            // not awaited.
            for (Iterator i = pendingPolicyRemovals.entrySet().iterator(); i.hasNext(); ) {
                Map.Entry entry = (Map.Entry) i.next();
                Long policyId = (Long) entry.getKey();
                session = (ISESession) entry.getValue();
                JuniperPolicyRemove policyRemove = new JuniperPolicyRemove();
                JuniperPolicyName policyName = new JuniperPolicyName(
                    policyId.toString());
                policyRemove.addJuniperPolicyName(policyName);
                session.addPolicyRemove(policyRemove);
                if (debugLog.isActive()) {
                    debugLog.println("requesting policy-remove for '"
                        + policyId.toString() + "' with PPA ignored");
                }
                pprChannel.sendPolicyPpr((Object) session);
                // The removal is cleared right after the send. Otherwise the same session, if it
                // holds another pending id, would carry this removal again.
                session.clearPolicyRemoves();
            }
            // The map is emptied under the same lock. Removals added concurrently block on the
            // map's monitor until after the clear, so they stay for a later sync.
            pendingPolicyRemovals.clear();
        }
    }

    /**
     * Attempts to fully log in restored users whose state is
     * complete as of the file restoration.
     */
    private final void postSyncLogins() {
        int unmanaged = 0;
        ISESession session;
        // The set's monitor is held for the whole loop, and this driver's monitor and sessionMap's
        // are taken inside it. addUnsyncedSession blocks meanwhile.
        synchronized (unsyncedSessions) {
            for (Iterator i = unsyncedSessions.iterator(); i.hasNext(); ) {
            	session = (ISESession) i.next();
                SapLciBinding pap = null;
                synchronized (this) {
                    pap = (SapLciBinding) papsByKey.get(session.getId());
                }
                // A session with no PAP gets a PPR sent for it and is dropped from sessionMap. It
                // is never logged in.
                if (pap == null) {
                    errorLog.println("no PAP found for synchronized session '"
                        + session.getId() + '\'');
                    // remove the PPA state
                    pprChannel.sendPolicyPpr(session);
                    synchronized (sessionMap) {
                    	sessionMap.remove(session.getSessionId());
                    }
                } else {
                    SimulatedLoginSession loginSession = null;
                    // see if we have a session for this
                    if (UserManager.getInstance().getByPAP(pap, true) == null) {
                        // The count includes logins that then fail.
                        unmanaged++;
                        if (debugLog.isActive()) {
                            debugLog.println("doing post-sync login for session["
                                    + session.getId() + ']');
                        }
                        // Create fake user session to allow interface plugin to
                        // attach.
                        loginSession = new SimulatedLoginSession(session
                                .getLoginType(), pap);
                        try {
                            loginSession.checkPap(pap);
                        } catch (SessionException e) {
                            errorLog.println("failed to login user, discarding PAP...");
                            // On a failed login the PAP is discarded, and the loop skips the
                            // tracking event and setInSync for this session.
                            try {
                                discardPapInternal(pap, null, 0, true, true);
                            } catch (RouterInitException ee) {
                                errorLog.println("failed to discard PAP: " + ee);
                            }
                            // move to next interface if any left
                            continue;
                        }
                    }

                    // publish a tracking event for the restored interface
                    InterfaceTrackingEvent ev = new InterfaceTrackingEvent(pap
                            .getSap());
                    // The event goes to both the registry-wide publisher and this driver's own
                    // publisher.
                    RouterRegistry.getInstance().getTrackingEventPublisher()
                            .publishStartTrackingEvent(ev);
                    trackingEventPublisher.publishStartTrackingEvent(ev);
                	session.setInSync(false);
                }
            }
            // Every session is removed from the set, including those whose PAP was missing or
            // whose login failed.
            unsyncedSessions.clear();
        }
        if (debugLog.isActive()) {
            debugLog.println("started " + unmanaged
                            + " user sessions on unmanaged interfaces");
        }
    }

    /** ISE requests go through MessageDispatcher; no AAA session recovery. */
    public boolean isSessionRecoveryEnabled() {
        return false;
    }

    /** The JSRC name this driver registers with the Diameter server under. */
    public String getJsrcName() {
        return routerName;
    }

    /** The JSRC type this driver registers with the Diameter server under. */
    public String getJsrcType() {
        return getRouterType();
    }

    /** The logical system an SRQ names: the policy name part of the AAA instance. */
    public String getRouterAddress() {
        return getPolicyName();
    }

    /** The routing instance an SRQ names: the policy qualifier of the AAA instance. */
    public String getRoutingInstanceName() {
        return getPolicyQualifier();
    }

    /** ISE drivers send no route-config PPRs, so there is no route configuration. */
    public String getLocalHost() {
        return null;
    }

    /** The Diameter server addresses: the SSP hosts of the device, comma separated. */
    public String getDriverName() {
        return getSspHost();
    }

    /** Called by the Diameter client when peers become active. */
    public void initialize() {
        onPeerConnUp();
    }

    /** Called by the Diameter client when no peer connection is left. */
    public void onPeersDown() {
        onPeerConnDown();
    }

    /** ISE has no session update interval; service sessions get no timeout from it. */
    public int getSessionTimeoutBase() {
        return 0;
    }

    public int getSessionTimeoutGrace() {
        return 0;
    }

    /** Drops the stored provisioning objects of the set; a null set is ignored. */
    protected void onProvisioningSetRemoved(ProvisioningSet ps) {
        if (ps == null) {
            return;
        }
        for (Iterator it = ps.getProvisioningIds().iterator(); it.hasNext(); ) {
            try {
                stateStore2.getSessionStore().remove(((ISEProvisioningId) it.next()).getId());
            } catch (Exception e) {
                errorLog.println("Problem removing ProvisionedObjects: " + e);
            }
        }
    }

    /**
     * Get the ssp host name or IP without the user name or site id
     *
     * @return the ssp host part
     */
    public String getSspHost() {
        return routerProperties.getProperty("sspHost");
    }

    /**
     * Gets the generic router type of the managed router represented by this
     * router descriptor.
     *
     * @return the router type as a <code>String</code>.
     */
    public String getRouterType() {
        return "intelligentServiceEdge";
    }

    /**
     * Gets the router type as would be displayed on the CLI of the managed
     * router represented by this router descriptor.
     *
     * @return the router type as a <code>String</code>.
     */
    public String getRouterTypeToShow() {
        return ROUTER_TYPE_SHOW;
    }

    public void provisionObjects(ServiceActivationPoint sap,
        RouterSettings routerSettings) throws RouterException {
        if (debugLog.isActive()) {
            debugLog.println("provisioning objects for SAP: " + sap);
        }
        ProvisioningSet set = provisionDefaultPolicy(sap,
            new ISEProvisioningContext(stateStore2.getSessionStore(), provisioningIdFactory));
        // A null result is replaced by an empty set, so the SAP always has a provisioning set
        // stored with its state.
        if (set == null) {
            set = new EmptyProvisioningSet();
        }
        InterfaceSession session = sap.getInterfaceSession();
        // set this provisioning set to the IfaceSession now so we store them
        // with the state information
        session.setProvisioningSet(set);
        // The set is attached before getOpaqueState so that the stored record includes it.
        RouterSerializable handle = storeState(session.getOpaqueState(),
            routerSettings);
        session.setStateHandle(handle);
        synchronized (this) {
            sapProvisioningSets.put(sap, set);
        }
    }

    public void provisionObjects(ServiceSession session,
        RouterSettings routerSettings) throws RouterException {
        if (debugLog.isActive()) {
            debugLog.println("provisioning objects for service session: "
                + session.getServiceName() + ':' + session.getSessionName());
        }
        PolicyManager policyEngine = Main.getPolicyEngine();
        ISEProvisioningContext context = new ISEProvisioningContext(stateStore2.getSessionStore(),
            provisioningIdFactory);
        AAAProvisioningSet policies = null;
        try {
            policies = (AAAProvisioningSet) policyEngine.getProvisioningSet(session,
                this, context);
            // A null set is an error here with code 5, unlike the SAP variant, which falls back to
            // an empty set.
            if (policies == null) {
                throw new RouterException("null provisioning set"
                    + " retrieved", 5);
            }
        } catch (SSG_Exception e) {
            throw new RouterException("failed to create provisioning set due to "
                + e, 5, e);
        }
        session.setProvisioningSet(policies);
        installServicePolicy(session);
        // Pending objects are persisted only after installServicePolicy has returned without an
        // exception.
        context.persistPending();
        RouterSerializable handle =
            storeState(session.getOpaqueState(),
                routerSettings);
        session.setStateHandle(handle);
        SapLciBinding pap = session.getPAP();
        DiameterSession radiusSession = (DiameterSession) pap.getSap().getICC();
        synchronized (this) {
        	// Each PAP keeps a list of provisioning sets, created on first use. The
        	// service-session update relies on this list being present.
        	List sets = (List) papProvisioningSets.get(pap);
        	if (sets == null) {
        		sets = new LinkedList();
        		papProvisioningSets.put(pap, sets);
        	}
        	sets.add(policies);
        }
    }

    public void updateProvisioningObjects(ServiceActivationPoint sap,
                    RouterSettings routerSettings) throws RouterException {

        if (debugLog.isActive()) {
            debugLog.println("updating provisioned objects for SAP: " + sap);
        }
        // first retrieve the  new information and compare
        ISESession iseSession = (ISESession) sap.getICC();
        PolicyManager policyEngine = Main.getPolicyEngine();
        ISEProvisioningContext context = null;

        AAAProvisioningSet oldSet = null;
        ProvisioningSet provisioningSet;

        try {
            oldSet = (AAAProvisioningSet)
                sapProvisioningSets.get(sap);

            if (debugLog.isActive()) {
                debugLog.println("old provisioning set: " + oldSet);
            }

            // The instanceof test also rejects a missing (null) entry.
            if (!(oldSet instanceof AAAProvisioningSet)) {
                throw new RouterException("no valid existing provisioning set"
                    + " retrieved for update: " + sap,
                    5);
            }

            // create a new context here to include the builders for all the new
            // objects
            context =
                new ISEProvisioningContext(stateStore2.getSessionStore(),
                    provisioningIdFactory);

            // Now get the changes to the session
            try {
                provisioningSet = (AAAProvisioningSet) policyEngine.getProvisioningSet(sap,
                    this, context);
            } catch (Exception e) {
                RouterException re = new RouterException("Failed to create" +
                    " provisioning set due to " + e);
                re.initCause(e);
                throw re;
            }

            if (debugLog.isActive()) {
                debugLog.println("new provisioning set: " + provisioningSet);
            }

            // A set of another type has already failed the cast inside the try above, so only null
            // reaches this fallback.
            if (!(provisioningSet instanceof AAAProvisioningSet)) {
                errorLog.println("no valid new provisioning set"
                    + " retrieved for update: " + sap
                    + ". Using EmptyProvisioningSet.");
                provisioningSet = new EmptyProvisioningSet();
            }

            // No PPR is sent when nothing changed. The finally block still clears the session's
            // pending removes and installs.
            if (oldSet.equals(provisioningSet)) {
                if (debugLog.isActive()) {
                    debugLog.println("Policies remain unchanged: "
                                    + "nothing to do");
                }
                return;
            }

            // The removal of the old policies and the install of the new ones go out together in
            // one PPR.
            if (pprChannel != null) {
                JuniperPolicyRemove policyRemove = buildPolicyRemove(oldSet);
                if (policyRemove != null) {
                    // save policy removal to be sent with the PPR
                    iseSession.addPolicyRemove(policyRemove);
                }
                JuniperPolicyInstall policyInstall = null;
                if(provisioningSet instanceof AAAProvisioningSet) {
                    policyInstall = buildPolicyInstall(
                        (AAAProvisioningSet) provisioningSet);
                }
                if (policyInstall != null) {
                    // save policy install to be sent with the PPR
                    iseSession.addPolicyInstall(policyInstall);
                }
                try {
                    numberReauths++;
                    // set the sessions to indicate that a PPA response is pending
                    iseSession.setCancelPending(true);
                    // have to create a holding object that we can track the
                    // response on right here...
                    PendingReply pendingReauth = new PendingReply();
                    // add hold to the cache so the response processor can find it
                    synchronized (pendingPprMap) {
                        // The reply holder is registered under the diameter session id before
                        // sending, so the response handler can find it even if the reply comes at
                        // once.
                        pendingPprMap.put(iseSession.getSessionId(),
                                pendingReauth);
                    }
                    if (pprChannel.sendPolicyPpr((Object) iseSession)) {
                        // did the send - now wait for a moment
                        long tnow = System.currentTimeMillis();
                        // record the time after which we'll expect no reply
                        long ttimeout = tnow + (getPprTimeoutSeconds() * 1000L * 2);
                        // The wait lasts up to twice the PPR timeout, and the remainder is
                        // recomputed after each wakeup. For example, a 15 second timeout gives
                        // 30000 ms.
                        synchronized (pendingReauth) {
                            long twait = 0;
                            // wait for the response to come in or for time to
                            // run out
                            while (pendingReauth.response == null &&
                                (twait = ttimeout -
                                System.currentTimeMillis()) > 0) {
                                try {
                                    pendingReauth.wait(twait);
                                } catch (InterruptedException e) {
                                    infoLog.println("waiting interrupted", e);
                                }
                            }
                            // either the wait timed out or the reply arrived
                        }
                        msgHandleTotal += System.currentTimeMillis() - tnow;
                        PolicyPprMessage.Result result =
                            (PolicyPprMessage.Result) pendingReauth.response;
                        // remove the reference no longer required
                        synchronized (pendingPprMap) {
                            pendingPprMap.remove(iseSession.getSessionId());
                        }
                        // A timeout is reported as a transient failure.
                        if (result == null) { // ppr timed out
                            infoLog.println("router driver for '"
                                + routerName
                                + "' timing out PPR for default policy modification: "
                                + iseSession.getSessionId());
                            ++numberMsgTimeouts;
                            RouterException re = new RouterException(
                                "timed-out PPR");
                            re.setTransient(true);
                            throw re;
                        }
                        int code = result.getCode();
                        // A partial failure is compensated. If only the removal failed, the new
                        // policies are removed again; if only the install failed, the old ones are
                        // reinstalled. The compensating PPR's reply is not awaited, and the error
                        // is thrown for every non-zero code, marked transient only for code 1.
                        if (code != 0) {
                            if(result.isRemovePolicyFailed()
                                && !result.isInstallPolicyFailed()
                                && (provisioningSet instanceof
                                    AAAProvisioningSet)) {
                                // clear any remaining ppr operations!
                                iseSession.clearPolicyRemoves();
                                iseSession.clearPolicyInstalls();
                                // send PPR to undo the install
                                policyRemove = buildPolicyRemove(
                                    (AAAProvisioningSet) provisioningSet);
                                if (policyRemove != null) {
                                    iseSession.addPolicyRemove(policyRemove);
                                }
                                pprChannel.sendPolicyPpr((Object) iseSession);
                            } else if (!result.isRemovePolicyFailed()
                                && result.isInstallPolicyFailed()) {
                                // clear any remaining ppr operations!
                                iseSession.clearPolicyRemoves();
                                iseSession.clearPolicyInstalls();
                                // send PPR to undo the removal
                                policyInstall = buildPolicyInstall(oldSet);
                                if (policyInstall != null) {
                                    iseSession.addPolicyInstall(policyInstall);
                                }
                                pprChannel.sendPolicyPpr((Object) iseSession);
                            }
                            // throw the exception so the failed update gets
                            // reported !
                            RouterException se = new RouterException(result.getReason());
                            if (code == 1) {
                                se.setTransient(true);
                            }
                            throw se;
                        }
                    } else {
                        // A PPR that could not be sent fails the update without waiting.
                        synchronized (pendingPprMap) {
                            pendingPprMap.remove(iseSession.getSessionId());
                        }
                        throw new RouterException("aborted PPR");
                    }
                } finally {
                    // make sure cancelPending flag does
                    // not stay set
                    iseSession.setCancelPending(false);
                }
            }
            // put the new provisioned objects into the SAP
            InterfaceSession session = sap.getInterfaceSession();
            // The commit order is: attach the new set, rewrite the stored state so it includes the
            // new set, persist the new objects, delete the old set's objects, and update the map
            // last.
            session.setProvisioningSet(provisioningSet);
            // save state after everything else is done
            updateState(session.getStateHandle(),
                    session.getOpaqueState(),
                    routerSettings);
            // persist all recent activity
            context.persistPending();
            // get the old opaque objects and remove them from the table
            removeProvisionedObjects(oldSet);
            // update the provisioning set
            synchronized (this) {
            	sapProvisioningSets.put(sap, provisioningSet);
            }
        } catch(SSG_Exception sse) {
            throw new RouterException("Failed to update provisioning set due"
                + " to " + sse, 5, sse);
        } finally {
            // remove all updates
            iseSession.clearPolicyRemoves();
            iseSession.clearPolicyInstalls();
        }
    }

    public void updateProvisioningObjects(ServiceSession session,
                   RouterAccountingHolder routerAccountingHolder,
                   RouterSettings routerSettings) throws RouterException {

        if (debugLog.isActive()) {
            debugLog.println("updating provisioned objects for service"
                + " session: " + session.getServiceName() + ':'
                + session.getSessionName());
        }
        // first retrieve the  new information and compare
        AccountingData2 acctActual = null;
        ISESession iseSession = (ISESession)
            session.getPAP().getSap().getICC();
        PolicyManager policyEngine = Main.getPolicyEngine();
        ISEProvisioningContext context = null;

        AAAProvisioningSet oldSet = null;
        AAAProvisioningSet newSet;

        try {
            oldSet = (AAAProvisioningSet)
                session.getProvisioningSet();

            if (debugLog.isActive()) {
                debugLog.println("old provisioning set: " + oldSet);
            }

            // An empty old set is rejected as well.
            if(oldSet == null
                || !(oldSet instanceof AAAProvisioningSet)
                || oldSet.isEmpty()) {
                throw new RouterException("no valid existing provisioning set"
                    + " retrieved for update: " + session.getServiceName(),
                    5);
            }

            // create a new context here to include the builders for all the new
            // objects
            context =
                new ISEProvisioningContext(stateStore2.getSessionStore(),
                    provisioningIdFactory);

            // Now get the updated session/service
            try {
                newSet = (AAAProvisioningSet)policyEngine.getProvisioningSet(
                    session, this, context);
            } catch (Exception e) {
                RouterException re = new RouterException("Failed to create" +
                    " provisioning set due to " + e);
                re.initCause(e);
                throw re;
            }

            if (debugLog.isActive()) {
                debugLog.println("new provisioning set: " + newSet);
            }

            // A missing or empty new set fails the update instead of falling back to an empty set.
            if(newSet == null
                || !(newSet instanceof AAAProvisioningSet)
                || newSet.isEmpty()) {
                throw new RouterException(
                    "no valid new provisioning set retrieved for update: "
                    + session.getServiceName(),
                    5);
            }

            if (newSet.equals(oldSet)) {
                if (debugLog.isActive()) {
                    debugLog.println("Policies remain unchanged: "
                        + "nothing to do");
                }
                return;
            }

            if (pprChannel != null) {
                JuniperPolicyRemove policyRemove = buildPolicyRemove(oldSet);
                if (policyRemove != null) {
                    // save policy removal to be sent with the PPR
                    iseSession.addPolicyRemove(policyRemove);
                }
                JuniperPolicyInstall policyInstall = buildPolicyInstall(newSet);
                if (policyInstall != null) {
                    // save policy install to be sent with the PPR
                    iseSession.addPolicyInstall(policyInstall);
                }
                try {
                    numberReauths++;
                    // set the sessions to indicate that a PPA response is pending
                    iseSession.setCancelPending(true);
                    // have to create a holding object that we can track the
                    // response on right here...
                    PendingReply pendingReauth = new PendingReply();
                    // add hold to the cache so the response processor can find it
                    synchronized (pendingPprMap) {
                        // The reply holder is keyed by getRadiusSessionId of the service session,
                        // whereas the SAP variant keys it by the diameter session's getSessionId.
                        pendingPprMap.put(session.getRadiusSessionId(),
                                pendingReauth);
                    }
                    if (pprChannel.sendPolicyPpr(session)) {
                        // did the send - now wait for a moment
                        long tnow = System.currentTimeMillis();
                        // record the time after which we'll expect no reply
                        long ttimeout = tnow + (getPprTimeoutSeconds() * 1000L * 2);
                        synchronized (pendingReauth) {
                            long twait = 0;
                            // wait for the response to come in or for time to
                            // run out
                            while (pendingReauth.response == null &&
                                (twait = ttimeout -
                                System.currentTimeMillis()) > 0) {
                                try {
                                    pendingReauth.wait(twait);
                                } catch (InterruptedException e) {
                                    infoLog.println("waiting interrupted", e);
                                }
                            }
                            // either the wait timed out or the reply arrived
                        }
                        msgHandleTotal += System.currentTimeMillis() - tnow;
                        PolicyPprMessage.Result result =
                            (PolicyPprMessage.Result) pendingReauth.response;
                        // remove the reference no longer required
                        synchronized (pendingPprMap) {
                            pendingPprMap.remove(session.getRadiusSessionId());
                        }
                        if (result == null) { // PPR timed out
                            if (debugLog.isActive()) {
                                debugLog.println("timed-out PPR for service"
                                    + " modification: "
                                    + session.getServiceName() + ':'
                                    + session.getSessionName());
                            }
                            ++numberMsgTimeouts;
                            RouterException re = new RouterException(
                                "timed-out PPR");
                            re.setTransient(true);
                            throw re;
                        }
                        int code = result.getCode();
                        if (code != 0) {
                            if(result.isRemovePolicyFailed()
                                && !result.isInstallPolicyFailed()) {
                                // clear any remaining ppr operations!
                                iseSession.clearPolicyRemoves();
                                iseSession.clearPolicyInstalls();
                                // send PPR to undo the install
                                policyRemove = buildPolicyRemove(newSet);
                                if (policyRemove != null) {
                                    iseSession.addPolicyRemove(policyRemove);
                                }
                                pprChannel.sendPolicyPpr((Object) iseSession);
                            } else if (!result.isRemovePolicyFailed()
                                && result.isInstallPolicyFailed()) {
                                // clear any remaining ppr operations!
                                iseSession.clearPolicyRemoves();
                                iseSession.clearPolicyInstalls();
                                // send PPR to undo the removal
                                policyInstall = buildPolicyInstall(oldSet);
                                if (policyInstall != null) {
                                    iseSession.addPolicyInstall(policyInstall);
                                }
                                pprChannel.sendPolicyPpr((Object) iseSession);
                            }
                            // throw the exception so the failed update gets
                            // reported !
                            RouterException se = new RouterException(result.getReason());
                            if (code == 1) {
                                se.setTransient(true);
                            }
                            throw se;
                        }
                        // Note: the acctActual is left null if the session is
                        // not terminated.
                        if (iseSession.isTerminated()) {
                            // wait until the accounting data of the session
                            // is available or time runs out
                            long syncTimer = 0;
                            // Accounting data is awaited only for a terminated session, and for at
                            // most the fast-sync timeout; 5 seconds gives 5000 ms. The entry is
                            // removed from accountingDataMap when taken, and the producer must
                            // notify on the map's monitor to wake this wait.
                            long acctTimeout = System.currentTimeMillis()
                                + (getFastSyncTimeoutSeconds() * 1000L);
                            synchronized (accountingDataMap) {
                                acctActual = (AccountingData2)
                                    accountingDataMap.remove(
                                        session.getRadiusSessionId());
                                while (acctActual == null
                                    && (syncTimer = acctTimeout
                                        - System.currentTimeMillis()) > 0) {
                                    try {
                                        accountingDataMap.wait(syncTimer);
                                    } catch (InterruptedException e1) {
                                        infoLog.println(
                                            "waiting interrupted", e1);
                                    }
                                    acctActual = (AccountingData2)
                                        accountingDataMap.remove(
                                            session.getRadiusSessionId());
                                }
                            }
                        }
                    } else {
                        synchronized (pendingPprMap) {
                            pendingPprMap.remove(session.getRadiusSessionId());
                        }
                        throw new RouterException("aborted PPR");
                    }
                } finally {
                    // make sure cancelPending flag does
                    // not stay set
                    iseSession.setCancelPending(false);
                }
            }
            session.setProvisioningSet(newSet);
            // save state after everything else is done
            updateState(session.getStateHandle(),
                    session.getOpaqueState(),
                    routerSettings);
            // persist all recent activity
            context.persistPending();
            // get the old opaque objects and remove them from the table
            removeProvisionedObjects(oldSet);
            // update the provisioning set
            synchronized (this) {
                // The list was created by provisionObjects for this PAP, and the old set is
                // swapped for the new one in it.
                List sets = (List) papProvisioningSets.get(session.getPAP());
                sets.remove(oldSet);
                sets.add(newSet);
            }
            // Without accounting data the holder gets an empty AccountingData2, never null.
            routerAccountingHolder.accounting = acctActual != null
                ? acctActual : new AccountingData2();
        } catch(SSG_Exception sse) {
            throw new RouterException("Failed to update provisioning set due"
                + " to " + sse, 5, sse);
        } finally {
            // remove all updates
            iseSession.clearPolicyRemoves();
            iseSession.clearPolicyInstalls();
        }
    }

    public RouterSerializable storeState(byte[] opaqueState,
                    RouterSettings routerSettings) throws RouterException {
        // every time we ask for a state we need to generate a unique ID for it
        ISEStateHandle handle = ISEStateHandle.create(provisioningIdFactory);
        // create an array to hold the data and the tag character
        byte[] data = new byte[opaqueState.length + 1];
        // Tag 0 marks a session-state record for syncSessions. A 5-byte opaque state becomes a
        // 6-byte record with the state at offsets 1 to 5.
        data[0] = 0;
        System.arraycopy(opaqueState, 0, data, 1, opaqueState.length);
        // save the state to the table
        try {
            stateStore2.storeSessionData(handle, data);
            // save the handle to the opaque state
            return handle;
        } catch (SessionStoreException2 e) {
            // A store failure is reported and rethrown as a RouterException that carries only the
            // message.
            scheduleShutdown();
            throw new RouterException(e.getMessage());
        } catch (RouterException e) {
            throw e;
        }
    }

    public void updateState(RouterSerializable handle, byte[] opaqueState,
                    RouterSettings routerSettings) throws RouterException {
        // create an array to hold the data and the tag character
        byte[] data = new byte[opaqueState.length + 1];
        // This uses the same tag-0 layout as storeState, but is written under the caller's
        // existing handle instead of a newly generated id.
        data[0] = 0;
        System.arraycopy(opaqueState, 0, data, 1, opaqueState.length);
        // save the state to the table
        try {
            stateStore2.storeSessionData(handle, data);
        } catch (SessionStoreException2 e) {
            scheduleShutdown();
            throw new RouterException(e.getMessage());
        } catch (RouterException e) {
            throw e;
        }
    }

    /**
     * Sends a synchronization status query request (SRQ) to the
     * diameter server and awaits the reply.
     * @param syncType the synchronization type.
     * @param sessionId if non-null, indicates that the query is for
     * a session; otherwise, a query about all sessions is intended.
     * @return an integer indicating the synchronization type
     * which may be interpreted as follows:
     * <ul>
     * <li>1 for full synchronization</li>
     * <li>2 for fast synchronization</li>
     * <li>3 for full and fast synchronization</li>
     * <li>any other integer for a denied or timed-out request</li>
     * </ul>
     */
    protected int queryAckStatus(int syncType, String sessionId) {
        int rtnStatus = -1;
        incrementNumberPprDeactivations();
        // Only one query can be outstanding at a time, because onSyncResponse fills whichever
        // holder this field points to.
        pendingSyncResponse = new PendingReply();

        // The reply holder is created before the query goes out, so onSyncResponse finds it even
        // when the reply arrives before the wait below starts. The finally block that unblocks the
        // job queue runs only on this branch, after a successful send.
        if (pprChannel.sendSrq(syncType, sessionId)) {
            // the message is sent; now wait for the response
            try {
                // now wait until we get an ACK or time runs out
                long tnow = System.currentTimeMillis();
                // The deadline is twice the PPR timeout, in milliseconds, and the 1000L keeps the
                // product in long arithmetic. For example, a 10 second PPR timeout gives a 20000
                // ms wait.
                long ttimeout = tnow + (getPprTimeoutSeconds() * 1000L * 2);
                synchronized (pendingSyncResponse) {
                    // The remaining time is recomputed on every pass. A spurious wakeup or an
                    // interrupt therefore resumes waiting for what is left of the deadline, and an
                    // interrupt never ends the wait early.
                    long twait = 0;
                    // wait for the response to come in or for time to
                    // run out
                    while (pendingSyncResponse.response == null
                        && (twait = ttimeout - System.currentTimeMillis()) > 0) {
                        try {
                            pendingSyncResponse.wait(twait);
                        } catch (InterruptedException e) {
                            infoLog.println("waiting interrupted", e);
                        }
                    }
                    // either the wait timed out or the reply arrived
                }
                msgHandleTotal += System.currentTimeMillis() - tnow;
                // The field is cleared once the wait is over, so onSyncResponse drops any reply
                // that arrives after the deadline.
                BaseReplyHandler.ReplyResult reply = null;
                synchronized (pendingSyncResponse) {
                    reply =
                        (BaseReplyHandler.ReplyResult) pendingSyncResponse.response;
                }
                // done waiting so cleanup the pending entry
                pendingSyncResponse = null;
                // sort the results out
                if (reply != null) { // no timeout
                    // Code 0 is an acknowledgement. For a single-session query the result is 2
                    // only if the reply names the same session, otherwise -1.
                    if (reply.getCode() == 0) {
                        if(sessionId != null) {
                            // the query was for a single session
                            rtnStatus = sessionId.equals(
                                ((SrReplyHandler.SyncReplyResult) reply).getSessionId()) ?
                                    2 : -1;
                        } else {
                            // in this case we care about the type of synchronization
                            // ACK'ed
                            rtnStatus =
                                ((SrReplyHandler.SyncReplyResult)reply).getSyncType();
                            if(debugLog.isActive()) {
                                debugLog.println("SRQ for '" + routerName
                                    + "' is responded with sync type '"
                                    + rtnStatus + '\'');
                            }
                            // A full (1) or full-and-fast (3) acknowledgement discards all driver
                            // state right here, before the caller sees the status. That runs
                            // notifyUnconnected, sets syncRequired and leaves the driver
                            // unconnected. If a sync is already scheduled or running, the status
                            // is forced to -1 so the caller does nothing more.
                            if (rtnStatus == 1
                                || rtnStatus == 3) {
                                if (detached || syncRequired || syncInProgress) {
                                    // discarding states has been scheduled so leave
                                    if(debugLog.isActive()) {
                                        debugLog.println("ignore the SRR"
                                            + " since synchronization is"
                                            + " already underway");
                                    }
                                    rtnStatus = -1;
                                } else {
                                    discardAllStates();
                                }
                            }
                        }
                    } else { // was NAK'ed or invalid message
                        if(debugLog.isActive()) {
                            debugLog.println("SRQ for '"+routerName+"' is denied or timed-out by"+
                                " the diameter server");
                        }
                        // a failure with code 3 for the queried session is
                        // reported as -2
                        if(sessionId != null
                            && sessionId.equals(
                                ((SrReplyHandler.SyncReplyResult) reply).getSessionId())
                            && reply.getCode() == 3) {
                            rtnStatus = -2;
                        }
                    }
                } else {
                    infoLog.println("timed-out SRQ on router driver for '"
                        + routerName + '\'');
                    ++numberMsgTimeouts;
                    // leave status at -1
                }
            } finally {
                // regardless of what happened now the runloop needs to be
                // unblocked
                MessageDispatcher.getInstance().
                    unblockJobQueue(this);
            }
        }
        // pass back whatever happened
        return rtnStatus;
    }

    public void onSyncResponse(BaseReplyHandler.ReplyResult result) {
        // just wake up whoever is waiting - it may have timed out so
        // this pendingSyncResponse may not be present
        PendingReply pending = pendingSyncResponse;
        if (pending != null) {
            // The response is set and notified under the holder's monitor, which pairs with the
            // wait loop in queryAckStatus. A single notify is enough because only the thread that
            // created a holder waits on it.
            synchronized (pending) {
                pending.response = result;
                pending.notify();
            }
        } else {
            infoLog.println("timed-out SRR. Ignore it.");
        }
    }

    public void addPendingPolicyRemoval(Long policyId, ISESession session) {
        synchronized (pendingPolicyRemovals) {
            pendingPolicyRemovals.put(policyId, session);
        }
    }

    public void addUnsyncedSession(ISESession session) {
        synchronized (unsyncedSessions) {
            unsyncedSessions.add(session);
        }
    }

    /**
     * Indicates whether (full) synchronization is in progress.
     * @return <code>true</code> if synchronization is in progress;
     * <code>false</code> otherwise.
     */
    public boolean isSyncInProgress() {
        return syncInProgress;
    }

    /**
     * Indicates whether full synchronization is needed - the router
     * driver is still waiting to obtain the go ahead from the diameter
     * server.
     * @return <code>true</code> if synchronization is required;
     * <code>false</code> otherwise.
     */
    public boolean isSyncRequired() {
        return syncRequired;
    }

    /**
     * Gets the size of the message dispatcher's queue for this router.
     * @return the queue size.
     */
    public int getSessionCount() {
        return MessageDispatcher.getInstance().getQueueSize(routerName);
    }

    /**
     * Removes the provisioned objects of the given set from the state store.
     * @param set the provisioning set
     */
    protected void removeProvisionedObjects(ProvisioningSet set) {
        if(set == null) {
            return;
        }
        List list = set.getProvisioningIds();
        // Each id is removed separately, and a failure is logged without stopping the rest. A null
        // set does nothing.
        for(Iterator i = list.iterator(); i.hasNext(); ) {
            ISEProvisioningId ptr = (ISEProvisioningId) i.next();
            try {
                stateStore2.getSessionStore().remove(ptr.getId());
            } catch (Exception e) {
                errorLog.println("Problem removing ProvisionedObjects: " + e);
            }
        }
    }

    /**
     * Performs resource clean-up during router driver shutdown.
     */
    protected void releaseResources() {
        super.releaseResources();
        // The state is reset without notifying listeners, unlike notifyUnconnected.
        connectionState = STATE_UNCONNECTED;
        if(debugLog.isActive()) {
            debugLog.println("router driver[" + routerName +
                "] became unconnected.");
        }
    }

    /**
     * Always returns false.
     */
    public boolean activateService(String sapName, String interfaceName,
        ServiceSession session) {
        return false;
    }

    /**
     * @return the maximum session count, <code>Integer.MAX_VALUE</code>.
     */
    public int getMaxSessions() {
        return Integer.MAX_VALUE;
    }

    /**
     * @return the maximum session count per interface,
     * <code>Integer.MAX_VALUE</code>.
     */
    public int getMaxSessionsPerInterface() {
        return Integer.MAX_VALUE;
    }

    /**
     * Records a service session in the policy-name->service-session map
     * of its diameter session.
     *
     * @param session
     *            the newly created session that is associated with this
     *            router.
     */
    public void addSession(RouterStateHolder session) {
        if (session instanceof ServiceSession) {
            if (debugLog.isActive()) {
                debugLog.println("updating the policy-name->"
                    + "service-session map");
            }
            String policyName;
            ISESession iseSession = null;
            try {
                iseSession = (ISESession)
                    ((ServiceSession) session)
                        .getPAP().getSap().getICC();
                if (debugLog.isActive()) {
                    debugLog.println("session object session id: "
                        + iseSession.getSessionId());
                }
                policyName = getDefaultPolicyName(
                    (AAAProvisioningSet)
                    ((ServiceSession) session)
                    .getProvisioningSet());
                if (debugLog.isActive()) {
                    debugLog.println("policy name: " + policyName);
                }
                // Service sessions are grouped per diameter session id and keyed by default policy
                // name. A second session with the same policy name replaces the first.
                synchronized(serviceSessionMap) {
                	Map services = (Map) serviceSessionMap.get(iseSession.getSessionId());
                	if (services == null) {
                		services = new HashMap();
                	}
                	services.put(policyName, session);
                	serviceSessionMap.put(iseSession.getSessionId(), services);
                }
            } catch (Exception e) {
                errorLog.println("exception updating the"
                    + " policy-name->service-session map", e);
            }
        }
    }

    /**
     * Initialize the state of this class. Should be called by the constructors.
     */
    private final void initState() {
        // start with no response
        pendingSyncResponse = null;
        pendingPolicyRemovals = new HashMap();
        unsyncedSessions = new HashSet();
        connectionState = STATE_UNCONNECTED;
        dormantTimer = null;
        syncInProgress = false;
        syncRequired = false;
    }


    /**
     * Create an RouterDriver instance
     *
     * @param localPart the name of the driver, of the form name@domain
     * @param props
     * @param roleProcessorConf
     * @param driverConfiguration
     */
    public IseRouterDriver(String localPart, Properties props,
        Properties roleProcessorConf, ISEDriverManager driverConfiguration) {
        super(localPart, props, roleProcessorConf, driverConfiguration);
        // initState creates pendingPolicyRemovals and unsyncedSessions, so it must run before any
        // method uses them.
        initState();
        // The string is split at the first '@', so "gold:east@dom" gives localPart "gold:east" and
        // domain "dom". Without an '@' both stay null, and the policy name and qualifier then both
        // read "default".
        int idx =  localPart.indexOf("@");
        this.localPart = (idx < 0) ? null : localPart.substring(0, idx);
        this.domain = (idx < 0) ? null : localPart.substring(idx + 1);
    }

    /**
     * Manages the transition to unconnected state for the ISE/router/driver.
     */
    private static class DormantTimer extends TimerJob {
        /** the owning IRD */
        private IseRouterDriver driver;
        /** the expiration flag */
        private boolean expired;
        /**
         * Indicates if the timeout has been reached. If so, the router driver
         * goes to unconnected state immediately at the next fast-sync failure.
         * @return <code>true</code> if timed out; <code>false</code> otherwise.
         */
        boolean isExpired() {
            return expired;
        }
        /**
         * Sets the expiration boolean flag.
         * @param expired if <code>true</code>, indicates expiration
         * of timer.
         */
        void setExpired(boolean expired) {
            this.expired = expired;
        }
        /** Cancels this timer and releases the driver. */
        public synchronized boolean cancel() {
            boolean b = super.cancel();
            // allow the driver to be GCed
            driver = null;
            return b;
        }
        /** Initializes this object's expired flag. */
        private final void resetExpired() {
            expired = false;
        }
        /**
         * Creates a new dormant connecter timer object.
         * @param exec the <code>Executor</code> used for running
         * the timer job.
         * @param ird the connection/router/driver being driven.
         */
        DormantTimer(Executor exec, final IseRouterDriver ird) {
            super(exec);
            resetExpired();
            driver = ird;
            setJob(new Runnable() {
                public final void run() {
                    IseRouterDriver iseDriver = null;
                    // The driver is read under the timer's monitor, which pairs with the
                    // synchronized cancel. A job that starts after cancel has returned sees null
                    // and does nothing.
                    synchronized (DormantTimer.this) {
                        iseDriver = driver;
                    }
                    if (iseDriver != null) {
                        // only while a fast sync is under way is the
                        // router driver kept alive; in all other states
                        // the router is brought down
                        if (iseDriver.getConnectionState() == STATE_FAST_SYNC) {
                            setExpired(true);
                        } else {
                            iseDriver.notifyUnconnected();
                        }
                    }
                }
            });
        }
    }
}
