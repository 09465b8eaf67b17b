/*
 * Holds one service's attributes for each location (a scope DN, or "@generic" for the settings
 * that apply everywhere) and answers lookups by walking a session's scopes in order before falling
 * back to "@generic". The constructor stores the location map, builds per-location indexes of
 * aggregate fragments and registers authentication and tracking plug-in publishers per location;
 * later lookups read these structures. sessionsNeedReactivation, getAggregateChanges and
 * removeScriptImplCache compare the stored attributes of one location with the Attributes of a
 * directory change event. getDefinition, toXML and the management accessors at the end render the
 * same state. getDefinition and toXML lock on the shared locations map while reading it.
 */
package net.jalnero.smgt.sae.service;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.SortedSet;
import java.util.StringTokenizer;
import java.util.TreeSet;

import javax.naming.InvalidNameException;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;

import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.lib.util.DN;
import net.jalnero.smgt.lib.util.SAEObjectXMLHelper;
import net.jalnero.smgt.sae.Main;
import net.jalnero.smgt.sae.accessmgr.AccessManager;
import net.jalnero.smgt.sae.datamgr.ServiceLDAPDataManager;
import net.jalnero.smgt.sae.plugin.AuthPluginEventPublisher;
import net.jalnero.smgt.sae.plugin.PluginManager;
import net.jalnero.smgt.sae.plugin.TrackingPluginEventPublisher;
import net.jalnero.smgt.sae.session.ScriptServiceSession;
import net.jalnero.smgt.sae.session.UserSession;
import net.jalnero.smgt.sae.user.ServiceProfile;
import net.jalnero.smgt.sae.session.AttributeMap;
import net.jalnero.smgt.sae.util.CIHashMap;
import net.jalnero.smgt.sae.util.SSG_Exception;
import net.jalnero.smgt.sysman.mi.ServiceManagerMIPOA;

/**
 * Serves both the management interface, through the ServiceManagerMIPOA base and the accessors
 * near the end, and the Service interface that equals casts its argument to.
 */
public class ServiceObject extends ServiceManagerMIPOA
	implements Service {

	/**
	 * Object to log services' operations.
	 */
	private static LogWriter errorLog = LogWriter.getLogWriter("GenericService",
		(byte) 50);
	/**
	 * Debug output is always guarded by isActive(), so its message strings are built only while
	 * this writer is active.
	 */
	private static LogWriter debugLog = LogWriter.getLogWriter("GenericService",
		(byte) 10);

	/**
	 * Maps the internal attribute names to the external attribute names.
	 */
	private static Map attributeNames = new CIHashMap();
	static {
		// Keys are the attribute names stored in each location map, and values are the names
		// toExternalMap writes out; a key without an entry here is written out under its own name.
		attributeNames.put("description", "description");  
		attributeNames.put("permanent", "permanent"); 
		attributeNames.put("available", "available");   
		attributeNames.put("sspType", "type");   
		attributeNames.put("sspCategory", "category");
		attributeNames.put("labeledURI", "url");
		attributeNames.put("policyGroupRef", "policy-group");
		attributeNames.put("authenticationRequired", "authentication-required");
		attributeNames.put("authPlug", "authorization-plug-in");
		attributeNames.put("trackPlug", "tracking-plug-in");
		attributeNames.put("sspSessionTimeOut", "session-timeout");
		attributeNames.put("sspTimeOut", "idle-timeout");
		attributeNames.put("radiusAcctInterimInterval", "accounting-interim-interval");
		attributeNames.put("sspRadiusClass", "radius-class");
		attributeNames.put("status", "status");   
		attributeNames.put("serviceScriptType", "script-type");   
		attributeNames.put("serviceScriptClass", "class-name");   
		attributeNames.put("serviceScript", "file");   
		attributeNames.put("activateOnly", "activate-only");   
		attributeNames.put("isVisible", "secret");   
		attributeNames.put("sspGateway", "gateway");   
		attributeNames.put("sspServiceIP", "service-ip-address");   
		attributeNames.put("sspServiceIPMask", "service-ip-mask");
		attributeNames.put("sspServiceIPPort", "service-port");
		attributeNames.put("parameterSubstitution", "substitution");
		attributeNames.put("sessionVolumeQuota", "session-volume-quota");
		attributeNames.put("sspRequiredDownstreamBandwidth", "required-downstream-bandwidth");   
		attributeNames.put("sspRequiredUpstreamBandwidth", "required-upstream-bandwidth");   
		attributeNames.put("congestionPoints", "congestion-points");   
		attributeNames.put("sharedServiceRef", "shared-service-name");   
		attributeNames.put("serviceFragment", "fragment");   
		attributeNames.put("serviceName", "service-name");
	}

	/**
	 * Element-wise equality. Arrays of different length are unequal at once, and both arrays must
	 * be non-null.
	 */
	public boolean compareArrays(int[] lhs, int[] rhs) {
		int i;
		if (lhs.length != rhs.length) {
			return false;
		}
		for (i = 0; i < lhs.length; i++) {
			if (lhs[i] != rhs[i]) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Compares element by element with lhs[i].equals, so the elements of lhs must be non-null;
	 * used for String[] and InetAddress[] values.
	 */
	public boolean compareArrays(Object[] lhs, Object[] rhs) {
		int i;
		if (lhs.length != rhs.length) {
			return false;
		}
		for (i = 0; i < lhs.length; i++) {
			if (!lhs[i].equals(rhs[i])) {
				return false;
			}
		}
		return true;
	}

	/* support function for mapsEqual().  shallow comparison of values */
	private final boolean valuesEqual(Object a, Object b, String key) {
		// Two nulls are equal and a single null is not. After that, both values must be one of the
		// handled type pairs, so any other pair, for example two equal Boolean or byte[] values,
		// yields false.
		if (a == null) {
			if (b == null) {
				return true;
			} else {
				return false;
			}
		} else if (b == null) {
			return false;
		}
		if (a instanceof String && b instanceof String) {
			if (((String) a).equals((String) b)) {
				return true;
			} else {
				return false;
			}
		} else if (a instanceof Integer && b instanceof Integer) {
			if (((Integer) a).intValue() == ((Integer) b).intValue()) {
				return true;
			} else {
				return false;
			}
		} else if (a instanceof Long && b instanceof Long) {
			if (((Long) a).longValue() == ((Long) b).longValue()) {
				return true;
			} else {
				return false;
			}
		} else if (a instanceof Properties && b instanceof Properties) {
			if (((Properties) a).equals((Properties) b)) {
				return true;
			} else {
				return false;
			}
		} else if (a instanceof String[] && b instanceof String[]) {
			if (compareArrays((String[]) a, (String[]) b)) {
				return true;
			} else {
				return false;
			}
		} else if (a instanceof InetAddress[] && b instanceof InetAddress[]) {
			if (compareArrays((InetAddress[]) a, (InetAddress[]) b)) {
				return true;
			} else {
				return false;
			}
		} else if (a instanceof int[] && b instanceof int[]) {
			if (compareArrays((int[]) a, (int[]) b)) {
				return true;
			} else {
				return false;
			}
		}
		return false;
	}

	/* support function for equals().  compares the map of attributes/values
	 * on a per location basis between service objects */
	private final boolean mapsEqual(Map a, Map b) {
		Iterator iterator;
		String key;

		// Two empty maps are equal and one empty map is not; otherwise the sizes must match and
		// every key of a must also be present in b.
		if (a.isEmpty()) {
			if (b.isEmpty()) {
				return true;
			} else {
				return false;
			}
		} else if (b.isEmpty()) {
			return false;
		}
		if (a.size() != b.size()) {
			return false;
		}
		iterator = a.keySet().iterator();
		while (iterator.hasNext()) {
			key = (String) iterator.next();
			if (!b.containsKey(key)) {
				return false;
			}
			// "available" only has to be present in both maps. Its value is ignored, so a service
			// that differs only in availability still compares equal.
			if (key.equals("available")) {
				continue;
			}
			if (!valuesEqual(a.get(key), b.get(key), key)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * This method overrides java 'equals' method in order to compare
	 * service objects.
	 */
	public boolean equals(Object other) {
		// Any object that is not a Service yields false through the caught ClassCastException. Two
		// services are equal when they have the same number of locations, each location here
		// exists in the other, and mapsEqual holds for each pair of attribute maps; the service
		// name is not compared.
		Service otherService;

		if (other == null) {
			return false;
		}
		try {
			otherService = (Service) other;
		} catch (ClassCastException e) {
			return false;
		}
		/* compare number of entries by location */
		if (this.locations.size() != otherService.getServiceLocationSize()) {
			return false;
		}
		/* compare entries */
		String location;
		Iterator iterator = locations.keySet().iterator();
		while (iterator.hasNext()) {
			location = (String) iterator.next();
			/* compare location sets */
			if (!otherService.containsLocation(location)) {
				return false;
			}
			/* compare maps of values */
			if (!mapsEqual((Map) locations.get(location),
					otherService.getAttributes(location))) {
				return false;
			}
		}
		return true;
	}

	public boolean containsLocation(String location) {
		return locations.containsKey(location);
	}

	/**
	 * Decrements the count of service objects in process of activation
	 * under this service.
	 */
	public synchronized void decrementInProcessOfActv() {
		// Each call should follow a matching incrementInProcessOfActv, because the counter has no
		// lower bound.
		inProcessOfActv--;
	}
	
	/**
	 * Increments the count of service objects in process of activation
	 * under this service.
	 */
	public synchronized void incrementInProcessOfActv() {
		inProcessOfActv++;
	}

	/**
	 * Returns the stored map itself, so changes made by the caller change this service; an unknown
	 * location gives null.
	 */
	public Map getAttributes(String location) {
		return (Map) locations.get(location);
	}

	public int getServiceLocationSize() {
		return locations.size();
	}

	public Iterator getServiceLocationIterator() {
		// Iterates the key set of the map returned by AttributeMap.clone(), not of locations
		// itself. The cast means the map given to the constructor must be an AttributeMap.
		return ((Map) ((AttributeMap) locations).clone()).keySet().iterator();
	}

	/**
	 * Get the count of service session objects in the process of
	 * being activated under this service.
	 * @return count of service session objects in the process of being
	 * activated under this service.
	 */
	public synchronized int getInProcessOfActv() {
		return inProcessOfActv;
	}

	public Object getField(String attribute, String location) {
		return getField(attribute, location, true);
	}

	public Object getField(String attribute, String location,
			boolean consultGeneric) {
		Map genericService;

		if ((location != null) && (locations.containsKey(location))) {
			if (((Map) locations.get(location)).containsKey(attribute)) {
				return ((Map) locations.get(location)).get(attribute);
			}
		}
		if (consultGeneric) {
			genericService = (Map) locations.get("@generic");
			return ((genericService == null) ? null :
				genericService.get(attribute));
		} else {
			return null;
		}
	}

	public Object getFieldByScopes(String attribute, SortedSet scopes) {
		Map map;
		Scope scope;
		Object value;
		Map genericService;

		if (scopes == null) {
			return getField(attribute, null);
		}
		Iterator iterator = scopes.iterator();
		while (iterator.hasNext()) {
			scope = (Scope) iterator.next();
			map = (Map) locations.get(scope.getScopeDn());
			if (map == null)
				continue;
			value = map.get(attribute);
			if (value != null) {
				return value;
			}
		}
		genericService = (Map) locations.get("@generic");
		return ((genericService == null) ? null :
			genericService.get(attribute));

	}

	/**
	 * Returns the attribute value together with the location it was
	 * found in and the modification (or, if missing, creation) timestamp
	 * of that location.
	 */
	public ServiceEntryDn getFieldAndScopeByScopes(String attribute, 
			SortedSet scopes) {
		// Uses the same scope walk as getFieldByScopes, but the result also carries the scope DN
		// (or "@generic") and the service name. The timestamp falls back to createTimestamp when
		// modifyTimestamp is null or empty, and that value may itself be null. Returns null when
		// neither a scope nor "@generic" holds the attribute.
		String scopeDN = null;
		Map map, genericService;
		Scope scope;
		String tsMod, tsCreate;
		Object value;

		if (scopes != null) {
			Iterator iterator = scopes.iterator();
			while (iterator.hasNext()) {
				scope = (Scope) iterator.next();
				scopeDN = scope.getScopeDn();
				map = (Map) locations.get(scopeDN);
				if (map == null)
					continue;
				value = map.get(attribute);
				if (value != null) {
					tsMod = (String)map.get("modifyTimestamp");
					if ((tsMod == null) || (tsMod.length() == 0)) {
						tsCreate = (String) map.get("createTimestamp");
						tsMod = tsCreate;
					}
					return new ServiceEntryDn(value, scopeDN, tsMod, this.name);
				}
			}
		}
		genericService = (Map) locations.get("@generic");
		if (genericService == null) {
			return null;
		}
		value = genericService.get(attribute);
		if (value == null) {
			return null;
		}
		tsMod = (String) genericService.get("modifyTimestamp");
		if ((tsMod == null) || (tsMod.length() == 0)) {
			tsCreate = (String) genericService.get("createTimestamp");
			tsMod = tsCreate;
		}
		return new ServiceEntryDn(value, "@generic", tsMod, this.name);
	}

	public Set getFragmentServices(SortedSet scopes) {
		Object set;

		if (scopes == null) {
			scopes = new TreeSet();
		}
		Iterator iterator = scopes.iterator();
		while (iterator.hasNext()) {
			Scope scope = (Scope) iterator.next();
			set = fragmentsByLocation.get(scope.getScopeDn());
			if (set == null) {
				continue;
			}
			return (Set) set;
		}
		set = fragmentsByLocation.get("@generic");
		return ((set == null) ? Collections.EMPTY_SET : (Set) set);
	}

	/**
	 * Same lookup order as getFragmentServices, over the maps built by groupByServiceGroup from
	 * service group to fragment set; falls back to the immutable Collections.EMPTY_MAP.
	 */
	public Map getRedundantFragments(SortedSet scopes) {
		Object map;

		if (scopes == null) {
			scopes = new TreeSet();
		}
		Iterator iterator = scopes.iterator();
		while (iterator.hasNext()) {
			Scope scope = (Scope) iterator.next();
			map = redundantFragmentsByLocation.get(scope.getScopeDn());
			if (map == null) {
				continue;
			}
			return (Map) map;
		}
		map = redundantFragmentsByLocation.get("@generic");
		return ((map == null) ? Collections.EMPTY_MAP : (Map) map);
	}

	private final void indexFragments() {
		fragmentsByLocation = new CIHashMap();
		redundantFragmentsByLocation = new CIHashMap();
		String location;
		Iterator iterator = getServiceLocationIterator();
		while (iterator.hasNext()) {
			location = (String) iterator.next();
			String serviceType = (String)
				getField("sspType", location, false);
			if (!"Aggregate".equalsIgnoreCase(serviceType)) {
				continue;
			}
			Set fragments = parseFragments(getField("serviceFragment",
				location, false));
			if (!fragments.isEmpty()) {
				fragmentsByLocation.put(location, fragments);
				redundantFragmentsByLocation.put(location,
					groupByServiceGroup(fragments));
			}
		}
	}

	/**
	 * Takes the fragment attribute value (a single string or an array
	 * of strings) and returns a set of <ServiceFragment>s.
	 *
	 * Entries that do not validate are discarded from the
	 * returned set of ServiceFragments.
	 *
	 * Note that the content of 'attr' is not altered
	 * by this method.
	 *
	 * @param attr is the fragment attribute retrieved
	 *             from the directory.
	 * @return a set of ServiceFragments.
	 *
	 */
	private final Set parseFragments(Object attr) {
		// A missing attribute gives an empty set. A single String is wrapped in a one-element
		// array, and any other value is cast to String[], so another type throws
		// ClassCastException.
		if (attr == null) {
			return new HashSet();
		}

		String[] fragmentArray;
		if (attr instanceof String) {
			fragmentArray = new String[1];
			fragmentArray[0] = (String) attr;
		} else {
			fragmentArray = (String[]) attr;
		}
		Set result = new HashSet();
		for (int i = 0; i < fragmentArray.length; i++) {
			String entry = fragmentArray[i];
			ServiceFragment fragment = new ServiceFragment();

			String substrings[] = entry.split(
					String.valueOf('\u001d'));
			for (int j = 0; j < substrings.length; j++) {
				String substr = (substrings[j]).trim();
				switch(j) {
					case 0:
						fragment.setSubscriberRefExpr(substr);
						break;
					case 1:
						fragment.setServiceName(substr);
						break;
					case 2:
						// Any value other than "mandatory", ignoring case, means not mandatory.
						fragment.setMandatoryFlag("mandatory".equalsIgnoreCase(substr));
						break;
					case 3:
						fragment.setServiceGroup(substr);
						break;
					case 4:
						// Only "true", ignoring case, sets the flag.
						fragment.setRequireSubscription("true".
								equalsIgnoreCase(substr));
						break;
					case 5:
						fragment.setSubstitutionNames(substr);
						break;
					default:
						break;
				}
			}
			// Fragments that fail validate() are dropped. initHashcode is called after every field
			// is set and before the fragment is added to the HashSet, which relies on its
			// hashCode.
			if (fragment.validate()) {
				fragment.initHashcode();
				result.add(fragment);
			}
		}
		return result;
	}

	/**
	 * Returns a map object which maps a Redundant Fragment's
	 * service group attribute into the Set of ServiceFragments
	 * that reference that service group.
	 *
	 * @param fragments is the Set of ServiceFragments with
	 *        redundant fragments.
	 * @return the map
	 *
	 */
	private final Map groupByServiceGroup(Set fragments) {
		// Fragments with a null or empty service group are left out, and the rest are bucketed by
		// their exact group string. Example: A(g1), B(g1) and C(no group) give {g1=[A, B]}. An
		// empty result is still stored by indexFragments.
		Map result = new HashMap();
		ServiceFragment fragment;

		for (Iterator iter = fragments.iterator(); iter.hasNext(); ) {
			fragment = (ServiceFragment) iter.next();

			String serviceGroup = fragment.getServiceGroup();
			if ((serviceGroup == null) || (serviceGroup.length() <= 0)) {
				continue;
			}
			Set matchingFragments = (Set) result.get(serviceGroup);
			if (matchingFragments == null) {
				matchingFragments = new HashSet();
				result.put(serviceGroup, matchingFragments);
			}
			matchingFragments.add(fragment);
		}
		return result;
	}

	public void sanityCheck() throws SSG_Exception {
		// A null name, or one longer than 16 characters, clears available before throwing, so
		// getAvailable and isCurrentlyAvailable report false afterwards. Example: a 17-character
		// name fails and a 16-character name passes.
		if ((name == null) || (name.length() > 16)) {
			available = false;
			throw new SSG_Exception("Service name unavailable or too long" +
				" (max. lengeth is 16 characters); service unavailable.");
		}
	}

	public String toString() {
		// Example: a service named "video" gives "Service (video)".
		StringBuffer buffer = new StringBuffer("Service (");
		buffer.append(getName());
		buffer.append(')');
		return new String(buffer);
	}

	public String getName() {
		return name;
	}

	private final void registerPlugins() {
		PluginManager pluginManager = PluginManager.getInstance();
		AuthPluginEventPublisher th;
		StringTokenizer tk;
		String location;
		String plugins;
		String plugin;

		// getField falls back to "@generic" when a location lacks its own plug-in list, so every
		// location gets publishers built from the generic list unless it names its own plug-ins.
		Iterator iterator = this.locations.keySet().iterator();
		while (iterator.hasNext()) {
			location = (String) iterator.next();
			if ("@generic".equals(location)) {
				plugins = (String) getField("authPlug", "@generic");
			} else {
				plugins = (String) getField("authPlug", location);
			}
			if (plugins != null) {
				if (debugLog.isActive()) {
					debugLog.println("register auth plugins: " + plugins);
				}
				th = new AuthPluginEventPublisher(pluginManager);
				// Names are split on commas and spaces, and StringTokenizer yields no empty
				// tokens, so "a, b" gives "a" and "b". A failed registration is logged and the
				// remaining names are still tried. The publisher is stored even if no registration
				// succeeded.
				tk = new StringTokenizer(plugins, ", ");
				while (tk.hasMoreTokens()) {
					plugin = tk.nextToken();
					try {
						th.register(plugin);
					} catch (Exception e) {
						errorLog.println("Registration of plugin '" + plugin +
							"' failed [" + e + ']');
					} 
				}
				this.authPublishers.put(location, th);
			}
			if ("@generic".equals(location)) {
				plugins =
					(String) getField("trackPlug", "@generic");
			} else {
				plugins = (String) getField("trackPlug", location);
			}
			if (plugins != null) {
				if (debugLog.isActive()) {
					debugLog.println("register tracking plugins: " + plugins);
				}
				TrackingPluginEventPublisher tt = new TrackingPluginEventPublisher(pluginManager);
				tk = new StringTokenizer(plugins, ", ");
				while (tk.hasMoreTokens()) {
					plugin = tk.nextToken();
					try {
						tt.register(plugin);
					} catch (Exception e) {
						errorLog.println("Registration of plugin '" + plugin +
							"' failed [" + e + ']');
					} 
				}
				this.trackingPublishers.put(location, tt);
			}
		}
		// Makes sure a "@generic" publisher of each kind exists after construction, possibly
		// without any plug-ins, so the final fallback in the getters below finds a publisher.
		if (!this.authPublishers.containsKey("@generic")) {
			th = new AuthPluginEventPublisher(pluginManager);
			this.authPublishers.put("@generic", th);
		}
		if (!this.trackingPublishers.containsKey("@generic")) {
			TrackingPluginEventPublisher tt =
					new TrackingPluginEventPublisher(pluginManager);
			this.trackingPublishers.put("@generic", tt);
		}
	}

	public TrackingPluginEventPublisher getTrackingEventPublisher(SortedSet scopes) {
		if (scopes == null) {
			return (TrackingPluginEventPublisher)
				trackingPublishers.get("@generic");
		}
		Iterator i = scopes.iterator();
		while (i.hasNext()) {
			Scope scope = (Scope) i.next();
			TrackingPluginEventPublisher pub =
				(TrackingPluginEventPublisher)
					trackingPublishers.get(scope.getScopeDn());
			if (pub != null) {
				return pub;
			}
		}
		return (TrackingPluginEventPublisher)
			trackingPublishers.get("@generic");
	}

	/**
	 * Same lookup order as getTrackingEventPublisher, over the authentication publishers.
	 */
	public AuthPluginEventPublisher getAuthEventPublisher(SortedSet scopes) {
		if (scopes == null) {
			return (AuthPluginEventPublisher)
				authPublishers.get("@generic");
		}
		Iterator i = scopes.iterator();
		while (i.hasNext()) {
			Scope scope = (Scope) i.next();
			AuthPluginEventPublisher pub =
				(AuthPluginEventPublisher) authPublishers.get(scope.getScopeDn());
			if (pub != null) {
				return pub;
			}
		}
		return (AuthPluginEventPublisher)
			authPublishers.get("@generic");
	}

	/**
	 * Service-wide switch. isCurrentlyAvailable checks it before any per-location "available"
	 * attribute.
	 */
	public void setAvailable(boolean available) {
		this.available = available;
	}

	public boolean getAvailable() {
		return available;
	}

	public synchronized boolean isCurrentlyAvailable(SortedSet scopes) {
		// Only the first scope that has a location map decides, even when that map lacks
		// "available", because Boolean.valueOf of null is false. Example: with available true and
		// scopes [A, B], if A's map exists without the attribute the result is false and B is not
		// consulted. With no matching scope and no "@generic" entry, the result is false.
		if (!available) {
			return false;
		}
		if (scopes == null) {
			Map generic = (Map) locations.get("@generic");
			if (generic != null) {
				return (Boolean.valueOf((String) generic.get("available"))).booleanValue();
			}
			return false;
		}
		Iterator iterator = scopes.iterator();
		while (iterator.hasNext()) {
			String location = ((Scope) iterator.next()).getScopeDn();
			Map attrs = (Map) locations.get(location);
			if (attrs != null) {
				return (Boolean.valueOf((String) attrs.get("available"))).booleanValue();
			}
		}
		Map generic = (Map) locations.get("@generic");
		if (generic != null) {
			return (Boolean.valueOf((String) generic.get("available"))).booleanValue();
		}
		return false;
	}

	public boolean haveGenericService() {
		return locations.containsKey("@generic"); 
	}

	/**
	 * Removes the given location from the service.
	 * Does nothing if the location is null.
	 * 
	 * @param location
	 */
	public void removeLocation(String location) {
		if (location == null) {
			return;
		}
		// The fragment indexes and publishers built in the constructor are not updated here, so
		// getFragmentServices and the publisher getters can still return entries for the removed
		// location.
		locations.remove(location);
	}

	public boolean replaced() {
		return isReplaced;
	}

	/**
	 * Indicates that this object was replaced.
	 */
	public void setToReplaced() {
		isReplaced = true;
	}

	public int sessionsNeedReactivation(String location, Attributes attrs) {
		AttributeMap map = null;
		Set attributesToCompare;
		String key;
		Map attributesToCompareNewValue;
		Iterator iterator;
		boolean availableChange;

		/* get the given location of service attributes */
		if (attrs == null) {
			if (debugLog.isActive()) {
				debugLog.println("No available attributes to be retreived from " +
					"the directory when received a Service Object Change event " +
					"for service " + getName() + ". Will do nothing.");
			}
			return 0;
		}

		/* check whether service type is changed */
		try {
			// A type change is checked first and wins over any other difference. isTypeChanged
			// reports false when no old map exists.
			if (isTypeChanged(location, attrs)) {
				return 1;
			}
		} catch (NamingException e) {
			if (debugLog.isActive()) {
				debugLog.println("Failed to retreive service attributes when " +
					"received a Service Object Change event " +
					"for service " + getName() + ". Will do nothing: " +
					e);
			}
			return 0;
		}

		// These are the attributes whose change matters. Branches that handle "permanent" or
		// "available" separately remove them from this set and from the new-value map, so
		// hasChangedAttributes does not count them again.
		attributesToCompare = new HashSet();
		attributesToCompare.add("policyGroupRef");
		attributesToCompare.add("sspGateway");
		attributesToCompare.add("sspServiceIP");
		attributesToCompare.add("sspServiceIPMask");
		attributesToCompare.add("sspServiceIPPort");
		attributesToCompare.add("parameterSubstitution");
		attributesToCompare.add("serviceScript");
		attributesToCompare.add("serviceScriptType");
		attributesToCompare.add("serviceScriptClass");
		attributesToCompare.add("sharedServiceRef");
		attributesToCompare.add("permanent");
		attributesToCompare.add("available");

		/* Get Service attributes' new value into a Map so that later it can be
		 * compared with the old value.
		 * Will do nothing if retrieve any value failed
		 */
		attributesToCompareNewValue = new HashMap();
		// Only attributes present in the event are collected, converted by the services DB's
		// getAttrValue. One NamingException abandons the whole classification with 0.
		iterator = attributesToCompare.iterator();
		try {
			while (iterator.hasNext()) {
				key = (String) iterator.next();
				Attribute attr = attrs.get(key);
				if (attr != null) {
					attributesToCompareNewValue.put(key,
						AccessManager.getAccessManager().getServicesDB().getAttrValue(attr));
				}
			}
		} catch (NamingException e) {
			if (debugLog.isActive()) {
				debugLog.println("Failed to retreive service attributes when " +
					"received a Service Object Change event " +
					"for service " + getName() + ". Will do nothing: " +
					e);
			}
			return 0;
		}

		if ((location == null) || (location.length() == 0)) {
			map = (AttributeMap) locations.get("@generic");
		} else {
			map = (AttributeMap) locations.get(location);
		}
		/* make sure attribute value map is not null */
		if (map == null) {
			/* all value of the attributes should change if no previous
			 * value */
			if (attributesToCompareNewValue.isEmpty()) {
				// With no old map and none of the compared attributes in the event, only the
				// timeout attributes decide; timeoutChangeCode uses -1 for every missing old
				// value.
				return timeoutChangeCode(map, attrs);
			} else {
				// Without an old map, a new "available" of false gives 3. Otherwise "available" is
				// dropped, so the size test below counts only the other attributes: "permanent"
				// true gives 2 when it is the only one left and 4 when others are present, any
				// other "permanent" gives 3, and no "permanent" gives 1. Example: permanent=TRUE
				// plus sspGateway gives 4.
				if (attributesToCompareNewValue.containsKey("available")) {
					if (Boolean.FALSE.toString().equalsIgnoreCase((String)
							attributesToCompareNewValue.get
							("available"))) {
						return 3;
					}
					attributesToCompareNewValue.remove("available");
				}
					
				if (attributesToCompareNewValue.containsKey("permanent")) {
					if (Boolean.TRUE.toString().equalsIgnoreCase((String)
							attributesToCompareNewValue.get("permanent"))) {
						if (attributesToCompareNewValue.size() > 1) {
							return 4;
						} else {
							/* only changed to permanent */
							return 2;
						}
					} else {
						return 3;
					}
				} else {
					return 1;
				}
			}
		} else {
			/* check whether these attributes not changed */
			if (attributesToCompareNewValue.isEmpty()) {
				/* none of the compared attributes is present in the
				 * new values */
				availableChange = false;
				// The event carries none of the compared attributes. availableChange records that
				// the old "available" was "false"; it matters only when the old "permanent" is
				// neither "true" nor "false".
				if (Boolean.FALSE.toString().equalsIgnoreCase(
						(String) map. get("available"))) {
					availableChange = true;
				}
				/* remove 'available' from the attrs needs to
				 * compare */
				attributesToCompare.remove("available");
				/* previously transient */
				if (Boolean.FALSE.toString().equalsIgnoreCase(
						(String) map.get("permanent"))) {
					/* remove 'permanent' from attrs needs to be
					 * compared */
					attributesToCompare.remove("permanent");
					// With null new values, hasChangedAttributes reports true when any remaining
					// compared attribute had an old value: 12 if so, 11 if not.
					if (hasChangedAttributes(map, null,
							attributesToCompare)) {
						/* one of the other service attrs
						 * changed */
						return 12;
					} else {
						/* no service setting change */
						return 11;
					}
				} else if (Boolean.TRUE.toString().equalsIgnoreCase(
						(String) map.get("permanent"))) {
					/* remove 'permanent' from attrs that needs to
					 * be compared */
					attributesToCompare.remove("permanent");
					// Same test for a location that was "permanent" true: 14 if any other old
					// attribute was set, 13 if not.
					if (hasChangedAttributes(map, null,
							attributesToCompare)) {
						/* one of the other service attrs
						 * changed */
						return 14;
					} else {
						/* no service setting change */
						return 13;
					}
				}
				/* 'permanent' was not indicated previously.
				 * Will continue compare to check whether any setting
				 * is changed */
				if (availableChange) {
					// Reached only when the old "permanent" is missing or not a boolean string: 10
					// or 9 when the old "available" was "false".
					if (hasChangedAttributes(map, null,
							attributesToCompare)) {
						/* one of the other service attrs
						 * changed */
						return 10;
					} else {
						/* no service setting change */
						return 9;
					}
				}
				/* available did not changed.
				 * see whether other attrs changed */
				if (hasChangedAttributes(map, null,
						attributesToCompare)) {
					// 1 when any other old attribute had a value; otherwise the timeout attributes
					// decide.
					return 1;
				} else {
					return timeoutChangeCode(map, attrs);
				}
			} else {
				/* check whether these attrs changed */
				/* 'available' will be checked, 'permanent' will be
				 * checked later if necessary */
				availableChange = false;
				/* first check whether 'available' changed */
				if (!ServiceProfile.valuesEqual(map.get("available"),
						attributesToCompareNewValue.get("available"))) {
					/* If available changed to FALSE,
					 * will reactivate sessions */
					if (Boolean.FALSE.toString().equalsIgnoreCase(
							(String)
								attributesToCompareNewValue.get("available"))) {
						// When "available" differs and the new value is "false", 3 is returned
						// before anything else is compared.
						return 3;
					}
					if (Boolean.FALSE.toString().equalsIgnoreCase(
							(String)
								map.get("available"))) {
						// An old "false" changing to another value sets availableChange. In either
						// case "available" is then removed from both collections so it is not
						// compared again.
						availableChange = true;
					}
					/* Don't compare 'available' attribute below */
					attributesToCompareNewValue.remove("available");
					attributesToCompare.remove("available");
				}
				/* Now check whether 'permanent' changed */
				if (!ServiceProfile.valuesEqual(map.get("permanent"),
						attributesToCompareNewValue.get("permanent"))) {
					// When "permanent" differs: a new "true" gives 4 if another attribute also
					// changed and 2 otherwise, a new "false" gives 3, and a new value missing from
					// the event gives 12 or 11 if the old value was "false" and 14 or 13
					// otherwise, whatever availableChange says. Any other new string falls through
					// to the checks below.
					if (Boolean.TRUE.toString().equalsIgnoreCase(
							(String) attributesToCompareNewValue.get("permanent"))) {
						attributesToCompareNewValue.remove("permanent");
						/* don't compare 'permanent' below */
						attributesToCompare.remove("permanent");
						if (hasChangedAttributes(map, attributesToCompareNewValue, attributesToCompare)) {
							return 4;
						}
						/* only permanent changed to TRUE */
						return 2;
					} else if (Boolean.FALSE.toString().equalsIgnoreCase(
							(String) attributesToCompareNewValue.get("permanent"))) {
						return 3;
					} else if (attributesToCompareNewValue.get("permanent") == null) {
						attributesToCompareNewValue.remove("permanent");
						/* don't compare 'permanent' below */
						attributesToCompare.remove("permanent");
						boolean attrsChanged;
						attrsChanged = hasChangedAttributes(map,
							attributesToCompareNewValue,
							attributesToCompare);
						// previously transient
						if (Boolean.FALSE.toString().equalsIgnoreCase(
							(String) map.get("permanent"))) {
							if (attrsChanged) {
								return 12;
							}
							return 11;
						}
						else {
						// previously permanent
							if (attrsChanged) {
								return 14;
							}
							return 13;
						}
					}
				}
				/* check whether other service attr changed */
				if (availableChange) {
					// "permanent" is unchanged or has an unrecognised new value: 10 or 9 when the
					// old "available" was "false", else 1 when another attribute changed, else the
					// timeout code.
					if (hasChangedAttributes(map, attributesToCompareNewValue, attributesToCompare)) {
						return 10;
					}
					return 9;
				}
				if (hasChangedAttributes(map, attributesToCompareNewValue, attributesToCompare)) {
					return 1;
				}
				return timeoutChangeCode(map, attrs);
			}
		}
	}

	/**
	 * A location without an old map reports no change. A missing old sspType and a missing new one
	 * are both taken as "Normal", and the comparison ignores case. Example: old null and new
	 * "normal" gives false; old "Script" with no sspType in the event gives true. A
	 * NamingException from getAttrValue propagates to the caller.
	 */
	private final boolean isTypeChanged(String location, Attributes attrs)
			throws NamingException {
		String serviceType = null;
		Map oldAttrs = null;
		Attribute attr;

		if ((location == null) || (location.length() == 0)) {
			oldAttrs = (Map) locations.get("@generic");
		} else {
			oldAttrs = (Map) locations.get(location);
		}
		if (oldAttrs == null) {
			return false;
		}
		serviceType = (String) oldAttrs.get("sspType");
		if (serviceType == null) {
			serviceType = "Normal";
		}
		attr = attrs.get("sspType");
		if (attr == null) {
			/* no new type given: compare against the default type */
			return !(serviceType.equalsIgnoreCase("Normal"));
		}
		return !(serviceType.equalsIgnoreCase(
			((String) AccessManager.getAccessManager().
			getServicesDB().getAttrValue(attr))));
	}

	/**
	 * First, each key in newAttrs is compared with its old value. Second, each key of attrKeys
	 * that had an old value but is now absent or null, or every such key when newAttrs is null,
	 * counts as changed. Because the first pass walks newAttrs rather than attrKeys, callers
	 * remove a key from both collections to exclude it.
	 */
	private final boolean hasChangedAttributes(AttributeMap oldAttrs, Map newAttrs, Set attrKeys) {
		Iterator iterator;
		String key;
		Object tmp;
		String oldString, newString;

		if (newAttrs != null) {
			iterator = newAttrs.keySet().iterator();
			while (iterator.hasNext()) {
				key = (String) iterator.next();
				// Arrays.equals treats two nulls as equal and a null against an array as
				// different.
				if (key.equals("serviceScript")) {
					/* compare binary value */
					if ((oldAttrs != null) && (!Arrays.equals(
							(byte[]) oldAttrs.get(key),
							((byte[]) newAttrs.get(key))))) {
						return true;
					}
				} else if (key.equals("serviceScriptType")) {
					// The stored script type is a Long while the event supplies a String, so the
					// Long is turned into a string first (stored 3 equals new "3"). A missing old
					// value never counts as a change.
					tmp = ((oldAttrs == null) ? null : oldAttrs.get(key));
					oldString = ((tmp == null) ? null :
						((Long) tmp).toString());
					tmp = newAttrs.get(key);
					newString = ((tmp == null) ? null : (String) tmp);
					if ((oldString != null) &&
							(!oldString.equals(newString))) {
						return true;
					}
				} else if ((oldAttrs != null) &&
					(!ServiceProfile.valuesEqual(oldAttrs.get(key), newAttrs.get(key)))) {
					return true;
				}
			}
		}
		if (oldAttrs != null) {
			iterator = attrKeys.iterator();
			while (iterator.hasNext()) {
				key = (String) iterator.next();
				/* an attribute that had a value and has none now */
				if ((oldAttrs.get(key) != null) &&
					   		(((newAttrs != null) && (newAttrs.get(key) == null)) ||
					(newAttrs == null))) {
					return true;
				}
			}
		}
		return false;
	}

	public boolean usedAttributeIsFromScope(String attrName, String location, UserSession session) {
		if (session == null) {
			return false;
		}
		SortedSet scopes = session.getScopes();
		if (scopes != null) {
			Iterator iterator = scopes.iterator();
			while (iterator.hasNext()) {
				String scopeDn = ((Scope) iterator.next()).getScopeDn();
				Map aMap = (Map) locations.get(scopeDn);
				if ((aMap != null) && (aMap.get(attrName) != null)) {
					if (scopeDn.equalsIgnoreCase(location)) {
						return true;
					}
					return false;
				}
			}
		}
		Map genericMap = (Map) locations.get("@generic");
		if ((genericMap != null) &&
		    (genericMap.get(attrName) != null) &&
		    (location == null)) {
			return true;
		}
		return false;
	}
	
	private final boolean isAttributeChanged(AttributeMap map, Attributes attrs, String key) {
		// Both sides default to -1: the new value when attrs lacks the key or its value is
		// unreadable or not a parseable long, the old value when the map lacks the key, so a value
		// missing on both sides compares equal. The stored value must be a Long. Example: old 600L
		// and new "600" give false; no old value and new "600" give true.
		Long newValue = new Long(-1);
		Long oldValue = new Long(-1);

		if (attrs != null) {
			Attribute attr = attrs.get(key);
			if (attr != null) { 
				try {
					newValue = new Long((String) attr.get());
				} catch (NumberFormatException nfe) {
				} catch (NamingException e) {
				}
			}
		}
		if (map != null) {
			Object tmp = map.get(key);
			if (tmp != null) {
				oldValue = (Long) tmp;
			}
		}
        boolean equal = false;
        
		if ((!equal) && (newValue.longValue() == oldValue.longValue())) {
            equal = true;
        }
        
        return equal == false;
	}

	/**
	 * 8 when radiusAcctInterimInterval and sspSessionTimeOut both changed, 6 for
	 * radiusAcctInterimInterval alone, 7 for sspSessionTimeOut alone, 5 for neither. Example: an
	 * interval change from 300 to 600 with the same session timeout gives 6.
	 */
	private final int timeoutChangeCode(AttributeMap map, Attributes attrs) {
		boolean r = isAttributeChanged(map, attrs, "radiusAcctInterimInterval");
		boolean s = isAttributeChanged(map, attrs, "sspSessionTimeOut");
		
		if (r && s) {
			return 8;
		} else if (r) {
			return 6;
		} else if (s) {
			return 7;
		}
		return 5;
	}

	/**
	 * Determines which fragments were added to and removed from an
	 * aggregate service at the given location.
	 */
	public AggregateChanges getAggregateChanges(String location, Attributes attrs) {

		Object tmp;
		Set toAdd = new HashSet();
		Set toDel = new HashSet();
		AggregateChanges result = new AggregateChanges(toAdd, toDel);

		// Both sets stay empty unless the new sspType and the stored sspType at this location are
		// both "Aggregate", ignoring case, so a change into or out of aggregate is not reported
		// here. attr.get() reads only the first value.
		if (attrs == null) {
			return result;
		}
		Attribute attr = attrs.get("sspType");
		if (attr == null) {
			return result;
		}

		/* is the current service an Aggregate? */
		try {
			tmp = attr.get();
		} catch (NamingException e) {
			if (debugLog.isActive()) {
				debugLog.println(
					"Failed to retreive service type for service " +
					getName() + ": " + e +
					" while verifying need to check aggregate changes.");
			}
			return result;
		}
		if (!"Aggregate".equalsIgnoreCase((String)tmp)) {
			return result;
		}

		/* was the object previously an Aggregate? */
		Map oldAttrs; 
		// A null or empty location means "@generic", the same convention as
		// sessionsNeedReactivation and isTypeChanged.
		if ((location == null) || (location.length() == 0)) {
			oldAttrs = (Map) locations.get("@generic");
		} else {
			oldAttrs = (Map) locations.get(location);
		}

		if (oldAttrs == null) {
			return result;
		}
		String serviceType = (String) oldAttrs.get("sspType");
		if (!"Aggregate".equalsIgnoreCase(serviceType)) {
			return result;
		}


		/* get the attributes from the new object */
		Set newFragments;
		newFragments = new HashSet();
		attr = attrs.get("serviceFragment");
		// A serviceFragment missing from the event means no new fragments, so every old fragment
		// ends up in the delete set. parseFragments drops entries that fail validation.
		if (attr != null) { 
			try {
				tmp = AccessManager.getAccessManager().
					getServicesDB().getAttrValue(attr);
			} catch (NamingException e) {
				/* no attributes to check */
				if (debugLog.isActive()) {
					errorLog.println("Failed to retrieve service attribute" +
						"serviceFragment" + " when received a Service Object Change" +
						" event for service " + getName() + ". Will ignore" +
						" it: " + e);
				}
				return result;
			}
			newFragments = parseFragments(tmp);
		}

		/* get fragment services from the existing object */
		SortedSet scopes = new TreeSet();
		// Old fragments are looked up through the loaded Scope for the trimmed location DN. If no
		// Scope is found, or the location is null, the empty scope set makes getFragmentServices
		// return the "@generic" fragments instead.
		if (location != null) {
			String scopeDn = null;
			try {
				scopeDn = DN.trimSpaces(location);
			} catch (InvalidNameException e) {
				errorLog.println("Service object " + getName() + " contains invalid" +
					" scope dn: " + location);
			}
			Scope scope = AccessManager.getAccessManager().getLoadedScopes().getScope(scopeDn);
			if (scope != null) {
				scopes.add(scope);
			}
		}
		Set oldFragments = getFragmentServices(scopes);


		/* now see what has changed */
		if (oldFragments.size() == 0) {
			if (newFragments.size() == 0) {
				return result;
			}

			/* all new fragments */
			toAdd.addAll(newFragments);
			return result;
		}

		if (newFragments.size() == 0) {
			/* all old ones got deleted */
			toDel.addAll(oldFragments);
			return result;
		}

		ServiceFragment frag;
		Iterator iter;

		iter = newFragments.iterator();
		while (iter.hasNext()) {
			frag = (ServiceFragment) iter.next();
			if (oldFragments.contains(frag)) {
				continue;
			}
			toAdd.add(frag);
		}

		iter = oldFragments.iterator();
		while (iter.hasNext()) {
			frag = (ServiceFragment) iter.next();
			if (newFragments.contains(frag)) {
				continue;
			}
			toDel.add(frag);
		}
		return result;
	}

	/**
	 * Nothing happens unless the stored type at this location is "Script" and attrs is non-null.
	 * The cache entry is removed when the event has no sspType, a type other than Script, or a
	 * different serviceScript, serviceScriptType or serviceScriptClass. Except for a class change,
	 * the old script reference is also removed when the stored type equals
	 * ScriptServiceSession.URL.
	 */
	public void removeScriptImplCache(String location, Attributes attrs) {
		AttributeMap map;
		String cacheKey;
		String scriptClass;
		int scriptType;

		// The key is the service name plus DELIMITER, followed by the location DN, or for
		// "@generic" by the configured services base (default "o=Services"), a comma and the
		// services DB base DN. Example: service "svc" at "ou=a" gives "svc" + DELIMITER + "ou=a".
		cacheKey = (new StringBuffer()).append(getName()).
			append(ScriptServiceSession.DELIMITER).toString();
		if ((location == null) || (location.length() == 0)) {
			/* top level service, with not location specified */
			map = (AttributeMap) locations.get("@generic");
			ServiceLDAPDataManager mgr = (ServiceLDAPDataManager)
				AccessManager.getAccessManager().getServicesDB();
			String baseDn = mgr.getBaseDN();
			cacheKey = (new StringBuffer(cacheKey)).append(
				Main.theSystemProperties.getProperty(
				"ServiceDataSource.repository.ldap.server.services.base",
			    "o=Services")).
				append(',').append(baseDn).toString();
		} else {
			map = (AttributeMap) locations.get(location);
			cacheKey = (new StringBuffer(cacheKey)).
				append(location).toString();
		}

		Object tmp;
		String serviceType =
			(map == null) ? null : (String) map.get("sspType");
		if (!"Script".equalsIgnoreCase(serviceType)) {
			return;
		}

		if (attrs == null) {
			return;
		}
		scriptClass =
			(map == null) ? null : (String) map.get("serviceScriptClass");
		byte[] script =
			(map == null) ? null : (byte[]) map.get("serviceScript");

		tmp = ((map == null) ? null : map.get("serviceScriptType"));
		// A missing stored type becomes -1, which does not match ScriptServiceSession.URL unless
		// that constant is -1.
		scriptType = ((tmp == null) ? -1 : ((Long) tmp).intValue());

		Attribute attr = attrs.get("sspType");
		// An event without sspType is treated like a type change.
		if (attr == null) {
			ScriptServiceSession.removeCache(cacheKey);
			if (ScriptServiceSession.URL == scriptType) {
				ScriptServiceSession.removeServiceReference(
					cacheKey, script);
			}
			return;
		}
		try {
			tmp = attr.get();
		} catch (NamingException e) {
			if (debugLog.isActive()) {
				debugLog.println(
					"Failed to retreive service type for service " +
					getName() + ": " + e +
					" while verifying need to remove script implementation" +
					" from the cache.");
			}
			return;
		}
		if (!"Script".equalsIgnoreCase((String)tmp)) {
			ScriptServiceSession.removeCache(cacheKey);
			if (ScriptServiceSession.URL == scriptType) {
				ScriptServiceSession.removeServiceReference(
					cacheKey, script);
			}
			return;
		}

		/* get the attributes from the new object */
		Object newScript;
		attr = attrs.get("serviceScript");
		if (attr != null) { 
			try {
				newScript = AccessManager.getAccessManager().
					getServicesDB().getAttrValue(attr);
				// A stored null script against a new array counts as different.
				if (!Arrays.equals(script, (byte[])newScript)) {
					ScriptServiceSession.removeCache(cacheKey);
					if (ScriptServiceSession.URL == scriptType) {
						ScriptServiceSession.removeServiceReference(
							cacheKey, script);
					}
					return;
				}
			} catch (NamingException e) {
				/* no attributes to check */
				if (debugLog.isActive()) {
					errorLog.println("Failed to retrieve service attribute" +
						"serviceScript" + " when received a Service Object Change" +
						" event for service " + getName() + ". Will ignore" +
						" it: " + e);
				}
			}
		}

		int newScriptType;
		attr = attrs.get("serviceScriptType");
		if (attr != null) { 
			try {
				tmp = AccessManager.getAccessManager().
					getServicesDB().getAttrValue(attr);
				try {
					// An unparseable new type is logged and the method returns without checking
					// the class. A NamingException here is only logged, and the class check still
					// runs.
					newScriptType = Integer.parseInt((String) tmp);
				} catch (NumberFormatException e) {
					errorLog.println("Failed to retrieve service attribute" +
						"serviceScriptType" + " when received a Service Object Change" +
						" event for service " + getName() + ". Will ignore" +
						" it: " + e);
					return;
				}
				if (scriptType != newScriptType) {
					ScriptServiceSession.removeCache(cacheKey);
					if (ScriptServiceSession.URL == scriptType) {
						ScriptServiceSession.removeServiceReference(
							cacheKey, script);
					}
					return;
				}
			} catch (NamingException e) {
				/* no attributes to check */
				errorLog.println("Failed to retrieve service attribute" +
					"serviceScriptType" + " when received a Service Object Change" +
					" event for service " + getName() + ". Will ignore" +
					" it: " + e);
			}
		}

		attr = attrs.get("serviceScriptClass");
		if (attr != null) { 
			try {
				tmp = AccessManager.getAccessManager().
					getServicesDB().getAttrValue(attr);
			} catch (NamingException e) {
				/* no attributes to check */
				if (debugLog.isActive()) {
					errorLog.println("Failed to retrieve service attribute" +
						"serviceScriptClass" + " when received a Service Object Change" +
						" event for service " + getName() + ". Will ignore" +
						" it: " + e);
				}
				return;
			}
			// A class change removes only the cache entry, not the service reference; a stored
			// null class never equals the new one.
			if (!((String) tmp).equals(scriptClass)) {
				ScriptServiceSession.removeCache(cacheKey);
			}
		}
		return;
	}

	public void dump() {
		// Writes to System.out, not to the log writers.
		System.out.println("\n<-------- Class Dumping Info -------->");
		System.out.println("Class         : " + this.getClass().getName());
		System.out.println("Name          : " + this.getName());
	}

	public List getDefinition() {
		List result;
		Map entry;
		Object tmp;

		synchronized(locations) {
			SortedSet keys = new TreeSet(locations.keySet());
			result = keys.isEmpty() ? null :
					new ArrayList(keys.size());
			
			String serviceLocation;
			Hashtable serviceAttributes;
			// The fragment attribute is looked up under the lowercase name. The cast below
			// requires every location map to be a Hashtable, otherwise ClassCastException.
			String fragname = "serviceFragment".toLowerCase();

			Iterator iter = keys.iterator();
			while (iter.hasNext()) {
				serviceLocation = (String) iter.next();
				serviceAttributes =  (Hashtable)locations.get(serviceLocation);

				if (serviceAttributes.containsKey(fragname)) {
					entry = new CIHashMap();
					entry.putAll(serviceAttributes);
					tmp = entry.remove(fragname);
					if (!(tmp instanceof String)) {
						String[] fragments = (String[]) tmp;
						int len = fragments.length;

						String[] update = new String[len];
						for (int i=0; i < len; i++) {
							update[i] =
								(fragments[i]).replace(
								'\u001d', ' ');
						}
						entry.put(fragname, update);
					} else {
						String update =
							(((String) tmp).replace(
							'\u001d', ' '));
						entry.put(fragname, update);
						
					}	
				} else {
					entry = new CIHashMap();
					entry.putAll(serviceAttributes);
				}
				entry.put("location", serviceLocation);
				// serviceName is removed here, whereas toXML keeps it.
				entry.remove("serviceName");
				Long x = (Long)entry.get("serviceScriptType");
				// Without a script type the script bytes are dropped. Type 1, shown by
				// toExternalMap as "url", is rendered as text using the platform default charset,
				// and every other type is replaced by the fixed text "Implementation Code".
				if (x == null) {
					entry.remove("serviceScript");
				} else {
					byte[] arr = (byte[])entry.get("serviceScript");
					if (arr != null) {
						if (x.intValue()!=1) {
							entry.put("serviceScript", "Implementation Code");
						} else {
							entry.put("serviceScript", new String(arr));
						}
					}
				}
				result.add(toExternalMap(entry));
			}
			
		}
		return result;
	}

	private final Map toExternalMap(Map internal) {
		Map external;
		Map.Entry mapEntry;
		Iterator iterator;
		Object value;
		String key, externalAttributeName;

		external = new CIHashMap();
		iterator = internal.entrySet().iterator();
		while (iterator.hasNext()) {
			mapEntry = (Map.Entry) iterator.next();
			key = (String) mapEntry.getKey();
			value = mapEntry.getValue();
			externalAttributeName = (String) attributeNames.get(key);
			if (key.equalsIgnoreCase("serviceType")) {
				/* skip, redundant field */
				continue;
			}
			if (key.equalsIgnoreCase("sspType")
					&& (value != null)) {
				value = ((String) value).toLowerCase();
			} else if (key.equalsIgnoreCase("status")
					&& (value != null)) {
				// status must be a numeric string, or new Integer throws NumberFormatException;
				// numbers other than 1 and 2 are kept unchanged.
				Integer status = new Integer((String) value);
				if (status.intValue() == 1) {
					value = "inactive";
				} else if (status.intValue() == 2) {
					value = "active";
				}
			} else if (key.equalsIgnoreCase("serviceScriptType") 
					&& (value != null)) {
				int x = ((Long) value).intValue();
				if (x == 1) {
					value = "url";
				} else if (x == 2) {
					value = "python";
				} else if (x == 3) {
					value = "java-class";
				} else if (x == 4) {
					value = "java-archive";
				}
			} else if (key.equalsIgnoreCase("location") &&
					"@generic".equals(value)) {
				value = "global";
			}
			if (externalAttributeName != null) {
				external.put(externalAttributeName, value);
			} else {
				external.put(key, value);
			}
		}
		return external;
	}


	/**
	 * Uses the same per-location copying, fragment and script rewriting as getDefinition, but
	 * keeps the internal attribute names and serviceName, adds the location under "Location", and
	 * passes each map to the builder as a "Service" object instead of collecting them.
	 */
	public void toXML(SAEObjectXMLHelper builder) {

		Object tmp;
		Map entry;
		synchronized(locations) {
			SortedSet keys = new TreeSet(locations.keySet());
			
			String serviceLocation;
			Hashtable serviceAttributes;
			String fragname = "serviceFragment".toLowerCase();

			Object x;
			byte[] arr;

			Iterator iter = keys.iterator();
			while (iter.hasNext()) {
				serviceLocation = (String) iter.next();
				serviceAttributes =  (Hashtable)locations.get(serviceLocation);

				if (serviceAttributes.containsKey(fragname)) {
					entry = new CIHashMap();
					entry.putAll(serviceAttributes);
					tmp = entry.remove(fragname);
					if (!(tmp instanceof String)) {
						String[] fragments = (String[]) tmp;
						int len = fragments.length;

						String[] update = new String[len];
						for (int i=0; i < len; i++) {
							update[i] =
								(fragments[i]).replace(
								'\u001d', ' ');
						}
						entry.put(fragname, update);
					} else {
						String update =
							(((String) tmp).replace(
							'\u001d', ' '));
						entry.put(fragname, update);
						
					}	
				} else {
					entry = new CIHashMap();
					entry.putAll(serviceAttributes);
				}
				entry.put("Location", serviceLocation);
				x = entry.get("serviceScriptType");
				if (x == null) {
					entry.remove("serviceScript");
				} else {
					arr = (byte[]) entry.get("serviceScript");
					if (arr != null) {
						if (((Long)x).intValue()!=1) {
							entry.put("serviceScript", "Implementation Code");
						} else {
							entry.put("serviceScript", new String(arr));
						}
					}
				}
				builder.addSAEObject("Service", entry);
			}
		}
	}

	public void toXMLSimpleVersion(SAEObjectXMLHelper builder) {
		Map values;
		values = new HashMap();
		values.put("Service name", getName());
		
		// The user-session count is the size of the loaded ServiceManager's session list for this
		// name, or 0 when it returns null.
		List sessions =
			ServiceManager.getLoadedServiceManager().getSessions(getName());
		int numSvcSessions = 0;

		if (sessions != null) {
			numSvcSessions = sessions.size();
		}
		values.put("Number user sessions", "" + numSvcSessions);
		
		values.put("Number service sessions", "" + this.numCurrentlyActive());
		builder.addSAEObject("Service Info", values);

	}

        public String getClassName() {
        	// Returns this fixed name to the management interface, not the Java class name.
        	return "ServiceManager";
        }

        public String name() {
	        return getName();
        }

        public int activations() {
	        AccessManager am = AccessManager.getAccessManager();
            // Activation counters are kept by the loaded services per service name under fixed
            // keys.
            return am.getLoadedServices().getActivationCount(name, "SVCACTIVATIONS");
        }

        public int deactivations() {
			AccessManager am = AccessManager.getAccessManager();
            return am.getLoadedServices().getActivationCount(name,
            		"SVCDEACTIVATIONS");
        }

        public int numCurrentlyActive() {
			AccessManager am = AccessManager.getAccessManager();
            // The CURRENTACTIVATION count plus activations minus deactivations. Example: 2
            // current, 10 activations and 7 deactivations give 5.
            return am.getLoadedServices().getActivationCount(name,
            	"CURRENTACTIVATION") + activations() -
            		deactivations();
        }
        
        public int activationErrors() {
	        return activationErrorCount;
        }

        public int availabilityCode() {
			// Gives 1 when the service flag is off and 2 when it is on.
			int rc = getAvailable() ? 1 : 0;
	        return rc+1;
        }

	private final void initialize() {
		// Clears every flag and counter, including name, and creates empty publisher maps for
		// registerPlugins to fill.
		isReplaced = false;
		available = true;
		inProcessOfActv = 0;
		activationErrorCount = 0;
		name = null;
    	authPublishers = new AttributeMap();
    	trackingPublishers = new AttributeMap();
	}

	public ServiceObject(Map locations, String name) {
		// The order matters: initialize clears name, so name is set afterwards, and indexFragments
		// and registerPlugins both read locations, so it must be set first. The map is kept by
		// reference. Its values must be AttributeMaps for sessionsNeedReactivation and
		// removeScriptImplCache, and Hashtables for getDefinition and toXML.
		initialize();
		this.locations = locations;
		this.name = name;
		indexFragments();
		registerPlugins();
	}

	/**
	 * Service attributes for each location of the service.
	 */
	private Map locations;

	/**
	 * Fragments of aggregate services for each location.
	 */
	private Map fragmentsByLocation;

	/**
	 * Fragments grouped by service group for each location.
	 */
	private Map redundantFragmentsByLocation;

	/**
	 * Set by setToReplaced; only initialize clears it.
	 */
	private boolean isReplaced;

	/**
	 * Service-wide flag, cleared by sanityCheck on an invalid name and checked first by
	 * isCurrentlyAvailable.
	 */
	private boolean available;

	/**
	 * Read and written only through the synchronized accessors, so the object's monitor guards it.
	 */
	private int inProcessOfActv;

	/**
	 * Public field, set to 0 by initialize and reported by activationErrors.
	 */
	public int activationErrorCount;

	/**
	 * Also goes into ServiceEntryDn results and forms the prefix of script cache keys.
	 */
	private String name;

	/**
	 * Keeps the authentication publishers for each location of the service.
	 */
	private Map authPublishers;

	/**
	 * Keeps the tracking publishers for each location of the service.
	 */
	private Map trackingPublishers;
}
