package net.jalnero.smgt.sae.router;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.naming.Binding;
import javax.naming.InvalidNameException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.SearchResult;
import javax.naming.event.NamingEvent;
import javax.naming.event.NamingExceptionEvent;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;

import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.sae.datamgr.DirectoryChangeListener;

/**
 * Listens for directory changes below the network base DN and hands them to every
 * registered router driver manager. A chassis entry (orderedcimkeys=&lt;device&gt;,
 * objectClass dlm1ManagedElement, dlmModel = router type) becomes
 * routerChanged(change, device, dlmModel, dlmOtherIdentifyingInfo); a virtual router
 * entry below it (virtualRouterName=&lt;vr&gt;, objectClass umcVirtualRouter) becomes
 * virtualRouterChanged(change, device, sspHost values, vr). change is "added",
 * "changed" or "deleted". The static helpers build the filters and read the entries
 * for the driver managers.
 */
public class RouterLdapListener implements DirectoryChangeListener {

	private static LogWriter debugLog = LogWriter.getLogWriter("RouterLDAPListener", (byte) 10);
	private static LogWriter errorLog = LogWriter.getLogWriter("RouterLDAPListener", (byte) 50);

	public static final String CHASSIS_CLASS = "dlm1ManagedElement";
	public static final String VIRTUAL_ROUTER_CLASS = "umcVirtualRouter";
	public static final String ORDERED_CIM_KEYS_ATTR = "orderedcimkeys";
	public static final String MODEL_ATTR = "dlmModel";
	public static final String ADDRESS_ATTR = "dlmOtherIdentifyingInfo";
	public static final String VIRTUAL_ROUTER_NAME_ATTR = "virtualRouterName";
	public static final String SSP_HOST_ATTR = "sspHost";

	public void objectAdded(NamingEvent event) {
		dispatch("added", event.getNewBinding());
	}

	public void objectRemoved(NamingEvent event) {
		dispatch("deleted", event.getOldBinding());
	}

	public void objectRenamed(NamingEvent event) {
		dispatch("deleted", event.getOldBinding());
		dispatch("added", event.getNewBinding());
	}

	public void objectChanged(NamingEvent event) {
		dispatch("changed", event.getNewBinding());
	}

	public void namingExceptionThrown(NamingExceptionEvent event) {
		errorLog.println("Network element listener failed: " + event.getException());
	}

	/**
	 * The entry is told apart by the type of its first DN component; a deleted entry
	 * carries no attributes, so the managers get only its names.
	 */
	private void dispatch(String change, Binding binding) {
		if (binding == null)
			return;
		if (debugLog.isActive())
			debugLog.println("Network element " + change + ": " + binding.getName());
		Attributes attrs = binding instanceof SearchResult ? ((SearchResult) binding).getAttributes() : null;
		String device, vrName = null;
		try {
			LdapName dn = new LdapName(binding.getName());
			if (dn.size() == 0)
				return;
			Rdn first = dn.getRdn(dn.size() - 1);
			if (first.getType().equalsIgnoreCase(VIRTUAL_ROUTER_NAME_ATTR)) {
				vrName = String.valueOf(first.getValue());
				device = dn.size() > 1 ? String.valueOf(dn.getRdn(dn.size() - 2).getValue()) : null;
			} else if (first.getType().equalsIgnoreCase(ORDERED_CIM_KEYS_ATTR)) {
				device = String.valueOf(first.getValue());
			} else {
				return;
			}
		} catch (InvalidNameException e) {
			errorLog.println("Cannot parse network element name " + binding.getName() + ": " + e);
			return;
		}
		Collection managers = RouterRegistry.getInstance().getManagers().values();
		for (Iterator it = managers.iterator(); it.hasNext();) {
			RouterDriverManager manager = (RouterDriverManager) it.next();
			try {
				if (vrName == null)
					manager.routerChanged(change, device, value(attrs, MODEL_ATTR), value(attrs, ADDRESS_ATTR));
				else
					manager.virtualRouterChanged(change, device, sspHosts(attrs), vrName);
			} catch (RuntimeException e) {
				errorLog.println("Driver manager " + manager + " failed on " + binding.getName() + ": " + e);
			}
		}
	}

	private static String value(Attributes attrs, String name) {
		try {
			Attribute a = attrs == null ? null : attrs.get(name);
			return a == null ? "" : String.valueOf(a.get());
		} catch (NamingException e) {
			return "";
		}
	}

	private static Set sspHosts(Attributes attrs) {
		Set hosts = new HashSet();
		Attribute a = attrs == null ? null : attrs.get(SSP_HOST_ATTR);
		if (a == null)
			return hosts;
		try {
			for (NamingEnumeration e = a.getAll(); e.hasMore();)
				hosts.add(String.valueOf(e.next()));
		} catch (NamingException e) {
			errorLog.println("Cannot read " + SSP_HOST_ATTR + ": " + e);
		}
		return hosts;
	}

	/**
	 * Filter on chassis entries of a router type (dlmModel) and, when name is not null,
	 * of that device (orderedcimkeys).
	 */
	public static String chassisFilter(String routerType, String name) {
		StringBuffer sb = new StringBuffer("(&(objectClass=").append(CHASSIS_CLASS).append(')');
		if (routerType != null)
			sb.append('(').append(MODEL_ATTR).append('=').append(routerType).append(')');
		if (name != null)
			sb.append('(').append(ORDERED_CIM_KEYS_ATTR).append('=').append(name).append(')');
		return sb.append(')').toString();
	}

	/** Filter on virtual router entries of that name ("*" for all). */
	public static String virtualRouterFilter(String name) {
		return new StringBuffer("(&(objectClass=").append(VIRTUAL_ROUTER_CLASS).append(")(")
			.append(VIRTUAL_ROUTER_NAME_ATTR).append('=').append(name).append("))").toString();
	}

	/** The sspHost values of an entry: the SAEs (address or address:port) of its community. */
	public static Set extractSspHosts(SearchResult entry) {
		return sspHosts(entry.getAttributes());
	}

	/**
	 * The chassis entry's orderedcimkeys, dlmModel and dlmOtherIdentifyingInfo by those
	 * names; empty when the entry has no orderedcimkeys.
	 */
	public static Map parseRouterEntry(SearchResult entry) {
		Map map = new HashMap();
		Attributes attrs = entry.getAttributes();
		String key = value(attrs, ORDERED_CIM_KEYS_ATTR);
		if (key.length() == 0)
			return map;
		map.put(ORDERED_CIM_KEYS_ATTR, key);
		map.put(MODEL_ATTR, value(attrs, MODEL_ATTR));
		map.put(ADDRESS_ATTR, value(attrs, ADDRESS_ATTR));
		return map;
	}
}
