/*
 * Keeps the proxy router drivers of this SAE: one ProxyRouterDriver per name in a case-insensitive
 * map, each also registered in RouterRegistry and added to a community of peer SAEs. At
 * construction it merges sessionStore settings, looks up the community and the LDAP data manager,
 * then scans the directory for proxy entries whose SSP host list holds a local address and creates
 * a driver for each. Later directory events arrive through routerChanged and virtualRouterChanged,
 * which build a driver name and pass it to handleChange to create, update or deactivate that
 * driver. Base settings live in driverProperties, and every driver gets its own clone carrying its
 * community list and router IP.
 */
package net.jalnero.smgt.sae.router.sim;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;

import javax.naming.InvalidNameException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.SearchResult;

import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.lib.util.DN;
import net.jalnero.smgt.lib.util.PropertyUtil;
import net.jalnero.smgt.sae.Main;
import net.jalnero.smgt.sae.datamgr.ServiceLDAPDataManager;
import net.jalnero.smgt.sae.router.RouterDriver;
import net.jalnero.smgt.sae.router.RouterDriverHolder;
import net.jalnero.smgt.sae.router.RouterDriverManager;
import net.jalnero.smgt.sae.router.RouterException;
import net.jalnero.smgt.sae.router.RouterException2;
import net.jalnero.smgt.sae.router.RouterLdapListener;
import net.jalnero.smgt.sae.router.RouterRegistry;
import net.jalnero.smgt.sae.router.RouterStateListener;
import net.jalnero.smgt.sae.saeimpl.CommunityManagerImpl;
import net.jalnero.smgt.sae.saeimpl.MasterElectionMember;
import net.jalnero.smgt.sae.saeimpl.SaeException;
import net.jalnero.smgt.sae.util.HostUtil;

/**
 * Public methods that change drivers lock the manager. driversByName is also locked on its own
 * monitor, so detachDriver can change it without taking the manager lock.
 */
public class ProxyDriverManager implements RouterDriverManager {

	/**
	 * Maps a driver name to its ProxyRouterDriver, ordered by String.CASE_INSENSITIVE_ORDER, so
	 * "px1@VR" and "PX1@vr" are the same key. Most writes lock the map's own monitor;
	 * handleChange, updateDriver, deactivateDriver and getDriver use it while holding at most the
	 * manager lock.
	 */
	private Map driversByName;

	/**
	 * Key under which the manager is stored in the component registry and read back by
	 * getInstance.
	 */
	public static final String COMPONENT = "ProxyDriverManager.COMPONENT";

	private static LogWriter infoLog = LogWriter.getLogWriter(
			"ProxyDriverManager", (byte) 10);

	private static LogWriter errorLog = LogWriter.getLogWriter(
			"ProxyDriverManager", (byte) 50);

	private final ServiceLDAPDataManager dataManager;

	/**
	 * Base settings for drivers, filled by reload with keys that start with "sessionStore".
	 * createDriver and updateDriver clone it before adding per-driver values, so no driver holds
	 * this object itself.
	 */
	private Properties driverProperties;

	private CommunityManagerImpl communityManager;

	/**
	 * Device type string. routerChanged and handleChange compare it case-sensitively, and the LDAP
	 * chassis filters search for it.
	 */
	static final String proxyType = "proxy";

	/**
	 * Read from community.name, with a default; used to look up the community manager and in the
	 * error log.
	 */
	String communityName;

	/**
	 * Stops and forgets every driver in the map. It does not itself unregister drivers from
	 * RouterRegistry or the community, as removeRouterDriver and detachDriver do.
	 */
	public synchronized void shutdown() {
		if (SimRouterLoggers.debugLog.isActive()) {
			SimRouterLoggers.debugLog.println("shutdown ProxyDriverManager");
		}
		Iterator iter = driversByName.keySet().iterator();
		Iterator it;
		// The keys are copied under the lock, so the loop never iterates the live map, and
		// removals made meanwhile by other paths cannot break it.
		synchronized (driversByName) {
			it = (new ArrayList(driversByName.keySet())).iterator();
		}
		while (it.hasNext()) {
			String name = (String) it.next();
			ProxyRouterDriver driver;
			synchronized (driversByName) {
				// Each name is removed under the lock just before it is stopped. If another thread
				// removed it first, remove returns null and the name is skipped.
				driver = (ProxyRouterDriver) driversByName.remove(name);
			}
			if (driver != null) {
				// stop runs with no map lock held, so anything it triggers that locks
				// driversByName does not wait on this loop.
				driver.stop(true);
			}
		}

	}

	/**
	 * Locks the map itself, not the manager, so it can run while a synchronized manager method is
	 * in progress on another thread. The driver also leaves the router registry, so its name can
	 * be created again.
	 */
	void detachDriver(RouterDriver driver) {
		synchronized (driversByName) {
			driversByName.remove(driver.getRouterName());
		}

		// The cast needs a ProxyRouterDriver; any other RouterDriver throws ClassCastException
		// after its map entry is already gone.
		MasterElectionMember member = ((ProxyRouterDriver) driver)
				.getCommunityMember();
		communityManager.removeMember(member);
		RouterRegistry.getInstance().unregisterDriver(driver.getRouterName());
	}

	/**
	 * Joins the set into a comma-separated value, e.g. {"h1:8801", "h2:8801"} -> "h1:8801,h2:8801"
	 * in set order; an empty set gives "". p is changed in place and returned, so callers hand in
	 * a copy of driverProperties.
	 */
	private final Properties setSessionStoreCommunity(Set s, Properties p) {
		StringBuffer buffer = new StringBuffer();
		for (Iterator iter = s.iterator(); iter.hasNext();) {
			buffer.append((String) iter.next());
			if (iter.hasNext()) {
				buffer.append(",");
			}
		}
		if (SimRouterLoggers.debugLog.isActive()) {
			SimRouterLoggers.debugLog.println(new StringBuffer(
					"SessionStore community = ").append(buffer.toString())
					.toString());
		}
		p.setProperty("sessionStore.community", buffer.toString());
		return p;
	}

	/**
	 * Unlike deactivateDriver, this also notifies every RouterStateListener registered for the
	 * driver and unregisters the name from RouterRegistry. An unknown name changes nothing, but
	 * the final "Removed" debug line is still written.
	 */
	public synchronized void removeRouterDriver(String routerName) {
		RouterRegistry registry = RouterRegistry.getInstance();
		ProxyRouterDriver driver;
		synchronized (driversByName) {
			driver = (ProxyRouterDriver) driversByName.remove(routerName);
		}
		if (driver != null) {
			driver.shutdown();
			// A single holder is shared by all listeners of this driver.
			RouterDriverHolder holder = new RouterDriverHolder(driver);
			Iterator iter = registry.getListeners(driver);
			while (iter.hasNext()) {
				RouterStateListener listener = (RouterStateListener) iter
						.next();

				try {
					listener.routerShutdown(holder);
				} catch (RouterException ex) {
					SimRouterLoggers.errorLog.println(new StringBuffer(
							"RouterEventListener failed: ").append(ex)
							.toString());
				}
			}

			registry.unregisterDriver(routerName);
		}
		SimRouterLoggers.debugLog.println(new StringBuffer("Removed ")
				.append("ProxyRouterDriver(").append(routerName).append(')')
				.toString());
	}

	/**
	 * When the constructor calls this, driversByName is still empty, so the call only merges
	 * settings. Merged keys overwrite earlier values, and no key is ever removed from
	 * driverProperties.
	 */
	public synchronized void reload(Properties properties) {
		if (SimRouterLoggers.debugLog.isActive()) {
			SimRouterLoggers.debugLog.println(new StringBuffer(
					"Reload ProxyDriverManager(").append(properties).append(')')
					.toString());
		}
		// only sessionStore.* settings are taken over
		Iterator iter = properties.keySet().iterator();
		while (iter.hasNext()) {
			String name = (String) iter.next();
			// For example, from {sessionStore.dir=/d, community.name=C, x=1} only sessionStore.dir
			// is copied, replacing any earlier value.
			if (!name.startsWith("community") && name.startsWith("sessionStore")) {
				driverProperties.put(name, properties.getProperty(name));
			}
		}

		// Drivers without a session store are skipped; the others are reconfigured with the merged
		// settings, under the names the store reads, without the sessionStore. prefix.
		synchronized (driversByName) {
			Iterator it = driversByName.keySet().iterator();

			while (it.hasNext()) {
				String name = (String) it.next();
				ProxyRouterDriver driver = (ProxyRouterDriver) driversByName
						.get(name);
				if (driver.getSessionStoreManager()
						.getSessionStore() != null) {
					driver.getSessionStoreManager()
							.getSessionStore().configure(PropertyUtil
									.getPropertiesByPrefix(driverProperties, "sessionStore."));
				}
			}
		}

	}

	/**
	 * Steps run in this order: build the driver, register it, record it in driversByName, then add
	 * it to the community. A failed registration stops before the map step, and a failed community
	 * join undoes the map and registry steps. Callers may pass driverProperties itself, because it
	 * is cloned before the community list is added.
	 */
	public synchronized void createDriver(String routerName,
			Properties properties, Set sspHostPortSet) {
		// With no SSP set, the set is built from this host's addresses in InetAddress.toString()
		// form. A SocketException keeps whatever was gathered so far, which may be nothing.
		if (sspHostPortSet == null) {
			try {
				sspHostPortSet = new HashSet();
				Iterator addresses = HostUtil.getLocalAddresses().iterator();
				while (addresses.hasNext()) {
					InetAddress localAddress = (InetAddress) addresses.next();
					sspHostPortSet.add(localAddress.toString());
				}

			} catch (SocketException e) {
			}
		}

		RouterRegistry registry = RouterRegistry.getInstance();

		// sessionStore.community receives every SSP entry, local ones included. The peer set used
		// for the community below has the local entries removed.
		ProxyRouterDriver driver = new ProxyRouterDriver(routerName,
				setSessionStoreCommunity(sspHostPortSet, (Properties) properties.clone()), this);

		// On duplicate registration the driver is not put into driversByName and is not
		// offered to the community.
		try {
			registry.registerDriver(routerName, driver);
			SimRouterLoggers.debugLog.println(new StringBuffer("Created ")
					.append("ProxyRouterDriver(").append(routerName).append(')')
					.toString());
			synchronized (driversByName) {
				driversByName.put(routerName, driver);
			}

		} catch (RouterException2 ex) {
			SimRouterLoggers.errorLog.println(new StringBuffer(
					"Duplicate registration of ")
					.append("ProxyRouterDriver(").append(routerName).append(')')
					.toString());
			return;
		}

		// add to community...

		Set peerHostPorts = new HashSet(sspHostPortSet);

		// we are interested in all of the IP addresses except the local ones
		try {
			// This works on the copy made above, so the caller's set keeps its local entries. A
			// SocketException becomes an AssertionError, which no caller in this class catches.
			removeLocalAddresses(peerHostPorts);
		} catch (SocketException ex) {
			throw new AssertionError(
					"Unable to retrieve local sae ip addresses");
		}

		// On failure the driver is taken out of driversByName and the registry again.
		MasterElectionMember member = null;
		try {
			member = this.communityManager.addMember(routerName,
					peerHostPorts, driver);

		} catch (SaeException ex) {
			SimRouterLoggers.errorLog.println(new StringBuffer(
					"RouterDriver could not be added to the community: ")
					.append(communityName).append(", void the driver")
					.toString());
			// Undo the map entry made above, then the registry entry, so the name can be created
			// again.
			synchronized (driversByName) {
				driversByName.remove(routerName);
			}
			registry.unregisterDriver(routerName);
			return;
		}

		// Reached only on success. detachDriver and updateDriver later read this member back.
		driver.setCommunityMember(member);

	}

	/**
	 * Returns null if nothing is registered under COMPONENT.
	 */
	public static ProxyDriverManager getInstance() {
		return (ProxyDriverManager) Main.theComponentRegistry.get(COMPONENT);
	}

	/**
	 * Case-insensitive lookup without the map lock; returns null for an unknown name.
	 */
	public RouterDriver getDriver(String routerName) {
		return (RouterDriver) driversByName.get(routerName);
	}

	/**
	 * Proxy drivers take no action on this notification.
	 */
	public void applicationManagerGroupChanged(String routerUid, String attrName,
			String attrValue, Set policyDecisionPointNames) {
	}

	public void policyDecisionPointChanged(String entityName, String attrName, String policyDecisionPointName) {
	}

	/**
	 * Runs at the end of the constructor, after dataManager is set. For each proxy chassis entry
	 * it searches the proxy entries below it, and creates a driver for each one whose SSP list
	 * holds a local address and whose name is not known yet.
	 */
	public void ldapListenerStart() {
		NamingEnumeration list = dataManager.getNetworkElements(dataManager
				.getNetworkBaseDN(), RouterLdapListener.chassisFilter(
				proxyType, null));

		if (list == null) {
			// nothing to do
			infoLog.println("No proxy virtual router object defined in directory");
			return;
		}

		try {
			while (list.hasMore()) {

				SearchResult searchResult = (SearchResult) list.nextElement();
				Map attributesMap = RouterLdapListener
						.parseRouterEntry(searchResult);

				// Entries that parse to an empty map are skipped.
				if (attributesMap.isEmpty()) {
					continue;
				}
				String orderedCimKeys = (String) attributesMap
						.get("orderedcimkeys");
				String routerIp = (String) attributesMap
						.get("dlmOtherIdentifyingInfo");

				NamingEnumeration proxies = searchProxyEntries(orderedCimKeys);
				if (proxies == null) {
					continue;
				}

				while (proxies.hasMoreElements()) {
					SearchResult proxySearchResult = (SearchResult) proxies
							.nextElement();
					Set sspHostPortSet = RouterLdapListener
							.extractSspHosts(proxySearchResult);

					String proxyDn = proxySearchResult.getName();
					String proxyName = null;
					try {
						// If component 0 holds px1 and orderedCimKeys is vr7, the driver name
						// below is px1@vr7.
						proxyName = new DN(proxyDn).getComponentValue(0);
					} catch (InvalidNameException ex) {
						// AssertionError is an Error, so the catch (Exception) below does not stop
						// it, and it leaves this method and the constructor.
						throw new AssertionError(new StringBuffer().append(
								orderedCimKeys).append("is invalid").toString());
					}
					String driverName = new StringBuffer().append(proxyName)
							.append('@').append(orderedCimKeys).toString();

					// see if this SAE is part of the community
					if (HostUtil.containsLocalAddress(HostUtil
							.parseSocketAddresses(sspHostPortSet))
							&& !driversByName.containsKey(driverName)) {
						// and create a driver!
						Properties properties = driverProperties;
						// Only a non-empty router IP forces a clone here. Otherwise the shared
						// driverProperties is passed as it is, and createDriver clones it.
						if (routerIp != null && routerIp.length() > 0) {
							properties = (Properties) driverProperties.clone();
							properties.setProperty("routerIp", routerIp);
						}
						createDriver(driverName, properties, sspHostPortSet);
					}
				}

			}
		} catch (Exception ex) {
			// Any exception ends the whole scan, so entries after the failing one get no driver.
			errorLog.println(new StringBuffer(
					"Failed to retrieve device entries due to ").append(ex)
					.toString());
		}
	}

	/**
	 * Searches under "orderedcimkeys=<name>,<network base DN>" for entries with any virtual router
	 * name. An empty result comes back as null, so callers test only for null, and a non-null
	 * result holds at least one entry.
	 */
	private final NamingEnumeration searchProxyEntries(String virtualRouterName) {
		NamingEnumeration proxies = dataManager.getNetworkElements(
				new StringBuffer("orderedcimkeys=").append(virtualRouterName)
						.append(',').append(dataManager.getNetworkBaseDN())
						.toString(), RouterLdapListener
						.virtualRouterFilter("*"));

		if (proxies == null || !proxies.hasMoreElements()) {
			return null;
		}

		return proxies;
	}

	public String toString() {
		return "SimulatedDriverManager";
	}

	/**
	 * An entry with no SSP hosts is skipped. An entry with no virtualroutername ends processing of
	 * all remaining entries, not only that one.
	 */
	public void routerChanged(String changeType, String dn,
			String virtualRouterName, String routerIp) {
		// virtualRouterName contains the device type
		if (!virtualRouterName.equals(proxyType)) {
			if (SimRouterLoggers.debugLog.isActive()) {
				SimRouterLoggers.debugLog.println(new StringBuffer(
						"ProxyDriverManager: Ignoring ").append(dn).append(
						" not a PROXY").toString());
			}
			return;
		}

		// dn is used as the orderedcimkeys value of the search base.
		NamingEnumeration proxies = searchProxyEntries(dn);
		if (proxies == null) {
			return;
		}
		while (proxies.hasMoreElements()) {
			SearchResult proxySearchResult = (SearchResult) proxies
					.nextElement();
			Set sspHostPortSet = RouterLdapListener
					.extractSspHosts(proxySearchResult);
			if (sspHostPortSet.isEmpty()) {
				if (SimRouterLoggers.debugLog.isActive()) {
					SimRouterLoggers.debugLog
							.println("Connected SAE is not found, do nothing");
				}
				continue;
			}
			String vrName = null;
			try {
				vrName = (String) proxySearchResult.getAttributes().get(
						"virtualroutername").get();
			} catch (NamingException e) {
				if (SimRouterLoggers.debugLog.isActive()) {
					SimRouterLoggers.debugLog
							.println("Unale to get vrName, do nothing");
				}
				return;
			}
			if (vrName == null) {
				if (SimRouterLoggers.debugLog.isActive()) {
					SimRouterLoggers.debugLog
							.println("Unale to get vrName, do nothing");
				}
				return;
			}
			// The driver name is vrName@dn; for example, vrName px1 and dn vr7 give px1@vr7, the
			// same name@key form that ldapListenerStart builds.
			handleChange(changeType, new StringBuffer().append(vrName).append(
					'@').append(dn).toString(), virtualRouterName, routerIp,
					sspHostPortSet);
		}
	}

	/**
	 * Looks up the chassis entry for routerName to get its router IP, then hands handleChange the
	 * name routerId@routerName together with proxyType, so the device type check in handleChange
	 * always passes from here. Only the first matching entry is read.
	 */
	public void virtualRouterChanged(String changeType, String routerName,
			Set connectedSsp, String routerId) {
		// Reads the data manager from the component registry into a local variable that hides the
		// field.
		ServiceLDAPDataManager dataManager = (ServiceLDAPDataManager) Main
				.theComponentRegistry.get("ServiceDataSource.component");
		NamingEnumeration list = dataManager.getNetworkElements(dataManager
				.getNetworkBaseDN(), RouterLdapListener.chassisFilter(proxyType,
				routerName));

		// With no chassis entry this returns before handleChange, whatever changeType is.
		if (list == null || !list.hasMoreElements()) {
			return;
		}
		SearchResult oneEntry = (SearchResult) list.nextElement();
		Map attributes = RouterLdapListener.parseRouterEntry(oneEntry);

		String routerIp = (String) attributes
				.get("dlmOtherIdentifyingInfo");

		handleChange(changeType, new StringBuffer().append(routerId).append(
				'@').append(routerName).toString(), proxyType, routerIp,
				connectedSsp);

	}

	/**
	 * Synchronized on the manager, so directory-driven create, update and deactivate steps run one
	 * at a time. "added" creates a driver when a connected SAE address is local, "changed"
	 * creates, updates or deactivates, and any other type, null included, deactivates.
	 */
	private final synchronized void handleChange(String changeType, String dn,
			String virtualRouterName, String routerIp, Set connectedSaeAddresses) {
		if ("added".equals(changeType)) {
			// "added" for another device type does nothing.
			if (!ProxyDriverManager.proxyType.equals(virtualRouterName)) {
				return;
			}

			boolean addressPresent = HostUtil
					.containsLocalAddress(HostUtil
							.parseSocketAddresses(connectedSaeAddresses));
			if (addressPresent) {
				Properties properties = driverProperties;
				if (routerIp != null && routerIp.length() > 0) {
					properties = (Properties) driverProperties.clone();
					properties.setProperty("routerIp", routerIp);
				}

				createDriver(dn, properties, connectedSaeAddresses);

			} else {
				if (SimRouterLoggers.debugLog.isActive()) {
					SimRouterLoggers.debugLog
							.println(new StringBuffer(
									"This SAE is not a community member for SimRouter=")
									.append(dn).append(", do nothing.")
									.toString());
				}

			}
		} else if ("changed".equals(changeType)) {
			// if the connected SAE is no longer local,
			// deactivate this proxyRouter
			boolean addressPresent = HostUtil
					.containsLocalAddress(HostUtil
							.parseSocketAddresses(connectedSaeAddresses));
			if (addressPresent
					&& ProxyDriverManager.proxyType
							.equals(virtualRouterName)) {
				// The lookup ignores case, so a name that differs only in case updates the
				// existing driver.
				if (!driversByName.containsKey(dn)) {
					// create driver
					Properties properties = driverProperties;
					if (routerIp != null && routerIp.length() > 0) {
						properties = (Properties) driverProperties.clone();
						properties.setProperty("routerIp", routerIp);
					}
					createDriver(dn, properties, connectedSaeAddresses);
				} else {
					updateDriver(dn, routerIp, connectedSaeAddresses);
				}

			} else {
				// changed, but deactivated, and driver was currently
				// active
				if (driversByName.containsKey(dn)) {
					// A name with no driver here is left alone.
					deactivateDriver(dn);
				}
			}
		} else {
			// Any other change type, such as a delete, ends here; deactivateDriver accepts an
			// unknown name.
			deactivateDriver(dn);
		}
	}

	/**
	 * Returns the attributes of the first proxy chassis entry named proxyName, or an empty map
	 * when none matches.
	 */
	private final Map getProxyAttributes(String proxyName) {
		NamingEnumeration dashList = dataManager.getNetworkElements(dataManager
				.getNetworkBaseDN(), RouterLdapListener.chassisFilter(
				ProxyDriverManager.proxyType, proxyName));
		if (dashList == null || !dashList.hasMoreElements()) {
			return new HashMap();
		}
		SearchResult proxyEntry = (SearchResult) dashList.nextElement();
		return RouterLdapListener.parseRouterEntry(proxyEntry);
	}

	private static void removeLocalAddresses(Set hostPorts) throws SocketException {
		Set localAddrs = HostUtil.getLocalAddresses();
		Iterator i = hostPorts.iterator();

		while (i.hasNext()) {
			String address = (String) i.next();
			if (address.startsWith("/")) {
				address = address.substring(1);
			}

			if (address.indexOf(":") != -1) {
				address = address.substring(0, address.indexOf(":"));
			}

			try {
				// Resolving a name may query DNS. An unresolvable entry is logged and
				// stays in the set.
				if (localAddrs.contains(InetAddress.getByName(address))) {
					i.remove();
				}
			} catch (UnknownHostException ex) {
				SimRouterLoggers.errorLog.println(new StringBuffer("Invalied host ")
						.append(address).append(
								" is included in the community").toString());
			}
		}
	}

	/**
	 * connectedSaeAddresses is changed in place. Entries that are a bare local address literal, or
	 * whose host part (without a leading "/" and any ":port") resolves to a local address, are removed.
	 */
	private final void updateDriver(String dn, String newRouterIp,
			Set connectedSaeAddresses) {
		if (SimRouterLoggers.debugLog.isActive()) {
			SimRouterLoggers.debugLog.println(new StringBuffer(
					"Updating the existing driver for ProxyRouter=").append(dn)
					.append(", IP=").append(
							newRouterIp == null ? "" : newRouterIp).toString());
		}

		// handleChange calls this only after containsKey(dn) returned true.
		ProxyRouterDriver driver = (ProxyRouterDriver) driversByName.get(dn);

		// drop the local addresses from the connected SAE set
		try {
			Enumeration e = NetworkInterface.getNetworkInterfaces();
			while (e.hasMoreElements()) {
				Enumeration it = ((NetworkInterface) e.nextElement())
						.getInetAddresses();
				while (it.hasMoreElements()) {
					connectedSaeAddresses.remove(((InetAddress) it
							.nextElement()).getHostAddress());
				}
			}
			removeLocalAddresses(connectedSaeAddresses);
		} catch (SocketException e) {
		}

		if (SimRouterLoggers.debugLog.isActive()) {
			SimRouterLoggers.debugLog.println("Updating SessionStore community.");
		}
		// Writes the community list into a copy of driverProperties, which the driver gets, with
		// the new router IP if there is one.
		Properties properties = setSessionStoreCommunity(connectedSaeAddresses,
				(Properties) driverProperties.clone());

		// lets change driver properties
		if (newRouterIp != null && newRouterIp.length() > 0) {
			properties.setProperty("routerIp", newRouterIp);
		}
		driver.setProperties(properties);
		if (driver.getCommunityMember() != null) {
			// Community peers are refreshed only when createDriver managed to set a member.
			driver.getCommunityMember().updateMembers(connectedSaeAddresses);
		}

	}

	/**
	 * Unlike removeRouterDriver, this only drops the map entry and stops the driver; it does not
	 * itself notify listeners or unregister from RouterRegistry. It is called from handleChange
	 * under the manager lock.
	 */
	private final void deactivateDriver(String dn) {
		if (SimRouterLoggers.debugLog.isActive()) {
			SimRouterLoggers.debugLog.println(new StringBuffer(
					"Deactivating the driver for ProxyRouter=").append(dn)
					.toString());
		}

		ProxyRouterDriver driver = (ProxyRouterDriver) driversByName.remove(dn);

		if (driver == null) {
			if (SimRouterLoggers.debugLog.isActive()) {
				SimRouterLoggers.debugLog.println(new StringBuffer(
						"Driver not found, name: ").append(dn).toString());
			}
			return;
		}

		driver.stop(true);
	}

	/**
	 * Steps run in this order. The map and base properties come first, because reload writes to
	 * both. Then the community lookup, where a missing community is an AssertionError, then
	 * reload, then the data manager lookup, and last the directory scan, which needs dataManager.
	 */
	public ProxyDriverManager(Properties properties) {

		if (SimRouterLoggers.debugLog.isActive()) {
			SimRouterLoggers.debugLog.println(new StringBuffer("Instantiate ")
					.append("ProxyDriverManager(").append(properties).append(
							')').toString());
		}

		driversByName = new TreeMap(String.CASE_INSENSITIVE_ORDER);
		driverProperties = new Properties();
		// initialize the community related stuff

		communityName = properties.getProperty("community.name",
				"PROXYCommunityManager");
		communityManager = CommunityManagerImpl
				.getCommunityManager(communityName);
		if (communityManager == null) {
			throw new AssertionError(
					"Unable to find the community Manager - check config settings");
		}
		// end of initializing the community related stuff

		this.reload(properties);

		dataManager = (ServiceLDAPDataManager) Main
				.theComponentRegistry.get("ServiceDataSource.component");
		if (dataManager == null) {
			throw new IllegalStateException(
					"ServiceDataSource is not available for SimulatedDriverManager");
		}

		ldapListenerStart();

	}
}
