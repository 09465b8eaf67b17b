package net.jalnero.smgt.sae.accessmgr;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;

import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.lib.util.DN;
import net.jalnero.smgt.sae.Main;
import net.jalnero.smgt.sae.componentFactory.ActivationException;
import net.jalnero.smgt.sae.componentFactory.Component;
import net.jalnero.smgt.sae.componentFactory.ComponentFactory;
import net.jalnero.smgt.sae.componentFactory.ConfigurationException;
import net.jalnero.smgt.sae.datamgr.DataManager;
import net.jalnero.smgt.sae.datamgr.DataManagerException;
import net.jalnero.smgt.sae.datamgr.ServiceDataManager;
import net.jalnero.smgt.sae.datamgr.UserDataManager;
import net.jalnero.smgt.sae.policy.ServiceLookup;
import net.jalnero.smgt.sae.router.SapLciBinding;
import net.jalnero.smgt.sae.service.ScopeVrManager;
import net.jalnero.smgt.sae.service.Service;
import net.jalnero.smgt.sae.service.ServiceManager;
import net.jalnero.smgt.sae.service.ServiceMutexGroup;
import net.jalnero.smgt.sae.service.ServiceMutexGroupManager;
import net.jalnero.smgt.sae.service.ServiceScheduleManager;
import net.jalnero.smgt.sae.session.ActivationBarrier;
import net.jalnero.smgt.sae.session.AttributedServiceSession;
import net.jalnero.smgt.sae.session.ReactivationRequest;
import net.jalnero.smgt.sae.session.ServiceSession;
import net.jalnero.smgt.sae.session.ServiceSessionAttributes;
import net.jalnero.smgt.sae.session.ServiceStartRequest;
import net.jalnero.smgt.sae.session.UserSession;
import net.jalnero.smgt.sae.user.ServiceProfile;
import net.jalnero.smgt.sae.user.SubscriberScheduleManager;
import net.jalnero.smgt.sae.user.UserManager;
import net.jalnero.smgt.sae.user.UserProfile;
import net.jalnero.smgt.sae.util.SSG_Exception;
import net.jalnero.smgt.sae.util.SaeException;

/**
 * Holds the loaded services, mutex groups, schedules and scope mapping, and reconciles running
 * user sessions when services or subscriptions change in the repository. getAccessManager returns
 * the most recently constructed instance.
 */
public class AccessManager implements ServiceLookup, Component {

	private static AccessManager instance;
	private static LogWriter infoLog = LogWriter.getLogWriter("AccessManager",
			(byte) 20);
	private static LogWriter errorLog = LogWriter.getLogWriter("AccessManager",
			(byte) 50);
	private static LogWriter debugLog = LogWriter.getLogWriter("AccessManager",
			(byte) 10);

	/* the place where services are first loaded */
	private ServiceDataManager serviceDB;

	/*
	 * after services are loaded they are held in memory and accessed through
	 * the loadedServices
	 */
	private ServiceManager loadedServices;

	/*
	 * list of mutually exclusive service groups
	 */
	private ServiceMutexGroupManager mutexGroups;

	/*
	 * list of service schedules
	 */
	private ServiceScheduleManager schedulesDB;

	/*
	 * user sessions in memory and the user data sources
	 */
	private UserManager userManager;
	private UserDataManager userDB;
	private DataManager userCacheDB;

	/*
	 * scope to virtual router mapping
	 */
	private ScopeVrManager loadedScopes;

	/* subscriber schedules manager */
	private SubscriberScheduleManager subscSchedulesMgr;

	private boolean onlyOneService;

	/* forces loading of services into the internal database of the access
	 * manager
	 */
	public void forceServiceLoading() {
		// Requires activate() to have run, because addService uses the loadedServices created
		// there. A bad service is logged and skipped. A DataManagerException ends loading at that
		// point, and state becomes true only when every step completes. If the scope read throws,
		// loadedScopes keeps its previous value, initially the empty manager from initialize().
		boolean state = false;
		if (serviceDB == null) {
			errorLog.println("Cannot load services without a serviceDB");
			return;
		}

		infoLog.println("Forced loading of services into the AccessManager");
		try {
			Iterator services = serviceDB.serviceNames();
			infoLog.println("List of services successfully loaded.");
			/*
			 * load the scope to virtual router mapping
			 */
			loadedScopes = serviceDB.readScopeVrMapping();
			infoLog.println("List of scopes successfully loaded.");
			while (services.hasNext()) {
				String serviceName = (String) services.next();
				try {
					addService(serviceName);
				} catch (SSG_Exception e) {
					errorLog.println("couldn't load service '"
							+ serviceName + "': " + e.getMessage());
				}
			}
			infoLog.println("Loading service mutexgroups into the AccessManager");
			mutexGroups = serviceDB.readMutexGroups();
			infoLog.println("Service mutexgroups successfully loaded.");

			infoLog.println("Loading service schedules into the AccessManager");
			schedulesDB = serviceDB.readServiceSchedules();
			infoLog.println("Service schedules successfully loaded.");
			state = true;
		} catch (DataManagerException dme) {
			errorLog.println("Failure during AccessManager loading: "
					+ dme.getMessage());
		}
		/*
		 * fall back to empty mutexgroups and schedules if they couldn't be
		 * loaded
		 */
		if (mutexGroups == null) {
			// Only null fields are replaced, so groups or schedules from an earlier successful
			// load survive a failed reload.
			mutexGroups = new ServiceMutexGroupManager();
		}
		if (schedulesDB == null) {
			schedulesDB = new ServiceScheduleManager();
		}
		infoLog.println("Loading of services, mutexgroups and service schedules complete:"
						+ (state ? "SUCCESS" : "FAIL"));
	}

	public ScopeVrManager getLoadedScopes() {
		return loadedScopes;
	}

	public void setOnlyOneService(boolean onlyOneService) {
		this.onlyOneService = onlyOneService;
	}

	/**
	 * With remove=true, the definition is reloaded. The service is then stopped if the reloaded
	 * one is unavailable; otherwise affected sessions are restarted. With remove=false, sessions
	 * are only restarted. Failures are logged at debug level only and never reach the caller.
	 */
	public void updateService(
		String serviceName,
		List virtualRouters,
		boolean remove,
		boolean restartServiceInstances) {
		Service service = null;
		if (remove == true) {
			try {
				if (debugLog.isActive()) {
					debugLog.println(
						"Service ["
							+ serviceName
							+ "] was removed from the memory");
				}

				// If the reload below throws, the name stays out of loadedServices.
				loadedServices.removeService(serviceName);
				addService(serviceName);
				service = loadedServices.getService(serviceName);
				if (service != null && !service.getAvailable()) {
					stopService(serviceName, virtualRouters, true, false);
				} else {
					reactivateService(
						serviceName,
						virtualRouters);
				}
			} catch (SSG_Exception e) {
				if (debugLog.isActive()) {
					debugLog.println(
						"Failed to remove/add/deactivate service ["
							+ serviceName
							+ "]: "
							+ e);
				}
			}
		} else {
			try {
				reactivateService(serviceName, virtualRouters);
			} catch (SSG_Exception e) {
				if (debugLog.isActive()) {
					debugLog.println(
						"Failed to remove/add/deactivate service ["
							+ serviceName
							+ "]: "
							+ e);
				}
			}
		}
	}

	/*
	 * Loads the service from the service database, checks it and adds it to
	 * the loaded services.
	 */
	synchronized public Service addService(String serviceName)
		throws SSG_Exception {
		// Runs under the AccessManager lock, as do the directory reload methods. An existing entry
		// is marked replaced before the read. It stays marked, and stays cached, even if the read
		// or the check below throws.
		Service service = loadedServices.getService(serviceName);
		if (service != null) {
			/*
			 * a service under that name is already cached, mark it as
			 * 'replaced'
			 */
			service.setToReplaced();
		}

		// service is first loaded, then checked
		// and only then it's inserted in the loadedServices list.
		try {
			service = (Service) serviceDB.read(serviceName);
		} catch (SSG_Exception e) {
			throw new SSG_Exception("Cannot load ["
							+ serviceName
							+ "]. Database error."
							+ e.getMessage());
		}

		try {
			// A definition failing sanityCheck never reaches loadedServices. A failure inside
			// loadedServices.addService is reported with the same "not properly defined" message.
			service.sanityCheck();
			loadedServices.addService(service);
			infoLog.println("Added service " + serviceName);
		} catch (SSG_Exception e) {
			throw new SSG_Exception("The service '"
						+ serviceName
						+ "' is not properly defined: "
						+ e.getMessage());
		}
		//
		// update all sessions using this service
		//
		updateSessionsWithService(service);
		return service;		
	}

	/**
	 * When asked, the service is marked unavailable; its entry stays in loadedServices, and an
	 * unknown name throws SaeException. One stop request is queued per affected subscription of
	 * every user on the listed virtual routers, where null means all. The call blocks in awaitAll.
	 * The returned map is filled by the requests.
	 */
	public Map stopService(
		String serviceName,
		List vrNames,
		boolean removeFromLoadedServices,
		boolean sendCallback)
		throws SaeException, SSG_Exception {
		Service s;
		Map ret = Collections.synchronizedMap(new HashMap());
		Set requests = new HashSet();

		if (removeFromLoadedServices) {
			s = loadedServices.getService(serviceName);
			if (s == null) {
				throw new SaeException(
					"service "
						+ serviceName
						+ " not in the list of active services");
			}
			s.setAvailable(false);
		}

		for (UserSession us : (List<UserSession>) userManager.getAllUsers()) {
			// Re-fetches the live session by PAP. A user gone since getAllUsers was taken is
			// skipped.
			us =
				UserManager.getInstance().getByPAP(us.getPAP(), true);
			if (us == null) {
				continue;
			}
			if (vrNames != null
				&& !vrNames.contains(us.getUcc().getVirtualRouterName())) {
				continue; // continue only if user is local
			}
			// Pending background activations of this service are removed for every local user,
			// even one with no affected subscription.
			us.removeBackgroundActivationsGivenService(serviceName);

			Set<String> subscriptionNames =
				us.getAllSubscriptionsAffectedByServiceChange(serviceName);
			if (subscriptionNames.isEmpty())
				continue;
			for (String subName : subscriptionNames) {
				requests.add(
					new ServiceStartRequest(
						us,
						subName,
						6,
						sendCallback,
						ret));
			}
		}
		if (!requests.isEmpty()) {
			ActivationBarrier barrier = new ActivationBarrier(requests);
			barrier.awaitAll();
		}
		return ret;
	}

	/**
	 * Only users in the service's session list are considered, and a null list means nothing to
	 * do. Only sessions whose needRestartService() is true are queued.
	 */
	public void reactivateService(String serviceName, List vrNames)
		throws SSG_Exception {
		String qualifiedSessionName;
		ServiceSession session;

		// find all UCC's that use this service and refresh
		// that service for that UCC
		Set requests = new HashSet();
		List sessions =
			ServiceManager.getLoadedServiceManager().getSessions(serviceName);
		if (sessions == null)
			return;
		Iterator j = sessions.iterator();
		while (j.hasNext()) {
			UserSession us = (UserSession) j.next();
			us = userManager.getByPAP(us.getPAP(), true);
			if (us == null) {
				continue;
			}
			if (vrNames != null
				&& !vrNames.contains(us.getUcc().getVirtualRouterName())) {
				continue; // continue only if user is local
			}
			/*
			 * Remove the background activations of this service.
			 */
			us.removeBackgroundActivationsGivenService(serviceName);
			// collect the subscriptions affected by the service change
			Set<String> subscriptionNames =
				us.getAllSubscriptionsAffectedByServiceChange(serviceName);
			if (subscriptionNames.isEmpty())
				continue;
			Iterator keys = subscriptionNames.iterator();
			while (keys.hasNext()) {
				String subscriptionKey = (String) keys.next();

				// synchronize all session modification for this user
				synchronized (us) {

					// get all sessionNames (qualified session names) for this
					// subscription
					Set qualifiedSessionNames =
						us.getSessionNames(subscriptionKey);
					Iterator it = qualifiedSessionNames.iterator();
					while (it.hasNext()) {
						qualifiedSessionName = (String) it.next();
						session =
							us.getServiceSession(
								subscriptionKey,
								qualifiedSessionName);
						// The session is marked reactivating under the user's lock before its
						// request exists. Attributes are cloned at this point, so the request
						// carries the values current now.
						if (session.needRestartService()) {
							/* set state reactivating of service */
							session.setReactivating(true);
							requests.add(
								new ReactivationRequest(
									us,
									subscriptionKey,
									qualifiedSessionName,
									6,
									1,
									2,
									session.getAttrClone()));
						}
					}
				}
			}
		}
		if (!requests.isEmpty()) {
			ActivationBarrier barrier = new ActivationBarrier(requests);
			barrier.awaitAll();
		}
	}

	/*
	 * Stops the service, removes its subscriptions from the user profiles and
	 * removes it from the loaded services
	 */
	private final void removeService(String serviceName)
		throws SSG_Exception {
		// The service is stopped first, while it is still loaded, because stopService throws for
		// an unknown name. Then the subscription is dropped from every profile in each user's
		// chain that holds it. The service is removed from loadedServices last.
		stopService(serviceName, null, true, false);

		for (UserSession us : (List<UserSession>) userManager
			.getUsersByService(serviceName, true)) {
			for (String subName : (Set<String>) us
				.getSubscriptionNames(serviceName, true, false)) {
				UserProfile curState = us.getLdapState();
				while (curState != null) {
					Map mySubscriptions = curState.getSubscriptions();
					if (mySubscriptions != null
						&& mySubscriptions.containsKey(subName)) {
						userManager.removeSubscriptionFromUserProfile(
							curState.getUserDn(),
							subName);
						if (debugLog.isActive()) {
							debugLog.println(
								"Removing subscription "
									+ subName
									+ " for user at dn "
									+ curState.getUserDn());
						}
					}
					curState = curState.getParent();
				}
			}
		}
		loadedServices.removeService(serviceName);
		infoLog.println("Removed service " + serviceName);
	}

	synchronized public void processIClassifierChangesInDirectory()
		throws SSG_Exception {
		infoLog.println("Reloading interface classifiers from the repository");
		Main.getPolicyEngine().reloadInterfaceClassifier();
	}

	/**
	 * Failing to read the service names or the scope mapping throws before anything changes.
	 * Otherwise the steps run in order: deletions, additions, updates, then mutex groups and
	 * schedules.
	 */
	synchronized public void processServicesChangesInDirectory()
		throws SSG_Exception {
		infoLog.println("Reloading the services from the repository");
		/* iterate through all services found in service library */
		Hashtable newServices = new Hashtable();
		Hashtable deleteServices = new Hashtable();
		Hashtable updateServices = new Hashtable();
		Service service;
		String serviceName;
		Service originalService;
		String policyName;
		Hashtable tempServices;

		Iterator j = null;
		try {
			j = serviceDB.serviceNames();
		} catch (DataManagerException dme) {
			errorLog.println("couldn't load list of services: "
								+ dme.getMessage());
			throw new SSG_Exception("couldn't load list of services. Database error.");
		}

		/*
		 * load the scope to virtual router mapping
		 */
		try {
			loadedScopes = serviceDB.readScopeVrMapping();
		} catch (DataManagerException dme) {
			errorLog.println("couldn't load list of scopes: "
						+ dme.getMessage());
			throw new SSG_Exception("couldn't load list of scopes. Database error.");
		}
		infoLog.println("forced loading of scopes into the AccessManager");

		tempServices = new Hashtable(); // store all found services in this
										// temporary table

		while (j.hasNext()) {
			serviceName = (String) j.next();
			try {
				service = (Service) serviceDB.read(serviceName);
				try {
					// A service that fails to load or fails its check stays out of tempServices.
					// Step one below then treats a loaded service of that name as deleted and
					// removes it.
					service.sanityCheck();
					tempServices.put(serviceName, service);
				} catch (SSG_Exception e) {
					errorLog.println("The service '"
								+ serviceName
								+ "' is not properly defined: "
								+ e.getMessage());
				}
			} catch (SSG_Exception e) {
				errorLog.println("couldn't load service '"
							+ serviceName
							+ "': "
							+ e.getMessage()
							+ ".Database error.");
			}
		}

		/*
		 * Reload the policies. Services referencing a changed policy group
		 * have to be updated as well.
		 */
		Set updatedPolicies = null;
		try {
			updatedPolicies = Main.getPolicyEngine().reloadPolicies();
		} catch (SSG_Exception e) {
			// If the policy reload fails, the set is empty, so no service is reactivated because
			// of policies.
			updatedPolicies = new HashSet();
			errorLog.println("Couldn't reload policies due to "
								+ e.getMessage());
		}
		infoLog.println("forced loading of policies into the AccessManager");

		Iterator i = loadedServices.serviceEntryIterator();

		// first step: find deleted services by checking every loaded service
		// if that service still exists in the services lib.
		while (i.hasNext()) {
			serviceName = (String) ((Map.Entry) i.next()).getKey();
			if (!tempServices.containsKey(serviceName)) {
				deleteServices.put(serviceName, loadedServices
					.getService(serviceName));
			}
		}

		// 2nd step: find added and changed services by searching tempServices
		for (Enumeration l = tempServices.elements();
			l.hasMoreElements();
			) {
			// service from the services-lib
			service = (Service) l.nextElement();
			serviceName = service.getName();
			if (loadedServices.hasService(serviceName)) {// but service changed?
				originalService = loadedServices.getService(serviceName);
				if (!service.equals(originalService)) {
					updateServices.put(serviceName, service);
				} else {
					/*
					 * even if the service itself was not changed, we have to
					 * reactivate it if one of the ServiceLocations referenced
					 * a changed policy group
					 */
					boolean reactivateService = false;
					for (Iterator iterLocations =
						service.getServiceLocationIterator();
						iterLocations.hasNext()
							&& !reactivateService;
						) {
						String policyGroupRecord = (String) iterLocations.next();
						// there might be no policy group assigned
						// but the service is still valid
						policyName =
							(String) service.getField(
								"policyGroupRef",
								policyGroupRecord,
								false);
						// Only a lower-case policy name present in updatedPolicies triggers the
						// reactivation.
						if (policyName != null
							&& updatedPolicies
								.contains(policyName.toLowerCase())) {
							updateServices.put(serviceName, service);
							reactivateService = true;
						}
					}
				}
			} else {
				/*
				 * entry not found in loadedservices --> newly created
				 */
				newServices.put(serviceName, service);
			}
		}

		for (Enumeration l = deleteServices.keys();
			l.hasMoreElements();
			) {
			serviceName = (String) l.nextElement();
			try {
				// A failing removal is logged and the remaining removals still run.
				removeService(serviceName);
			} catch (SSG_Exception e) {
				// log and continue with the remaining services
				errorLog.println("couldn't remove service '"
							+ serviceName
							+ "': "
							+ e.getMessage());
			}
		}

		for (Enumeration l = newServices.elements(); l.hasMoreElements();) {
			registerService((Service) l.nextElement());
		}

		/*
		 * now stop and restart the service for each session
		 */
		for (Enumeration l = updateServices.keys(); l.hasMoreElements();) {
			// updateService reads the service from the repository again rather than using the
			// instance held in updateServices.
			serviceName = (String) l.nextElement();
			/* no list of virtual routers means all subscribers */
			updateService(serviceName, null, true, true);
		}

		/*
		 * now reload the mutex groups
		 */
		infoLog.println("reloading service mutexgroups");
		try {
			// On failure the previous mutex groups stay in place, and the method returns without
			// reloading schedules.
			mutexGroups = serviceDB.readMutexGroups();
		} catch (DataManagerException dme) {
			errorLog.println("couldn't reload service mutexgroups: "
						+ dme.getMessage());
			return;
		}
		/*
		 * reload the service schedules
		 */
		infoLog.println("reloading service schedules");
		try {
			schedulesDB = serviceDB.readServiceSchedules();
		} catch (DataManagerException dme) {
			errorLog.println("couldn't reload service schedules due to: "
						+ dme.getMessage());
			return;
		}
		infoLog.println("Reloading of service schedules done.");
	}

	/**
	 * A failed load throws before any profile is touched. For each logged-in user, the profile
	 * chain is walked from the shared profile, or the user's own one. Each profile's subscriptions
	 * are reconciled with the freshly loaded map for that profile's DN.
	 */
	synchronized public void processSubscriptionsChangesInDirectory()
		throws SSG_Exception {
		infoLog.println("Reloading the subscriptions from the repository");
		Map subscriptions;
		try {
			subscriptions = userDB.loadSubscriptions();
		} catch (DataManagerException dme) {
			errorLog.println("couldn't load subscriptions: "
						+ dme.getMessage()
						+ ".Database error.");
			throw new SSG_Exception("couldn't load subscriptions: "
											+ dme.getMessage()
											+ ".Database error.");
		}
		Map newSubscriptions = null; // map [DN] -> [Services] -> [
										// Subscription]
		DN curDN;
		for (UserSession us : (List<UserSession>) userManager.getAllUsers()) {
			/* 1. take the profile of the user or its shared profile */
			UserProfile up = us.getLdapState();
			curDN = up.getUserDn();
			UserProfile sharedUp = userManager.getSharedUserProfile(curDN);
			if (sharedUp == null) {
				sharedUp = up;
			}
			/* remember the shared profile to set it on the session afterwards */
			UserProfile unmodifiedUp = sharedUp;
			boolean mustRestoreUP = false;
			// When a distinct shared profile exists, the session keeps its own state during the
			// walk and receives the shared profile afterwards.
			if (up != sharedUp) {
				mustRestoreUP = true;
			}

			// Each ancestor's subscriptions are compared with the entry loaded for that ancestor's
			// own DN.
			while (sharedUp != null) {
				DN dn = sharedUp.getUserDn();
				Map oldServices = sharedUp.getSubscriptions(); /*
				 * [String(srvName)] ->
				* [Subscription(subscription)]
				 */
				newSubscriptions =
					(Map) subscriptions.get(
						dn); /* [String(srvName)] ->
					[Subscription(subscription)] */
				if (newSubscriptions != null) {
					Set newServices = newSubscriptions.keySet();
					/* 2. find and process the changed subscriptions */
					Iterator j = newServices.iterator();
					while (j.hasNext()) {
						String srvName = (String) j.next();
						/* 3. check if service was there before */
						ServiceProfile newSub =
							(ServiceProfile) newSubscriptions.get(srvName);
						if (oldServices != null
							&& oldServices.containsKey(srvName)) {
							/* service still there, check if changed */
							ServiceProfile oldSub =
								(ServiceProfile) oldServices.get(srvName);
							// The compareSubscription result picks the branch below. Result 2
							// passes returnStopAll=false, so only the sessions actually stopped
							// come back. Every other code gets all sessions of the affected users.
							// A code matched by no branch changes nothing.
							int result = oldSub.compareSubscription(newSub);
							boolean subAttributeChanged =
								(result != 2);
							boolean serviceParamsEqual =
								ServiceProfile.valuesEqual(
									oldSub.getAttribute(
										"parameterSubstitution"),
									newSub.getAttribute(
										"parameterSubstitution"));
							if (result == 6
								|| result == 2
								|| result == 9) {
								// The service is stopped before the subscription is swapped, so
								// the affected users are chosen against the old subscription.
								Map affectedUsers =
									deactivateServiceForAffectedUsers(
										dn,
										srvName,
										subAttributeChanged,
										false,
										serviceParamsEqual,
										false,
										true);

								userManager.removeSubscriptionFromUserProfile(
									dn,
									srvName);
								userManager.addSubscriptionToUserProfile(
									dn,
									newSub);
								// Result 9 restarts through activateService, which consults stored
								// session data. Results 6 and 2 go through
								// activateServiceForUsers, which skips permanent services for
								// users without prior sessions.
								if (result == 9) {
									activateService(affectedUsers, srvName);
								} else {
									activateServiceForUsers(
										affectedUsers,
										srvName,
										true);
								}
							}
							// Results 0 and 8 swap the subscription without stopping anything,
							// then start the service for users below dn that are not overridden.
							// Each user gets an empty list, so only a default session can be
							// started.
							if (result == 0
								|| result == 8) {
								userManager.removeSubscriptionFromUserProfile(
									dn,
									srvName);
								userManager.addSubscriptionToUserProfile(
									dn,
									newSub);
								/*
								 * activate service for all children which are
								 * not overridden by another subscription
								 */
								Map allUsers =
									userManager.getAllUsersFromDn(dn);
								Map childrenUsers =
									removeChildrenOverriding(
										allUsers,
										srvName,
										dn);
								Map chilUsers = new HashMap();
								List emptyList = new ArrayList();
								Iterator childUserIterator =
									childrenUsers.entrySet().iterator();
								while (childUserIterator.hasNext()) {
									/* activate for this user */
									Map.Entry childEntrySet =
										(Map.Entry) childUserIterator.next();
									Set usersSet =
										(Set) childEntrySet.getValue();
									Iterator childrenIt = usersSet.iterator();
									while (childrenIt.hasNext()) {
										UserSession child =
											(UserSession) childrenIt.next();
										chilUsers.put(child, emptyList);
									}
								}
								if (result == 0) {
									activateServiceForUsers(
										chilUsers,
										srvName,
										true);
								} else {
									activateService(chilUsers, srvName);
								}
							}
							if (result == 1
								|| result == 7) {
								// switchOverOn is true only for result 1. It is used both as
								// notApplyOnPermanentServices for the stop and as the permanent
								// check on restart.
								boolean switchOverOn = false;
								if (result == 1) {
									switchOverOn = true;
								}
								/*
								 * reactivate the missing children, so first
								 * deactivate service for all affected users but
								 * not removing them and then prepare a reactive
								 * map for only those which have subscription
								 */
								Map reactivateChildUsers =
									prepareReactivationOverriden(
										dn,
										srvName,
										false,
										true,
										serviceParamsEqual,
										switchOverOn,
										false);
								userManager.removeSubscriptionFromUserProfile(
									dn,
									srvName);
								userManager.addSubscriptionToUserProfile(
									dn,
									newSub);
								activateServiceForUsers(
									reactivateChildUsers,
									srvName,
									switchOverOn);
							}
						} else {
							/*
							 * 3.b. this service is new for this user, create a
							 * new subscription from the input data
							 */
							userManager.addSubscriptionToUserProfile(
								dn,
								newSub);
							/*
							 * 4. check if the service can be activated
							 * automatically for this user
							 */
							activateAutomaticServiceForUsers(dn, newSub);
						}
					} // while there is more services in this user's profile

					/*
					 * 5. check if for the other direction --> are there any
					 * subscriptions removed
					 */
					if (oldServices != null
						&& oldServices.size() > newServices.size()) {
						/* search extra old services */
						HashSet oldServiceSet =
							new HashSet(oldServices.keySet());
						// Iterates a copy of the old names because subscriptions at dn are removed
						// inside the loop.
						Iterator oldSet = oldServiceSet.iterator();
						while (oldSet.hasNext()) {
							String onceExistedSrvName = (String) oldSet.next();
							// A subscription missing from the new data is cancelled only when its
							// service is no longer loaded. While the service is still loaded, the
							// old subscription stays.
							if (!newServices.contains(onceExistedSrvName)
								&& !canActivateService(
									onceExistedSrvName,
									us)) {
								// cancel the subscription and deactivate
								ServiceProfile originalSub =
									userManager.getSubscription(
										dn,
										onceExistedSrvName);
								// Only when the stored subscription has parameter substitution
								// does removeSubscription return users to restart. Otherwise its
								// map is empty and nothing is restarted.
								boolean useSubstitution = false;
								if (originalSub != null) {
									if (originalSub.getAttribute(
											"parameterSubstitution")
										!= null) {
										useSubstitution = true;
									}
								}
								Map affectedUsers =
									removeSubscription(
										dn,
										onceExistedSrvName,
										useSubstitution);
								userManager.removeSubscriptionFromUserProfile(
									dn,
									onceExistedSrvName);
								activateServiceForUsers(
									affectedUsers,
									onceExistedSrvName,
									false);
							}
						}
					}
				} else if (oldServices != null) {
					/*
					 * No subscriptions found for this dn: remove those
					 * subscriptions whose service can no longer be activated
					 */
					for (Iterator iter =
						oldServices.keySet().iterator();
						iter.hasNext();
						) {
						String onceExistedSrvName = (String) iter.next();
						// As above: with no new data for this DN, only subscriptions to services
						// that are no longer loaded are cancelled.
						if (!canActivateService(onceExistedSrvName, us)) {
							ServiceProfile originalSub =
								userManager.getSubscription(
									dn,
									onceExistedSrvName);
							boolean useSubstitution = false;
							if (originalSub != null) {
								if (originalSub.getAttribute(
										"parameterSubstitution")
									!= null) {
									useSubstitution = true;
								}
							}
							Map affectedUsers =
								removeSubscription(
									dn,
									onceExistedSrvName,
									useSubstitution);
							userManager.removeSubscriptionFromUserProfile(
								dn,
								onceExistedSrvName);
							activateServiceForUsers(
								affectedUsers,
								onceExistedSrvName,
								false);
						}
					}
				}
				sharedUp = sharedUp.getParent();
			} // multiple ldap subscriptions change
			if (mustRestoreUP) {
				// use the shared profile as the session's LDAP state
				us.setLdapState(unmodifiedUp);
			}
		} // all users change
	}

	/*
	 * A subscription was added for the users at the given dn: restart the
	 * sessions if parameters are substituted and activate the service if it
	 * is activated on login and subscribed, or permanent.
	 */
	public void activateAutomaticServiceForUsers(DN dn, ServiceProfile sub) {
		/*
		 * if there are parameter substitutions the sessions are restarted
		 */
		boolean parameterChanged = false;
		// With parameter substitution, the sessions running under dn are stopped, and exactly the
		// stopped ones are restarted.
		if (sub.getAttribute("parameterSubstitution")
			!= null) {
			parameterChanged = true;
		}
		String serviceName =
			(String) sub.getAttribute("serviceName");
		if (parameterChanged) {
			Map affectedUsers =
				deactivateServiceForAffectedUsers(
					dn,
					serviceName,
					false,
					false,
					false,
					false,
					true);
			activateServiceForUsers(affectedUsers, serviceName, false);
		}
		/*
		 * Now treat the automatic activation
		 */
		boolean both = false;
		// treat only SSP == SUBSCRIBED
		if (((String) sub.getAttribute("sspAction"))
			.equalsIgnoreCase("ACTIVATE_ON_LOGIN")
			&& ((String) sub.getAttribute("sspState"))
				.equalsIgnoreCase("SUBSCRIBED")) {
			both = true;
		}

		Service service = getService(serviceName);
		if (service == null) {
			return;
		}

		/*
		 * activate the service for all children of the dn that are not
		 * overridden by another subscription
		 */
		Map activateUsers = new HashMap();
		List emptyList = new ArrayList();
		Map allUsers = userManager.getAllUsersFromDn(dn);
		Map childrenUsers = removeChildrenOverriding(allUsers, serviceName, dn);
		Iterator childUserIterator = childrenUsers.entrySet().iterator();
		while (childUserIterator.hasNext()) {
			Map.Entry childEntrySet =
				(Map.Entry) childUserIterator.next();
			Set usersSet = (Set) childEntrySet.getValue();
			Iterator childrenIt = usersSet.iterator();
			while (childrenIt.hasNext()) {
				UserSession child = (UserSession) childrenIt.next();
				// A child is started when the subscription is both ACTIVATE_ON_LOGIN and
				// SUBSCRIBED, or when the service is permanent in the child's scopes. The false
				// flag below lets permanent services start for users without prior sessions.
				if (both
					|| "true".equalsIgnoreCase(
						(String) service.getFieldByScopes(
							"permanent",
							child.getScopes()))) {
					activateUsers.put(child, emptyList);
				}
			}
		}
		if (!activateUsers.isEmpty()) {
			activateServiceForUsers(activateUsers, serviceName, false);
		}
	}

	/**
	 * startPointUsers maps each UserSession to the ServiceSessions it had before. For an empty
	 * list, a "default" session under subscription serviceName is started unless one already runs,
	 * the user filters the subscription out, or the flag is set and the service is permanent in
	 * the user's scopes. For a non-empty list, each previous session is restarted unless it runs
	 * again or is already scheduled for background reactivation.
	 */
	public static void activateServiceForUsers(
		Map startPointUsers,
		String serviceName,
		boolean starCheckAutomaticPermanent) {
		boolean startAutomatic = true;
		/*
		 * start all sessions as it was before, including especially on demand
		 * sessions
		 */
		ServiceSession session;
		Iterator usersIt = startPointUsers.entrySet().iterator();
		Set idleReactivationRequests = new HashSet();
		while (usersIt.hasNext()) {
			Map.Entry entry = (Map.Entry) usersIt.next();
			UserSession child = (UserSession) entry.getKey();
			child = UserManager.getInstance().getByPAP(child.getPAP(), true);
			if (child == null) {
				continue;
			} else if (child.subscriptionIsFilteredOut(serviceName)) {
				continue;
			}
			List childSessions = (List) entry.getValue();
			if (childSessions.size() == 0) {
				/* there were no sessions before start one */
				if (child.getServiceSession(serviceName) != null) {
					continue;
				}
				// Reset for each user, so skipping a permanent service for one user does not
				// affect the next.
				startAutomatic = true;
				if (starCheckAutomaticPermanent) {
					ServiceManager sm =
						ServiceManager.getLoadedServiceManager();
					Service service = sm.getService(serviceName);
					if ("true"
						.equalsIgnoreCase(
							(String) service.getFieldByScopes(
								"permanent",
								child.getScopes()))) {
						startAutomatic = false;
					}
				}
				if (startAutomatic) {
					ServiceSessionAttributes attributes =
						new ServiceSessionAttributes();
					/* sub name = serviceName , default session name */
					idleReactivationRequests.add(
						new AttributedServiceSession(
							child,
							serviceName,
							"default",
							attributes,
							1));
				}
			} else {
				Iterator childSessionIt = childSessions.iterator();
				while (childSessionIt.hasNext()) {
					/*
					 * sessions existed before if there is already a session for
					 * this qual session name ==> means it started due to
					 * automatic activation, continue in this case
					 */
					session = (ServiceSession) childSessionIt.next();
					if (child.getServiceSession(
						session.getQualifiedSessionName()) != null) {
						continue;
					}
					/*
					 * skip sessions already scheduled for background
					 * reactivation
					 */
					if (!child.isBackgroundReactivationScheduled(
						session.getSubscriptionName(),
						session.getSessionName())) {
						idleReactivationRequests.add(
							new AttributedServiceSession(
								child,
								session.getSubscriptionName(),
								session.getSessionName(),
								session.getAttrClone(),
								1));
					}
				}
			}
		}
		if (!idleReactivationRequests.isEmpty()) {
			ActivationBarrier reactivationBarrier =
				new ActivationBarrier(idleReactivationRequests);
			reactivationBarrier.awaitAll();
		}
	}

	/*
	 * Restarts the previous sessions of the given users; users without
	 * previous sessions get the service started if it is activated on login
	 * or permanent
	 */
	public static void activateService(Map startPointUsers, String serviceName) {
		/*
		 * start all sessions as it was before, including especially onDemand
		 * sessions
		 */
		ServiceSession session;
		// For an empty list, the service starts only if the user's filtered merged subscriptions
		// still contain it. Stored session data with ACTIVATE_ON_LOGIN restarts it with the stored
		// TAG and substitutions. Otherwise it starts only when it is permanent in the user's
		// scopes or the subscription activates on login.
		Iterator usersIt = startPointUsers.entrySet().iterator();
		Set idleReactivationRequests = new HashSet();
		while (usersIt.hasNext()) {
			Map.Entry entry = (Map.Entry) usersIt.next();
			UserSession child = (UserSession) entry.getKey();
			child = UserManager.getInstance().getByPAP(child.getPAP(), true);
			if (null == child) {
				/* child deleted already */
				continue;
			}
			List childSessions = (List) entry.getValue();
			if (childSessions.size() == 0) {
				/* there were no sessions before start one */
				if (child.getServiceSession(serviceName) != null) {
					continue;
				}
				ServiceManager sm = ServiceManager.getLoadedServiceManager();
				Service service = sm.getService(serviceName);
				ServiceProfile sub = null;
				Map subscriptions =
					child.filter(child.getLdapState().getMergedSubscriptions());
				if (subscriptions != null) {
					sub = (ServiceProfile) subscriptions.get(serviceName);
				}
				if (sub == null) {
					/* service is not there anymore */
					continue;
				}
				Map serviceStorage = child.getPersistentSession(serviceName);
				if ((serviceStorage != null)
					&& ("ACTIVATE_ON_LOGIN"
						.equalsIgnoreCase(
							(String) serviceStorage
								.get("sspAction")))) {
					/* restart session as it was before */
					String tag = (String) serviceStorage.get("TAG");
					List substitution =
						(List) serviceStorage
							.get("parameterSubstitution");
					ServiceSessionAttributes attributes =
						new ServiceSessionAttributes();
					attributes.setSessionTag(tag);
					attributes.setSubstitutions(substitution);
					/* sub name = serviceName , default session name */
					idleReactivationRequests.add(
						new AttributedServiceSession(
							child,
							serviceName,
							"default",
							attributes,
							1));
				} else {
					boolean activateOnLogin =
						"ACTIVATE_ON_LOGIN".equalsIgnoreCase(
							(String) sub.getAttribute("sspAction"));
					if ("true"
							.equalsIgnoreCase(
								(String) service.getFieldByScopes(
									"permanent",
									child.getScopes()))
						|| activateOnLogin) {
						/* service is permanent or activated on login, start it */
						ServiceSessionAttributes attributes =
							new ServiceSessionAttributes();
						/* sub name = serviceName , default session name */
						idleReactivationRequests.add(
							new AttributedServiceSession(
								child,
								serviceName,
								"default",
								attributes,
								1));
					}
				}
			} else {
				Iterator childSessionIt = childSessions.iterator();
				while (childSessionIt.hasNext()) {
					/*
					 * sessions existed before if there is already a session for
					 * this qual session name ==> means it started due to
					 * automatic activation, continue in this case
					 */
					session = (ServiceSession) childSessionIt.next();
					if (child.getServiceSession(
						session.getQualifiedSessionName()) != null) {
						continue;
					}
					/*
					 * skip sessions already scheduled for background
					 * reactivation
					 */
					if (!child.isBackgroundReactivationScheduled(
						session.getSubscriptionName(),
						session.getSessionName())) {
						idleReactivationRequests.add(
							new AttributedServiceSession(
								child,
								session.getSubscriptionName(),
								session.getSessionName(),
								session.getAttrClone(),
								1));
					}
				}
			}
		}
		if (!idleReactivationRequests.isEmpty()) {
			ActivationBarrier reactivationBarrier =
				new ActivationBarrier(idleReactivationRequests);
			reactivationBarrier.awaitAll();
		}
	}

	/*
	 * Deactivates the service for the users at and below the given dn and
	 * returns either all their sessions or the terminated sessions
	 */
	public static Map deactivateServiceForAffectedUsers(
		DN dn,
		String serviceName,
		boolean returnStopAll,
		boolean removeSubscription,
		boolean sameUserSchedule,
		boolean notApplyOnPermanentServices,
		boolean notifyClient) {
		// find all UCC's that use this service
		Set requests = new HashSet();
		List sessions;

		Map allUserSessions = new HashMap();
		// Every ServiceStartRequest below receives this map, so it is wrapped as a synchronized
		// map.
		Map lastSessions = Collections.synchronizedMap(new HashMap());
		Iterator j;

		Map allUsers = UserManager.getInstance().getAllUsersFromDn(dn);
		// With sameUserSchedule set, users in subtrees that override the subscription below dn are
		// left out entirely.
		if (sameUserSchedule) {
			allUsers = removeChildrenOverriding(allUsers, serviceName, dn);
		}

		Iterator childUserIterator = allUsers.entrySet().iterator();
		while (childUserIterator.hasNext()) {
			Map.Entry childEntrySet =
				(Map.Entry) childUserIterator.next();
			Set usersSet = (Set) childEntrySet.getValue();
			Iterator childrenIt = usersSet.iterator();
			while (childrenIt.hasNext()) {
				UserSession user = (UserSession) childrenIt.next();
				user = UserManager.getInstance().getByPAP(user.getPAP(), true);
				if (user == null) {
					continue;
				}
				/*
				 * Remove all session based background tasks for this service
				 */
				user.removeBackgroundActivationsGivenSubscription(serviceName);
				sessions =
					user.getServiceSessionsGivenSubscriptionName(
						serviceName,
						true);
				allUserSessions.put(user, sessions);

				Service loadedService =
					ServiceManager
						.getLoadedServiceManager()
						.getService(serviceName);
				boolean isPermantent =
					loadedService != null
						&& "true".equalsIgnoreCase(
							(String) loadedService
								.getFieldByScopes(
									"permanent",
									user.getScopes()));

				// With notApplyOnPermanentServices=true, a service that is permanent in the user's
				// scopes keeps running. With false, every user that has sessions gets a stop
				// request. A user without sessions never gets one.
				if (!sessions.isEmpty()
					&& ((notApplyOnPermanentServices && !isPermantent)
						|| !notApplyOnPermanentServices)) {
					// add termination request for immediate deactivation
					requests.add(
						new ServiceStartRequest(
							user,
							serviceName,
							6,
							notifyClient,
							lastSessions));
					j = sessions.iterator();
					Set stopServices = new HashSet();
					/*
					 * Per service "on demand" parameters can
					 * result in multiple session based subscriptions. All
					 * session based subscriptions need to get stopped
					 */
					while (j.hasNext()) {
						ServiceSession session = (ServiceSession) j.next();
						String subscriptionName =
							session.getSubscriptionName();
						// Sessions under the plain service-name subscription are covered by the
						// request above. The set collapses the other subscription names, so each
						// gets a single request. For example, sessions under "svc", "svc-x" and
						// "svc-x" give one request for "svc" and one for "svc-x".
						if (serviceName.equals(subscriptionName)) {
							continue;
						}
						stopServices.add(subscriptionName);
					}
					j = stopServices.iterator();
					while (j.hasNext()) {
						String subName = (String) j.next();
						requests.add(
							new ServiceStartRequest(
								user,
								subName,
								6,
								notifyClient,
								lastSessions));
					}
				} else if (isSessionOverriddenAt(
					user,
					serviceName,
					dn)) {
					// Reached only when no request was queued for this user. A user whose session
					// is overridden below dn is dropped from the returned sessions.
					allUserSessions.remove(user);
				}
			}
		}
		if (!requests.isEmpty()) {
			ActivationBarrier barrier = new ActivationBarrier(requests);
			barrier.awaitAll();
		}
		// allUserSessions maps each visited user to its session list, including users for whom
		// nothing was stopped. lastSessions holds only what the termination requests put into it.
		return returnStopAll ? allUserSessions : lastSessions;
	}

	/*
	 * Check if a user session for the given user is overridden at some another
	 * dn point child down the tree
	 */
	private static final boolean isSessionOverriddenAt(
		UserSession user,
		String serviceName,
		DN dn) {
		// Returns true only when this very user appears at some node whose first user subscribes
		// to the service in its own profile, and this user runs no session of that service.
		if (user == null || serviceName == null || dn == null) {
			return false;
		}
		// A user whose own profile is at dn is never treated as overridden.
		if ((user.getLdapState().getUserDn().compareTo(dn) == 0)) {
			return false;
		}

		/*
		 * OK, now find out if there is another session -- different from our
		 * user session
		 */
		Map allMatchingUsers = UserManager.getInstance().getAllUsersFromDn(dn);
		if (allMatchingUsers.isEmpty()) {
			return false;
		} else {
			/*
			 * iterate through all matching users (need to check just one
			 * subscription entry since every user needs to be the same then)
			 */
			DN matchingDn;
			Set userList;
			Iterator childUserIterator =
				allMatchingUsers.keySet().iterator();
			while (childUserIterator.hasNext()) {
				matchingDn = (DN) childUserIterator.next();
				userList = (Set) allMatchingUsers.get(matchingDn);

				if (userList.isEmpty()) {
					continue;
				}
				UserSession uSess = (UserSession) userList.iterator().next();
				boolean moreRuns = false;
				if (uSess != null) {
					moreRuns =
						(uSess
							.getLdapState()
							.getSubscriptions()
							.get(serviceName))
							!= null;
				}
				if (moreRuns) {
					// the users at this dn are subscribed to the service
					Iterator activateIterator = userList.iterator();
					while (activateIterator.hasNext()) {
						UserSession userSess =
							(UserSession) activateIterator.next();
						if (userSess.equals(user)) {
							if (userSess
								.getSessionNames(serviceName)
								.isEmpty()) {
								/*
								 * this exact user session runs no session of
								 * the service, so the service is overridden
								 */
								return true;
							}
						}
					}
				}
			}
		}
		return false;
	}
	
	/*
	 * remove those Users which have a parent other than dn which contains the
	 * given service -> not the 'top' user
	 */
	public static Map removeChildrenOverriding(
			Map allMatchingUsers, String serviceName, DN dn) {
		// Works on a TreeMap copy, so the caller's map stays unchanged. The keys must be
		// comparable DNs, and the later cast to TreeMap and the tailMap call depend on this type.
		// An empty input returns an empty TreeMap, not the input itself.
		Map finalUserSessions = new TreeMap(allMatchingUsers);
		if (allMatchingUsers.isEmpty()) {
			return finalUserSessions;
		}
		Iterator finalIt;

		/*
		 * iterate through all matching users, check if they have overriding
		 * parents-(common subscription)
		 */
		DN candidateDn;
		boolean moreRuns;

		/* now search those nodes for users subscribed to same service */
		Iterator childUsers = allMatchingUsers.keySet().iterator();
		while (childUsers.hasNext()) {
			DN curDn = (DN)childUsers.next();
			if (dn.compareTo(curDn) == 0) {
				continue;
			}

			/*
			 * Nodes with a parent override service but might have a own running
			 * session themselfs ==> Need to check
			 */
			Set subsribedSessions = (Set) allMatchingUsers.get(curDn);
			if (subsribedSessions.isEmpty()) {
				continue;
			}
			// The decision for the whole node rests on the profile chain of its first user. One
			// match removes every user at that node and at every later key that starts with its
			// DN.
			UserSession firstUSess =
				(UserSession) subsribedSessions.iterator().next();
			if (firstUSess == null) {
				continue;
			}
			UserProfile curState = firstUSess.getLdapState();
			moreRuns = false;
			while (!moreRuns && curState != null) {
				// The walk starts at the first user's own profile and climbs through its parents.
				// It stops at the first profile that holds a subscription to the service and whose
				// DN compares greater than dn. A subscription at a profile comparing equal to or
				// less than dn never counts as overriding.
				moreRuns = (curState.getSubscriptions().get(serviceName) != null)&& (curState.getUserDn().compareTo(dn) > 0);
				if(moreRuns)
					break;
				curState = curState.getParent();
			}

			if (moreRuns) {
				// The tail map is copied into a new TreeMap before iterating. Removing keys from
				// finalUserSessions while walking a live tailMap view would make that iterator
				// fail. The copy starts at curDn inclusive, so curDn itself is also a candidate
				// for removal.
				finalIt =
					new TreeMap(((TreeMap) finalUserSessions)
						.tailMap(curDn))
						.keySet()
						.iterator();
				while (finalIt.hasNext()) {
					candidateDn = (DN) finalIt.next();
					if (candidateDn.startsWith(curDn)) {
						finalUserSessions.remove(candidateDn);
					}
				}
			}
		}
		return finalUserSessions;
	}	
	

	/*
	 * returns a map of dn to the list of user sessions running the given
	 * service at the nodes below the given dn that are subscribed to it
	 */
	private static final Map getOverridingUsers(String serviceName, DN dn) {
		// Keys equal to dn are skipped. A node counts only when its first user's own profile, not
		// a parent, holds the subscription. From such a node, only users with at least one session
		// name for the service are kept, in a LinkedList per DN.
		Map allMatchingUsers = UserManager.getInstance().getAllUsersFromDn(dn);

		Map finalUserSessions = new TreeMap();
		List scratchList;

		if (allMatchingUsers.isEmpty()) {
			return finalUserSessions;
		}

		/*
		 * now search those nodes for users subscribed to same service but which
		 * have a own running session
		 */
		DN curDn;
		Set subsribedSessions;
		UserSession firstUSess;
		boolean moreRuns;
		Iterator i = allMatchingUsers.keySet().iterator();

		while (i.hasNext()) {
			curDn = (DN) i.next();
			
			if (dn.compareTo(curDn) == 0) {
				continue;
			}
			
			/*
			 * Nodes with a parent override service but might have a own running
			 * session themselves ==> Need to check
			 */
			subsribedSessions = (Set) allMatchingUsers.get(curDn);
			if (subsribedSessions.isEmpty()) {
				continue;
			}
			firstUSess = (UserSession)subsribedSessions.iterator().next();
			if (firstUSess==null) continue;
			moreRuns = (firstUSess.getLdapState().getSubscriptions().get(serviceName) != null);
			if (moreRuns) {
				Iterator iter = subsribedSessions.iterator();
				while (iter.hasNext()) {
					UserSession userSess = (UserSession) iter.next();
					if (!userSess.getSessionNames(serviceName).isEmpty()) {
						scratchList =
							(List) finalUserSessions.get(curDn);
						if (scratchList == null) {
							scratchList = new LinkedList();
							finalUserSessions.put(curDn, scratchList);
						}
						scratchList.add(userSess);
					}
				}
			}
		}
		return finalUserSessions;
	}	

	/*
	 * Deactivates the service for the users affected by a removed
	 * subscription and returns the users whose sessions are to be reactivated.
	 */
	public static Map removeSubscription(
		DN dn,
		String serviceName,
		boolean useSubstitution) {
		// The first stop uses sameUserSchedule=true, leaving overridden subtrees running. Without
		// substitution, the returned map is empty. With it, prepareReactivationOverriden stops the
		// service again and returns the users at overriding nodes to restart.
		Map reactUsers = new HashMap();
		deactivateServiceForAffectedUsers(
				dn,
				serviceName,
				false,
				true,
				true,
				false,
				false);
		if (useSubstitution) {
			reactUsers =
				prepareReactivationOverriden(
					dn,
					serviceName,
					false,
					true,
					false,
					false,
					true);
		}
		return reactUsers;
	}

	/*
	 * Deactivates the service for the affected users and keeps only those
	 * users which run the service at an overriding node below the dn
	 */
	public static Map prepareReactivationOverriden(
		DN dn,
		String serviceName,
		boolean serviceNameFilterApply,
		boolean removeSubscription,
		boolean checkMatchingParameters,
		boolean notApplyOnPermanentServices,
		boolean notifyClient) {
		// Computed before the stop below, while the sessions it selects users by are still the
		// ones running before this change.
		Map overridingUsers = getOverridingUsers(serviceName, dn);
		/*
		 * Stop this service for the affected users
		 */
		Map reactivationPotentialUsers =
			deactivateServiceForAffectedUsers(
				dn,
				serviceName,
				serviceNameFilterApply,
				removeSubscription,
				checkMatchingParameters,
				notApplyOnPermanentServices,
				notifyClient);
		// The third argument reaches deactivateServiceForAffectedUsers as returnStopAll, and
		// checkMatchingParameters reaches it as sameUserSchedule. Only users listed at an
		// overriding node for their own DN are kept. Every other entry is removed from the
		// returned map itself.
		Iterator i = reactivationPotentialUsers.keySet().iterator();
		UserSession user;
		DN userDN;
		while (i.hasNext()) {
			user = (UserSession) i.next();
			userDN = user.getLdapState().getUserDn();
			if ((overridingUsers.containsKey(userDN))
				&& ((List) overridingUsers.get(userDN)).contains(user)) {
				continue;
			}
			i.remove();
		}
		return reactivationPotentialUsers;
	}

	/**
	 * Only checks that the service is loaded; the user is inspected for null and nothing more.
	 */
	private final boolean canActivateService(
		String serviceName,
		UserSession user) {
		/*
		 * checks only that the service is still loaded
		 */
		Service aService = loadedServices.getService(serviceName);
		if (serviceName == null
			|| serviceName.length() == 0
			|| user == null) {
			return false;
		} else {
			if (aService == null) {
				return false;
			} else {
				return true;
			}
		}
	}

	public boolean isOnlyOneService() {
		return onlyOneService;
	}

	/**
	 * Each constructed instance replaces the static one. loadedServices, serviceDB and the user
	 * stores stay null until activate() succeeds.
	 */
	public AccessManager() {
		initialize();
		instance = this;
	}

	public static AccessManager getAccessManager() {
		return instance;
	}

	public UserDataManager getUserDB() {
		return userDB;
	}

	public DataManager getUserCacheDB() {
		return userCacheDB;
	}

	public ServiceManager getLoadedServices() {
		return loadedServices;
	}

	public Service getService(String serviceName) {
		return loadedServices.getService(serviceName);
	}

	public ServiceDataManager getServicesDB() {
		return serviceDB;
	}

	public SubscriberScheduleManager getSubscSchedulesMgr() {
		return subscSchedulesMgr;
	}

	public ServiceScheduleManager getSchedulesDB() {
		return schedulesDB;
	}

	private final void registerService(Service newService) {
		loadedServices.addService(newService);
		infoLog.println("Added service: " + newService.getName());
	}

	public void updateServiceMutexGroup(ServiceMutexGroup group, boolean create) {
		if (create) {
			mutexGroups.addGroup(group);
		} else {
			mutexGroups.removeGroup(group);
		}
	}

	public String blockActivation(
		String serviceName,
		Set status,
		Set statusReasons) {
		Service service = getService(serviceName);
		// The loaded service's own name is passed to the mutex groups, not the argument.
		return mutexGroups.findConflictingGroup(
			service.getName(),
			status,
			statusReasons);
	}

	public Set getDeactivateList(
		String serviceName,
		Set status,
		Set statusReasons) {
		Service service = getService(serviceName);
		return mutexGroups.collectGroupValues(
			service.getName(),
			status,
			statusReasons);
	}

	public String blockSetTrigger(String serviceName, UserSession user) {
		return mutexGroups.findActivateOnLoginConflict(serviceName, user);
	}

	public Set getAOLAffectedServiceNames(String serviceName, Set status) {
		return mutexGroups.getGroupItems(serviceName, status);
	}

	/*
	 * This method updates all sessions using this service
	 */
	private final void updateSessionsWithService(Service service) {
		// Pushes the newly loaded Service object into every running session of that name. Users no
		// longer found by PAP are skipped.
		if (service == null)
			return;
		Iterator g;
		List userSessions = null;

		userSessions =
			ServiceManager.getLoadedServiceManager().getSessions(
				service.getName());
		if (userSessions == null)
			return;

		for (Iterator j = userSessions.iterator(); j.hasNext();) {
			UserSession us = (UserSession) j.next();
			SapLciBinding pap = us.getPAP();
			UserSession papSession = UserManager.getInstance().getByPAP(pap);
			if (papSession == null) {
				continue;
			}
			Collection sesss =
				papSession.getServiceSessionsGivenServiceName(
					service.getName(),
					true);
			g = sesss.iterator();
			while (g.hasNext()) {
				ServiceSession ss = (ServiceSession) g.next();
				ss.updateService(service);
			}
		}
	}

	public void init(Properties properties, Map componentsTable) {
	}

	public void reconfigure(Properties properties, Map componentsTable) {
		loadedServices.configure(properties);
	}

	public void activate(Map componentsTable) throws ActivationException {
		Vector objs = new Vector();
		Vector names = new Vector();
		UserDataManager udb = (UserDataManager) componentsTable.get("UserDataSource.component");
		objs.addElement(udb);
		names.addElement("UserDataSource.component");

		ServiceDataManager sdb = (ServiceDataManager) componentsTable.get("ServiceDataSource.component");
		objs.addElement(sdb);
		names.addElement("ServiceDataSource.component");

		DataManager ucachedb = (DataManager) componentsTable.get("UserCacheDataSource.component");
		objs.addElement(ucachedb);
		names.addElement("UserCacheDataSource.component");

		// Validation runs before any field is assigned, so a failed validation leaves the previous
		// sources in place.
		try {
			ComponentFactory.validateParameters("AccessManager", objs, names);
		} catch (ConfigurationException e) {
			throw new ActivationException(e.getMessage());
		}

		serviceDB = sdb;
		userCacheDB = ucachedb;
		userDB = udb;

		subscSchedulesMgr = new SubscriberScheduleManager();
		// Each call starts with a new, empty ServiceManager, so services must be loaded again
		// afterwards.
		loadedServices = new ServiceManager("Service Manager");
	}

	public boolean isActive() {
		boolean ret = false;
		// True once activate() has assigned userDB.
		if (userDB != null) {
			ret = true;
		}
		return ret;
	}

	public void shutdown(Map componentsTable) {
	}

	public String getName() {
		return "Access Manager";
	}

	private final void initialize() {
		userManager = UserManager.getInstance();
		loadedScopes = new ScopeVrManager();
		onlyOneService = false;
	}
}
