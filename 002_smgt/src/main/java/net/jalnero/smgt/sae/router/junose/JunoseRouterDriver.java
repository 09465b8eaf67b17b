package net.jalnero.smgt.sae.router.junose;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import net.jalnero.smgt.lib.async.AsyncTimerTask;
import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.lib.util.IpAddressUtil;
import net.jalnero.smgt.lib.util.SAEObjectXMLHelper;
import net.jalnero.smgt.policy.po.PolicySimProvisioningContext;
import net.jalnero.smgt.policy.po.ProvisioningSet;
import net.jalnero.smgt.policy.po.junose.JunoseProvisioningSet;
import net.jalnero.smgt.sae.Main;
import net.jalnero.smgt.sae.accounting.AccountingData2;
import net.jalnero.smgt.sae.cops.Context;
import net.jalnero.smgt.sae.cops.DecisionFlags;
import net.jalnero.smgt.sae.cops.Handle;
import net.jalnero.smgt.sae.cops.NamedDecision;
import net.jalnero.smgt.sae.cops.Reason;
import net.jalnero.smgt.sae.cops.ReportType;
import net.jalnero.smgt.sae.cops.transport.COPSDecoder;
import net.jalnero.smgt.sae.cops.transport.COPSEncoder;
import net.jalnero.smgt.sae.cops.transport.COPSObject;
import net.jalnero.smgt.sae.cops.transport.COPSTransportException;
import net.jalnero.smgt.sae.copspr.COPSPRCodec;
import net.jalnero.smgt.sae.copspr.COPSPRContent;
import net.jalnero.smgt.sae.copspr.COPSPRException;
import net.jalnero.smgt.sae.copspr.COPSPRObject;
import net.jalnero.smgt.sae.copspr.EncodedPRIData;
import net.jalnero.smgt.sae.copspr.ErrorPRID;
import net.jalnero.smgt.sae.copspr.GlobalProvisioningError;
import net.jalnero.smgt.sae.copspr.PRCProvisioningError;
import net.jalnero.smgt.sae.copspr.PRID;
import net.jalnero.smgt.sae.copspr.ber.BaseEntry;
import net.jalnero.smgt.sae.copspr.ber.COPS_PR_SPPI.Unsigned32;
import net.jalnero.smgt.sae.copspr.ber.COPS_PR_SPPI_TC.Prid;
import net.jalnero.smgt.sae.copspr.ber.Enumeration;
import net.jalnero.smgt.sae.copspr.ber.FRAMEWORK_PIB.FrwkReferenceEntry;
import net.jalnero.smgt.sae.copspr.ber.JUNOSe_IP_PIB.JunoseIpInterfaceEntry;
import net.jalnero.smgt.sae.copspr.ber.JUNOSe_IP_PIB.JunoseIpReplicationEntry;
import net.jalnero.smgt.sae.plugin.TrackingPluginEventPublisher;
import net.jalnero.smgt.sae.policy.PolicyManager;
import net.jalnero.smgt.sae.router.InterfaceSession;
import net.jalnero.smgt.sae.router.RouterAccountingHolder;
import net.jalnero.smgt.sae.router.RouterDriver;
import net.jalnero.smgt.sae.router.RouterException;
import net.jalnero.smgt.sae.router.RouterSerializable;
import net.jalnero.smgt.sae.router.RouterSettings;
import net.jalnero.smgt.sae.router.RouterStateHolder;
import net.jalnero.smgt.sae.router.SapLciBinding;
import net.jalnero.smgt.sae.router.ServiceActivationPoint;
import net.jalnero.smgt.sae.router.junose.state.ClientState;
import net.jalnero.smgt.sae.router.junose.state.Atom;
import net.jalnero.smgt.sae.router.junose.state.FloatingProvisioningContext;
import net.jalnero.smgt.sae.router.junose.state.InterfaceServiceActivationPoint;
import net.jalnero.smgt.sae.router.junose.state.InterfaceUserState;
import net.jalnero.smgt.sae.router.junose.state.JunoseInterfaceContext;
import net.jalnero.smgt.sae.router.junose.state.SharedContext;
import net.jalnero.smgt.sae.router.junose.state.StateEntryHolder;
import net.jalnero.smgt.sae.router.junose.state.Transaction;
import net.jalnero.smgt.sae.session.RouterLoginSession;
import net.jalnero.smgt.sae.session.ServiceSession;
import net.jalnero.smgt.sae.session.SessionException;
import net.jalnero.smgt.sae.session.UserSession;
import net.jalnero.smgt.sae.sessionStore.SessionStoreFactory;
import net.jalnero.smgt.sae.util.HostUtil;
import net.jalnero.smgt.sae.util.SSG_Exception;

/**
 * Implements router drivers for JUNOSe routers.
 * Some methods are called directly from COPS handler threads and therefore need care with synchronization.
 */
public class JunoseRouterDriver extends AbstractRouterDriver {

    /**
     * Decision flags for installing PRIs
     */
    private static final DecisionFlags installFlags = new DecisionFlags((short) 1, (short) 1);

    /**
     * Decision flags for removing PRIs
     */
    private static final DecisionFlags removeFlags = new DecisionFlags((short) 2, (short) 1);

    /**
     * Decision flags for null decisions
     */
    private static final DecisionFlags nullFlags = new DecisionFlags((short) 0, (short) 1);

    /**
     * Decision flags for collecting accounting
     */
    private static final DecisionFlags accountingFlags = new DecisionFlags((short) 3, (short) 1);

    /**
     * Decision flags for request-state decisions
     */
    private static final DecisionFlags requestStateFlags = new DecisionFlags((short) 2, (short) 2);

    /**
     * The context object all decisions this driver produces will have
     */
    private static final Context contextObject = new Context(8);

    /**
     * The byte representation of 0.0.0.0
     */
    private static final byte [] zeroIp = new byte[4];

    /**
     * The handle of the router as a whole
     */
    Handle routerHandle;

    /**
     * When the replicator was last created
     */
    private Date replicatorCreatedTime;

    /**
     * The policy context holding this router driver's installed policies and sessions
     */
    private SharedContext policyContext;

    /**
     * The state synchronizer that orchestrates the synchronization
     */
    private StateSynchronizer stateSync;

    /**
     * The pending work cache used while state synchronization is in progress
     */
    private PendingStateMap syncCache;

    /**
     * The blocking transaction held during fast resync
     */
    private Transaction fastResyncTransaction;

    /**
     * Whether this driver acts as the active instance
     */
    private boolean active;

    /**
     * The replicator of this driver, if any
     */
    private Replicator replicator;

    /**
     * Whether a replicator is already present
     */
    private boolean replicatorPresent;

    /**
     * Install atoms of decisions that have not been answered yet
     */
    private Map dirtyInstallAtoms;

    /**
     * Remove atoms of decisions that have not been answered yet
     */
    private Map dirtyRemoveAtoms;

    /**
     * Increasing counter of dirty records
     */
    private int dirtySequence;

    /**
     * Count of errors during resync
     */
    private int resyncErrorCount;

    /**
     * Set to true when state synchronization has started
     */
    private boolean stateSyncStarted;

    /**
     * Whether state synchronization has completed
     */
    volatile boolean stateSyncComplete;

    /**
     * Prepares the driver to accept state information from the router
     * @param	nasIp		the NAS address reported by the router
     * @param	fastResync	if true indicates the state synchronization request should specify fast resync
     */
    final protected void startConnection (final String nasIp, boolean fastResync) {
        // local decides whether the router is asked for its state (false) or the synchronizer
        // starts without asking it (true), and replicateFlag is handed to the synchronizer; both
        // must be settled before the session store and synchronizer are set up below.
        boolean local = false;
        boolean replicateFlag = false;

        // A fast resync first begins a blocking transaction on the policy context and keeps it in
        // fastResyncTransaction; clearPAPs finishes it once synchronization ends, so other
        // transactions queue until then, and fast resync always counts as local. Otherwise local
        // holds when the reported NAS address equals this host's local address and the policy
        // context supports fast resync, or when the driver is already active; Java precedence
        // groups the first two conditions before the or.
        if (fastResync == true) {
            try {
                // Blocks other transactions until the synchronization request has been handled
                fastResyncTransaction = transactionManager.beginTransaction();
                fastResyncTransaction.setTarget(policyContext);
                local = true;
            } catch (final InterruptedException e) {
                errorLog.println("Failed to start blocking transaction " + e);
                shutdown(new COPSTransportException("Failed to handle router reconection:" + e.getMessage()));
                return;
            }

        } else
            local = getLocalIp().equals(nasIp) && isFastResyncEnabled() || active;

        // The all-ones NAS address switches the driver into active mode; in that case no session
        // store is chosen and no router SAP is created here.
        if ("255.255.255.255".equals(nasIp))
            active = true;
        else {
            // A non-local connection takes the master session store for this router name. A local
            // connection on a driver that was active takes the master store as well, installs it
            // as the policy context's state wrapper, leaves active mode, asks for replication and
            // registers the router SAP; a local connection on an inactive driver keeps its current
            // store.
            if (local == false)
                sessionStore = SessionStoreFactory.getMasterStore (getRouterName(), config);
            else if (active) {
                sessionStore = SessionStoreFactory.getMasterStore (getRouterName(), config);
                policyContext.setStateWrapper(sessionStore);
                active = false;
                replicateFlag = true;

                // createRouterContext throws an AssertionError when a "Router" SAP already exists,
                // so this branch relies on none being registered yet; the new SAP is bound to an
                // interface user state built from its own context.
                final InterfaceServiceActivationPoint iSap = createRouterContext();
                updatePAP(new SapLciBinding(iSap, new InterfaceUserState(iSap.getICC(), contextRegistry.getContextOf(iSap))));
            }
        }

        infoLog.println("Initiating state synchronization");

        // Each connection gets a fresh synchronizer and pending-state map; getPendingWork returns
        // syncCache for as long as isStateSyncInProgress reports true, so work queued during
        // synchronization lands in this map instead of the base cache.
        stateSync = new StateSynchronizer (driverRegistry, contextRegistry, this, jobQueue, clientType);
        syncCache = new PendingStateMap();
        try {
            // Only the non-local path sends a synchronize-state request to the router; in local
            // mode no request is sent and stateSyncStarted is set directly, which lets
            // handleUnknownTarget act from this point.
            if (local == false)
                sendSynchronizeState(clientType, null);
            else
                stateSyncStarted = true;

            stateSync.startSync(local, replicateFlag);

        } catch (final COPSTransportException e) {
            this.errorLog.println("Failed to request state synchronization from router due to: " + e + "; shutting down driver");
            this.shutdown(e);
            return;
        }

        // With fast resync the caller then waits for the transaction manager to report idle while
        // the blocking transaction begun above is still held; an interruption of this wait shuts
        // the driver down.
        if (fastResync == true) {
            try {
                transactionManager.awaitIdle();
            } catch (final InterruptedException e) {
                shutdown(new COPSTransportException(e.getMessage()));
            }
        }
    }

    protected String getLogPrefix () {
        return "JunosERouterDriver";
    }
    
    /**
     *
     * @see net.jalnero.smgt.sae.router.junose.AbstractRouterDriver#canBeDormant()
     */
    @Override
    protected boolean canBeDormant () {
        // Dormancy needs fast-resync support in the policy context, and then either a policy
        // context that holds sessions, or an active driver whose synchronization has completed;
        // with no policy context the first test fails and the answer is false.
        return isFastResyncEnabled() 
            && (isStateReady() 
                    || (active && stateSyncComplete));
    }
    
    /**
     *
     * @see net.jalnero.smgt.sae.router.junose.AbstractRouterDriver#cleanupState()
     */
    @Override
    protected void cleanupState () {
        // Cleanup is delegated to becomeDormant with both flags false and a keep-alive failure as
        // cause, unlike the true/true calls messageArrived uses for malformed or unexpected
        // messages.
        becomeDormant (false, false, new COPSTransportException("keep alive failure"));
    }

    /**
     * Gets the router type
     */
    public String getRouterType () {
        return "junose";
    }

    /**
     * Returns the router type to show.
     * @return the router type to show.
     */
    public String getRouterTypeToShow() {
        return "junose";
    }

    /**
     * Casts <code>this</code> to {@link RouterDriver}.
     */
    public RouterDriver getImplClass () {
        return this;
    }

    public String getRouterVersion () {
        // Before assignPolicyContext has run there is no policy context, and the version is
        // reported as the text "N/A".
        return policyContext != null ? policyContext.getSwVersion() : "N/A";
    }

    /**
     * Gets tranport router.
     * @return the tranport router
     */
    public String getTransportRouter () {
        // Unlike getRouterVersion, this returns null rather than a placeholder when no policy
        // context has been assigned yet.
        return policyContext != null ? policyContext.getTransportVersion() : null;
    }

    /**
     * Create the initial provisioning for the supplied {@link ServiceActivationPoint}. While processing the necessary
     * decisions are installed and the session state is handled internally.
     * @param	pap							the service activation point to provision
     * @param	settings					the router settings associated with the router on which we will provision
     * @throws	RouterException				if the provisioning fails
     */
    public void provisionObjects (final ServiceActivationPoint pap, final RouterSettings settings) throws RouterException {
        // Every public provisioning and state method starts with this guard: while synchronization
        // runs the call fails at once with a RouterException built with the true flag and error
        // code 9, before any lock, timer or transaction is touched.
        if (this.isStateSyncInProgress()) {
            final RouterException ex = new RouterException("State synchronization still in progress", true);
            ex.setErrorCode(9);
            throw ex;
        }

        if (this.debugLog.isActive())
            this.debugLog.println("Provisioning default objects for SAP " + pap);

        try {
            // The per-thread timer is started only when idle, so a timer already running for an
            // enclosing operation keeps its original start; a null timer disables all timing steps
            // below.
            final JobTimings timer = this.getThreadTimer();
            if (timer != null && timer.isIdle())
                timer.start("");
            // The cast requires an InterfaceServiceActivationPoint; locking on the SAP serializes
            // this method with the other provisioning and removal methods on the same interface,
            // which lock the same object.
            final InterfaceServiceActivationPoint sap = (InterfaceServiceActivationPoint) pap;
            synchronized (sap) {
                final ClientState state = this.contextRegistry.getContextOf(sap);
                // A context whose state can be released counts as deleted, so provisioning stops
                // before a provisioning context or transaction exists.
                if (state.canRelease())
                    throw new RouterException("Context is deleted");

                // The floating provisioning context is handed to the policy engine, which may
                // start a transaction through it while building the set; ctx.isStarted tells the
                // failure path whether there is a transaction to undo.
                final FloatingProvisioningContext ctx = this.policyContext.createContext(sap);
                PolicyManager engine = null;
                JunoseProvisioningSet jset = null;
                engine = Main.getPolicyEngine();
                if (timer != null) {
                    timer.startPolicyEngine();
                    ctx.setTimer(timer);
                }

                try {
                    // The engine's result is cast to the JUNOSe set type; the set's contents
                    // decide whether objects are installed or a NULL decision is sent.
                    jset = (JunoseProvisioningSet) engine.getProvisioningSet(pap, this, ctx);

                } catch (final SSG_Exception e) {
                    // On a policy failure a transaction the engine already started is terminated
                    // and its last secondary transaction aborted, so no half-built assignment
                    // stays open; the failure is rethrown as a RouterException with code 5 that
                    // keeps the cause.
                    if (ctx.isStarted()) {
                        ctx.terminateAssignment();
                        this.transactionManager.abortTransaction(ctx.getTransaction().getLastSecondary());
                    }

                    if (this.debugLog.isActive())
                        this.debugLog.println("Failed to create provisioning set", e);
                    recordTimingStop();
                    throw new RouterException("Failed to create provisioning set due to " + e, 5, e);
                }

                // A null set means the engine found no default objects: the method returns
                // normally without touching the interface session, sending a decision or finishing
                // a transaction.
                if (jset == null) {
                    if (this.debugLog.isActive())
                        this.debugLog.println("Policy Engine did not obtain default objects");

                    recordTimingStop();
                    return;
                }

                // The set is attached to the interface session before installing, and the failure
                // paths below undo this by removing the interface session from the SAP.
                final InterfaceSession isession = pap.getInterfaceSession();
                isession.setProvisioningSet(jset);

                // An empty set installs nothing; after the transaction is finished a NULL decision
                // is sent on this context so the router still receives an answer, with the
                // solicited flag taken from the context.
                if (jset.isEmpty()) {
                    if (this.debugLog.isActive())
                        this.debugLog.println("Empty provisioning set: will send NULL DEC");
                } else {
                    if (this.debugLog.isActive())
                        this.debugLog.println("Installing objects");
                    try {
                        // If installation fails the SAP loses its interface session and the whole
                        // transaction, not only its last secondary, is aborted before the
                        // exception is rethrown.
                        this.policyContext.installObjects(ctx, jset);

                    } catch (final RouterException e) {
                        pap.setInterfaceSession(null);
                        this.transactionManager.abortTransaction(ctx.getTransaction());
                        if (this.debugLog.isActive())
                            this.debugLog.println("Failed to install objects", e);
                        recordTimingStop();
                        throw e;
                    }
                }

                // The end of processing and the start of the default-policy phase use the same
                // timestamp, so the timer's phases neither overlap nor leave a gap.
                if (timer != null) {
                    final long now = System.currentTimeMillis();
                    timer.stopProcessing(now);
                    timer.setDefaultPoliciesStart(now);
                }

                try {
                    // Finishing the last secondary transaction completes the installation; if it
                    // or the NULL decision fails, the interface session is detached but no abort
                    // is issued here.
                    this.transactionManager.finishTransaction(ctx.getTransaction().getLastSecondary());
                    if (jset.isEmpty())
                        this.sendDecision(state, false, null, null, state.isFlagSet(), false);
                } catch (final RouterException e) {
                    pap.setInterfaceSession(null);
                    recordTimingPoint();
                    throw e;

                }

                if (timer != null) {
                    final long now = System.currentTimeMillis();
                    timer.stopDefaultPolicies(now);
                    timer.setSessionDecStart(now);
                }

                if (this.debugLog.isActive())
                    this.debugLog.println("Storing interface session");

                // The session's opaque state is parsed by the policy context into a handle stored
                // on the session; removeDefaultObjects later passes this handle to processMessage
                // and the SAP update method passes it to applyMessage.
                final byte [] data = isession.getOpaqueState();

                try {
                    isession.setStateHandle(this.policyContext.parseMessage(data));
                } finally {
                    // A user-initiated timer is closed, written to the timing log and reset; any
                    // other timer only closes the session-decision phase, leaving the rest for its
                    // owner to report.
                    if (timer != null) {
                        if (timer.isUserInitiated()) {
                            timer.stopAll();
                            timingLog.println(timer.toString());
                            timer.reset();
                        } else  {
                            timer.stopSessionDecNow();
                        }
                    }
                }

            }

        } catch (final RuntimeException e) {
            // Runtime failures on threads outside the "CopsHandler" thread group shut the driver
            // down unless a shutdown is already under way, when they are only logged at debug
            // level; on COPS handler threads the exception is simply rethrown, because
            // messageArrived turns any Throwable into becomeDormant itself.
            if (!Thread.currentThread().getThreadGroup().getName().equals("CopsHandler")) {
                if (this.isShuttingDown())
                {
                    if (this.debugLog.isActive())
                        this.debugLog.println("Unexpected exception during driver shutdown: ignored", e);
                }
                else {
                    this.errorLog.println("Unexpected exception; shutting down driver", e);
                    this.shutdown(new COPSTransportException(COPSTransportException.UNABLEPROCESS));
                }
            }
            throw e;
        } catch (final Error e) {
            // JVM errors shut the driver down on non-handler threads even during shutdown, and are
            // rethrown in every case.
            if (!Thread.currentThread().getThreadGroup().getName().equals("CopsHandler")) {
                this.errorLog.println("Unexpected exception; shutting down driver", e);
                this.shutdown(new COPSTransportException(COPSTransportException.UNABLEPROCESS));
            }
            throw e;
        }

        if (this.debugLog.isActive())
            this.debugLog.println("Finished provisioning default objects for SAP " + pap);
    }

    /**
     * Create the initial provisioning for the supplied {@link ServiceSession}. While processing the necessary
     * decisions are installed and the session state is handled internally.
     * @param	session						the service session to provision
     * @param	settings					the router settings associated with the router on which we will provision
     * @throws	RouterException				if the provisioning fails
     */
    public void provisionObjects (final ServiceSession session, final RouterSettings settings) throws RouterException {
        // Same synchronization guard and error code 9 as the SAP variant, checked before the PAP
        // is read from the session.
        if (this.isStateSyncInProgress()) {
            final RouterException ex = new RouterException("State synchronization still in progress", true);
            ex.setErrorCode(9);
            throw ex;
        }

        // The session's SAP-LCI binding supplies the SAP; locking it below means service and
        // default provisioning for one interface run one at a time.
        final SapLciBinding pap = session.getPAP();
        if (this.debugLog.isActive())
            this.debugLog.println("Provisioning service objects for PAP " + pap);

        try {
            final JobTimings timer = this.getThreadTimer();
            if (timer != null && timer.isIdle())
                timer.start("");

            final InterfaceServiceActivationPoint sap = (InterfaceServiceActivationPoint) pap.getSap();
            synchronized (sap) {
                // As for default objects, a releasable context counts as deleted and nothing is
                // provisioned.
                if (this.contextRegistry.getContextOf(sap).canRelease())
                    throw new RouterException("Context is deleted");

                // The provisioning context for the SAP may receive a transaction from the engine
                // during getProvisioningSet, which the failure path checks with isStarted.
                final FloatingProvisioningContext ctx = this.policyContext.createContext(sap);
                PolicyManager engine = null;
                JunoseProvisioningSet jset = null;
                engine = Main.getPolicyEngine();
                if (timer != null) {
                    timer.startPolicyEngine();
                    ctx.setTimer(timer);
                }

                try {
                    // The engine is asked for the service's set, with this driver and the
                    // provisioning context as arguments.
                    jset = (JunoseProvisioningSet) engine.getProvisioningSet(session, this, ctx);

                } catch (final SSG_Exception e) {
                    // Policy failures undo any transaction the engine started and are rethrown as
                    // code 5, exactly as in the SAP variant.
                    if (ctx.isStarted()) {
                        ctx.terminateAssignment();
                        this.transactionManager.abortTransaction(ctx.getTransaction().getLastSecondary());
                    }

                    if (this.debugLog.isActive())
                        this.debugLog.println("Failed to create provisioning set", e);
                    recordTimingStop();
                    throw new RouterException("Failed to create provisioning set due to " + e, 5, e);
                }

                // Unlike default provisioning, a missing set is a failure here: a null set becomes
                // a RouterException with code 5 naming the service.
                if (jset == null)
                {
                    recordTimingStop();
                    throw new RouterException("Policies are not available for the requested service: " + session.getServiceName(), 5);
                }

                // An empty service set is rejected too; the transaction from the context is
                // aborted as a whole before the exception is thrown.
                if (jset.isEmpty()) {
                    this.transactionManager.abortTransaction(ctx.getTransaction());
                    throw new RouterException("Service provisioning set must not be empty: " + session.getServiceName(), 5);
                }

                if (this.debugLog.isActive())
                    this.debugLog.println("Storing service session");
                // The set is stored on the session before installation and stays there if
                // installation fails below.
                session.setProvisioningSet(jset);

                if (this.debugLog.isActive())
                    this.debugLog.println("Installing objects");
                try {
                    // installObjects adds the set's objects under the context's transaction; on
                    // failure only its last secondary transaction is aborted.
                    this.policyContext.installObjects(ctx, jset);
                } catch (final RouterException e) {
                    this.transactionManager.abortTransaction(ctx.getTransaction().getLastSecondary());
                    if (this.debugLog.isActive())
                        this.debugLog.println("Failed to install objects", e);
                    recordTimingStop();
                    throw e;
                }

                // Processing ends and the service-decision phase starts at one timestamp.
                if (timer != null) {
                    final long now = System.currentTimeMillis();
                    timer.stopProcessing(now);
                    timer.setServiceDecStart(now);
                }

                try {
                    // If finishing the transaction fails, the timer is closed out (user-initiated)
                    // or its service phase stopped, and the exception propagates with the set
                    // still stored on the session.
                    this.transactionManager.finishTransaction(ctx.getTransaction().getLastSecondary());
                } catch (final RouterException e) {
                    if (timer != null) {
                        if (timer.isUserInitiated()) {
                            timer.stopAll();
                            timingLog.println(timer.toString());
                            timer.reset();
                        } else  {
                            timer.stopServiceDecNow();
                        }
                    }
                    throw e;
                }

                if (timer != null) {
                    final long now = System.currentTimeMillis();
                    timer.stopServiceDec(now);
                    timer.setSessionDecStart(now);
                }

                // The service session's opaque state is parsed into a new handle that is stored on
                // the session, as for the interface session in the SAP variant.
                final byte [] data = session.getOpaqueState();

                try {
                    session.setStateHandle(this.policyContext.parseMessage(data));
                } finally {
                    if (timer != null) {
                        if (timer.isUserInitiated()) {
                            timer.stopAll();
                            timingLog.println(timer.toString());
                            timer.reset();
                        } else  {
                            timer.stopSessionDecNow();
                        }
                    }
                }
            }

        } catch (final RuntimeException e) {
            // Same thread-group rules as elsewhere: non-handler threads shut the driver down
            // unless shutting down already, and the exception is always rethrown.
            if (!Thread.currentThread().getThreadGroup().getName().equals("CopsHandler")) {
                if (this.isShuttingDown()) {
                    if (this.debugLog.isActive())
                        this.debugLog.println("Unexpected exception during driver shutdown: ignored", e);
                } else {
                    this.errorLog.println("Unexpected exception; shutting down driver", e);
                    this.shutdown(new COPSTransportException(COPSTransportException.UNABLEPROCESS));
                }
            }
            throw e;
        } catch (final Error e) {
            if (!Thread.currentThread().getThreadGroup().getName().equals("CopsHandler")) {
                this.errorLog.println("Unexpected exception; shutting down driver", e);
                this.shutdown(new COPSTransportException(COPSTransportException.UNABLEPROCESS));
            }
            throw e;
        }

        if (this.debugLog.isActive())
            this.debugLog.println("Finished provisioning service objects for PAP " + pap);
    }

    /**
     * Remove all objects belonging to the supplied {@link ProvisioningSet} in a single transaction.
     * @param	pap							the SAP LCI binding holding the interface session part of this transaction and its default policies
     * @param	pset						the PS to remove
     * @param	settings					the router settings associated with the router on which we will provision
     * @return								the accounting entries that aggregate the entries on all the removed atoms, see {@link AccountingAggregator}
     * @throws	RouterException				if the removal fails
     */
    public AccountingData2 removeProvisionedObjects (final SapLciBinding pap, final ProvisioningSet pset, final RouterSettings settings) throws RouterException {
        // Removal is refused during synchronization with code 9, like provisioning.
        if (this.isStateSyncInProgress()) {
            final RouterException ex = new RouterException("State synchronization still in progress", true);
            ex.setErrorCode(9);
            throw ex;
        }

        if (this.debugLog.isActive())
            this.debugLog.println("Removing service objects for PAP " + pap);

        try {
            final JobTimings timer = this.getThreadTimer();
            if (timer != null && timer.isIdle())
                timer.start("");

            // The lock is the SAP from the binding, shared with the provisioning methods for the
            // same interface.
            final InterfaceServiceActivationPoint sap = (InterfaceServiceActivationPoint) pap.getSap();
            synchronized (sap) {
                // A set from another router type fails this cast with a ClassCastException, which
                // the outer RuntimeException handler treats as unexpected.
                final JunoseProvisioningSet jset = (JunoseProvisioningSet) pset;
                Transaction txn = null;
                try {
                    // Removal opens its own transaction on the policy context; beginTransaction
                    // can block, and an interruption becomes a transient RouterException with the
                    // interruption as cause.
                    txn = this.transactionManager.beginTransaction();
                    txn.setTarget(this.policyContext);
                    if (timer != null)
                        timer.startProcessing();
                    this.policyContext.removeObjects(jset, sap, txn);

                } catch (final InterruptedException e) {
                    if (this.debugLog.isActive())
                        this.debugLog.println("Interrupted while waiting to start transaction");
                    final RouterException ex = new RouterException("Interrupted while waiting to start transaction");
                    ex.setTransient(true);
                    ex.initCause(e);
                    recordTimingStop();
                    throw ex;
                } catch (final RouterException e) {
                    this.transactionManager.abortTransaction(txn.getLastSecondary());
                    if (this.debugLog.isActive())
                        this.debugLog.println("Failed to remove objects", e);
                    recordTimingStop();
                    throw e;
                }

                // The service-decision phase is timed from the end of processing.
                if (timer != null) {
                    final long now = System.currentTimeMillis();
                    timer.stopProcessing(now);
                    timer.setServiceDecStart(now);
                }

                try {
                    // The interface context is looked up first because the fallback below needs it
                    // when no removal list comes back.
                    InterfaceContext ictx = (InterfaceContext) this.contextRegistry.getContextOf(sap);

                    // A non-null list from finishTransaction is aggregated against the removed set
                    // into one accounting record. With a null list a releasable interface context
                    // applies the set itself and its result is returned; otherwise the result is
                    // null.
                    final List removals = this.transactionManager.finishTransaction(txn.getLastSecondary());
                    AccountingData2 aggregated = null;
                    try {
                        if (removals != null)
                            aggregated = AccountingAggregator.aggregateEntries(removals, jset);
                        else
                            aggregated = ictx.canRelease()
                                    ? ictx.applyProvisioning(jset)
                                            : null;
                    } catch (final IllegalArgumentException e) {
                        // An IllegalArgumentException from aggregation is logged and the method
                        // returns null accounting, since the removal itself has already been
                        // completed by then.
                        this.errorLog.println("IllegalArgumentException while consolidating Accounting", e);
                    }

                    if (this.debugLog.isActive())
                        this.debugLog.println("Finished removing service objects for PAP " + pap);

                    // The return happens inside try-finally, so the timer is closed out below
                    // before the value reaches the caller.
                    return aggregated;

                } finally {
                    // The timer is closed out on both return and exception, ending the
                    // service-decision phase for non-user timers.
                    if (timer != null) {
                        if (timer.isUserInitiated()) {
                            timer.stopAll();
                            timingLog.println(timer.toString());
                            timer.reset();
                        } else  {
                            timer.stopServiceDecNow();
                        }
                    }

                }
            }

        } catch (final RuntimeException e) {
            if (!Thread.currentThread().getThreadGroup().getName().equals("CopsHandler")) {
                if (this.isShuttingDown()) {
                    if (this.debugLog.isActive())
                        this.debugLog.println("Unexpected exception during driver shutdown: ignored", e);
                } else {
                    this.errorLog.println("Unexpected exception; shutting down driver", e);
                    this.shutdown(new COPSTransportException(COPSTransportException.UNABLEPROCESS));
                }
            }
            throw e;
        } catch (final Error e) {
            if (!Thread.currentThread().getThreadGroup().getName().equals("CopsHandler")) {
                this.errorLog.println("Unexpected exception; shutting down driver", e);
                this.shutdown(new COPSTransportException(COPSTransportException.UNABLEPROCESS));
            }
            throw e;
        }
    }

    /**
     * Removes the default objects of the supplied service activation point in a single transaction.
     * @param	sap							current service activation point
     * @param	settings					the router settings associated with the router on which we will provision
     * @throws	RouterException				in case of error during removal
     */
    void removeDefaultObjects (final ServiceActivationPoint sap, final RouterSettings settings) throws RouterException {
        // Refused during synchronization with code 9.
        if (this.isStateSyncInProgress()) {
            final RouterException ex = new RouterException("State synchronization still in progress", true);
            ex.setErrorCode(9);
            throw ex;
        }

        if (this.debugLog.isActive())
            this.debugLog.println("Removing default objects for SAP " + sap);

        try {
            final JobTimings timer = this.getThreadTimer();
            if (timer != null && timer.isIdle())
                timer.start("");

            // The same SAP lock as provisioning keeps default removal from overlapping a
            // provisioning run on the interface.
            final InterfaceServiceActivationPoint isap = (InterfaceServiceActivationPoint) sap;
            synchronized (isap) {
                // The set removed is the SAP's current default set, not one supplied by the
                // caller.
                final JunoseProvisioningSet jset = (JunoseProvisioningSet) isap.getDefaultProvisioningSet();
                Transaction txn = null;
                try {
                    // A dedicated transaction on the policy context is begun for the removal and
                    // may block.
                    txn = this.transactionManager.beginTransaction();
                    txn.setTarget(this.policyContext);
                    if (timer != null)
                        timer.startProcessing();

                    this.policyContext.removeObjects(jset, isap, txn);

                } catch (final InterruptedException e) {
                    if (this.debugLog.isActive())
                        this.debugLog.println("Interrupted while waiting to start transaction");
                    final RouterException ex = new RouterException("Interrupted while waiting to start transaction");
                    ex.initCause(e);
                    ex.setTransient(true);
                    recordTimingStop();
                    throw ex;
                } catch (final RouterException e) {
                    // A failure inside removeObjects aborts the transaction's last secondary
                    // before rethrowing.
                    this.transactionManager.abortTransaction(txn.getLastSecondary());
                    if (this.debugLog.isActive())
                        this.debugLog.println("Failed to remove objects", e);
                    recordTimingStop();
                    throw e;
                }

                // The default-policy phase is timed from the end of processing.
                if (timer != null) {
                    final long now = System.currentTimeMillis();
                    timer.stopProcessing(now);
                    timer.setDefaultPoliciesStart(now);
                }

                try {
                    // If finishing fails the timer is closed out and the exception propagates; the
                    // interface session is then not processed.
                    this.transactionManager.finishTransaction(txn.getLastSecondary());

                } catch (final RouterException e) {
                    if (timer != null) {
                        if (timer.isUserInitiated()) {
                            timer.stopAll();
                            timingLog.println(timer.toString());
                            timer.reset();
                        } else  {
                            timer.stopDefaultPoliciesNow();
                        }
                    }
                    throw e;
                }

                // The session-decision phase follows the default-policy phase at the same instant.
                if (timer != null) {
                    final long now = System.currentTimeMillis();
                    timer.stopDefaultPolicies(now);
                    timer.setSessionDecStart(now);
                }

                if (this.debugLog.isActive())
                    this.debugLog.println("Removing interface session");
                try {
                    // The interface session's state handle, created by parseMessage during
                    // provisioning, is passed to processMessage once the defaults are gone,
                    // matching the "Removing interface session" step.
                    this.policyContext.processMessage(isap.getInterfaceSession().getStateHandle());

                } finally {
                    if (timer != null) {
                        if (timer.isUserInitiated()) {
                            timer.stopAll();
                            timingLog.println(timer.toString());
                            timer.reset();
                        } else  {
                            timer.stopSessionDecNow();
                        }
                    }
                }

            }

        } catch (final RuntimeException e) {
            if (!Thread.currentThread().getThreadGroup().getName().equals("CopsHandler")) {
                if (this.isShuttingDown()) {
                    if (this.debugLog.isActive())
                        this.debugLog.println("Unexpected exception during driver shutdown: ignored", e);
                } else {
                    this.errorLog.println("Unexpected exception; shutting down driver", e);
                    this.shutdown(new COPSTransportException(COPSTransportException.UNABLEPROCESS));
                }
            }
            throw e;
        } catch (final Error e) {
            if (!Thread.currentThread().getThreadGroup().getName().equals("CopsHandler")) {
                this.errorLog.println("Unexpected exception; shutting down driver", e);
                this.shutdown(new COPSTransportException(COPSTransportException.UNABLEPROCESS));
            }
            throw e;
        }

        if (this.debugLog.isActive())
            this.debugLog.println("Finished removing default objects for SAP " + sap);
    }

    public void removeState (final RouterSerializable sst, final RouterSettings settings) throws RouterException {
        // Refused during synchronization with code 9.
        if (this.isStateSyncInProgress()) {
            final RouterException ex = new RouterException("State synchronization still in progress", true);
            ex.setErrorCode(9);
            throw ex;
        }

        if (this.debugLog.isActive())
            this.debugLog.println("Removing session state with handle " + sst);

        // An idle timer is started and its session-decision phase marked at once; the finally
        // block then closes it out like the other methods do.
        final JobTimings timer = this.getThreadTimer();
        if (timer != null && timer.isIdle()) {
            timer.start("");
            timer.stopSessionDecNow();
        }

        try {
            // The handle is passed unchanged to the policy context; no SAP lock is taken here,
            // unlike the provisioning methods.
            this.policyContext.processMessage(sst);
        } catch (final RuntimeException e) {
            if (!Thread.currentThread().getThreadGroup().getName().equals("CopsHandler")) {
                if (this.isShuttingDown()) {
                    if (this.debugLog.isActive())
                        this.debugLog.println("Unexpected exception during driver shutdown: ignored", e);
                } else {
                    this.errorLog.println("Unexpected exception; shutting down driver", e);
                    this.shutdown(new COPSTransportException(COPSTransportException.UNABLEPROCESS));
                }
            }
            throw e;
        } catch (final Error e) {
            if (!Thread.currentThread().getThreadGroup().getName().equals("CopsHandler")) {
                this.errorLog.println("Unexpected exception; shutting down driver", e);
                this.shutdown(new COPSTransportException(COPSTransportException.UNABLEPROCESS));
            }
            throw e;
        } finally {
            if (timer != null) {
                if (timer.isUserInitiated()) {
                    timer.stopAll();
                    timingLog.println(timer.toString());
                    timer.reset();
                } else  {
                    timer.stopSessionDecNow();
                }
            }
        }

        if (this.debugLog.isActive())
            this.debugLog.println("Session state removed");
    }

    public RouterSerializable storeState (final byte [] data, final RouterSettings settings) throws RouterException {
        // Refused during synchronization with code 9.
        if (this.isStateSyncInProgress()) {
            final RouterException ex = new RouterException("State synchronization still in progress", true);
            ex.setErrorCode(9);
            throw ex;
        }

        if (this.debugLog.isActive())
            this.debugLog.println("Storing session state");

        // As in removeState, an idle timer is started and its session phase marked so the finally
        // block can close it.
        final JobTimings timer = this.getThreadTimer();
        if (timer != null && timer.isIdle()) {
            timer.start("");
            timer.stopSessionDecNow();
        }

        RouterSerializable sst = null;
        try {
            // parseMessage stores the bytes and returns a handle of the kind updateState and
            // removeState accept.
            sst = this.policyContext.parseMessage(data);
            if (this.debugLog.isActive())
                this.debugLog.println("Session state stored in handle " + sst);
            return sst;
        } catch (final RouterException e) {
            this.errorLog.println("Unexpected exception; shutting down driver", e);
            this.shutdown(new COPSTransportException(COPSTransportException.UNABLEPROCESS));
            throw e;
        } catch (final RuntimeException e) {
            if (!Thread.currentThread().getThreadGroup().getName().equals("CopsHandler")) {
                if (this.isShuttingDown()) {
                    if (this.debugLog.isActive())
                        this.debugLog.println("Unexpected exception during driver shutdown: ignored", e);
                } else {
                    this.errorLog.println("Unexpected exception; shutting down driver", e);
                    this.shutdown(new COPSTransportException(COPSTransportException.UNABLEPROCESS));
                }
            }
            throw e;
        } catch (final Error e) {
            if (!Thread.currentThread().getThreadGroup().getName().equals("CopsHandler")) {
                this.errorLog.println("Unexpected exception; shutting down driver", e);
                this.shutdown(new COPSTransportException(COPSTransportException.UNABLEPROCESS));
            }
            throw e;
        } finally {
            if (timer != null) {
                if (timer.isUserInitiated()) {
                    timer.stopAll();
                    timingLog.println(timer.toString());
                    timer.reset();
                } else  {
                    timer.stopSessionDecNow();
                }
            }
        }
    }

    /**
     * Updates the default objects of the supplied service activation point with the current policies. If no
     * provisioning set is returned the interface becomes unmanaged; if there was none before it becomes managed.
     * @param	sap							current service activation point
     * @param	settings					the router settings associated with the router on which we will provision
     * @throws	RouterException				in case of error during the update
     */
    public void updateProvisioningObjects (final ServiceActivationPoint sap, final RouterSettings settings) throws RouterException {
        // Refused during synchronization with code 9.
        if (this.isStateSyncInProgress()) {
            final RouterException ex = new RouterException("State synchronization still in progress", true);
            ex.setErrorCode(9);
            throw ex;
        }

        if (this.debugLog.isActive())
            this.debugLog.println("Updating default objects for SAP " + sap);

        try {
            final JobTimings timer = this.getThreadTimer();
            if (timer != null && timer.isIdle())
                timer.start("");

            // The SAP lock serializes this update with provisioning and removal on the same
            // interface.
            final InterfaceServiceActivationPoint isap = (InterfaceServiceActivationPoint) sap;
            synchronized (isap) {
                if (this.contextRegistry.getContextOf(isap).canRelease())
                    throw new RouterException("Context is deleted");

                // The provisioning context is only used by the engine when the real, second run
                // below happens.
                final FloatingProvisioningContext ctx = this.policyContext.createContext(isap);
                PolicyManager engine = null;
                JunoseProvisioningSet newJset = null;
                engine = Main.getPolicyEngine();

                // The timer and context are linked before any engine call, so the engine's time is
                // counted even when the simulation decides there is nothing to do.
                try {
                    if (timer != null) {
                        timer.startPolicyEngine();
                        ctx.setTimer(timer);
                    }

                    // Simulate first to compare the new set with the current one
                    newJset = (JunoseProvisioningSet) engine.getProvisioningSet(sap, this, new PolicySimProvisioningContext());

                    // Simulation outcomes: a null set with no current defaults returns with
                    // nothing to do; a null set with current defaults falls through to unmanage
                    // the interface; a set equal to the current defaults returns unchanged.
                    if (newJset == null) {
                        if (this.debugLog.isActive())
                            this.debugLog.println("Policy Engine did not obtain default objects");
                        recordTimingStop();

                        if (sap.getDefaultProvisioningSet() == null)
                            return;

                    } else if (sap.getDefaultProvisioningSet() != null && newJset.equals(sap.getDefaultProvisioningSet())) {
                        if (this.debugLog.isActive())
                            this.debugLog.println("Default objects unchanged: nothing to do");
                        recordTimingStop();
                        return;
                    }

                    // Only when both a new set and current defaults exist does the engine run
                    // again with the real context, which may start a transaction; a new set with
                    // no current defaults keeps the simulated result and starts no transaction.
                    if (newJset != null && sap.getDefaultProvisioningSet() != null)
                        newJset = (JunoseProvisioningSet) engine.getProvisioningSet(sap, this, ctx);

                } catch (final SSG_Exception e) {
                    // A transaction the engine already started is terminated and aborted before
                    // the failure is rethrown as code 5.
                    if (ctx.isStarted()) {
                        ctx.terminateAssignment();
                        this.transactionManager.abortTransaction(ctx.getTransaction().getLastSecondary());
                    }

                    if (this.debugLog.isActive())
                        this.debugLog.println("Failed to create provisioning set", e);
                    recordTimingStop();
                    throw new RouterException("Failed to create provisioning set due to " + e, 5, e);
                }

                // If the newJset is null then we must unmanage
                if (newJset == null) {
                    // The context is cast to InterfaceContext and unmanaged; the SAP's default set
                    // and interface session are not changed by this method on this path.
                    if (this.debugLog.isActive())
                        this.debugLog.println("Interface became unmanaged");
                    ((InterfaceContext) this.contextRegistry.getContextOf(isap)).unmanageInterface();
                    recordTimingPoint();
                    return;

                // If our existing jset is null then we must manage
                } else if (sap.getDefaultProvisioningSet() == null) {
                    if (this.debugLog.isActive())
                        this.debugLog.println("Interface became managed");

                    // The router's own context is identified by reference equality with
                    // routerHandle from createRouterContext and is not switched to managed; no
                    // objects are installed from this branch.
                    final InterfaceContext ictx = (InterfaceContext) this.contextRegistry.getContextOf(isap);
                    if (ictx.handle != this.routerHandle)
                        ictx.manageInterface();

                    recordTimingPoint();
                    return;

                // Otherwise we have some change to make
                } else {

                    if (this.debugLog.isActive())
                        this.debugLog.println("Replacing objects");

                    // replaceObjects receives the new and current default sets under the context's
                    // transaction; on failure its last secondary is aborted.
                    try {
                        this.policyContext.replaceObjects(ctx, newJset, (JunoseProvisioningSet) sap.getDefaultProvisioningSet());
                    } catch (final RouterException e) {
                        this.transactionManager.abortTransaction(ctx.getTransaction().getLastSecondary());
                        if (this.debugLog.isActive())
                            this.debugLog.println("Failed to replace objects", e);
                        recordTimingStop();
                        throw e;
                    }

                    if (this.debugLog.isActive())
                        this.debugLog.println("Updating interface session");
                    // The previous set is remembered so the interface session can be restored if
                    // finishing the transaction fails.
                    final InterfaceSession isession = isap.getInterfaceSession();
                    final JunoseProvisioningSet oldJset = (JunoseProvisioningSet) isession.getProvisioningSet();
                    isession.setProvisioningSet(newJset);

                    if (timer != null) {
                        final long now = System.currentTimeMillis();
                        timer.stopProcessing(now);
                        timer.setDefaultPoliciesStart(now);
                    }

                    // When finishing fails the interface session gets its old set back and the
                    // exception propagates.
                    try {
                        this.transactionManager.finishTransaction(ctx.getTransaction().getLastSecondary());
                    } catch (final RouterException e) {
                        isession.setProvisioningSet(oldJset);
                        recordTimingPoint();
                        throw e;
                    }

                    // The session-decision phase follows the default-policy phase at one
                    // timestamp.
                    if (timer != null) {
                        final long now = System.currentTimeMillis();
                        timer.stopDefaultPolicies(now);
                        timer.setSessionDecStart(now);
                    }

                    if (this.debugLog.isActive())
                        this.debugLog.println("Storing interface session");
                    // The new opaque state is written with applyMessage onto the handle already
                    // stored on the session, instead of creating a new handle as provisionObjects
                    // does.
                    final byte [] data = isession.getOpaqueState();

                    try {
                        final RouterSerializable sst = isession.getStateHandle();
                        this.policyContext.applyMessage(sst, data);
                    } finally {
                        if (timer != null) {
                            if (timer.isUserInitiated()) {
                                timer.stopAll();
                                timingLog.println(timer.toString());
                                timer.reset();
                            } else  {
                                timer.stopSessionDecNow();
                            }
                        }
                    }
                }
            }
        } catch (final RuntimeException e) {
            if (!Thread.currentThread().getThreadGroup().getName().equals("CopsHandler")) {
                if (this.isShuttingDown()) {
                    if (this.debugLog.isActive())
                        this.debugLog.println("Unexpected exception during driver shutdown: ignored", e);
                } else {
                    this.errorLog.println("Unexpected exception; shutting down driver", e);
                    this.shutdown(new COPSTransportException(COPSTransportException.UNABLEPROCESS));
                }
            }
            throw e;
        } catch (final Error e) {
            if (!Thread.currentThread().getThreadGroup().getName().equals("CopsHandler")) {
                this.errorLog.println("Unexpected exception; shutting down driver", e);
                this.shutdown(new COPSTransportException(COPSTransportException.UNABLEPROCESS));
            }
            throw e;
        }

        if (this.debugLog.isActive())
            this.debugLog.println("Finished updating default objects for SAP " + sap);
    }

    /**
     * Replace the supplied provisioning set with the current provisioning set in the policy engine.
     * @param	session						current service session
     * @param	aggregate					receives the accounting aggregated from the removed entries
     * @param	settings					the router settings associated with the router on which we will provision
     * @throws	RouterException				in case of error during the update
     */
    public void updateProvisioningObjects (final ServiceSession session, final RouterAccountingHolder aggregate, final RouterSettings settings)
            throws RouterException {
        // Refused during synchronization with code 9.
        if (this.isStateSyncInProgress()) {
            final RouterException ex = new RouterException("State synchronization still in progress", true);
            ex.setErrorCode(9);
            throw ex;
        }

        // The binding's SAP is locked below, like the other service methods.
        final SapLciBinding pap = session.getPAP();
        if (this.debugLog.isActive())
            this.debugLog.println("Updating service objects for PAP " + pap);

        try {
            final JobTimings timer = this.getThreadTimer();
            if (timer != null && timer.isIdle())
                timer.start("");
            final InterfaceServiceActivationPoint sap = (InterfaceServiceActivationPoint) pap.getSap();
            synchronized (sap) {
                // A deleted context stops the update before any engine call.
                if (this.contextRegistry.getContextOf(sap).canRelease())
                    throw new RouterException("Context is deleted");

                // The provisioning context is used only by the second, real engine run.
                final FloatingProvisioningContext ctx = this.policyContext.createContext(sap);
                PolicyManager engine = null;
                JunoseProvisioningSet newJset = null;
                engine = Main.getPolicyEngine();
                if (timer != null) {
                    timer.startPolicyEngine();
                    ctx.setTimer(timer);
                }

                try {
                    // Get simulation to compare new set with current
                    newJset = (JunoseProvisioningSet) engine.getProvisioningSet(session, this, new PolicySimProvisioningContext());
                    // Simulated outcomes: null and empty sets fail with code 5, and a set equal to
                    // the session's current set returns with nothing to do; these RouterExceptions
                    // pass through the catch below, which records a timing stop before rethrowing.
                    if (newJset == null) {
                        recordTimingStop();
                        throw new RouterException("Policies are not available for the requested service: " + session.getServiceName(), 5);
                    }
                    else if (newJset.isEmpty())
                        throw new RouterException("Service provisioning set must not be empty: " + session.getServiceName(), 5);
                    else if (newJset.equals(session.getProvisioningSet())) {
                        if (this.debugLog.isActive())
                            this.debugLog.println("Policies remain unchanged: nothing to do");
                        recordTimingStop();
                        return;
                    }

                    // The real run with the provisioning context produces the set that is
                    // installed and may start the transaction.
                    newJset = (JunoseProvisioningSet) engine.getProvisioningSet(session, this, ctx);

                } catch (final RouterException e) {
                    recordTimingStop();
                    throw e;

                } catch (final SSG_Exception e) {
                    // Policy failures undo any started transaction and are rethrown as code 5.
                    if (ctx.isStarted()) {
                        ctx.terminateAssignment();
                        this.transactionManager.abortTransaction(ctx.getTransaction().getLastSecondary());
                    }

                    if (this.debugLog.isActive())
                        this.debugLog.println("Failed to create provisioning set", e);
                    recordTimingStop();
                    throw new RouterException("Failed to create provisioning set due to " + e, 5, e);
                }
                // The real run can still return null even after the simulation found policies;
                // this is reported the same way as a null simulation.
                if (newJset == null)
                {
                    recordTimingStop();
                    throw new RouterException("Policies are not available for the requested service: " + session.getServiceName(), 5);
                }

                if (this.debugLog.isActive())
                    this.debugLog.println("Replacing objects");
                // The old set feeds replaceObjects, accounting aggregation and rollback below.
                final JunoseProvisioningSet oldJset = (JunoseProvisioningSet) session.getProvisioningSet();
                try {
                    // On failure only the last secondary transaction is aborted, and the session
                    // keeps its old set because it has not been replaced yet.
                    this.policyContext.replaceObjects(ctx, newJset, oldJset);
                } catch (final RouterException e) {
                    this.transactionManager.abortTransaction(ctx.getTransaction().getLastSecondary());
                    if (this.debugLog.isActive())
                        this.debugLog.println("Failed to replace objects", e);
                    recordTimingStop();
                    throw e;
                }

                if (this.debugLog.isActive())
                    this.debugLog.println("Updating service session");
                // The session takes the new set before the transaction is finished; the catch
                // below restores oldJset if finishing throws.
                session.setProvisioningSet(newJset);

                if (timer != null) {
                    final long now = System.currentTimeMillis();
                    timer.stopProcessing(now);
                    timer.setServiceDecStart(now);
                }

                try {
                    // Removal accounting goes into the caller's holder instead of a return value;
                    // when finishTransaction returns null the holder's accounting field is not
                    // changed.
                    final List removals = this.transactionManager.finishTransaction(ctx.getTransaction().getLastSecondary());
                    if (removals != null)
                        try {
                            aggregate.accounting = AccountingAggregator.aggregateEntries(removals, oldJset);

                        } catch (final IllegalArgumentException e) {
                            // Aggregation errors are only logged, leaving the holder's accounting
                            // unset while the update itself stands.
                            this.errorLog.println("IllegalArgumentException while consolidating Accounting", e);
                        }
                } catch (final RouterException e) {
                    session.setProvisioningSet(oldJset);
                    if (timer != null) {
                        if (timer.isUserInitiated()) {
                            timer.stopAll();
                            timingLog.println(timer.toString());
                            timer.reset();
                        } else  {
                            timer.stopServiceDecNow();
                        }
                    }
                    throw e;
                }

                // The service phase ends and the session-decision phase begins at one timestamp.
                if (timer != null) {
                    final long now = System.currentTimeMillis();
                    timer.stopServiceDec(now);
                    timer.setSessionDecStart(now);
                }

                if (this.debugLog.isActive())
                    this.debugLog.println("Storing interface session");
                // The session's new opaque state is applied to its existing handle rather than
                // parsed into a new one.
                final byte [] data = session.getOpaqueState();

                try {
                    final RouterSerializable sst = session.getStateHandle();
                    this.policyContext.applyMessage(sst, data);
                } finally {
                    if (timer != null) {
                        if (timer.isUserInitiated()) {
                            timer.stopAll();
                            timingLog.println(timer.toString());
                            timer.reset();
                        } else  {
                            timer.stopSessionDecNow();
                        }
                    }
                }
            }
        } catch (final RuntimeException e) {
            if (!Thread.currentThread().getThreadGroup().getName().equals("CopsHandler")) {
                if (this.isShuttingDown()) {
                    if (this.debugLog.isActive())
                        this.debugLog.println("Unexpected exception during driver shutdown: ignored", e);
                } else {
                    this.errorLog.println("Unexpected exception; shutting down driver", e);
                    this.shutdown(new COPSTransportException(COPSTransportException.UNABLEPROCESS));
                }
            }
            throw e;
        } catch (final Error e) {
            if (!Thread.currentThread().getThreadGroup().getName().equals("CopsHandler")) {
                this.errorLog.println("Unexpected exception; shutting down driver", e);
                this.shutdown(new COPSTransportException(COPSTransportException.UNABLEPROCESS));
            }
            throw e;
        }

        if (this.debugLog.isActive())
            this.debugLog.println("Finished updating service objects for PAP " + pap);
    }

    /**
     * Updates the session state stored under the supplied handle.
     * @param	sst							the handle to the session state to be updated
     * @param	data						the updated session state
     * @param	settings					the router settings associated with the router on which we will provision
     * @throws	RouterException				if the update fails
     */
    public void updateState (final RouterSerializable sst, final byte [] data, final RouterSettings settings) throws RouterException {
        // Refused during synchronization with code 9.
        if (this.isStateSyncInProgress()) {
            final RouterException ex = new RouterException("State synchronization still in progress", true);
            ex.setErrorCode(9);
            throw ex;
        }

        if (this.debugLog.isActive())
            this.debugLog.println("Updating session state with handle " + sst);

        // An idle timer is started and its session phase marked so the finally block can close it.
        final JobTimings timer = this.getThreadTimer();
        if (timer != null && timer.isIdle()) {
            timer.start("");
            timer.stopSessionDecNow();
        }

        try {
            // applyMessage receives the existing handle and the new bytes; no handle is returned,
            // unlike storeState.
            this.policyContext.applyMessage(sst, data);
        } catch (final RuntimeException e) {
            if (!Thread.currentThread().getThreadGroup().getName().equals("CopsHandler")) {
                if (this.isShuttingDown()) {
                    if (this.debugLog.isActive())
                        this.debugLog.println("Unexpected exception during driver shutdown: ignored", e);
                } else {
                    this.errorLog.println("Unexpected exception; shutting down driver", e);
                    this.shutdown(new COPSTransportException(COPSTransportException.UNABLEPROCESS));
                }
            }
            throw e;
        } catch (final Error e) {
            if (!Thread.currentThread().getThreadGroup().getName().equals("CopsHandler")) {
                this.errorLog.println("Unexpected exception; shutting down driver", e);
                this.shutdown(new COPSTransportException(COPSTransportException.UNABLEPROCESS));
            }
            throw e;
        } finally {
            if (timer != null) {
                if (timer.isUserInitiated()) {
                    timer.stopAll();
                    timingLog.println(timer.toString());
                    timer.reset();
                } else  {
                    timer.stopSessionDecNow();
                }
            }
        }

        if (this.debugLog.isActive())
            this.debugLog.println("Session state updated");
    }

    /**
     * Handles a message received from the connected PEP.
     */
    public void messageArrived (final COPSDecoder decoder) {
        // Runs on COPS handler threads and only parses and dispatches: REQ, RPT, DRQ and SSC
        // content is processed later in UnsolicitedMessage jobs run by the driver registry, while
        // KA and CC are handled here. Any Throwable, including the IllegalStateExceptions thrown
        // below, ends in becomeDormant with an unable-to-process error.
        try {

            // SSC messages are accepted regardless of the client type
            if (decoder.getClientType() != this.clientType && decoder.getOpCode() != 9)
                throw new IllegalStateException("Received message with unexpected client type " + decoder.getClientType());

            // Only the opcodes listed have cases; any other opcode makes the driver dormant with a
            // bad-message error.
            switch (decoder.getOpCode()) {
                case 1 : // REQ
                    if (this.contextLog.isActive())
                        this.contextLog.println("REQ received: " + decoder.currentMsgToString());

                    final Handle contextId;
                    try {
                        // A REQ without a Handle object cannot be answered on any context, so the
                        // connection is closed instead of sending an error decision.
                        decoder.parseMessage();
                        final COPSObject hobject = decoder.getFirstObject((byte) 1);
                        if (hobject == null)
                            throw new COPSTransportException("No Handle object", COPSTransportException.MANDATORYCOPSMISSING);
                        contextId = (Handle) hobject.asObject();
                    } catch (final COPSTransportException e) {
                        this.errorLog.println("Received malformed REQ: " + e.getMessage() + " closing connection");
                        this.becomeDormant(true, true, e);
                        break;
                    }

                    // The job carries the handle, client type, registry and job queue; its PRIs
                    // are filled in below.
                    final UnsolicitedMessage req = new UnsolicitedMessage(contextId, decoder.getClientType(), (byte) 1,
                            this.contextRegistry, this.jobQueue);

                    // PRIs from all CLIENTSI objects are collected; each COPS-PR codec yields
                    // alternating PRID and encoded-data objects, and each pair is decoded into one
                    // entry using the PRID. A CLIENTSI holding PRID a, EPD x, PRID b, EPD y gives
                    // two entries.
                    req.pris = new LinkedList();
                    try {
                        // Process CLIENTSIs
                        for (COPSObject clientsi = decoder.getFirstObject((byte) 9); clientsi != null; clientsi = decoder.nextObject()) {
                            final COPSPRCodec codec = (COPSPRCodec) clientsi.asObject();
                            COPSPRObject clientsiobj;
                            while ((clientsiobj = codec.nextObject()) != null) {
                                // Extract and parse PRID and EPD pair
                                final PRID prid = (PRID) clientsiobj.asObject();
                                final COPSPRObject epd = codec.nextObject();
                                // A PRID with no following EPD makes the REQ malformed with a
                                // missing-CLIENTSI error code.
                                if (epd == null)
                                    throw new COPSTransportException("Missing EPD COPS-PR object for PRID " + prid, COPSTransportException.MANDATORYCLIENTSIMISSING);
                                final BaseEntry pri = ((EncodedPRIData) epd.asObject()).decodeEntry(prid.getPrid());

                                req.pris.add (pri);
                            }
                        }

                        // The job receives null rather than an empty list when the REQ carried no
                        // PRIs.
                        if (req.pris.isEmpty())
                            req.pris = null;

                        // execute can throw InterruptedException, which reaches the outer
                        // Throwable handler; the "REQ enqueued" line is only logged after a
                        // successful handoff.
                        this.driverRegistry.execute(req);
                        if (this.contextLog.isActive())
                            this.contextLog.println("REQ enqueued");

                    } catch (final COPSTransportException e) {
                        // Received malformed REQ, send error decision for context
                        if (this.debugLog.isActive())
                            this.debugLog.println("Received malformed REQ: sending error to PEP " + e);
                        // Once the handle is known, a malformed body is answered with an error
                        // decision carrying the transport error's code on that handle instead of
                        // closing the connection; if that send fails with error code 1 the failure
                        // is only logged, other codes go to the outer handler.
                        try {
                            this.sendDecision(decoder.getClientType(), contextId, new net.jalnero.smgt.sae.cops.Error(e.getErrorCode()));
                        } catch (final COPSTransportException f) {
                            if (f.getErrorCode() == 1)
                                this.infoLog.println("Unable to send error decision for REQ  on handle " + contextId + " due to " + f + ": ignored");
                            else
                                throw f;
                        }
                    }

                    break;
                case 3 : // RPT
                    if (this.contextLog.isActive()) {
                        this.contextLog.println("RPT received: " + decoder.currentMsgToString());
                    }

                    // The message is parsed before asking whether it is solicited.
                    decoder.parseMessage();

                    ReportType rptType = null;
                    // Solicited RPTs answer decisions this driver sent and go to the wait queue,
                    // where sendDecision, sendAccountingDecision and installEntry registered their
                    // pending responses; unsolicited ones become jobs below.
                    if (decoder.isSolicited()) {
                        // Solicited RPTs are dispatched to the wait queue
                        this.waitQueue.dispatchResponse(decoder);

                    } else {
                        final Handle messageHandle;
                        try {
                            decoder.parseMessage();
                            COPSObject hobject = decoder.getFirstObject((byte) 1);
                            if (hobject == null)
                                throw new COPSTransportException("No Handle object", COPSTransportException.MANDATORYCOPSMISSING);
                            messageHandle = (Handle) hobject.asObject();

                            final COPSObject rtobject = decoder.getFirstObject((byte) 12);
                            if (rtobject == null)
                                throw new COPSTransportException("No ReportType object", COPSTransportException.MANDATORYCOPSMISSING);

                            rptType = (ReportType) rtobject.asObject();

                        } catch (final COPSTransportException e) {
                            // For a malformed unsolicited RPT only an active driver closes the
                            // connection; an inactive one logs and drops it.
                            if (this.active) {
                                this.errorLog.println("Received malformed RPT: " + e.getMessage() + ": closing connection to active driver");
                                this.becomeDormant(true, true, e);
                            } else
                                this.errorLog.println("Received malformed RPT: " + e.getMessage() + ": ignoring since it is unsolicited");
                            break;
                        }

                        List prieList = null;
                        try {
                            // parseReportMessages throws a COPSPRException for error reports. An
                            // inactive driver drops them, logging at debug level when the global
                            // provisioning error code is 8 and at error level otherwise; an active
                            // driver hands the error and report type to a job.
                            prieList = parseReportMessages(decoder);

                        } catch (final COPSPRException e) {
                            if (!this.active) {
                                final LogWriter logger = e.getGpeCode() == 8 ?
                                        this.debugLog : this.errorLog;
                                logger.println("Received unsolicited RPT with error" + e + ": ignoring");
                                break;
                            } else // Dispatch to driver registry to process
                            {
                                final UnsolicitedMessage msg = new UnsolicitedMessage(messageHandle, decoder.getClientType(), (byte) 5,
                                        this.contextRegistry, this.jobQueue);
                                msg.error = e;
                                msg.reportType = rptType;
                                this.driverRegistry.execute(msg);
                            }

                            break;
                        }

                        // Report types 4 and 3 go to one job kind with the parsed list attached as
                        // PRIs, even when that list is null; other report types are split by
                        // content below.
                        if (rptType.getReportType() == 4 || rptType.getReportType() == 3) {
                            final UnsolicitedMessage msg = new UnsolicitedMessage(messageHandle, decoder.getClientType(), (byte) 2,
                                    this.contextRegistry, this.jobQueue);
                            msg.pris = prieList;
                            msg.reportType = rptType;

                            this.driverRegistry.execute(msg);

                        } else {
                            List pkeyList = null;
                            List priList = null;

                            // A list whose first element is a Prid holds keys (the PRID-only
                            // format of parseReportMessages), otherwise decoded entries, and only
                            // one of prids and pris is set on the job. A report with no contents
                            // is logged and the method returns early, so stopConnectionTask is not
                            // reached for it.
                            if (prieList != null && prieList.size() > 0) {

                                // A PRID list carries keys, otherwise the list carries PRIs
                                if (prieList.get(0) instanceof Prid)
                                    pkeyList = prieList;
                                else
                                    priList = prieList;

                                final UnsolicitedMessage msg = new UnsolicitedMessage(messageHandle, decoder.getClientType(), (byte) 5,
                                        this.contextRegistry, this.jobQueue);
                                msg.pris = priList;
                                msg.prids = pkeyList;

                                msg.reportType = rptType;

                                this.driverRegistry.execute(msg);
                            }
                            else {
                                this.errorLog.println("Unsolicited RPT with no contents: ignoring");
                                return;
                            }
                        }
                    }

                    break;
                case 4 : // DRQ
                    if (this.contextLog.isActive())
                        this.contextLog.println("DRQ received: " + decoder.currentMsgToString());

                    final Handle dContextId;
                    final Reason reason;
                    try {
                        // A DRQ needs both a Handle and a Reason object; a missing one closes the
                        // connection.
                        decoder.parseMessage();
                        COPSObject hobject = decoder.getFirstObject((byte) 1);
                        if (hobject == null)
                            throw new COPSTransportException("No Handle object", COPSTransportException.MANDATORYCOPSMISSING);
                        dContextId = (Handle) hobject.asObject();

                        hobject = decoder.getFirstObject((byte) 5);
                        if (hobject == null)
                            throw new COPSTransportException("No Reason object", COPSTransportException.MANDATORYCOPSMISSING);
                        reason = (Reason) hobject.asObject();

                    } catch (final COPSTransportException e) {
                        this.errorLog.println("Received malformed DRQ: " + e.getMessage() + " closing connection");
                        this.becomeDormant(true, true, e);
                        break;
                    }
                    // The reason is copied onto the job so the deletion can be processed later by
                    // the registry.
                    final UnsolicitedMessage drq = new UnsolicitedMessage(dContextId, decoder.getClientType(), (byte) 3,
                            this.contextRegistry, this.jobQueue);

                    drq.reason = reason;

                    this.driverRegistry.execute(drq);
                    if (this.contextLog.isActive())
                        this.contextLog.println("DRQ enqueued");

                    break;
                case 8 : // CC
                    this.infoLog.println("Received client close message from PEP: shutting down");
                    // A client-close is counted by the registry; an Error object with code 11 and
                    // sub-code 5460 also sets forceShutdown before the driver goes dormant.
                    this.driverRegistry.incrementCloseRequests();

                    decoder.parseMessage();
                    final COPSObject error = decoder.getFirstObject((byte) 8);
                    if (error != null) {
                        final net.jalnero.smgt.sae.cops.Error cerror = (net.jalnero.smgt.sae.cops.Error) error.asObject();
                        if (cerror.getCode() == 11 && cerror.getSubCode() == 5460)
                            this.forceShutdown = true;
                    }

                    this.becomeDormant(true, false, new COPSTransportException("Received CC"));
                    break;
                case 9 : // KA
                    if (this.contextLog.isActive())
                        this.contextLog.println("KA received");
                    // Keep-alives are echoed at once on the handler thread through sendKeepAlive.
                    this.sendKeepAlive();
                    if (this.contextLog.isActive())
                        this.contextLog.println("KA sent");
                    break;
                case 10 : // SSC
                    this.infoLog.println("Received synchronization complete message from PEP");
                    // A synchronization-complete message outside synchronization throws, and the
                    // outer handler makes the driver dormant; inside synchronization a job
                    // carrying the synchronizer is queued.
                    if (!this.isStateSyncInProgress())
                        throw new IllegalStateException("Received SSC message while not in state synchronization phase");

                    this.driverRegistry.execute(new UnsolicitedMessage(decoder.getClientType(), this.contextRegistry,
                            this.jobQueue, this.stateSync));

                    break;
                default :
                    this.errorLog.println("Received unexpected message: " + decoder.currentMsgToString() +
                            "; shutting down driver");
                    this.becomeDormant(true, true, new COPSTransportException(COPSTransportException.BADMESSAGE));
                    break;
            }

            // Reached after every case that ends with break, including those that already made the
            // driver dormant.
            this.stopConnectionTask();

        } catch (final Throwable e) {
            // Any failure in parsing or dispatch makes the driver dormant with both flags true.
            this.errorLog.println("Unexpected exception: shutting down driver", e);
            this.becomeDormant(true, true, new COPSTransportException(COPSTransportException.UNABLEPROCESS));
        }
    }

    /**
     * Called when the underlying COPS transport fails.
     */
    public void copsFailure (final COPSTransportException e) {
        // Transport errors that arrive during shutdown are only logged at debug level; otherwise
        // the driver goes dormant with the failure as cause.
        if (this.shuttingDown) {
            if (this.debugLog.isActive())
                this.debugLog.println("Error in the underlying COPS transport while shutting down: " + e + "; ignoring");
                return;
        }
        this.errorLog.println("Error in the underlying COPS transport: " + e + "; shutting down driver");
        this.becomeDormant(true, true, e);
    }

    protected synchronized boolean isStateSyncInProgress () {
        // Synchronization counts as in progress from startConnection creating the synchronizer
        // until clearPAPs marks plugins notified; with no synchronizer it reports false, so the
        // guards let calls through before any connection start.
        boolean ret = false;
        if (stateSync != null && !stateSync.arePluginsNotified())
            ret = true;

        return ret;
    }

    public boolean isOperational() {
        // True only when the driver is not shutting down, not dormant and not active, so an active
        // driver is not reported operational.
        boolean ret = false;
        if (!this.shuttingDown && !this.active && !this.dormant)
            ret = true;

        return ret;
    }

    /**
     * Returns true if the driver is an active.
     * @return true if the driver is an active.
     */
    public boolean isActiveDriver() {
        return active;
    }

    /**
     * @return the connection status, or null if there is no replication address for this router
     */
    SaeRole getConnectionStatus () {
        // Returns null when no replication address is configured for the router name. An active
        // driver reports whether synchronization has completed; otherwise a non-local address from
        // the pair, the replicator's connection state and its creation time are reported.
        HostUtil.HostPair hp = null;
        if ((hp = this.driverRegistry.getReplicationAddress(getRouterName())) == null)
            return null;

        if (active)
            return new StandbySaeJob(stateSyncComplete ? "Is complete" : "Is not complete");

        final InetAddress description = HostUtil.selectNonLocalAddress(hp);
        final String connectedDescription = getReplicator() == null ? "not connected" : "connected";
        return new RouterConnection(description, connectedDescription, this.replicatorCreatedTime, this);
    }

    protected synchronized void clearPAPs () {
        // After the base cleanup this ends synchronization: markPluginsNotified makes
        // isStateSyncInProgress false, syncCache is dropped so getPendingWork returns the base
        // map, and notifyAll wakes threads waiting in onShutdown or onDormant, which all share
        // this monitor.
        super.clearPAPs();

        infoLog.println("State synchronization finished");
        stateSync.markPluginsNotified();
        syncCache = null;

        notifyAll(); // Could be waiting because of state sync

        // The blocking transaction held since a fast resync is finished here, letting queued
        // transactions run; a failure is treated as impossible and raised as an AssertionError.
        // Only a non-fast synchronization logs in the router user afterwards.
        if (this.fastResyncTransaction != null) {
            try {
                transactionManager.finishTransaction(fastResyncTransaction);
            } catch (final RouterException e) {
                throw new AssertionError("Could not finish the transaction for fast resync");
            }
        }

        // Having done the state synchronization, install the Router user.
        if (!this.stateSync.isFastResync())
            loginRouterUser();
    }

    /**
     * Starts a replicator connection attempt immediately.
     */
    void connectReplicatorNow () {
        (new ReplicatorStarter()).run();
    }

    /**
     * Waits for the end of state synchronization if it is in progress before shutting the driver down.
     * @see net.jalnero.smgt.sae.router.junose.AbstractRouterDriver#onShutdown()
     */
    protected synchronized void onShutdown () {
        // Sessions are flushed and the replicator aborted before any wait for synchronization.
        if (this.policyContext != null)
            this.policyContext.flushSessions();

        if (replicator != null)
            replicator.abort(new COPSTransportException(COPSTransportException.SHUTTINGDOWN));

        // If synchronization is running, the shutting-down thread waits on this driver until
        // clearPAPs marks plugins notified and calls notifyAll; an interruption ends the wait and
        // the method returns.
        if (stateSync != null && stateSync.isSyncing()) {
            try {
                if (this.debugLog.isActive())
                    this.debugLog.println("Will wait for state synchronization to finish");

                // wait releases the monitor, which lets the synchronized clearPAPs run and send
                // the notification.
                while (!stateSync.arePluginsNotified())
                    wait();

                this.infoLog.println("State synchronization finished: proceeding with shutdown");

                return;

            } catch (final InterruptedException e) {
                return;
            }
        }
    }

    /**
     * Aborts the replicator if present and waits for the end of a fast resync or of a state synchronization in progress.
     * @see net.jalnero.smgt.sae.router.junose.AbstractRouterDriver#onDormant()
     */
    protected synchronized void onDormant () {
        // The replicator is aborted first; the wait below happens only for a fast resync or a
        // synchronization still running.
        if (replicator != null)
            replicator.abort(new COPSTransportException(COPSTransportException.SHUTTINGDOWN));

        if (stateSync == null)
            return;

        // With neither a fast resync nor an active synchronization there is nothing to wait for.
        if (!stateSync.isFastResync() && !stateSync.isSyncing())
            return;

        try {
            if (debugLog.isActive())
                debugLog.println("Will wait for state synchronization to finish");

            // As in onShutdown, wait releases the monitor so clearPAPs can mark plugins notified
            // and notify; an interruption just returns.
            while (!stateSync.arePluginsNotified())
                wait();

            infoLog.println("State synchronization finished: proceeding with dormant");
            return;

        } catch (final InterruptedException e) {
            return;
        }
    }

    /**
     * Returns the sync cache instead of the internal cache while state synchronization is in progress
     * @see net.jalnero.smgt.sae.router.junose.AbstractRouterDriver#getPendingWork()
     */
    protected synchronized ExpiringEntryMap getPendingWork () {
        // The progress check and the returned cache are read under the same monitor that clearPAPs
        // holds while it marks plugins notified and drops syncCache, so callers get the sync cache
        // or the base map consistently.
        if (this.isStateSyncInProgress())
            return syncCache;

        return super .getPendingWork();
    }

    /**
     * Logs the expiry of a context address that was waiting for a DSI.
     * @param cs a client state
     */
    protected void processState (final ClientState cs) {
        // Only logs the expired context at info level; no state is changed.
        if (this.infoLog.isActive())
            this.infoLog.println("Expiring context address pending waiting for DSI: "+cs.toString());
    }

    void assignPolicyContext (final SharedContext policyctx) {
        // The policy context may be assigned once; a second assignment throws. A session store
        // chosen before this call is installed as the new context's state wrapper.
        if (this.policyContext != null)
            throw new IllegalStateException ("The policy context can only be assigned once");

        this.policyContext = policyctx;

        if (this.sessionStore != null)
            this.policyContext.setStateWrapper(this.sessionStore);
    }

    public InetAddress getNasIp () {
        // Before a policy context exists the unknown-address placeholder from IpAddressUtil is
        // returned.
        return policyContext != null ? policyContext.getNasAddress() : IpAddressUtil.UNKNOWN_INET_ADDRESS;
    }

    public void setNasIp (final String ip) {
        // No-op
    }

    public void addSession(final RouterStateHolder ss) {
    }

    public void removeSession(final RouterStateHolder ss) {
    }

    public boolean requestServiceSessionRecovery (final UserSession session) {
        // Recovery requests are accepted unconditionally.
        return (true);
    }

    public List sendDecision (final ClientState holder, final boolean revoke,
            final Collection installPris, final Collection removePris, boolean solicited,
            boolean suppressPropagation) throws RouterException {
        // No decision is built once shutdown has started.
        if (this.shuttingDown)
            throw new RouterException("Driver is shutting down");

        // The solicited flag becomes the header flag byte: 1 when solicited, 0 otherwise.
        final int flag = solicited ? 1 : 0;

        NamedDecision install = null;
        NamedDecision remove = null;

        // A revoke (request-state) decision carries no PRIs; passing any collection, even an empty
        // one, throws IllegalArgumentException.
        if (revoke) {
            if (installPris != null || removePris != null)
                throw new IllegalArgumentException ("Request-state decision should not have install or remove PRIs");

        } else {
            // Each install atom adds a PRID built from its JUNOSe id followed by its encoded
            // entry, while removal atoms add only PRIDs; null or empty collections give no
            // decision object. For example two install atoms and an empty removal list give one
            // install decision of four objects and no removal part.
            if (installPris != null && !installPris.isEmpty()) {
                install = new NamedDecision();
                for (final Iterator priiter = installPris.iterator(); priiter.hasNext();) {
                    final Atom atom = (Atom) priiter.next();
                    final PRID prid = new PRID(atom.getJunoseId().asPrid());
                    install.add(new COPSPRObject(prid));
                    install.add(new COPSPRObject(new EncodedPRIData(atom.getEntry())));
                }
            }

            if (removePris != null && !removePris.isEmpty()) {
                remove = new NamedDecision();
                for (final Iterator priiter = removePris.iterator(); priiter.hasNext();) {
                    final Atom atom = (Atom) priiter.next();
                    final PRID prid = new PRID(atom.getJunoseId().asPrid());
                    remove.add(new COPSPRObject(prid));
                }
            }

        }

        // With a replicator the decision is replicated before sending, and the id it returns ties
        // the later replicateDecision outcome to it; without a replicator the id is 0.
        final Replicator live = getReplicator();
        final long replid;
        if (live != null)
            replid = live.replicateDirtyAtoms(holder, revoke, installPris, removePris, solicited);
        else
            replid = 0;

        if (contextLog.isActive())
            contextLog.println("Preparing to send DEC");

        // Synchronization on the PendingResponse only protects against multiple threads using the
        // local instance, concurrent access to the wait queue and the encoder is synchronized on the queue
        final JobTimings timer = getThreadTimer();
        // resp's monitor is held from before the send until resp.wait releases it, and the wait
        // queue's monitor covers the shared encoder and the enqueue, in the order resp then
        // waitQueue.
        final PendingResponse resp = new PendingResponse();
        synchronized (resp) {
            synchronized (waitQueue) {
                final COPSEncoder enc = getEncoder();
                try {
                    // The message has opcode 2 and the context's handle, then per part a context
                    // object and flags: removal before install, request-state flags alone for a
                    // revoke, and null flags when there is neither install nor removal.
                    enc.createMessage(holder.clientType.getClientType(), (byte) flag, (byte) 2);
                    enc.appendObject(holder.handle);

                    if (revoke) {
                        enc.appendObject(contextObject);
                        enc.appendObject(requestStateFlags);

                    } else {
                        if (remove != null) {
                            enc.appendObject(contextObject);
                            enc.appendObject(removeFlags);
                            enc.appendObject(remove);
                        }

                        if (install != null) {
                            enc.appendObject(contextObject);
                            enc.appendObject(installFlags);
                            enc.appendObject(install);
                        }

                        if (install == null && remove == null) {
                            enc.appendObject(contextObject);
                            enc.appendObject(nullFlags);
                        }
                    }

                    if (this.contextLog.isActive()) {
                        final StringBuffer buffer = new StringBuffer("Sending DEC ");
                        buffer.append(holder.toString());
                        if (revoke)
                            buffer.append(": REQUEST STATE DRQ");
                        else if (install == null && remove == null)
                            buffer.append(": NULL");
                        else {
                            if (remove != null)
                                buffer.append(": REMOVE ").append(remove.toString());

                            if (install != null)
                                buffer.append(": INSTALL ").append(install.toString());
                        }

                        this.contextLog.println(buffer.toString());
                    }

                    // Router time is measured only when the thread's timer is already running an
                    // operation.
                    if (timer != null && !timer.isIdle())
                        timer.startRouterTime();

                    // Atoms are marked dirty before the send, under the wait-queue lock; send
                    // failures, success and most error reports remove them again, but a code-4
                    // error on a non-revoke decision leaves them marked for notifyDirtyAtoms.
                    markDirtyAtoms(holder, installPris, removePris);
                    enc.send();

                } catch (final COPSTransportException e) {
                    // A send failure counts a provisioning failure, unmarks the atoms, reports the
                    // failure to the replicator under the same id, and throws a transient code-6
                    // RouterException; nothing is enqueued in that case.
                    incrementProvisioningFailures();
                    final RouterException ex = new RouterException("Failed to create or send DEC: " + e.getMessage(), 6, e);
                    ex.setTransient(true);

                    removeDirtyAtoms(installPris, removePris);

                    if (live != null)
                        live.replicateDecision(holder, revoke, installPris, removePris, solicited, ex, replid);

                    if (timer != null)
                        timer.stopRouterTimeNow();

                    throw ex;
                }

                // The response is registered only after a successful send, so the dispatcher can
                // match the router's report to it.
                this.waitQueue.enqueue(holder, resp);
            }

            final long start = System.currentTimeMillis();
            try {
                this.incrementProvisioningAttempts();
                // The wait lasts at most transactionLimit milliseconds; a response still pending
                // afterwards becomes a non-transient code-4 timeout, while an interruption becomes
                // a transient code-4 error.
                resp.wait(this.transactionLimit);

                if (resp.isPending()) {
                    if (this.contextLog.isActive())
                        this.contextLog.println("DEC timed out");
                    incrementProvisioningFailures();
                    final RouterException ex = new RouterException("Timed out waiting for response", 4);
                    ex.setTransient(false);
                    resp.setError(ex);
                }
            } catch (final InterruptedException e) {
                if (this.contextLog.isActive())
                    this.contextLog.println("Thread interrupted");
                incrementProvisioningFailures();
                final RouterException ex = new RouterException("Interrupted while waiting for response: " + e.getMessage(),
                        4);
                ex.setTransient(true);
                ex.initCause(e);
                resp.setError(ex);
            } finally {
                if (timer != null)
                    timer.stopRouterTimeNow();

                // The elapsed wait is recorded in the finally block, whether the answer came,
                // timed out or was interrupted.
                addMsgHandleTime(System.currentTimeMillis() - start);
            }
        }

        RouterException ex = null;
        // For a code-4 error on a non-revoke decision handleAbortedDecision runs and the atoms
        // stay dirty; other non-revoke errors unmark the atoms, and code 2 also goes to
        // handleUnknownTarget. Code 1 is passed to handleProvisioningErrors, then the replicator
        // is told and the exception is thrown.
        if ((ex = resp.getError()) != null) {
            if (this.contextLog.isActive())
                this.contextLog.println("Received error RPT: " + ex);

            this.incrementMsgErrors();
            incrementProvisioningFailures();

            if (ex.getErrorCode() == 4 && !revoke)
                handleAbortedDecision(holder, ex);
            else if (!revoke) {
                synchronized (this.waitQueue) {
                    removeDirtyAtoms(installPris, removePris);
                }

                if (ex.getErrorCode() == 2)
                    handleUnknownTarget(holder);
            }

            // The attempted command text names the context and the parts sent, for example
            // "<context>: REMOVE [..]: INSTALL [..]", ": NULL" for a decision with neither part,
            // or ": REVOKE ADDRESS" for a revoke.
            final StringBuffer buffer = new StringBuffer(holder.toString());
            if (revoke)
                buffer.append(": REVOKE ADDRESS");
            else {
                if (remove != null)
                    buffer.append(": REMOVE ").append(remove.toString());

                if (install != null)
                    buffer.append(": INSTALL ").append(install.toString());
                else if (remove == null) // Must be a null decision
                    buffer.append(": NULL");
            }
            ex.setAttemptedCommand(buffer.toString());

            if (ex.getErrorCode() == 1)
                handleProvisioningErrors(holder, ex);

            if (live != null)
                live.replicateDecision(holder, revoke, installPris, removePris, solicited, ex, replid);
            throw ex;

        } else {
            // On success the atoms are unmarked under the wait-queue lock, the same lock used when
            // marking them.
            synchronized (this.waitQueue) {
                removeDirtyAtoms(installPris, removePris);
            }
        }

        if (contextLog.isActive()) {
            if (resp.getResult() == null)
                contextLog.println("Received success RPT");
            else
                contextLog.println("Received success RPT with accounting " + resp.getResult());
        }

        if (live != null)
            live.replicateDecision(holder, revoke, installPris, removePris, solicited, null, replid);

        // The result is the accounting list carried by the success report, or null when it carried
        // none.
        return resp.getResult();
    }

    /**
     * Send a state installation DEC for the current policy context
     * @param	revoke					request state to be revoked
     * @param	install					proposed objects to install
     * @param	remove					proposed objects to remove
     * @param	solicited				if TRUE it indicates that the decision was solicited
     * @return							the accounting data generated by this decision
     * @throws	RouterException			in case the decision fails for some reason leaving the router in an unknown state
     * @see #sendAccountingDecision(ClientState, Collection)
     */
    public List sendStateDecision (final boolean revoke, final Collection install, final Collection remove,
            boolean solicited) throws RouterException {
        // The policy context itself is the holder, so the decision goes out on its handle with
        // propagation suppression off.
        return sendDecision (this.policyContext, revoke, install, remove, solicited, false);
    }

    /**
     * Sends an accounting decision for the supplied set of PRIs
     * @param	holder						the context to send data for
     * @param	atoms						the entries to send
     * @return								the accounting data generated by this decision
     * @throws	RouterException				in case the decision fails for some reason leaving the router in an unknown state
     * @see #installEntry(ClientState, BaseEntry, boolean)
     * @see #sendStateDecision(boolean, Collection, Collection, boolean)
     */
    public List sendAccountingDecision (final ClientState holder, final Collection atoms) throws RouterException {
        // Shutdown refusals here carry error code 8, unlike sendDecision.
        if (this.shuttingDown)
            throw new RouterException("Driver is shutting down", 8);

        // Each entry adds its PRID and encoded data; the decision is sent unsolicited with
        // accounting flags, and unlike sendDecision nothing is marked dirty or replicated.
        NamedDecision entries = new NamedDecision();
        for (final Iterator atomiter = atoms.iterator(); atomiter.hasNext();) {
            final BaseEntry entry = (BaseEntry) atomiter.next();
            entries.add (new COPSPRObject(new PRID(entry.getPrid())));
            entries.add (new COPSPRObject(new EncodedPRIData(entry)));
        }

        if (this.contextLog.isActive())
            this.contextLog.println("Preparing to send ACCT DEC");

        final JobTimings timer = this.getThreadTimer();
        final PendingResponse pr = new PendingResponse();
        synchronized (pr) {
            synchronized (this.waitQueue) {
                final COPSEncoder enc = this.getEncoder();
                try {
                    // The header flag is fixed at 0 and the opcode is 2, as for other decisions.
                    enc.createMessage(holder.clientType.getClientType(), (byte) 0,
                            (byte) 2);
                    enc.appendObject(holder.handle);

                    enc.appendObject(contextObject);
                    enc.appendObject(accountingFlags);
                    enc.appendObject(entries);

                    if (this.contextLog.isActive()) {
                        final StringBuffer buffer = new StringBuffer("Sending DEC ");
                        buffer.append(holder.toString());
                        buffer.append(": INSTALL ").append(entries.toString());

                        this.contextLog.println(buffer.toString());
                    }

                    if (timer != null && !timer.isIdle())
                        timer.startRouterTime();
                    enc.send();

                } catch (final COPSTransportException e) {
                    // A send failure becomes a code-6 RouterException with the transport error as
                    // cause; no failure counter is incremented on this path.
                    final RouterException ex = new RouterException("Failed to create or send DEC: " + e.getMessage(),
                            6);
                    ex.initCause(e);
                    if (timer != null)
                        timer.stopRouterTimeNow();
                    throw ex;
                }

                this.waitQueue.enqueue(holder, pr);
            }

            final long start = System.currentTimeMillis();
            try {
                pr.wait(this.transactionLimit);

                // A timeout here is marked transient and carries the attempted command, unlike the
                // non-transient timeout in sendDecision.
                if (pr.isPending()) {
                    final RouterException ex = new RouterException("Timed out waiting for response", 4);
                    ex.setAttemptedCommand(new StringBuffer().append(holder.toString()).append(": INSTALL ").
                            append(entries.toString()).toString());
                    ex.setTransient(true);
                    pr.setError(ex);
                }
            } catch (final InterruptedException e) {
                final RouterException ex = new RouterException("Interrupted while waiting for response: " + e.getMessage(),
                        4);
                ex.setTransient(true);
                ex.initCause(e);
                pr.setError(ex);
            } finally {
                if (timer != null)
                    timer.stopRouterTimeNow();

                addMsgHandleTime(System.currentTimeMillis() - start);
            }
        }

        RouterException ex = null;
        // Code 1 errors go to handleProvisioningErrors and code 2 errors to handleUnknownTarget; a
        // code-4 error gets no aborted-decision handling here.
        if ((ex = pr.getError()) != null) {
            this.incrementMsgErrors();
            ex.setAttemptedCommand(new StringBuffer().append(holder.toString()).append(": INSTALL ").
                    append(entries.toString()).toString());

            if (ex.getErrorCode() == 1)
                handleProvisioningErrors(holder, ex);
            else if (ex.getErrorCode() == 2)
                handleUnknownTarget(holder);

            throw ex;
        }

        if (this.contextLog.isActive()) {
            if (pr.getResult() == null)
                this.contextLog.println("Received RPT with no accounting");
            else
                this.contextLog.println("Received RPT with accounting " + pr.getResult());
        }

        return pr.getResult();
    }

    /**
     * Sends an install only decision for a single entry
     * @param	holder						the context to send data for
     * @param	entry						the entry to install
     * @param	solicited					whether the decision is solicited
     * @throws	RouterException				in case the decision fails for some reason leaving the router in an unknown state
     */
    void installEntry (final ClientState holder, final BaseEntry entry, final boolean solicited)
            throws RouterException {
        // Shutdown refusals carry error code 8.
        if (this.shuttingDown)
            throw new RouterException("Driver is shutting down", 8);

        // A null entry is rejected before any message is built.
        if (entry == null)
            throw new IllegalArgumentException("The entry to install must not be null");

        // Simply build a decision message
        final int flag = solicited ? 1 : 0;
        // The decision holds exactly one PRID and encoded-data pair.
        NamedDecision install = new NamedDecision();
        install.add (new COPSPRObject(new PRID(entry.getPrid())));
        install.add (new COPSPRObject(new EncodedPRIData(entry)));

        if (this.contextLog.isActive())
            this.contextLog.println("Preparing to send DEC");

        final JobTimings timer = this.getThreadTimer();
        final PendingResponse pr = new PendingResponse();
        synchronized (pr) {
            synchronized (this.waitQueue) {
                final COPSEncoder enc = this.getEncoder();
                try {
                    // The solicited flag byte and install flags are used as in sendDecision, but
                    // no dirty marking or replication happens.
                    enc.createMessage(holder.clientType.getClientType(), (byte) flag, (byte) 2);
                    enc.appendObject(holder.handle);

                    enc.appendObject(contextObject);
                    enc.appendObject(installFlags);
                    enc.appendObject(install);

                    if (this.contextLog.isActive()) {
                        final StringBuffer buffer = new StringBuffer("Sending DEC :INSTALL ");
                        buffer.append(holder.toString()).append(install.toString());

                        this.contextLog.println(buffer.toString());
                    }

                    if (timer != null && !timer.isIdle())
                        timer.startRouterTime();
                    enc.send();

                } catch (final COPSTransportException e) {
                    // A send failure counts as a provisioning failure and becomes a code-6
                    // RouterException.
                    incrementProvisioningFailures();
                    final RouterException ex = new RouterException("Failed to create or send DEC: " + e.getMessage(),
                            6, e);
                    ex.initCause(e);
                    if (timer != null)
                        timer.stopRouterTimeNow();
                    throw ex;
                }

                this.waitQueue.enqueue(holder, pr);
            }

            final long start = System.currentTimeMillis();
            try {
                this.incrementProvisioningAttempts();
                // A timeout is non-transient and carries the attempted command; an interruption is
                // thrown directly instead of being stored in the response as sendDecision does.
                pr.wait(this.transactionLimit);

                if (pr.isPending()) {
                    if (this.contextLog.isActive())
                        this.contextLog.println("DEC timed out");
                    incrementProvisioningFailures();
                    final RouterException ex = new RouterException("Timed out waiting for response", 4);
                    ex.setTransient(false);
                    ex.setAttemptedCommand(new StringBuffer().append(holder.toString()).append(": INSTALL ").
                            append(install.toString()).toString());
                    pr.setError(ex);
                }
            } catch (final InterruptedException e) {
                if (this.contextLog.isActive())
                    this.contextLog.println("Thread interrupted");
                incrementProvisioningFailures();
                final RouterException ex = new RouterException("Interrupted while waiting for response: " + e.getMessage(),
                        4);
                ex.setTransient(true);
                ex.initCause(e);
                throw ex;
            } finally {
                if (timer != null)
                    timer.stopRouterTimeNow();

                addMsgHandleTime(System.currentTimeMillis() - start);
            }
        }

        RouterException ex = null;
        // A code-4 error triggers handleAbortedDecision before the exception, with its attempted
        // command, is thrown.
        if ((ex = pr.getError()) != null) {
            if (this.contextLog.isActive())
                this.contextLog.println("Received error RPT: " + ex);

            this.incrementMsgErrors();
            incrementProvisioningFailures();

            if (ex.getErrorCode() == 4)
                handleAbortedDecision(holder, ex);

            ex.setAttemptedCommand(new StringBuffer().append(holder.toString()).append(": INSTALL ").
                    append(install.toString()).toString());

            throw ex;
        }

        if (this.contextLog.isActive()) {
            if (pr.getResult() == null)
                this.contextLog.println("Received success RPT");
            else
                this.contextLog.println("Received success RPT with accounting " + pr.getResult());
        }
    }

    void startStateReplication (final Replicator live) {
        if (this.debugLog.isActive())
            this.debugLog.println("Blocking job queue and transactions");

        // The job queue is locked and drained and a blocking transaction begun, so no job or
        // transaction changes state while contexts are copied to the replicator; on interruption
        // the replicator is aborted and the queue unlocked.
        this.jobQueue.lock();

        Transaction txn = null;
        try {
            this.jobQueue.awaitPendingJobs();

            if (this.debugLog.isActive())
                this.debugLog.println("All pending jobs done");

            txn = this.transactionManager.beginTransaction();
            txn.setTarget(this.policyContext);

            if (this.debugLog.isActive())
                this.debugLog.println("Started blocking transaction");

        } catch (final InterruptedException e) {
            this.errorLog.println("Failed to block processing to start state replication: shutting replicator down");
            live.abort(new COPSTransportException(COPSTransportException.CLIENTFAILURE));
            this.jobQueue.unlock();
            return;
        }

        this.infoLog.println("Starting state replication");

        // The replicator field is set under the driver monitor, the same one getReplicator reads
        // it under, so decisions sent from now on are replicated too.
        synchronized (this) {
            this.replicator = live;
        }

        // Every context of this client type copies itself to the replicator; the loop stops early
        // if the driver starts shutting down or going dormant, and the finally block still
        // finishes the transaction and unlocks the queue.
        try {
            // Replicate every context of this client type
            for (final Iterator iter = this.contextRegistry.getContextsForType(this.policyContext.clientType.getClientType()).iterator(); iter.hasNext();) {
                if (this.shuttingDown || this.dormant) {
                    this.infoLog.println("Aborting state replication since driver is shutting down or becoming dormant");
                    return;
                }

                ((StateEntryHolder) iter.next()).replicateTo(live);
            }
        } finally {
            if (this.debugLog.isActive())
                this.debugLog.println("Finishing blocking transaction");

            try {
                // A failure to finish the blocking transaction is only logged, so the job queue is
                // unlocked in every case.
                this.transactionManager.finishTransaction(txn);
            } catch (final RouterException e) {
                this.errorLog.println("Unexpected error while finishing blocking transaction", e);
            }

            if (this.debugLog.isActive())
                this.debugLog.println("Unlocking job queue");

            this.jobQueue.unlock();
        }
    }

    synchronized void onReplicatorClosed () {
        // Clearing the field and the presence flag lets a later ReplicatorStarter create a new
        // replicator. A reconnection is scheduled after getProtocolVersion() seconds, multiplied
        // by 1000 for milliseconds (a value of 30 gives 30000 ms), unless the driver is shutting
        // down or dormant.
        if (this.debugLog.isActive())
            this.debugLog.println("Replicator closed");

        replicator = null;
        replicatorPresent = false;

        if (!this.shuttingDown && !this.dormant) {
            if (this.debugLog.isActive())
                this.debugLog.println("Scheduling reconnection in " + this.driverRegistry.getProtocolVersion() + " seconds");
            this.driverRegistry.getAsyncCentral().schedule(new ReplicatorStarter(), this.driverRegistry.getProtocolVersion() * 1000);
        }
    }

    synchronized Replicator getReplicator () {
        // Read under the driver monitor, matching the writes in startStateReplication and
        // onReplicatorClosed.
        return this.replicator;
    }

    /**
     * Resets the replicator on this driver. If <code>now == true</code> then a new replicator connection is attempted immediately,
     * otherwise the current replicator, if any, is aborted
     */
    synchronized void resetReplicator (final boolean now) {
        // With now set a starter runs on this thread, which itself only launches a connector
        // thread; otherwise the current replicator, if any, is aborted.
        if (now)
            (new ReplicatorStarter()).run();
        else if (this.replicator != null)
            this.replicator.abort(new COPSTransportException(COPSTransportException.SHUTTINGDOWN));
    }

    private final void handleAbortedDecision (final ClientState holder, final RouterException re) {
        // The router's state for the context is unknown after an aborted decision. An active
        // context is only logged; any other context is sent a request-state (revoke) decision, and
        // if that fails too the context is closed. sendDecision skips this handler for revoke
        // decisions, so the revoke cannot loop back here.
        this.errorLog.println("The router is in an unknown state since the decision on context " + holder +
                " aborted with the exception " + re);

        if (holder.isActive())
            return;

        if (this.debugLog.isActive())
            this.debugLog.println("Sending REMOVE DEC for ctx : " + holder);

        try {
            sendDecision(holder, true, null, null, false, false);

        } catch (final RouterException e) {
            this.infoLog.println("Failed to send request state remove DEC for context " + holder, e);
            holder.close();
        }
    }

    private final void handleProvisioningErrors (final ClientState holder, final RouterException re) {
        // Only active contexts are examined. The exception must be a COPSPRException whose PRC
        // error list alternates Prid and PrcError; each PrcError with code 2 counts one resync
        // error, so [p1, code 2, p2, code 3] adds one. A plain RouterException is logged.
        if (!holder.isActive())
            return;

        try {
            final List prcErrors = ((COPSPRException) re).getPrcErrors();
            if (prcErrors == null)
                return;

            // The list holds pairs of PRID and PRC error
            for (final Iterator iter = prcErrors.iterator(); iter.hasNext();) {
                final Prid prid = (Prid) iter.next();
                if (((COPSPRException.PrcError) iter.next()).code == 2)
                    incrementResyncErrors();
            }
        } catch (final ClassCastException e) {
            this.errorLog.println("Unable to handle exception since it is not a COPSPRException" + re);
        }
    }

    private final void handleUnknownTarget (final ClientState holder) {
        // Only relevant once state synchronization has started
        if (!stateSyncStarted)
            return;

        final StateEntryHolder stateHolder = (StateEntryHolder) holder;
        if (stateHolder.getRefCount() > 1) {
            this.infoLog.println("Third UNKNOWN_TARGET error on " + stateHolder + ": scheduling missing DRQ");

            final UnsolicitedMessage drq = new UnsolicitedMessage (stateHolder.handle, stateHolder.clientType.getClientType(),
                    (byte) 3, this.contextRegistry, this.jobQueue);

            drq.reason = new Reason ((short) 8);

            try {
                driverRegistry.execute(drq);
                stateHolder.closeRefCount();

            } catch (final InterruptedException e) {
                this.errorLog.println("Failed to schedule missing DRQ due to " + e);
            }

        } else {
            if (this.debugLog.isActive())
                this.debugLog.println("Incrementing number of UNKNOWN_TARGET errors for " + stateHolder);

            stateHolder.retain();
        }
    }

    private final synchronized void incrementResyncErrors () {
        // The counter is changed under the driver monitor, since several sender threads can report
        // provisioning errors.
        this.resyncErrorCount ++;
        if (this.debugLog.isActive())
            this.debugLog.println("Number of resync errors = " + this.resyncErrorCount);
    }

    private final void markDirtyAtoms (final ClientState holder, final Collection install, final Collection remove) {
        // Keys are collection objects in identity maps, so lookups match the exact collections
        // passed to sendDecision, not equal contents. A decision with both parts is recorded only
        // under its install collection, with the removal atoms kept in the record; a removal-only
        // decision is recorded under its removal collection.
        final DirtyRecord dr = new DirtyRecord(dirtySequence ++, holder, remove);
        if (install != null)
            this.dirtyInstallAtoms.put(install, dr);

        if (remove != null && install == null)
            this.dirtyRemoveAtoms.put(remove, dr);
    }

    private final void removeDirtyAtoms (final Collection install, final Collection remove) {
        // Removal uses the same identity keys, so only the collections of this very decision are
        // unmarked.
        if (install != null)
            this.dirtyInstallAtoms.remove(install);

        if (remove != null)
            this.dirtyRemoveAtoms.remove(remove);
    }

    void notifyDirtyAtoms () {
        // With no pending decisions there is nothing to report, which is logged at info level.
        if (this.dirtyInstallAtoms.isEmpty() && this.dirtyRemoveAtoms.isEmpty()) {
            this.infoLog.println("No dirty atoms to notify shared context");
            return;
        }

        // For each pending install the shared context gets the install atoms together with the
        // record's removal atoms; records whose context is no longer active are skipped.
        for (final Iterator iter = this.dirtyInstallAtoms.entrySet().iterator(); iter.hasNext();) {
            final Map.Entry entry = (Map.Entry) iter.next();
            final Collection install = (Collection) entry.getKey();
            final DirtyRecord record = (DirtyRecord) entry.getValue();

            if (!record.context.isActive()) {
                if (this.debugLog.isActive())
                    this.debugLog.println("Ignoring dirty INSTALL atoms for " + record.context);

                continue;
            }

            this.policyContext.markDirtyAtoms (install, record.atoms);
        }

        // Removal-only records are reported with a null install collection, again skipping
        // inactive contexts.
        for (final Iterator iter = this.dirtyRemoveAtoms.entrySet().iterator(); iter.hasNext();) {
            final Map.Entry entry = (Map.Entry) iter.next();
            final Collection remove = (Collection) entry.getKey();
            final DirtyRecord record = (DirtyRecord) entry.getValue();

            if (!record.context.isActive()) {
                if (this.debugLog.isActive())
                    this.debugLog.println("Ignoring dirty REMOVE atoms for " + record.context);

                continue;
            }

            this.policyContext.markDirtyAtoms (null, remove);
        }

        this.infoLog.println("Finished notifying shared context of dirty atoms");
    }

    void clearDirtyAtoms () {
        if (this.debugLog.isActive())
            this.debugLog.println("Cleaning all dirty PRIs");

        // Both maps are emptied without reporting anything to the shared context.
        this.dirtyInstallAtoms.clear();
        this.dirtyRemoveAtoms.clear();
    }

    protected List parseReportMessages (final COPSDecoder decoder) throws COPSPRException, COPSTransportException {
        // Get the single report type object
        COPSObject object = decoder.getFirstObject((byte) 12);
        if (object == null)
            throw new COPSTransportException("No ReportType found in RPT message", COPSTransportException.BADMESSAGE);
        final ReportType rto = (ReportType) object.asObject();

        // Collect the contents of all CLIENTSI objects
        final List prcodecs = new ArrayList(3);
        // All consecutive CLIENTSI objects are flattened into one list of COPS-PR contents, in
        // arrival order.
        for (object = decoder.getFirstObject((byte) 9); object != null && object.getType() == 9;
                object = decoder.nextObject()) {
            final COPSPRCodec codec = (COPSPRCodec) object.asObject();

            COPSPRObject probject = null;
            while ((probject = codec.nextObject()) != null)
                prcodecs.add(probject.asObject());
        }

        // Accounting type response with no PRIs
        if (rto.getReportType() == 1 && prcodecs.isEmpty())
            return null;

        // If this is an error message, then create the appropriate exception and throw it.
        if (rto.getReportType() == 2) {
            // For report type 2 the contents build a COPSPRException: a global provisioning error
            // (content type 4) sets the error code pair, an ErrorPRID (type 6) plus the following
            // PRC error are appended, and a PRID (type 1) plus the following EPD supply the
            // replication transaction id when it decodes to a JunoseIpReplicationEntry. Any parse
            // or cast failure becomes a bad-message error, and the exception is thrown even with
            // no contents.
            final COPSPRException ex = new COPSPRException();

            if (prcodecs != null) {
                for (final Iterator iter = prcodecs.iterator(); iter.hasNext();) {
                    try {
                        final COPSPRContent cprobj = (COPSPRContent) iter.next();
                        if (cprobj.getType() == 4) {
                            GlobalProvisioningError gpe = (GlobalProvisioningError) cprobj;
                            ex.setGPE((short) gpe.getCode(), (short) gpe.getSubCode());
                        } else if (cprobj.getType() == 6) {
                            ErrorPRID epr = (ErrorPRID) cprobj;
                            final PRCProvisioningError prc = (PRCProvisioningError) iter.next();
                            ex.appendErrorPrid(epr.getPrid(), (short) prc.getCode(), (short) prc.getSubCode());
                        } else if (cprobj.getType() == 1) {
                            PRID epr = (PRID) cprobj;
                            final EncodedPRIData epd = (EncodedPRIData) iter.next();

                            BaseEntry entry = epd.decodeEntry(epr.getPrid());

                            // Only the replication transaction id is taken from entries
                            if (!(entry instanceof JunoseIpReplicationEntry))
                                errorLog.println("Received unexpected entry in RPT " + entry + "; ignoring");
                            else
                                ex.setReplicationTransId(((JunoseIpReplicationEntry) entry).junoseIpReplicationTransactionId.getValue());
                        }
                    } catch (final Exception e) {
                        throw new COPSTransportException("Failed to parse SI in DEC response.", COPSTransportException.BADMESSAGE);
                    }
                }
            }
            throw ex;
        }

        // For other report types, PRID/EPD pairs decode into entries, each FrwkReferenceEntry
        // inserted at index 0 so it comes first (several such entries end up in reverse arrival
        // order), while a PRID-only list becomes Prid keys.
        List mntlist = new LinkedList();

        // An EPD in the second position means PRID/EPD pairs, otherwise only PRIDs
        if (prcodecs.size() > 0) {
            // The format is chosen from the second element alone: [PRID a, EPD x, PRID b, EPD y]
            // gives two entries, [PRID a, PRID b] gives two keys, and a single-element list is
            // read as PRID-only.
            if (prcodecs.size() > 1 && prcodecs.get(1) instanceof EncodedPRIData) {
                try {
                    for (final Iterator iter = prcodecs.iterator(); iter.hasNext();)
                    {
                        final PRID epr = (PRID) iter.next();
                        final EncodedPRIData epd = (EncodedPRIData) iter.next();

                        BaseEntry entry = epd.decodeEntry(epr.getPrid());

                        // Place framework reference entries first
                        if (entry instanceof FrwkReferenceEntry)
                            mntlist.add (0, entry);
                        else
                            mntlist.add (entry);
                    }
                } catch (final RuntimeException e) {
                    throw new COPSTransportException("Bad formatted CLIENTSI object(s); expected format (PRID,EPD)+: underlying error " + e,
                            COPSTransportException.BADMESSAGE);
                }

            } else // PRIDs only
            {
                try {
                    for (final Iterator iter = prcodecs.iterator(); iter.hasNext();) {
                        final PRID epr = (PRID) iter.next();
                        mntlist.add (epr.getPrid());
                    }
                } catch (final RuntimeException e) {
                    throw new COPSTransportException("Bad formatted CLIENTSI object(s); expected format (PRID)+: underlying error " + e,
                            COPSTransportException.BADMESSAGE);
                }
            }
        }

        // An empty result becomes null, so callers such as messageArrived treat a report with no
        // contents as null.
        return mntlist.isEmpty()? null : mntlist;
    }

    /**
     * Returns whether the policy context supports fast resync; false if there is no policy context
     */
    private final boolean isFastResyncEnabled () {
        // Without a policy context fast resync counts as disabled, which also makes canBeDormant
        // false.
        if (policyContext == null)
            return false;

        return policyContext.isFastResync();
    }

    /**
     * Appends the state synchronization status to the text written by {@link AbstractRouterDriver#toXML(SAEObjectXMLHelper)}.
     * @see net.jalnero.smgt.sae.router.junose.AbstractRouterDriver#toXML(net.jalnero.smgt.lib.util.SAEObjectXMLHelper)
     */
    public void toXML (final SAEObjectXMLHelper block) {
        super.toXML(block);
        // Synchronization status is written only once startConnection has created a synchronizer.
        if (this.stateSync != null)
            stateSync.writeStatus (block, this.policyContext.getStatistics());
    }

    /**
     * Returns true if the state synchronization has started.
     * @return true if the state synchronization has started
     */
    boolean isStateSyncStarted () {
        return stateSyncStarted;
    }

    /**
     * This method logs the Router User in
     */
    private final void loginRouterUser() {
        // The router SAP created by createRouterContext is bound to an interface user state,
        // checked through a RouterLoginSession and added as a PAP; a SessionException is logged at
        // debug level only and leaves the already added SAP without a PAP.
        final InterfaceServiceActivationPoint iSap = createRouterContext();
        final SapLciBinding spBinding = new SapLciBinding (iSap, new InterfaceUserState(iSap.getICC(), contextRegistry.getContextOf(iSap)));
        try {
            final RouterLoginSession routerSession = new RouterLoginSession(spBinding);
            routerSession.checkPap(spBinding);
            addPAP(spBinding);
        } catch (final SessionException e) {
            if (debugLog.isActive())
                debugLog.println("Failed to login the ROUTER User due to " + e + "ROUTER interface will NOT be managed");
        }
    }

    /**
     * This method creates the SAP of the router interface and adds it to the driver
     *
     * @return The created InterfaceServiceActivationPoint.
     */
    private final InterfaceServiceActivationPoint createRouterContext() {
        // At most one "Router" SAP may exist; finding one already throws an AssertionError, so
        // this method may run only once per driver before the SAP is removed.
        ServiceActivationPoint sap;
        if ((sap = getSAP("Router", null)) != null)
            throw new AssertionError ("Router SAP already exists: " + sap);

        // The router handle is a one-byte handle of value 1; updateProvisioningObjects compares
        // interface contexts against this exact object by reference.
        routerHandle = new Handle(new byte[] { new Byte("1").byteValue() });

        final ClientInfo2 cinfo = new ClientInfo2 (0);
        // The interface context is built with the router handle and registered through the context
        // registry argument.
        final InterfaceContext ictx = new InterfaceContext (cinfo, routerHandle, contextRegistry);

        // Interface entry describing the router as a whole
        final JunoseIpInterfaceEntry pie = new JunoseIpInterfaceEntry();
        pie.junoseIpInterfacePrid.setValue(0L);
        pie.junoseIpInterfaceIpAddr.setValue(zeroIp);
        pie.junoseIpInterfaceIpMask.setValue("0");
        pie.junoseIpInterfaceBroadcastAddr.setValue(zeroIp);
        pie.junoseIpInterfaceMtu.setValue(0L);
        pie.junoseIpInterfaceVirtualRouterName.setValue(this.getRouterName());
        pie.junoseIpInterfaceName.setValue("Router");
        pie.junoseIpInterfaceIfIndex.setValue(0L);
        pie.junoseIpInterfaceLoginName.setValue("");
        pie.junoseIpInterfaceUserIpAddr.setValue(zeroIp);
        pie.junoseIpInterfaceSpeed.setValue(0L);
        pie.junoseIpInterfaceIfDesc.setValue("Router");
        pie.junoseIpInterfaceIfAlias.setValue("");
        pie.junoseIpInterfaceNasPortId.setValue("");
        pie.junoseIpInterfaceRadiusClass.setValue("");
        pie.junoseIpInterfaceSaeVsasVal.setValue("");
        pie.junoseIpInterfaceNasPort.setValue(0L);

        pie.junoseIpInterfaceMode = new Enumeration(0L);
        pie.junoseIpInterfaceUpstreamRate = new Unsigned32(0L);
        pie.junoseIpInterfaceDownstreamRate = new Unsigned32(0L);
        pie.junoseIpInterfaceMinimumDataRateUpstream = new Unsigned32(0L);
        pie.junoseIpInterfaceMinimumDataRateDownstream = new Unsigned32(0L);
        pie.junoseIpInterfaceAttainableDataRateUpstream = new Unsigned32(0L);
        pie.junoseIpInterfaceAttainableDataRateDownstream = new Unsigned32(0L);
        pie.junoseIpInterfaceMaximumDataRateUpstream = new Unsigned32(0L);
        pie.junoseIpInterfaceMaximumDataRateDownstream = new Unsigned32(0L);
        pie.junoseIpInterfaceMinimumLowPowerDataRateUpstream = new Unsigned32(0L);
        pie.junoseIpInterfaceMinimumLowPowerDataRateDownstream = new Unsigned32(0L);
        pie.junoseIpInterfaceMaximumInterleavingDelayUpstream = new Unsigned32(0L);
        pie.junoseIpInterfaceActualInterleavingDelayUpstream = new Unsigned32(0L);
        pie.junoseIpInterfaceMaximumInterleavingDelayDownstream = new Unsigned32(0L);
        pie.junoseIpInterfaceActualInterleavingDelayDownstream = new Unsigned32(0L);
        pie.junoseIpInterfaceDSLlinestate = new Enumeration(0L);

        // The SAP is created from the entry, the NAS address from getNasIp (the unknown
        // placeholder if no policy context yet), the router name and the tracking publisher, then
        // added to the driver before being returned.
        final InterfaceServiceActivationPoint iSap = new InterfaceServiceActivationPoint (new JunoseInterfaceContext
                (pie, getNasIp(), this.getRouterName()), this, (TrackingPluginEventPublisher)getTrackingEventPublisher(), ictx);
        addSAP(iSap);
        return iSap;
    }

    /**
     * Returns the policy context for this router driver.
     * @return the policyContext.
     */
    SharedContext getPolicyContext () {
        return policyContext;
    }

    /**
     * @return the stateSync
     */
    StateSynchronizer getStateSync () {
        return stateSync;
    }

    /**
     * Returns whether the policy context has sessions
     * @see net.jalnero.smgt.sae.router.junose.AbstractRouterDriver#isStateReady()
     */
    protected boolean isStateReady () {
        // False before a policy context has been assigned; otherwise true when the policy context
        // holds sessions.
        boolean ready = false;
        if (policyContext != null)
            ready = policyContext.hasSessions();

        return ready;
    }

    private final void resetState () {
        // Called from the constructor, this sets every connection-related field to its starting
        // value.
        this.routerHandle = null;
        this.fastResyncTransaction = null;
        this.active = false;
        this.replicatorPresent = false;

        // The dirty-atom maps are synchronized identity maps, so keys are compared by reference
        // and single operations are locked; iteration in notifyDirtyAtoms is not covered by that
        // lock.
        this.dirtyInstallAtoms = Collections.synchronizedMap(new IdentityHashMap());
        this.dirtyRemoveAtoms = Collections.synchronizedMap(new IdentityHashMap());
        this.dirtySequence = 0;
        this.resyncErrorCount = 0;
        this.stateSyncStarted = false;
        this.stateSyncComplete = false;
    }

    /**
     * Create a new JUNOSe router driver.
     * @param	manager			the associated driver manager
     * @param	encoder			the message encoder for this driver
     * @param	decoder			the message decoder for this driver
     * @param	clientType		the COPS-PR client type
     * @param	namedHost		a socket address of the connection
     * @param	nasIp			a socket address of the connection
     * @param	port			a port number
     * @param	name			the name of the router
     */
    protected JunoseRouterDriver(final JunosEDriverManager manager, final COPSEncoder encoder, final COPSDecoder decoder,
            final int clientType, final InetSocketAddress namedHost, final InetSocketAddress nasIp, final int port, final String name) {
        // The base driver is set up first, then resetState initializes the dirty-atom maps and
        // flags this class relies on.
        super(manager, encoder, decoder, clientType, namedHost, nasIp, port, name);
        resetState();
    }

    /**
     * Creates the replicator in a separate thread, rescheduling itself if that fails.
     */
    private final class ReplicatorStarter extends AsyncTimerTask {
        /**
         * Alias for the outer driver, used by the connector thread created in run.
         */
        final JunoseRouterDriver driver = JunoseRouterDriver.this;
        
        /**
         * Under the driver monitor the starter skips when a replicator is already present or the
         * driver is shutting down or dormant. Otherwise it sets replicatorPresent before starting
         * the connector thread, so a second starter running meanwhile skips.
         */
        public final void run () {
            synchronized (this.driver) {
                if (this.driver.replicatorPresent) {
                    this.driver.infoLog.println("Replicator already present: skipping");
                    return;
                }

                if (this.driver.shuttingDown || this.driver.dormant) {
                    this.driver.infoLog.println("Router driver is shutting down or in dormant state: skipping");
                    return;
                }

                final Thread thread = new Thread() {
                    public final void run () {
                        setName("StandbyConnector");

                        try {
                            // openReplicationChannel returning false means no replication is
                            // configured for this driver, and the presence flag is cleared so a
                            // later starter may try again.
                            if (ReplicatorStarter.this.driver.driverRegistry.openReplicationChannel(ReplicatorStarter.this.driver)) {
                                ReplicatorStarter.this.driver.infoLog.println("Replicator created");
                                // The creation time is what getConnectionStatus reports for a
                                // connected replicator.
                                ReplicatorStarter.this.driver.replicatorCreatedTime = new Date(System.currentTimeMillis());
                            } else {
                                ReplicatorStarter.this.driver.infoLog.println("No replication configured for this driver on this SAE");
                                synchronized (ReplicatorStarter.this.driver) {
                                    ReplicatorStarter.this.driver.replicatorPresent = false;
                                }
                            }

                        } catch (final IOException e) {
                            // An IOException clears the presence flag and reschedules this same
                            // starter after getProtocolVersion() seconds, converted to
                            // milliseconds.
                            synchronized (ReplicatorStarter.this.driver) {
                                ReplicatorStarter.this.driver.replicatorPresent = false;
                            }
                            ReplicatorStarter.this.driver.infoLog.println("Failed to create replicator due to " + e
                                    + " will retry in " + ReplicatorStarter.this.driver.driverRegistry.getProtocolVersion() + " seconds");
                            ReplicatorStarter.this.driver.driverRegistry.getAsyncCentral().schedule(ReplicatorStarter.this,
                                    ReplicatorStarter.this.driver.driverRegistry.getProtocolVersion() * 1000);
                        }
                    }
                };

                this.driver.replicatorPresent = true;
                thread.start();
            }
        }
    }

    /**
     * Records the context and atoms of a decision that has not been answered yet
     */
    private static final class DirtyRecord {
        private final int sequence;
        /**
         * Context whose isActive decides whether notifyDirtyAtoms reports this record.
         */
        private final ClientState context;
        /**
         * The decision's removal atoms, or null; the install atoms are the map key instead.
         */
        private final Collection atoms;
        DirtyRecord (final int sequence, final ClientState context, final Collection atoms) {
            this.sequence = sequence;
            this.context = context;
            this.atoms = atoms;
        }
    }
}
