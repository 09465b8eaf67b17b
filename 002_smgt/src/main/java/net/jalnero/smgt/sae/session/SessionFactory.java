/*
 * Rebuilds one router's sessions from serialized records, in a fixed call order. restoreSession
 * and restoreSessionRange each take one record, decode it, and file it by type into user, service
 * or interface maps keyed by its state handle, skipping repeated session ids. finishRecover then
 * links interface sessions to activation points, user sessions to PAPs, and service sessions to
 * users and to the sessions they wrap. It also registers licenses, hands the surviving users to
 * UserManager and returns the SessionRegistry of handles to discard. restore queues the users for
 * background restoration, onUserRestored counts completions, shutdown can end the phase early, and
 * the counters feed getRecoveryStatistics.
 */
package net.jalnero.smgt.sae.session;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPInputStream;

import net.jalnero.smgt.exception.SMCException;
import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.lib.util.OptimizedObjectInputStream;
import net.jalnero.smgt.policy.meta.RouterInfoImpl;
import net.jalnero.smgt.policy.po.PORetriever;
import net.jalnero.smgt.policy.po.ProvisioningSet;
import net.jalnero.smgt.sae.Main;
import net.jalnero.smgt.sae.plugin.TrackingPluginEventPublisher;
import net.jalnero.smgt.sae.router.DefaultLci;
import net.jalnero.smgt.sae.router.InterfaceSession;
import net.jalnero.smgt.sae.router.InterfaceTrackingEvent;
import net.jalnero.smgt.sae.router.RouterDriver;
import net.jalnero.smgt.sae.router.RouterException;
import net.jalnero.smgt.sae.router.RouterRegistry;
import net.jalnero.smgt.sae.router.RouterSerializable;
import net.jalnero.smgt.sae.router.RouterStateHolder;
import net.jalnero.smgt.sae.router.SapLciBinding;
import net.jalnero.smgt.sae.router.ServiceActivationPoint;
import net.jalnero.smgt.sae.service.ServiceManager;
import net.jalnero.smgt.sae.user.UserManager;
import net.jalnero.smgt.sae.util.SSG_Exception;

/**
 * Most maps are released at the end of finishRecover or restore, so calls must follow the order
 * restoreSession, then finishRecover, then restore.
 */
public class SessionFactory {
	/** The Debug Log */
	private final static LogWriter debugLog = LogWriter.getLogWriter(
	"SessionFactory", (byte) 10);
	 /** The Info Log */
	private final static LogWriter infoLog = LogWriter.getLogWriter(
	 "SessionFactory", (byte) 20);
	 /** The Error Log */
	private final static LogWriter errorLog = LogWriter.getLogWriter(
	 "SessionFactory", (byte) 50);

	/**
	 * Recovered user sessions keyed by their RouterSerializable state handle; restore queues them
	 * and then sets this field to null.
	 */
	private Map userSessions;

	/**
	 * Recovered service sessions keyed by state handle; relinkWrappedSession looks up wrapped
	 * targets here.
	 */
	private Map serviceSessions;

	/**
	 * Interface sessions keyed by state handle; getRecoveredInterfaceSession checks that this is
	 * null to know finishRecover has run.
	 */
	private Map interfaceSessions;

	/**
	 * The same interface sessions keyed by interface name; a later record with an equal name
	 * replaces the earlier entry, so removals first check identity.
	 */
	private Map interfaceSessionsByName;

	/**
	 * Collects handles and provisioning sets of sessions that failed recovery; finishRecover
	 * returns it and keeps no reference.
	 */
	private SessionRegistry sessionCleaner;

	/**
	 * Maps a new state handle to the RouterStateHolder that must take it; finishRecover drains it
	 * in two passes.
	 */
	private Map pendingSessions;

	/**
	 * Session ids already accepted by restoreSessionRange, shared by user, service and interface
	 * records, so a repeated id is skipped whatever its type.
	 */
	private Set radiusSessionIds;

	private RouterDriver router;

	/**
	 * Background restores whose callback carried a non-null session.
	 */
	private int backgroundRestoredCount;

	/**
	 * Millisecond timestamps; -1 means not yet, which the getters turn into text.
	 */
	private long restoreStartTime;

	private long restoreEndTime;

	/**
	 * Set from map sizes near the end of finishRecover; recoveredUserCount is lowered when
	 * UserManager rejects a session.
	 */
	private int recoveredUserCount;

	private int recoveredServiceCount;
	
	private int recoveredInterfaceCount;
	
	/**
	 * Grows each time a session is queued on the cleaner as invalid.
	 */
	private int invalidUserCount;

	private int invalidServiceCount;
	
	private int invalidInterfaceCount;
	
	/**
	 * Read and written under this object's lock; once set, restore returns 0 without queueing
	 * anything.
	 */
	private boolean shutDown;

	/**
	 * Set by restore under the lock, telling shutdown that the restore path will stop user
	 * restoration itself.
	 */
	private boolean backgroundRestoreStarted;

	/**
	 * Starts at -1 so isRestoreComplete is false before restore; restore sets it to the queued
	 * count and each onUserRestored call lowers it.
	 */
	private int pendingUserRestores;

	/**
	 * Decodes a whole array; the array must hold at least two bytes for the header check.
	 */
	public void restoreSession(RouterSerializable stateHandle, byte [] state)
	    throws IOException, ClassNotFoundException {
	    
	    restoreSessionRange(stateHandle, state, 0, state.length);
	}
	
	/**
	 * Deserializes state[offset, offset + length) into a RouterStateHolder, tags it with
	 * stateHandle and files it by type; a read failure or an unknown type queues the handle on the
	 * cleaner and throws.
	 */
	public void restoreSessionRange(RouterSerializable stateHandle, byte [] state, 
	                                int offset, int length)
	    throws IOException, ClassNotFoundException {
	    
		// The first two bytes are combined low byte first; a gzip stream begins with 0x1F, 0x8B,
		// giving 0x1F + (0x8B << 8) = 0x8B1F, so both compressed and plain records are read.
		int b1 = ((int) state[offset]) & 0xFF;
		int b2 = ((int) state[offset + 1]) & 0xFF;
		int magic0 = b1 + (b2 << 8);
		ByteArrayInputStream sourceStream = new ByteArrayInputStream(state,
		    offset, length);
		OptimizedObjectInputStream source = null;
		if (magic0 == 0x8B1F) {
			source = new OptimizedObjectInputStream(new GZIPInputStream(
							sourceStream));
		} else {
			source = new OptimizedObjectInputStream(sourceStream);
		}

		RouterStateHolder sessionState = null;
		// On a read failure the handle is still queued for cleanup before the exception
		// propagates.
		try {
			sessionState = (RouterStateHolder) source.readObject();
		} catch (ClassNotFoundException e) {
			sessionCleaner.addRouterInterface(stateHandle);
			throw e;
		} catch (IOException e) {
			sessionCleaner.addRouterInterface(stateHandle);
			throw e;
		}
		// The handle is set before filing so later passes can queue cleanup through
		// getStateHandle.
		sessionState.setStateHandle(stateHandle);

		if (sessionState instanceof UserSession) {
			UserSession userSession = (UserSession) sessionState;
			// A repeated id returns silently: the duplicate is neither stored nor queued on the
			// cleaner.
			if (radiusSessionIds.contains(userSession.getRadiusSessionId())) {
				return;
			}
			userSessions.put(stateHandle, sessionState);
			radiusSessionIds.add(userSession.getRadiusSessionId());
		} else if (sessionState instanceof ServiceSession) {
			ServiceSession serviceSession = (ServiceSession) sessionState;
			if (radiusSessionIds.contains(serviceSession.getRadiusSessionId())) {
				return;
			}
			serviceSessions.put(stateHandle, sessionState);
			radiusSessionIds.add(serviceSession.getRadiusSessionId());
		} else if (sessionState instanceof InterfaceSession) {
			InterfaceSession intSession = (InterfaceSession) sessionState;
			// Interface records use getSessionId rather than getRadiusSessionId but share the same
			// id set.
			if (radiusSessionIds.contains(intSession.getSessionId())) 
			{
				return;
			}
			// The stored state is bound to the current router's name before it is indexed.
			intSession.setRouterName(router.getRouterName());
			interfaceSessions.put(stateHandle, sessionState);
			interfaceSessionsByName.put(intSession.getInterfaceName(), intSession);
			radiusSessionIds.add(intSession.getSessionId());
		} else {
			// Any other RouterStateHolder type is treated as invalid data.
			sessionCleaner.addRouterInterface(stateHandle);
			throw new IOException("Invalid data recovered: {" + sessionState
			    + '}');
		}
	}

	/**
	 * Usable only after finishRecover and before restore; each check relies on a map having been
	 * set to null.
	 */
	public InterfaceSession getRecoveredInterfaceSession(String interfaceName) {
	    
	    if (interfaceSessions != null) {
	        throw new AssertionError("getRecoveredInterfaceSession" +
	                                 " should only be called after finishRecover" +
	                                 " method.");
	    }
	    if (interfaceSessionsByName == null) {
	        throw new AssertionError("getRecoveredInterfaceSession" +
                                     " should be called before restore method.");
	    } 
	    // Returns null when no surviving interface session has that name, including ones dropped
	    // by finishRecover.
	    return (InterfaceSession) interfaceSessionsByName.get(interfaceName);
	}
	
	/**
	 * Runs after all restoreSession calls and rebuilds links in dependency order: interfaces,
	 * users, services, then wrapped services. It then fixes pending handles and hands users to
	 * UserManager. Failures at each stage are queued on the registry and counted as invalid rather
	 * than thrown.
	 */
	public SessionRegistry finishRecover(PORetriever poRetriever) {
	    infoLog.println("Recovering interface sessions");

		Collection activeInterfaceSessions = interfaceSessions.values();
		Iterator it = activeInterfaceSessions.iterator();
		while (it.hasNext()) {
			InterfaceSession session = (InterfaceSession) it.next();
			String interfaceName = session.getInterfaceName();
			try {
				// An interface session survives only if the router still has an activation point
				// with its name; it is then initialised with that point's policies and attached
				// both ways.
				ServiceActivationPoint sap = router.getSAPByName(interfaceName);
				if (sap != null) {
					poRetriever.setContext(sap);
					session.init(poRetriever, new RouterInfoImpl(
					    router.getRouterInfo(), sap.getInterfaceCapabilities()));
					sap.setInterfaceSession(session);
					router.addSession(session);
				} else {
					infoLog.println( "cannot restore default policies for: "
								 + interfaceName  +" [Cannot find SAP]" );
					// Removal goes through the iterator so the values view of interfaceSessions
					// stays consistent while looping.
					sessionCleaner.addRouterInterface(session.getStateHandle());
					invalidInterfaceCount++;
					it.remove();
					// The by-name entry is removed only if it refers to this very session, since a
					// later record with the same name may own it.
					if (interfaceSessionsByName.get(interfaceName) == session) interfaceSessionsByName.remove(interfaceName);
					// Stop-tracking goes to both the global registry publisher and the router's
					// own publisher, which the cast requires to be a TrackingPluginEventPublisher.
					InterfaceTrackingEvent stopTrackingEvent = new InterfaceTrackingEvent(
							null, session, router.getRouterType() );
					RouterRegistry routerRegistry =  RouterRegistry.getInstance();
			    	routerRegistry.getTrackingEventPublisher().publishStopTrackingEvent( stopTrackingEvent );
			    	TrackingPluginEventPublisher trackingPEP =(TrackingPluginEventPublisher)router.getTrackingEventPublisher();
		    		trackingPEP.publishStopTrackingEvent( stopTrackingEvent);
                }
			} catch (SMCException e) {
			    // A policy failure drops the session the same way as a missing SAP, but publishes
			    // no stop-tracking event.
			    errorLog.println( "cannot restore default policies for: "
                        + interfaceName + " [" + e + ']'); 
			    sessionCleaner.addRouterInterface(session.getStateHandle());
				invalidInterfaceCount++;
				it.remove();
				if (interfaceSessionsByName.get(interfaceName) == session) interfaceSessionsByName.remove(interfaceName);
			}
		}

		infoLog.println("Recovering user sessions");

		// Dropped users are kept here so service sessions can still find their user, and so
		// router-side state is removed in one sweep at the end.
		Map tempWrapperUsers = new HashMap();

		Collection activeUserSessions = userSessions.values();
		it = activeUserSessions.iterator();
		while (it.hasNext()) {
			UserSession userSession = (UserSession) it.next();
			// Each user must map to a PAP the router still knows, looked up by the stored PAP id.
			SapLciBinding pap = router.getPAP(userSession.getPAPId());
			//If a PAP was not recovered, check if this is an 
			//Assigned IP session.  If so, re-login the user session
			//with the given Assigned IP.
			if(pap == null && userSession.getPAPId().startsWith("aip&")){
				if (debugLog.isActive())
					debugLog.println("Recreating a PAP for Assigned IP session " + userSession.getPAPId());
				// The virtual router name is the text after '@' up to an optional '#', and the
				// text after '#' is the session id. Example: 'aip&x@vr1#42' gives vrIndex 5,
				// sessionIdIndex 9, vRouterName 'vr1' and sessionId '42'; 'aip&x@vr1' gives 'vr1'
				// and a null sessionId.
				int vrIndex = userSession.getPAPId().indexOf("@");
				int sessionIdIndex = userSession.getPAPId().indexOf("#", vrIndex);
				String vRouterName, sessionId = null;
				 
				if(sessionIdIndex != -1){
					vRouterName = userSession.getPAPId().substring(vrIndex+1, sessionIdIndex);
					sessionId = userSession.getPAPId().substring(sessionIdIndex+1);
				}else{
					vRouterName = userSession.getPAPId().substring(vrIndex+1);
				}
				//Create a new Lci object for this user and try to log him in
				DefaultLci newLci = new DefaultLci(vRouterName, userSession.getUserIp(), sessionId);
				ServiceActivationPoint sap = router.getSAP(vRouterName, userSession.getUserIp());
				// With a SAP found, the same UserSession object is logged in again and stays in
				// userSessions; if it still has no PAP at the final cleanup pass, that pass drops
				// it.
				if(sap != null){
					UserSessionLoginHandler loginHandler = new UserSessionLoginHandler(userSession);
					try {
						//Try to log the user back in, using the same UserSession object
						router.loginExternal(newLci, sap, loginHandler);
						
					} catch (SessionException e) {
						// A failed re-login is only logged here; the later PAP checks decide the
						// session's fate.
						errorLog.println("Could not login Assigned IP session: " +
								e);
					}
				} else {
					errorLog.println("Could not recover Assigned IP session " + 
							vRouterName);
					sessionCleaner.addRouterInterface(userSession.getStateHandle());
					invalidUserCount++;
					tempWrapperUsers.put(userSession.getStateHandle(), userSession);
					it.remove();
				}
				// Assigned IP sessions skip the PAP handling below.
				continue;
			}else if (pap != null) {
				if (debugLog.isActive()) {
					debugLog.println("Retrieved PAP " + 
										pap + "for user: " + 
										userSession.getStateHandle());
				}
				// Binding the PAP is what keeps the user valid for the service pass and the final
				// cleanup pass.
				userSession.setPAP(pap);
			} else {
				infoLog.println("Could not recover user session for PAP " +
									userSession.getPAPId());
				sessionCleaner.addRouterInterface(userSession.getStateHandle());
				invalidUserCount++;
				tempWrapperUsers.put(userSession.getStateHandle(), userSession);
				it.remove();
			}
		}

		infoLog.println("Recovering service sessions");

		Set wrappedServices = new HashSet();

		// Counts service sessions that need a license; it is lowered later for orphans and sent to
		// the license manager in one call.
		int licensesCount = 0;
		it = serviceSessions.values().iterator();
		while (it.hasNext()) {
			ServiceSession serviceSession = (ServiceSession) it.next();
			RouterSerializable userSessionHandle = serviceSession
			    .getUserStateHandle();
			UserSession userSession = (UserSession) userSessions
			    .get(userSessionHandle);
			// A service whose user was dropped or has no PAP is removed from the router with the
			// user found in tempWrapperUsers, which may be null, and its handle is queued for
			// cleanup.
			if (userSession == null || userSession.getPAP() == null) {
				if (userSession == null) {
					userSession = (UserSession) tempWrapperUsers
					    .get(userSessionHandle);
				}
				serviceSession.remove(userSession, router.getRouterName(),
				    null);
				sessionCleaner.addRouterInterface(serviceSession
				    .getStateHandle());
				invalidServiceCount++;
				if (debugLog.isActive()) {
					debugLog
					    .println("Could not restore service session: no user session");
				}
				continue;
			}

			// Captured before init so the catch block can put the original provisioning set back
			// if init or registration fails partway.
			ProvisioningSet provisioningSet = serviceSession
			    .getProvisioningSet();
			try {
				if (debugLog.isActive()) {
					debugLog.println("Relinking service session: " +
										serviceSession.getQualifiedSessionName() +
										"with user session: " 					+ 
										userSessionHandle);
				}
				// The PORetriever is pointed at the user's SAP so that policies resolve against
				// that access point.
				poRetriever.setContext(userSession.getPAP().getSap());
				serviceSession.init(userSession, poRetriever, new RouterInfoImpl(
				    router.getRouterInfo(), userSession.getPAP().getSap()
				        .getInterfaceCapabilities()));
				router.addSession( serviceSession );
				// Wrapped sessions are not added to the user; they are collected so the relink
				// pass can match them to the sessions that wrap them.
				if (!serviceSession.isWrapped()) {
					userSession.addServiceSession(serviceSession);
				} else {
					wrappedServices.add(serviceSession);
				}
				// A zombie session stays registered with the router but leaves the map, so it is
				// neither counted as recovered nor given a license.
				if (serviceSession.isZombie()) {
					it.remove();
				} else if (serviceSession.isLicenseRequired()) {
					licensesCount++;
				}
			} catch (Exception e) {
				if (debugLog.isActive()) {
					debugLog.println("cannot restore service session: " + e, e);
				}
				// Any failure undoes the session: it leaves the map and the router, and its
				// current provisioning set is queued for cleanup. For unwrapped sessions, the
				// saved set is put back and the session-to-user pair is recorded on the cleaner.
				it.remove();
				serviceSession.remove(userSession, router.getRouterName(), null);
				sessionCleaner.addRouterInterface(serviceSession
				    .getStateHandle());
				invalidServiceCount++;
				ProvisioningSet ps = serviceSession.getProvisioningSet();
				if( ps != null ) {
				    sessionCleaner.addProvisioningSet( ps );
				}
				if (!serviceSession.isWrapped()) {
					serviceSession.setProvisioningSet(provisioningSet);
					sessionCleaner.putUserSession(serviceSession, userSession);
				}
			}
		}

		infoLog.println("Relinking wrapped service sessions");

		// Each service session attached to a user is checked for its wrapped target; those whose
		// chain cannot be resolved are detached from the user.
		Iterator usersIterator = userSessions.values().iterator();
		while (usersIterator.hasNext()) {
			UserSession userSession = (UserSession) usersIterator.next();
			// This local iterator hides the serviceSessions field inside the loop;
			// relinkWrappedSession still uses the field.
			Iterator serviceSessions = userSession.getServiceSessions()
			    .iterator();
			while (serviceSessions.hasNext()) {
				ServiceSession serviceSession = (ServiceSession) serviceSessions
				    .next();
				if (!relinkWrappedSession(serviceSession, wrappedServices)) {
					serviceSessions.remove();
					if (debugLog.isActive()) {
						debugLog
						    .println("removed service session from its user session: " +
						        serviceSession +
						        ", " + userSession );
					}
				}
			}
		}

		// Wrapped sessions still in the set were claimed by no wrapper and are treated as orphans.
		// Only if remove finds one still in serviceSessions is it queued for cleanup and its
		// license taken off the count.
		Iterator it2 = wrappedServices.iterator();
		while (it2.hasNext()) {
			ServiceSession session = (ServiceSession) it2.next();
			if (serviceSessions.remove(session.getStateHandle()) != null) {
				errorLog.println("Remove orphan service session: (" +
										session + ')'); 
				sessionCleaner.addRouterInterface(session.getStateHandle());
				invalidServiceCount++;
				ProvisioningSet ps = session.getProvisioningSet();
				if (ps != null) {
					sessionCleaner.addProvisioningSet(ps);
				}
				if (session.isLicenseRequired()) {
					licensesCount--;
				}
			}
		}
		
		//Registering Licenses.
		infoLog.println( "Number of Service Sessions recovered: " + 
		        serviceSessions.size() +
		        " Number of Licenses: " +
		        licensesCount);
		// All licenses are requested in a single call; a refusal is only logged and recovery
		// continues.
		if (!Main.getLicMgr().newServiceSession( router.getRouterName(), 
				licensesCount, true)) {
			errorLog.println("Could not obtain the license from the server.");
		}

		// Clean up invalid user sessions
		it = userSessions.values().iterator();
		// Final check: any user still without a PAP, including an Assigned IP session whose
		// re-login left it unset, is dropped and queued for router-side removal.
		while (it.hasNext()) {
			UserSession session = (UserSession) it.next();
			if (session.getPAP() == null) {
				sessionCleaner.addRouterInterface(session.getStateHandle());
				++invalidUserCount;
				tempWrapperUsers.put(session.getStateHandle(), session);
				it.remove();
			}
		}

		// First pass: entries whose old handle is already queued for cleanup are discarded, and
		// other non-wrapper holders get their new handle. WrapperServiceSession entries stay in
		// the map.
		Iterator it3 = pendingSessions.entrySet().iterator();
		while (it3.hasNext()) {
			Map.Entry entry = (Map.Entry) it3.next();
			RouterStateHolder stateHolder = (RouterStateHolder) entry.getValue();
			RouterSerializable oldHandle = stateHolder.getStateHandle();

			if (sessionCleaner.containsRouterInterface(oldHandle)) {
				it3.remove();
			} else {
				RouterSerializable newHandle = (RouterSerializable) entry.getKey();
				if (stateHolder instanceof WrapperServiceSession) {
					// Wrapper sessions are left for the second pass below.
					continue;
				} else {
					try {
						stateHolder.updateStateHandle(newHandle);
					} catch (RouterException re) {
						LogWriter logger;
	                    // Error code 9 is logged at debug level and any other code at error level;
	                    // either way the entry is removed.
	                    if (re.getErrorCode() == 9) {
	                        logger = debugLog;
	                    } else {
	                        logger = errorLog;
	                    }
	                    logger.println(
	                        "Failed to update StateHandle " + newHandle +
	                        " for session " + stateHolder
	                   );
					}
				}
				it3.remove();
			}
		}

		// Second pass: only wrapper entries remain, so every non-wrapper holder has its new handle
		// before any wrapper is updated.
		Iterator it1 = pendingSessions.entrySet().iterator();
		while (it1.hasNext()) {
			Map.Entry entry = (Map.Entry) it1.next();
			RouterStateHolder stateHolder = (RouterStateHolder) entry.getValue();
			RouterSerializable newHandle = (RouterSerializable) entry.getKey();

			try {
				stateHolder.updateStateHandle(newHandle);
			} catch (RouterException e1) {
				LogWriter logger;
				if (e1.getErrorCode() == 9) {
				    logger = debugLog;
				} else {
				    logger = errorLog;
				}
				logger.println("Failed to update StateHandle " + newHandle +
							" for session " + stateHolder);
			}
			it1.remove();
		} 
		
		// Counts are taken after all removals, so they reflect sessions that survived every stage.
		recoveredUserCount = userSessions.size();
		recoveredServiceCount = serviceSessions.size();
		recoveredInterfaceCount = interfaceSessions.size();
		
		infoLog.println( "Recovered " + recoveredInterfaceCount +
                " interface sessions, " + 
                recoveredUserCount + 
                " user sessions, " +
				recoveredServiceCount +
                " service sessions");

		// Garbage collection
		serviceSessions = null;
		// With these maps released, restoreSessionRange can no longer be used, and the null
		// interfaceSessions opens getRecoveredInterfaceSession.
		interfaceSessions = null;
		radiusSessionIds = null; 
		pendingSessions = null;

		// Add incomplete sessions to UserManager,
		UserManager manager = UserManager.getInstance();
		// Add sessions to UserManager,
		it1 = userSessions.values().iterator();
		// A user that UserManager rejects becomes invalid, and the recovered count drops with it,
		// keeping recoveredUserCount equal to userSessions.size() for restore.
		while (it1.hasNext()) {
			UserSession session = (UserSession) it1.next();
			try {
				manager.addIncomplete(session);
			} catch (SSG_Exception e) {
				sessionCleaner.addRouterInterface(session.getStateHandle());
				++invalidUserCount;
				--recoveredUserCount;
				tempWrapperUsers.put(session.getStateHandle(), session);
				it1.remove();
			}
		}
		

		// Remove bad sessions from the router
		it1 = tempWrapperUsers.values().iterator();
		// Router-side state of every dropped user is removed only now, after the service pass has
		// used these entries.
		while (it1.hasNext()) {
			UserSession session = (UserSession) it1.next();
			session.remove(router.getRouterName());
		} 
		
		// The field is null afterwards, so finishRecover works only once.
		SessionRegistry retval = sessionCleaner;
		sessionCleaner = null;
		
		return retval; 
	}

	/**
	 * Invoked to restore user sessions in background.
	 * @return number of user sessions to be restored
	 */
	public int restore() {
		// Shares the lock with shutdown: either shutdown sees the started flag and leaves stopping
		// to this path, or this path sees shutDown and returns 0.
		synchronized (this) {
			if (shutDown) {
				return 0;
			}
			backgroundRestoreStarted = true;
		}
		// From here, getRecoveredInterfaceSession throws.
		interfaceSessionsByName = null;
		if (debugLog.isActive()) {
			debugLog.println("restore()");
		}

		UserManager manager = UserManager.getInstance();

		restoreStartTime = System.currentTimeMillis();
		// Each queued user should lead to one onUserRestored call. Example: with 3 users queued,
		// three callbacks take the counter from 3 to 0 and record the end time.
		pendingUserRestores = userSessions.size();
		Collection col = userSessions.values();
		Iterator it = col.iterator();
		while (it.hasNext()) {
			UserSession session = (UserSession) it.next();
			manager.addUserToRestore(session, this);
		}
		// The factory drops its reference to the user map once every session is queued.
		userSessions = null;

		// With nothing queued no callback will arrive, so the end time and the stop are done here.
		if (recoveredUserCount == 0) {
			restoreEndTime = System.currentTimeMillis();
			UserManager.getInstance().stopUserRestoration();
		}

		return recoveredUserCount;
	}

	/**
	 * Each call counts one queued user as finished; a null session counts as finished but not as
	 * restored.
	 */
	synchronized void onUserRestored(UserSession session) {
		if (session != null) {
			backgroundRestoredCount++;
		}
		pendingUserRestores--;

		if (pendingUserRestores == 0) {
			restoreEndTime = System.currentTimeMillis();
			UserManager.getInstance().stopUserRestoration();
		}
	}

	/**
	 * Only the first call acts; if background restore never began, the restoration phase started
	 * by the constructor is stopped here.
	 */
	public synchronized void shutdown() {
		if (shutDown) {
			return;
		}

		if (debugLog.isActive()) {
			debugLog.println("shutdown()");
		}
		shutDown = true;

		if (!backgroundRestoreStarted) {
			UserManager.getInstance().stopUserRestoration();
		}
	}

	/**
	 * Builds a fresh map of labelled values: the times are strings from the getters, the router
	 * name is a String and the rest are Integer objects.
	 */
	public Map getRecoveryStatistics() {
		Map stats = new HashMap();
		stats.put("Number recovered user sessions", new Integer(
		    recoveredUserCount));
		stats.put("Number recovered service sessions", new Integer(
		    recoveredServiceCount));
		stats.put("Number recovered interface sessions", new Integer(
		        recoveredInterfaceCount));
		stats.put("Number invalid user sessions", new Integer(invalidUserCount));
		stats.put("Number invalid service sessions", new Integer(
		    invalidServiceCount));
		stats.put("Number invalid interface sessions", new Integer(
                invalidInterfaceCount));
		stats.put("Background restoration start time", getRestoreStartTime());
		stats.put("Background restoration end time", getRestoreEndTime());
		stats.put("Number user sessions restored in background ",
		    new Integer(backgroundRestoredCount));
		stats.put("Router name", router.getRouterName());
		return stats;
	}

	/**
	 * True only when pendingUserRestores is exactly 0; the initial -1 keeps it false before
	 * restore.
	 */
	public synchronized boolean isRestoreComplete() {
		boolean res = false;
		if (pendingUserRestores == 0) {
			res = true;
		}
		return res;
	}

	/**
	 * Returns whether the session's wrapped chain is linked, linking the target's own chain first.
	 * Example: A wraps B, which wraps C; C has no wrapped handle and returns true, B links to C
	 * and C leaves the set, then A links to B and B leaves the set.
	 */
	private final boolean relinkWrappedSession(ServiceSession serviceSession,
	    Set wrappedServices) {
		RouterSerializable wrappedHandle = serviceSession
		    .getWrappedSessionHandle();
		if (wrappedHandle != null
		    && serviceSession.getWrappedServiceSession() == null) {
			ServiceSession wrappedSession = (ServiceSession) serviceSessions
			    .get(wrappedHandle);
			// If the target is missing from serviceSessions or its own chain fails, this session
			// leaves serviceSessions and the router, and its handle and provisioning set are
			// queued for cleanup. The false result tells the caller to detach it from the user.
			if (wrappedSession == null
			    || !relinkWrappedSession(wrappedSession, wrappedServices)) {
				errorLog.println( "Cannot restore service session: " +
								"wrapped session is invalid [" +
								serviceSession +
								']');
				serviceSessions.remove(serviceSession.getStateHandle());
				sessionCleaner.addRouterInterface(serviceSession
				    .getStateHandle());
				serviceSession.remove(serviceSession.getUserSession(),
				    router.getRouterName(), null);
				ProvisioningSet ps = serviceSession.getProvisioningSet();
				if (ps != null) {
					sessionCleaner.addProvisioningSet(ps);
				}
				return false;
			} else {
				serviceSession.setWrappedServiceSession(wrappedSession);
				// Claimed targets leave the set, so only orphans remain for finishRecover's final
				// sweep.
				wrappedServices.remove(wrappedSession);
			}
		}
		return true;
	}

	public int getRecoveredUserCount() {
		return recoveredUserCount;
	}

	/**
	 * Restore ServiceSession for the UserSession.
	 * @param serviceSession -ServiceSession to be restored.
	 * @param poRetriever -ProvisioningSetRetriever for the ServiceSession.
	 * @param userSession -UserSession for the ServiceSession.
	 */
	public boolean recoverServiceSession(ServiceSession serviceSession, 
	        						PORetriever poRetriever, 
	        						UserSession userSession) {
		// Locks the user session for the whole recovery; a user already logging out raises
		// IllegalStateException instead of returning false.
		synchronized (userSession) {
			if (userSession.isLoggingOut()) {
				throw new IllegalStateException("UserSession has been logged out.");
			}
			try {
			    poRetriever.setContext(userSession.getPAP().getSap());
				serviceSession.init( userSession, poRetriever, new RouterInfoImpl(
				    router.getRouterInfo(), userSession.getPAP().getSap()
				        .getInterfaceCapabilities()));
				
				// the provisioning set is needed to register 
				// the license for the service session
				if (serviceSession.getProvisioningSet() == null ) {
				    // Without a provisioning set no license can be registered, so the session is
				    // rejected before it is added anywhere.
				    return false;
				}
				// One license is requested per recovered session; a refusal also returns false
				// before the router is touched.
				if( !Main.getLicMgr().newServiceSession( router.getRouterName(), 1, false) )
				{
					return false;
				}
				// Registration with the router and the user, then activation through
				// ServiceManager, happen only after init and licensing succeed.
				router.addSession(serviceSession);
				userSession.addServiceSession(serviceSession);
				
				//if user has been authenticated by local LDAP server then
				//post it into ServiceSession.
				if (userSession.getLdapState() != null)
				   serviceSession.postInit(serviceSession);
				ServiceManager smgr = ServiceManager.getLoadedServiceManager();
				smgr.activateSession(
						    serviceSession.getQualifiedSessionName(), userSession, false);
				serviceSession.setWasActivated(true);
				if (debugLog.isActive()) {
					debugLog.println("ServiceSession: " + serviceSession + 
									 " is recovered.");
				}
			} catch (SMCException e) {
				if (debugLog.isActive()) {
					debugLog.println("" + e);
				}
				// SMCException and AssertionError both give false; other exceptions propagate to
				// the caller.
				return false;
			} catch (AssertionError e) {
				if (debugLog.isActive()) {
					debugLog.println("" + e);
				}
				return false;
			}
		}
		return true;
	}

	/**
	 * Restore ServiceSessions for a UserSession.
	 * @param userSession -the UserSession.
     */
	public void recoverServiceSessions(UserSession userSession) {
		// The router reports success as a boolean, and the result is only logged.
		if(router.requestServiceSessionRecovery(userSession)) {
			if (debugLog.isActive()) {
				debugLog.println("ServiceSessions for UserSession = " + userSession  +
								" have been recovered.");
			}
		} else {
			if (debugLog.isActive()) {
				debugLog.println("Failed to recover ServiceSessions for " +
						 		"UserSession = " + userSession  + ".");
			}
		}
	}
	
	public int getRecoveredServiceCount() {
		return recoveredServiceCount;
	}
	
	public int getRecoveredInterfaceCount() {
	        return recoveredInterfaceCount;
	}

	public int getInvalidUserCount() {
		return invalidUserCount;
	}

	public int getInvalidServiceCount() {
		return invalidServiceCount;
	}
	
	public int getInvalidInterfaceCount() {
	        return invalidInterfaceCount;
	}

	/**
	 * -1 is the initial value from initState and is shown as text; any other value is formatted
	 * with Date.toString.
	 */
	public String getRestoreStartTime() {
		return restoreStartTime == -1 ? "Not started" : new Date(
		    restoreStartTime).toString();
	}

	public String getRestoreEndTime() {
		return restoreEndTime == -1 ? "Not finished" : new Date(restoreEndTime)
		    .toString();
	}

	public int getBackgroundRestoredCount() {
		return backgroundRestoredCount;
	}

	public String getRouterName() {
		return router.getRouterName();
	}

	/**
	 * Creates empty maps and a new registry, with -1 as the "not yet" marker for both timestamps
	 * and the pending count.
	 */
	private final void initState() {
		userSessions = new HashMap();
		serviceSessions = new HashMap();
		interfaceSessions = new HashMap();
		interfaceSessionsByName = new HashMap();
		sessionCleaner = new SessionRegistry();
		pendingSessions = new HashMap();
		radiusSessionIds = new HashSet();
		backgroundRestoredCount = 0;
		restoreStartTime = -1;
		restoreEndTime = -1;
		shutDown = false;
		backgroundRestoreStarted = false;
		pendingUserRestores = -1;
	}

	/**
	 * Starts UserManager's restoration phase at once; restore, onUserRestored or shutdown stops it
	 * later.
	 */
	public SessionFactory(RouterDriver router) {
		initState();
		this.router = router;
		UserManager.getInstance().startUserRestoration();
	}
}
