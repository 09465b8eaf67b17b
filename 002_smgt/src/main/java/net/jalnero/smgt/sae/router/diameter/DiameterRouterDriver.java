package net.jalnero.smgt.sae.router.diameter;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import net.jalnero.smgt.diameter.avp.DiameterConstants;
import net.jalnero.smgt.diameter.avp.JuniperPolicyInstall;
import net.jalnero.smgt.diameter.avp.JuniperPolicyName;
import net.jalnero.smgt.diameter.avp.JuniperPolicyRemove;
import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.policy.po.ProvisioningSet;
import net.jalnero.smgt.policy.po.aaa.AAAProvisioningObject;
import net.jalnero.smgt.policy.po.aaa.AAAProvisioningSet;
import net.jalnero.smgt.policy.po.aaa.AAARole;
import net.jalnero.smgt.sae.Main;
import net.jalnero.smgt.sae.aaa.BaseReplyHandler;
import net.jalnero.smgt.sae.aaa.DiameterClientImpl;
import net.jalnero.smgt.sae.aaa.PolicyPprMessage;
import net.jalnero.smgt.sae.accounting.AccountingData2;
import net.jalnero.smgt.sae.plugin.PluginManager;
import net.jalnero.smgt.sae.plugin.TrackingPluginEventPublisher;
import net.jalnero.smgt.sae.policy.PolicyManager;
import net.jalnero.smgt.sae.router.ExtIntf;
import net.jalnero.smgt.sae.router.InterfaceSession;
import net.jalnero.smgt.sae.router.InterfaceTrackingEvent;
import net.jalnero.smgt.sae.router.RouterDriverHolder;
import net.jalnero.smgt.sae.router.RouterException;
import net.jalnero.smgt.sae.router.RouterInitException;
import net.jalnero.smgt.sae.router.RouterRegistry;
import net.jalnero.smgt.sae.router.RouterSerializable;
import net.jalnero.smgt.sae.router.RouterSettings;
import net.jalnero.smgt.sae.router.RouterStateListener;
import net.jalnero.smgt.sae.router.SapLciBinding;
import net.jalnero.smgt.sae.router.ServiceActivationPoint;
import net.jalnero.smgt.sae.router.SubscriberInfo;
import net.jalnero.smgt.sae.router.sim.ProxySessionManager;
import net.jalnero.smgt.sae.router.sim.SimProvisioningContext;
import net.jalnero.smgt.sae.router.sim.SimRouterDriver;
import net.jalnero.smgt.sae.router.sim.SimServiceActivationPoint;
import net.jalnero.smgt.sae.saeimpl.MasterCallback;
import net.jalnero.smgt.sae.saeimpl.MasterElectionMember;
import net.jalnero.smgt.sae.session.ServiceSession;
import net.jalnero.smgt.sae.session.SessionActionJob;
import net.jalnero.smgt.sae.session.ServiceSessionActionException;
import net.jalnero.smgt.sae.session.SessionException;
import net.jalnero.smgt.sae.session.SimulatedLoginSession;
import net.jalnero.smgt.sae.session.UserSession;
import net.jalnero.smgt.sae.sessionStore.SessionStoreException2;
import net.jalnero.smgt.sae.sysman.SspSM;
import net.jalnero.smgt.sae.user.UserManager;
import net.jalnero.smgt.sae.util.SSG_Exception;
import net.jalnero.smgt.sysman.mi.RouterDriverMIPOA;

/**
 * Subclasses supply the naming, the timeouts, the ack-status lookup, the correlation-id binding
 * and the reaction to removed provisioning sets; this class supplies the session, SAP and PAP
 * bookkeeping and the request-and-wait logic around them.
 */
public abstract class DiameterRouterDriver extends SimRouterDriver implements MasterCallback, DiameterConstants {
	/**
	 * Used as the ASR result code when no answer arrived before the deadline; it is neither 0 nor
	 * 3, so an accepted timeout still goes on to wait for the session to close.
	 */
	protected static final int ACK_TIMEOUT = -1;
	/**
	 * Returned by queryAckStatus when no acknowledgement is recorded; isAckMissing compares
	 * against it to accept a timed-out ASR for sessions that are not AAA sessions.
	 */
	protected static final int ACK_NONE    = -2;
	
	private static LogWriter debugLog = LogWriter.getLogWriter("DiameterRouterDriver", (byte) 10);
	private static LogWriter infoLog = LogWriter.getLogWriter("DiameterRouterDriver", (byte) 20);
	private static LogWriter warnLog = LogWriter.getLogWriter("DiameterRouterDriver", (byte) 40);
	private static LogWriter errorLog = LogWriter.getLogWriter("DiameterRouterDriver", (byte) 50);
	
	/**
	 * Shut down in releaseResources; an IllegalStateException from that call is logged and does
	 * not stop the rest of the release.
	 */
	protected MasterElectionMember communityMember;
	protected DiameterDriverManager driverConfig;
	protected DiameterClientImpl pprChannel;
	/**
	 * Created in the constructor and never replaced; state reads and writes go through it, and a
	 * session store failure during a write or removal triggers scheduleShutdown.
	 */
	protected final ProxySessionManager stateStore2;
	protected Properties driverProperties;
	/**
	 * Guards running and stopped so that concurrent shutdown or release calls see each flag flip
	 * exactly once.
	 */
	protected Object lifecycleLock;
	protected boolean running;
	/**
	 * Keyed by the DiameterSession id for default-policy PPRs and by the service session's RADIUS
	 * session id for service PPRs; each value is the PendingReply a sending thread waits on.
	 */
	protected Map pendingPprMap;
	/**
	 * Keyed by DiameterSession id; holds the PendingReply of a discard waiting for its ASR answer.
	 */
	protected Map pendingAsrMap;
	/**
	 * Maps a service session's RADIUS session id to its final AccountingData2; its monitor is also
	 * the condition that removeProvisionedObjects waits on and putAccountingData notifies.
	 */
	protected Map accountingDataMap;
	/**
	 * Maps a session id to the list of policy names reported by fast-sync; awaitFastSync removes
	 * the entry, so each report is consumed by one waiter.
	 */
	protected Map fastSyncMap;
	/**
	 * Two-level map: session id to a map from policy name to the ServiceSession that installed it.
	 * Filled by installServicePolicy and emptied by removal, deactivation and removeSap.
	 */
	protected Map serviceSessionMap;
	/**
	 * Session id to DiameterSession, maintained by putSession, removeSessionById and removeSap.
	 */
	protected Map sessionMap;
	/**
	 * Session id to a map keyed by service correlation id; used only for AAA sessions and cleaned
	 * by removeProvisionedObjects and removeSap.
	 */
	protected Map serviceCorrelationIdMap;
	/**
	 * Keyed by the user session id of AAA sessions; removeSap drops the entry.
	 */
	protected Map userSessionMap;
	/**
	 * Interface name to the set of SAPs on it; the map keyed by session id holds the same SAPs one
	 * per session, and both change together under this driver's monitor.
	 */
	protected Map sapsByInterface2;
	/**
	 * Interface name to the set of PAPs on it; a set that becomes empty is removed rather than
	 * kept.
	 */
	protected Map papsByInterface2;
	/**
	 * Session id to the set of PAPs on that session; login reuses a PAP from here before creating
	 * one.
	 */
	protected Map papsBySession;
	/**
	 * When true, removeSap skips removing persisted state and the default provisioning set.
	 */
	protected boolean detached;
	private SnmpRouterDriver snmpDriver;
	/**
	 * Guards the increment methods and the SNMP-facing setters; the other counter updates in this
	 * class are done in place.
	 */
	private Object counterLock;
	protected int jobQueueAge;
	protected int jobQueueTimeTotal;
	protected int numberJobsAdded;
	protected int numberJobsRemoved;
	protected int numberAddNotificationsReceived;
	protected int numberChgNotificationsReceived;
	protected int numberDelNotificationsReceived;
	protected int numberUserSessionsEstablished;
	protected int numberUserSessionsRemoved;
	protected int numberMsgSent;
	protected int numberMsgTimeouts;
	protected int numberMsgErrors;
	protected int addNotificationHandleTotal;
	protected int chgNotificationHandleTotal;
	protected int delNotificationHandleTotal;
	protected int msgHandleTotal;
	/**
	 * Set in the constructor; SnmpRouterDriver.upTime measures from it.
	 */
	protected long startTimeMillis;
	protected int numberSapsCreated;
	protected int numberSapsRemoved;
	protected int numberPapsCreated;
	protected int numberPapsRemoved;
	protected int numberLoginAttempts;
	protected int numberLoginsFailed;
	protected int numberPprSent;
	protected int numberPprTimeouts;
	protected int numberAsrSent;
	protected int numberAsrTimeouts;
	protected int numberPprRequests;
	protected int numberAsrRequests;
	protected int numberAsrReceived;
	protected int numberPprReceived;
	protected int numberPprErrors;
	protected int numberAsrErrors;
	protected int numberDiscards;
	protected int numberDeactivations;
	protected int numberSvcActivations;
	protected int numberPprRemovals;
	protected int numberReauths;
	protected int numberPprInstalls;
	protected int numberAsrDiscards;
	protected int numberPprDeactivations;
	protected int numberAccountingRequests;
	protected int numberAccountingResponses;
	protected int numberAccountingErrors;
	protected int numberResyncs;
	protected int numberStateWrites;
	
	/**
	 * The session store is configured only if one exists at the time of the call; a store created
	 * later does not get these properties from this call.
	 */
	void setDriverProperties(Properties props) {
		this.driverProperties = props;
		if (stateStore2.getSessionStore() != null) {
			stateStore2.getSessionStore().configure(driverProperties);
		}
	}
	
	/**
	 * Releases resources but leaves stopped unset, unlike shutdown.
	 */
	public void onSlaveAcquired() {
		infoLog.println("This driver is dismissed from the master.");
		
		// Because releaseResources clears running, a later shutdown still marks stopped,
		// unregisters and cancels timers but skips a second release.
		releaseResources();
		
		infoLog.println("dismissed() done.");
	}
	
	public ProxySessionManager getStateStore() {
		return stateStore2;
	}
	
	public void shutdown() {
		shutdown(true);
	}
	
	/**
	 * With unregistered true the driver leaves its manager and the SNMP registry; with false, as
	 * the SNMP shutdown command passes, only the manager's close-request count grows and the SNMP
	 * view stays registered.
	 */
	public void shutdown(boolean unregistered) {
		// Only the first caller gets past this check; later calls return at once, so the release
		// and unregistration happen once.
		synchronized (lifecycleLock) {
			if (stopped)  return;
			stopped = true;
		}
		
		releaseResources();
		
		if (unregistered) {
			driverConfig.removeDriver(this);
			snmpDriver.unregister();
		} else {
			driverConfig.countCloseRequest();
		}
		
		// Timers are cancelled after resources are released, under this driver's monitor so the
		// SAP map cannot change during the walk.
		synchronized (this) {
			for (Iterator iter = sapsByInterface.values().iterator(); iter.hasNext(); ) {
				SimServiceActivationPoint sap = (SimServiceActivationPoint)iter.next();
				sap.cancelTimer();
			}
			
			if (sweepTask != null) {
				sweepTask = null;
			}
		}
	}
	
	/**
	 * Release order is session store, election membership, PPR channel, then listener
	 * notification; each listener gets the same RouterDriverHolder, and a listener's
	 * RouterException is logged so the remaining listeners are still told.
	 */
	protected void releaseResources() {
		// Only the call that turns running from true to false continues; if running is already
		// false, nothing is released.
		synchronized (lifecycleLock) {
			if (!running)  return;
			running = false;
		}
		
		stateStore2.closeSessionStore();
		
		try {
			communityMember.shutdown();		
		} catch (IllegalStateException ise) {
			errorLog.println(new StringBuffer(
					"Failed to shutdown CommunityMember: ").append(ise).toString());
		}
		
		// Nulling the channel makes later calls skip the PPR and ASR paths, since those paths
		// check pprChannel for null before sending.
		if (pprChannel != null) {
			pprChannel.stop();
			pprChannel = null;
		}
		
		RouterRegistry registry = RouterRegistry.getInstance();
		
		RouterDriverHolder routerObject = new RouterDriverHolder(this);
		
		Iterator itor = registry.getListeners(this);
		while (itor.hasNext()) {
			RouterStateListener listener = (RouterStateListener)itor.next();
			try {
				listener.routerShutdown(routerObject);
			}
			catch (RouterException e) {
				errorLog.println(new StringBuffer(
						"RouterEventListener failed: ").append(e).toString());
			}
		}
	}
	
	public boolean loginDefault(DiameterSession sess) 
	throws RouterException, SessionException {
		return loginWithPolicy(sess, null);
	}
	
	/**
	 * Always performs the login step; call login directly with doLogin false to create the SAP and
	 * PAP only.
	 */
	public boolean loginWithPolicy(DiameterSession sess, String policyName) 
	throws RouterException, SessionException {
		return login(sess, policyName, true);
	}
	
	/**
	 * The SAP is built outside the lock and the map is checked again before insertion, so two
	 * threads racing on one session id both end with the SAP inserted first. A SAP for a session
	 * not yet in sync is provisioned at once and start-tracking events go to both the registry
	 * publisher and this driver's publisher; if provisioning throws, the SAP is taken back out of
	 * both indexes before the exception is rethrown. The argument must be a DiameterSession, since
	 * it is cast to one.
	 */
	protected SimServiceActivationPoint findOrCreateSap(
			ExtIntf intf) throws RouterException {
		SimServiceActivationPoint sap = null;
		
		synchronized (this) {
			sap = (SimServiceActivationPoint)sapsByInterface.get(intf.getSessionId());
		}
		
		// An existing SAP is returned as it is, without provisioning it again.
		if (sap != null) {
			warnLog.println(new StringBuffer(
					"attempting to create SimSAP using duplicate session id: ").
						append(intf.getSessionId()).append(". Ignore.").toString());		
			return sap;
		}
		
		if (debugLog.isActive()) {
			debugLog.println(new StringBuffer(
				"creating new simSAP for diameter session: ").append(intf.getSessionId()).toString());
		}
		
		sap = new SimServiceActivationPoint(this, intf, trackingEventPublisher);
		
		synchronized (this) {
			SimServiceActivationPoint existing =
				(SimServiceActivationPoint)sapsByInterface.get(intf.getSessionId());
			// Another thread inserted a SAP for this session between the two lookups; its SAP wins
			// and the one just built is dropped.
			if (existing != null) return existing;
			
			sapsByInterface.put(intf.getSessionId(), sap);
			
			Set saps = (Set)sapsByInterface2.get(intf.getInterfaceName());
			if (saps == null) {
				saps = new HashSet();
				sapsByInterface2.put(intf.getInterfaceName(), saps);
			}
			saps.add(sap);
		}
		
		// A session already in sync skips provisioning and tracking events here.
		if (!((DiameterSession)intf).isInSync()) {
			try {
				provisionObjects(sap, null);
				
				InterfaceTrackingEvent event = new InterfaceTrackingEvent(sap);
				RouterRegistry registry = RouterRegistry.getInstance();
				registry.getTrackingEventPublisher().publishStartTrackingEvent(event);
				trackingEventPublisher.publishStartTrackingEvent(event);
			}
			catch (RouterException rex) {
				// Remove the SAP created
				synchronized (this) {
					// Rolls back both indexes, dropping the interface entry when this was its last
					// SAP, so a failed SAP is not returned by getSAP or counted by
					// getManagedInterfaces.
					sapsByInterface.remove(intf.getSessionId());
					
					Set saps = (Set)sapsByInterface2.get(intf.getInterfaceName());
					if (saps != null) {
						saps.remove(sap);
						
						if (saps.isEmpty()) sapsByInterface2.remove(intf.getInterfaceName());
					}
				}
				
				// Rethrow the exception
				throw rex;
			}
		}
		
		return sap;
	}
	
	/**
	 * A PAP equal to an existing key is rejected only when UserManager still has a user session
	 * for it; otherwise its provisioning list is replaced with a fresh empty list. The new PAP is
	 * then indexed by session id, interface name and LCI id. Runs under this driver's monitor,
	 * which login already holds when it calls here.
	 */
	public synchronized SapLciBinding createPap(
			ServiceActivationPoint sap,	SubscriberInfo subscrInfo) throws RouterException {
		SapLciBinding pap;
		
		pap = new SapLciBinding(sap, subscrInfo);
		
		if (papProvisioningSets.containsKey(pap)) {
			UserSession session = UserManager.getInstance().getByPAP(pap);
			
			if (session != null) throw new RouterException("PAP already exists");
		}
		
		papProvisioningSets.put(pap, new LinkedList());
		
		if (debugLog.isActive()) {
			debugLog.println(new StringBuffer(
				"Created a new PAP ").append(pap).toString());
		}
		
		// Both the session id and the interface name come from the SAP's ICC, so the PAP lands in
		// the same buckets as its SAP.
		String sessionId = sap.getICC().getSessionId();
		Set papsForSession = (Set)papsBySession.get(sessionId);
		if (papsForSession == null) {
			papsForSession = new HashSet();
			papsBySession.put(sessionId, papsForSession);
		}
		papsForSession.add(pap);
		
		String key = sap.getICC().getInterfaceName();
		Set papsForIntf = (Set)papsByInterface2.get(key);
		if (papsForIntf == null) {
			papsForIntf = new HashSet();
			papsByInterface2.put(key, papsForIntf);
		}
		papsForIntf.add(pap);
		
		papsByKey.put(pap.getLciId(), pap);
		
		return pap;
	}
	
	/**
	 * Returns true only when a new PAP was created, whether or not doLogin is set; a reused PAP
	 * returns false even after a successful login. When the login step throws SessionException,
	 * the PAP is discarded, with its SAP if it was the session's last PAP, and the exception is
	 * rethrown.
	 */
	public boolean login(
			DiameterSession sess, String policyName, boolean doLogin) throws RouterException, SessionException {
		SimServiceActivationPoint sap = findOrCreateSap(sess);
		SapLciBinding pap = null;
		boolean loginPerformed = false;
		
		synchronized (this) {
			Set paps = (Set)papsBySession.get(sess.getSessionId());
			if (paps != null && !paps.isEmpty()) {
				// Several PAPs on one session are only warned about; the one taken is whichever
				// the HashSet iterator yields first, which is not a stable choice.
				if (paps.size() > 1) {
					warnLog.println(new StringBuffer("multiple PAPs found on '").
								append(sess.getSessionId()).append("'. Take one of them.").toString());
				}
				
				pap = (SapLciBinding)paps.iterator().next();
			} else {
				pap = createPap(sap, sess);
				
				loginPerformed = true;
			}
		}
		
		if (doLogin) {
			try {
				if (debugLog.isActive()) {
					debugLog.println(new StringBuffer(
						"doing login for PAP[").append(pap.getLciId()).append("].").toString());
				}
				
				sess.attemptUserSessionCreation();
				
				SimulatedLoginSession loginSess = new SimulatedLoginSession(sess.getLoginType(), pap);
				loginSess.login(pap, policyName);
				
				// Counted only after the login session has succeeded.
				numberUserSessionsEstablished++;
				
				// Only AAA sessions get a SAP timer, and only for a positive timeout; a timeout of
				// 0 or less leaves the SAP without one.
				if (sess.isAAASession()) {
					long timeout = sess.getSessionTimeout();
					if (timeout > 0) sap.scheduleTimer(timeout);
				}
			} catch (SessionException se) {
				warnLog.println("failed to login user.");
				
				if (pap != null) {
					discardPapInternal(pap, null, 0, true, false);
				}
				
				throw se;
			}
		}
		
		return loginPerformed;
	}
	
	/**
	 * Returns null both when the interface has no SAP and when it has two or more, since the
	 * interface name alone cannot choose among them.
	 */
	public synchronized ServiceActivationPoint getSAP(
			String intfName, InetAddress ipAddr) {
		Set saps = (Set)sapsByInterface2.get(intfName);
		return (saps == null || saps.size() != 1)
			   ? null : (ServiceActivationPoint)saps.iterator().next();
	}
	
	/**
	 * Returns a copy, so callers may keep or change it without touching the index; an unknown
	 * interface gives the shared immutable empty list.
	 */
	public synchronized List getSAPsByInterface(String intfName) {
		Set saps = (Set)sapsByInterface2.get(intfName);
		return (saps == null) ? Collections.EMPTY_LIST : new ArrayList(saps);
	}
	
	public synchronized ServiceActivationPoint getSAPByName(String name) {
		return (ServiceActivationPoint)sapsByInterface.get(name);
	}
	
	/**
	 * Same copy semantics as getSAPsByInterface, over the PAP index.
	 */
	public synchronized List getPAPs(String intfName) {
		Set paps = (Set)papsByInterface2.get(intfName);
		return (paps == null) ? Collections.EMPTY_LIST : new ArrayList(paps);
	}
	
	public synchronized List getPapsBySession(String sid) {
		Set paps = (Set)papsBySession.get(sid);
		return (paps == null) ? Collections.EMPTY_LIST : new ArrayList(paps);
	}
	
	public boolean isRecoveryEnabled() {
		return true;
	}
	
	/**
	 * Counts interfaces, not SAPs: three SAPs on one interface count as one.
	 */
	public synchronized int getNumOfIntfs() {
		return sapsByInterface2.size();
	}
	
	/**
	 * A snapshot of interface names taken under the driver's monitor.
	 */
	public synchronized List getManagedInterfaces() {
		List result = new ArrayList(sapsByInterface2.keySet().size());
		result.addAll(sapsByInterface2.keySet());
		return result;
	}
	
	/**
	 * If the fast-sync on the given session is acknowledged, waits up to the
	 * fast-sync timeout for the list of policies reported for that session.
	 * 
	 * @param sid the session identifier
	 * @return the reported policies, or <code>null</code> if the fast-sync was
	 *         not acknowledged or no result arrived in time
	 */
	private final List awaitFastSync(String sid) {
		List result = null;
		
		// Any status other than 2 returns null at once, without waiting.
		if (queryAckStatus(2, sid) == 2) {
			if (debugLog.isActive()) {
				debugLog.println(new StringBuffer("fast-sync on session[").
							append(sid).append("] is acknowledged").toString());
			}
			// The deadline is fixed before the first check, so repeated wake-ups never extend it;
			// with a 5 second fast-sync timeout the thread waits at most 5000 ms in total. An
			// interrupt is logged and the wait resumes until the deadline.
			synchronized (fastSyncMap) {
				long timeout = System.currentTimeMillis() + getFastSyncTimeoutSeconds() * 1000L;
				
				// remove rather than get, so a report is consumed by this waiter and a later call
				// waits for a new one.
				result = (List)fastSyncMap.remove(sid);
				while (result == null) {
					long delta = timeout - System.currentTimeMillis();
					if (delta <= 0) {
						break;
					}
					try {
						fastSyncMap.wait(delta);
					} catch (InterruptedException ie) {
						infoLog.println("waiting interrupted", ie);
					}
					
					result = (List)fastSyncMap.remove(sid);
				}
			}
		}
		
		return result;
	}
	
	/**
	 * True only for ACK_NONE; a timed-out status or any other value gives false.
	 */
	private final boolean isAckMissing(String sid) {
		boolean result = false;
		
		if (queryAckStatus(2, sid)
			== ACK_NONE) {
			result = true;
		}
		
		return result;
	}
	
	/**
	 * Asks the policy engine for the SAP's default provisioning set and, for its first role only,
	 * gathers every policy into one policy-install, recording each name as pending on the session
	 * even when the session is in sync. In-sync sessions then return without installing; sessions
	 * that are not AAA sessions, and non-permanent ones with a sync pending, only persist the
	 * pending context; other non-permanent sessions are marked for re-auth; permanent sessions
	 * send a PPR and wait for it when allowed and the channel is up. A null or non-AAA set from
	 * the engine gives null.
	 */
	protected ProvisioningSet provisionDefaultPolicy(
			ServiceActivationPoint sap, SimProvisioningContext ctx) throws RouterException {
		PolicyManager policyEngine = Main.getPolicyEngine();
		
		DiameterSession sess = (DiameterSession)sap.getICC();
		ProvisioningSet provSet = null;
		
		try {
			provSet = policyEngine.getProvisioningSet(sap, this, ctx);
		} catch (SSG_Exception e) {
			throw new RouterException(
					new StringBuffer("Failed to create provisioning set due to ").
						append(e).toString(), 5, e);
		}
		
		if (provSet == null) {
			if (debugLog.isActive()) {
				debugLog.println("no default policy retrieved from policy engine");
			}
			return null;
		}
		
		if (!(provSet instanceof AAAProvisioningSet)) {
			errorLog.println(new StringBuffer(
					"retrieved provisioning set is an instance of ").
						append(provSet.getClass()).toString());
			
			return null;
		}
		
		AAAProvisioningSet aaaProvSet = (AAAProvisioningSet)provSet;
		
		List roles = aaaProvSet.getRoles();
		// A set with no roles, or no objects for its first role, is returned without touching the
		// session.
		if (roles == null || roles.isEmpty()) return provSet;
		
		AAARole role = (AAARole)roles.get(0);		
		
		List provObjs = aaaProvSet.getProvisioningObjectsforRole(role);
		if (provObjs == null || provObjs.isEmpty()) return provSet;
		
		JuniperPolicyInstall polInst = new JuniperPolicyInstall();
		String polName = null;
		
		for (Iterator iter = provObjs.iterator(); iter.hasNext(); ) {
			AAAProvisioningSet.AAAProvisioningPair pair = (AAAProvisioningSet.AAAProvisioningPair)iter.next();
			
			AAAProvisioningObject provObj = pair.getObject();
			JuniperPolicyName jpn = provObj.getPolicyName();
			// polName ends up holding the last policy of the role; the correlation id from a
			// successful reply is stored under that name.
			polName = jpn.getStringValue();
			sess.addPendingSessionId(polName);
			
			// Names are still recorded as pending for an in-sync session, so
			// handlePolicyDeactivated can recognise the default policy, but nothing is added to
			// the install.
			if (sess.isInSync()) continue;
			
			if (debugLog.isActive()) {
				debugLog.println(new StringBuffer(
					"adding '").append(polName).append("' to policy-install...").toString());
			}
			
			polInst.addJuniperPolicyName(jpn);
			polInst.addJuniperPolicyDefinition(provObj.getPolicyDefinition());
		}
		
		if (sess.isInSync()) return provSet;
		
		// The early returns below leave this install on the session; only the try block further
		// down clears it, in its finally clause.
		sess.addPolicyInstall(polInst);
		
		if (!sess.isAAASession()) {			
			ctx.persistPending();
			return provSet;
		}
		
		// Past the previous check the session is an AAA session.
		if (!sess.isPermanent()) {
			if (sess.isSyncPending()) {
				ctx.persistPending();
			} else {
				if (debugLog.isActive()) {
					debugLog.println(new StringBuffer(
							"default policy to be re-authed: ").append(sess.getSessionId()).toString());
				}
				sess.setToBeReauthed(true);
			}
			return provSet;
		}
		
		try {
			// Without a channel or without permission the PPR is skipped and only the pending
			// context is persisted.
			if (sess.isSvcActViaPPRAllowed() && pprChannel != null) {
				numberSvcActivations++;
				
				PendingReply reply = new PendingReply();
				// The reply slot is registered before sending, so an answer that arrives before
				// this thread starts waiting is still matched by deliverReply.
				synchronized (pendingPprMap) {
					pendingPprMap.put(sess.getSessionId(), reply);
				}
				
				// A failed send removes the slot and aborts provisioning with an error that is not
				// marked transient.
				if (!pprChannel.sendPolicyPpr(sess)) {
					synchronized (pendingPprMap) {
						pendingPprMap.remove(sess.getSessionId());
					}
					throw new RouterException("aborted PPR");
				}				
				
				long nowMillis = System.currentTimeMillis();
				// waits twice the reply timeout
				long timeoutTime = nowMillis + getPprTimeoutSeconds() * 1000L * 2;
				
				synchronized (reply) {
					while (reply.response == null) {
						long delta = timeoutTime - System.currentTimeMillis();
						if (delta <= 0) {
							break;
						}
						try {
							reply.wait(delta);
						} catch (InterruptedException ie) {
							infoLog.println("waiting interrupted", ie);
						}
					}
				}
				
				// Adds the elapsed milliseconds whether or not an answer came;
				// SnmpRouterDriver.msgHandleTime reports the total divided by 10.
				msgHandleTotal += (System.currentTimeMillis() - nowMillis);
				
				PolicyPprMessage.Result result = (PolicyPprMessage.Result)reply.response;				
				// The slot is removed after the wait either way, so a late answer reaches
				// deliverReply with no slot and is logged and dropped.
				synchronized (pendingPprMap) {
					pendingPprMap.remove(sess.getSessionId());
				}
				
				if (result != null) {
					int rc = result.getCode();
					// Code 0 succeeds; for an AAA session the returned correlation id is stored
					// for the default policy, and a missing one is logged without failing the
					// call.
					if (rc == 0) {						
						if (sess.isAAASession()) {
							String coId = result.getCorrelationId();
							if (coId != null) {
								sess.setDefaultPolicyCoId(polName, coId);
							} else {
								errorLog.println(new StringBuffer(
										"missing service-correlation-id in PP-Reply for default policy: ").
											append(polName).toString());
							}
						}
					} else {
						// A nonzero code that is not accepted throws a RouterException with the
						// reply's reason, marked transient when the code is 1.
						boolean accepted = false;
						RouterException ric = new RouterException(result.getReason());
						
						if (rc == 1) {
							if (debugLog.isActive()) {
								debugLog.println("timed-out PPR");
							}
							
							// a timed-out PPR is accepted if the fast-sync reports the policy
							if (!sess.isAAASession()) {
								List policies = awaitFastSync(sess.getSessionId());
								if (policies != null && policies.contains(polName)) {
									accepted = true;
								}
							}
							
							if (!accepted) {
								ric.setTransient(true);
							}
						}
						
						if (!accepted) {
							throw ric;
						}
					}
				} else {
					// No answer within the deadline counts as a message timeout and, unless
					// accepted, fails with a transient error.
					infoLog.println(new StringBuffer(
							"router driver for '").append(this.routerName).
								append("' timing out PPR for deploying default policy: ").
									append(sess.getSessionId()).toString());
					numberMsgTimeouts++;
					
					boolean accepted = false;
					if (!sess.isAAASession()) {
						List policies = awaitFastSync(sess.getSessionId());
						if (policies != null && policies.contains(polName)) {
							accepted = true;
						}
					}
					
					if (!accepted) {					
						RouterException re = new RouterException("timed-out PPR");
						re.setTransient(true);
						throw re;
					}
				}
			}
			
			// Reached after a successful or accepted PPR, and also when no PPR was allowed, so the
			// pending context is persisted in both cases.
			ctx.persistPending();
		} finally {
			// Clears the policy install whether the PPR succeeded or threw.
			sess.clearPolicyInstalls();
		}
		
		return provSet;
	}
	
	/**
	 * Builds one policy-install from the first role of the service session's provisioning set and
	 * binds each policy name to the service session in serviceSessionMap before anything is sent,
	 * so later deactivation and removal can find it by policy. Sessions that are not AAA sessions
	 * and have a sync pending stop there; non-permanent sessions queue the service for re-auth
	 * unless a sync is pending; permanent sessions send a PPR keyed by the service's RADIUS
	 * session id when allowed and wait for its answer.
	 */
	protected void installServicePolicy(
			ServiceSession session) throws RouterException {
		AAAProvisioningSet aaaProvSet = 
			(AAAProvisioningSet)session.getProvisioningSet();
		
		// A null provisioning set is logged and the method returns without installing anything.
		if (!(aaaProvSet instanceof AAAProvisioningSet)) {
			errorLog.println(new StringBuffer(
					"retrieved provisioning set is ").
						append((aaaProvSet == null) ? "null" :
							new StringBuffer("an instance of ").
								append(aaaProvSet.getClass()).toString()).toString());
			
			return;
		}
		
		List roles = aaaProvSet.getRoles();
		if (roles == null || roles.isEmpty()) return;
		
		AAARole role = (AAARole)roles.get(0);		
		
		List provObjs = aaaProvSet.getProvisioningObjectsforRole(role);
		if (provObjs == null || provObjs.isEmpty()) return;
		
		DiameterSession sess = (DiameterSession)session.getPAP().getSap().getICC();
		
		JuniperPolicyInstall polInst = new JuniperPolicyInstall();
		String polName = null;
		
		for (Iterator iter = provObjs.iterator(); iter.hasNext(); ) {
			AAAProvisioningSet.AAAProvisioningPair pair = (AAAProvisioningSet.AAAProvisioningPair)iter.next();
			
			AAAProvisioningObject provObj = pair.getObject();
			JuniperPolicyName jpn = provObj.getPolicyName();
			// polName keeps the last policy name; the fast-sync checks below look for that name
			// only.
			polName = jpn.getStringValue();
			if (debugLog.isActive()) {
				debugLog.println(new StringBuffer(
					"adding '").append(polName).append("' to policy-install...").toString());
			}
			
			// Prepare the map for association between policy and service-session
			synchronized (serviceSessionMap) {
				// The inner map is created on first use; a policy name already mapped is rebound
				// to this service session.
				Map map = (Map)serviceSessionMap.get(sess.getSessionId());
				if (map == null) {
					map = new HashMap();
					serviceSessionMap.put(sess.getSessionId(), map);
				}
				
				map.put(polName, session);
			}		
			
			polInst.addJuniperPolicyName(jpn);
			polInst.addJuniperPolicyDefinition(provObj.getPolicyDefinition());
		}
		
		sess.addPolicyInstall(polInst);
		
		// For a session that is not an AAA session and has a sync pending, the install stays on
		// the session and nothing is sent now.
		if (!sess.isAAASession() && sess.isSyncPending()) {
			return;
		}
		
		if (!sess.isPermanent()) {
			if (!sess.isSyncPending()) {
				if (debugLog.isActive()) {
					debugLog.println(new StringBuffer(
							"adding service session to be re-authed: ").
								append(session.getServiceName()).append(':').append(session.getSessionName()).toString());
				}
				sess.addSvcSessionToBeReauthed(session);
			}
			return;
		}
		
		try {
			if (sess.isSvcActViaPPRAllowed() && pprChannel != null) {
				numberSvcActivations++;
				
				PendingReply reply = new PendingReply();
				synchronized (pendingPprMap) {
					// Service PPRs are keyed by the service's RADIUS session id rather than the
					// DiameterSession id, so several services on one session can wait at the same
					// time.
					pendingPprMap.put(session.getRadiusSessionId(), reply);
				}
				
				if (!pprChannel.sendPolicyPpr(session)) {
					synchronized (pendingPprMap) {
						pendingPprMap.remove(session.getRadiusSessionId());
					}
					throw new RouterException("aborted PPR");
				}				
				
				long nowMillis = System.currentTimeMillis();
				// waits twice the reply timeout
				long timeoutTime = nowMillis + getPprTimeoutSeconds() * 1000L * 2;
				
				synchronized (reply) {
					while (reply.response == null) {
						long delta = timeoutTime - System.currentTimeMillis();
						if (delta <= 0) {
							break;
						}
						try {
							reply.wait(delta);
						} catch (InterruptedException ie) {
							infoLog.println("waiting interrupted", ie);
						}
					}
				}
				
				msgHandleTotal += (System.currentTimeMillis() - nowMillis);
				
				PolicyPprMessage.Result result =
					(PolicyPprMessage.Result)reply.response;
					
				synchronized (pendingPprMap) {
					pendingPprMap.remove(session.getRadiusSessionId());
				}
				
				if (result != null) {
					int rc = result.getCode();
					if (rc == 0) {						
						if (sess.isAAASession()) {
							String coId = result.getCorrelationId();
							if (coId != null) {
								if (debugLog.isActive()) {
									debugLog.println(new StringBuffer(
											"service-correlation-id '").append(coId).
												append("' is issued to service session: ").
													append(session.getServiceName()).append(':').append(session.getSessionName()).toString());
								}
								// A false result means the correlation id is held by another
								// service session; this is logged and the activation still counts
								// as successful.
								if (!activateService(sess.getSessionId(), coId, session)) {
									warnLog.println(new StringBuffer(
											"service correlation id '").append(coId).
												append("' was issued to another service session and could not be reused: ").
													append(session.getServiceName()).append(':').append(session.getSessionName()).
														append(". The service session will time out.").toString());
								}
								
								if (!sess.getReauthFlag()) {
									sess.setReauthFlag(true);
								}
								
								// The timeout is the sum of the base and the grace; for example
								// 3600 and 60 give 3660.
								session.setSessionTimeout(
										getSessionTimeoutBase() + getSessionTimeoutGrace());
							}
						}
					} else {
						boolean accepted = false;
						RouterException ric = new RouterException(result.getReason());
						
						// Code 1 on a session that is not an AAA session is accepted when the
						// session's fast-sync report lists the last installed policy; a missing
						// report or a list without that name leaves the error transient and it is
						// thrown.
						if (rc == 1) {
							if (debugLog.isActive()) {
								debugLog.println("timed-out PPR");
							}
							
							// a timed-out PPR is accepted if the fast-sync reports the policy
							if (!sess.isAAASession()) {
								List policies = awaitFastSync(sess.getSessionId());
								if (policies != null && policies.contains(polName)) {
									accepted = true;
								}
							}
							
							if (!accepted) {
								ric.setTransient(true);
							}
						}
							
						if (!accepted) {
							throw ric;
						}
					}
				} else {
					infoLog.println(new StringBuffer(
							"router driver for '").append(this.routerName).
								append("' timing out PPR for service activation: ").
									append(session.getServiceName()).
									append(':').append(session.getSessionName()).toString());
					numberMsgTimeouts++;
					
					boolean accepted = false;
					// Same acceptance rule as code 1: only a fast-sync report containing the
					// policy spares a session that is not an AAA session from the transient
					// failure.
					if (!sess.isAAASession()) {
						List policies = awaitFastSync(sess.getSessionId());
						if (policies != null && policies.contains(polName)) {
							accepted = true;
						}
					}
			
					if (!accepted) {
						RouterException rx = new RouterException("timed-out PPR");
						rx.setTransient(true);
						throw rx;
					}
				}
			}
			
			// Only AAA sessions persist their opaque state after the install; no settings are
			// passed and the flag byte marks the state as kept, not removed.
			if (sess.isAAASession()) {
				storeState(sess.getStateHandle(), sess.getOpaqueState(), null, false);
			}
		} finally {
			sess.clearPolicyInstalls();
		}
	}
	
	/**
	 * Hands a PPA or ASA result to the thread waiting on the matching PendingReply. The lookup
	 * only reads the map; the waiter removes its own slot after waking. notify wakes a single
	 * thread, matching the one creating thread that waits on each slot. A result for an id with no
	 * slot, because the waiter already gave up or nothing was waiting, is only logged.
	 */
	public void deliverReply(String ssid, BaseReplyHandler.ReplyResult result, boolean isPPR) {
		Map pendingMap = isPPR ? pendingPprMap : pendingAsrMap;
		
		PendingReply reply = null;
		
		synchronized (pendingMap) {
			reply = (PendingReply)pendingMap.get(ssid);
		}
		
		if (reply != null) {
			synchronized (reply) {
				reply.response = result;
				reply.notify();
			}
		} else {
			infoLog.println(new StringBuffer("timed-out or ignored ").
				append(isPPR ? "PPA" : "ASA").append(": ").append(ssid).
					append(". Ignore it.").toString());
		}
	}
	
	/**
	 * Called after a set leaves a PAP's list in removeProvisionedObjects, and with the SAP's
	 * default set when removeSap runs on a driver that is neither stopped nor detached.
	 */
	protected abstract void onProvisioningSetRemoved(ProvisioningSet provSet);
	
	/**
	 * For permanent sessions it builds a policy-remove from the first role, finds the owning
	 * service session by the first policy name, and, when the channel is up and the session is not
	 * dirty, not tearing down and not awaiting re-auth for that service, sends a PPR and waits;
	 * for terminated sessions it then waits for final accounting data. Unless an exception is
	 * thrown first, the set then leaves the PAP's list and onProvisioningSetRemoved is told. The
	 * result is never null: with no accounting data an empty AccountingData2 is returned.
	 */
	public AccountingData2 removeProvisionedObjects(
			SapLciBinding pap, ProvisioningSet provSet, RouterSettings settings) throws RouterException {
		if (debugLog.isActive()) {
			debugLog.println(new StringBuffer(
					"removing provisioned objects for PAP: ").append(pap.getLciId()).toString());
		}
		
		// A null or non-AAA set is logged and rejected before any state changes.
		if (!(provSet instanceof AAAProvisioningSet)) {
			String strError = new StringBuffer("ProvisioningSet to be removed is ").
									append((provSet == null) ? "null" : new StringBuffer("an instance of ").
										append(provSet.getClass()).toString()).toString();
			errorLog.println(strError);
			
			throw new RouterException(strError);
		}
		
		AccountingData2 result = null;
		
		DiameterSession sess = (DiameterSession)pap.getSap().getICC();
		
		if (sess.isPermanent()) {
			List polNames = null;
			JuniperPolicyRemove polLst = null;
			
			if (debugLog.isActive()) {
				debugLog.println(new StringBuffer(
						"AAAProvisioningSet retrieved: ").append(provSet).toString());
			}
			
			List roles = ((AAAProvisioningSet)provSet).getRoles();
			if (roles != null && !roles.isEmpty()) {
				AAARole role = (AAARole)roles.get(0);		
				
				List provObjs = ((AAAProvisioningSet)provSet).getProvisioningObjectsforRole(role);
				if (provObjs != null && !provObjs.isEmpty()) {
					polLst = new JuniperPolicyRemove();
					
					for (Iterator iter = provObjs.iterator(); iter.hasNext(); ) {
						AAAProvisioningSet.AAAProvisioningPair pair = (AAAProvisioningSet.AAAProvisioningPair)iter.next();
						
						AAAProvisioningObject provObj = pair.getObject();
						
						JuniperPolicyName jpn = provObj.getPolicyName();
						String polName = jpn.getStringValue();
						
						if (polNames == null) polNames = new ArrayList();
						polNames.add(polName);
						
						if (debugLog.isActive()) {
							debugLog.println(new StringBuffer(
									"adding '").append(polName).append("' to policy-remove...").toString());
						}
						polLst.addJuniperPolicyName(jpn);
					}
				}
			}
			
			ServiceSession session = null;
			String polName = null;
			String svcName = null;
			
			if (polNames != null && !polNames.isEmpty()) {
				polName = (String)polNames.get(0);
				
				synchronized (serviceSessionMap) {
					Map map = (Map)serviceSessionMap.get(sess.getSessionId());
					if (map != null) {
						session = (ServiceSession)map.get(polName);
					}
				}
			}
			
			// Without a matching service session nothing is removed: the method throws before the
			// PAP's list or any map changes.
			if (session == null) {
				String errMsg = new StringBuffer(
						"service session cannot be found for policy[").append(polName).
							append("] in session[").append(sess.getSessionId()).append("].").toString();
				
				errorLog.println(errMsg);
				
				throw new RouterException(errMsg);
			}
			
			try {
				if (sess.isSvcActViaPPRAllowed()
						&& pprChannel != null && polLst != null 
						&& !sess.isDirty() && !sess.isTeardownRequested()
						&& !sess.isSvcSessionToBeReauthed(session)) {
					sess.addPolicyRemove(polLst);
					
					numberPprRemovals++;
					
					// The resync-required flag stays set while the removal is in flight and is
					// cleared in the finally block below, whatever the outcome.
					sess.setResyncRequired(true);
					
					PendingReply reply = new PendingReply();
					synchronized (pendingPprMap) {
						pendingPprMap.put(session.getRadiusSessionId(), reply);
					}
					
					boolean sent = pprChannel.sendPolicyPpr(session);
					
					// The policy-remove is cleared right after the send attempt, before the answer
					// is awaited.
					sess.clearPolicyRemoves();
					
					// A service session that is timing out does not wait for the answer and skips
					// the sent check, so even a failed send is not reported as an error.
					if (session.isTimingOut()) {
						synchronized (pendingPprMap) {
							pendingPprMap.remove(session.getRadiusSessionId());
						}
						if (debugLog.isActive()) {
							debugLog.println(new StringBuffer("removing for timing-out: ").
									append(session.getServiceName()).append(':').append(session.getSessionName()).
										append(". Ignore the PPA.").toString());
						}
					} else {
						if (!sent) {
							synchronized (pendingPprMap) {
								pendingPprMap.remove(session.getRadiusSessionId());
							}
							throw new RouterException("aborted PPR");
						}
						
						long nowMillis = System.currentTimeMillis();
						// waits twice the reply timeout
						long timeoutTime = nowMillis + getPprTimeoutSeconds() * 1000L * 2;
						
						synchronized (reply) {
							while (reply.response == null) {
								long delta = timeoutTime - System.currentTimeMillis();
								if (delta <= 0) {
									break;
								}
								try {
									reply.wait(delta);
								} catch (InterruptedException ie) {
									infoLog.println("waiting interrupted", ie);
								}
							}
						}
						
						msgHandleTotal += (System.currentTimeMillis() - nowMillis);
						
						PolicyPprMessage.Result result1 = 
							(PolicyPprMessage.Result)reply.response;
						
						synchronized (pendingPprMap) {
							pendingPprMap.remove(session.getRadiusSessionId());
						}
						
						if (result1 != null) {
							int rc = result1.getCode();
							if (rc != 0) {
								boolean accepted = false;
								RouterException rx = new RouterException(result1.getReason());
								
								// For a removal the test is inverted: code 1 is accepted when the
								// fast-sync list exists and no longer contains the policy.
								if (rc == 1) {
									if (debugLog.isActive()) {
										debugLog.println("timed-out PPR");
									}
									
									// a timed-out removal is accepted if the fast-sync no longer reports the policy
									if (!sess.isAAASession()) {
										List policies = awaitFastSync(sess.getSessionId());
										if (policies != null && !policies.contains(polName)) {
											accepted = true;
										}
									}
										
									if (!accepted) {
										rx.setTransient(true);
									}
								}
								
								if (!accepted) {
									throw rx;
								}
							}
							
							// The correlation id from the answer, on success or accepted failure,
							// is later used to drop the service's entry from
							// serviceCorrelationIdMap.
							svcName = result1.getCorrelationId();
						} else {
							if (debugLog.isActive()) {
								debugLog.println(new StringBuffer(
										"timed-out PPR for service deactivation: ").
											append(session.getServiceName()).
												append(':').append(session.getSessionName()).toString());
							}
							
							numberMsgTimeouts++;
							
							// Unlike the code 1 case, a missing fast-sync report here also counts
							// as accepted for a session that is not an AAA session; only a report
							// that still lists the policy, or an AAA session, fails with a
							// transient error.
							boolean accepted = false;
							if (!sess.isAAASession()) {
								List policies = awaitFastSync(sess.getSessionId());
								if (policies == null || !policies.contains(polName)) {
									accepted = true;
								}
							}
								
							if (!accepted) {
								RouterException re = new RouterException("timed-out PPR");
								re.setTransient(true);
								throw re;
							}
						}
					}
				}
				
				// For a terminated session, final accounting data is awaited for up to the
				// fast-sync timeout; putAccountingData wakes the wait when the data arrives.
				if (sess.isTerminated()) {
					synchronized (accountingDataMap) {
						long timeout = 
							System.currentTimeMillis() + getFastSyncTimeoutSeconds() * 1000L;
						
						// Consumes the entry with remove; with a 5 second fast-sync timeout the
						// wait is at most 5000 ms, after which result stays null.
						result = (AccountingData2)accountingDataMap.remove(session.getRadiusSessionId());
						while (result == null) {
							long delta = timeout - System.currentTimeMillis();
							if (delta <= 0) {
								break;
							}
							try {
								accountingDataMap.wait(delta);
							} catch (InterruptedException ie) {
								infoLog.println("waiting interrupted", ie);
							}
							
							result = (AccountingData2)accountingDataMap.remove(session.getRadiusSessionId());
						}
					}
				}
			} finally {
				if (sess.isResyncRequired()) {
					sess.setResyncRequired(false);
				}
			}
			
			if (debugLog.isActive()) {
				if (result == null) {
					debugLog.println("no final accounting data available for service-session");
				} else {
					debugLog.println(new StringBuffer(
							"final accounting data for service-session: ").append(result).toString());
				}
			}
			
			// Reached also when no PPR was sent; the policy is unbound from the service session in
			// every case that gets this far.
			synchronized (serviceSessionMap) {
				Map map = (Map)serviceSessionMap.get(sess.getSessionId());
				if (map != null) {
					map.remove(polName);
					if (map.isEmpty()) serviceSessionMap.remove(sess.getSessionId());
				}
			}
			
			if (sess.isAAASession()) {
				synchronized (serviceCorrelationIdMap) {
					Map map = (Map)serviceCorrelationIdMap.get(sess.getSessionId());
					if (map != null) {
						// When the answer gave no correlation id, the entry is found by value;
						// values().remove drops only the first entry that maps to this service
						// session.
						if (svcName != null) {
							map.remove(svcName);
						} else {
							infoLog.println(new StringBuffer(
									"missing service co-id in PR reply for policy[").append(polName).
										append("] in session[").append(sess.getSessionId()).
											append("]. Cleaning up using the service session object.").toString());
							
							map.values().remove(session);
						}
						if (map.isEmpty()) serviceCorrelationIdMap.remove(sess.getSessionId());
					}
				}
				
				// AAA sessions persist their state again after the removal, this time passing the
				// caller's settings.
				storeState(sess.getStateHandle(), sess.getOpaqueState(), settings, false);
			}
		}
		
		// Non-permanent sessions come straight here: the set leaves the PAP's list, with no PPR,
		// wait or map cleanup for them.
		synchronized (this) {
			List stored = (List)papProvisioningSets.get(pap);
			if (stored != null) {
				stored.remove(provSet);
			}
		}
		
		onProvisioningSetRemoved(provSet);
		
		if (result == null) result = new AccountingData2();
		
		return result;
	}
	
	/**
	 * A policy recorded as pending on the session, as provisionDefaultPolicy records default
	 * policies, discards every PAP on the session without an ASR and keeps the SAP, returning
	 * false if any discard failed. Otherwise the service session bound to the policy is unbound
	 * and deactivated; the result is false only if deactivation throws, and true when no service
	 * session is bound.
	 */
	public boolean handlePolicyDeactivated(DiameterSession sess,
			String policyName) {
		if (sess.hasPendingSessionId(policyName)) {
			if (debugLog.isActive()) {
				debugLog.println(new StringBuffer(
						"discarding PAP with default policy[").append(policyName).
							append("] in session[").append(sess.getSessionId()).append("].").toString());
			}
			
			// getPapsBySession returns a copy, so discarding PAPs while iterating does not disturb
			// the loop.
			List paps = getPapsBySession(sess.getSessionId());
			boolean failed = false;
			for (Iterator iter = paps.iterator(); iter.hasNext(); ) {
				SapLciBinding pap = (SapLciBinding)iter.next();
				try {
					discardPapInternal(pap, null, 0, false, false);
					
					// The pending name is removed after each successful discard; a failure leaves
					// it, so a later report for the same policy takes this discard path again.
					sess.removePendingSessionId(policyName);
				} catch (RouterInitException rie) {
					errorLog.println(new StringBuffer(
								"discard PAP failed due to: ").append(rie).toString());
					failed = true;
				}
			}
			
			return !failed;
		}
		
		ServiceSession session = null;
		
		synchronized (serviceSessionMap) {
			Map map = (Map)serviceSessionMap.get(sess.getSessionId());
			if (map != null) {
				// The binding is removed before deactivating, so a second report for the same
				// policy finds nothing and only logs a warning.
				session = (ServiceSession)map.remove(policyName);
			}
		}
		
		if (session != null) {
			if (debugLog.isActive()) {
				debugLog.println(new StringBuffer(
						"deactivating the service session associated with policy[").
							append(policyName).append("] in session[").
								append(sess.getSessionId()).append("].").toString());
			}
			
			try {
				session.deactivate(0, false);
				
				return true;
			} catch (ServiceSessionActionException ssae) {
				errorLog.println(new StringBuffer(
						"failed to deactivate the service session: ").append(ssae).toString());
				
				return false;
			}
		}
		
		warnLog.println(new StringBuffer(
				"service session associated with policy[").append(policyName).
					append("] in session[").append(sess.getSessionId()).append("] is already gone.").toString());
		
		return true;
	}
	
	/**
	 * A null state is logged and ignored. A session store failure schedules a shutdown of the
	 * driver and is rethrown as a RouterException carrying only its message; a RouterException
	 * passes through unchanged.
	 */
	public void removeState(RouterSerializable state, RouterSettings ignored
			) throws RouterException {
		if (state == null) {
			debugLog.println("Cannot remove null state");
			return;
		}
		
		try {
			stateStore2.removeSessionData(state);
		} catch (SessionStoreException2 ssex) {
			scheduleShutdown();
			
			throw new RouterException(ssex.getMessage());
		} catch (RouterException rex) {
			throw rex;
		}
	}
	
	/**
	 * Stores the state data of a session, prefixed with a flag byte that is 0
	 * when <code>isRemove</code> is set and 1 otherwise.
	 * 
	 * @param state
	 *            opaque state handle
	 * @param data
	 *            state data
	 * @param isRemove true if this state is to be removed
	 */
	public void storeState(RouterSerializable state, byte[] data, RouterSettings ignored, boolean isRemove) throws RouterException {
		// For example 3 bytes of data become 4, with the flag at index 0 and the data copied to
		// indexes 1 to 3. data must not be null, since its length is read first.
		byte[] merged = new byte[data.length + 1];
		merged[0] = (byte)(1 - (isRemove ? 1 : 0));
		System.arraycopy(data, 0, merged, 1, data.length);
		
		try {
			stateStore2.storeSessionData(state, merged);
		} catch (SessionStoreException2 ssex) {
			// As in removeState, a store failure schedules a shutdown and surfaces as a
			// RouterException.
			scheduleShutdown();
			
			throw new RouterException(ssex.getMessage());
		} catch (RouterException rex) {
			throw rex;
		}
	}
	
	public int getIdleTimeout() {
		return driverConfig.getPingTimeout();
	}
	
	public int getRetryCount() {
		return driverConfig.getRegistryRetryInterval();
	}
	
	/**
	 * Read from the manager on every call and doubled by the PPR and ASR waits: a value of 5 gives
	 * waits of up to 10000 ms.
	 */
	public int getPprTimeoutSeconds() {
		return driverConfig.getReplyTimeout();
	}
	
	/**
	 * Read from the manager on every call; bounds the fast-sync, accounting and session-close
	 * waits, for example 3 gives at most 3000 ms each.
	 */
	public int getFastSyncTimeoutSeconds() {
		return driverConfig.getSeqMessageTimeout();
	}
	
	public abstract boolean isSessionRecoveryEnabled();
	
	public abstract String getJsrcName();
	
	public abstract String getJsrcType();
	
	public abstract String getRouterAddress();
	
	public abstract String getRoutingInstanceName();
	
	public abstract String getLocalHost();
	
	public abstract String getDriverName();
	
	public abstract void initialize();
	
	public abstract void onPeersDown();
	
	/**
	 * Associates a service correlation id with a service session.
	 * 
	 * @return false if the id is held by another service session
	 */
	public abstract boolean activateService(String sessionId,
			String correlationId, ServiceSession session);
	
	public abstract int getSessionTimeoutBase();
	
	public abstract int getSessionTimeoutGrace();
	
	/**
	 * awaitFastSync treats a result of 2 as acknowledged, and isAckMissing treats ACK_NONE as no
	 * acknowledgement.
	 */
	protected abstract int queryAckStatus(int messageCode, String sessionId);
	
	public void setCommunityMember(MasterElectionMember member) {
		communityMember = member;
	}
	
	public MasterElectionMember getCommunityMember() {
		return communityMember;
	}
	
	public int getInterimAccountingMode() {
		return 2;
	}
	
	/**
	 * Sends an ASR without registering a PendingReply or waiting, so its answer is dropped by
	 * deliverReply unless a discard is waiting on the same session id; with no channel nothing is
	 * sent.
	 */
	public void sendUpdate(DiameterSession sess) {
		if (pprChannel != null) {
			pprChannel.sendAsr(sess);
		}
	}
	
	/**
	 * Discards every PAP on the SAP's session without sending an ASR; discarding the last one also
	 * removes the SAP. Does nothing once the driver is stopped, and a failed discard is logged at
	 * debug level only, so the remaining PAPs are still tried.
	 */
	public void bindSap(ServiceActivationPoint sap) {
		if (stopped) return;
		
		List paps = getPapsBySession(sap.getICC().getSessionId());
		
		for (Iterator iter = paps.iterator(); iter.hasNext(); ) {
			SapLciBinding pap = (SapLciBinding)iter.next();
			try {
				discardPapInternal(pap, null, 0, true, false);
			} catch (RouterInitException e) {
				if (debugLog.isActive()) {
					debugLog.println(new StringBuffer(
							"Could not discard PAP: ").append(e.getMessage()).toString());
				}
			}
		}
	}
	
	/**
	 * Removes the SAP along with the session's last PAP, and sends an ASR first when the channel
	 * is up.
	 */
	public void discardPAP(
			SapLciBinding pap, RouterSettings ignored
			) throws RouterInitException {
		discardPapInternal(pap, ignored, 6, true, true);
	}
	
	/**
	 * When fromSpm is set and the channel is up, it first sends an ASR and waits up to twice the
	 * reply timeout; codes 0 and 3 succeed, code 1 or no answer is accepted for a session that is
	 * not an AAA session only when no acknowledgement is recorded and is transient otherwise, and
	 * any other code throws. Unless the code was 3, it then waits up to the fast-sync timeout for
	 * the session to close and returns early if it does. Otherwise the user session is stopped and
	 * the PAP leaves every index, taking the SAP with it when removeSap is set and it was the
	 * session's last PAP.
	 */
	public void discardPapInternal(
			SapLciBinding pap, RouterSettings ignored, int reason, 
			boolean removeSap, boolean fromSpm) throws RouterInitException {
		// Counted at entry, so discards that later throw are counted too.
		numberDelNotificationsReceived++;
		
		// The start time also feeds delNotificationHandleTotal, so the handling time reported for
		// a discard includes the ASR wait.
		long nowMillis = System.currentTimeMillis();
		
		DiameterSession sess = (DiameterSession)pap.getSap().getICC();
		
		if (fromSpm && pprChannel != null) {
			numberAsrDiscards++;
			
			PendingReply reply = new PendingReply();
			synchronized (pendingAsrMap) {
				pendingAsrMap.put(sess.getSessionId(), reply);
			}
			
			if (!pprChannel.sendAsr(sess)) {
				synchronized (pendingAsrMap) {
					pendingAsrMap.remove(sess.getSessionId());
				}
				throw new RouterInitException("aborted ASR");
			}				
			
			long timeoutTime = nowMillis + getPprTimeoutSeconds() * 1000L * 2;
			synchronized (reply) {
				while (reply.response == null) {
					long delta = timeoutTime - System.currentTimeMillis();
					if (delta <= 0) {
						break;
					}
					try {
						reply.wait(delta);
					} catch (InterruptedException ie) {
						infoLog.println("waiting interrupted", ie);
					}
				}
			}
			
			msgHandleTotal += (System.currentTimeMillis() - nowMillis);
			
			BaseReplyHandler.ReplyResult result = (BaseReplyHandler.ReplyResult)reply.response;
			synchronized (pendingAsrMap) {
				pendingAsrMap.remove(sess.getSessionId());
			}
			
			// Stays ACK_TIMEOUT when no answer arrives, which is not 3, so an accepted timeout
			// still waits for the session to close.
			int rc = ACK_TIMEOUT;
			
			if (result != null) {
				rc = result.getCode();
				if (rc != 0
					&& rc != 3) {
					boolean accepted = false;
					RouterInitException rx = new RouterInitException(
							result.getReason());
					
					if (rc == 1) {
						if (debugLog.isActive()) {
							debugLog.println("timed-out ASR");
						}
						
						if (!sess.isAAASession()) {
							if (isAckMissing(sess.getSessionId())) {
								accepted = true;
							}
						}
						
						if (!accepted) {
							rx.setTransient(true);
						}
					}
					
					if (!accepted) {
						throw rx;
					}
				}
			} else {
				infoLog.println(new StringBuffer(
						"router driver for '").append(this.routerName).
							append("' timing out ASR: ").
								append(sess.getSessionId()).toString());
				numberMsgTimeouts++;
				
				boolean accepted = false;
				if (!sess.isAAASession()) {
					if (isAckMissing(sess.getSessionId())) {
						accepted = true;
					}
				}
				
				if (!accepted) {
					RouterInitException re = new RouterInitException(
							"AS-Reply timed out");
					re.setTransient(true);
					throw re;
				}
			}
			
			// Wait up to the fast-sync timeout for the session to be closed
			if (rc != 3) {
				long timeout = System.currentTimeMillis() + getFastSyncTimeoutSeconds() * 1000L;
				
				synchronized (sess) {
					while (!sess.isClosed()) {
						long delta = timeout - System.currentTimeMillis();
						if (delta <= 0) {
							break;
						}
						try {
							sess.wait(delta);
						} catch (InterruptedException ie) {
							infoLog.println("waiting interrupted", ie);
						}
					}
				}
				
				// A session that closed within the wait returns here, before the dirty flag, the
				// user-session stop and the index cleanup below, and is not counted as removed.
				if (sess.isClosed()) {
					return;
				}
			}
		}
		
		// The dirty flag is set for the local cleanup; removeProvisionedObjects skips its removal
		// PPR while it is set.
		sess.setDirty(true);
		
		if (debugLog.isActive()) {
			debugLog.println(new StringBuffer(
					"discarding PAP ").append(pap).toString());
		}
		
		UserSession user = UserManager.getInstance().getByPAP(pap);
		
		// The caller's reason code goes to the job that stops the user session.
		SessionActionJob job = new SessionActionJob(user, reason);
		job.stopSession();
		
		synchronized (this) {
			papProvisioningSets.remove(pap);
			papsByKey.remove(pap.getLciId());
			
			String key = sess.getSessionId();
			Set papsForSession = (Set)papsBySession.get(key);
			if (papsForSession != null) {
				papsForSession.remove(pap);
				if (papsForSession.isEmpty()) {
					papsBySession.remove(key);
					// removeSap runs under this driver's monitor here; its own synchronized block
					// re-enters the same lock.
					if (removeSap) {
						removeSap((SimServiceActivationPoint)pap.getSap());
					}
				}
			}
			
			key = sess.getInterfaceName();
			Set papsForIntf = (Set)papsByInterface2.get(key);
			if (papsForIntf != null) {
				papsForIntf.remove(pap);
				if (papsForIntf.isEmpty()) papsByInterface2.remove(key);
			}
		}		
		
		delNotificationHandleTotal += (System.currentTimeMillis() - nowMillis);
		numberUserSessionsRemoved++;
		
		sess.setDirty(false);
		
		if (debugLog.isActive()) {
			debugLog.println(new StringBuffer(
					"finished discarding PAP ").append(pap).toString());
		}
	}
	
	/**
	 * On a driver that is neither stopped nor detached it first tells the subclass about the
	 * default provisioning set and deletes the persisted interface state, plus the session state
	 * for AAA sessions; any failure there is only logged so the cleanup still runs. The PAP
	 * indexes, both SAP indexes, the per-session maps and the session itself are then cleared,
	 * stop-tracking events go to both publishers as findOrCreateSap did for start, and the SAP
	 * timer is cancelled.
	 */
	public void removeSap(SimServiceActivationPoint sap) {
		if (debugLog.isActive()) {
			debugLog.println(new StringBuffer(
					"discarding SAP: ").append(sap).toString());
		}
		
		DiameterSession sess = (DiameterSession)sap.getICC();
		
		if (!stopped && !detached) {
			try {
				onProvisioningSetRemoved(sap.getDefaultProvisioningSet());
				
				InterfaceSession intf = sap.getInterfaceSession();
				removeState(intf.getStateHandle(), null);
				
				if (sess.isAAASession()) {
					removeState(sess.getStateHandle(), null);
				}
			} catch (Exception e1) {
				errorLog.println("Problem removing SAP: ", e1);
			}
		}
		
		synchronized (this) {			
			String key = sess.getSessionId();
			// The whole session bucket is removed and its PAPs are subtracted from the interface
			// bucket, which is dropped once empty.
			Set papsForSession = (Set)papsBySession.remove(key);
			if (papsForSession != null) {
				Set papsForIntf = (Set)papsByInterface2.get(
						sess.getInterfaceName());
				if (papsForIntf != null) {
					papsForIntf.removeAll(papsForSession);
					if (papsForIntf.isEmpty()) papsByInterface2.remove(sess.getInterfaceName());
				}
			}
			
			sapsByInterface.remove(sess.getSessionId());
			
			key = sess.getInterfaceName();
			Set sapsForIntf = (Set)sapsByInterface2.get(key);
			if (sapsForIntf != null) {
				sapsForIntf.remove(sap);
				if (sapsForIntf.isEmpty()) sapsByInterface2.remove(key);
			}
			
			sapProvisioningSets.remove(sap);
		}
		
		// These per-map locks are taken after leaving the driver's monitor in this method, but
		// callers such as discardPapInternal may still hold that monitor.
		synchronized (serviceSessionMap) {
			serviceSessionMap.remove(sess.getSessionId());
		}
		
		if (sess.isAAASession()) {
			synchronized (serviceCorrelationIdMap) {
				serviceCorrelationIdMap.remove(sess.getSessionId());
			}
		}
		
		synchronized (sessionMap) {
			sessionMap.remove(sess.getSessionId());
		}
		
		if (sess.isAAASession()) {
			synchronized (userSessionMap) {
				userSessionMap.remove(sess.getUserSessionId());
			}
		}
		
		InterfaceTrackingEvent event = new InterfaceTrackingEvent(sap);
		RouterRegistry
			.getInstance()
			.getTrackingEventPublisher()
			.publishStopTrackingEvent(
				event);
		trackingEventPublisher.publishStopTrackingEvent(event);
		
		sap.cancelTimer();
	}
	
	/**
	 * An unknown session id does nothing; the SAP is looked up under the monitor and removed
	 * outside it.
	 */
	public void removeSapForSession(DiameterSession sess) {
		SimServiceActivationPoint sap = null;
		
		synchronized (this) {
			sap = (SimServiceActivationPoint)sapsByInterface.get(sess.getSessionId());
		}
		
		if (sap != null) {
			removeSap(sap);
		}
	}
	
	public DiameterSession getSessionById(String sid) {
		DiameterSession sess = null;
		synchronized (sessionMap) {
			sess = (DiameterSession)sessionMap.get(sid);
		}
		return sess;
	}
	
	/**
	 * The map key and the session's own id are set together inside the same lock.
	 */
	public void putSession(String sid, DiameterSession sess) {
		synchronized (sessionMap) {
			sessionMap.put(sid, sess);
			sess.setSessionId(sid);
		}
	}
	
	public void removeSessionById(String sid) {
		synchronized (sessionMap) {
			sessionMap.remove(sid);
		}
	}
	
	public ServiceSession getServiceSession(String sid, String polName) {
		ServiceSession service = null;
		
		synchronized (serviceSessionMap) {
			Map map = (Map)serviceSessionMap.get(sid);
			service = (map == null) ? null : (ServiceSession)map.get(polName);
		}
		
		return service;
	}
	
	/**
	 * Returns the live inner map, not a copy; later binds and unbinds show through it, and this
	 * class itself changes it only while holding serviceSessionMap.
	 */
	public Map getServiceSessions(String sid) {
		Map sessions = null;
		
		synchronized (serviceSessionMap) {
			sessions = (Map)serviceSessionMap.get(sid);
		}
		
		return sessions;
	}
	
	/**
	 * notifyAll wakes every thread waiting in removeProvisionedObjects; each checks for its own
	 * RADIUS session id and waits again if the stored entry is not its own.
	 */
	public void putAccountingData(
			ServiceSession session, AccountingData2 data) {
		synchronized (accountingDataMap) {
			accountingDataMap.put(session.getRadiusSessionId(), data);
			accountingDataMap.notifyAll();
		}
	}
	
	/**
	 * The live map is returned; its monitor is the one removeProvisionedObjects waits on.
	 */
	public Map getAccountingDataMap() {
		return accountingDataMap;
	}
	
	/**
	 * The live map is returned; awaitFastSync waits on this map's monitor, so a thread that puts a
	 * report into it must hold the monitor and notify it for the waiter to wake before its
	 * deadline.
	 */
	public Map getFastSyncMap() {
		return fastSyncMap;
	}
	
	/**
	 * The SAP timer restarts with the interface's current session timeout; an unknown session id
	 * is only logged.
	 */
	public void refreshSapTimer(ExtIntf intf) {
		SimServiceActivationPoint sap = null;
		
		synchronized (this) {
			sap = (SimServiceActivationPoint)sapsByInterface.get(intf.getSessionId());
		}
		
		if (sap != null) {
			sap.scheduleTimer(intf.getSessionTimeout());
		} else {
			infoLog.println(new StringBuffer(
					"cannot match SAP for interface '").append(intf.getInterfaceName()).
						append("' to refresh timer.").toString());
		}
	}
	
	public DiameterClientImpl getPprChannel() {
		return pprChannel;
	}
	
	/** This machine's address, or null when it cannot be resolved. */
	public String getLocalIp() {
		try {
			return java.net.InetAddress.getLocalHost().getHostAddress();
		} catch (java.net.UnknownHostException e) {
			return null;
		}
	}

	/** Policy PPRs sent (reply type 1 in DiameterClientImpl.sendRequest). */
	public int getSentPprCount() {
		return numberDiscards;
	}

	/**
	 * An inactive channel reports an empty string rather than null.
	 */
	public String getPprChannelInfo() {
		return (pprChannel == null) ? "" : pprChannel.getConnectionSummary();
	}
	
	public String getPprChannelStatus() {
		return (pprChannel == null) ? "inactive" : "active";
	}
	
	public String getPprChannelId() {
		return (pprChannel == null) ? "" : pprChannel.getPeerSummary();
	}
	
	public int getNumberSapsCreated() {
		return numberSapsCreated;
	}
	
	/**
	 * Each increment method takes counterLock so that concurrent increments are not lost; the
	 * getters read without it.
	 */
	public void incrementNumberSapsCreated() {
		synchronized (counterLock) {
			numberSapsCreated++;
		}
	}
	
	public int getNumberSapsRemoved() {
		return numberSapsRemoved;
	}
	
	public void incrementNumberSapsRemoved() {
		synchronized (counterLock) {
			numberSapsRemoved++;
		}
	}
	
	public int getNumberPapsCreated() {
		return numberPapsCreated;
	}
	
	public void incrementNumberPapsCreated() {
		synchronized (counterLock) {
			numberPapsCreated++;
		}
	}
	
	public int getNumberPapsRemoved() {
		return numberPapsRemoved;
	}
	
	public void incrementNumberPapsRemoved() {
		synchronized (counterLock) {
			numberPapsRemoved++;
		}
	}
	
	public int getNumberLoginAttempts() {
		return numberLoginAttempts;
	}
	
	public void incrementNumberLoginAttempts() {
		synchronized (counterLock) {
			numberLoginAttempts++;
		}
	}
	
	public int getNumberLoginsFailed() {
		return numberLoginsFailed;
	}
	
	public void incrementNumberLoginsFailed() {
		synchronized (counterLock) {
			numberLoginsFailed++;
		}
	}
	
	public int getNumberPprSent() {
		return numberPprSent;
	}
	
	public void incrementNumberPprSent() {
		synchronized (counterLock) {
			numberPprSent++;
		}
	}
	
	public int getNumberPprTimeouts() {
		return numberPprTimeouts;
	}
	
	public void incrementNumberPprTimeouts() {
		synchronized (counterLock) {
			numberPprTimeouts++;
		}
	}
	
	public int getNumberAsrSent() {
		return numberAsrSent;
	}
	
	public void incrementNumberAsrSent() {
		synchronized (counterLock) {
			numberAsrSent++;
		}
	}
	
	public int getNumberAsrTimeouts() {
		return numberAsrTimeouts;
	}
	
	public void incrementNumberAsrTimeouts() {
		synchronized (counterLock) {
			numberAsrTimeouts++;
		}
	}
	
	public int getNumberPprRequests() {
		return numberPprRequests;
	}
	
	public void incrementNumberPprRequests() {
		synchronized (counterLock) {
			numberPprRequests++;
		}
	}
	
	public int getNumberAsrRequests() {
		return numberAsrRequests;
	}
	
	public void incrementNumberAsrRequests() {
		synchronized (counterLock) {
			numberAsrRequests++;
		}
	}
	
	public int getNumberAsrReceived() {
		return numberAsrReceived;
	}
	
	public void incrementNumberAsrReceived() {
		synchronized (counterLock) {
			numberAsrReceived++;
		}
	}
	
	public int getNumberPprReceived() {
		return numberPprReceived;
	}
	
	public void incrementNumberPprReceived() {
		synchronized (counterLock) {
			numberPprReceived++;
		}
	}
	
	public int getNumberPprErrors() {
		return numberPprErrors;
	}
	
	public void incrementNumberPprErrors() {
		synchronized (counterLock) {
			numberPprErrors++;
		}
	}
	
	public int getNumberAsrErrors() {
		return numberAsrErrors;
	}
	
	public void incrementNumberAsrErrors() {
		synchronized (counterLock) {
			numberAsrErrors++;
		}
	}
	
	public int getNumberDiscards() {
		return numberDiscards;
	}
	
	public void incrementNumberDiscards() {
		synchronized (counterLock) {
			numberDiscards++;
		}
	}
	
	public int getNumberDeactivations() {
		return numberDeactivations;
	}
	
	public void incrementNumberDeactivations() {
		synchronized (counterLock) {
			numberDeactivations++;
		}
	}
	
	/**
	 * Incremented directly in provisionDefaultPolicy and installServicePolicy just before each PPR
	 * attempt, not through counterLock.
	 */
	public int getNumberSvcActivations() {
		return numberSvcActivations;
	}
	
	/**
	 * Incremented in removeProvisionedObjects before each removal PPR.
	 */
	public int getNumberPprRemovals() {
		return numberPprRemovals;
	}
	
	public int getNumberReauths() {
		return numberReauths;
	}
	
	public int getNumberPprInstalls() {
		return numberPprInstalls;
	}
	
	public void incrementNumberPprInstalls() {
		synchronized (counterLock) {
			numberPprInstalls++;
		}
	}
	
	/**
	 * Incremented in discardPapInternal for each discard that sends an ASR.
	 */
	public int getNumberAsrDiscards() {
		return numberAsrDiscards;
	}
	
	public int getNumberPprDeactivations() {
		return numberPprDeactivations;
	}
	
	protected void incrementNumberPprDeactivations() {
		synchronized (counterLock) {
			numberPprDeactivations++;
		}
	}
	
	public int getNumberAccountingRequests() {
		return numberAccountingRequests;
	}
	
	public void incrementNumberAccountingRequests() {
		synchronized (counterLock) {
			numberAccountingRequests++;
		}
	}
	
	public int getNumberAccountingResponses() {
		return numberAccountingResponses;
	}
	
	public void incrementNumberAccountingResponses() {
		synchronized (counterLock) {
			numberAccountingResponses++;
		}
	}
	
	public int getNumberAccountingErrors() {
		return numberAccountingErrors;
	}
	
	public void incrementNumberAccountingErrors() {
		synchronized (counterLock) {
			numberAccountingErrors++;
		}
	}
	
	public int getNumberResyncs() {
		return numberResyncs;
	}
	
	public void incrementNumberResyncs() {
		synchronized (counterLock) {
			numberResyncs++;
		}
	}
	
	public int getNumberStateWrites() {
		return numberStateWrites;
	}
	
	public void incrementNumberStateWrites() {
		synchronized (counterLock) {
			numberStateWrites++;
		}
	}
	
	/**
	 * Counts a job added to the queue.
	 */
	public void start() {
		synchronized (counterLock) {
			// Read back by SnmpRouterDriver.numberJobsAdded.
			numberJobsAdded++;
		}
	}
	
	/**
	 * Counts a job removed from the queue.
	 */
	public void stop() {
		synchronized (counterLock) {
			// Read back by SnmpRouterDriver.numberJobsRemoved.
			numberJobsRemoved++;
		}
	}
	
	/**
	 * Counts a received add notification.
	 */
	public void reset() {
		synchronized (counterLock) {
			// Read back by SnmpRouterDriver.numberAddNotificationRecv.
			numberAddNotificationsReceived++;
		}
	}
	
	/**
	 * Counts a sent message.
	 */
	public void incrementNumberMsgSent() {
		synchronized (counterLock) {
			numberMsgSent++;
		}
	}
	
	/**
	 * Counts a timed-out message.
	 */
	public
	void incrementNumberMsgTimeouts() {
		synchronized (counterLock) {
			numberMsgTimeouts++;
		}
	}
	
	/**
	 * Counts a message error.
	 */
	public void incrementNumberMsgErrors() {
		synchronized (counterLock) {
			numberMsgErrors++;
		}
	}
	
	/**
	 * Adds the given value to the total add-notification handling time.
	 */
	public void setPriority(int priority) {
		synchronized (counterLock) {
			// SnmpRouterDriver.addNotificationHandleTime reports this total divided by 10, for
			// example 450 as 45.
			addNotificationHandleTotal += priority;
		}
	}
	
	/**
	 * Counts a received change notification.
	 */
	public void flush() {
		synchronized (counterLock) {
			// Read back by SnmpRouterDriver.numberChgNotificationRecv.
			numberChgNotificationsReceived++;
		}
	}
	
	/**
	 * Adds the given value to the total change-notification handling time.
	 */
	public void setLimit(int timeout) {
		synchronized (counterLock) {
			// Reported divided by 10 through SnmpRouterDriver.chgNotificationHandleTime.
			chgNotificationHandleTotal += timeout;
		}
	}
	
	/**
	 * Adds the given value to the total job queue time.
	 */
	public void setRetryCount(int numOfRetries) {
		synchronized (counterLock) {
			// Reported divided by 10 through SnmpRouterDriver.jobQueueTime.
			jobQueueTimeTotal += numOfRetries;
		}
	}
	
	/**
	 * Sets the current job queue age.
	 */
	public void setMaxSessions(int maxAge) {
		synchronized (counterLock) {
			// Overwritten, not added to; SnmpRouterDriver.jobQueueAge reports it divided by 10.
			jobQueueAge = maxAge;
		}
	}
	
	/**
	 * Indicates whether new sessions are preferred over existing ones.
	 * 
	 * @return true if preferred
	 */
	public boolean isNewSessionPreferred() {
		return true;
	}
	
	/**
	 * Discards without an ASR but removes the SAP with the session's last PAP; a
	 * RouterInitException is swallowed, so the caller gets no sign of failure.
	 */
	public void sessionDiscarded(
			SapLciBinding pap) {
		try {
			discardPapInternal(pap, new RouterSettings(), 6, true, false);
		} catch (RouterInitException rie) {
		    // Nothing to do here
		}
	}
	
	/**
	 * Returns the name of the first policy of the first role, or null as soon as the set, the
	 * roles, the objects, the first object or its name is missing.
	 */
	protected String getDefaultPolicyName(AAAProvisioningSet provSet) {
		if (provSet == null) return null;
		
		List roles = provSet.getRoles();
		if (roles == null || roles.isEmpty()) return null;
		
		List provObjs = 
			provSet.getProvisioningObjectsforRole((AAARole)roles.get(0));
		if (provObjs == null || provObjs.isEmpty()) return null;
		
		AAAProvisioningSet.AAAProvisioningPair pair = 
			(AAAProvisioningSet.AAAProvisioningPair)provObjs.get(0);		
		AAAProvisioningObject provObj = pair.getObject();
		
		if (provObj == null) return null;
		
		JuniperPolicyName jpn = provObj.getPolicyName();
		if (jpn == null) return null;
		
		return jpn.getStringValue();
	}
	
	/**
	 * Collects every policy name of the first role only; returns null when there are no roles or
	 * no objects. provSet must not be null, since its roles are read first.
	 */
	protected JuniperPolicyRemove buildPolicyRemove(
			AAAProvisioningSet provSet) {
		List roles = provSet.getRoles();
		if (roles == null || roles.isEmpty()) return null;
		
		List provObjs = 
			provSet.getProvisioningObjectsforRole((AAARole)roles.get(0));
		if (provObjs == null || provObjs.isEmpty()) return null;
		
		JuniperPolicyRemove polLst = new JuniperPolicyRemove();
		
		for (Iterator iter = provObjs.iterator(); iter.hasNext(); ) {
			AAAProvisioningSet.AAAProvisioningPair pair = (AAAProvisioningSet.AAAProvisioningPair)iter.next();			
			AAAProvisioningObject provObj = pair.getObject();			
			JuniperPolicyName jpn = provObj.getPolicyName();			
			if (debugLog.isActive()) {
				debugLog.println(new StringBuffer(
					"adding '").append(jpn.getStringValue()).append("' to policy-remove...").toString());
			}
			polLst.addJuniperPolicyName(jpn);
		}
		
		return polLst;
	}
	
	/**
	 * Like buildPolicyRemove but also carries each policy's definition, added in the same order as
	 * the names.
	 */
	protected JuniperPolicyInstall buildPolicyInstall(
			AAAProvisioningSet provSet) {
		List roles = provSet.getRoles();
		if (roles == null || roles.isEmpty()) return null;
		
		List provObjs = 
			provSet.getProvisioningObjectsforRole((AAARole)roles.get(0));
		if (provObjs == null || provObjs.isEmpty()) return null;
		
		JuniperPolicyInstall result = new JuniperPolicyInstall();
		
		for (Iterator iter = provObjs.iterator(); iter.hasNext(); ) {
			AAAProvisioningSet.AAAProvisioningPair pair = (AAAProvisioningSet.AAAProvisioningPair)iter.next();			
			AAAProvisioningObject provObj = pair.getObject();			
			JuniperPolicyName jpn = provObj.getPolicyName();
			if (debugLog.isActive()) {
				debugLog.println(new StringBuffer(
					"adding '").append(jpn.getStringValue()).append("' to policy-install...").toString());
			}
			result.addJuniperPolicyName(jpn);
			result.addJuniperPolicyDefinition(provObj.getPolicyDefinition());
		}
		
		return result;
	}
	
	public boolean isDetached() {
		return detached;
	}
	
	/**
	 * Returns null, not an empty set, when the session has no PAPs or none of its PAPs has a user
	 * session; PAPs without one are logged and skipped.
	 */
	public synchronized Set getUserSessions(String sid) {
		Set papsOnSess = (Set)papsBySession.get(sid);
		
		if (papsOnSess == null) return null;
		
		Set result = null;
		for (Iterator iter = papsOnSess.iterator(); iter.hasNext(); ) {
			SapLciBinding pap = (SapLciBinding)iter.next();
			UserSession userSess = UserManager.getInstance().getByPAP(pap);
			if (userSess == null) {
				warnLog.println(new StringBuffer(
							"cannot find user session by PAP: ").append(pap).toString());
				continue;
			}
			
			if (result == null) result = new HashSet();
			result.add(userSess);
		}
		
		return result;
	}
	
	/**
	 * Runs from the constructor before any field is used; the indexes start empty and the driver
	 * starts neither running nor detached.
	 */
	private final void initState() {
		this.lifecycleLock = new Object();
		this.running = false;
		this.pendingPprMap = new HashMap();
		this.pendingAsrMap = new HashMap();
		this.accountingDataMap = new HashMap();
		this.fastSyncMap = new HashMap();
		this.serviceSessionMap = new HashMap();
		this.sessionMap = new HashMap();
		this.serviceCorrelationIdMap = new HashMap();
		this.userSessionMap = new HashMap();
		this.sapsByInterface2 = new HashMap();
		this.papsByInterface2 = new HashMap();
		this.papsBySession = new HashMap();
		this.detached = false;
		this.counterLock = new Object();
	}
	
	/**
	 * Sets up the maps, names, configuration, state store and plugin tracking publisher, then
	 * records the start time. The SNMP view is created last, so it is registered only after every
	 * counter and map it reads exists.
	 */
	public DiameterRouterDriver(String name, Properties props, Properties properties, DiameterDriverManager manager) {
		super();
		
		initState();
		
		routerName = name;
		routerProperties = props;
		driverProperties = properties;
		driverConfig = manager;
		
		stateStore2 = new ProxySessionManager();
		
		trackingEventPublisher = new TrackingPluginEventPublisher(
				PluginManager.getInstance());
		
		startTimeMillis = System.currentTimeMillis();
		
		// Creating the SNMP view registers it with SspSM at once. shutdown(true) unregisters it.
		snmpDriver = new SnmpRouterDriver();
	}
	
	/**
	 * One slot per request, created and waited on by the sending thread; response stays null until
	 * deliverReply sets it under this object's monitor.
	 */
	protected class PendingReply {
		protected Object response;
		
		protected PendingReply() {
		}
	}
	
	/**
	 * Exposes the driver's counters to management; time totals are divided by 10 on the way out,
	 * and the fail-over settings are held only in this view.
	 */
	private class SnmpRouterDriver extends RouterDriverMIPOA {
		boolean useFailOverIpPortFlag;
		private InetAddress failOverAddress;
		private short failOverPortNumber;
		
		/**
		 * Registration happens in the constructor, so creating the view publishes it; unregister
		 * reverses that.
		 */
		SnmpRouterDriver() {
			super();
			initDefaults();
			SspSM.getInstance().registerRouterDriver(this);
		}
		
		public int addNotificationHandleTime() {
			return (DiameterRouterDriver.this.addNotificationHandleTotal / 10);
		}
		
		public int chgNotificationHandleTime() {
			return (DiameterRouterDriver.this.chgNotificationHandleTotal / 10);
		}
		
		public String clientId() {
			return DiameterRouterDriver.this.getRouterName();
		}
		
		public int delNotificationHandleTime() {
			return (DiameterRouterDriver.this.delNotificationHandleTotal / 10);
		}
		
		public int driverType() {
			return DiameterRouterDriver.this.driverConfig.getDriverType();
		}
		
		public String failOverIP() {
			// An unset address reads as 0.0.0.0.
			return (failOverAddress==null) ? "0.0.0.0" : failOverAddress.getHostAddress();
		}
		
		public void failOverIP(String failOverIP) {
			try {
				// InetAddress.getByName may resolve a host name as well as parse a literal
				// address; any failure keeps the previous address.
				failOverAddress = InetAddress.getByName(failOverIP);
			} catch (Exception e) {
				errorLog.println(new StringBuffer(
							"Attempt to set an invalid fail-over IP address ").append(failOverIP).
								append(" from SNMP: ").append(e.getMessage()).
									append(", old address is not changed.").toString());
			}
		}
		
		public int failOverPort() {
			// Masking with 0xFFFF turns the stored signed short back into 0 to 65535, so a stored
			// -1 reads as 65535.
			return (failOverPortNumber & ((char) 0xFFFF)); // to handle signed short.
		}
		
		public void failOverPort(int failOverPort) {
			// Rejects negatives and values above 65535: 70000 has bits beyond 0xFFFF and is
			// refused, while 8080 is stored.
			if ((failOverPort & ~0xFFFF) != 0) {
				errorLog.println(new StringBuffer(
						"Attempt to set an invalid fail-over port ").
							append(failOverPort).append(" from SNMP, old port is not changed.").toString());
				return;
			}
			// Values from 32768 to 65535 are stored as negative shorts and restored by the
			// getter's mask.
			failOverPortNumber = ((short) failOverPort);
		}
		
		public int jobQueueAge() {
			return (DiameterRouterDriver.this.jobQueueAge / 10);
		}
		
		public int jobQueueTime() {
			return (DiameterRouterDriver.this.jobQueueTimeTotal / 10);
		}
		
		public int msgHandleTime() {
			return (DiameterRouterDriver.this.msgHandleTotal / 10);
		}
		
		public int numberAddNotificationRecv() {
			return DiameterRouterDriver.this.numberAddNotificationsReceived;
		}
		
		public int numberChgNotificationRecv() {
			return DiameterRouterDriver.this.numberChgNotificationsReceived;
		}
		
		public int numberDelNotificationRecv() {
			return DiameterRouterDriver.this.numberDelNotificationsReceived;
		}
		
		public int numberJobsAdded() {
			return DiameterRouterDriver.this.numberJobsAdded;
		}
		
		public int numberJobsRemoved() {
			return DiameterRouterDriver.this.numberJobsRemoved;
		}
		
		public int numberManagedInterfaces() {
			return DiameterRouterDriver.this.getNumOfIntfs();
		}
		
		public int numberMsgErrors() {
			return DiameterRouterDriver.this.numberMsgErrors;
		}
		
		public int numberMsgSent() {
			return DiameterRouterDriver.this.numberMsgSent;
		}
		
		public int numberMsgTimeouts() {
			return DiameterRouterDriver.this.numberMsgTimeouts;
		}
		
		public int numberUserSessionsEstablished() {
			return DiameterRouterDriver.this.numberUserSessionsEstablished;
		}
		
		public int numberUserSessionsRemoved() {
			return DiameterRouterDriver.this.numberUserSessionsRemoved;
		}
		
		/**
		 * Shuts the driver down on 1 (SNMP) or 2 (admin); other values are ignored.
		 */
		public void shutdown(int shutdownValue) {
			// Both commands call shutdown(false), so the manager only counts a close request and
			// this view stays registered with SspSM.
			if (shutdownValue == 1) {
				if (debugLog.isActive())
					debugLog.println("Received SNMP command to shutdown.");
				DiameterRouterDriver.this.shutdown(false);
			} else if (shutdownValue == 2) {
				if (debugLog.isActive())
					debugLog.println("Received ADMIN command to shutdown.");
				DiameterRouterDriver.this.shutdown(false);
			} else {
				debugLog.println("Ignore SNMP command to continue running (no action required).");
			}
		}
		
		public int shutdown() {
			// Reports 1 once stopped is set, including after a shutdown triggered through this
			// view.
			return DiameterRouterDriver.this.stopped ? 1 : 0;
		}
		
		public int upTime() {
			// Milliseconds divided by 10 give hundredths of a second; an uptime of 12.34 s reads
			// as 1234.
			return (int)((System.currentTimeMillis() - DiameterRouterDriver.this.startTimeMillis) / 10);
		}
		
		public int useFailOverIpPort() {
			return (useFailOverIpPortFlag) ? 1 : 0;
		}
		
		public void useFailOverIpPort(int useFailOverIpPort) {
			// Only 0 and 1 are accepted; any other value is logged and the flag is kept.
			if (useFailOverIpPort == 0) {
				useFailOverIpPortFlag = false;
			} else if (useFailOverIpPort == 1) {
				useFailOverIpPortFlag = true;
			} else {
				errorLog.println(new StringBuffer(
						"Attempt to set an invalid useFailOverIpPort value ").
							append(useFailOverIpPort).append(", old setting is not changed.").toString());
			}
		}
		
		public String getClassName() {
			return "RouterDriver";
		}
		
		/**
		 * Unregister this MIB instance before discarding.
		 */
		public void unregister() {
			// Called from shutdown(true) in this class.
			SspSM.getInstance().unregisterRouterDriver(this);
		}
		
		/**
		 * Initialize to default values.
		 */
		private void initDefaults() {
			useFailOverIpPortFlag = false;
			failOverAddress = null;
			failOverPortNumber = 0;
		}
	}
}
