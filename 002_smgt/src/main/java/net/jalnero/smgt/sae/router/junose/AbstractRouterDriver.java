package net.jalnero.smgt.sae.router.junose;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import net.jalnero.smgt.lib.config.Util;
import net.jalnero.smgt.exception.SMCException;
import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.lib.util.SAEObjectXMLHelper;
import net.jalnero.smgt.policy.meta.RouterInfo;
import net.jalnero.smgt.policy.po.ProvisioningSet;
import net.jalnero.smgt.sae.Main;
import net.jalnero.smgt.sae.accounting.AccountingData2;
import net.jalnero.smgt.sae.cops.Error;
import net.jalnero.smgt.sae.cops.Handle;
import net.jalnero.smgt.sae.cops.PdpRedir;
import net.jalnero.smgt.sae.cops.transport.COPSDecoder;
import net.jalnero.smgt.sae.cops.transport.COPSEncoder;
import net.jalnero.smgt.sae.cops.transport.COPSObject;
import net.jalnero.smgt.sae.cops.transport.COPSTransportException;
import net.jalnero.smgt.sae.cops.transport.MessageHandler;
import net.jalnero.smgt.sae.datamgr.DataManagerException;
import net.jalnero.smgt.sae.datamgr.ServiceDataManager;
import net.jalnero.smgt.sae.plugin.AuthPluginEventPublisher;
import net.jalnero.smgt.sae.plugin.PluginEventPublisher;
import net.jalnero.smgt.sae.plugin.PluginManager;
import net.jalnero.smgt.sae.plugin.TrackingPluginEventPublisher;
import net.jalnero.smgt.sae.router.DefaultLci;
import net.jalnero.smgt.sae.router.RouterDriver;
import net.jalnero.smgt.sae.router.RouterException;
import net.jalnero.smgt.sae.router.RouterInitException;
import net.jalnero.smgt.sae.router.RouterSettings;
import net.jalnero.smgt.sae.router.SapLciBinding;
import net.jalnero.smgt.sae.router.ServiceActivationPoint;
import net.jalnero.smgt.sae.router.SubscriberInfo;
import net.jalnero.smgt.sae.router.command.CommandChannel;
import net.jalnero.smgt.sae.router.command.UnsupportedCommandChannel;
import net.jalnero.smgt.sae.router.junose.state.ClientState;
import net.jalnero.smgt.sae.router.junose.state.ContextManager;
import net.jalnero.smgt.sae.router.junose.state.InterfaceServiceActivationPoint;
import net.jalnero.smgt.sae.router.junose.state.SessionState;
import net.jalnero.smgt.sae.router.junose.state.TransactionManager;
import net.jalnero.smgt.sae.session.PapAwareLogin;
import net.jalnero.smgt.sae.session.PapSessionContext;
import net.jalnero.smgt.sae.session.SessionException;
import net.jalnero.smgt.sae.sessionStore.SessionStore;
import net.jalnero.smgt.sae.sysman.SspSM;
import net.jalnero.smgt.sysman.mi.RouterDriverMIPOA;

public abstract class AbstractRouterDriver implements RouterDriver,
        MessageHandler, RouterInfo {

    /**
     * Class for storing per thread timings
     */
    private static ThreadLocal threadTimings = new ThreadLocal() {
        // Each thread gets its own JobTimings on first use, so timings from concurrent jobs never
        // mix.
        protected final Object initialValue() {
            return new JobTimings();
        }
    };

    /** Log writers. */
    protected final LogWriter contextLog;
    protected final LogWriter debugLog;
    protected final LogWriter infoLog;
    protected final LogWriter errorLog;
    protected final LogWriter timingLog;
    
    /** Our driver registry. */
    protected final JunosEDriverManager driverRegistry;

    /** The local address. */
    private final InetSocketAddress localAddress;

    /** The router address. */
    private InetSocketAddress routerAddress;

    /** Our timer task. */
    private KeepAliveTimer connectionTask;

    /** The transaction limit. */
    protected final long transactionLimit;

    /** Outgoing message encoder. */
    private COPSEncoder encoder;

    /** Table of pending work. */
    private final ExpiringEntryMap entryMap;

    /** A flag indicating this driver is shutting down. */
    protected volatile boolean shuttingDown;

    /** A flag indicating a forced shutdown. */
    protected volatile boolean forceShutdown;

    /** A flag indicating this driver is in the process of becoming dormant. */
    private boolean becomingDormant;

    
    /** Dormant state */
    protected volatile boolean dormant;

    /** Our transaction manager. */
    protected final TransactionManager transactionManager;

    /** The context manager. */
    protected final ContextManager contextRegistry;

    /** Our wait queue. */
    protected final WaitQueue waitQueue;

    /** The job queue. */
    protected JobQueue jobQueue;

    /** The tracking plug-in event publisher. */
    private TrackingPluginEventPublisher trackingPublisher;

    /** The auth plug-in event publisher. */
    private AuthPluginEventPublisher authPublisher;

    /** SAP registry. */
    private InterfaceMap sapRegistry;

    /** PAP registry. */
    private PotentialPapRegistry papRegistry;

    /** The router name. */
    private final String routerName;

    /** The type of the client with this driver. */
    protected int clientType;

    /** Incoming message decoder. */
    private COPSDecoder decoder;

    /** Counters. */
    private long startTime;
    private int msgErrors;
    private int msgTimeouts;
    private int sessionsEstablished;
    private int sessionsRemoved;
    private int msgHandleTime;
    private int processedAdded;
    private int processedChanged;
    private int processedDeleted;
    private int provisioningAttempts;
    private int provisioningFailures;
    private int outstandingDecisions;
    /** Session storage. */
    protected SessionStore sessionStore;
    /** Properties. */
    protected Properties config;
    private CommandChannel commandChannel;

    private final RouterDriverMibAgent mibAgent;

    /**
     * Returns the prefix of this driver's log names.
     *
     * @return the log name prefix
     */
    protected abstract String getLogPrefix();

    /**
     * This method performs some setup on the calling thread before enabling
     * the driver to process requests.
     */
    final synchronized void initialize(KeepAliveTimer connectionTask,
            int clientType, String routerAddress, Properties config) {
        // A driver that was shut down cannot be initialized. A non-null connection task marks a
        // second call, because the constructor never sets it.
        if (shuttingDown)
            throw new IllegalStateException("The driver was initialized after " +
                "it was shut down");

        if (this.connectionTask != null)
            throw new AssertionError("The driver can only be " +
                "initialized once");
        this.connectionTask = connectionTask;
        this.clientType = clientType;

        // Initialize the tracking plug-in publisher
        trackingPublisher =
                new TrackingPluginEventPublisher(PluginManager.getInstance());
        // A failure to read tracking plug-ins is logged and initialization continues with none
        // registered.
        try {
            List trackingPlugins = ((ServiceDataManager)
                    Main.theComponentRegistry.get("ServiceDataSource.component"))
                    .getTrackingPlugins(getRouterName());
            if (trackingPlugins != null && !trackingPlugins.isEmpty()) {
                for (Iterator i = trackingPlugins.iterator(); i.hasNext();) {
                    trackingPublisher.register((String) i.next());
                }
            }
        } catch (DataManagerException dme) {
            // failed to retrieve tracking plug-in info
            errorLog.println("Failed to get interface tracking plug-ins " +
                    "from ldap: [" + dme.getMessage() + "] for the router " +
                    routerName + ". " + "Could not register the plug-ins.");
        }

        // Initialize the auth plug-in publisher
        authPublisher =
                new AuthPluginEventPublisher(PluginManager.getInstance());
        try {
            List authPlugins = ((ServiceDataManager)
                    Main.theComponentRegistry.get("ServiceDataSource.component"))
                    .getAuthPlugins(getRouterName());
            // The system property is used only when the data manager returns no auth plug-ins. If
            // the lookup throws, the catch below skips this fallback and no auth plug-in is
            // registered.
            if (authPlugins == null || authPlugins.isEmpty()) {
                authPlugins = Util.readDelimitedProperty("Vr.auth.plugins",
                        Main.theSystemProperties);
            }
            if (authPlugins != null && !authPlugins.isEmpty()) {
                for (Iterator i = authPlugins.iterator(); i.hasNext();) {
                    authPublisher.register((String) i.next());
                }
            }
        } catch (DataManagerException dme) {
            // failed to retrieve auth plug-in info
            if (debugLog.isActive())
                debugLog.println("Failed to get interface tracking plug-ins " +
                    "from ldap: [" + dme.getMessage() + "] for the router " +
                    routerName + ". " + "Could not register the plug-ins.");
        }

        this.config = config;
        // The job queue exists only from this point. The MIB counters and toXML check for null
        // until then.
        jobQueue = new JobQueue(clientType);

        // register the Router Driver for SNMP monitoring
        mibAgent.registerDriver();
        infoLog.println("Driver initialized");
        // The connection starts last, after the plug-ins, the config and SNMP registration are in
        // place.
        startConnection(routerAddress, false);
    }

    /**
     * Start the connection or reconnection task with the
     * specified string representation of the server address.
     *
     * @param serverIP server address string representation
     * @param backupConnection a flag indicating that the connection to the
     *                         backup needs to be opened
     */
    protected abstract void startConnection(String serverIP,
        boolean backupConnection);

    /**
     * Check if the state synchronization is still in progress.
     *
     * @return a flag indicating whether the state synchronization
     * is still in progress
     */
    protected abstract boolean isStateSyncInProgress();

    /**
     * Check whether the driver is operational or not.
     *
     * @return a value indicating the operational state of the driver
     */
    public abstract boolean isOperational();

    /** Discard the potential PAPs. */
    protected synchronized void clearPAPs() {
        papRegistry.discardPotentialPaps();
    }

    /** Cleanup state. See implementing classes. */
    protected abstract void cleanupState();

    /**
     * Callback to give the drivers a chance to cleanup before
     * shutting down. No-op implementation is provided for subclasses
     * that do not need to take any action.
     */
    protected void onShutdown() {
    }

    /**
     * Callback to give the drivers a chance to cleanup 
     * before ending up in dormant state.
     * No-op implementation is provided for subclasses
     * that do not need to take any action.
     */
    protected void onDormant() {
    }

    /**
     * Check if a handle matches the state. Used to find the waiter for a
     * report when no waiter is registered for the handle's context.
     * Subclasses may override this.
     *
     * @param handle the handle
     * @param state the state
     * @return a flag indicating whether the handle "matches" that state.
     */
    protected boolean handleMatches(Handle handle, ClientState state) {
        return handle.equals(state.handle);
    }

    /**
     * Stop the connection task from keeping this driver alive.
     */
    protected final void stopConnectionTask() {
        connectionTask.touch();
    }

    /**
     * Discard a PAP.
     */
    public void discardPAP(SapLciBinding pap, RouterSettings settings)
            throws RouterInitException {
        if (debugLog.isActive())
            debugLog.println("Discarding PAP " + pap);

        // A DefaultLci subscriber has no router context, so its session is discarded and the PAP
        // is removed here. Otherwise the subscriber is treated as a SessionState and its context
        // is deleted, without a removePAP call in this method.
        SubscriberInfo subscriber = pap.getLci();
        if (subscriber instanceof DefaultLci) {
            PapSessionContext sessionContext =
                    new PapSessionContext(pap);
            sessionContext.discard();
            removePAP(pap);
        } else {
            SessionState sessionState = (SessionState) subscriber;
            sessionState.getContext().delete();
        }
    }

    /**
     * This method retrieves accounting data for a PAP, and takes care
     * of not asking for accounting for a PAP that has no valid associated
     * context.
     *
     * @param pap the PAP
     * @param profile the provisioning set
     * @param settings the settings
     * @return accounting data for the specified PAP
     */
    public AccountingData2 getAccounting(SapLciBinding pap,
            ProvisioningSet profile, RouterSettings settings)
            throws RouterException {
        // Accounting is refused while state synchronization runs, with error code 9, instead of
        // reporting incomplete data.
        if (isStateSyncInProgress()) {
            RouterException routerError = new RouterException(
               "State synchronization still in progress", true);
            routerError.setErrorCode(9);
            throw routerError;
        }
        if (debugLog.isActive())
            debugLog.println("Requesting accounting for PAP " + pap);
        ServiceActivationPoint sap = pap.getSap();
        // The SAP is assumed to be an InterfaceServiceActivationPoint; any other type fails with a
        // ClassCastException.
        ClientState ctx = contextRegistry.getContextOf(
                (InterfaceServiceActivationPoint) sap);
        // A SAP with no context yields null, not an exception.
        if (ctx == null)
        	return null;
        return ctx.applyProvisioning(profile);
    }

    /**
     * Returns an un-typed copy of all known PAPs independent of their
     * associated SAP.
     *
     * @return a list of non-null <tt>SapLciBinding</tt> instances
     */
    public synchronized List getAllPAPs() {
        return papRegistry.getAllPaps();
    }

    /**
     * Returns an un-typed copy of all known SAPs.
     *
     * @return a list of non-null <tt>ServiceActivationPoint</tt> instances
     */
    public synchronized List getAllSAPs() {
        return sapRegistry.getAllInterfaces();
    }

    /**
     * Returns the driver's configured local IP address.
     *
     * @return the string representation of the driver's local IP address
     */
    public final String getLocalIp() {
        return localAddress.getAddress().getHostAddress();
    }

    /**
     * Return the pool size of the driver registry.
     * @return the pool size
     */
    int getMaxClients() {
        return driverRegistry.getPoolSize();
    }

    /**
     * Returns the interface names of all SAPs.
     *
     * @return a list of <tt>String</tt> instances naming the interfaces
     */
    public synchronized List getManagedInterfaces() {
        List saps = getAllSAPs();
        // With no SAPs, the empty list from getAllSAPs is returned as is instead of a new list.
        if (saps.isEmpty())
            return saps;
        List result = new ArrayList(saps.size());
        for (Iterator itr = saps.iterator(); itr.hasNext();) {
            InterfaceServiceActivationPoint sap = (InterfaceServiceActivationPoint) itr.next();
            result.add(sap.getICC().getInterfaceName());
        }
        return result;
    }

    /**
     * Retrieve a PAP. A PAP whose SAP is not managed is removed.
     *
     * @param name the name
     * @return the PAP if it was found
     */
    public synchronized SapLciBinding getPAP(String name) {
        // A PAP whose SAP is no longer managed is dropped from the registry and reported as not
        // found.
        SapLciBinding pap = papRegistry.restorePotentialPap(name);
        if (pap == null)
            return null;

        ServiceActivationPoint sap = pap.getSap();
        if (!sap.isManaged()) {
            if (debugLog.isActive())
                debugLog.println("Could not retrieve PAP " + pap +
                        ": SAP is not managed");
            papRegistry.removePap(pap);
            return null;
        }
        // Each successful retrieval counts as an established session.
        incrementSessionsEstablished();
        return pap;
    }

    /**
     * Retrieve a collection of PAPs by SAP index.
     *
     * @param sapIndex the SAP index
     * @return a non-null list of PAPs for the SAP
     */
    public synchronized List getPAPs(int sapIndex) {
        InterfaceServiceActivationPoint sap =
                sapRegistry.getInterfaceByIndex(sapIndex);
        if (sap == null)
            return Collections.EMPTY_LIST;
        return getPAPsForSAP(sap);
    }

    /**
     * Retrieve a collection of PAPs by physical interface name.
     *
     * @param ifName the name of the physical interface
     * @return a non-null list of PAPs for the SAP
     */
    public synchronized List getPAPs(String ifName) {
        InterfaceServiceActivationPoint sap =
                sapRegistry.getLastInterface(ifName);
        if (sap == null)
            return Collections.EMPTY_LIST;
        return getPAPsForSAP(sap);
    }

    /**
     * Retrieve the SAPs associated with a physical interface name.
     *
     * @param ifName the name of the physical interface
     * @return the SAPs for the interface name
     */
    public synchronized List findSAPs(String ifName) {
        return sapRegistry.getInterfaces(ifName);
    }
    
    /**
     * Returns the service activation point associated with the specified index.
     * @param sapIndex the value to look for
     * @return The SAP or <code>null</code> if nothing was found.
     */
    public synchronized ServiceActivationPoint getSAPByIndex(int sapIndex) {
        return sapRegistry.getInterfaceByIndex(sapIndex);
    }

    /** The SAP of index sapIndex, or null; for interface specs of policies. */
    public ServiceActivationPoint getPointByIndex(int sapIndex) throws SMCException {
        return getSAPByIndex(sapIndex);
    }

    /** The SAPs named ifName; for interface specs of policies. */
    public List getPointsByName(String ifName) throws SMCException {
        return findSAPs(ifName);
    }

    /**
     * Retrieve the PAPs that correspond to a specified SAP.
     *
     * @param sap the SAP information
     * @return a non-null list of PAPs for the SAP
     */
    public synchronized List getPAPsForSAP(ServiceActivationPoint sap) {
        List paps = papRegistry.getPapsFor(sap);
        if (paps == null)
            return Collections.EMPTY_LIST;
        return paps;
    }

    /**
     * Returns interface to information about this router.
     */
    public RouterInfo getRouterInfo() {
        return this;
    }

    /**
     * Returns the string representation of the configured router IP address.
     *
     * @return the router's IP address
     */
    public String getRouterIp() {
        return routerAddress.getAddress().getHostAddress();
    }

    public String getRouterName() {
        return routerName;
    }

    /**
     * Retrieve the SAP for a physical interface name.
     *
     * @param ifName  the name of the physical interface
     * @param nextHop the next hop address, not used
     * @return the corresponding sap
     */
    public synchronized ServiceActivationPoint getSAP(
            String ifName, InetAddress nextHop) {
        // When several SAPs share the interface name, the last one registered is used; findSAPs
        // returns all of them.
        return sapRegistry.getLastInterface(ifName);
    }


    /**
     * Retrieve a collection of SAPs using a physical interface name.
     *
     * @param ifName the name of the physical interface
     * @return a non-null list of <tt>ServiceActivationPoint</tt> instances
     */
    public List getSAPsByInterface(String ifName) {
        ServiceActivationPoint sap = getSAP(ifName, null);
        if (sap == null)
            return Collections.EMPTY_LIST;
        // The list holds at most one SAP, because getSAP returns a single one.
        List saps = new ArrayList(1);
        saps.add(sap);
        return saps;
    }

    /**
     * Retrieve the SAP that corresponds to an interface name.
     *
     * @param name the interface name
     * @return the corresponding sap or <b>null</b> if not found
     */
    public ServiceActivationPoint getSAPByName(String name) {
        return getSAP(name, null);
    }

    /** Returns the tracking plug-in event publisher for this router */
    public PluginEventPublisher getTrackingEventPublisher() {
        return trackingPublisher;
    }

    /**
     * Returns the number of interfaces that this driver manages.
	 *
     * @return the number of interfaces that this driver manages
     */
    public synchronized int getNumOfIntfs() {
        return sapRegistry.size();
    }

    /**
     * Performs an external login: registers a PAP for the subscriber and
     * the SAP and lets the login request check it.
     *
     * @param subscriber the subscriber
     * @param sap the SAP
     * @param login the login request
     */
    public boolean loginExternal(SubscriberInfo subscriber,
            ServiceActivationPoint sap, PapAwareLogin login)
            throws SessionException {
        if (debugLog.isActive())
            debugLog.println("Performing external login request for LCI " +
                    subscriber + " and PAP " + sap);

        // The binding is registered before the check, so checkPap can find it in the registry.
        SapLciBinding binding = new SapLciBinding(sap, subscriber);
        addPAP(binding);
        boolean checked = false;
        try {
            login.setPap(binding);
            checked = login.checkPap(binding);
        } catch (SessionException se) {
            // The binding is removed only when a SessionException is thrown. A false result from
            // checkPap leaves it registered.
            removePAP(binding);
            throw se;
        } finally {
            if (debugLog.isActive())
                debugLog.println("Finished external login");
        }
        return checked;
    }

    /**
     * Adds a snapshot of the driver's state to the XML helper.
     */
    public void toXML(SAEObjectXMLHelper elm) {
        Map map = new HashMap();
        map.put("Router name", getRouterName());
        map.put("Router type", this.getRouterType());
        map.put("Router IP", this.getRouterIp());
        map.put("Local IP", this.getLocalIp());
        map.put("TransportRouter", this.getTransportRouter());
        map.put("Router version", this.getRouterVersion());
        map.put("Start time", new Date(startTime).toString());
        // The notification total is the sum of three MIB counters. Each reads 0 before the job
        // queue exists.
        map.put("Number of notifications", new Integer(
                mibAgent.numberAddNotificationRecv() + mibAgent.numberChgNotificationRecv() +
                mibAgent.numberDelNotificationRecv()));
        map.put("Number of processed added", new Integer(processedAdded));
        map.put("Number of processed changed",
                new Integer(processedChanged));
        map.put("Number of processed deleted", new Integer(processedDeleted));
        map.put("Number of provisioning attempt",
                new Integer(provisioningAttempts));
        map.put("Number of provisioning attempt failed",
                new Integer(provisioningFailures));
        map.put("Number of outstanding decisions",
                new Integer(outstandingDecisions));
        map.put("Number of SAP", new Integer(sapRegistry.size()));
        map.put("Number of PAP", new Integer(papRegistry.getPapCount()));
        elm.addSAEObject("Router Driver", map);
        if (jobQueue != null) {
            Map stats = jobQueue.getStats();
            stats.put("Router name", getRouterName());
            elm.addSAEObject("Job Queue", stats);
        }
        // The contexts and the transaction state are printed under their own monitors, so each
        // snapshot is consistent while it is printed.
        if (contextLog.isActive()) {
            synchronized (contextRegistry) {
                contextLog.println("All contexts: " +
                        contextRegistry.getContextsForType(clientType));
            }
            synchronized (transactionManager) {
                contextLog.println("Transaction Manager state: " +
                        transactionManager);
            }
        }
    }

    /**
     * Returns the time this driver was started.
     */
    public Date getStartTime() {
        return new Date(startTime);
    }

    /**
     * Return the total notifications - sum of ADD, CHG and DEL 
     * messages received from the router.
     */
    public int getNotificationsReceived() {
        return mibAgent.numberAddNotificationRecv() + mibAgent.numberChgNotificationRecv() +
            mibAgent.numberDelNotificationRecv();
    }

    /**
     * Return the number of processed ADD notifications.
     */
    public int getProcessedAdded() {
        return processedAdded;
    }

    /**
     * Return the number of processed CHG notifications.
     */
    public int getProcessedChanged() {
        return processedChanged;
    }

    /**
     * Return the number of processed DEL notifications.
     */
    public int getProcessedDeleted() {
        return processedDeleted;
    }

    /**
     * Return the number of provisioning attempts made by this 
     * driver instance.
     */
    public int getProvisioningAttempts() {
        return provisioningAttempts;
    }

    /**
     * Return the number of provisioning attempts that failed 
     * for this driver instance.
     */
    public int getProvisioningFailures() {
        return provisioningFailures;
    }

    /**
     * Return the number of pending policy decisions at the moment.
     */
    public int getOutstandingDecisions() {
        return outstandingDecisions;
    }

    /**
     * Return the number of Service Activation Points associated
     * with this router.
     */
    public int getNumberOfSAPs() {
        return sapRegistry.size();
    }

    /**
     * Return the number of PAPs associated with this router.
     */
    public int getNumberOfPAPs() {
        return papRegistry.getPapCount();
    }

    public JobQueue getJobQueue() {
        return jobQueue;
    }

    /**
     * Check if the driver is shutting down or already is down.
     * @return <code>true</code> in case the driver is shutting down
     *  and <code>false</code> otherwise.
     */
    public final boolean isShuttingDown() {
        return shuttingDown;
    }

    /**
     * Check if the driver is dormant.
     * @return <code>true</code> in case the driver serving a dormant client
     *  and <code>false</code> otherwise.
     */
    public final boolean isDormant() {
        return dormant;
    }

    /**
     * Return the dormant timeout of the driver registry.
     */
    int getThreadCount() {
        return driverRegistry.getDormantTimeout();
    }

    /**
     * Return handle for interacting with a driver. Subclasses
     * that support such interaction must override this method
     * to return a valid command channel instance to user code.
     * @return command channel for interacting with a driver; an
     *  unsupported command channel unless one is set.
     */
    public CommandChannel getCommandChannel() {
        // The channel is created lazily, so the same unsupported channel is returned on later
        // calls.
        if (commandChannel == null) {
            commandChannel = new UnsupportedCommandChannel();
        }
        return commandChannel;
    }

    /** Close connections. Used in shutdown and about to become dormant. */
    private final void closeDriverConnections() {
        // cancel the timer task until we are gone so it won't block us
        if (connectionTask != null)
            connectionTask.cancel();

        // The encoder and decoder fields are left null. getEncoder then relies on the shuttingDown
        // or dormant flag being set to refuse callers.
        boolean socketFailure = false;
        if (decoder != null) {
            // Socket failure has to be read before the decoder is shut down, because the encoder's
            // shutdown is told whether the socket already failed.
            socketFailure = decoder.isSocketFailure();
            decoder.shutdown();
            decoder = null;
        }
        if (encoder != null) {
            encoder.shutdown(socketFailure);
            encoder = null;
        }
    }

    /** Shutdown the driver. */
    public void shutdown(final COPSTransportException reason) {
        synchronized (this) {
            // check if already shutting down
            if (shuttingDown) {
                if (debugLog.isActive())
                    debugLog.println("Ignoring request to shutdown: " +
                            "already shutting down");
                return;
            }
            // This is set before waiting on a pending dormant transition, so a second shutdown or
            // a becomeDormant call that arrives meanwhile is ignored.
            shuttingDown = true;
            
            // We must not proceed with shutdown while the driver is in the
            // process of becoming dormant, wait for it to complete.
            if (becomingDormant) {
                if (debugLog.isActive())
                    debugLog.println("Router driver is becoming dormant: " +
                        "will wait for completion");
                // InterruptedException is swallowed and the wait resumes. Shutdown does not
                // proceed until becomeDormant has finished and notified.
                while (becomingDormant) {
                    try {
                        wait();
                    } catch (InterruptedException ie) {}
                }
                if (debugLog.isActive())
                    debugLog.println("Router is dormant: proceeding with shutdown");
            }

            // A dormant driver has already closed its connections and queues, so only the dormant
            // registration and session store are released.
            if (dormant) {
                shutdownDormant();
                return;
            }
        }
        infoLog.println("Received request to shut down with reason " + reason);

        // A null reason means no client close is sent; becomeDormant passes null when closeClient
        // is false. A redirect is attached only when fail-over is enabled over SNMP.
        if (reason != null) {
            PdpRedir redir = null;
            if (mibAgent.useFailOver == true) {
                redir = new PdpRedir(new InetSocketAddress(
                        mibAgent.failOverAddress, mibAgent.failOverPort()));
            }
            sendClientClose(clientType,
                    (reason == null ? new Error(11) : reason.asError()),
                    redir);
        }

        // The client close has already been written by this point, because this call shuts down
        // and clears the encoder.
        closeDriverConnections();
        
        if (jobQueue != null) {
            jobQueue.shutDown();
        }
        
        if (sessionStore != null) {
            sessionStore.close();
        }

        waitQueue.shutdownQueue();
        transactionManager.shutdown();
        // This wakes threads waiting on context readiness so they can observe the shutdown rather
        // than block forever.
        contextRegistry.signalReady();
        onShutdown();

        // The driver is removed from the registry only after its queues are shut down.
        driverRegistry.removeDriver(this);

        // notify plug-ins of tear-down
        PluginManager.getInstance().notifyStop(routerName);

        // send SNMP traps
        infoLog.println("Sending SNMP traps");
        SspSM.getInstance().sendRouterConnectionClosedNotify(
            mibAgent.clientId(),
            mibAgent.useFailOver,
            mibAgent.failOverIP(),
            mibAgent.failOverPort());
        SspSM.getInstance().sendRouterConnectionDownNotify(mibAgent.clientId());
        // De-register the Router Driver for SNMP monitoring
        mibAgent.unregisterDriver();
        infoLog.println("Shutdown concluded");
    }

    /**
     * If the driver can be dormant, closes out all active connections,
     * resets its state and registers itself as dormant.
     * If the driver cannot be dormant, this method is transformed into
     * an equivalent <tt>shutdown</tt> operation.
     *
     * @param notify a flag indicating whether the connection closed SNMP
     *               notification needs to be sent
     * @param closeClient a flag indicating whether the client should
     *                    be sent a CC
     * @param reason the reason
     */
    public void becomeDormant(boolean notify, boolean closeClient,
            final COPSTransportException reason) {

        if (!canBeDormant()) {
            if (debugLog.isActive())
                debugLog.println(
                        "Sleeping not supported on drivers that cannot be dormant: " +
                        "shutting down");
            // A driver that cannot go dormant is shut down instead. A null reason makes shutdown
            // skip the client close, which matches closeClient being false.
            if (closeClient) {
                shutdown(reason);
            } else {
                shutdown(null);
            }
            return;
        } else {
            // The shuttingDown and dormant checks run under the driver lock, so only one caller
            // can begin the dormant transition.
            synchronized (this) {
                // check if already shutting down
                if (shuttingDown) {
                    debugLog.println("Ignoring request to be dormant: " +
                            "already shutting down");
                    return;
                }

                // check if already dormant
                if (dormant) {
                    debugLog.println("Ignoring request to be dormant: " +
                            "already becomming dormant");
                    return;
                }

                // A concurrent shutdown waits while this flag is true. The flag is cleared, and
                // waiters are notified, only at the very end of this method.
                becomingDormant = true;
                // Dormant is set under the wait queue's monitor, so that enqueue and every send,
                // which take the same monitor, see the change consistently.
                synchronized (waitQueue) {
                    dormant = true;
                }
            }
        }
        infoLog.println("Received request to become dormant with reason " +
            reason);
        
        // The client close has to go out before closeDriverConnections clears the encoder.
        if (closeClient) {
            PdpRedir redir = null;
            if (mibAgent.useFailOver == true) {
                redir = new PdpRedir(new InetSocketAddress(
                        mibAgent.failOverAddress, mibAgent.failOverPort()));
            }
            sendClientClose(clientType,
                    (reason == null ? new Error(11) : reason.asError()), redir);
        }

        closeDriverConnections();

        // This expects initialize to have created the job queue.
        jobQueue.shutDown();
        waitQueue.shutdownQueue();
        transactionManager.shutdown();
        contextRegistry.signalReady();
        onDormant();

        // This clears any forced-shutdown flag, so a later wait-queue shutdown uses the non-forced
        // error code.
        forceShutdown = false;

        // Register this driver as dormant.
        driverRegistry.addDormantDriver(this);

        // notify plug-ins of tear-down
        PluginManager.getInstance().notifyStop(routerName);

        // send SNMP traps
        infoLog.println("Sending SNMP traps");
        // Only the connection-closed notification depends on notify. The connection-down
        // notification below is always sent.
        if (notify) {
            SspSM.getInstance().sendRouterConnectionClosedNotify(
                mibAgent.clientId(),
                mibAgent.useFailOver,
                mibAgent.failOverIP(),
                mibAgent.failOverPort());
        }

        SspSM.getInstance().sendRouterConnectionDownNotify(mibAgent.clientId());

        // reset the flag and notify the threads to wake up
        synchronized (this) {
            // This wakes a shutdown caller blocked in its wait loop. That caller will then see
            // dormant as true and call shutdownDormant.
            becomingDormant = false;
            this.notifyAll();
        }

        infoLog.println("Router driver is in dormant state");
    }

    /**
     * Awaken a dormant client. Only supported by drivers that can be dormant.
     */
    protected void awake(final COPSEncoder encoder, final COPSDecoder decoder,
            final KeepAliveTimer keepAliveTimer) {

        // The new encoder, decoder and keep-alive timer replace those that were closed when the
        // driver went dormant.
        if (!canBeDormant()) {
            throw new UnsupportedOperationException("Awakening not supported on drivers that cannot be dormant");
        }

        this.encoder = encoder;
        this.decoder = decoder;
        this.connectionTask = keepAliveTimer;
        // The wait queue and job queue were shut down on the way to dormant, so they are reset or
        // recreated before any request can reach them.
        waitQueue.reset();
        jobQueue = new JobQueue(clientType);

        // Readiness is cleared before transactions reactivate, so callers block until the
        // connection reports ready.
        contextRegistry.clearReady();
        transactionManager.activate();

        // Dormant is cleared only after the queues and transactions are usable again.
        dormant = false;

        startConnection(getLocalIp(), false);

        infoLog.println("Awoke dormant");
    }

    /**
     * Shutodwn a dormant client.
     */
    protected void shutdownDormant() {
        if (!canBeDormant()) {
            throw new UnsupportedOperationException("Dormant shutdown not supported on non-dormant drivers");
        }
        if (sessionStore != null) {
            sessionStore.close();
        }
        driverRegistry.removeDormantDriver(this);
        mibAgent.unregisterDriver();
        infoLog.println("Shutdown dormant driver");
    }

    /**
     * This method reconnects an existing driver with a client that has
     * reopened its connection. The encoder and decoder are swapped in the
     * process in place of the existing ones.
     *
     * @param decoder reference to the decoder
     * @param encoder reference to the encoder
     */
    public synchronized void reconnect(COPSDecoder decoder,
            COPSEncoder encoder) {

        // Reconnect, awake and dormant shutdown are only valid for drivers that can go dormant.
        if (!canBeDormant()) {
            throw new UnsupportedOperationException("Reconnection not supported on drivers that cannot be dormant");
        }

        // While shutting down or dormant, the new client is refused. The client close is written
        // through the encoder passed in, because the driver's own encoder may already be closed or
        // null.
        if (shuttingDown || dormant) {
            debugLog.println("Already shutting down or sleeping, sending CC");
            PdpRedir redir = null;
            if (mibAgent.useFailOver == true) {
                redir = new PdpRedir(new InetSocketAddress(
                        mibAgent.failOverAddress, mibAgent.failOverPort()));
            }
            writeClientClose(clientType, new Error(11), redir,
                    encoder);
            return;
        }

        // The driver is marked dormant under the queue lock while the encoder, decoder, queues and
        // transactions are swapped. Concurrent enqueues are rejected with a transient error
        // instead of seeing a half-replaced connection.
        synchronized (waitQueue) {
            dormant = true;

            // The old connection must be closed before the new encoder and decoder are installed,
            // because closeDriverConnections shuts down and clears whatever the fields hold at the
            // time of the call.
            closeDriverConnections();
            this.encoder = encoder;
            this.decoder = decoder;

            // Waiters on the old connection are failed first. The queue is then reset so it
            // accepts requests on the new connection.
            waitQueue.shutdownQueue();
            transactionManager.shutdown();

            waitQueue.reset();

            jobQueue.shutDown();
            // A job queue that has been shut down is replaced, never reused.
            jobQueue = new JobQueue(clientType);

            transactionManager.activate();

            // Signalling ready wakes any thread blocked on the old readiness state. Clearing it
            // right after makes new callers wait until the state synchronization started below
            // completes.
            contextRegistry.signalReady();
            contextRegistry.clearReady();

            dormant = false;

            infoLog.println("Initiating state synchronization");
        }

        // This starts outside the queue lock but still holds the driver lock. The backup flag
        // selects the state synchronization path.
        startConnection(getLocalIp(), true);
    }

    /**
     * Check whether the driver can be dormant.
     *
     * @return a value indicating whether the driver can be dormant
     */
    protected abstract boolean canBeDormant();

    /**
     * Return the table registered for this driver in which pending work for
     * this client is stored as expiring entries.
     *
     * @return the table in which pending contexts can be registered
     */
    protected ExpiringEntryMap getPendingWork() {
        return entryMap;
    }
    

    /**
     * React to a state transition of a client context. Implementing classes
     * should contain the protocol-specific logic.
     *
     * @param state the context to process
     */
    protected abstract void processState(ClientState state);

    /**
     * Every add counts as an established session, even if the registry already held the binding.
     */
    synchronized void addPAP(SapLciBinding pap) {
        papRegistry.addPap(pap);
        incrementSessionsEstablished();
    }

    /**
     * Replace an existing pap without side affects.
     *
     * @param pap
     */
    synchronized void updatePAP(SapLciBinding pap) {
        papRegistry.addPotentialPap(pap);
    }

    /**
     * Check if this pap is in registry.
     *
     * @param pap
     * @return
     */
    synchronized boolean hasPAP(SapLciBinding pap) {
        return papRegistry.containsPap(pap);
    }

    /**
      * Register a SAP and count it as processed added if it was added.
      * @param sap The SAP to add.
      */
    synchronized void addSAP(InterfaceServiceActivationPoint sap) {
        // The counter moves only when the registry reports that the SAP was actually added;
        // removeSAP follows the same rule.
        if (sapRegistry.addInterface(sap)) {
            incrementProcessedAdded();
        }
    }

    /**
     * Remove a PAP from the registry and count the removed session.
     *
     * @param pap
     */
    synchronized void removePAP(SapLciBinding pap) {
        // Every remove counts as a removed session, whether or not the binding was present.
        papRegistry.removePap(pap);
        incrementSessionsRemoved();
    }

    synchronized void removeSAP(InterfaceServiceActivationPoint sap) {
        if (sapRegistry.removeInterface(sap)) {
            incrementProcessedDeleted();
        }
    }

    /**
     * Send a client close message to the router with the specified error code
     * optionally specifiying a PDP redirect.
     *
     * @param clientType the client type
     * @param error the error
     * @param redir PDP redirect
     */
    protected final void sendClientClose(int clientType, Error error,
            PdpRedir redir) {
        writeClientClose(clientType, error, redir, encoder);
    }

    /**
     * Write a client close message with the given encoder.
     */
    private final void writeClientClose(int clientType, Error error,
            PdpRedir redir, final COPSEncoder scopedEncoder) {
        // Every write to an encoder is made while holding the wait queue's monitor, so messages
        // from different threads are never interleaved.
        synchronized (waitQueue) {
            try {
                // If the message cannot be started, nothing is appended or sent; the failure is
                // only logged.
                scopedEncoder.createMessage(clientType, (byte) 0,
                        (byte) 8);
            } catch (COPSTransportException cte) {
                errorLog.println("Unable to send client close message for " +
                                 "client type " + clientType + " due to " + cte);
                return;
            }
            scopedEncoder.appendObject(error);
            // The redirect time is recorded on the registry only when a redirect is actually sent.
            if (redir != null) {
                scopedEncoder.appendObject(redir);
                driverRegistry.setLastRedirectTime(
                        System.currentTimeMillis());
            }
            scopedEncoder.send();
        }
    }

    /**
     * Send a decision message to the router.
     *
     * @param clientType the client type
     * @param handle the handle
     * @param decision the decision error
     */
    protected final void sendDecision(int clientType, Handle handle,
            Error decision) throws COPSTransportException {
        synchronized (waitQueue) {
            encoder.createMessage(clientType, (byte) 1,
                    (byte) 2);
            encoder.appendObject(handle);
            encoder.appendObject(decision);
            encoder.send();
        }
    }

    /**
     * Send a synchronize state request for the given handle, or for the
     * full state if the handle is <tt>null</tt>.
     *
     * @param clientType the client type
     * @param handle the handle, may be <tt>null</tt>
     * @throws COPSTransportException
     */
    protected final void sendSynchronizeState(int clientType, Handle handle)
            throws COPSTransportException {
        synchronized (waitQueue) {
            encoder.createMessage(clientType, (byte) 0,
                    (byte) 5);
            // A null handle requests the full state; otherwise only that handle's state is
            // requested.
            if (handle != null) {
                encoder.appendObject(handle);
            }
            if (contextLog.isActive())
                contextLog.println("Sending SSQ: " +
                        (handle == null ? "Full State" : handle.toString()));
            encoder.send();
        }
    }

    /**
     * Send an unsolicited COPS KeepAlive.
     */
    protected final void sendKeepAlive() throws COPSTransportException {
        synchronized (waitQueue) {
            encoder.createMessage(0, (byte) 1,
                    (byte) 9);
            encoder.send();
        }
    }

    /**
     * Get access to the encoder for provisioning. Fails if the driver is
     * shutting down or dormant.
     */
    protected final COPSEncoder getEncoder() throws RouterException {
        // Shutdown takes precedence over dormant. Only the dormant error is marked transient, so
        // callers may retry once the driver is awake.
        if (shuttingDown) {
            throw new RouterException("Driver is shutting down",
                    8);
        } else if (dormant) {
            RouterException re =
                    new RouterException("Driver is in dormant state");
            re.setTransient(true);
            throw re;
        }
        // A driver that is neither shutting down nor dormant must hold an encoder.
        if (encoder == null)
            throw new AssertionError("Encoder is null on a live driver");
        return encoder;
    }

    /**
     * Parse an incoming report message. The result of this call is passed
     * to the waiting requester.
     *
     * @param decoder
     * @throws RouterException
     * @throws COPSTransportException
     */
    protected abstract List parseReportMessages(COPSDecoder decoder)
            throws RouterException, COPSTransportException;

    /**
     * Protocol-specific building of the decisions for a client context.
     *
     * @param client The client context.
     * @param ssc the ssc flag
     * @param added The set of added PAPs.
     * @param removed The set of removed PAPs.
     * @param changed the changed flag
     * @param save the save flag
     * @return the decisions
     * @throws RouterException
     */
    public abstract List sendDecision(ClientState client,
            boolean ssc, Collection added, Collection removed,
            boolean changed, boolean save) throws RouterException;

    /**
     * Extracts the thread's timings for the last message
     *
     * @return The job timings or null if the timings are not needed.
     */
    protected final JobTimings getThreadTimer() {
        // When the timing log is inactive this returns null, and callers skip all timing work.
        if (!timingLog.isActive())
            return null;
        return (JobTimings) (threadTimings.get());
    }

    /**
     * Records the timing for when the router's processing ends.
     */
    protected final void recordTimingStop() {
        JobTimings threadTimings = getThreadTimer();
        if (threadTimings == null)
            return;
        // For user-initiated jobs the full timing is logged and reset, so the thread's next job
        // starts from zero.
        if (threadTimings.isUserInitiated()) {
            threadTimings.stopAll();
            timingLog.println(threadTimings.toString());
            threadTimings.reset();
        } else {
            // One timestamp ends both phases, so they stop at the same instant.
            long currentTime = System.currentTimeMillis();
            threadTimings.stopProcessing(currentTime);
            threadTimings.stopPolicyEngine(currentTime);
        }
    }

    /**
     * Record the timing for the default policies.
     */
    protected final void recordTimingPoint() {
        JobTimings threadTimings = getThreadTimer();
        if (threadTimings == null)
            return;
        if (threadTimings.isUserInitiated()) {
            threadTimings.stopAll();
            timingLog.println(threadTimings.toString());
            threadTimings.reset();
        } else {
            threadTimings.stopDefaultPoliciesNow();
        }
    }

    protected synchronized void incrementSessionsEstablished() {
        sessionsEstablished++;
    }

    protected synchronized void incrementSessionsRemoved() {
        sessionsRemoved++;
    }

    protected synchronized void incrementProvisioningAttempts() {
        provisioningAttempts++;
    }

    protected synchronized void incrementProvisioningFailures() {
        provisioningFailures++;
    }

    protected synchronized void incrementProcessedAdded() {
        processedAdded++;
    }

    protected synchronized void incrementProcessedDeleted() {
        processedDeleted++;
    }

    protected synchronized void incrementMsgErrors() {
        msgErrors++;
    }

    protected synchronized void incrementMsgTimeouts() {
        msgTimeouts++;
    }

    protected synchronized void addMsgHandleTime(final long dt) {
        // Maintain only last 4 bytes of time
        msgHandleTime += dt;
    }

    /**
     * Explicit shutdown requested through the MIB agent: the driver becomes
     * dormant, sending a client close and the SNMP notifications.
     */
    private final void forceShutdown() {
        // Despite its name, this goes through becomeDormant with a client close and both SNMP
        // notifications. It becomes a full shutdown only for drivers that cannot be dormant.
        becomeDormant(true, true,
            new COPSTransportException(COPSTransportException.SHUTTINGDOWN));
    }

    public int getInterimAccountingMode() {
        return 1;
    }

    public boolean isNewSessionPreferred() {
        return false;
    }

    /**
     * Perform driver-specific cleanup when a session is removed. The base
     * implementation is a no-op.
     * @param pap The Sap-Lci-Binding that was discarded.
     */
    public void sessionDiscarded(SapLciBinding pap) {
        // No-op.
    }

    /**
     * An IllegalStateException from the store is logged and ignored; any other exception
     * propagates.
     */
    void updateSessionConfig(Properties config) {
        if (sessionStore != null) {
            try {
                sessionStore.configure(config);
                debugLog.println("updated session store configuration");
            } catch (IllegalStateException e) {
                // might be ok, no reason to crash
                debugLog.println("Ignored session store IllegalStateException "
                        + e);
            }
        }
    }

    public AuthPluginEventPublisher getAuthEventPublisher() {
        return authPublisher;
    }
    
    /** Set the router address. */
    public void setRouterAddress(InetSocketAddress address) {
        routerAddress = address;
    }

    /** Holds the requesters waiting for a report, keyed by client context. */
    class WaitQueue {
        /**
         * This is guarded by the WaitQueue monitor. Keys are client contexts; values are a
         * PendingResponse or a LinkedList of them.
         */
        private Map waiters;
        private volatile boolean shuttingDown;

        /**
         * This rejects new waiters once the queue is shut down or the driver is dormant. Both
         * errors carry the same code, but only the dormant one is marked transient.
         */
        synchronized void enqueue(ClientState client, PendingResponse pr)
                throws RouterException {
            if (shuttingDown) {
                throw new RouterException("Driver is shutting down",
                        8);
            }

            // This reads the enclosing driver's dormant flag. The driver sets that flag while
            // holding this queue's monitor, so no request can be enqueued in the middle of a
            // dormant or reconnect transition.
            if (dormant) {
                RouterException re = 
                        new RouterException("Driver is in dormant state",
                                8);
                re.setTransient(true);
                throw re;
            }
            // This is counted only after both checks pass, so rejected requests never inflate the
            // outstanding count.
            outstandingDecisions++;
            // Each map value is either one PendingResponse or a LinkedList of them. The list is
            // created only when a second requester waits on the same context, and it keeps
            // requesters in arrival order.
            Object waitFor = waiters.get(client);
            if (waitFor == null) {
                waiters.put(client, pr);
            } else {
                LinkedList list;
                if (waitFor instanceof PendingResponse) {
                    list = new LinkedList();
                    list.addLast(waitFor);
                    waiters.put(client, list);
                } else {
                    list = (LinkedList) waitFor;
                }

                list.addLast(pr);
            }
        }

        /**
         * Process RPT. The message is parsed after the queue lock is
         * released.
         *
         * @param decoder the decoder
         * @throws net.jalnero.smgt.sae.cops.transport.COPSTransportException
         *
         */
        void dispatchResponse(COPSDecoder decoder)
                throws COPSTransportException {
            int clientType = decoder.getClientType();

            COPSObject copsObject = decoder.getFirstObject((byte) 1);
            if (copsObject == null)
                throw new COPSTransportException("No Handle object",
                        COPSTransportException.MANDATORYCOPSMISSING);
            Handle handle = (Handle) copsObject.asObject();

            // Waiters are mapped by context. If no entry is found for the
            // context, check if any waiter's state matches the handle.

            ClientState state = contextRegistry.getContext(
                    contextRegistry.findTypeDescriptor(clientType), handle);
            Object waitFor;
            PendingResponse pr;
            ClientState waitKey = state;
            // Only the map lookup and the choice of waiter happen under the queue lock. The report
            // is parsed after the lock is released, so a slow parse does not block enqueues or
            // outgoing sends, which share this monitor.
            synchronized (this) {
                waitFor = null;

                if (state != null)
                    waitFor = waiters.get(state);

                // There is no waiter under the context found for this handle, so every waiting
                // context is tested with handleMatches. The first match in HashMap iteration order
                // wins, so that order is not defined when several contexts match.
                if (waitFor == null) {
                    for (Iterator it = waiters.entrySet().iterator();
                            it.hasNext();) {
                        java.util.Map.Entry entry =
                                (java.util.Map.Entry) it.next();
                        ClientState waiterState =
                                (ClientState) entry.getKey();
                        if (handleMatches(handle, waiterState)) {
                            waitFor = entry.getValue();
                            waitKey = waiterState;
                            break;
                        }
                    }
                }

                // A report with no matching waiter is a protocol error while the queue is live.
                // Once the queue is shutting down, the waiters have already been failed and
                // removed, so no exception is raised.
                if ((waitFor == null) && !shuttingDown)
                    throw new IllegalStateException(
                            "Failed to find response object to notify RPT on client type " +
                            clientType + " and handle " + handle);

                // This balances the increment in enqueue. A single waiter drops the whole map
                // entry; with a list, the oldest waiter is served first and the entry is dropped
                // only when the list becomes empty.
                if (waitFor == null)
                    return;
                outstandingDecisions--;
                if (waitFor instanceof PendingResponse) {
                    waiters.remove(waitKey);
                    pr = (PendingResponse) waitFor;
                } else {
                    LinkedList list = (LinkedList) waitFor;
                    pr = (PendingResponse) list.removeFirst();
                    if (list.isEmpty()) {
                        waiters.remove(waitKey);
                    }
                }
            }

            // Parse failures are handed to the waiter instead of being thrown, so the requester
            // always wakes up with either a result or an error.
            try {
                pr.setResult(parseReportMessages(decoder));
            } catch (RouterException re) {
                pr.setError(re);
            } catch (COPSTransportException cte) {
                errorLog.println("Error parsing RPT message for client type " +
                        clientType + " and handle " + handle + ": " + cte);
                pr.setError(new RouterException("Error parsing RPT message",
                        4, cte));
            }
            // This runs on every path out of the parse, so a waiter blocked on this response is
            // never left waiting.
            pr.signalDone();
        }

        /**
         * This is idempotent. The first call fails every queued waiter with a "shutting down"
         * error and removes its entry, so no requester stays blocked on a report that will never
         * arrive.
         */
        synchronized void shutdownQueue() {
            if (shuttingDown) {
                debugLog.println("Already shutting down wait queue");
                return;
            }

            if(debugLog.isActive())
                debugLog.println("Shutting down wait queue");

            // This is set before the waiters are failed, so any report that arrives afterwards is
            // not treated as an unmatched response.
            shuttingDown = true;

            /*
             * Interrupt any one waiting for an RPT.
             */
            for (Iterator it = waiters.entrySet().iterator(); it.hasNext();) {
                java.util.Map.Entry entry = (java.util.Map.Entry) it.next();
                Object value = entry.getValue();
                if (!(value instanceof PendingResponse)) {
                    LinkedList list = (LinkedList) value;

                    for (Iterator it2 = list.iterator(); it2.hasNext();) {
                        PendingResponse response =
                                (PendingResponse) list.removeFirst();
                        response.setError(new RouterException(
                                "Driver is shutting down",
                                forceShutdown ? 8 : 4));
                        response.signalDone();
                    }
                } else {
                    PendingResponse response = (PendingResponse) value;
                    response.setError(new RouterException(
                            "Driver is shutting down",
                            forceShutdown ? 8 : 4));
                    response.signalDone();
                }
                it.remove();
            }
        }

        /**
         * A new map and a cleared flag are required before the queue can be used again after
         * shutdownQueue. Both awake and reconnect call this for that reason.
         */
        synchronized void reset() {
            shuttingDown = false;
            waiters = new HashMap();
        }

        private final void resetState() {
            shuttingDown = false;
        }

        WaitQueue() {
            resetState();
            waiters = new HashMap();
        }
    }

    /**
     * Holds the result or the error of a pending request until it is done.
     */
    static class PendingResponse {
        /**
         * The requester reads result or error once done is set. Exactly one of them is expected to
         * be filled by dispatchResponse or shutdownQueue.
         */
        private List result;
        private RouterException error;
        private boolean done;

        public List getResult() {
            return result;
        }

        public RouterException getError() {
            return error;
        }

        public void setResult(List result) {
            this.result = result;
        }

        public void setError(RouterException error) {
            this.error = error;
        }

        public synchronized void signalDone() {
            this.notifyAll();
            done = true;
        }

        public boolean isPending() {
            return !done;
        }

        private final void resetState() {
            done = false;
        }

        PendingResponse() {
            resetState();
        }
    }

    /**
     * SNMP management interface of this driver.
     */
    private class RouterDriverMibAgent extends RouterDriverMIPOA {
        boolean useFailOver;
        private InetAddress failOverAddress;
        private short failOverPortNum;

        /**
         * Integer division by 10; 0 is returned until initialize creates the job queue.
         */
        public int addNotificationHandleTime() {
            if (jobQueue == null)
                return 0;
            else
                return jobQueue.type1Time / 10;
        }

        public int chgNotificationHandleTime() {
            if (jobQueue == null)
                return 0;
            else
                return jobQueue.sscCount / 10;
        }

        public java.lang.String clientId() {
            return getRouterName();
        }

        public int delNotificationHandleTime() {
            if (jobQueue == null)
                return 0;
            else
                return jobQueue.type3Time / 10;
        }

        public int driverType() {
            return 2;
        }

        public java.lang.String failOverIP() {
            if (failOverAddress == null)
                return "0.0.0.0";
            else
                return failOverAddress.getHostAddress();
        }

        /**
         * getByName may resolve a host name. On any failure the previous address is kept.
         */
        public void failOverIP(java.lang.String failOverIP) {
            try {
                failOverAddress = InetAddress.getByName(failOverIP);
            } catch (Exception e) {
                errorLog.println(
                    "Attempt to set an invalid fail-over IP address " +
                    failOverIP + " from SNMP: " + e.getMessage() +
                    ", old address is not changed.");
            }
        }

        /**
         * The port is stored in a short, so values above 32767 become negative. Masking restores
         * the unsigned value: a stored (short) 65535, which is -1, reads back as 65535.
         */
        public int failOverPort() {
            return failOverPortNum & 0xFFFF;
        }

        public void failOverPort(int failOverPort) {
            // Any bit above the low 16 rejects the value. For example, 70000 and -1 (0xFFFFFFFF)
            // both leave the old port in place.
            if ((failOverPort & 0xFFFF0000) != 0) {
                errorLog.println("Attempt to set an invalid fail-over port " +
                    failOverPort + " from SNMP, old port is not " +
                    "changed.");
            } else {
                failOverPortNum = (short) failOverPort;
            }
        }

        public int jobQueueAge() {
            if (jobQueue == null)
                return 0;
            else
                return (int)jobQueue.getAge() / 10;
        }

        public int jobQueueTime() {
            if (jobQueue == null)
                return 0;
            else
                return jobQueue.getQueueTime();
        }

        public int msgHandleTime() {
            return msgHandleTime;
        }

        public int numberAddNotificationRecv() {
            if (jobQueue == null)
                return 0;
            else
                return jobQueue.type1JobsQueued;
        }

        public int numberChgNotificationRecv() {
            if (jobQueue == null)
                return 0;
            else
                return jobQueue.jobsDone;
        }

        public int numberDelNotificationRecv() {
            if (jobQueue == null)
                return 0;
            else
                return jobQueue.type3JobsQueued;
        }

        public int numberJobsAdded() {
            if (jobQueue == null)
                return 0;
            else
                return jobQueue.getNumberJobsQueued();
        }

        public int numberJobsRemoved() {
            if (jobQueue == null)
                return 0;
            else
                return jobQueue.getNumberJobsDequeued();
        }

        public int numberManagedInterfaces() {
            return getManagedInterfaces().size();
        }

        public int numberMsgErrors() {
            return msgErrors;
        }

        public int numberMsgSent() {
            if (encoder == null)
                return 0;
            else
                return encoder.getNumberMsgSent();
        }

        public int numberMsgTimeouts() {
            return msgTimeouts;
        }

        public int numberUserSessionsEstablished() {
            return sessionsEstablished;
        }

        public int numberUserSessionsRemoved() {
            return sessionsRemoved;
        }

        /**
          * Handles an SNMP or ADMIN command to shut down this driver.
          */
        public void shutdown(int cmd) {
            // Commands 1 and 2 trigger the same dormant-or-shutdown path. Any other value is only
            // logged.
            if (cmd == 1) {
                debugLog.println("Received SNMP command to shutdown.");
                forceShutdown();
            } else if (cmd == 2) {
                debugLog.println("Received ADMIN command to shutdown.");
                forceShutdown();
            } else {
                debugLog.println(
                    "Ignore SNMP command to continue running (no action required).");
            }
        }

        public int shutdown() {
            if (shuttingDown)
                return 1;
            else
                return 0;
        }

        /**
         * Integer division of milliseconds by 10 gives hundredths of a second. For example, 12345
         * ms gives 1234.
         */
        public int upTime() {
            return (int)((System.currentTimeMillis() - startTime) / 10);
        }

        public int useFailOverIpPort() {
            if (useFailOver == true) {
                return 1;
            } else {
                return 0;
            }
        }

        /**
         * Only 0 and 1 are accepted; any other value leaves the setting unchanged.
         */
        public void useFailOverIpPort(int on) {
            if (on == 0) {
                useFailOver = false;
            } else if (on == 1) {
                useFailOver = true;
            } else {
                errorLog.println(
                    "Attempt to set an invalid useFailOverIpPort value " +
                    on + ", old setting is not changed.");
            }
        }

        public String getClassName() {
            return "RouterDriver";
        }

        public void registerDriver() {
            // register this Router to SspSM
            SspSM.getInstance().registerRouterDriver(this);
        }

        public void unregisterDriver() {
            // unregister this Router to SspSM
            SspSM.getInstance().unregisterRouterDriver(this);
        }

        private final void resetState() {
            useFailOver = false;
            failOverAddress = null;
            failOverPortNum = 0;
        }

        RouterDriverMibAgent() {
            resetState();
        }
    }

    private final void resetState() {
        shuttingDown = false;

        forceShutdown = false;

        dormant = false;

        becomingDormant = false;

        startTime = 0;
        msgErrors = 0;
        msgTimeouts = 0;
        sessionsEstablished = 0;
        sessionsRemoved = 0;
        msgHandleTime = 0;
        processedAdded = 0;
        processedChanged = 0;
        processedDeleted = 0;
        provisioningAttempts = 0;
        provisioningFailures = 0;
        outstandingDecisions = 0;
    }

    /**
     * Creates a driver instance that wraps the provided encoder
     * and decoder.
     *
     * @param encoder the encoder
     * @param decoder the decoder
     * @param localAddress the local address for this driver
     * @param routerAddress the router address
     */
    protected AbstractRouterDriver(final JunosEDriverManager driverRegistry,
            COPSEncoder encoder, COPSDecoder decoder, int transactionLimit,
            InetSocketAddress localAddress, InetSocketAddress routerAddress,
            int ttl, String routerName) {

        // Flags and counters are cleared before startTime is recorded.
        resetState();

        startTime = System.currentTimeMillis();

        this.driverRegistry = driverRegistry;
        this.encoder = encoder;
        this.decoder = decoder;
        this.transactionLimit = transactionLimit;
        this.localAddress = localAddress;
        this.routerAddress = routerAddress;
        this.routerName = routerName;
        entryMap = new ExpiringEntryMap(ttl, this);
        papRegistry = new PotentialPapRegistry();
        sapRegistry = new InterfaceMap();

        // All five writers share one name and differ only in level.
        String name = getLogPrefix() + '-';
        this.contextLog = LogWriter.getLogWriter(name + this.routerName, (byte) 9);
        this.debugLog = LogWriter.getLogWriter(name + this.routerName, (byte) 10);
        this.infoLog = LogWriter.getLogWriter(name + this.routerName, (byte) 20);
        this.errorLog = LogWriter.getLogWriter(name + this.routerName, (byte) 50);
        this.timingLog = LogWriter.getLogWriter(name + this.routerName, (byte) 15);
        // The transaction manager gets half again the configured limit, using integer division on
        // a long: 100 becomes 150, and 1 stays 1.
        this.transactionManager = new TransactionManager(this.transactionLimit * 3 / 2);
        this.contextRegistry = new ContextManager(this, transactionManager);
        this.waitQueue = new WaitQueue();

        // The MIB agent is created before the connection-up notification is sent, but it is
        // registered with SNMP only in initialize.
        this.mibAgent = new RouterDriverMibAgent();

        // send an SNMP notify to the peer that a connection to it is up
        SspSM.getInstance().sendRouterConnectionUpNotify(getRouterName());

    }
}
