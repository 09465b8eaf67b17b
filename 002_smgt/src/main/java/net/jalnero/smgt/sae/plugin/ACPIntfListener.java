package net.jalnero.smgt.sae.plugin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.event.EventDirContext;
import javax.naming.event.NamingEvent;
import javax.naming.event.NamingExceptionEvent;

import net.jalnero.smgt.acp.acpAdapter.AttributeUnion;
import net.jalnero.smgt.acp.acpAdapter.CongestionPointState;
import net.jalnero.smgt.acp.acpAdapter.RemoteUpdateAttribute;
import net.jalnero.smgt.acp.acpAdapter.RemoteUpdateInterface;
import net.jalnero.smgt.acp.acpAdapter.RemoteUpdateInterfaceHelper;
import net.jalnero.smgt.acp.acpAdapter.RemoteUpdateType;
import net.jalnero.smgt.acp.acpAdapter.TagValue;
import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.lib.util.DN;
import net.jalnero.smgt.sae.Main;
import net.jalnero.smgt.sae.accounting.AccountingFileDict;
import net.jalnero.smgt.sae.datamgr.DirectoryChangeListener;
import net.jalnero.smgt.sae.sspPlugin.NameValue;
import net.jalnero.smgt.sae.sspPlugin.PluginEventType;
import net.jalnero.smgt.sae.sspPlugin.SubscriptionInfoHolder;

import org.omg.CORBA.Any;
import org.omg.CORBA.ORB;
import org.omg.CORBA.Policy;
import org.omg.CORBA.PolicyError;
import org.omg.CORBA.SetOverrideType;

/**
 * The interface listener plugin forwards interface tracking events to a remote
 * ACP adapter over CORBA. Only events for interfaces that are referenced by a
 * congestion point in the LDAP directory are forwarded; the set of these
 * interfaces is loaded from the directory and optionally kept up to date by a
 * directory listener.
 */
public class ACPIntfListener extends ResendablePlugin implements TrackingPluginEventListener, DirectoryChangeListener {

	private static final String desPrefix = "des.";
	private static final String ldapDesPrefix = "DataSource.repository.ldap.server.des.";
	private static final String desPropertyPrefix = "net.jalnero.smgt.des.";
	private static final String filterAttributes = "PA_INTERFACE_NAME,PA_ROUTER_NAME,PA_EVENT_TIME";
	private static final String congestionPointFilter = "(objectClass=congestionPoint)";

	/** CORBA reference for remote update mechanism. */
	RemoteUpdateInterface remoteUpdater;

	private ORB orb;

	/** Host and port information for LDAP directory. */
	private List ldapHosts;

	/** Directory user bind name. */
	private String bindDN;

	/** Directory user password. */
	private String bindPassword;

	/** Security protocol for LDAP directory (ldaps). */
	private String securityProtocol;

	/** Base DN for ACP. */
	private String acpBaseDN;

	/**
	 * Cache of interface references that correspond to congestion points.
	 */
	private volatile Set interfaceRefs;

	/** Stringified CORBA object reference. */
	private String corbaRef;

	/** ACP configuration base DN. */
	private String baseDN;
	private String eventingEnabled;
	private String defaultTimeout;

	/** Environment properties for directory connections. */
	private Hashtable ldapEnv;
	private DirContext dirContext;
	private SearchControls searchControls;

	LogWriter errorLog;
	LogWriter debugLog;

	/**
	 * Initializes ACPIntfListener.
	 * 
	 * @param instanceName
	 *            Name of the plugin instance.
	 * @param props
	 *            Plugin configuration properties.
	 * 
	 * @return This object, or null if the LDAP connection failed.
	 */
	public synchronized PluginEventListener init(String instanceName, Properties props) {

		// The name is kept so log lines and the resend path can identify this instance.
		name = instanceName;

		String propPrefix = new String("Plugin." + instanceName + '.');

		ldapHosts = new LinkedList();
		// Hosts are separated by single spaces. For example "ldap1:3890 ldap2" gives two entries,
		// and two spaces in a row give an empty entry.
		String hosts = props.getProperty(propPrefix + "host", Main.getDefaultLdapServers());
		if (hosts != null) {
			// Add each host, separated by spaces
			hosts = hosts.trim();
			int index;
			while (hosts != null) {
				index = hosts.indexOf(" ");
				if (index == -1) {
					ldapHosts.add(hosts); // The last one, none left.
					break;
				}
				ldapHosts.add(hosts.substring(0, index));
				hosts = hosts.substring(index + 1);
			}
		}

		bindDN = props.getProperty(propPrefix + "bindDN", Main.getDefaultLdapBindDN());
		bindPassword = props.getProperty(propPrefix + "bindPW", Main.getDefaultLdapCredential());
		securityProtocol = props.getProperty(propPrefix + "securityProtocol");
		baseDN = props.getProperty(propPrefix + "baseDN");
		acpBaseDN = props.getProperty(propPrefix + "acpBaseDN");

		// A missing value also lands in the catch, because Integer.parseInt(null) throws
		// NumberFormatException.
		String timeoutString = props.getProperty(propPrefix + "timeout");
		int timeoutValue = 0;
		try {
			timeoutValue = Integer.parseInt(timeoutString);
		} catch (NumberFormatException nfe) {
			timeoutValue = 0;// Effectively no timeout
			if (debugLog.isActive()) {
				debugLog.println("Invalid value for operation timeout: [" + timeoutString
						+ "]. No operation timeout will be used.");
			}
		}

		eventingEnabled = props.getProperty(propPrefix + "des.net.juniper.smgt.des.enable_eventing");

		// The time limit is in milliseconds and 0 means no limit; for example "5000" stops a
		// search after 5 seconds. A count limit of 0 returns all congestion points.
		searchControls = new SearchControls(SearchControls.SUBTREE_SCOPE, 0, timeoutValue, null, true, false);

		// Set up the basics for the LDAP environment
		ldapEnv = new Hashtable();
		// This must run before the DES entries below are merged, so that any entry with the same
		// key replaces the defaults set here.
		setupLdapEnvironment();

		// Now for the DES properties
		Iterator iter = AccountingFileDict.getPropertiesByPrefix(props, ldapDesPrefix).entrySet().iterator();
		Map.Entry entry;
		String key = null;
		while (iter.hasNext()) {
			entry = (Map.Entry) iter.next();
			key = (String) entry.getKey();
			// Global DES server properties are re-keyed under desPropertyPrefix before they reach
			// the context factory.
			ldapEnv.put(desPropertyPrefix + key, entry.getValue());
		}

		// These are for our listener only, important
		// DES properties for ACPIntfListener
		ldapEnv.putAll(AccountingFileDict.getPropertiesByPrefix(props, propPrefix + desPrefix)); // the
																								// plug-in
																								// DES
																								// properties

		// Now the directory connection
		if (!connectLdap()) {
			errorLog.println("Failed to create ldap connection.");
			// A directory failure is the only case where init returns null. A CORBA failure below
			// is only logged and leaves remoteUpdater null.
			return null;
		}

		interfaceRefs = new HashSet();
		// The cache is filled before any event can be checked against it.
		loadInterfaceRefs();

		if (Boolean.TRUE.toString().equalsIgnoreCase(eventingEnabled)) {
			try {
				((EventDirContext) dirContext.lookup("")).addNamingListener(baseDN, congestionPointFilter,
						searchControls, this);
			} catch (NamingException e) {
				errorLog.println("Failed to start ACPIntfListener Ldap Listener: " + e);
			}
		}

		// our failover timeout
		TIMEOUT = initTimeout();

		corbaRef = props.getProperty(propPrefix + "remote.corbaref");

		// An ORB that is already set is kept; otherwise the shared ORB from the properties is
		// used.
		if (this.orb == null) {
			orb = (ORB) props.get("CORBA.orb");
		}
		// Connect to the remote server.
		try {
			remoteUpdater = RemoteUpdateInterfaceHelper.narrow(applyPolicyOverride(orb.string_to_object(corbaRef)));
		} catch (Exception e) {
			errorLog.println("Initialization failed! objectRef=" + corbaRef + " [" + e + "]");
		}

		parseFilter(filterAttributes);

		// The fail queue is created last. Until it exists, sendInterfaceEvent skips ordering and
		// queueing.
		failQueue = new FailQueue(this);

		return this;
	}

	/**
	 * Resends a queued tracking event to the remote adapter.
	 * 
	 * @param eventType
	 *            The event type.
	 * @param args
	 *            The event arguments.
	 * @param session
	 *            The session holder.
	 * 
	 * @return true if the event was successfully sent, false if not.
	 */
	public boolean resendTrackingEvent(PluginEventType eventType, NameValue[] args, SubscriptionInfoHolder session) {
		// One retry after a reconnect is allowed when a reference already existed. A reference
		// that was just created gets a single attempt.
		int maxAttempts = 2;
		if (remoteUpdater == null) {
			if (!reconnectRemote()) {
				return false;
			}
			maxAttempts = 1;
		}

		String iDstrValue = null;
		String rDnstrValue = null;
		int iDuintValue = 0;

		// Iterate through the arguments array and store what the needed values
		int i = 0;
		while (i < args.length) {
			switch (args[i].name.value()) {
			case 1: // router name
				rDnstrValue = args[i].value.stringVal();
				break;
			case 2: // interface name
				iDstrValue = args[i].value.stringVal();
				break;
			case 21: // event time
				iDuintValue = args[i].value.longVal();
				break;
			}
			i++;
		}

		DN interfaceDN = null;
		try {
			// The DN stays null if it cannot be built.
			interfaceDN = buildInterfaceDN(iDstrValue, rDnstrValue);
		} catch (NamingException ne) {
		}
		// Now send the event to the remote adapter.
		while (maxAttempts-- != 0) {
			try {
				remoteUpdater.update(RemoteUpdateType.PE_CONGESTIONPOINT, buildUpdateTags(iDstrValue, rDnstrValue,
						iDuintValue, eventType, interfaceDN.toString()));
				return true;
			} catch (Exception e) {
				errorLog.println("ACPIntfListener (" + name + ") communication problem: " + e);
				if (maxAttempts == 0 || !reconnectRemote()) {
					// no more tries, or couldn't reconnect.
					lastRetryTime = System.currentTimeMillis();
					remoteUpdater = null;
					return false;
				}
			}
		}
		return false;
	}

	public void trackingStart(StartTrackingPluginEvent event) {
		if (event instanceof StartInterfaceTrackingPluginEvent) {
			sendInterfaceEvent(event, PluginEventType.PE_START_INTERFACE);
		}
	}

	public void trackingStop(StopTrackingPluginEvent event) {
		if (event instanceof StopInterfaceTrackingPluginEvent) {
			sendInterfaceEvent(event, PluginEventType.PE_STOP_INTERFACE);
		}
	}

	public void trackingInterim(InterimTrackingPluginEvent event) {
		if (event instanceof InterimInterfaceTrackingPluginEvent) {
			sendInterfaceEvent(event, PluginEventType.PE_INTERIM_INTERFACE);
		}
	}

	/**
	 * Helper method used since the Stop and Start events are very similar in
	 * handling. Helps keep the code shorter when both use the same method.
	 * 
	 * @param event
	 *            The event to handle.
	 * @param eventType
	 *            The type of event.
	 */
	private final void sendInterfaceEvent(TrackingPluginEvent event, PluginEventType eventType) {
		// Same attempt rule as in resendTrackingEvent: two tries with an existing reference, one
		// with a fresh one.
		int maxAttempts = 2;
		DN interfaceDN = null;
		try {
			// The DN is built the same way as the cached interfaceRef values, so that membership
			// can be tested.
			interfaceDN = buildInterfaceDN(event.getInterfaceName(), event.getRouterName());
		} catch (NamingException ne) {
			errorLog.println("Failed to generate DN for interface " + event.getInterfaceName());
		}

		// Is the interface a congestion point?
		if (!interfaceRefs.contains(interfaceDN)) {
			// No need to process if not in configuration
			return;
		}
		debugLog.println("Sending interface tracking event to " + name);

		if (failQueue != null) {
			synchronized (failQueue) {
				// Events that arrive while older ones are still queued must queue behind them, so
				// the adapter sees them in order.
				if (!failQueue.isEmpty()) {
					// Fail Queue not empty: keep the order of the events
					queueEvent(event, eventType);
					return;
				}
			}
		}
		if (remoteUpdater == null) {
			// Reconnecting is not attempted until TIMEOUT has passed since the last failure or
			// attempt; events in that window are queued.
			if (System.currentTimeMillis() - lastRetryTime < TIMEOUT || !reconnectRemote()) {
				if (null != failQueue) {
					queueEvent(event, eventType);
				}
				return;
			}
			maxAttempts = 1;
		}
		while (maxAttempts-- != 0) {
			try {
				remoteUpdater.update(RemoteUpdateType.PE_CONGESTIONPOINT, buildUpdateTags(event.getInterfaceName(),
						event.getRouterName(), event.getEventTime(), eventType, interfaceDN.toString()));
				break;
			} catch (Exception e) {
				errorLog.println("Plugin(" + name + ") communication problem: " + e);
				if (maxAttempts == 0 || !reconnectRemote()) {
					// no more tries, or couldn't reconnect.
					lastRetryTime = System.currentTimeMillis();
					// A null reference makes later events wait out TIMEOUT instead of reconnecting
					// on every event.
					remoteUpdater = null;
					if (null != failQueue) {
						queueEvent(event, eventType);
					}
					return;
				}
			}
		}
	}

	public void shutdown() {
		if (failQueue != null) {
			failQueue.stopTimer();
		}
	}

	/**
	 * Invoked when a congestion point object is added. Its interface
	 * references are added to the cache.
	 * 
	 * @param evt
	 *            NamingEvent to handle.
	 */
	public synchronized void objectAdded(NamingEvent evt) {
		if (debugLog.isActive()) {
			debugLog.println("CongestionPoint Object Added event: " + evt);
		}

		// Add all interfaceRefs found.
		Attribute attr = ((SearchResult) evt.getNewBinding()).getAttributes().get("interfaceRef");
		if (attr != null) {
			// Only additions are applied here; a reference removed in the directory stays cached
			// until a change event reloads it.
			interfaceRefs.addAll(parseInterfaceRefs(attr));
		}
	}

	/**
	 * Removal of congestion points is ignored.
	 * 
	 * @param evt
	 *            NamingEvent to handle.
	 */
	public void objectRemoved(NamingEvent evt) {
		if (debugLog.isActive()) {
			debugLog.println("Ignored CongestionPoint  Object Removed event: " + evt);
		}
	}

	/**
	 * Renaming of congestion points is ignored.
	 * 
	 * @param evt
	 *            NamingEvent to handle.
	 */
	public void objectRenamed(NamingEvent evt) {
		if (debugLog.isActive()) {
			debugLog.println("Ignored CongestionPoint renaming event: " + evt);
		}
	}

	/**
	 * Changes in interfaceRef for monitoring points can alter cache.
	 * 
	 * @param evt
	 *            NamingEvent to handle.
	 */
	public synchronized void objectChanged(NamingEvent evt) {
		if (debugLog.isActive()) {
			debugLog.println("CongestionPoint Changed event: " + evt);
		}
		// Reload the whole cache.
		loadInterfaceRefs();
	}

	/**
	 * Logs the exception reported by the directory listener.
	 * 
	 * @param evt
	 *            NamingExceptionEvent to handle.
	 */
	public void namingExceptionThrown(NamingExceptionEvent evt) {
		if (debugLog.isActive()) {
			debugLog.println("A NamingExceptionEvent has happened: " + evt.getException());
		}
	}

	/**
	 * Reconnects to the remote object using corbaRef.
	 * 
	 * @return True if the remote reference has been initialized, false if
	 *         not.
	 */
	private final synchronized boolean reconnectRemote() {
		boolean connected = false;
		try {
			if (corbaRef != null) {
				// The time is stamped before the attempt, so a failed reconnect also starts the
				// TIMEOUT wait.
				lastRetryTime = System.currentTimeMillis();
				remoteUpdater = null;
				// Connect to the remote server.
				remoteUpdater = RemoteUpdateInterfaceHelper.narrow(applyPolicyOverride(orb.string_to_object(corbaRef)));
			}
			// With no corbaRef, the result only reports whether a reference already exists.
			if (remoteUpdater != null) {
				connected = true;
			}
		} catch (Exception e) {
			connected = false;
		}
		return connected;
	}

	/**
	 * Queues an event in the fail queue. It builds the array of values for the
	 * event.
	 * 
	 * @param evt
	 *            The event to queue.
	 * @param eventType
	 *            The event type.
	 */
	private final void queueEvent(TrackingPluginEvent evt, PluginEventType eventType) {
		List argVector = getArgs(evt);
		NameValue[] evtArray = new NameValue[argVector.size()];
		argVector.toArray(evtArray);
		// The event is stored with an empty holder, since interface events carry no subscription.
		failQueue.storeEvent(eventType, evtArray, new SubscriptionInfoHolder());
	}

	/**
	 * Builds the update tags array to send the remoteUpdater.
	 * 
	 * @param iName
	 *            The interface name.
	 * @param rName
	 *            The router name.
	 * @param eventTime
	 *            The event time in seconds.
	 * @param eventType
	 *            The event type.
	 * @param interfaceDN
	 *            The interface DN to send with the update.
	 * 
	 * @return A populated update tags array, ready to send to remote updater.
	 */
	private final static TagValue[] buildUpdateTags(String iName, String rName, int eventTime,
			PluginEventType eventType, String interfaceDN) {
		// A stop event maps to CP_DOWN; start and interim events map to CP_UP.
		return new TagValue[] {
				stringTag(RemoteUpdateAttribute.RU_INTF_NAME, iName),
				stringTag(RemoteUpdateAttribute.RU_INTF_DN, interfaceDN),
				stringTag(RemoteUpdateAttribute.RU_NETWORK_DEVICE, rName),
				stateTag(RemoteUpdateAttribute.RU_INTF_STATE, (eventType.equals(PluginEventType.PE_STOP_INTERFACE) ? CongestionPointState.CP_DOWN : CongestionPointState.CP_UP)),
				longTag(RemoteUpdateAttribute.RU_TIME_STAMP, (long) eventTime * 1000) };
	}

	private final DN buildInterfaceDN(String iName, String rName) throws NamingException {
		// Names are inserted as given. Example: "ge-0/0/0", "r1" and base "o=acp" give
		// "interfaceName=ge-0/0/0,orderedCimKeys=r1,o=acp".
		String interfaceDNstr = "interfaceName=" + iName + ",orderedCimKeys=" + rName + ',' + acpBaseDN;
		return new DN(interfaceDNstr);
	}

	/**
	 * Iterates the set of congestion points and updates the cache.
	 */
	private final void loadInterfaceRefs() {
		DN interfaceRef = null;

		try {
			Attribute attr;
			Set refs = new HashSet();
			// A search failure is logged and leaves whatever was already in the cache.
			NamingEnumeration<SearchResult> results = dirContext.search(baseDN, congestionPointFilter, searchControls);
			while (results.hasMore()) {
				attr = results.next().getAttributes().get("interfaceRef");
				if (attr != null) {
					refs.addAll(parseInterfaceRefs(attr));
				}
			}
			interfaceRefs = refs;
		} catch (NamingException ne) {
			errorLog.println("Failed to load the congetion point definition");
		}
	}

	/**
	 * Each value of the attribute becomes one DN. A read failure keeps the DNs parsed before it.
	 */
	private final Collection parseInterfaceRefs(Attribute attr) {
		Collection refs = new ArrayList();
		Enumeration values;
		if (attr != null) {
			String interfaceRef;
			try {
				values = attr.getAll();
				while (values.hasMoreElements()) {
					interfaceRef = (String) values.nextElement();
					refs.add(new DN(interfaceRef));
				}
			} catch (NamingException ne) {
				errorLog.println("Failed to read congestion point attribute" + ne.getMessage());
			}
		}
		return refs;
	}

	private final void setupLdapEnvironment() {
		String ldapHost = "localhost"; // Default hostname
		int ldapPort = 389; // Default port

		// Try to use first part of ldapHosts order.
		if (ldapHosts.size() > 0) {
			// The first host becomes the primary URL, and the port defaults to 389 when none is
			// given.
			String hostAndPort = (String) ((LinkedList) ldapHosts).getFirst();
			int index = hostAndPort.indexOf(":");
			if (index != -1) {
				// Instance name has port number: override portNumber.
				ldapHost = hostAndPort.substring(0, index);
				ldapPort = Integer.parseInt(hostAndPort.substring(index + 1, hostAndPort.length()));
			} else {
				ldapHost = hostAndPort;
			}
		}

		// Now build the environment.
		ldapEnv.put(Context.INITIAL_CONTEXT_FACTORY, "net.jalnero.smgt.lib.des.DESInitialContextFactory");
		ldapEnv.put(Context.SECURITY_AUTHENTICATION, "simple");
		if (bindDN != null) {
			ldapEnv.put(Context.SECURITY_PRINCIPAL, bindDN);
			ldapEnv.put(Context.SECURITY_CREDENTIALS, bindPassword);
		}
		if (securityProtocol != null) {
			if (securityProtocol.equalsIgnoreCase("ldaps")) {
				ldapEnv.put(Context.SECURITY_PROTOCOL, "ssl");
			} else {
				errorLog.println("Unknown security protocol: " + securityProtocol + ". Use plain socket "
						+ "to connect to the directory instead.");
			}
		} else {
			// Without a protocol the entry is removed, so plain LDAP is used.
			ldapEnv.remove(Context.SECURITY_PROTOCOL);
		}

		ldapEnv.put(Context.PROVIDER_URL, "ldap://" + ldapHost + ':' + ldapPort);
		if (ldapHosts.size() > 1) {
			String urls = null;
			int index, port;
			String host;
			for (Iterator iter = ldapHosts.listIterator(1); iter.hasNext();) {
				port = 389; // Default port
				host = (String) iter.next();
				index = host.indexOf(":");
				if (index != -1) {
					port = Integer.parseInt(host.substring(index + 1, host.length()));
					host = host.substring(0, index);
				}
				if (urls == null) {
					urls = "ldap://" + host + ':' + port;
				} else {
					urls += ";ldap://" + host + ':' + port;
				}
			}
			ldapEnv.put("net.jalnero.smgt.des.backup_provider_urls", urls);
		}
		// Connection sharing is turned off, so this listener uses its own connection.
		ldapEnv.put("net.jalnero.smgt.des.share_connection", "false");
	}

	/**
	 * Places all the code needed to connect to LDAP here.
	 * 
	 * @return True if the LDAP connections succeed, false if it fails. A number
	 *         of retries may be necessary in the case that a backup LDAP
	 *         instance may be temporarily out of service.
	 */
	private final boolean connectLdap() {

		try {
			// Any previous context is closed first so that a reconnect does not leak it.
			if (dirContext != null) {
				dirContext.close();
				dirContext = null;
			}
		} catch (NamingException ne) {

		}

		boolean ldapConnected = false;
		short retries = 10; // up to 10 attempts, 10 seconds apart.

		while (retries-- > 0) {
			try {
				// Initial the context
				dirContext = new InitialDirContext(ldapEnv);
				ldapConnected = true;
				break;
			} catch (javax.naming.NamingException ne) {
				errorLog.println("LDAP Connection error: " + ne);
				try {
					// There is no sleep after the last failure, so a total failure waits at most 9
					// × 10 s = 90 s plus connect time.
					if (retries > 0) {
						Thread.sleep(10 * 1000);
					}
				} catch (InterruptedException ie) {

				}
			}
		}
		return ldapConnected;
	}

	private final static TagValue stringTag(RemoteUpdateAttribute tag, String value) {
		TagValue tv = new TagValue();
		tv.tag = tag;
		tv.value = new AttributeUnion();
		tv.value.stringVal(value);
		return tv;
	}

	private final static TagValue intTag(RemoteUpdateAttribute tag, int value) {
		TagValue tv = new TagValue();
		tv.tag = tag;
		tv.value = new AttributeUnion();
		tv.value.longVal(value);
		return tv;
	}

	private final static TagValue longTag(RemoteUpdateAttribute tag, long value) {
		TagValue tv = new TagValue();
		tv.tag = tag;
		tv.value = new AttributeUnion();
		tv.value.longLongVal(value);
		return tv;
	}

	private final static TagValue stateTag(RemoteUpdateAttribute tag, CongestionPointState value) {
		TagValue tv = new TagValue();
		tv.tag = tag;
		tv.value = new AttributeUnion();
		tv.value.congestionPointStateVal(value);
		return tv;
	}

	private final org.omg.CORBA.Object applyPolicyOverride(org.omg.CORBA.Object obj) throws PolicyError {
		// The object is returned unchanged when it is null or the configured ORB class does not
		// match.
		if (obj != null) {
			int policyId = 0;
			if ("com.ooc.CORBA.ORB".equals(Main.theSystemProperties.getProperty("org.omg.CORBA.ORBClass"))) {
				policyId = 1330577413;
			}
			if (policyId != 0) {
				Any rt_value = orb.create_any();
				rt_value.insert_ulong(10000);
				Policy[] policies = new Policy[1];
				policies[0] = orb.create_policy(policyId, rt_value);
				obj = obj._set_policy_override(policies, SetOverrideType.ADD_OVERRIDE);
			}
		}
		return obj;
	}

	private final void initDefaults() {
		bindDN = null;
		bindPassword = null;
		securityProtocol = null;
		acpBaseDN = null;
		interfaceRefs = null;
		corbaRef = null;
		eventingEnabled = Boolean.FALSE.toString();
		defaultTimeout = "30";
		ldapEnv = null;
		dirContext = null;
		// The logs are created in the constructor because init logs before it sets any other
		// field.
		errorLog = LogWriter.getLogWriter("ACPIntfListener", (byte) 50);
		debugLog = LogWriter.getLogWriter("ACPIntfListener", (byte) 10);
	}

	public ACPIntfListener() {
		initDefaults();
	}
}
