/*
 * Drives PCMM gates on one CMTS, or on a group of PDPs, over COPS connections for the SAE's SAPs
 * and service sessions. Policy sets from the policy engine become gate installs and deletes on the
 * connection that getActiveConnection picks. Each session is indexed by state handle and by gate
 * id, so a gate state report can find and tear down the owning SAP or service. Master election
 * drives the life cycle: onMasterAppointed opens connections and sets appointed, while connection
 * loss, dismissal and store failures all end in stopOperation. recoverSessions rebuilds sessions
 * from the session store, and an inner MIB object exposes the driver's counters.
 */
package net.jalnero.smgt.sae.router.pcmm;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.zip.GZIPInputStream;

import net.jalnero.smgt.lib.async.AsyncHandle;
import net.jalnero.smgt.lib.config.Util;
import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.lib.util.IpAddressUtil;
import net.jalnero.smgt.lib.util.OptimizedObjectInputStream;
import net.jalnero.smgt.lib.util.SAEObjectXMLHelper;
import net.jalnero.smgt.policy.meta.InterfaceCapabilities;
import net.jalnero.smgt.policy.meta.RouterInfo;
import net.jalnero.smgt.policy.po.PolicySimProvisioningContext;
import net.jalnero.smgt.policy.po.ProvisioningSet;
import net.jalnero.smgt.policy.po.pcmm.PcmmProvisioningSet;
import net.jalnero.smgt.policy.po.pcmm.PcmmRole;
import net.jalnero.smgt.sae.Main;
import net.jalnero.smgt.sae.accounting.AccountingUsage;
import net.jalnero.smgt.sae.datamgr.DataManagerException;
import net.jalnero.smgt.sae.datamgr.ServiceDataManager;
import net.jalnero.smgt.sae.pcmm.enc.ApplicationManagerID;
import net.jalnero.smgt.sae.pcmm.enc.EventGenInfo;
import net.jalnero.smgt.sae.pcmm.enc.GateID;
import net.jalnero.smgt.sae.pcmm.enc.GateUsageInfo;
import net.jalnero.smgt.sae.plugin.AuthPluginEventPublisher;
import net.jalnero.smgt.sae.plugin.PluginEventPublisher;
import net.jalnero.smgt.sae.plugin.PluginManager;
import net.jalnero.smgt.sae.plugin.RksEventListener;
import net.jalnero.smgt.sae.plugin.RksPluginPublisher;
import net.jalnero.smgt.sae.plugin.TrackingPluginEventPublisher;
import net.jalnero.smgt.sae.policy.PolicyManager;
import net.jalnero.smgt.sae.router.DriverRegistrationException;
import net.jalnero.smgt.sae.router.ExtIntf;
import net.jalnero.smgt.sae.router.InterfaceSession;
import net.jalnero.smgt.sae.router.RouterAccountingHolder;
import net.jalnero.smgt.sae.router.RouterDriver;
import net.jalnero.smgt.sae.router.RouterDriverControl;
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
import net.jalnero.smgt.sae.router.SubscriberInfo;
import net.jalnero.smgt.sae.router.command.CommandChannel;
import net.jalnero.smgt.sae.router.command.UnsupportedCommandChannel;
import net.jalnero.smgt.sae.router.pcmm.state.PcmmProcessorManager;
import net.jalnero.smgt.sae.router.pcmm.state.PcmmProvisioningContext;
import net.jalnero.smgt.sae.router.pcmm.state.PcmmProvisioningId;
import net.jalnero.smgt.sae.saeimpl.AppointmentException;
import net.jalnero.smgt.sae.saeimpl.MasterCallback;
import net.jalnero.smgt.sae.saeimpl.MasterElectionMember;
import net.jalnero.smgt.sae.session.PapAwareLogin;
import net.jalnero.smgt.sae.session.PapUserSession;
import net.jalnero.smgt.sae.session.PppInterfaceChangeLogin;
import net.jalnero.smgt.sae.session.ServiceSession;
import net.jalnero.smgt.sae.session.ServiceSessionActionException;
import net.jalnero.smgt.sae.session.SessionFactory;
import net.jalnero.smgt.sae.session.SessionException;
import net.jalnero.smgt.sae.session.SimulatedLoginSession;
import net.jalnero.smgt.sae.session.UserSession;
import net.jalnero.smgt.sae.sessionStore.SessionStoreFactory;
import net.jalnero.smgt.sae.sysman.SspSM;
import net.jalnero.smgt.sysman.mi.RouterDriverMIPOA;

import org.apache.commons.collections.MultiHashMap;
import org.apache.commons.collections.MultiMap;
import org.apache.commons.collections.map.ListOrderedMap;

/**
 * Serves as the router driver, as the RouterInfo passed as this to every policy engine call, and
 * as the master election callback.
 */
public class PcmmRouterDriver implements RouterDriverControl, RouterInfo, MasterCallback {
    /**
     * Each log level has its own writer, and callers test isActive before building a message.
     */
    private static final LogWriter debugLog = LogWriter.getLogWriter("PcmmRouterDriver", (byte)9);
    private static final LogWriter verboseLog = LogWriter.getLogWriter("PcmmRouterDriver", (byte)10);
    private static final LogWriter errorLog = LogWriter.getLogWriter("PcmmRouterDriver", (byte)50);
    private static final LogWriter infoLog = LogWriter.getLogWriter("PcmmRouterDriver", (byte)20);
    /**
     * Set by setEnabled and returned as is by isRunning.
     */
    private boolean accountingEnabled;
    private String routerId;
    /**
     * Held as an unsigned 16-bit value and used as the low half of every AMID that buildAmid and
     * getApplicationManagerIds produce.
     */
    private int applicationTag;
    private String serverHost;
    private final int serverPort;
    /**
     * Synchronized map from a provisioning set to the state handle of the session that owns it,
     * written by addSession and emptied by removeSession.
     */
    private Map provisioningSetHandles;
    private PcmmDriverManager connector;
    /**
     * SAP lookup, creation, attach, update and detach all go through this manager, and its
     * isSynchronized state gates the public attachInterface and removeInterface.
     */
    private final PcmmSAPManager sapRegistry;
    /**
     * Holds the PAP bindings, looked up, created and removed per SAP interface.
     */
    private final PcmmSAPRegistry papRegistry;
    /**
     * Front for the session store: it creates state handles and stores, updates and removes opaque
     * state under them.
     */
    private final PcmmSessionManager sessionStore;
    private final PcmmProcessorManager stateManager;
    /**
     * Fixed at construction. True means a PDP group with several connections and the connection
     * thread. False means a single CMTS with plugin publishers, policy lookups for SAPs and RKS
     * tracking events.
     */
    private final boolean pdpMode;
    /**
     * volatile, so writes made through the setters are seen by other threads without a lock.
     */
    private volatile boolean recovering;
    private volatile boolean trackingEnabled;
    private volatile boolean pdpReady;
    private volatile boolean registering;
    private volatile boolean recoveryPending;
    /**
     * Open connections keyed by address, in insertion order; every access synchronizes on the map
     * itself.
     */
    private ListOrderedMap connections;
    /**
     * True only while removePdp closes a connection, so that removeConnection does not queue that
     * address again.
     */
    private boolean removingConnection;
    private PluginEventPublisher trackingEventPublisher;
    private AuthPluginEventPublisher authEventPublisher;
    private RouterSettings dispatchContext;
    private Properties sessionStoreProperties;
    private short keepAliveInterval;
    private int messageTimeout;
    private int decodeBufferSize;
    private int encodeBufferSize;
    private int maxMessageLength;
    /**
     * RKS targets written into installed gates; a null primary address switches this off.
     */
    private InetAddress rksPrimaryAddress;
    private short rksPrimaryPort;
    private InetAddress rksSecondaryAddress;
    private short rksSecondaryPort;
    /**
     * Tag used when adding EventGenInfo and when generating correlation ids for delete events.
     */
    private int eventGenTag;    
    /**
     * Election member that stopOperation shuts down when an appointed driver stops.
     */
    private MasterElectionMember saeImplRef;
    private MibRouterDriver mibAgent;
    private long startTimeMillis;
    /**
     * Guarded by the driver lock; set only in shutdownDriver and never cleared after that.
     */
    private boolean shutdownFlag;
    /**
     * Guards appointed in stopOperation, removeConnection, addPdp and onMasterAppointed.
     */
    private Object masterLock;
    /**
     * True only after an appointment that produced at least one connection.
     */
    private boolean appointed;
    /**
     * These counters and time totals are changed only by synchronized methods and are read by the
     * MIB agent.
     */
    private int sessionsEstablished;
    private int sessionsRemoved;
    private int jobQueueAge;
    private int jobQueueTimeTicks;
    private int jobsAdded;
    private int jobsRemoved;
    private int addNotificationsReceived;
    private int chgNotificationsReceived;
    private int delNotificationsReceived;
    private int addNotificationTime;
    private int chgNotificationTime;
    private int delNotificationTime;
    /**
     * Three gate indexes: state handle to session, state handle to its list of gate ids, and gate
     * id back to state handle. addSession and removeSession keep them in step under the driver
     * lock.
     */
    private Map sessionsByHandle;
    private MultiMap gateIdsByHandle;
    private Map handleByGateId;
    private CommandChannel commandChannel;
    /**
     * Key of the connection last handed out by getActiveConnection.
     */
    private Object lastConnectionKey;
    /**
     * Created only in PDP mode and null for a single CMTS.
     */
    private PcmmConnectionHandler connectionHandler;
    
    /**
     * Closes every connection and unregisters the driver first, whether or not it is appointed;
     * the rest runs only for an appointed driver. Connection loss, dismissal, store failures and
     * shutdownDriver all call this. Because appointed is tested and cleared under masterLock, only
     * the first of those calls clears the registries, closes the session store and shuts down the
     * election member. A failing member shutdown is only logged at debug level.
     */
    void stopOperation() {
        closeAllConnections();
        unregisterRouter();
        synchronized (masterLock) {
            if (!appointed) {
                return;
            }
            appointed = false;
        }
        this.resetState();
        this.sessionStore.closeSessionStore();
        try {
            this.saeImplRef.shutdown();
        }
        catch (IllegalStateException ex) {
            if (PcmmRouterDriver.debugLog.isActive()) {
                PcmmRouterDriver.debugLog.println("Failed to shutdown CommunityMember: " + ex);
            }
            return;
        }
    }
    
    /**
     * Callback for a COPS connection that has closed; address is the connection key and pepId is passed to
     * the connector. The managed CMTS entry is removed even after shutdown; everything else is
     * skipped once shutdownFlag is set.
     */
    void removeConnection(final String address, final String pepId) {
        this.connector.removeManagedCmts(pepId);
        synchronized (this) {
            if (this.shutdownFlag) {
                return;
            }
        }
        if (PcmmRouterDriver.verboseLog.isActive()) {
            PcmmRouterDriver.verboseLog.println("Removing COPS connection to " + address);
        }
        boolean empty = false;
        // The emptiness test runs under the same lock as the removal, so it sees the map as this
        // removal left it.
        synchronized (this.connections) {
            this.connections.remove(address);
            empty = this.connections.isEmpty();
        }
        // Losing the last connection stops operation: the driver unregisters and, if appointed,
        // drops all session state.
        if (empty) {
            if (PcmmRouterDriver.verboseLog.isActive()) {
                PcmmRouterDriver.verboseLog.println("No more active connections for " + this.getRouterName());
            }
            this.stopOperation();
        }
        // In PDP mode the lost address is queued again unless removePdp closed it on purpose. An
        // immediate reconnect is tried only while appointed; otherwise the address waits for the
        // next appointment.
        if (this.connectionHandler != null && !this.removingConnection) {
            this.connectionHandler.addPendingPdp(address);
            synchronized (this.masterLock) {
                if (this.appointed) {
                    this.connectionHandler.tryConnectPending();
                }
            }
        }
    }
    
    /**
     * The first call sets shutdownFlag under the driver lock and runs the teardown, and later
     * calls return at once. After stopOperation the driver leaves the connector, the MIB agent
     * unregisters, and in PDP mode the connection thread is told to stop. From then on
     * removeConnection does nothing beyond the CMTS entry and isOperational reports false.
     */
    void shutdownDriver() {
        synchronized (this) {
            if (this.shutdownFlag) {
                return;
            }
            this.shutdownFlag = true;
        }
        this.stopOperation();
        this.connector.removeDriver(this);
        this.mibAgent.unregister();
        if (this.connectionHandler != null) {
            this.connectionHandler.stopHandler();
        }
        PcmmRouterDriver.infoLog.println("The driver has been shutdown.");
    }
    
    /**
     * Clears the SAP and PAP registries, the processor state and the three gate indexes, and drops
     * the registering and recovery-pending flags. Connections, the session store and appointed are
     * left alone; stopOperation and onMasterAppointed pair this with those steps themselves.
     */
    void resetState() {
        this.sapRegistry.reset();
        this.papRegistry.clearInterfaces();
        this.stateManager.clearProcessors();
        this.sessionsByHandle.clear();
        this.gateIdsByHandle.clear();
        this.handleByGateId.clear();
        this.registering = false;
        this.recoveryPending = false;
    }
    
    /**
     * True only when getActiveConnection yields a handler that reports itself open.
     */
    boolean hasOpenConnection() {
        return this.getActiveConnection() != null && this.getActiveConnection().isOpen();
    }
    
    void setSaeImplRef(final MasterElectionMember saeImplRef) {
        this.saeImplRef = saeImplRef;
    }
    
    MasterElectionMember getSaeImplRef() {
        return this.saeImplRef;
    }
    
    /**
     * For example 0x12345 is stored as 0x2345 and -1 as 65535, so the tag always fits the low 16
     * bits of an AMID.
     */
    void setApplicationTag(final int tag) {
        // the tag is kept as an unsigned 16-bit value
        this.applicationTag = (tag & 0xFFFF);
    }
    
    int getApplicationTag() {
        return this.applicationTag;
    }
    
    void setPdpReady(final boolean pdpReady) {
        this.pdpReady = pdpReady;
    }
    
    /**
     * Needs both the pdpReady flag and PDP mode, so a single-CMTS driver never reports ready,
     * whatever setPdpReady was given.
     */
    boolean isPdpReady() {
        boolean ready = false;
        if (this.pdpReady && this.pdpMode) {
            ready = true;
        }
        return ready;
    }
    
    void setRecovering(final boolean recovering) {
        this.recovering = recovering;
    }
    
    boolean isRecovering() {
        return this.recovering;
    }
    
    void setTrackingEnabled(final boolean trackingEnabled) {
        this.trackingEnabled = trackingEnabled;
    }
    
    /**
     * Queues a PDP address for the connection thread; an address that already has a connection is
     * refused with an error log. While this SAE is appointed, tryConnectPending runs at once and
     * blocks up to 5 s per pending address, at most 25 s, with masterLock held. Otherwise the
     * address waits until onMasterAppointed asks the thread to connect.
     */
    void addPdp(final String address) {
        if (PcmmRouterDriver.verboseLog.isActive()) {
            PcmmRouterDriver.verboseLog.println("addPDP: IP address = " + address);
        }
        synchronized (this.connections) {
            if (this.connections.containsKey(address)) {
                PcmmRouterDriver.errorLog.println("IP address is already known, ignoring the request.");
                return;
            }
        }
        this.connectionHandler.addPendingPdp(address);
        synchronized (this.masterLock) {
            if (!this.appointed) {
                if (PcmmRouterDriver.verboseLog.isActive()) {
                    PcmmRouterDriver.verboseLog.println("this SAE is not currently a master, will open a COPS connection when appointed to the master.");
                }
            }
            else {
                final boolean tryConnectPending = this.connectionHandler.tryConnectPending();
                if (PcmmRouterDriver.debugLog.isActive()) {
                    PcmmRouterDriver.debugLog.println("Attempt to connect to " + address + ": result = " + (tryConnectPending ? "successed." : "failed."));
                }
            }
        }
    }
    
    /**
     * Returns -1 when the address had an entry whose handler was null or already closed, and
     * otherwise the number of connections left. An address with no connection is only dropped from
     * the pending queue. For example, removing one of two open connections closes it and returns
     * 1. The whole method runs under the connections lock.
     */
    int removePdp(final String address) {
        synchronized (this.connections) {
            if (this.connections.containsKey(address)) {
                if (PcmmRouterDriver.verboseLog.isActive()) {
                    PcmmRouterDriver.verboseLog.println("removePDP: IP address = " + address);
                }
                final PcmmCopsHandler pcmmCopsHandler = (PcmmCopsHandler)this.connections.remove(address);
                if (pcmmCopsHandler == null || !pcmmCopsHandler.isOpen()) {
                    return -1;
                }
                // The flag brackets the close, so removeConnection does not queue this address
                // again if it is reached for it.
                this.removingConnection = true;
                pcmmCopsHandler.closeConnection(true);
                this.removingConnection = false;
            }
            else {
                this.connectionHandler.removePendingPdp(address);
            }
            return this.connections.size();
        }
    }
    
    /**
     * Rebuilds driver state from the master session store for this router name, which is attached
     * with sessionStoreProperties. Each entry maps a session id to serialized bytes. PcmmSAP
     * entries are registered again here as pending SAPs with their PAPs; any other object goes, as
     * its original bytes, to the returned PcmmStateSynchronizer. Entries that fail to decode, have
     * timed out or fail to register are collected and removed from the store afterwards. Returns
     * null without touching the registries when the store cannot be attached.
     */
    PcmmStateSynchronizer recoverSessions() {
        if (PcmmRouterDriver.verboseLog.isActive()) {
            PcmmRouterDriver.verboseLog.println("Starting state synchronization.");
        }
        final PcmmStateSynchronizer pcmmStateSynchronizer = new PcmmStateSynchronizer(this, this.papRegistry, this.sapRegistry, this.sessionStore, this.stateManager, new SessionFactory(this));
        Map attachSessionStore;
        try {
            attachSessionStore = this.sessionStore.attachSessionStore(SessionStoreFactory.getMasterStore(this.getRouterName(), this.sessionStoreProperties));
        }
        catch (RouterException ex) {
            if (PcmmRouterDriver.verboseLog.isActive()) {
                PcmmRouterDriver.verboseLog.println("Failed to recover sessions from the SessionStore.");
            }
            return null;
        }
        if (PcmmRouterDriver.verboseLog.isActive()) {
            PcmmRouterDriver.verboseLog.println("Number of Sessions recovered from the SessionStore = " + attachSessionStore.size());
        }
        final List<PcmmStateHandle> discarded = new ArrayList<PcmmStateHandle>();
        for (final Map.Entry entry : (Set<Map.Entry>)attachSessionStore.entrySet()) {
            final Long sessionId = (Long)entry.getKey();
            final byte[] value = (byte[])entry.getValue();
            try {
                // The first two bytes, read as a little-endian number, detect GZIP data. A value
                // shorter than two bytes throws here and reaches the outer catch, which discards
                // the session.
                final int magic = (value[0] & 0xFF) + ((value[1] & 0xFF) << 8);
                final ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(value, 0, value.length);
                OptimizedObjectInputStream optimizedObjectInputStream;
                // 35615 is the GZIP magic number read in little-endian order
                if (magic == GZIPInputStream.GZIP_MAGIC) {
                    optimizedObjectInputStream = new OptimizedObjectInputStream(new GZIPInputStream(byteArrayInputStream));
                }
                else {
                    optimizedObjectInputStream = new OptimizedObjectInputStream(byteArrayInputStream);
                }
                // The stream is closed whether or not readObject succeeds.
                final Object object;
                try {
                    object = optimizedObjectInputStream.readObject();
                }
                finally {
                    optimizedObjectInputStream.close();
                }
                if (object instanceof PcmmSAP) {
                    final PcmmSAP pcmmSAP = (PcmmSAP)object;
                    final ExtIntf icc = (ExtIntf)pcmmSAP.getICC();
                    final long sessionTimeout = icc.getSessionTimeout();
                    // A positive timeout is scheduled again for the time left: timeout plus last
                    // update time minus now. A 60000 ms timeout last updated 20000 ms ago leaves
                    // 40000 ms. One updated 70000 ms ago gives -10000, and the session is
                    // discarded. A timeout of zero or less schedules nothing.
                    if (sessionTimeout > 0L) {
                        final long timeoutValue = sessionTimeout + icc.getSessionUpdateTime() - System.currentTimeMillis();
                        if (timeoutValue <= 0L) {
                            if (PcmmRouterDriver.verboseLog.isActive()) {
                                PcmmRouterDriver.verboseLog.println("Session has timed out, dicarding session ID = " + sessionId);
                            }
                            discarded.add(new PcmmStateHandle(sessionId));
                            continue;
                        }
                        pcmmSAP.scheduleTimeout(timeoutValue);
                    }
                    // Both the SAP and its ICC are bound to this driver, and the interface session
                    // gets a handle with the stored session id, so later updates and removals
                    // reach the same store entry.
                    pcmmSAP.setRouterDriver(this);
                    icc.setRouterDriver(this);
                    pcmmSAP.getInterfaceSession().setStateHandle(new PcmmStateHandle(sessionId));
                    // The SAP is added as pending, with the current trackingEnabled setting, and
                    // is not attached here.
                    this.sapRegistry.addPending(pcmmSAP, this.trackingEnabled);
                    try {
                        this.papRegistry.add(pcmmSAP, (SubscriberInfo)pcmmSAP.getICC());
                    }
                    catch (Exception ex) {
                        if (PcmmRouterDriver.verboseLog.isActive()) {
                            PcmmRouterDriver.verboseLog.println("Discarding session ID = " + sessionId);
                        }
                        discarded.add(new PcmmStateHandle(sessionId));
                    }
                    continue;
                }
                // The object read above is not used for other entries: loadSession receives the
                // original bytes, compressed or not.
                final PcmmStateHandle pcmmStateHandle = new PcmmStateHandle(sessionId);
                try {
                    pcmmStateSynchronizer.loadSession(pcmmStateHandle, value);
                }
                catch (Exception ex) {
                    if (PcmmRouterDriver.verboseLog.isActive()) {
                        PcmmRouterDriver.verboseLog.println("Discarding session ID = " + sessionId);
                    }
                    discarded.add(new PcmmStateHandle(sessionId));
                }
            }
            catch (Exception ex) {
                PcmmRouterDriver.errorLog.println("Cannot restore opaqueState: " + ex + ", discarding session ID = " + sessionId);
                discarded.add(new PcmmStateHandle(sessionId));
            }
        }
        // Discarded handles are removed only after every entry has been sorted. A failed removal
        // stops operation, but the remaining handles are still tried and the synchronizer is still
        // returned.
        for (final PcmmStateHandle handle : discarded) {
            try {
                this.sessionStore.removeSessionData(handle);
            }
            catch (RouterException ex) {
                PcmmRouterDriver.errorLog.println("Failed to remove invalid session, shutting down the driver");
                this.stopOperation();
            }
        }
        return pcmmStateSynchronizer;
    }
    
    PcmmDriverManager getConnector() {
        return this.connector;
    }
    
    /**
     * Builds the AMIDs this driver answers for: one from the application tag alone, plus the tag
     * ORed with each application type the connector returns. With tag 0x0010 and a type of
     * 0x00050000, the set holds ids built from 0x0010 and 0x00050010.
     */
    Set getApplicationManagerIds() {
        final Set applicationTypes = this.connector.loadApplicationTypes(null);
        final Set set = new HashSet(0);
        final int tag = this.getApplicationTag() & 0xFFFF;
        set.add(new ApplicationManagerID(tag));
        final Iterator<Integer> iterator = applicationTypes.iterator();
        while (iterator.hasNext()) {
            final int applicationType = iterator.next();
            set.add(new ApplicationManagerID(tag | applicationType));
        }
        return set;
    }
    
    /**
     * A null pair clears the RKS settings: null addresses and ports of -1. applyProvisioning tests
     * the primary address, so clearing it stops EventGenInfo being added to installed gates and
     * stops delete tracking events.
     */
    void setRksConfig(final RksEventListener.RksPair rksPair) {
        if (rksPair == null) {
            this.rksPrimaryAddress = null;
            this.rksPrimaryPort = -1;
            this.rksSecondaryAddress = null;
            this.rksSecondaryPort = -1;
        }
        else {
            this.rksPrimaryAddress = rksPair.getPrimaryAddress();
            this.rksPrimaryPort = rksPair.getPrimaryPort();
            this.rksSecondaryAddress = rksPair.getSecondaryAddress();
            this.rksSecondaryPort = rksPair.getSecondaryPort();
        }
    }
    
    void setEventGenTag(final int eventGenTag) {
        this.eventGenTag = eventGenTag;
    }
    
    /**
     * Installs the gates for one service session. The policy engine builds a PcmmProvisioningSet
     * with a context that carries the session's SAP and AMID. The gates are sent, the opaque state
     * is stored under a new handle, and the session is indexed by that handle and its gate ids. If
     * storing or indexing fails, the gates are deleted again before the exception is rethrown.
     */
    public void provisionObjects(final ServiceSession serviceSession, final RouterSettings dispatchContext) throws RouterException {
        if (PcmmRouterDriver.verboseLog.isActive()) {
            PcmmRouterDriver.verboseLog.println("Downloading service policy: " + serviceSession.getQualifiedSessionName());
        }
        final PcmmProvisioningContext pcmmProvisioningContext = new PcmmProvisioningContext(this.stateManager, serviceSession.getPAP().getSap(), this.buildAmid(serviceSession));
        PcmmProvisioningSet set = null;
        ProvisioningSet provisioningSet;
        try {
            provisioningSet = Main.getPolicyEngine().getProvisioningSet(serviceSession, this, pcmmProvisioningContext);
            // The null check throws inside the try, so it is caught below and rethrown with the
            // generic message.
            if (provisioningSet == null) {
                throw new RouterException(new StringBuffer().append("Policies are not available for the requested service: ").append(serviceSession.getServiceName()).toString());
            }
        }
        catch (Exception ex) {
            // Any assignment the context had started is ended before the failure is reported; the
            // cause is kept only as text in the message.
            if (pcmmProvisioningContext.isStarted()) {
                pcmmProvisioningContext.terminateAssignment();
            }
            PcmmRouterDriver.errorLog.println("Failed to create provisioning set due to " + ex);
            throw new RouterException("Failed to create provisioning set due to " + ex);
        }
        if (provisioningSet instanceof PcmmProvisioningSet) {
            set = (PcmmProvisioningSet)provisioningSet;
            this.applyProvisioning(set, true);
            serviceSession.setProvisioningSet(set);
            try {
                // The handle from storeState must be set before addSession, because addSession
                // keys every index by the session's state handle.
                serviceSession.setStateHandle(this.storeState(serviceSession.getOpaqueState(), null));
                this.addSession(serviceSession);
            }
            catch (RouterException ex) {
                this.applyProvisioning(set, false);
                throw ex;
            }
            if (PcmmRouterDriver.verboseLog.isActive()) {
                PcmmRouterDriver.verboseLog.println("Downloading service policy: " + serviceSession.getQualifiedSessionName() + " finished.");
            }
            return;
        }
        // Error code 7 is the code that every provisioning set type check in this class uses.
        throw new RouterException("Unexpected ProvisioningSet type.", 7);
    }
    
    /**
     * Installs a SAP's default gates and registers the SAP. In PDP mode the policy engine is not
     * asked, so the SAP is registered without gates. A SAP whose interface session has no state
     * handle is attached to the registry, and one that already has a handle is updated. Its
     * interface session is then indexed. A registry or index failure deletes any gates this call
     * installed.
     */
    public void provisionObjects(final ServiceActivationPoint serviceActivationPoint, final RouterSettings dispatchContext) throws RouterException {
        // A null service session leaves the application type at 0, so the AMID is the application
        // tag alone.
        final PcmmProvisioningContext context = new PcmmProvisioningContext(this.stateManager, serviceActivationPoint, this.buildAmid((ServiceSession)null));
        ProvisioningSet provisioningSet = null;
        if (!this.pdpMode) {
            try {
                provisioningSet = Main.getPolicyEngine().getProvisioningSet(serviceActivationPoint, this, context);
            }
            catch (Exception ex) {
                if (context.isStarted()) {
                    context.terminateAssignment();
                }
                final RouterException wrapped = new RouterException("Failed to create provisioning set due to " + ex);
                wrapped.initCause(ex);
                throw wrapped;
            }
        }
        PcmmProvisioningSet set = null;
        if (provisioningSet != null) {
            if (provisioningSet instanceof PcmmProvisioningSet) {
                set = (PcmmProvisioningSet)provisioningSet;
                this.applyProvisioning(set, true);
                serviceActivationPoint.getInterfaceSession().setProvisioningSet(set);
            }
            else {
                throw new RouterException("Unexpected ProvisioningSet type.", 7);
            }
        }
        else {
            if (PcmmRouterDriver.verboseLog.isActive()) {
                PcmmRouterDriver.verboseLog.println("ProvisioningSet == null, the driver is not downloading policies.");
            }
        }
        try {
            if (serviceActivationPoint.getInterfaceSession().getStateHandle() == null) {
                this.sapRegistry.attach(serviceActivationPoint);
            }
            else {
                this.sapRegistry.update(serviceActivationPoint);
            }
            this.addSession(serviceActivationPoint.getInterfaceSession());
        }
        catch (RouterException ex) {
            if (set != null) {
                this.applyProvisioning(set, false);
            }
            throw ex;
        }
    }
    
    /**
     * Accounting is read before the gates go, because getAccounting asks the active connection for
     * the usage of those gates. Error code 2, which applyProvisioning uses for a missing
     * connection, is tolerated and gives null accounting; any other failure aborts before anything
     * is deleted. After the delete, the owning session is found through the set's first gate,
     * taken out of the indexes, and its stored state removed; a store failure stops operation.
     */
    public AccountingUsage removeProvisionedObjects(final SapLciBinding sapLciBinding, final ProvisioningSet set, final RouterSettings routerSettings) throws RouterException {
        if (PcmmRouterDriver.verboseLog.isActive()) {
            PcmmRouterDriver.verboseLog.println("Removing policy objects for PAP " + sapLciBinding);
        }
        AccountingUsage accounting = null;
        try {
            accounting = this.getAccounting(sapLciBinding, set, routerSettings);
        }
        catch (RouterException ex) {
            if (ex.getErrorCode() != 2) {
                throw ex;
            }
        }
        if (set instanceof PcmmProvisioningSet) {
            final PcmmProvisioningSet pcmmSet = (PcmmProvisioningSet)set;
            this.applyProvisioning(pcmmSet, false);
            // gateIdOf returns the gate of the first role's first pair; a set with no roles yields
            // a new GateID.
            final RouterStateHolder holder = this.findSessionByGate(this.gateIdOf(pcmmSet));
            if (holder != null) {
                this.removeSession(holder);
                try {
                    this.removeState(holder.getStateHandle(), routerSettings);
                }
                catch (RouterException ex) {
                    this.stopOperation();
                    throw ex;
                }
            }
            if (PcmmRouterDriver.verboseLog.isActive()) {
                PcmmRouterDriver.verboseLog.println("Finished removing default objects for PAP " + sapLciBinding);
            }
            return accounting;
        }
        throw new RouterException("Unexpected ProvisioningSet type.", 7);
    }
    
    /**
     * Asks the active connection for the GateUsageInfo of every gate in the set and sums the octet
     * counts by direction. Upstream roles add to bytesIn and all others to bytesOut. An upstream
     * gate at 1000 and a downstream gate at 500 give in 1000 and out 500. With no connection both
     * totals are zero and nothing is thrown.
     */
    public AccountingUsage getAccounting(final SapLciBinding sapLciBinding, final ProvisioningSet set, final RouterSettings routerSettings) throws RouterException {
        if (!(set instanceof PcmmProvisioningSet)) {
            throw new RouterException("Unexpected ProvisioningSet type.", 7);
        }
        long bytesIn = 0L;
        long bytesOut = 0L;
        final PcmmCopsHandler activeConnection = this.getActiveConnection();
        if (activeConnection != null) {
            final PcmmProvisioningSet pcmmSet = (PcmmProvisioningSet)set;
            for (final PcmmRole pcmmRole : (Collection<PcmmRole>)(Collection)pcmmSet.getRoles()) {
                for (final PcmmProvisioningSet.PcmmProvisioningPair pcmmProvisioningPair : (List<PcmmProvisioningSet.PcmmProvisioningPair>)(List)pcmmSet.getProvisioningObjectsforRole(pcmmRole)) {
                    final PcmmProvisioningId id = (PcmmProvisioningId)pcmmProvisioningPair.getId();
                    final Collection objectsForDelete = pcmmProvisioningPair.getObject().getObjectsForDelete();
                    // The gate id is appended to the pair's delete-object collection, and that
                    // collection is what the status query sends.
                    objectsForDelete.add(id.getGateId());
                    final GateUsageInfo gateUsageInfo = (GateUsageInfo)activeConnection.retrieveStatus(objectsForDelete, GateUsageInfo.KEY);
                    if (pcmmRole.isUpstream()) {
                        bytesIn += gateUsageInfo.getOctetCountInBytes();
                    }
                    else {
                        bytesOut += gateUsageInfo.getOctetCountInBytes();
                    }
                }
            }
        }
        final AccountingUsage accountingUsage = new AccountingUsage();
        accountingUsage.setBytesIn(bytesIn);
        accountingUsage.setBytesOut(bytesOut);
        return accountingUsage;
    }
    
    /**
     * Creates a fresh handle in the session store and writes the opaque state under it. The handle
     * is what updateState, removeState and the session indexes use later. routerSettings is not
     * read.
     */
    public RouterSerializable storeState(final byte[] opaqueState, final RouterSettings routerSettings) throws RouterException {
        final PcmmStateHandle stateHandle = this.sessionStore.createStateHandle();
        this.sessionStore.storeSessionData(stateHandle, opaqueState);
        return stateHandle;
    }
    
    public void updateState(final RouterSerializable stateHandle, final byte[] opaqueState, final RouterSettings routerSettings) throws RouterException {
        this.sessionStore.updateSessionData(stateHandle, opaqueState);
    }
    
    public void removeState(final RouterSerializable stateHandle, final RouterSettings routerSettings) throws RouterException {
        this.sessionStore.removeSessionData(stateHandle);
    }
    
    /**
     * Releases the PAP together with its SAP's default gates and stored state, through releasePap
     * with removeDefaults set.
     */
    public void discardPAP(final SapLciBinding sapLciBinding, final RouterSettings routerSettings) throws RouterInitException {
        this.releasePap(sapLciBinding, true);
    }
    
    /**
     * The logout and the removal counter come first and always happen. A store failure is only
     * logged, and the stop event is always published. removeDefaults also removes the SAP's default gates.
     */
    private final void releasePap(final SapLciBinding sapLciBinding, final boolean removeDefaults) {
        new PapUserSession(sapLciBinding).stopSession();
        this.incrementSessionsRemoved();
        final ServiceActivationPoint sap = sapLciBinding.getSap();
        try {
            if (removeDefaults) {
                this.removeDefaultObjects(sap, this.dispatchContext);
            }
            // The stored state of the SAP's interface session is removed even when the default
            // gates are kept.
            this.sessionStore.removeSessionData(sap.getInterfaceSession().getStateHandle());
        }
        catch (RouterException ex) {
            PcmmRouterDriver.errorLog.println("Failed to remove SAP: " + sap.toString());
        }
        sap.publishStopEvent();
    }
    
    public List getAllPAPs() {
        return this.papRegistry.getAll();
    }
    
    public List getAllSAPs() {
        return this.sapRegistry.getAllSaps();
    }
    
    /**
     * Evaluates a SAP's default policies again. Nothing changes when there is neither an old nor a
     * new set, or when the new set equals the old one. Otherwise the old gates are deleted in
     * update mode, so no tracking event is sent, and the old session leaves the indexes. A new set
     * is installed with request type 33, indexed and updated in the registry; with no new set the
     * SAP is detached. Registry failures stop operation. In PDP mode the new set is always null.
     */
    public void updateProvisioningObjects(final ServiceActivationPoint serviceActivationPoint, final RouterSettings routerSettings) throws RouterException {
        final PolicyManager policyEngine = Main.getPolicyEngine();
        ProvisioningSet provisioningSet = null;
        if (!this.pdpMode) {
            try {
                provisioningSet = policyEngine.getProvisioningSet(serviceActivationPoint, this, new PcmmProvisioningContext(this.stateManager, serviceActivationPoint, this.buildAmid((ServiceSession)null)));
            }
            catch (Exception ex) {
                final RouterException wrapped = new RouterException("Failed to create provisioning set due to " + ex);
                wrapped.initCause(ex);
                throw wrapped;
            }
        }
        if (provisioningSet == null) {
            PcmmRouterDriver.infoLog.println("Policies are not available for the requested interface.");
            if (serviceActivationPoint.getDefaultProvisioningSet() == null) {
                return;
            }
        }
        else if (serviceActivationPoint.getDefaultProvisioningSet() != null && provisioningSet.equals(serviceActivationPoint.getDefaultProvisioningSet())) {
            PcmmRouterDriver.infoLog.println("Policies have not changed.");
            return;
        }
        PcmmProvisioningSet set = null;
        final ProvisioningSet defaultProvisioningSet = serviceActivationPoint.getDefaultProvisioningSet();
        if (defaultProvisioningSet != null) {
            if (!(defaultProvisioningSet instanceof PcmmProvisioningSet)) {
                throw new RouterException("Unexpected ProvisioningSet type.", 7);
            }
            set = (PcmmProvisioningSet)defaultProvisioningSet;
            this.applyProvisioning(set, false, true);
            // The old interface session is found through the old set's first gate, because the
            // session's set is replaced below.
            this.removeSession(this.findSessionByGate(this.gateIdOf(set)));
        }
        if (provisioningSet != null) {
            if (provisioningSet instanceof PcmmProvisioningSet) {
                this.applyProvisioning((PcmmProvisioningSet)provisioningSet, true, true);
                final InterfaceSession interfaceSession = serviceActivationPoint.getInterfaceSession();
                interfaceSession.setProvisioningSet(provisioningSet);
                this.addSession(interfaceSession);
                try {
                    this.sapRegistry.update(serviceActivationPoint);
                }
                catch (RouterException ex) {
                    this.stopOperation();
                    throw ex;
                }
            }
            else {
                throw new RouterException("Unexpected ProvisioningSet type.", 7);
            }
        }
        else {
            final InterfaceSession interfaceSession = serviceActivationPoint.getInterfaceSession();
            try {
                this.sapRegistry.detach(serviceActivationPoint);
            }
            catch (RouterException ex) {
                this.stopOperation();
                throw ex;
            }
        }
    }
    
    /**
     * Usage of the current gates goes into the holder before anything changes. The first policy
     * query uses a PolicySimProvisioningContext and serves only to compare with the current set;
     * an equal result returns with the gates untouched. A second query with the processor context
     * builds the set that is installed. Old gates are deleted in update mode, the session is
     * indexed again, and the stored state is updated. With no new set the stored state is removed;
     * failure there resets the driver state, while a failed update stops operation.
     */
    public void updateProvisioningObjects(final ServiceSession serviceSession, final RouterAccountingHolder routerAccountingHolder, final RouterSettings routerSettings) throws RouterException {
        routerAccountingHolder.accounting = this.getAccounting(serviceSession.getPAP(), serviceSession.getProvisioningSet(), routerSettings);
        final PolicyManager policyEngine = Main.getPolicyEngine();
        ProvisioningSet provisioningSet;
        try {
            provisioningSet = policyEngine.getProvisioningSet(serviceSession, this, new PolicySimProvisioningContext());
        }
        catch (Exception ex) {
            final RouterException wrapped = new RouterException("Failed to create provisioning set due to " + ex);
            wrapped.initCause(ex);
            throw wrapped;
        }
        if (provisioningSet != null && provisioningSet.equals(serviceSession.getProvisioningSet())) {
            return;
        }
        if (provisioningSet == null) {
            PcmmRouterDriver.infoLog.println("Policies are not available for the requested service: " + serviceSession.getServiceName());
        }
        final PcmmProvisioningContext context = new PcmmProvisioningContext(this.stateManager, serviceSession.getPAP().getSap(), this.buildAmid(serviceSession));
        ProvisioningSet newSet;
        try {
            newSet = policyEngine.getProvisioningSet(serviceSession, this, context);
        }
        catch (Exception ex) {
            if (context.isStarted()) {
                context.terminateAssignment();
            }
            final RouterException wrapped = new RouterException("Failed to create provisioning set due to " + ex);
            wrapped.initCause(ex);
            throw wrapped;
        }
        PcmmProvisioningSet set = null;
        final ProvisioningSet oldSet = serviceSession.getProvisioningSet();
        if (oldSet != null) {
            if (!(oldSet instanceof PcmmProvisioningSet)) {
                throw new RouterException("Unexpected ProvisioningSet type.", 7);
            }
            set = (PcmmProvisioningSet)oldSet;
            this.applyProvisioning(set, false, true);
            this.removeSession(serviceSession);
        }
        if (newSet != null) {
            if (newSet instanceof PcmmProvisioningSet) {
                this.applyProvisioning((PcmmProvisioningSet)newSet, true, true);
                serviceSession.setProvisioningSet(newSet);
                this.addSession(serviceSession);
                try {
                    this.updateState(serviceSession.getStateHandle(), serviceSession.getOpaqueState(), null);
                }
                catch (RouterException ex) {
                    this.stopOperation();
                    throw ex;
                }
            }
            else {
                throw new RouterException("Unexpected ProvisioningSet type.", 7);
            }
        }
        else {
            try {
                this.removeState(serviceSession.getStateHandle(), null);
            }
            catch (RouterException ex) {
                this.resetState();
                throw ex;
            }
        }
    }
    
    public String getRouterType() {
        return "pcmm";
    }
    
    public String getRouterTypeToShow() {
        return "pcmm";
    }
    
    public String getRouterVersion() {
        return (this.getActiveConnection() != null) ? this.getActiveConnection().getVersion() : "N/A";
    }
    
    /**
     * The routerId behind a fixed "default@" prefix: routerId cmts1 gives default@cmts1. This name
     * is the key in the global registry, the session store, the plugin and pcmmApplicationType
     * lookups, and the MIB clientId.
     */
    public String getRouterName() {
        return new StringBuffer().append("default@").append(this.routerId).toString();
    }
    
    public RouterDriver getImplClass() {
        return this;
    }
    
    /**
     * Both addresses come from the connection that getActiveConnection picks, so in PDP mode they
     * follow that choice; both are null without a connection.
     */
    public String getRouterIp() {
        return (this.getActiveConnection() != null) ? this.getActiveConnection().remoteAddress() : null;
    }
    
    public String getLocalIp() {
        return (this.getActiveConnection() != null) ? this.getActiveConnection().localAddress() : null;
    }
    
    public String getTransportRouter() {
        return "N/A";
    }
    
    /**
     * Looks a SAP up by interface name. If none exists and an address is given, a SAP is created
     * for that address through attachInterface without a login; a failure is logged and null is
     * returned. Calls with a null address, as from getSAPsByInterface, getSAPByName and getPAPs,
     * never create a SAP.
     */
    public synchronized ServiceActivationPoint getSAP(final String interfaceName, final InetAddress inetAddress) {
        ServiceActivationPoint serviceActivationPoint = this.sapRegistry.getSap(interfaceName);
        if (inetAddress != null && serviceActivationPoint == null) {
            try {
                serviceActivationPoint = this.attachInterface(new ExtIntf(this, inetAddress, -1), false);
            }
            catch (RouterException ex) {
                if (PcmmRouterDriver.verboseLog.isActive()) {
                    PcmmRouterDriver.verboseLog.println("Failed to create a SAP for interfaceName = " + interfaceName + ", userIp = " + inetAddress.getHostAddress() + " due to " + ex);
                }
            }
        }
        return serviceActivationPoint;
    }
    
    /**
     * Returns the shared immutable empty list when no SAP matches, otherwise a list with the one
     * SAP.
     */
    public List getSAPsByInterface(final String interfaceId) {
        final ServiceActivationPoint sap = this.getSAP(interfaceId, null);
        if (sap == null) {
            return Collections.EMPTY_LIST;
        }
        final List<ServiceActivationPoint> list = new ArrayList<ServiceActivationPoint>(1);
        list.add(sap);
        return list;
    }
    
    public ServiceActivationPoint getSAPByName(final String name) {
        return this.getSAP(name, null);
    }
    
    /**
     * The prefix is used as an exact interface name, so the list holds at most the one PAP looked
     * up for that SAP.
     */
    public synchronized List getPAPs(final String namePrefix) {
        final ArrayList list = new ArrayList();
        final ServiceActivationPoint sap = this.getSAP(namePrefix, null);
        if (sap == null) {
            return list;
        }
        list.add(this.papRegistry.findByInterface(sap));
        return list;
    }
    
    /**
     * Lookup by event type is not offered by this driver; the list is always empty.
     */
    public synchronized List getPAPs(final int eventType) {
        return Collections.EMPTY_LIST;
    }
    
    /**
     * Only an activation that returns a PAP counts as an established session.
     */
    public synchronized SapLciBinding getPAP(final String name) {
        final SapLciBinding pap = this.papRegistry.activate(name);
        if (pap != null) {
            this.incrementSessionsEstablished();
        }
        return pap;
    }
    
    public RouterInfo getRouterInfo() {
        return this;
    }
    
    public PluginEventPublisher getTrackingEventPublisher() {
        return this.trackingEventPublisher;
    }
    
    /**
     * The NAS address is not kept; getNasIp always reports IpAddressUtil.UNKNOWN_INET_ADDRESS.
     */
    public void setNasIp(final String nasIpStr) {
    }
    
    public InetAddress getNasIp() {
        return IpAddressUtil.UNKNOWN_INET_ADDRESS;
    }
    
    /**
     * Binds the subscriber to the SAP, then lets the login object check the binding. The
     * established counter rises before checkPap, so it also counts logins whose check throws. On
     * SessionException the binding is removed before the exception propagates; a check that
     * returns false keeps the binding.
     */
    public boolean loginExternal(final SubscriberInfo subscriberInfo, final ServiceActivationPoint serviceActivationPoint, final PapAwareLogin papAwareLogin) throws SessionException {
        if (PcmmRouterDriver.verboseLog.isActive()) {
            PcmmRouterDriver.verboseLog.println("Performing external login request for LCI " + subscriberInfo + " and PAP " + serviceActivationPoint);
        }
        final SapLciBinding pap = this.papRegistry.createForInterface(serviceActivationPoint, subscriberInfo);
        try {
            papAwareLogin.setPap(pap);
            this.incrementSessionsEstablished();
            return papAwareLogin.checkPap(pap);
        }
        catch (SessionException ex) {
            this.papRegistry.removeForInterface(serviceActivationPoint);
            throw ex;
        }
        finally {
            if (PcmmRouterDriver.verboseLog.isActive()) {
                PcmmRouterDriver.verboseLog.println("Finished external login");
            }
        }
    }
    
    public List getManagedInterfaces() {
        return this.sapRegistry.getInterfaceNames();
    }
    
    /**
     * Labels depend on the mode. A PDP group shows its name and the key set of all connections; a
     * CMTS shows its name and the active connection's remote address. Counts come from the SAP and
     * PAP registries at call time.
     */
    public void toXML(final SAEObjectXMLHelper saeObjectXMLHelper) {
        final HashMap hashMap = new HashMap();
        hashMap.put(this.pdpMode ? "PDP Group name" : "CMTS name", this.getRouterName());
        hashMap.put("Router type", this.getRouterType());
        hashMap.put(this.pdpMode ? "Policy Decision Point IP" : "Router IP", this.pdpMode ? this.connections.keySet().toString() : this.getRouterIp());
        hashMap.put("Local IP", this.getLocalIp());
        hashMap.put("TransportRouter", this.getTransportRouter());
        hashMap.put("Router version", this.getRouterVersion());
        hashMap.put("Start time", new Date(this.startTimeMillis).toString());
        hashMap.put("Number of SAP", new Integer(this.sapRegistry.count()));
        hashMap.put("Number of PAP", new Integer(this.papRegistry.size()));
        saeObjectXMLHelper.addSAEObject("Router Driver", hashMap);
    }
    
    public int getNumOfIntfs() {
        return this.sapRegistry.count();
    }
    
    /**
     * Exactly one of getPdpGroupName and getCmtsName returns the router name, and the other
     * returns null.
     */
    public String getPdpGroupName() {
        return this.pdpMode ? this.getRouterName() : null;
    }
    
    public String getCmtsName() {
        return this.pdpMode ? null : this.getRouterName();
    }
    
    /**
     * Formatted by Set.toString as a bracketed, comma-separated list of connection keys in
     * insertion order.
     */
    public String getPdpAddresses() {
        return this.pdpMode ? this.connections.keySet().toString() : null;
    }
    
    public Date getStartTime() {
        return new Date(this.startTimeMillis);
    }
    
    public int getNumberOfInterfaces() {
        return this.sapRegistry.count();
    }
    
    public int getNumberOfPaps() {
        return this.papRegistry.size();
    }
    
    /**
     * Needs a synchronized SAP registry and an open active connection, else throws
     * IllegalStateException rather than RouterException. Newness is decided before the attach
     * because the private attachInterface creates the SAP. This path always runs the user login
     * step.
     */
    public boolean attachInterface(final ExtIntf extIntf) throws RouterException {
        if (!this.sapRegistry.isSynchronized() || this.getActiveConnection() == null || !this.getActiveConnection().isOpen()) {
            throw new IllegalStateException("SAPs are not synchronized with the CMTS.");
        }
        boolean isNew = false;
        if (this.sapRegistry.getSap(extIntf.getInterfaceName()) == null) {
            isNew = true;
        }
        this.attachInterface(extIntf, true);
        return isNew;
    }
    
    /**
     * login selects whether a user login follows. A new SAP is provisioned and then gets a start
     * event. An existing SAP gets the new ICC, is re-provisioned and gets an interim event.
     */
    private final ServiceActivationPoint attachInterface(final ExtIntf extIntf, final boolean login) throws RouterException {
        ServiceActivationPoint serviceActivationPoint = this.sapRegistry.getSap(extIntf.getInterfaceName());
        if (serviceActivationPoint == null) {
            serviceActivationPoint = this.sapRegistry.createSap(extIntf, this.trackingEnabled);
            if (PcmmRouterDriver.verboseLog.isActive()) {
                PcmmRouterDriver.verboseLog.println("SAP InterfaceCapability = " + ((serviceActivationPoint.getInterfaceCapabilities() == InterfaceCapabilities.IO2) ? "I02" : "I03"));
            }
            // Policies are installed before the start event, so a provisioning failure throws
            // before any start event is published.
            this.provisionObjects(serviceActivationPoint, this.dispatchContext);
            serviceActivationPoint.publishStartEvent();
        }
        else {
            ((PcmmSAP)serviceActivationPoint).setICC(extIntf);
            this.updateProvisioningObjects(serviceActivationPoint, null);
            serviceActivationPoint.publishInterimEvent();
        }
        if (!login) {
            return serviceActivationPoint;
        }
        if (PcmmRouterDriver.verboseLog.isActive()) {
            PcmmRouterDriver.verboseLog.println("Perform User Login");
        }
        // Without a PAP, a new binding is created and checked by a simulated login; a failed check
        // removes the binding, and only a passing one counts as established. An existing PAP gets
        // the new LCI and a PPP interface-change login; a failure is only logged and the binding
        // stays.
        final SapLciBinding pap = this.papRegistry.findByInterface(serviceActivationPoint);
        if (pap == null) {
            final SapLciBinding newPap = this.papRegistry.createForInterface(serviceActivationPoint, extIntf);
            try {
                final SimulatedLoginSession loginSession = new SimulatedLoginSession(extIntf.getLoginType(), newPap);
                loginSession.checkPap(newPap);
                this.incrementSessionsEstablished();
            }
            catch (SessionException ex) {
                PcmmRouterDriver.infoLog.println("Login failed: PAP = " + newPap.toString());
                this.papRegistry.removeForInterface(serviceActivationPoint);
            }
        }
        else {
            try {
                pap.setLci(extIntf);
                final PppInterfaceChangeLogin changeLogin = new PppInterfaceChangeLogin(extIntf.getLoginType(), pap);
                changeLogin.checkPap(pap);
            }
            catch (SessionException ex) {
                PcmmRouterDriver.infoLog.println("Login failed: PAP = " + pap.toString());
            }
        }
        if (PcmmRouterDriver.verboseLog.isActive()) {
            PcmmRouterDriver.verboseLog.println("User Login done");
        }
        return serviceActivationPoint;
    }
    
    /**
     * Same precondition as the public attachInterface. The SAP's gates are removed from the CMTS
     * before the local teardown.
     */
    public void removeInterface(final ServiceActivationPoint serviceActivationPoint) {
        if (!this.sapRegistry.isSynchronized() || this.getActiveConnection() == null || !this.getActiveConnection().isOpen()) {
            throw new IllegalStateException("SAPs are not synchronized with the CMTS.");
        }
        this.detachSap(serviceActivationPoint, true);
    }
    
    /**
     * removeGates asks for the gates to be removed from the CMTS as well. With false, only local cleanup
     * runs, as when the CMTS has already closed the gate. A policy removal failure stops
     * operation, but the PAP logout and SAP detach still follow. The final detach may repeat the
     * one in removeDefaultObjects, and its exception is ignored.
     */
    private final synchronized void detachSap(final ServiceActivationPoint serviceActivationPoint, final boolean removeGates) {
        try {
            if (removeGates) {
                this.removeDefaultObjects(serviceActivationPoint, this.dispatchContext);
            }
            serviceActivationPoint.publishStopEvent();
        }
        catch (RouterException ex) {
            PcmmRouterDriver.errorLog.println("Failed to remove policies: SAP = " + serviceActivationPoint.toString() + ", shutting down the driver");
            this.stopOperation();
        }
        // The PAP is logged out and counted as removed only when one was bound to this SAP.
        final SapLciBinding pap = this.papRegistry.removeForInterface(serviceActivationPoint);
        if (pap != null) {
            new PapUserSession(pap).stopSession();
            this.incrementSessionsRemoved();
        }
        try {
            this.sapRegistry.detach(serviceActivationPoint);
        }
        catch (RouterException ex) {}
    }
    
    /**
     * isRunning returns exactly this flag.
     */
    public void setEnabled(final boolean accountingEnabled) {
        this.accountingEnabled = accountingEnabled;
    }
    
    public boolean isRunning() {
        return this.accountingEnabled;
    }
    
    /**
     * Runs when this SAE becomes master. appointed and registering are cleared first. If the
     * driver was already appointed, its connections, state and session store are torn down so the
     * new term starts empty. A PDP group then asks the connection thread to reach its pending
     * PDPs, and a CMTS driver opens one connection to serverHost:serverPort, stored under
     * serverHost. appointed becomes true only once a connection exists; any failure throws
     * AppointmentException with appointed still false.
     */
    public synchronized void onMasterAppointed() throws AppointmentException {
        PcmmRouterDriver.infoLog.println("This driver is appointed to the master.");
        final boolean appointed;
        synchronized (this.masterLock) {
            appointed = this.appointed;
            final boolean b = false;
            this.appointed = b;
            this.registering = b;
        }
        if (appointed) {
            this.closeAllConnections();
            this.resetState();
            this.sessionStore.closeSessionStore();
        }
        if (this.pdpMode) {
            final boolean tryConnectPending = this.connectionHandler.tryConnectPending();
            if (PcmmRouterDriver.debugLog.isActive()) {
                PcmmRouterDriver.debugLog.println("Attempt to connect to PDPs: result = " + (tryConnectPending ? "successed." : "failed."));
            }
            if (!tryConnectPending) {
                throw new AppointmentException("Could not connect to any PDP.");
            }
            synchronized (this.masterLock) {
                this.appointed = true;
            }
        }
        else {
            PcmmCopsHandler connection = null;
            try {
                connection = this.openConnection(this.serverHost, this.serverPort);
            }
            catch (IOException ex) {
                PcmmRouterDriver.infoLog.println("IOException while connecting to " + ((this.serverHost != null) ? (" to " + this.serverHost + ':' + this.serverPort) : ""));
            }
            finally {
                // Because the check sits in finally, an IOException is logged and then also ends
                // in AppointmentException, since no handler was created; only a running handler is
                // stored.
                if (connection == null || !connection.isRunning()) {
                    throw new AppointmentException("Could not connect" + ((this.serverHost != null) ? (" to " + this.serverHost + ':' + this.serverPort) : ""));
                }
                synchronized (this.connections) {
                    this.connections.put(this.serverHost, connection);
                }
                synchronized (this.masterLock) {
                    this.appointed = true;
                }
            }
        }
        PcmmRouterDriver.infoLog.println("appointed() done.");
    }
    
    /**
     * Dismissal tears down as connection loss does: stopOperation closes connections, unregisters
     * and, if appointed, resets state.
     */
    public synchronized void onSlaveAcquired() {
        PcmmRouterDriver.infoLog.println("This driver is dismissed from the master.");
        this.stopOperation();
        PcmmRouterDriver.infoLog.println("dismissed() done.");
    }
    
    /**
     * A store that is already attached is reconfigured at once, and an IllegalStateException from
     * it is logged and ignored. The properties are kept in any case and used by the next store
     * that recoverSessions attaches.
     */
    void setSessionStoreProperties(final Properties sessionStoreProperties) {
        if (this.sessionStore.getSessionStore() != null) {
            try {
                this.sessionStore.getSessionStore().configure(sessionStoreProperties);
            }
            catch (IllegalStateException ex) {
                PcmmRouterDriver.verboseLog.println("Ignored session store IllegalStateException " + ex);
            }
        }
        this.sessionStoreProperties = sessionStoreProperties;
    }
    
    /**
     * Sends the connection-up notification, then tells each registered listener; a listener that
     * throws is logged and the others still run.
     */
    void notifyRouterConnected() {
        SspSM.getInstance().sendRouterConnectionUpNotify(this.getRouterName());
        final RouterDriverHolder routerDriverHolder = new RouterDriverHolder(this);
        final Iterator listeners = RouterRegistry.getInstance().getListeners(this);
        while (listeners.hasNext()) {
            final RouterStateListener routerStateListener = (RouterStateListener)listeners.next();
            try {
                routerStateListener.routerConnected(routerDriverHolder);
            }
            catch (RouterException ex) {
                PcmmRouterDriver.errorLog.println("RouterEventListener failed: " + ex);
            }
        }
    }
    
    /**
     * registering is set before the registration and stays true even when the name is already
     * registered; in that case no listener is told. Otherwise each listener gets
     * routerOperational, and failures are logged per listener.
     */
    void registerRouter(final String address) {
        this.registering = true;
        try {
            RouterRegistry.getInstance().registerDriver(this.getRouterName(), this);
        }
        catch (DriverRegistrationException ex) {
            PcmmRouterDriver.errorLog.println("Router driver " + this.getRouterName() + " already present in global registry: shutting down new driver");
            return;
        }
        final RouterDriverHolder routerDriverHolder = new RouterDriverHolder(this);
        final Iterator listeners = RouterRegistry.getInstance().getListeners(this);
        while (listeners.hasNext()) {
            final RouterStateListener routerStateListener = (RouterStateListener)listeners.next();
            try {
                routerStateListener.routerOperational(routerDriverHolder);
            }
            catch (RouterException ex) {
                PcmmRouterDriver.errorLog.println("RouterEventListener failed: " + ex);
            }
        }
    }
    
    /**
     * Runs on every stopOperation, appointed or not. It clears registering, sends the
     * connection-closed notification, removes the name from the global registry and calls
     * routerShutdown on each listener.
     */
    void unregisterRouter() {
        this.registering = false;
        SspSM.getInstance().sendRouterConnectionClosedNotify(this.getRouterName(), false, "0.0.0.0", 0);
        RouterRegistry.getInstance().unregisterDriver(this.getRouterName());
        final RouterDriverHolder routerDriverHolder = new RouterDriverHolder(this);
        final Iterator listeners = RouterRegistry.getInstance().getListeners(this);
        while (listeners.hasNext()) {
            final RouterStateListener routerStateListener = (RouterStateListener)listeners.next();
            try {
                routerStateListener.routerShutdown(routerDriverHolder);
            }
            catch (RouterException ex) {
                PcmmRouterDriver.errorLog.println("RouterEventListener failed: " + ex);
            }
        }
    }
    
    /**
     * True until registerRouter runs, and again after resetState, unregisterRouter or
     * onMasterAppointed clear the flag.
     */
    boolean isNotRegistering() {
        return !this.registering;
    }
    
    boolean isRecoveryPending() {
        return this.recoveryPending;
    }
    
    void setRecoveryPending(final boolean recoveryPending) {
        this.recoveryPending = recoveryPending;
    }
    
    /**
     * state is the gate state and reason the reason reported by the CMTS. Only the listed state and reason
     * pairs close a session; every other pair is logged or ignored. In state 5 with reason 9, closedByCmts is
     * false, so the driver deletes the gate itself.
     */
    void handleGateStateChange(final GateID gateID, final short state, final short reason) {
        if (PcmmRouterDriver.verboseLog.isActive()) {
            PcmmRouterDriver.verboseLog.println("StateChange: GateID = " + gateID.getId() + ", state =  " + state + ", reason = " + reason);
        }
        // Only the reasons listed in each branch lead to a teardown; any other reason for a state
        // does nothing beyond the verbose trace above. The third argument to handleGateClosed is
        // forwarded as the deactivation reason.
        if (state == 1) {
            PcmmRouterDriver.infoLog.println("Gate " + gateID.getId() + " is closed by CMTS.");
            if (reason == 1 || reason == 2 || reason == 6 || reason == 8 || reason == 13) {
                this.handleGateClosed(gateID, true, 3);
            }
            else if (reason == 11) {
                this.handleGateClosed(gateID, true, 7);
            }
            else if (reason == 12) {
                this.handleGateClosed(gateID, true, 5);
            }
        }
        else if (state == 2 || state == 3) {
            PcmmRouterDriver.errorLog.println("Unexpected state, ignoring the change.");
        }
        else if (state == 4) {
            if (reason == 7) {
                PcmmRouterDriver.errorLog.println("Volume Limit Reached, ignoring it.");
            }
            else if (reason == 4) {
                PcmmRouterDriver.errorLog.println("Unexpected T2 expiry, do nothing.");
            }
            else if (reason == 10 || reason == 10) {
                PcmmRouterDriver.infoLog.println("Service Flow state changed, state = " + state + ", reason = " + reason);
            }
        }
        else if (state == 5) {
            if (reason == 5) {
                this.handleGateClosed(gateID, true, 10);
            }
            else if (reason == 9) {
                this.handleGateClosed(gateID, false, 15);
            }
        }
        else {
            PcmmRouterDriver.errorLog.println("Unexpected state = " + state + "ignoring it.");
        }
    }
    
    /**
     * Formats serverHost and serverPort as host:port, so hostA and 5000 give hostA:5000.
     */
    String getPdpAddress() {
        return new StringBuffer().append(this.serverHost).append(':').append(String.valueOf(this.serverPort)).toString();
    }
    
    /**
     * The SAP leaves the registry before any gate work; a detach failure stops operation and
     * rethrows with the gates still in place. A SAP without a default set needs no CMTS work.
     * Otherwise its gates are deleted as a non-update, so a tracking event may be sent, and its
     * interface session leaves the indexes.
     */
    private final void removeDefaultObjects(final ServiceActivationPoint serviceActivationPoint, final RouterSettings routerSettings) throws RouterException {
        if (PcmmRouterDriver.verboseLog.isActive()) {
            PcmmRouterDriver.verboseLog.println("Removing default objects for SAP " + serviceActivationPoint);
        }
        try {
            this.sapRegistry.detach(serviceActivationPoint);
        }
        catch (RouterException ex) {
            this.stopOperation();
            throw ex;
        }
        final ProvisioningSet defaultProvisioningSet = serviceActivationPoint.getDefaultProvisioningSet();
        if (defaultProvisioningSet == null) {
            PcmmRouterDriver.infoLog.println("Null ProvisioningSet for SAP, no need to remove policies from the CMTS.");
            return;
        }
        if (!(defaultProvisioningSet instanceof PcmmProvisioningSet)) {
            throw new RouterException("Unexpected ProvisioningSet type.", 7);
        }
        this.applyProvisioning((PcmmProvisioningSet)defaultProvisioningSet, false);
        this.removeSession(serviceActivationPoint.getInterfaceSession());
        if (PcmmRouterDriver.verboseLog.isActive()) {
            PcmmRouterDriver.verboseLog.println("Finished removing default objects for SAP " + serviceActivationPoint);
        }
    }
    
    /**
     * Shorthand for a plain install or delete that is not an update.
     */
    void applyProvisioning(final PcmmProvisioningSet set, final boolean install) throws RouterException {
        this.applyProvisioning(set, install, false);
    }
    
    /**
     * install selects install (true) or delete (false). update marks a policy update: an install then
     * publishes request type 33 instead of 31, and a delete publishes no tracking event. Fails
     * with error code 2 when no connection exists.
     */
    void applyProvisioning(final PcmmProvisioningSet set, final boolean install, final boolean update) throws RouterException {
        final PcmmCopsHandler activeConnection = this.getActiveConnection();
        if (activeConnection == null) {
            throw new RouterException("No active connections", 2);
        }
        final RksPluginPublisher rksPublisher = this.connector.getRksPublisher();
        // Roles and pairs are handled one at a time, and each install is sent and recorded before
        // the next. A provision failure ends the loop, so gates installed earlier in this call
        // stay installed and recorded.
        final Iterator iterator = set.getRoles().iterator();
        if (PcmmRouterDriver.verboseLog.isActive() && !iterator.hasNext()) {
            PcmmRouterDriver.verboseLog.println("No roles in PcmmProvisioningSet -> skip sending Gate command.");
        }
        while (iterator.hasNext()) {
            final PcmmRole pcmmRole = (PcmmRole)iterator.next();
            final Iterator iterator2 = set.getProvisioningObjectsforRole(pcmmRole).iterator();
            if (PcmmRouterDriver.verboseLog.isActive() && !iterator2.hasNext()) {
                PcmmRouterDriver.verboseLog.println("No PcmmProvisioningPairs in ProvisioningSet -> skip sending Gate command.");
            }
            while (iterator2.hasNext()) {
                final PcmmProvisioningSet.PcmmProvisioningPair pcmmProvisioningPair = (PcmmProvisioningSet.PcmmProvisioningPair)iterator2.next();
                if (install) {
                    final Collection pcmmObjects = pcmmProvisioningPair.getObject().getPcmmObjects();
                    EventGenInfo eventGenInfo = null;
                    // EventGenInfo is attached only when a primary RKS address is set. An invalid
                    // configuration or missing US-ASCII support is logged, and the gate is
                    // installed without it.
                    if (this.rksPrimaryAddress != null) {
                        try {
                            eventGenInfo = activeConnection.addEventGenInfo(this.rksPrimaryAddress, this.rksPrimaryPort, this.rksSecondaryAddress, this.rksSecondaryPort, this.eventGenTag);
                            pcmmObjects.add(eventGenInfo);
                        }
                        catch (IllegalArgumentException ex) {
                            PcmmRouterDriver.infoLog.println("Invalid RKS configuration value: " + ex + ", ignoring it");
                        }
                        catch (UnsupportedEncodingException ex) {
                            PcmmRouterDriver.errorLog.println("US-ASCII is not supported, cannot send RKS information.");
                        }
                    }
                    // provision returns the GateID reported for the new gate, which is recorded in
                    // the processor state against the role and provisioning id.
                    final GateID gateId = activeConnection.provision(pcmmObjects);
                    // A tracking event is published only by a CMTS driver, only when EventGenInfo
                    // was attached, and only when the connector has an RKS publisher; its
                    // correlation id comes from that EventGenInfo.
                    if (!this.pdpMode && eventGenInfo != null && rksPublisher != null) {
                        final PcmmPluginEvent pcmmPluginEvent = new PcmmPluginEvent(this, pcmmObjects);
                        pcmmPluginEvent.setPcmmBcId(eventGenInfo.getCorrelationId());
                        if (update) {
                            pcmmPluginEvent.setPcmmRequestType(33);
                        }
                        else {
                            pcmmPluginEvent.setPcmmRequestType(31);
                        }
                        rksPublisher.publishRksTrackingEvent(pcmmPluginEvent, this.connector.getRksPairFor(this.routerId));
                    }
                    this.stateManager.install(pcmmRole, (PcmmProvisioningId)pcmmProvisioningPair.getId(), gateId);
                }
                else {
                    final PcmmProvisioningId pcmmProvisioningId = (PcmmProvisioningId)pcmmProvisioningPair.getId();
                    final Collection objectsForDelete = pcmmProvisioningPair.getObject().getObjectsForDelete();
                    // The provisioning id's gate id is appended to the pair's delete objects, and
                    // the whole collection goes out in one delete.
                    objectsForDelete.add(pcmmProvisioningId.getGateId());
                    try {
                        activeConnection.deleteGates(objectsForDelete);
                        // Delete events need a primary RKS address and are never sent for updates;
                        // each gets a fresh correlation id generated from eventGenTag.
                        if (!this.pdpMode && this.rksPrimaryAddress != null && !update && rksPublisher != null) {
                            final PcmmPluginEvent pcmmPluginEvent = new PcmmPluginEvent(this, objectsForDelete);
                            pcmmPluginEvent.setPcmmBcId(EventGenInfo.generateCorrelationId(this.eventGenTag));
                            pcmmPluginEvent.setPcmmRequestType(32);
                            rksPublisher.publishRksTrackingEvent(pcmmPluginEvent, this.connector.getRksPairFor(this.routerId));
                        }
                    }
                    catch (RouterException ex) {
                        // Error code 2 is swallowed so the processor state below is still removed;
                        // any other RouterException propagates before that removal.
                        if (ex.getErrorCode() != 2) {
                            throw ex;
                        }
                    }
                    catch (UnsupportedEncodingException ex) {
                        PcmmRouterDriver.errorLog.println("US-ASCII is not supported, cannot send RKS information.");
                    }
                    this.stateManager.remove(pcmmRole, (PcmmProvisioningId)pcmmProvisioningPair.getId());
                }
            }
        }
    }
    
    PcmmSessionManager getSessionStore() {
        return this.sessionStore;
    }
    
    /**
     * Synchronized on the driver, as are all counter updates, because sessions are counted from
     * several call paths.
     */
    private final synchronized void incrementSessionsEstablished() {
        ++this.sessionsEstablished;
    }
    
    private final synchronized void incrementSessionsRemoved() {
        ++this.sessionsRemoved;
    }
    
    /**
     * Reports for gates not in the index are ignored. closedByCmts true means the CMTS already closed the
     * gate, so the SAP or service is torn down without deleting it again. reason is passed on as the
     * deactivation reason.
     */
    private final void handleGateClosed(final GateID gateID, final boolean closedByCmts, final int reason) {
        if (!this.hasGate(gateID)) {
            PcmmRouterDriver.infoLog.println("Received Gate closed report for unknown GateID = " + gateID + ", ignoring it.");
            return;
        }
        final RouterStateHolder holder = this.findSessionByGate(gateID);
        if (holder instanceof InterfaceSession) {
            if (PcmmRouterDriver.verboseLog.isActive()) {
                PcmmRouterDriver.verboseLog.println("Gate for InterfaceSession " + ((InterfaceSession)holder).toString() + " is closed. Discarding associated SAP.");
            }
            // detachSap looks the SAP up by the session's interface name and also logs out the PAP
            // bound to it.
            this.detachSap(this.sapRegistry.getSap(((InterfaceSession)holder).getInterfaceName()), !closedByCmts);
        }
        else if (holder instanceof ServiceSession) {
            final ServiceSession serviceSession = (ServiceSession)holder;
            if (PcmmRouterDriver.verboseLog.isActive()) {
                PcmmRouterDriver.verboseLog.println("Gate for ServiceSession " + serviceSession.toString() + " is closed. Discarding it.");
            }
            try {
                // A deactivation failure is only traced, and the index entry is still removed
                // below.
                serviceSession.deactivate(reason, !closedByCmts);
            }
            catch (ServiceSessionActionException ex) {
                if (PcmmRouterDriver.verboseLog.isActive()) {
                    PcmmRouterDriver.verboseLog.println("Exception while deactivating ServiceSession = " + serviceSession.getQualifiedSessionName() + ": " + ex);
                }
            }
        }
        // removeSession returns at once when the gate's handle had no session.
        this.removeSession(holder);
    }
    
    /**
     * Indexes a session under its state handle and, for each provisioning id of its set, links
     * handle and gate id in both directions. The handle map is written only when the holder is not
     * already a value, which takes a linear scan. A session without a provisioning set is indexed
     * by handle only. Any holder that is not an InterfaceSession is cast to ServiceSession. The
     * driver lock is shared with removeSession, hasGate and findSessionByGate, so the indexes
     * change together.
     */
    public synchronized void addSession(final RouterStateHolder routerStateHolder) {
        if (!this.sessionsByHandle.containsValue(routerStateHolder)) {
            this.sessionsByHandle.put(routerStateHolder.getStateHandle(), routerStateHolder);
        }
        if (PcmmRouterDriver.debugLog.isActive()) {
            PcmmRouterDriver.debugLog.println("addSession: " + ((routerStateHolder instanceof InterfaceSession) ? ("InterfaceSession = " + ((InterfaceSession)routerStateHolder).getInterfaceName()) : ("ServiceSession = " + ((ServiceSession)routerStateHolder).getServiceName())));
        }
        List list = new ArrayList();
        if (routerStateHolder instanceof InterfaceSession) {
            final InterfaceSession interfaceSession = (InterfaceSession)routerStateHolder;
            if (interfaceSession.getProvisioningSet() != null) {
                list = interfaceSession.getProvisioningSet().getProvisioningIds();
                this.provisioningSetHandles.put(interfaceSession.getProvisioningSet(), interfaceSession.getStateHandle());
            }
        }
        else {
            final ServiceSession serviceSession = (ServiceSession)routerStateHolder;
            if (((ServiceSession)routerStateHolder).getProvisioningSet() != null) {
                list = ((ServiceSession)routerStateHolder).getProvisioningSet().getProvisioningIds();
                this.provisioningSetHandles.put(serviceSession.getProvisioningSet(), serviceSession.getStateHandle());
            }
        }
        final Iterator<PcmmProvisioningId> iterator = list.iterator();
        final StringBuffer sb = new StringBuffer("Gates ");
        while (iterator.hasNext()) {
            final PcmmProvisioningId pcmmProvisioningId = iterator.next();
            this.gateIdsByHandle.put(routerStateHolder.getStateHandle(), pcmmProvisioningId.getGateId());
            this.handleByGateId.put(pcmmProvisioningId.getGateId(), routerStateHolder.getStateHandle());
            if (PcmmRouterDriver.debugLog.isActive()) {
                sb.append(", GateID = " + pcmmProvisioningId.getGateId().getId());
            }
        }
        if (PcmmRouterDriver.debugLog.isActive()) {
            PcmmRouterDriver.debugLog.println(sb.toString());
        }
    }
    
    /**
     * Undoes addSession. It removes the handle entry and the set mapping, then takes the handle's
     * whole gate list out of gateIdsByHandle and removes each of those gates from the reverse
     * index. A null holder, as a failed lookup returns, is ignored; a handle without gates stops
     * after the first two steps.
     */
    public synchronized void removeSession(final RouterStateHolder routerStateHolder) {
        if (routerStateHolder == null) {
            return;
        }
        if (PcmmRouterDriver.debugLog.isActive()) {
            PcmmRouterDriver.debugLog.println("removeSession: " + ((routerStateHolder instanceof InterfaceSession) ? ("InterfaceSession = " + ((InterfaceSession)routerStateHolder).getInterfaceName()) : ("ServiceSession = " + ((ServiceSession)routerStateHolder).getServiceName())));
        }
        this.sessionsByHandle.remove(routerStateHolder.getStateHandle());
        if (routerStateHolder instanceof InterfaceSession) {
            final InterfaceSession interfaceSession = (InterfaceSession)routerStateHolder;
            if (interfaceSession.getProvisioningSet() != null) {
                this.provisioningSetHandles.remove(interfaceSession.getProvisioningSet());
            }
        }
        else {
            final ServiceSession serviceSession = (ServiceSession)routerStateHolder;
            if (((ServiceSession)routerStateHolder).getProvisioningSet() != null) {
                this.provisioningSetHandles.remove(serviceSession.getProvisioningSet());
            }
        }
        final List<GateID> list = (List<GateID>)this.gateIdsByHandle.remove(routerStateHolder.getStateHandle());
        if (list == null) {
            return;
        }
        final Iterator<GateID> iterator = list.iterator();
        while (iterator.hasNext()) {
            this.handleByGateId.remove(iterator.next());
        }
    }
    
    /**
     * Recovery is handed to the synchronizer held by the active connection; without one the answer
     * is false.
     */
    public boolean requestServiceSessionRecovery(final UserSession userSession) {
        final PcmmStateSynchronizer gateSynchronizer = this.getActiveConnection().getGateSynchronizer();
        return gateSynchronizer != null && gateSynchronizer.recoverSession(userSession);
    }
    
    /**
     * Created on first use; this driver offers only an UnsupportedCommandChannel.
     */
    public CommandChannel getCommandChannel() {
        if (this.commandChannel == null) {
            this.commandChannel = new UnsupportedCommandChannel();
        }
        return this.commandChannel;
    }
    
    /**
     * MultiHashMap.containsValue searches inside each handle's gate list, so every known gate is
     * checked.
     */
    private final synchronized boolean hasGate(final GateID gateID) {
        return this.gateIdsByHandle.containsValue(gateID);
    }
    
    /**
     * Two lookups: gate id to state handle, then handle to session. A miss at either step gives
     * null.
     */
    private final synchronized RouterStateHolder findSessionByGate(final GateID gateID) {
        final RouterSerializable routerSerializable = (RouterSerializable)this.handleByGateId.get(gateID);
        if (routerSerializable != null) {
            return (RouterStateHolder)this.sessionsByHandle.get(routerSerializable);
        }
        return null;
    }
    
    /**
     * Returns the gate of the first role's first pair, which callers use to find the session that
     * owns a whole set. A null set or one with no roles yields a new GateID, as do a null role,
     * pair or id.
     */
    private final GateID gateIdOf(final PcmmProvisioningSet set) {
        if (set == null || set.getRoles() == null || set.getRoles().isEmpty()) {
            return new GateID();
        }
        final PcmmRole pcmmRole = (PcmmRole)set.getRoles().iterator().next();
        if (pcmmRole != null) {
            final PcmmProvisioningSet.PcmmProvisioningPair pcmmProvisioningPair = (PcmmProvisioningSet.PcmmProvisioningPair)set.getProvisioningObjectsforRole(pcmmRole).iterator().next();
            if (pcmmProvisioningPair != null) {
                final PcmmProvisioningId pcmmProvisioningId = (PcmmProvisioningId)pcmmProvisioningPair.getId();
                if (pcmmProvisioningId != null) {
                    return pcmmProvisioningId.getGateId();
                }
            }
        }
        return new GateID();
    }
    
    /**
     * Keeps using the last chosen connection while its key is still in the map, otherwise falls
     * back to the first key in insertion order and remembers it. With A and B connected, A is
     * returned until it is removed, then B. Returns null only when the map is empty.
     */
    PcmmCopsHandler getActiveConnection() {
        synchronized (this.connections) {
            if (this.connections.isEmpty()) {
                return null;
            }
            if (PcmmRouterDriver.debugLog.isActive()) {
                PcmmRouterDriver.debugLog.println("getCOPSConnection(): " + this.connections);
                PcmmRouterDriver.debugLog.println("previous request sent via connection =  " + this.lastConnectionKey);
            }
            if (this.lastConnectionKey == null || !this.connections.containsKey(this.lastConnectionKey)) {
                this.lastConnectionKey = this.connections.firstKey();
            }
            if (PcmmRouterDriver.debugLog.isActive()) {
                PcmmRouterDriver.debugLog.println("next request will be sent via connection =  " + this.lastConnectionKey);
            }
            // ListOrderedMap returns values by position, and indexOf gives the remembered key's
            // position.
            return (PcmmCopsHandler)this.connections.getValue(this.connections.indexOf(this.lastConnectionKey));
        }
    }
    
    /**
     * Closes every open handler and empties the map, all under the connections lock; handlers that
     * are already closed are only dropped.
     */
    private final void closeAllConnections() {
        synchronized (this.connections) {
            final PcmmCopsHandler[] handlers = new PcmmCopsHandler[this.connections.size()];
            this.connections.values().toArray(handlers);
            for (int i = 0; i < handlers.length; ++i) {
                if (handlers[i].isOpen()) {
                    if (PcmmRouterDriver.verboseLog.isActive()) {
                        PcmmRouterDriver.verboseLog.println("Shutting down COPS connection to " + handlers[i].remoteAddress());
                    }
                    handlers[i].closeConnection(true);
                }
            }
            this.connections.clear();
        }
    }
    
    /**
     * Returns null when the connector yields no socket, which callers treat as a failed connect.
     * The handler gets the keep-alive, timeout, buffer and message length settings fixed at
     * construction.
     */
    private final PcmmCopsHandler openConnection(final String host, final int port) throws IOException {
        if (PcmmRouterDriver.debugLog.isActive()) {
            PcmmRouterDriver.debugLog.println("Opening a TCP connection to " + host + ':' + port);
        }
        PcmmCopsHandler pcmmCopsHandler = null;
        final AsyncHandle socket = this.connector.connectSocket(host, port);
        if (socket != null) {
            pcmmCopsHandler = new PcmmCopsHandler(this, socket, this.keepAliveInterval, this.messageTimeout, this.decodeBufferSize, this.encodeBufferSize, this.maxMessageLength);
        }
        return pcmmCopsHandler;
    }
    
    public synchronized void incrementJobsAdded() {
        ++this.jobsAdded;
    }
    
    public synchronized void incrementJobsRemoved() {
        ++this.jobsRemoved;
    }
    
    public synchronized void incrementAddNotifications() {
        ++this.addNotificationsReceived;
    }
    
    /**
     * The time totals are summed raw, and the MIB agent reports them divided by 10.
     */
    public synchronized void addAddNotificationTime(final int time) {
        this.addNotificationTime += time;
    }
    
    public synchronized void incrementChgNotifications() {
        ++this.chgNotificationsReceived;
    }
    
    public synchronized void addChgNotificationTime(final int time) {
        this.chgNotificationTime += time;
    }
    
    public synchronized void incrementDelNotifications() {
        ++this.delNotificationsReceived;
    }
    
    public synchronized void addDelNotificationTime(final int time) {
        this.delNotificationTime += time;
    }
    
    public synchronized void addJobQueueTime(final int time) {
        this.jobQueueTimeTicks += time;
    }
    
    public synchronized void setJobQueueAge(final int jobQueueAge) {
        this.jobQueueAge = jobQueueAge;
    }

    // The RouterDriverControl hooks SapNotificationJob calls around each SAP job feed the
    // statistics above.
    public void start() {
        this.incrementJobsAdded();
    }

    public void stop() {
        this.incrementJobsRemoved();
    }

    /**
     * reset counts an add notification; flush below counts a change notification and close a
     * delete notification.
     */
    public void reset() {
        this.incrementAddNotifications();
    }

    /**
     * The argument is added to the add-notification time total.
     */
    public void setPriority(final int n) {
        this.addAddNotificationTime(n);
    }

    public void flush() {
        this.incrementChgNotifications();
    }

    /**
     * The argument is added to the change-notification time total, and setTimeout below adds to
     * the delete-notification total.
     */
    public void setLimit(final int n) {
        this.addChgNotificationTime(n);
    }

    public void close() {
        this.incrementDelNotifications();
    }

    public void setTimeout(final int n) {
        this.addDelNotificationTime(n);
    }

    /**
     * The argument is added to the job-queue time total; no retry count is kept.
     */
    public void setRetryCount(final int n) {
        this.addJobQueueTime(n);
    }

    /**
     * The argument becomes the job-queue age; the driver keeps no session limit.
     */
    public void setMaxSessions(final int n) {
        this.setJobQueueAge(n);
    }

    /**
     * A SAP deleted on the CMTS side or timed out: removed like removeInterface, which throws
     * IllegalStateException while the SAPs are not synchronized with the CMTS.
     */
    public void bindSap(final ServiceActivationPoint serviceActivationPoint) {
        this.removeInterface(serviceActivationPoint);
    }
    
    /**
     * Combines the service's pcmmApplicationType, looked up for this router name, with the
     * application tag. Type 5 and tag 0x0010 give 5 << 16 | 16 = 327696. A null session, a missing
     * field or a non-numeric value leaves the type at 0, so the AMID is the tag alone. The shift
     * is done on a long and then cast, so type 65536 gives 0 and larger types lose their upper
     * bits.
     */
    private final int buildAmid(final ServiceSession serviceSession) {
        int applicationType = 0;
        if (serviceSession != null) {
            final String type = (String)serviceSession.getService().getField("pcmmApplicationType", this.getRouterName());
            if (type != null) {
                try {
                    // the application type occupies the upper 16 bits of the AMID
                    applicationType = (int)(Long.parseLong(type) << 16);
                }
                catch (NumberFormatException ex) {}
            }
        }
        if (PcmmRouterDriver.verboseLog.isActive()) {
            PcmmRouterDriver.verboseLog.println("building AMID: applicationType = " + applicationType + ", applicationManagerTag = " + this.getApplicationTag());
        }
        return applicationType | this.getApplicationTag();
    }
    
    public int getInterimAccountingMode() {
        return 1;
    }
    
    /**
     * Operational means appointed and not shut down; both flags are read without taking their
     * locks.
     */
    public boolean isOperational() {
        boolean operational = false;
        if (this.appointed && !this.shutdownFlag) {
            operational = true;
        }
        return operational;
    }
    
    public boolean isNewSessionPreferred() {
        return false;
    }
    
    public void sessionDiscarded(final SapLciBinding sapLciBinding) {
    }
    
    public AuthPluginEventPublisher getAuthEventPublisher() {
        return this.authEventPublisher;
    }
    
    /**
     * Called first in the constructor, before any argument is checked. connections wraps a HashMap
     * in a ListOrderedMap so that getActiveConnection can fall back to the first key added.
     * Tracking starts enabled, and the RKS fields start as setRksConfig(null) leaves them.
     */
    private final void initFields() {
        this.accountingEnabled = false;
        this.provisioningSetHandles = Collections.synchronizedMap(new HashMap());
        this.recovering = false;
        this.trackingEnabled = true;
        this.pdpReady = false;
        this.registering = false;
        this.recoveryPending = false;
        this.connections = (ListOrderedMap)ListOrderedMap.decorate(new HashMap());
        this.removingConnection = false;
        this.dispatchContext = new RouterSettings();
        this.rksPrimaryAddress = null;
        this.rksPrimaryPort = -1;
        this.rksSecondaryAddress = null;
        this.rksSecondaryPort = -1;
        this.shutdownFlag = false;
        this.masterLock = new Object();
        this.appointed = false;
        this.sessionsEstablished = 0;
        this.sessionsRemoved = 0;
        this.sessionsByHandle = new HashMap();
        this.gateIdsByHandle = new MultiHashMap();
        this.handleByGateId = new HashMap();
    }
    
    /**
     * A missing session store property set, router id or server host, or a port of zero or less,
     * throws AssertionError. A keep-alive, timeout, buffer size or message length of zero or less
     * throws RouterException. A CMTS driver sets up the tracking and auth plugin publishers; a PDP
     * group starts the connection thread with serverHost as its first pending address. The start
     * time is taken last, and the MIB agent registers itself as it is built.
     */
    PcmmRouterDriver(final boolean pdpMode, final int applicationTag, final Properties sessionStoreProperties, final PcmmDriverManager connector, final String routerId, final String serverHost, final int serverPort, final short keepAliveInterval, final int messageTimeout, final int decodeBufferSize, final int encodeBufferSize, final int maxMessageLength) throws RouterException {
        this.initFields();
        this.connector = connector;
        if (sessionStoreProperties == null || sessionStoreProperties.isEmpty()) {
            throw new AssertionError("SessionStore properties are missing");
        }
        if (routerId == null) {
            throw new AssertionError("Router Name null");
        }
        if (serverHost == null) {
            throw new AssertionError("Server null");
        }
        if (serverPort <= 0) {
            throw new AssertionError("Port <= 0");
        }
        if (keepAliveInterval <= 0) {
            throw new RouterException("Keep AliveInterval <= 0");
        }
        if (messageTimeout <= 0) {
            throw new RouterException("Message Timeout <= 0");
        }
        if (decodeBufferSize <= 0) {
            throw new RouterException("Decode Buffer Size <= 0");
        }
        if (encodeBufferSize <= 0) {
            throw new RouterException("Encode Buffer Size <= 0");
        }
        if (maxMessageLength <= 0) {
            throw new RouterException("Max Message Length <= 0");
        }
        this.sessionStoreProperties = sessionStoreProperties;
        this.pdpMode = pdpMode;
        this.setApplicationTag(applicationTag);
        this.keepAliveInterval = keepAliveInterval;
        this.messageTimeout = messageTimeout;
        this.decodeBufferSize = decodeBufferSize;
        this.encodeBufferSize = encodeBufferSize;
        this.maxMessageLength = maxMessageLength;
        this.routerId = routerId;
        this.serverHost = serverHost;
        this.serverPort = serverPort;
        this.sessionStore = new PcmmSessionManager();
        this.sapRegistry = new PcmmSAPManager(this);
        this.papRegistry = new PcmmSAPRegistry();
        this.stateManager = new PcmmProcessorManager(this);
        if (!this.pdpMode) {
            this.trackingEventPublisher = new TrackingPluginEventPublisher(PluginManager.getInstance());
            try {
                // Tracking plugins come from the ServiceDataSource component for this router name;
                // a lookup failure only skips their registration.
                final List<String> trackingPlugins = ((ServiceDataManager)Main.theComponentRegistry.get("ServiceDataSource.component")).getTrackingPlugins(this.getRouterName());
                if (trackingPlugins != null && !trackingPlugins.isEmpty()) {
                    for (final String plugin : trackingPlugins) {
                        this.trackingEventPublisher.register(plugin);
                    }
                }
            }
            catch (DataManagerException ex) {
                if (PcmmRouterDriver.verboseLog.isActive()) {
                    PcmmRouterDriver.verboseLog.println("Failed to get interface tracking plug-ins from ldap: [" + ex.getMessage() + "] for the CMTS " + routerId + ". Could not register the plug-ins.");
                }
            }
            this.authEventPublisher = new AuthPluginEventPublisher(PluginManager.getInstance());
            try {
                final ServiceDataManager serviceDataManager = (ServiceDataManager)Main.theComponentRegistry.get("ServiceDataSource.component");
                List<String> authPlugins = serviceDataManager.getAuthPlugins(this.getRouterName());
                // An empty or missing auth plugin list falls back to the delimited Vr.auth.plugins
                // system property.
                if (authPlugins == null || authPlugins.isEmpty()) {
                    authPlugins = Util.readDelimitedProperty("Vr.auth.plugins", Main.theSystemProperties);
                }
                if (authPlugins != null && !authPlugins.isEmpty()) {
                    for (final String plugin : authPlugins) {
                        this.authEventPublisher.register(plugin);
                    }
                }
            }
            catch (DataManagerException ex) {
                if (PcmmRouterDriver.verboseLog.isActive()) {
                    PcmmRouterDriver.verboseLog.println("Failed to get interface tracking plug-ins from ldap: [" + ex.getMessage() + "] for the router " + routerId + ". Could not register the plug-ins.");
                }
            }
        }
        else {
            (this.connectionHandler = new PcmmConnectionHandler()).start();
            // The thread starts unappointed, so its run loop waits on the pending set until
            // tryConnectPending notifies it or it is interrupted; nothing connects before that.
            this.connectionHandler.addPendingPdp(this.serverHost);
        }
        this.startTimeMillis = System.currentTimeMillis();
        this.mibAgent = new MibRouterDriver();
        PcmmRouterDriver.infoLog.println("Router driver created");
    }
    
    /**
     * Management view of the driver: getters read the driver's counters and the active
     * connection's message statistics, and setters hold the fail-over settings. It registers with
     * SspSM when built in the driver constructor and unregisters in shutdownDriver.
     */
    private class MibRouterDriver extends RouterDriverMIPOA
    {
        /**
         * Fail-over settings kept for the management interface; each setter rejects an invalid
         * value and keeps the old one.
         */
        boolean useFailOverIpPort;
        private InetAddress failOverAddress;
        private short failOverPort;
        
        @Override
        public int addNotificationHandleTime() {
            // Integer division by 10, so a raw total of 95 reports as 9.
            return PcmmRouterDriver.this.addNotificationTime/10;
        }
        
        @Override
        public int chgNotificationHandleTime() {
            return PcmmRouterDriver.this.chgNotificationTime/10;
        }
        
        @Override
        public String clientId() {
            return PcmmRouterDriver.this.getRouterName();
        }
        
        @Override
        public int delNotificationHandleTime() {
            return PcmmRouterDriver.this.delNotificationTime/10;
        }
        
        @Override
        public int driverType() {
            return 3;
        }
        
        @Override
        public String failOverIP() {    
            
            // An unset address reports the all-zero IPv4 string.
            if (failOverAddress == null) {
                return "0.0.0.0";
            }
            
            return failOverAddress.getHostAddress();
        }
        
        @Override
        public void failOverIP(final String addrString) {
            // InetAddress.getByName accepts literals or host names, and a host name is resolved on
            // this call; any failure keeps the old address.
            try {
                failOverAddress = InetAddress.getByName(addrString);
            }
            catch (Exception ex) {
                PcmmRouterDriver.errorLog.println("Attempt to set an invalid fail-over IP address " + addrString + " from SNMP: " + ex.getMessage() + ", old address is not changed.");
            }
        }
        
        @Override
        public int failOverPort() {    
            
            // The port is stored as a signed short; the mask restores 0..65535, so a stored -1
            // reads as 65535.
            return failOverPort&0xffff;
        }
        
        @Override
        public void failOverPort(final int port) {    
            
            // Rejects anything outside 0..65535: both 70000 and -1 have bits set above the low 16.
            if ((port&~0xffff) != 0) {
                PcmmRouterDriver.errorLog.println("Attempt to set an invalid fail-over port " + port + " from SNMP, old port is not changed.");
                return;
            }
            
            failOverPort = (short)port;
        }
        
        @Override
        public int jobQueueAge() {
            
            // Same division by 10 as the notification times.
            return PcmmRouterDriver.this.jobQueueAge/10;
        }
        
        @Override
        public int jobQueueTime() {
            
            return PcmmRouterDriver.this.jobQueueTimeTicks/10;
        }
        
        @Override
        public int msgHandleTime() {
            
            // Every connection statistic reads 0 without an open active connection; in PDP mode it
            // follows whichever connection is active.
            if (PcmmRouterDriver.this.getActiveConnection() == null || !PcmmRouterDriver.this.getActiveConnection().isOpen()) {
                return 0;
            }
            
            return PcmmRouterDriver.this.getActiveConnection().getWaitTotal();
        }
        
        @Override
        public int numberAddNotificationRecv() {
            
            return PcmmRouterDriver.this.addNotificationsReceived;
        }
        
        @Override
        public int numberChgNotificationRecv() {
            
            return PcmmRouterDriver.this.chgNotificationsReceived;
        }
        
        @Override
        public int numberDelNotificationRecv() {
            
            return PcmmRouterDriver.this.delNotificationsReceived;
        }
        
        @Override
        public int numberJobsAdded() {
            
            return PcmmRouterDriver.this.jobsAdded;
        }
        
        @Override
        public int numberJobsRemoved() {
            
            return PcmmRouterDriver.this.jobsRemoved;
        }
        
        @Override
        public int numberManagedInterfaces() {
            
            return PcmmRouterDriver.this.getAllSAPs().size();
        }
        
        @Override
        public int numberMsgErrors() {
            
            if (PcmmRouterDriver.this.getActiveConnection() == null || !PcmmRouterDriver.this.getActiveConnection().isOpen()) {
                return 0;
            }
            
            return PcmmRouterDriver.this.getActiveConnection().getErrorCount();
        }
        
        @Override
        public int numberMsgSent() {
            
            if (PcmmRouterDriver.this.getActiveConnection() == null || !PcmmRouterDriver.this.getActiveConnection().isOpen()) {
                return 0;
            }
            
            return PcmmRouterDriver.this.getActiveConnection().getSentMessageCount();
        }
        
        @Override
        public int numberMsgTimeouts() {
            
            if (PcmmRouterDriver.this.getActiveConnection() == null || !PcmmRouterDriver.this.getActiveConnection().isOpen()) {
                return 0;
            }
            
            return PcmmRouterDriver.this.getActiveConnection().getTimeoutCount();
        }
        
        @Override
        public int numberUserSessionsEstablished() {
            
            return PcmmRouterDriver.this.sessionsEstablished;
        }
        
        @Override
        public int numberUserSessionsRemoved() {
            
            return PcmmRouterDriver.this.sessionsRemoved;
        }
        
        @Override
        public void shutdown(final int action) {
            
            // Actions 1 and 2 both shut the driver down and differ only in the log line; any other
            // value is ignored.
            if (action == 1) {
                if (PcmmRouterDriver.verboseLog.isActive()) {
                    PcmmRouterDriver.verboseLog.println("Received SNMP command to shutdown.");
                }
            }
            else if (action == 2) {
                if (PcmmRouterDriver.verboseLog.isActive()) {
                    PcmmRouterDriver.verboseLog.println("Received ADMIN command to shutdown.");
                }
            }
            else {
                PcmmRouterDriver.verboseLog.println("Ignore SNMP command to continue running (no action required).");
                return;
            }
            
            PcmmRouterDriver.this.shutdownDriver();
        }
        
        @Override
        public int shutdown() {    
            
            // Reports 1 once shutdownDriver has set the flag, else 0.
            if (PcmmRouterDriver.this.shutdownFlag) {
                return 1;
            }
            
            return 0;
        }
        
        @Override
        public int upTime() {    
            
            // Elapsed milliseconds divided by 10, that is hundredths of a second: 5000 ms after
            // start reads 500. The int cast overflows after about 248 days.
            return (int)((System.currentTimeMillis()-PcmmRouterDriver.this.startTimeMillis)/10);
        }
        
        @Override
        public int useFailOverIpPort() {
            
            if (useFailOverIpPort) {
                return 1;
            }
            return 0;
        }
        
        @Override
        public void useFailOverIpPort(final int enabled) {
            // Only 0 and 1 are accepted; other values are logged and the setting stays.
            if (enabled == 0) {
                useFailOverIpPort = false;
            }
            else if (enabled == 1) {
                useFailOverIpPort = true;
            }
            else {
                PcmmRouterDriver.errorLog.println("Attempt to set an invalid useFailOverIpPort value " + enabled + ", old setting is not changed.");
            }
        }
        
        public String getClassName() {    
            
            return "RouterDriver";
        }
        
        public void unregister() {    
            
            SspSM.getInstance().unregisterRouterDriver(this);
        }
        
        private final void initFields() {
            
            useFailOverIpPort = false;
            failOverAddress = null;
            failOverPort = (short)0;
        }
        
        /**
         * Registration happens here, so each driver is visible to management from creation until
         * shutdownDriver.
         */
        MibRouterDriver() {    
            
            super();
            this.initFields();
            SspSM.getInstance().registerRouterDriver(this);
        }
    }
    
    /**
     * Daemon thread, built only in PDP mode, that turns pending PDP addresses into connections.
     * pendingPdps is both the queue and the monitor that wakes the thread. wakeLock is the
     * handshake with tryConnectPending, which sets wakeRequested and waits for the connected
     * result. Failed addresses stay queued for later rounds, and each success moves its address
     * into the driver's connections map.
     */
    private class PcmmConnectionHandler extends Thread
    {
        /**
         * Insertion-ordered set, so addresses are tried in the order queued and adding a duplicate
         * has no effect.
         */
        private final LinkedHashSet pendingPdps;
        /**
         * volatile so the loop sees the write from stopHandler without a lock.
         */
        private volatile boolean stopped;
        private Object wakeLock;
        private boolean connected;
        /**
         * Set by tryConnectPending. It lets a round run even while not appointed, and is cleared
         * after a success or at the end of the round.
         */
        private boolean wakeRequested;
        
        @Override
        public void run() {
            while (!this.stopped) {
                synchronized (this.pendingPdps) {
                    try {
                        // While appointed with addresses pending, the thread wakes by itself every
                        // 30 s to retry; otherwise it sleeps until tryConnectPending notifies it
                        // or stopHandler interrupts it.
                        if (PcmmRouterDriver.this.appointed && !this.pendingPdps.isEmpty()) {
                            this.pendingPdps.wait(30000L);
                        }
                        else {
                            this.pendingPdps.wait();
                        }
                    }
                    catch (InterruptedException ex) {}
                }
                if (!this.stopped) {
                    synchronized (this.wakeLock) {
                        // No connection is tried without appointment or a wake request; the
                        // condition is checked again every 10 s.
                        while (!PcmmRouterDriver.this.appointed && !this.wakeRequested) {
                            try {
                                this.wakeLock.wait(10000L);
                            }
                            catch (InterruptedException ex) {}
                        }
                        synchronized (this.pendingPdps) {
                            final Iterator<String> iterator = this.pendingPdps.iterator();
                            while (iterator.hasNext()) {
                                final String address = iterator.next();
                                try {
                                    PcmmCopsHandler handler = null;
                                    // entries may carry an explicit port as host:port
                                    if (address.indexOf(":") > 0) {
                                        final String host = address.substring(0, address.indexOf(":"));
                                        try {
                                            handler = PcmmRouterDriver.this.openConnection(host, Integer.parseInt(address.substring(address.indexOf(":") + 1)));
                                        }
                                        catch (NumberFormatException ex) {
                                            iterator.remove();
                                        }
                                    }
                                    else {
                                        handler = PcmmRouterDriver.this.openConnection(address, PcmmRouterDriver.this.serverPort);
                                    }
                                    // A null or stopped handler leaves the address queued for the
                                    // next round.
                                    if (handler == null || !handler.isRunning()) {
                                        continue;
                                    }
                                    synchronized (PcmmRouterDriver.this.connections) {
                                        // The address string, port included, becomes the
                                        // connection key that removeConnection and removePdp use.
                                        PcmmRouterDriver.this.connections.put(address, handler);
                                    }
                                    iterator.remove();
                                    this.connected = true;
                                    // notifyAll releases a waiting tryConnectPending. The 1 s wait
                                    // lets it take wakeLock and return while this thread still
                                    // holds pendingPdps, so addPendingPdp callers block in the
                                    // meantime.
                                    this.wakeLock.notifyAll();
                                    this.wakeLock.wait(1000L);
                                    this.wakeRequested = false;
                                }
                                catch (InterruptedException ex) {}
                                catch (IOException ex) {
                                    PcmmRouterDriver.infoLog.println("Could not connect to " + address + ": " + ex.getMessage() + ", trying later.");
                                }
                            }
                        }
                        // A round that connected nothing still wakes the requester, so it returns
                        // early instead of waiting out its full timeout.
                        if (this.wakeRequested) {
                            this.wakeLock.notifyAll();
                            this.wakeRequested = false;
                        }
                    }
                }
            }
        }
        
        private final void addPendingPdp(final String address) {
            synchronized (this.pendingPdps) {
                this.pendingPdps.add(address);
            }
        }
        
        private final void removePendingPdp(final String address) {
            synchronized (this.pendingPdps) {
                this.pendingPdps.remove(address);
            }
        }
        
        /**
         * Asks the thread for a round and waits for its result; an empty queue returns false at
         * once. The wait allows 5 s per pending address, at most 25 s: 2 addresses wait up to 10
         * s, 6 wait 25 s. It ends early when the thread connects an address or finishes a round,
         * and the result tells whether any connection succeeded since the call. addPdp and
         * removeConnection call it while holding masterLock.
         */
        private final boolean tryConnectPending() {
            int size = 0;
            synchronized (this.pendingPdps) {
                if (this.pendingPdps.isEmpty()) {
                    return false;
                }
                this.connected = false;
                size = this.pendingPdps.size();
                this.pendingPdps.notify();
            }
            synchronized (this.wakeLock) {
                this.wakeRequested = true;
                this.wakeLock.notify();
                try {
                    if (size * 5 > 25) {
                        this.wakeLock.wait(25000L);
                    }
                    else {
                        this.wakeLock.wait(size * 5 * 1000);
                    }
                }
                catch (InterruptedException ex) {}
            }
            return this.connected;
        }
        
        /**
         * Sets stopped and interrupts the thread out of any wait; the run loop tests stopped at
         * its top and before each round.
         */
        private final void stopHandler() {
            this.stopped = true;
            this.interrupt();
        }
        
        private final void initHandler() {
            this.stopped = false;
            this.wakeLock = new Object();
            this.connected = false;
            this.wakeRequested = false;
        }
        
        /**
         * Daemon, so the thread does not keep the JVM running. initHandler sets wakeLock and the
         * flags before pendingPdps is created.
         */
        PcmmConnectionHandler() {
            super();
            this.initHandler();
            this.setName("PcmmConnectionHandler");
            this.setDaemon(true);
            this.setPriority(Thread.NORM_PRIORITY);
            this.pendingPdps = new LinkedHashSet();
        }
    }
}
