/*
 * Listens for directory change events on application manager group entries and forwards added or
 * changed entries to every router driver manager. objectAdded and objectChanged follow the same
 * path: parseResult turns the event's new binding into a map keyed by the attribute-name
 * constants. An empty map stops processing; otherwise each RouterDriverManager in the
 * RouterRegistry receives the group's cn, manager ID, PDP group and SSP host set. Removals,
 * renames and naming exceptions are only logged, and buildFilter builds the LDAP search filter for
 * these entries.
 */
package net.jalnero.smgt.sae.router;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.SearchResult;
import javax.naming.event.NamingEvent;
import javax.naming.event.NamingExceptionEvent;

import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.sae.datamgr.DirectoryChangeListener;
import net.jalnero.smgt.sae.util.HostUtil;

public class ApplicationManagerGroupListener
	implements DirectoryChangeListener {

	// Loggers
	private static LogWriter infoLog		= LogWriter.getLogWriter("AMGroupLDAPListener", (byte) 20);
	private static LogWriter debugLog		= LogWriter.getLogWriter("AMGroupLDAPListener", (byte) 10);

	/**
	 * Attribute names read from each entry; they are also the keys of the map that parseResult
	 * returns.
	 */
	public static final String CN_ATTR		= "cn";
	public static final String DLM_MODEL_ATTR	= "dlmModel";
	public static final String APPLICATION_MANAGER_ID_ATTR	= "applicationManagerID";
	public static final String SSP_HOST_ATTR	= "sspHost";
	public static final String PDP_GROUP_ATTR	= "pdpGroup";

	public void objectAdded(NamingEvent event) {
		SearchResult result = (SearchResult) event.getNewBinding();
		
		if (debugLog.isActive())
			debugLog.println("ApplicationManagerGroup Object Added event: " + event); 


		// An empty map means reading the entry hit a NamingException, so no manager is notified.
		Map mpds = parseResult(result);
        	if (mpds.isEmpty()) {
			return;	
		}
		// Every registered manager gets the same call with the same values; the registry's keys
		// are not used.
		Collection c = RouterRegistry.getInstance().getManagers().values();
		Iterator iter = c.iterator();
		while (iter.hasNext())
		{
			RouterDriverManager rdm=(RouterDriverManager)iter.next();
			rdm.applicationManagerGroupChanged((String)mpds.get(CN_ATTR),
							   (String)mpds.get(APPLICATION_MANAGER_ID_ATTR),
							   (String)mpds.get(PDP_GROUP_ATTR), 
							   (Set)mpds.get(SSP_HOST_ATTR));
		}
	}
	
	public void objectRemoved(NamingEvent event) {
		if (debugLog.isActive())
			debugLog.println("ApplicationManagerGroup Object Removed event: " + event);
	}

	public void objectRenamed(NamingEvent event) {
		if (debugLog.isActive())
			debugLog.println("ApplicationManagerGroup Object Renamed event: " + event);
	}

	public void objectChanged(NamingEvent event) {
		SearchResult result = (SearchResult) event.getNewBinding();
		
		if (debugLog.isActive())
			debugLog.println("ApplicationManagerGroup Object Changed event: " + event); 
			// Runs whatever the debug setting, because the if above guards only the println.
			Map mpds = parseResult(result);
        	if (mpds.isEmpty()) {
			return;
		}
		Collection c = RouterRegistry.getInstance().getManagers().values();
		Iterator iter = c.iterator();
		while (iter.hasNext())
		{
			RouterDriverManager rdm=(RouterDriverManager)iter.next();
			rdm.applicationManagerGroupChanged((String)mpds.get(CN_ATTR),
							   (String)mpds.get(APPLICATION_MANAGER_ID_ATTR),
							   (String)mpds.get(PDP_GROUP_ATTR), 
							   (Set)mpds.get(SSP_HOST_ATTR));
		}
	}

	public void namingExceptionThrown(NamingExceptionEvent event) {
		if (debugLog.isActive())
			debugLog.println("A NamingExceptionEvent has happened: " + event.getException());
	}

	/**
	 * Adds one clause for each non-null argument: dlmModel "m1" and commonName "g1" give
	 * "(&(objectClass=applicationManagerGroup)(dlmModel=m1)(cn=g1))", and with both null only the
	 * objectClass clause remains.
	 */
	public static String buildFilter(String dlmModel, String commonName) {

		if (dlmModel != null && commonName != null) {
		        StringBuffer sb = new StringBuffer("(&(objectClass=applicationManagerGroup)(dlmModel=")
                .append(dlmModel)
				.append(")(cn=")
				.append(commonName)
				.append("))");
			return sb.toString();
		} else if (dlmModel != null) {
		        StringBuffer sb = new StringBuffer("(&(objectClass=applicationManagerGroup)(dlmModel=")
                .append(dlmModel)
				.append("))");
			return sb.toString();
		} else if (commonName != null) {
		        StringBuffer sb = new StringBuffer("(&(objectClass=applicationManagerGroup)(cn=")
                .append(commonName)
				.append("))");
			return sb.toString();
		} else {
			return "(objectClass=applicationManagerGroup)";
		}
	}

	/**
	 * Every attribute read comes before the first put, so a NamingException leaves the returned
	 * map empty. A missing dlmModel, applicationManagerID or pdpGroup becomes "", and for each
	 * single-valued attribute only its first value is taken.
	 */
	public static Map parseResult(SearchResult result) 
	{
	    Map mapPushDataByDirector = new HashMap();
		try {
			Attribute cn = result.getAttributes().get(CN_ATTR);
			Attribute dlmModel = result.getAttributes().get(DLM_MODEL_ATTR);
			Attribute applicationManagerID = result.getAttributes().get(APPLICATION_MANAGER_ID_ATTR);
			Attribute sspHost = result.getAttributes().get(SSP_HOST_ATTR);
			Attribute pdpGroup = result.getAttributes().get(PDP_GROUP_ATTR);

	    	String dlmModelStr = (dlmModel != null) ? (String) dlmModel.get() : "";
		 	String amIdStr = (applicationManagerID != null) ? (String) applicationManagerID.get() : "";
						
			if (amIdStr.length() > 0) {
				try {
					// The parsed number is discarded and serves only as a check: "12" is kept,
					// while "12a" or "99999999999" (beyond int range) fail to parse and become "".
					Integer.parseInt(amIdStr);
                }
                catch (NumberFormatException e) {
                      amIdStr = "";
                }
			}
			Set setSspHosts = null;
			setSspHosts = HostUtil.parseCommunityMembers(sspHost);

	    	String pdpGroupStr = (pdpGroup != null) ? (String) pdpGroup.get() : "";
		
			// Lowercased, so a cn such as "GroupA" reaches the managers as "groupa".
			mapPushDataByDirector.put(CN_ATTR, ((String)cn.get()).toLowerCase());
		    mapPushDataByDirector.put(DLM_MODEL_ATTR, dlmModelStr);
		    mapPushDataByDirector.put(APPLICATION_MANAGER_ID_ATTR, amIdStr);
		    mapPushDataByDirector.put(SSP_HOST_ATTR, setSspHosts);
		    mapPushDataByDirector.put(PDP_GROUP_ATTR, pdpGroupStr);

		 } catch (NamingException e) {
			 if (debugLog.isActive())
			 	debugLog.println("Failed to retreive ApplicationManagerGroup entry." + e);
	      }
		  return mapPushDataByDirector;

	}

	public ApplicationManagerGroupListener()
	{
		if (debugLog.isActive())
			debugLog.println("AMGroupLDAPListener instantiated");
	}
}
