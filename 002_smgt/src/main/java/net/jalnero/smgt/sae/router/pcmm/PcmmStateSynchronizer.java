/*
 * Restores PCMM router state after a connection resynchronisation: gate policies are filtered
 * against pending SAPs, stored interface sessions and provisioning sets are reconciled with the
 * sessions the SessionFactory recovered, and service sessions still waiting for gate state are
 * handed to a background thread. The constructor opens a sync on the state store. That sync is
 * closed by endSync either directly in synchronize or when the recovery thread ends. The thread
 * polls gates through the SyncThread callback, feeds responses back into the state store, and
 * either lets the SessionFactory rebuild each service session or deletes its gates and stored
 * data.
 */
package net.jalnero.smgt.sae.router.pcmm;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.jalnero.smgt.exception.SMCException;
import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.policy.po.ProvisioningSet;
import net.jalnero.smgt.policy.po.pcmm.PcmmProvisioningSet;
import net.jalnero.smgt.sae.cops.transport.COPSTransportException;
import net.jalnero.smgt.sae.pcmm.enc.ApplicationManagerID;
import net.jalnero.smgt.sae.pcmm.enc.GateID;
import net.jalnero.smgt.sae.pcmm.enc.PCMMContent;
import net.jalnero.smgt.sae.pcmm.enc.SubscriberID;
import net.jalnero.smgt.sae.router.RouterException;
import net.jalnero.smgt.sae.router.RouterSerializable;
import net.jalnero.smgt.sae.router.ServiceActivationPoint;
import net.jalnero.smgt.sae.router.pcmm.state.PcmmProcessorManager;
import net.jalnero.smgt.sae.router.pcmm.state.PcmmProvisioningId;
import net.jalnero.smgt.sae.session.ServiceSession;
import net.jalnero.smgt.sae.session.SessionFactory;
import net.jalnero.smgt.sae.session.SessionRegistry;
import net.jalnero.smgt.sae.session.UserSession;

import org.apache.commons.collections.MultiMap;

/**
 * PcmmSynchroniser provides synchronisation support for a PcmmRouterDriver.
 */
public class PcmmStateSynchronizer {
    /**
     * Two writers under the same log name at different levels; debug output is always guarded by
     * isActive so its messages are only built when needed.
     */
    private static LogWriter infoLog = LogWriter.getLogWriter("PcmmStateSynchronizer", (byte) 20);
    private static LogWriter debugLog = LogWriter.getLogWriter("PcmmStateSynchronizer", (byte) 10);

    private PcmmRouterDriver router;
    private PcmmSAPRegistry sapRegistry;
    private PcmmSAPManager sapStore;
    private PcmmSessionManager sessionStore;
    private PcmmProcessorManager stateStore;
    private SessionFactory sessionFactory;
    
    /**
     * Replaced by each synchronize call that starts background recovery; abortRecovery and
     * recoverSession act on the latest one and do nothing useful while it is null.
     */
    private ServiceSessionRecoveryThread recoveryThread;

    /**
     * Returns true and syncs the policy into the state store only when a pending SAP exists for
     * the policy's subscriber address; false tells the caller the gate has no owner.
     */
    boolean recoverPolicy(MultiMap policy) throws RouterException {
	try {
	if (PcmmStateSynchronizer.debugLog.isActive()) {
	    PcmmStateSynchronizer.debugLog.println(new StringBuffer("Recovering policy for GateID: ").append((GateID)((List)policy.get(GateID.KEY)).get(0)).toString());
	}

	    SubscriberID sid = (SubscriberID)((List)policy.get(SubscriberID.KEY)).get(0);
	    String sk = new String(new StringBuffer("ip").append(sid.getId().getHostAddress()).toString());
	    if (!sapStore.hasPending(sk)) {
		if (PcmmStateSynchronizer.debugLog.isActive()) {
		    PcmmStateSynchronizer.debugLog.println(new StringBuffer("Could not find an associated SAP, deleting this Gate later GateID: ").append((GateID)((List)policy.get(GateID.KEY)).get(0)).append(", SubscriberID: ").append(sid).toString());
		}
		return false;
	    }
	}
	catch (RuntimeException re) {
	    // Any runtime failure while reading the policy, such as a missing or empty GateID or
	    // SubscriberID list, is treated like an unowned gate.
	    return false;
	}

	stateStore.syncObject(policy);

	return true;
    }

    /**
     * Delegates to the SessionFactory, which keys the restored session data by the given state
     * handle.
     */
    void loadSession(RouterSerializable sh, byte[] sdata) throws IOException, ClassNotFoundException {
	sessionFactory.restoreSession(sh, sdata);
    }

    /**
     * With pending true, sessions the SessionFactory recovered are kept and recovered later; with
     * pending false, all interface session data and provisioning sets the registry reports are
     * dropped or reapplied right away.
     */
    void synchronize(boolean pending, PcmmCopsHandler.SyncThread rt) throws RouterException {
	// Each SAP returned by the rebuild is removed from the registry and its interface session data
	// is discarded.
	Iterator saps = sapStore.rebuild(stateStore);
	while (saps.hasNext()) {
	    ServiceActivationPoint sap = (ServiceActivationPoint)saps.next();
	    sapRegistry.remove(sap);
	    sessionStore.removeSessionData(sap.getInterfaceSession().getStateHandle());
	}

	// Keys of the user-session map are ServiceSessions and values their UserSessions; the handles
	// and provisioning sets of those service sessions are collected to decide what to keep below.
	SessionRegistry sr = sessionFactory.finishRecover(stateStore);
	Iterator si = sr.getRouterInterfaces().iterator();
	Map sessMap = sr.getUserSessions();
	Set sessionKeys = new HashSet();
	Set psets = new HashSet();
	Iterator i = sessMap.keySet().iterator();
	while (i.hasNext()) {
	    ServiceSession ss = (ServiceSession)i.next();
	    sessionKeys.add(ss.getStateHandle());
	    psets.add(ss.getProvisioningSet());
	}

	while (si.hasNext()) {
	    RouterSerializable h = (RouterSerializable)si.next();
	    // An interface handle survives only when pending and owned by a recovered service session.
	    if (!pending || !sessionKeys.contains(h)) {
		sessionStore.removeSessionData(h);
	    }
	}

	Iterator ps = sr.getProvisioningSets().iterator();
	while (ps.hasNext()) {
	    PcmmProvisioningSet pset = (PcmmProvisioningSet)ps.next();
	    // Provisioning sets belonging to a recovered session are left for that session's recovery;
	    // all others are applied with the false flag.
	    if (!pending || !psets.contains(pset)) {
		router.applyProvisioning(pset, false);
	    }
	}
	// prepareRecovery removes failed sessions from sessMap through its key iterator, so the thread
	// only receives usable sessions; if none remain its run loop exits at once and still calls
	// endSync.
	if (pending && !sessMap.isEmpty()) {
	    if (PcmmStateSynchronizer.debugLog.isActive()) {
		PcmmStateSynchronizer.debugLog.println(new StringBuffer("Start background ServiceSession recovery: number of sessions = ").append(sessMap.size()).toString());
	    }
	    recoveryThread = new ServiceSessionRecoveryThread(rt);
	    Iterator failed = recoveryThread.prepareRecovery(sessMap);
	    while (failed.hasNext()) {
	        ServiceSession ss = (ServiceSession)failed.next();
	        sessionStore.removeSessionData(ss.getStateHandle());
	    }
	    recoveryThread.start();
	}
	else {
	    // Without background work the sync opened in the constructor is closed here.
	    stateStore.endSync();
	}

	// Cleared after the thread is set up, so recoverPolicy finds no pending SAP from this point
	// on.
	sapStore.clearPending();
	sapRegistry.clear();

	if (PcmmStateSynchronizer.debugLog.isActive()) {
	    PcmmStateSynchronizer.debugLog.println("Synchronization done.");
	}
    }
    
    void restoreUserSessions() {
	if (PcmmStateSynchronizer.debugLog.isActive()) {
	    PcmmStateSynchronizer.debugLog.println("Start background UserSession restoration.");
	}
	sessionFactory.restore();
	if (PcmmStateSynchronizer.debugLog.isActive()) {
	    PcmmStateSynchronizer.debugLog.println("UserSession restoration done.");
	}
    }
    
    /**
     * Only signals the thread; it stops at its next loop check, after finishing the current pass.
     */
    void abortRecovery() {
	if (recoveryThread != null) {
	    if (PcmmStateSynchronizer.debugLog.isActive()) {
		PcmmStateSynchronizer.debugLog.println("Aborting background ServiceSession recovery.");
	    }
	    recoveryThread.requestStop();
	}
    }
    
    /**
     * Lets a caller force immediate recovery of one user's pending sessions, bypassing the retry
     * timer.
     */
    boolean recoverSession(UserSession us) {
	if (recoveryThread == null) {
	    return false;
	}
	return recoveryThread.recoverSession(us);
    }

    /**
     * Retries pending service sessions once a minute until every entry has been resolved or a stop
     * is requested, then ends the state store sync.
     */
    class ServiceSessionRecoveryThread extends Thread {
	private PcmmCopsHandler.SyncThread callback;
	/**
	 * Volatile because requestStop and the run loop execute on different threads.
	 */
	private volatile boolean stopRequested;
	/**
	 * Insertion-ordered map from UserSession to its UserRecoveryEntry; every access is
	 * synchronized on the map itself.
	 */
	private LinkedHashMap pendingEntries;
	
	public void run() {
	    final long WAITDELAY = 60000;
	    while (!stopRequested && !pendingEntries.isEmpty()) {
		//
		// Wait the default interval
		//
		synchronized (this) {
		    try {
			// Woken early by requestStop's notifyAll; an interrupt simply starts the next pass.
			wait(WAITDELAY);
		    } catch (InterruptedException ie) {}
		}
		// The map is copied and changed under its lock, but the lock is not held while recovering:
		// a user session's own recovery takes its lock and then this one.
		Object[] ures;
		synchronized (pendingEntries) {
		    ures = pendingEntries.values().toArray();
		}
		//
		// Iterate through all pending UserSessions and check for
		// additional state data
		//
		for (int k = 0; k < ures.length; k++) {
		    UserRecoveryEntry ure = (UserRecoveryEntry)ures[k];
		    UserSession us = ure.getUserSession();

		    try {
			//
			// Delete state instead of recovering it when logging out
			//
			recoverUserEntry(ure, us.isLoggingOut(), false);
		    }
		    catch (RouterException re) {
			//
			// abort the background recovery
			//
			if (PcmmStateSynchronizer.debugLog.isActive()) {
			    PcmmStateSynchronizer.debugLog.println("COPS connection has gone down, aborting recovery.");
			}
			// The rest of this snapshot is still processed; the while condition ends the loop
			// afterwards.
			stopRequested = true;
		    }
		    finally {
			// Runs even after an exception, so a user whose pending list became empty is dropped;
			// users with sessions left stay for the next pass.
			if (ure.getPending().isEmpty()) {
			    synchronized (pendingEntries) {
				pendingEntries.remove(us);
			    }
			}
		    }
		}
	    }
	    if (PcmmStateSynchronizer.debugLog.isActive()) {
	        PcmmStateSynchronizer.debugLog.println("Terminating recovery Thread.");
	    }
	    stateStore.endSync();
	}
	
	/**
	 * Sets the flag before notifying so the woken run loop sees it and exits without waiting the
	 * full interval.
	 */
	private final void requestStop() {
	    stopRequested = true;
	    synchronized (this) {
		notifyAll();
	    }
	}
	
	/**
	 * Uses logout false and ignores the stale timer; a RouterException is only logged and yields
	 * false.
	 */
	private final boolean recoverSession(UserSession us) {
	    boolean result = false;
	    try {
		UserRecoveryEntry ure;
		synchronized (pendingEntries) {
		    ure = (UserRecoveryEntry)pendingEntries.get(us);
		}
		result = recoverUserEntry(ure, false, true);
	    }
	    catch (RouterException re) {
		if (PcmmStateSynchronizer.debugLog.isActive()) {
		    PcmmStateSynchronizer.debugLog.println(new StringBuffer().append(re).toString());
		}
	    }
	    return result;
	}

	/**
	 * Builds one PendingSession per usable service session, groups them by UserSession into
	 * pendingEntries, and returns the sessions that could not be reissued so their stored data can
	 * be removed.
	 */
	private final Iterator prepareRecovery(Map sessions) {
		Map userSessions = new HashMap(0);
		Set failedSessions = new HashSet(0);
		
		Iterator entries = sessions.keySet().iterator();
		while (entries.hasNext()) {
			ServiceSession ss = (ServiceSession)entries.next();
			PendingSession ps = new PendingSession(ss);
			//
			// the lower 16 bits hold the router's application manager id,
			// the configured application type goes above them
			//
			long applicationType = (0xffff & PcmmStateSynchronizer.this.router.getApplicationTag());
			String aType = (String)ss.getService().getField("pcmmApplicationType", PcmmStateSynchronizer.this.router.getRouterName());
			if (aType != null) {
				try {
					applicationType = (applicationType | (Long.parseLong(aType) << 16));
				}
				catch (NumberFormatException nfe) {
					//
					// invalid number, don't include it
					//
				}
			}
			UserSession us = (UserSession)sessions.get(ss);
			InetAddress ia = us.getUserIp();
			if (ia == null) {
			//
			// no user address, don't reissue
			//
			entries.remove();
			failedSessions.add(ss);
			continue;
			}
			ProvisioningSet pset = ss.getProvisioningSet();
			if (pset instanceof PcmmProvisioningSet) {
				try {
					Iterator i = ((PcmmProvisioningSet)pset).getUnbuiltState().values().iterator();
					gates: while (i.hasNext()) {
						List l = (List)i.next();
						Iterator j = l.iterator();
						while (j.hasNext()) {
							Object o = j.next();
							if (o instanceof PcmmProvisioningId) {
								// Each content list is the GateID, ApplicationManagerID and
								// SubscriberID triple that retrieveGates and deleteGates later
								// send.
								List li = new ArrayList();
								li.add(((PcmmProvisioningId)o).getGateId());
								li.add(new ApplicationManagerID((int)applicationType));
								li.add(new SubscriberID(ia));
								ps.addContents(li);
								List pendings = null;
								if (userSessions.get(us) == null) {
									pendings = new ArrayList();
								}
								else {
								    pendings = (List)userSessions.get(us);
								}
								// The same PendingSession is reached once per gate, and this check
								// keeps it from appearing twice in the user's list.
								if (!pendings.contains(ps)) {
								    pendings.add(ps);
								}
								// Flags the user as having background recovery in progress;
								// recoverUserEntry clears it after a successful recovery.
								us.setBackgroundServiceSessionRecovery(true, sessionFactory);
								userSessions.put(us, pendings);
								continue;
							}
							//
							// unexpected state entry, don't reissue this session
							//
							failedSessions.add(ss);
							entries.remove();
							break gates;
						}
					}
					// Skips the non-PCMM failure below; a session already failed inside the loop
					// was added and removed there.
					continue;
				}
				catch (SMCException smce) {
					//
					// failed to process this session, don't reissue it
					//
					failedSessions.add(ss);
					entries.remove();
					continue;
				}
				catch (IllegalStateException ise) {
					//
					// failed to process this session, don't reissue it
					//
					failedSessions.add(ss);
					entries.remove();
					continue;				
				}
			}
			//
			// it was not a pcmmProvisioningSet, just fail
			//
			failedSessions.add(ss);
			entries.remove();
		}
		// Entries are created only after all sessions are examined, because one user may own
		// several service sessions.
		Iterator userRecoveryEntries = userSessions.entrySet().iterator();
		while (userRecoveryEntries.hasNext()) {
			Map.Entry entry = (Map.Entry) userRecoveryEntries.next();
			UserRecoveryEntry ure = new UserRecoveryEntry((UserSession)entry.getKey(), (List)entry.getValue());
			pendingEntries.put(ure.getUserSession(), ure);
		}
		return failedSessions.iterator();
	}

	/**
	 * Returns true if at least one session of the entry was recovered. A session is retried only
	 * when stale unless ignoreTimer is set, and a RouterException with code 3 aborts the whole
	 * entry.
	 */
	private final boolean recoverUserEntry(UserRecoveryEntry ure, boolean logout, boolean ignoreTimer) throws RouterException {
	    boolean success = false;
		Iterator pendings = ure.getPending().iterator();
		while (pendings.hasNext()) {
			PendingSession ps = (PendingSession) pendings.next();
			final ServiceSession ss = ps.getSession();
			// Because lastAttempt is set when the PendingSession is created and on every gate
			// request, each attempt waits a full request timeout after the previous one.
			if (!ignoreTimer && !ps.isStale(PcmmStateSynchronizer.this.router.getConnector().getRequestTimeout())) {
				//
				// not due for another attempt yet
				//
				continue;
			}
			boolean cleanupUs = logout;
			boolean cleanupState = logout;
			List contents = ps.getContents();
			if (!logout) {
				//
				// refresh polling for the gates and drop gates reporting an error
				//
				boolean stateOk = false;
				Iterator i = contents.iterator();
				while (i.hasNext()) {
					final List gateIdList = (List) i.next();
					try {
						// A null result means the gate is known, and its response map is merged
						// into the state store.
						final PcmmResponse response = this.callback.retrieveGates(gateIdList);
						if (response.getResult() == null) {
							//
							// sync the state
							//
							PcmmStateSynchronizer.this.stateStore.syncObject((MultiMap) response.getResponseMap());
							stateOk = true;
							continue;
						}
						// Gates answering code 2 or any code other than 18 are dropped from this
						// session's contents; code 18 leaves the gate in place and stops the loop
						// with stateOk false.
						if (response.getResult().getErrorCode() == 2) {
							i.remove();
							continue;
						}
						if (response.getResult().getErrorCode() != 18) {
							i.remove();
							continue;
						}
						stateOk = false;
					}
					catch (COPSTransportException cte) {
						// Transport failures are mapped to code 6, which does not match the code 3
						// test below and so reaches the caller.
						throw new RouterException("", 6);				
					}
					catch (RouterException re) {
						// Code 3 propagates; other router errors end this attempt and leave the
						// session pending.
						if (re.getErrorCode() == 3) {
							throw re;
						}
						stateOk = false;
					}
					finally {
						// Runs on every path, including the continue statements, so each gate
						// request resets the retry timer.
						ps.touch();
					}
					//
					// stop at the first gate that could not be recovered
					//
					break;
				}
				// Reached with true only when the last gate examined was synced; the session then
				// leaves the pending list whatever the outcome.
				if (stateOk) {
					try {
					    if (PcmmStateSynchronizer.this.sessionFactory.recoverServiceSession(ss, PcmmStateSynchronizer.this.stateStore, ure.getUserSession())) {
							success = true;
							ure.getUserSession().setBackgroundServiceSessionRecovery(false, null);
						}
						else {
							//
							// failed to recover this one, remove it
							//
							cleanupUs = true;
							cleanupState = true;
						}
					}
					catch (IllegalStateException ise) {
						//
						// problem during recovery, lets get rid of this
						//
						cleanupUs = true;
						cleanupState = true;
					}
					finally {
						//
						// no further attempts for this session
						//
						pendings.remove();
					}
				}
			}
			//   
			// check the router connection
			//
			PcmmCopsHandler active = PcmmStateSynchronizer.this.router.getActiveConnection();
			// Checked after every attempted session, even a successful one, so a lost connection
			// surfaces as code 3 and stops the run loop.
			if (active == null || active.getClientHandle() == null) {
				throw new RouterException("", 3);
			}
			//
			// cleanup after a failed recovery
			//
			if (cleanupUs) {
				try {
					PcmmStateSynchronizer.this.sessionStore.removeSessionData(ss.getStateHandle());
				}
				catch (RouterException re) {
					PcmmStateSynchronizer.infoLog.println(new StringBuffer("Failed to discard ServiceSession from the SessionStore: ").append(ss).toString());
				}
			}
			// Gate deletion is best effort: failures are logged per GateID and do not stop
			// deleting the remaining lists.
			if (cleanupState) {
				//
				// remove the associated state
				//
				Iterator i = contents.iterator();
				while (i.hasNext()) {
					final List gateIdList = (List) i.next();
					if (!deleteGates(gateIdList)) {
						// dump failed gates
						final Iterator c = gateIdList.iterator();
						while (c.hasNext()) {
							final PCMMContent pcmmContent = (PCMMContent) c.next();
							if (pcmmContent instanceof GateID) {
								PcmmStateSynchronizer.infoLog.println(new StringBuffer("Failed to delete a gate: ").append((GateID)pcmmContent).toString());
							}
						}
					}
				}
			}
		}
		return success;
	}

	/**
	 * Sends a copy of the gate list and reports only whether the call completed without a
	 * transport or router exception.
	 */
	private final boolean deleteGates(final Collection gateIdList) {
		boolean result = false;
		try {
			final List l = new ArrayList();
			l.addAll(gateIdList);
			this.callback.deleteGates(l);
			result = true;
		}
		catch (COPSTransportException cte) {
			// connection went down
		}
		catch (RouterException re) {
		}
		return result;
	}

	/**
	 * Gives the thread a clear stop flag and an empty map; called only from the constructor.
	 */
	private final void reset() {
	    stopRequested = false;
	    pendingEntries = new LinkedHashMap();
	}

	private ServiceSessionRecoveryThread(PcmmCopsHandler.SyncThread rt) {
	    reset();
	    setName("Pcmm-RecoverServiceSessionThread");
	    callback = rt;
	}
    }

    /**
     * Pairs a user with the PendingSessions still awaiting recovery; the list is the same one
     * prepareRecovery built, and recoverUserEntry removes from it.
     */
    private class UserRecoveryEntry {
	private UserSession userSession;
	private List pending;
	
	private final UserSession getUserSession() {
	    return userSession;
	}
	
	private final List getPending() {
	    return pending;
	}
	
	private UserRecoveryEntry(UserSession us, List p) {
	    userSession = us;
	    pending = p;
	}
    }
    
    /**
     * Tracks one service session's gate content lists and when it was last attempted.
     */
    private class PendingSession {
    	private ServiceSession session;
    	/* list of lists of pcmmContent */
    	private List contentLists;
    	/**
    	 * Milliseconds from System.currentTimeMillis.
    	 */
    	private long lastAttempt;
    	
    	private final void addContents(final List l) {
    		contentLists.add(l);
    	}
    	
    	private final List getContents() {
    		return contentLists;
    	}

    	private final ServiceSession getSession() {
    		return session;
    	}

		/**
		 * Strictly greater: with a timeout of 5000 and a last attempt at 1000, the session is
		 * stale from 6001 on.
		 */
		private final boolean isStale(final int idleTimeout) {
			boolean result = false;
			if (System.currentTimeMillis() - lastAttempt > idleTimeout) {
				result = true;
			}
			return result;
		}

		private final void touch() {
			lastAttempt = System.currentTimeMillis();			
		}
		
		private final void reset() {
			contentLists = new ArrayList(0);
		}
		
		/**
		 * touch here defers the first background attempt by one request timeout.
		 */
		private PendingSession(final ServiceSession s) {
			reset();
			session = s;
			touch();
		}
    }
    
    PcmmStateSynchronizer(PcmmRouterDriver router, PcmmSAPRegistry registry, PcmmSAPManager sapStore, PcmmSessionManager ss, PcmmProcessorManager st, SessionFactory sessionFactory) {
	this.router = router;
	this.sapRegistry = registry;
	this.sapStore = sapStore;
	this.sessionStore = ss;
	this.stateStore = st;
	this.sessionFactory = sessionFactory;
	// Paired with endSync in synchronize or at the end of the recovery thread.
	this.stateStore.startSync();
    }
}
