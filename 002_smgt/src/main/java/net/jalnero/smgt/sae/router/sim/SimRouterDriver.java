/*
 * Simulates a router with no device behind it. Interfaces (as ExtIntf), interface and user session
 * state and provisioning objects are kept as byte arrays in a per-router session store, tagged by
 * their first byte, and restore rebuilds them. In memory, interface names map to one SAP and to a
 * set of PAPs, PAPs map to their sessions' provisioning sets, and SAPs map to their interface
 * provisioning set. createSimulatedPAP and attachInterface go through findOrCreateSap,
 * provisionObjects and createPap, while discardPAP undoes them and drops the SAP with its last
 * PAP. The named constructor must open the store before setProperties or restore runs.
 */
package net.jalnero.smgt.sae.router.sim;

import java.io.ByteArrayInputStream;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TimerTask;
import java.util.zip.GZIPInputStream;

import net.jalnero.smgt.lib.config.Util;
import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.lib.util.IpAddressUtil;
import net.jalnero.smgt.lib.util.OptimizedObjectInputStream;
import net.jalnero.smgt.lib.util.SAEObjectXMLHelper;
import net.jalnero.smgt.policy.meta.RouterInfo;
import net.jalnero.smgt.policy.po.ProvisioningSet;
import net.jalnero.smgt.sae.Main;
import net.jalnero.smgt.sae.accounting.AccountingData2;
import net.jalnero.smgt.sae.datamgr.DataManagerException;
import net.jalnero.smgt.sae.datamgr.ServiceDataManager;
import net.jalnero.smgt.sae.dhcp.DhcpUtil;
import net.jalnero.smgt.sae.plugin.AuthPluginEventPublisher;
import net.jalnero.smgt.sae.plugin.PluginEventPublisher;
import net.jalnero.smgt.sae.plugin.PluginManager;
import net.jalnero.smgt.sae.plugin.TrackingPluginEventPublisher;
import net.jalnero.smgt.sae.policy.PolicyManager;
import net.jalnero.smgt.sae.router.ExtIntf;
import net.jalnero.smgt.sae.router.InterfaceClassificationContext;
import net.jalnero.smgt.sae.router.InterfaceSession;
import net.jalnero.smgt.sae.router.InterfaceTrackingEvent;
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
import net.jalnero.smgt.sae.session.LoginStrategy;
import net.jalnero.smgt.sae.session.PapAwareLogin;
import net.jalnero.smgt.sae.session.PapUserSession;
import net.jalnero.smgt.sae.session.PppInterfaceChangeLogin;
import net.jalnero.smgt.sae.session.ServiceSession;
import net.jalnero.smgt.sae.session.SessionException;
import net.jalnero.smgt.sae.session.SessionFactory;
import net.jalnero.smgt.sae.session.SessionRegistry;
import net.jalnero.smgt.sae.session.SimulatedLoginSession;
import net.jalnero.smgt.sae.session.UserSession;
import net.jalnero.smgt.sae.sessionStore.SessionStore;
import net.jalnero.smgt.sae.sessionStore.SessionStoreFactory;
import net.jalnero.smgt.sae.user.UserManager;
import net.jalnero.smgt.sae.util.SSG_Exception;

/**
 * A simulated router: no device, its interfaces and provisioning objects live in the
 * driver's session store (rootDir, var/sim by default) and are restored from it.
 */
public class SimRouterDriver implements RouterDriverControl, RouterInfo {
	/**
	 * Property holding the router address, read by getRouterIp.
	 */
	protected static final String routerIpKey = "routerIp";

	/**
	 * Milliseconds that scheduleShutdown waits before it runs shutdown on the system timer.
	 */
	private static final long timerDelay = 1000;

	/**
	 * First byte of each stored value, on which restore dispatches. 0 is opaque session state from
	 * storeState or updateState, 1 is a serialized ExtIntf, and 2 is a provisioning object as
	 * written by SimProvisioningContext.persistPending. Any other tag is deleted during restore.
	 */
	public static final byte tagOpaque = 0;
	public static final byte tagExtIntf  = 1;
	public static final byte tagStored = 2;
	private static LogWriter debugLog    = LogWriter.getLogWriter("SimRouterDriver", (byte) 9);
	private static LogWriter traceLog    = LogWriter.getLogWriter("SimRouterDriver", (byte) 10);
	private static LogWriter errorLog    = LogWriter.getLogWriter("SimRouterDriver", (byte) 50);
	private static LogWriter infoLog     = LogWriter.getLogWriter("SimRouterDriver", (byte) 20);

	protected String routerName;
	protected Properties routerProperties;
	protected TrackingPluginEventPublisher trackingEventPublisher;
	protected AuthPluginEventPublisher authEventPublisher;

	/**
	 * Maps each PAP to the list of provisioning sets of its sessions. Its key set is also what
	 * getAllPAPs reports and what createPap checks for existence.
	 */
	protected Map papProvisioningSets;
	/**
	 * Maps each SAP to the provisioning set of its interface session, replaced on every update.
	 */
	protected Map sapProvisioningSets;
	/**
	 * Maps an interface name to the set of PAPs bound to it; when discardPAP empties a set, that
	 * interface's SAP is torn down.
	 */
	protected Map/*SapLciBinding*/ papsByInterface;
	/**
	 * Maps an LCI id to its PAP, for getPAP.
	 */
	protected Map/*SapLciBinding*/ papsByKey;
	/**
	 * Maps an interface name to its SAP; this map decides whether findOrCreateSap reuses a SAP or
	 * builds a new one.
	 */
	protected Map/*SAP*/ sapsByInterface; /* one-one relationship */

	/**
	 * Opened by the named constructor from the router name and properties, and closed by shutdown;
	 * keys are Long ids.
	 */
	private SessionStore stateStore;

	/**
	 * Set once by shutdown; isOperational reports its negation, and bindSap does nothing once it
	 * is set.
	 */
	protected boolean stopped;
	/**
	 * Holds the one pending shutdown task, so scheduleShutdown schedules at most one.
	 */
	protected TimerTask sweepTask;

	private CommandChannel commandChannel;
	
	protected SessionFactory sessionFactory;
	
	private InetAddress nasIp;

	private boolean enabled;

	/**
	 * Runs only once, and later calls return at once. The store is closed first, then every SAP
	 * timer is cancelled.
	 */
	synchronized public void shutdown() {
		if (stopped) return;
		stopped = true;
		stateStore.close();
		/* Make sure there are no pending timers holding
		 * references to the sessions
		 */
		for (SimServiceActivationPoint sap : (Collection<SimServiceActivationPoint>) sapsByInterface.values())
			sap.cancelTimer();
	}

	/**
	 * Configure this driver
	 *
	 * @param routerProperties settings of the simulated router;
	 * "rootDir" defaults to "var/sim"
	 */
	public void setProperties(Properties routerProperties) {
		// Writes the "rootDir" default into the given Properties object itself, then reconfigures
		// the already open store with it. SimDriverManager calls this on reload.
		this.routerProperties = routerProperties;
		if (!this.routerProperties.containsKey("rootDir"))
			this.routerProperties.put("rootDir", "var/sim");
		this.stateStore.configure(this.routerProperties);
	}

	/**
	 * Restores interfaces and sessions from the state store.
	 */
	void restore() {
		// Called by SimDriverManager.createDriver after registration. If reading the store fails,
		// the whole restore is abandoned with only a log entry.
		traceLog.println("Restore");
		Map map;
		try {
			map = this.stateStore.getAll();
		} catch (Exception e) {
			errorLog.println("Failed to restore due to: " + e);
			return;
		}
		/*
		 * Temp map for the stored entries handed to the retriever
		 */
		Map supRestore = new HashMap();
		this.sessionFactory = new SessionFactory(this);
		for (Iterator it = map.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			Long id   = (Long) entry.getKey();
			byte[] data = (byte[]) entry.getValue();
			// Example: a value whose first byte is 1 is an ExtIntf, and the bytes from index 1 on
			// are its serialized form, possibly gzip-compressed.
			switch(data[0]) {
			case tagOpaque:
				SimStateHandle hnd = new SimStateHandle(id);
				try {
					this.sessionFactory.restoreSessionRange(hnd, data, 1, data.length - 1);
				} catch (Exception e) {
					errorLog.println("Cannot restore opaqueState: " + e);
				}
				break;
			case tagExtIntf:
				try {
					/* Detect whether the stored data is gzip compressed */
					int magicNum = (data[1] & 0x000000ff) + ((data[2] & 0x000000ff) << 8);
					ByteArrayInputStream bais = new ByteArrayInputStream(data, 1, data.length - 1);
					OptimizedObjectInputStream ois;
					if (magicNum == GZIPInputStream.GZIP_MAGIC) {
						ois = new OptimizedObjectInputStream(new GZIPInputStream(bais));
					} else {
						ois = new OptimizedObjectInputStream(bais);
					}
					ExtIntf ext = (ExtIntf) ois.readObject();
					// The deserialized interface is re-attached to this driver before its SAP and
					// PAP are registered; a failure skips only this entry.
					ext.setRouterDriver(this);
					registerInterface(id, ext);
				} catch (Exception e) {
					errorLog.println("Cannot restore ExtIntf: " + e);
				}
				break;
			case tagStored:
				// Raising the id counter past every stored id keeps later allocations from
				// overwriting restored entries.
				SimIdCounter.ensureAtLeast(id);
				supRestore.put(id, data);
				break;
			default:
				// Unknown tags are dropped from the store so restore does not meet them again; a
				// failing remove is ignored.
				errorLog.println("Found unknown TAG=" + data[0] + " removing key " + id);
				try {
					this.stateStore.remove(id);
				} catch (Exception ignore) {}
			}
		}
		SimPORetriever retriever = new SimPORetriever(supRestore, this.stateStore);
		// finishRecover receives the retriever built from the tag-2 entries and returns a registry
		// whose interface handles and provisioning sets are released below.
		SessionRegistry registry = this.sessionFactory.finishRecover(retriever);
		// Removes the stored state of each listed handle; the first RouterException ends the loop
		// and leaves the later handles in place.
		for (RouterSerializable handle : (List<RouterSerializable>) registry.getRouterInterfaces()) {
			try {
				removeState(handle, null);
			} catch (RouterException ignore) {break;}
		}
		// Runs after those state removals and before the listed provisioning sets have their ids
		// removed from the store.
		retriever.discardUnclaimed();
		for (ProvisioningSet pps : (List<ProvisioningSet>) registry.getProvisioningSets()) {
			releaseProvisioning(pps);
		}
		// Example: a num of 0 reports sync complete with true at once, while a num of 3 reports
		// false and logs that restoring 3 user sessions has started.
		int num = this.sessionFactory.restore();
		if (num == 0) {
			((PluginManager)Main.theComponentRegistry.get("PluginManager.component")).notifySyncComplete(getRouterName(), true);
			infoLog.println("no user sessions to restore.");
		} else {
			((PluginManager)Main.theComponentRegistry.get("PluginManager.component")).notifySyncComplete(getRouterName(), false);
			infoLog.println("Started restoration of " + num + " user sessions.");
		}
	}
	
	/**
	 * Expired interfaces are not registered at all. Example: timeout 60000 with update time t,
	 * restored at t + 70000, gives timeLeft -10000, so the entry is removed from the store and the
	 * method returns. Restored at t + 20000, the timer is scheduled for the remaining 40000. With
	 * a timeout of 0 or less no timer is set.
	 */
	private final void registerInterface(Long id, ExtIntf extif) {
		SimServiceActivationPoint sap = new SimServiceActivationPoint(this, id, extif, this.trackingEventPublisher);
		long timeout = extif.getSessionTimeout();
		if (timeout > 0) {
			long when = timeout + extif.getSessionUpdateTime();
			long timeLeft = when - System.currentTimeMillis();
			if (timeLeft <= 0) {
				/* purge expired data */
				try {
					this.stateStore.remove(id);
				} catch (Exception e) {
					errorLog.println("Problem removing expired ExtIntf " + e);
				}
				return;
			}
			sap.scheduleTimer(timeLeft);
		}
		// Each restored interface gets one SAP and one PAP whose provisioning list starts empty,
		// and the PAP is indexed by interface and by LCI id as in createPap.
		sapsByInterface.put(extif.getInterfaceName(), sap);
		SapLciBinding pap = new SapLciBinding(sap, extif);
		this.papProvisioningSets.put(pap, new LinkedList());
		Set interFacePAPS = (Set) papsByInterface.get(extif.getInterfaceName());
		if (interFacePAPS == null) {
			interFacePAPS = new HashSet();
			papsByInterface.put(extif.getInterfaceName(), interFacePAPS);
		}
		interFacePAPS.add(pap);
		papsByKey.put(pap.getLciId(), pap);
	}
	/**
	 * Returns the sessionFactory associated with this driver.
	 * @return session factory
	 */
	public SessionFactory getSessionFactory() {
		return this.sessionFactory;
	}
	
	/**
	 * Each call uses a fresh context bound to the store. The pending provisioning objects are
	 * written before the session takes the set, and a new state handle is stored for the session's
	 * opaque state. A null set is a RouterException with code 5, and an SSG_Exception is wrapped
	 * with the same code.
	 */
	public void provisionObjects(ServiceSession session, RouterSettings settings) throws RouterException {
		PolicyManager policyManager = Main.getPolicyEngine();
		try {
			SimProvisioningContext provisioningCtx = new SimProvisioningContext(this.stateStore);
			ProvisioningSet ppsSet = policyManager.getProvisioningSet(session, this, provisioningCtx);
			if (ppsSet == null)
				throw new RouterException("null provisioning set retrieved", 5);
			provisioningCtx.persistPending();
			session.setProvisioningSet(ppsSet);
			session.setStateHandle(storeState(session.getOpaqueState(), settings));
			SapLciBinding pap = session.getPAP();
			// Only the map update is locked; the policy call and the store writes run outside the
			// monitor.
			synchronized (this) {
				List list = (List) papProvisioningSets.get(pap);
				if (list == null) {
					list = new LinkedList();
					this.papProvisioningSets.put(pap, list);
				}
				list.add(ppsSet);
			}
		} catch (SSG_Exception exp) {
			throw new RouterException("Failed to create provisioning set due to " + exp, 5, exp);
		}
	}

	/**
	 * Removes the store entry of every provisioning id in the set. A null set is ignored, and each
	 * failed removal is logged without stopping the rest. The ids must be SimProvisioningId.
	 */
	private final void releaseProvisioning(ProvisioningSet ppsSet) {
		if (ppsSet == null)
			return;
		for (SimProvisioningId ppsId : (List<SimProvisioningId>) (List) ppsSet.getProvisioningIds()) {
			try {
				this.stateStore.remove(ppsId.getId());
			} catch (Exception e) {
				errorLog.println("Problem removing ProvisionedObjects: " + e);
			}
		}
	}
	/**
	 * The set is taken out of the PAP's list before its ids leave the store; the returned
	 * accounting object is new and nothing here fills it.
	 */
	public AccountingData2 removeProvisionedObjects(SapLciBinding pap, ProvisioningSet pps, RouterSettings settings) throws RouterException {
		synchronized (this) {
			List list = (List) this.papProvisioningSets.get(pap);
			if (list != null)
				list.remove(pps);
		}
		releaseProvisioning(pps);
		return new AccountingData2();
	}
	/**
	 * Always returns a fresh AccountingData2; nothing is read from the store or the sessions.
	 */
	public AccountingData2 getAccounting(SapLciBinding pap, ProvisioningSet pps, RouterSettings settings) throws RouterException {
		return new AccountingData2();
	}
	/**
	 * Allocates a new handle id and stores the bytes behind a tagOpaque byte. Example: the 3 bytes
	 * b0 b1 b2 become the 4-byte value 0 b0 b1 b2 under the handle's id. Store failures are logged
	 * and rethrown as RouterException.
	 */
	public RouterSerializable storeState(byte[] bytes, RouterSettings settings) throws RouterException {
		SimStateHandle handle = SimStateHandle.create();
		byte[] message = new byte[bytes.length + 1];
		message[0] = tagOpaque;
		System.arraycopy(bytes, 0, message, 1, bytes.length);
		try {
			this.stateStore.put(handle.getId(), message);
		} catch (Exception e) {
			errorLog.println("Cannot store State (" + handle + "): " + e);
			throw new RouterException("Cannot store State (" + handle + "): " + e);
		}
		return handle;
	}
	/**
	 * Uses the same tagged layout as storeState but writes over the existing key; the handle must
	 * be a SimStateHandle.
	 */
	public void updateState(RouterSerializable handle, byte[] bytes, RouterSettings settings) throws RouterException {
		byte[] message = new byte[bytes.length + 1];
		message[0] = tagOpaque;
		System.arraycopy(bytes, 0, message, 1, bytes.length);
		try {
			this.stateStore.put(((SimStateHandle)handle).getId(), message);
		} catch (Exception e) {
			errorLog.println("Cannot update State (" + handle + "): " + e, e);
			throw new RouterException("Cannot update State (" + handle + "): " + e);
		}
	}
	/**
	 * A null handle is a no-op; any other handle must be a SimStateHandle.
	 */
	public void removeState(RouterSerializable handle, RouterSettings settings) throws RouterException {
		if (handle == null) {
			if (traceLog.isActive())
				traceLog.println("Cannot remove null state");
			return;
		}
		try {
			this.stateStore.remove(((SimStateHandle)handle).getId());
		} catch (Exception e) {
			errorLog.println("Cannot remove state (" + handle + "): " + e, e);
			throw new RouterException("Cannot remove state (" + handle + "): " + e);
		}
	}
	/**
	 * Under the lock the PAP leaves papProvisioningSets, papsByKey and its interface set. If the
	 * interface has no PAP set at all, the method returns there, before stopSession below. When
	 * the last PAP of an interface goes, the SAP's default provisioning, its interface state and
	 * its ExtIntf entry are removed from the store, with errors only traced. The SAP then leaves
	 * every map, both publishers get a stop-tracking event, and its timer is cancelled.
	 */
	public void discardPAP(SapLciBinding pap, RouterSettings settings) throws RouterInitException {
		synchronized(this) {
			if (traceLog.isActive())
				traceLog.println("DiscardPAP " + pap);
			this.papProvisioningSets.remove(pap);
			this.papsByKey.remove(pap.getLciId());
			InterfaceClassificationContext ifc = pap.getClassificationContext();
			Set interFacePAPS = (Set) papsByInterface.get(ifc.getInterfaceName());
			if (interFacePAPS == null) return;
			interFacePAPS.remove(pap);
			if (interFacePAPS.isEmpty()) {
				/*
				 * There is no more registered PAP, the corresponding SAP
				 * need to be removed
				 */
				SimServiceActivationPoint sap = (SimServiceActivationPoint) pap.getSap();
				if (traceLog.isActive()) traceLog.println("paps is empty - remove sap " + sap);
				try {
					releaseProvisioning(sap.getDefaultProvisioningSet());
					removeState(sap.getInterfaceSession().getStateHandle(), null);
					this.stateStore.remove(sap.getSessionId());
				} catch (Exception e) {
					traceLog.println("Problem removing SAP: ", e);
				}
				this.papsByInterface.remove(ifc.getInterfaceName());
				this.sapsByInterface.remove(ifc.getInterfaceName());
				this.sapProvisioningSets.remove(sap);
				InterfaceTrackingEvent e = new InterfaceTrackingEvent(sap);
				RouterRegistry.getInstance().getTrackingEventPublisher().publishStopTrackingEvent(e);
				this.trackingEventPublisher.publishStopTrackingEvent(e);
				sap.cancelTimer();
			}
		}
		// Runs outside the monitor, after the maps no longer hold the PAP.
		new PapUserSession(pap).stopSession();
		if (traceLog.isActive()) traceLog.println("Finished discarding PAP " + pap);
	}
	/**
	 * Returns copies, so callers can iterate while the maps change.
	 */
	public synchronized List getAllPAPs() {
		return new ArrayList(this.papProvisioningSets.keySet());
	}
	public synchronized List getAllSAPs() {
		return new ArrayList(this.sapsByInterface.values());
	}
	public void updateProvisioningObjects(ServiceSession session, RouterAccountingHolder accounting, RouterSettings settings) throws RouterException {
		PolicyManager policyManager = Main.getPolicyEngine();
		try {
			SimProvisioningContext provisioningCtx = new SimProvisioningContext(this.stateStore);
			ProvisioningSet ppsSet = policyManager.getProvisioningSet(session, this, provisioningCtx);
			ProvisioningSet oldPPS = session.getProvisioningSet();
			session.setProvisioningSet(ppsSet);
			this.updateState(session.getStateHandle(), session.getOpaqueState(), settings);
			provisioningCtx.persistPending();
			synchronized (this) {
				List list = (List) this.papProvisioningSets.get(session.getPAP());
				if (list == null) {
					list = new LinkedList();
					this.papProvisioningSets.put(session.getPAP(), list);
				}
				releaseProvisioning(oldPPS);
				list.remove(oldPPS);
				list.add(ppsSet);
			}
			accounting.accounting =  new AccountingData2();
		} catch (SSG_Exception exp) {
			throw new RouterException("Failed to create provisioning set due to " + exp, 5, exp);
		}
	}
	public String getRouterType() {
		return this.routerProperties.getProperty("type");
	}
	public String getRouterTypeToShow() {
		return this.routerProperties.getProperty("type");
	}
	public String getRouterVersion() {
		return this.routerProperties.getProperty("version");
	}
	public String getRouterName() {
		return routerName;
	}
	public RouterDriver getImplClass() { return this; }
	/**
	 * A missing SAP is created on demand only when a remote address is given, and a failure to
	 * create it yields null rather than an exception. With a null address this is a plain lookup.
	 */
	public synchronized ServiceActivationPoint getSAP(String interfaceName, InetAddress remoteAddr) {
		ServiceActivationPoint sap = (ServiceActivationPoint) this.sapsByInterface.get(interfaceName);
		if (sap == null && remoteAddr != null) {
			try {
				if (traceLog.isActive())
					traceLog.println("No SAP found for interface: " + interfaceName + "creating a new SAP");
				return createSapForAddress(remoteAddr, interfaceName);
			} catch (RouterException ignore) { return null; }
		}
		return sap;
	}
	public List getSAPsByInterface(String interfaceName) {
		// This is a lookup only, so the list has zero or one element, because each interface maps
		// to at most one SAP.
		ServiceActivationPoint sap = getSAP(interfaceName, null);
		if (sap == null)
			return Collections.EMPTY_LIST;
		List list = new ArrayList(1);
		list.add(sap);
		return list;
	}
	public ServiceActivationPoint getSAPByName(String routerName) {
		// The argument is looked up as an interface name.
		return getSAP(routerName, null);
	}
	public synchronized List getPAPs(String interfaceName) {
		Set set = (Set) this.papsByInterface.get(interfaceName);
		if (set != null)
			return new ArrayList(set);
		return Collections.EMPTY_LIST;
	}
	public List getPAPsForInterface(String interfaceName) {
		return getPAPs(interfaceName);
	}
	/**
	 * Status filtering is not supported, so the list is always empty.
	 */
	public List getPAPs(int statusCode) {
		return Collections.EMPTY_LIST;
	}
	public PluginEventPublisher getTrackingEventPublisher() {
		return trackingEventPublisher;
	}
	public String getRouterIp() {
		return this.routerProperties.getProperty(routerIpKey, "0.0.0.0");
	}
	
	public String getLocalIp() {
		try {
			return InetAddress.getLocalHost().getHostAddress();
		} catch (UnknownHostException e) {
			// Uses the loopback address when the local host name cannot be resolved.
			return "127.0.0.1";
		}
	}

	public String getTransportRouter() {
		return this.routerProperties.getProperty("transportRouter");
	}
	public void setNasIp(String ip) {
		this.nasIp = IpAddressUtil.getInetAddress(ip);
	}
	public InetAddress getNasIp() {
		return this.nasIp;
	}
	/**
	 * The remote address in text form becomes the service name and every other descriptor is
	 * empty; the family is "IPV6" for an Inet6Address and "IP" otherwise.
	 */
	private final ServiceActivationPoint createSapForAddress(InetAddress address, String interfaceName) throws RouterException {
		return createSap(address.getHostAddress(),
				"",
				"",
				"",
				interfaceName,
				"",
				"",
				"",
				address instanceof Inet6Address ? "IPV6" : "IP");
	}
	/**
	 * The SAP is provisioned before it is put in sapsByInterface, so a RouterException from
	 * provisioning leaves no SAP registered. Tracking starts only after registration, first on the
	 * registry-wide publisher and then on this driver's.
	 */
	private final ServiceActivationPoint createSap(String serviceName, String domain, String username, String password, String interfaceName,
			String ifDescr, String ifAlias, String nasPortId, String ifAddrFamily) throws RouterException {

		SimInterfaceClassificationContext interFaceContext = new SimInterfaceClassificationContext(serviceName, domain, username, password,
				routerName, interfaceName, ifDescr, ifAlias, nasPortId, ifAddrFamily);
		SimServiceActivationPoint sap = new SimServiceActivationPoint(this, interFaceContext, this.trackingEventPublisher);
		provisionObjects(sap, null);
		if (traceLog.isActive()) traceLog.println("Created a new SAP: " + sap);
		synchronized (this) { sapsByInterface.put(interfaceName, sap); }
		InterfaceTrackingEvent e = new InterfaceTrackingEvent(sap);
		RouterRegistry.getInstance().getTrackingEventPublisher().publishStartTrackingEvent(e);
		this.trackingEventPublisher.publishStartTrackingEvent(e);
		return sap;
	}
	/**
	 * Each optional argument is applied only when it is non-null and non-empty. A tunnel mask or
	 * id that is not an integer is dropped silently; for example, tunnelId "x1" leaves the tunnel
	 * id unset. The interface is then persisted with tagExtIntf under the SAP's session id, and a
	 * PAP is created for it. The whole method holds the monitor, and the nested synchronized
	 * blocks re-enter it.
	 */
	public synchronized SapLciBinding createSimulatedPAP(
			String ipAddress,
			String userName,
			String serviceName,
			String radiusClass,
			String interfaceName,
			String ifAlias,
			String ifDescr,
			String nasPortId,
			String macAddress,
			String loginType,
			String interfaceType,
			String tunnelServerIpAddress,
			String tunnelServerIpMask,
			String tunnelId,
			String tunnelSessionId) throws RouterException {

		InetAddress address = null;
		if (ipAddress != null && ipAddress.length() > 0)
			address = IpAddressUtil.getInetAddress(ipAddress);
		ExtIntf ext = new ExtIntf(this, address, -1);
		if (userName != null && userName.length() > 0)
			ext.setLoginName(userName);
		if (serviceName != null && serviceName.length() > 0)
			ext.setServiceBundle(serviceName);
		if (radiusClass != null && radiusClass.length() > 0)
			ext.setRadiusClass(radiusClass);
		if (interfaceName != null && interfaceName.length() > 0)
			ext.setInterfaceName(interfaceName);
		if (ifAlias != null && ifAlias.length() > 0)
			ext.setIfAlias(ifAlias);
		if (ifDescr != null && ifDescr.length() > 0)
			ext.setIfDescr(ifDescr);
		if (nasPortId != null && nasPortId.length() > 0)
			ext.setNasPortId(nasPortId);
		if (macAddress != null && macAddress.length() > 0) {
			ext.setMacAddress(DhcpUtil.parseMacAddress(macAddress));
		}
		if ((loginType != null) && (loginType.length() > 0))
			ext.setLoginType(loginType);
		if (interfaceType != null && interfaceType.length() > 0)
			ext.setInterfaceType(interfaceType);
		if (tunnelServerIpAddress != null && tunnelServerIpAddress.length() > 0)
			ext.setTunnelServerIpAddress(IpAddressUtil.getInetAddress(tunnelServerIpAddress).getAddress());
		if ((tunnelServerIpMask != null) && (tunnelServerIpMask.length() > 0)) {
			try {
				ext.setTunnelServerIpMask(Integer.parseInt(tunnelServerIpMask));
			} catch (NumberFormatException e ) {
				/* Invalid value - ignore */
			}
		}
		if ((tunnelId != null) && (tunnelId.length() > 0)) {
			try {
				ext.setTunnelId(Integer.parseInt(tunnelId));
			} catch (NumberFormatException e ) {
				/* Invalid value - ignore */
			}
		}
		if ((tunnelSessionId != null) && (tunnelSessionId.length() > 0)) {
			try {
				ext.setTunnelSessionId(Integer.parseInt(tunnelSessionId));
			} catch (NumberFormatException e ) {
				/* Invalid value - ignore */
			}
		}
		// Must run before the store write, because the key is the SAP's session id.
		SimServiceActivationPoint sap = findOrCreateSap(ext);
		try {
			byte[] bytes = ext.getOpaqueState();
			byte[] pack = new byte[bytes.length + 1];
			pack[0] = tagExtIntf;
			System.arraycopy(bytes, 0, pack, 1, bytes.length);
			this.stateStore.put(sap.getSessionId(), pack);
		} catch (Exception e) {
			throw new RouterException("Creation of simulated interface failed: " + e);
		}

		return createPap(sap, ext);
	}

	/**
	 * Reuses the interface's SAP unless it belongs to another session, in which case bindSap first
	 * strips it of all its PAPs and a new SAP replaces it. A new SAP is provisioned and announced
	 * to the tracking publishers, and is taken out of the map again if provisioning fails. A
	 * reused SAP takes the new interface context and has its provisioning refreshed.
	 */
	protected SimServiceActivationPoint findOrCreateSap(ExtIntf ext) throws RouterException {
		boolean isNew = false;
		SimServiceActivationPoint sap;
		synchronized(this) {
			sap = (SimServiceActivationPoint) sapsByInterface.get(ext.getInterfaceName());
		}
		if (sap != null) {
			InterfaceClassificationContext cctx = sap.getICC();
			// The SAP is replaced only when all three hold: some session id is present, the ids
			// differ (or the SAP has none), and the SAP's ifIndex is 0 or differs. Example: SAP
			// session "A" with ifIndex 5 is reused for ext session "B" with ifIndex 5, but ext "B"
			// with ifIndex 6 replaces it. When both session ids are null, the SAP is always
			// reused.
			if (((cctx.getSessionId() != null) || (ext.getSessionId() != null)) &&
				((cctx.getSessionId() == null) || !cctx.getSessionId().equals(ext.getSessionId())) &&
				((cctx.getIfIndex() == 0) || (cctx.getIfIndex() != ext.getIfIndex()))) {
				/*
				 * There is a SAP with the same name, but it belongs to a different session
				 * The old session need to be discarded and a new created.
				 */
				if (traceLog.isActive())
					traceLog.println("CreateSimSAP - SAP for interface: " + ext.getInterfaceName() + "already exists, but for a difference session - discad old session");
				bindSap(sap);
				sap = null;
			}
		}
		if (sap == null) {
			if (traceLog.isActive())
				traceLog.println("Creating new simSAP for interface: " + ext.getInterfaceName());
			isNew = true;
			sap = new SimServiceActivationPoint(this, ext, this.trackingEventPublisher);
			synchronized (this) {
				sapsByInterface.put(ext.getInterfaceName(), sap);
			}
		}

		if (isNew) {
			try {
				provisionObjects(sap, null);
				InterfaceTrackingEvent e = new InterfaceTrackingEvent(sap);
				RouterRegistry.getInstance().getTrackingEventPublisher().publishStartTrackingEvent(e);
				this.trackingEventPublisher.publishStartTrackingEvent(e);
			} catch (RouterException e) {
				synchronized (this) {
					sapsByInterface.remove(ext.getInterfaceName());
				}
				throw e;
			}
		} else {
			if (traceLog.isActive()) traceLog.println("CreateSimSAP - updating provsioning objects for SAP " + sap);
			sap.setInterfaceContext(ext);
			updateProvisioningObjects(sap, null);
		}
		
		return sap;
	}
	
	/**
	 * A key equal to an existing PAP is refused only when UserManager also has a user on it;
	 * otherwise the entry is reset to an empty provisioning list. The PAP is also indexed by its
	 * SAP's interface name and by its LCI id.
	 */
	public synchronized SapLciBinding createPap(ServiceActivationPoint sap, SubscriberInfo subInfo) throws RouterException {
		SapLciBinding pap = new SapLciBinding(sap, subInfo);
		if (papProvisioningSets.containsKey(pap) && UserManager.getInstance().getByPAP(pap) != null) {
			throw new RouterException("PAP already exists");
		}
		this.papProvisioningSets.put(pap, new LinkedList());
		if (traceLog.isActive()) traceLog.println("Created a new PAP " + pap);
		String inf = sap.getICC().getInterfaceName();
		Set interFacePAPS = (Set) papsByInterface.get(inf);
		if (interFacePAPS == null) {
			interFacePAPS = new HashSet();
			papsByInterface.put(inf, interFacePAPS);
		}
		interFacePAPS.add(pap);
		papsByKey.put(pap.getLciId(), pap);
		return pap;
	}
	
	/**
	 * Unlike the session variant, a null set falls back to EmptyProvisioningSet, and the interface
	 * state is stored before the pending provisioning objects are written. An SSG_Exception
	 * becomes a RouterException with code 5.
	 */
	public void provisionObjects(ServiceActivationPoint sap, RouterSettings settings) throws RouterException {
		PolicyManager policyManager = Main.getPolicyEngine();
		try {
			SimProvisioningContext provisioningCtx = new SimProvisioningContext(this.stateStore);
			ProvisioningSet ppsSet = policyManager.getProvisioningSet(sap, this, provisioningCtx);
			/* fall back to an empty provisioning set */
			if (ppsSet == null)
				ppsSet = new EmptyProvisioningSet();
			InterfaceSession interfaceSession = sap.getInterfaceSession();
			interfaceSession.setProvisioningSet(ppsSet);
			interfaceSession.setStateHandle(storeState(interfaceSession.getOpaqueState(), settings));
			provisioningCtx.persistPending();
			synchronized(this) {
				this.sapProvisioningSets.put(sap, ppsSet);
			}
		} catch (SSG_Exception exp) {
			throw new RouterException("Failed to create provisioning set due to " + exp, 5, exp);
		}
	}
	/**
	 * The new set is persisted before the previous set's ids are removed from the store, and the
	 * map then points at the new set.
	 */
	public void updateProvisioningObjects(ServiceActivationPoint sap, RouterSettings settings) throws RouterException {
		PolicyManager policyManager = Main.getPolicyEngine();
		try {
			SimProvisioningContext provisioningCtx = new SimProvisioningContext(this.stateStore);
			ProvisioningSet ppsSet = policyManager.getProvisioningSet(sap, this, provisioningCtx);
			/* fall back to an empty provisioning set */
			if (ppsSet == null)
				ppsSet = new EmptyProvisioningSet();
			InterfaceSession interfaceSession = sap.getInterfaceSession();
			interfaceSession.setProvisioningSet(ppsSet);
			updateState(interfaceSession.getStateHandle(), interfaceSession.getOpaqueState(), settings);
			provisioningCtx.persistPending();
			synchronized (this) {
				ProvisioningSet oldPPS = (ProvisioningSet) this.sapProvisioningSets.remove(sap);
				releaseProvisioning(oldPPS);
				this.sapProvisioningSets.put(sap, ppsSet);
			}
		} catch (SSG_Exception exp) {
			throw new RouterException("Failed to create provisioning set due to " + exp, 5, exp);
		}
	}
	/**
	 * Package-private access, under the driver lock, to a SAP's provisioning set.
	 */
	synchronized ProvisioningSet getProvisioningSetFor(ServiceActivationPoint sap) {
		return (ProvisioningSet) this.sapProvisioningSets.get(sap);
	}
	synchronized void putProvisioningSet(ServiceActivationPoint sap, ProvisioningSet pps) {
		this.sapProvisioningSets.put(sap, pps);
	}
	/**
	 * A failure to create the PAP becomes a SessionException. If checkPap fails, the just-created
	 * PAP is discarded and the SessionException is rethrown; otherwise the result is whatever
	 * checkPap returns.
	 */
	public synchronized boolean loginExternal(SubscriberInfo subscInfo,
			ServiceActivationPoint sap, PapAwareLogin loginSequence) throws SessionException {
		SapLciBinding pap;
		try {
			pap = createPap(sap, subscInfo);
		} catch (RouterException exp) {
			throw new SessionException("Could not create PAP: " + exp, exp);
		}
		try {
			loginSequence.setPap(pap);
			return loginSequence.checkPap(pap);
		} catch (SessionException exp) {
			try {
				discardPAP(pap, null);
			} catch (RouterInitException e) {
				if (traceLog.isActive()) traceLog.println("Could not discard PAP: " + e.getMessage());
			}
			throw exp;
		}
	}
	public synchronized SapLciBinding getPAP(String lciId) {
		return (SapLciBinding) this.papsByKey.get(lciId);
	}
	public RouterInfo getRouterInfo() {
		return this;
	}
	/**
	 * Reports the driver fields and the SAP count; the session factory's recovery statistics are
	 * added only once restore has created the factory.
	 */
	public synchronized void toXML(SAEObjectXMLHelper helper) {
		Map info = new HashMap();
		info.put("Router name", getRouterName());
		info.put("Router type", getRouterType());
		info.put("Router IP", getRouterIp());
		info.put("Local IP", getLocalIp());
		info.put("TransportRouter", getTransportRouter());
		info.put("Router version", getRouterVersion());
		info.put("Number of SAP", new Integer(this.sapsByInterface.size()));
		if (this.sessionFactory != null)
			helper.addSAEObject("SessionFactory", this.sessionFactory.getRecoveryStatistics());
		helper.addSAEObject("Router Driver", info);
	}
	
	public synchronized int getNumOfIntfs() {
		return this.sapsByInterface.size();
	}

	/**
	 * Returns a copy of the interface names that currently have a SAP.
	 */
	public synchronized List getManagedInterfaces() {
		ArrayList list = new ArrayList(this.sapsByInterface.keySet().size());
		
		Set set = this.sapsByInterface.keySet();
		list.addAll(set);
		
		return list;
	}

	/**
	 * Returns true when a new PAP was created and logged in with SimulatedLoginSession, and false
	 * when the interface's single PAP was rebound with PppInterfaceChangeLogin. More than one PAP
	 * raises AssertionError, which the Exception handler below does not catch. After login the
	 * interface is persisted with tagExtIntf, and a positive timeout sets a timer for the full
	 * timeout. Any Exception discards the PAP if one was obtained; a RouterException is rethrown
	 * as it is and anything else is wrapped.
	 */
	public boolean attachInterface(ExtIntf ext) throws RouterException {
		SimServiceActivationPoint sap = findOrCreateSap(ext);

		boolean newIsn = true;
		LoginStrategy loginStrategy = null;
		SapLciBinding pap = null;
		try {
			synchronized (this) {
				/* check if a PAP is already associated to the sap.
				 * In this case, the old LCI is replaced with the one in the ext object.
				 * If no PAP is registered, then create and associate a new one.
				 */
				Set interFacePAPS = (Set) papsByInterface.get(ext.getInterfaceName());
				if ( (interFacePAPS == null) || (interFacePAPS.isEmpty()) ) {
					/* No PAP for interface: create a new PAP and log in. */
					pap = createPap(sap, ext);
					loginStrategy = new SimulatedLoginSession(ext.getLoginType(), pap);
					newIsn = true;
				} else {
					Iterator iterator = interFacePAPS.iterator();
					pap = (SapLciBinding) iterator.next();
					if (iterator.hasNext())
						throw new AssertionError("Found multiple PAP associated with same SimSAP");
					pap.setLci(ext);
					loginStrategy = new PppInterfaceChangeLogin(ext.getLoginType(), pap);
					newIsn = false;
				}
			}
			if (loginStrategy != null) {
				loginStrategy.checkPap(pap);
			}
			/*
			 * Update persistent storage
			 */
			byte[] bytes = ext.getOpaqueState();
			byte[] pack = new byte[bytes.length + 1];
			pack[0] = tagExtIntf;
			System.arraycopy(bytes, 0, pack, 1, bytes.length);
			this.stateStore.put(sap.getSessionId(), pack);
			/* Register timer */
			long timeout = ext.getSessionTimeout();
			if (timeout > 0) {
				sap.scheduleTimer(timeout);
			}
		} catch (Exception e) {
			/* Discard the PAP in case of login failure. */
			if (traceLog.isActive()) traceLog.println("Failed to login user for simulated ip address");
			if (pap != null) {
				try {
					discardPAP(pap, null);
				} catch (RouterInitException ex) {
					if (traceLog.isActive()) traceLog.println("Could not discard PAP: " + ex.getMessage());
				}
			}
			if (e instanceof RouterException)
				throw (RouterException) e;
			throw new RouterException("Cannot attach interface: " + e);
		}
		return newIsn;
	}
	/**
	 * Discards all PAPs of the interface of the given SAP,
	 * unless the driver is stopped.
	 * @param sap SAP whose interface PAPs are discarded
	 */
	public void bindSap(ServiceActivationPoint sap) {
		SapLciBinding pap = null;
		List lst = Collections.EMPTY_LIST;
		synchronized (this) {
			if (this.stopped)
				return;
			Set interFacePAPS = (Set) papsByInterface.get(sap.getICC().getInterfaceName());
			if (interFacePAPS != null)
				lst = new ArrayList(interFacePAPS);
		}
		for (Iterator it = lst.iterator(); it.hasNext();) {
			pap = (SapLciBinding) it.next();
			try {
				discardPAP(pap, null);
			} catch (RouterInitException e) {
				if (traceLog.isActive()) traceLog.println("Could not discard PAP: " + e.getMessage());
			}
		}
	}

	/**
	 * Only stored here and reported by isRunning.
	 */
	public void setEnabled(boolean enable) {
		this.enabled = enable;
	}
	public boolean isRunning() { return this.enabled;
	}

	public AuthPluginEventPublisher getAuthEventPublisher() {
		return this.authEventPublisher;
	}
	/**
	 * The lifecycle, tuning and session callbacks below are accepted and do nothing. Recovery is
	 * reported as disabled, new sessions are not preferred, and recovery requests return true.
	 */
	public void addSession(RouterStateHolder holder) {}
	public boolean isNewSessionPreferred() { return false; }
	synchronized public void start() {}
	public void removeSession(RouterStateHolder holder) {}
	public boolean requestServiceSessionRecovery(UserSession session) { return true; }
	synchronized public void stop() { }
	synchronized public void reset() {}
	public void sessionDiscarded(SapLciBinding pap) {}
	synchronized public void setPriority(int np) {}
	synchronized public void flush() {}
	synchronized public void setLimit(int limit) {}
	synchronized public void close() {}
	synchronized public void setTimeout(int timeout) {}
	synchronized public void setRetryCount(int retryCount) {}
	public boolean isRecoveryEnabled() { return false; }
	synchronized public void setMaxSessions(int maxSessions) {}

	/** Schedules a shutdown of this driver on the system timer. */
	protected synchronized void scheduleShutdown() {
		if ( this.sweepTask == null && !stopped) {
			this.sweepTask = new TimerTask() {
				public final void run() {
					shutdown();
				}
			};
			Main.getSystemTimer().schedule(this.sweepTask, timerDelay);
		}
	}
	/**
	 * Created on the first call and reused after that.
	 */
	synchronized public CommandChannel getCommandChannel() {
		if (this.commandChannel == null) {
			this.commandChannel = new UnsupportedCommandChannel();
		}
		return this.commandChannel;
	}
	public int getInterimAccountingMode() {
		return 1;
	}
	public boolean isOperational() {
		return !this.stopped;
	}

	/**
	 * Starts with fresh empty maps, not stopped, not enabled and with no NAS address.
	 */
	private final void initState() {
		this.papProvisioningSets = new HashMap();
		this.sapProvisioningSets = new HashMap();
		this.papsByInterface = new HashMap();
		this.papsByKey  = new HashMap();
		this.sapsByInterface =  new HashMap();
		this.stopped = false;
		nasIp = null;
		this.enabled = false;
	}

	/**
	 * Leaves the name, the properties and the store unset.
	 */
	public SimRouterDriver() {
		initState();
	}
	/**
	 * The properties get the "rootDir" default before the master store for this router name is
	 * opened with them. Listeners hear routerConnected here, before restore runs. Tracking plug-in
	 * names come from the service data manager, and so do auth plug-in names, with the
	 * "Vr.auth.plugins" system property as a fallback when that list is null or empty. A
	 * DataManagerException only skips registering that kind of plug-in.
	 */
	public SimRouterDriver(String name, Properties properties) {
		initState();
		this.routerName = name;
		this.routerProperties = properties;
		if (!this.routerProperties.containsKey("rootDir"))
			this.routerProperties.put("rootDir", "var/sim");
		
		this.stateStore = SessionStoreFactory.getMasterStore(this.routerName, this.routerProperties);
		
		RouterRegistry registry = RouterRegistry.getInstance();
		RouterDriverHolder holder = new RouterDriverHolder(this);
		for (Iterator iterator = registry.getListeners(this); iterator.hasNext();) {
			RouterStateListener listener = (RouterStateListener) iterator.next();
			try { listener.routerConnected(holder); }
			catch (RouterException e) {
				errorLog.println("RouterEventListener failed: " + e);
			}
		}
		this.trackingEventPublisher = new TrackingPluginEventPublisher(PluginManager.getInstance());
		{
			try {
				ServiceDataManager dataMgr = (ServiceDataManager)
					Main.theComponentRegistry.get("ServiceDataSource.component");
		        List tarckingPluginList = dataMgr.getTrackingPlugins(name);
		        if(tarckingPluginList != null && !tarckingPluginList.isEmpty()) {
		            for (Iterator j = tarckingPluginList.iterator(); j.hasNext();)
		                this.trackingEventPublisher.register((String) j.next());
		        }
			} catch (DataManagerException e) {
	            if (traceLog.isActive())
	                traceLog.println("Failed to get interface tracking plug-ins" +
	                        " from ldap: [" + e.getMessage() +
	                        "] for simulated router " + name + ". Could not register the plug-ins.");
			}
		}
		this.authEventPublisher = new AuthPluginEventPublisher(PluginManager.getInstance());
		{
			try {
				ServiceDataManager dataMgr = (ServiceDataManager)
					Main.theComponentRegistry.get("ServiceDataSource.component");
		        List authPluginList = dataMgr.getAuthPlugins(getRouterName());
		        if(authPluginList == null || authPluginList.isEmpty()) {
	                authPluginList = Util.readDelimitedProperty("Vr.auth.plugins", Main.theSystemProperties);
		        }
				if (authPluginList != null && !authPluginList.isEmpty()) {
		            for (Iterator j = authPluginList.iterator(); j.hasNext();)
		            	this.authEventPublisher.register((String) j.next());
				}
			} catch (DataManagerException e) {
	            if (traceLog.isActive())
	                traceLog.println("Failed to get interface tracking plug-ins" +
	                        " from ldap: [" + e.getMessage() +
	                        "] for the router " + name + ". Could not register the plug-ins.");
			}
		}
	}
}
