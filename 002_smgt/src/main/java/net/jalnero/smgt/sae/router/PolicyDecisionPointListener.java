package net.jalnero.smgt.sae.router;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.SearchResult;
import javax.naming.event.NamingEvent;
import javax.naming.event.NamingExceptionEvent;

import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.lib.util.IpAddressUtil;
import net.jalnero.smgt.sae.datamgr.DirectoryChangeListener;

/**
 * <p>A PolicyDecisionPointListener listens to directory.</p>
 */
public class PolicyDecisionPointListener implements DirectoryChangeListener {
/**
 * Two writers share one name at levels 20 and 10; only debugLog is written in this class.
 */
private static LogWriter infoLog = LogWriter.getLogWriter(
   "PolicyDecisionPointLDAPListener", (byte) 20);
private static LogWriter debugLog = LogWriter.getLogWriter(
   "PolicyDecisionPointLDAPListener", (byte) 10);
public static final String CN_ATTRIBUTE = "cn";
public static final String DLM_MODEL_ATTRIBUTE = "dlmModel";
public static final String IP_ADDRESS_ATTRIBUTE = "ipAddress";
public static final String PDP_GROUP_ATTRIBUTE = "pdpGroup";


/**
 * DirectoryChangeListener interface.
 * Handles add object event triggered by the Directory.
 * @param event the naming event triggered by JNDI.
 */
public void objectAdded(NamingEvent event) 
{
   // Assumes the new binding is a SearchResult; any other binding type throws ClassCastException.
   SearchResult result = (SearchResult)event.getNewBinding();
   
   if (debugLog.isActive()) {
      debugLog.println("PolicyDecisionPoint Object Added event: " + event);
   }
   
   // Holds either all four attribute keys or none, so an empty map means the entry could not be
   // read.
   Map entry = readEntry(result);
   
   if (entry.isEmpty()) {
      return;
   }
   //Check if the pdp has a ip address.
   //If not, we consider the pdp as unreachable and will not notify drivers
	if(IpAddressUtil.UNKNOWN_INET_ADDRESS.getHostAddress().
				equals((String)entry.get(PolicyDecisionPointListener.IP_ADDRESS_ATTRIBUTE))){
		// An entry with no address, or one that could not be resolved, reads as the unknown
		// address, and drivers are not told about it.
		return;
	}
	//notifies router drivers
	Collection drivers = RouterRegistry.getInstance().getManagers().values();
	// Every registered manager is notified with the lowercased cn, the resolved address and the
	// group.
	for(Iterator iter = drivers.iterator();iter.hasNext();){
		((RouterDriverManager)iter.next()).policyDecisionPointChanged((String)entry.get(PolicyDecisionPointListener.CN_ATTRIBUTE),
						    (String)entry.get(PolicyDecisionPointListener.IP_ADDRESS_ATTRIBUTE),  (String)entry.get(PolicyDecisionPointListener.PDP_GROUP_ATTRIBUTE) );
	}       

}


/**
 * DirectoryChangeListener interface.
 * Handles remove object event triggered by the directory.
 * @param event the naming event triggered by JNDI.
 */
public void objectRemoved(NamingEvent event) 
{
   if (debugLog.isActive()) {
      debugLog.println("PolicyDecisionPoint Object Removed event: " + event);
   }

}


/**
 * DirectoryChangeListener interface.
 * Handles rename object event triggered by the directory.
 * @param event the naming event triggered by JNDI.
 */
public void objectRenamed(NamingEvent event) 
{
   if (debugLog.isActive()) {
      debugLog.println("PolicyDecisionPoint Object Renamed event: " + event);
   }
}


/**
 * DirectoryChangeListener interface.
 * Handles change object event triggered by the Directory.
 * @param event the naming event triggered by JNDI.
 */
public void objectChanged(NamingEvent event) 
{
   SearchResult result = (SearchResult)event.getNewBinding();
   
   if (debugLog.isActive()) {
      debugLog.println("PolicyDecisionPoint Object Changed event: " + event);
   }
   
   Map entry = readEntry(result);
   
   if (entry.isEmpty()) {
      return;
   }
	//notifies router drivers
	Collection drivers = RouterRegistry.getInstance().getManagers().values();
	// Unlike objectAdded, an entry holding the unknown address is still passed to the drivers
	// here.
	for(Iterator iter = drivers.iterator();iter.hasNext();){
		((RouterDriverManager)iter.next()).policyDecisionPointChanged((String)entry.get(PolicyDecisionPointListener.CN_ATTRIBUTE),
						    (String)entry.get(PolicyDecisionPointListener.IP_ADDRESS_ATTRIBUTE),(String)entry.get(PolicyDecisionPointListener.PDP_GROUP_ATTRIBUTE));
	} 

}


/**
 * DirectoryChangeListener interface.
 * Handles naming exception thrown by the Directory.
 * @param event the naming exception event triggered by JNDI.
 */
public void namingExceptionThrown(NamingExceptionEvent event) 
{
   if (debugLog.isActive()) {
      debugLog.println("A NamingExceptionEvent has happened: " +
         event.getException());
   }
}


/** 
 * builds filter for search with 2 criteria: (&(objectClass=policyDecisionPoint)(dlmModel=$dlmModel)(cn=$cn)).
 * @param dlmModel filter value for dlmModelof the application
 * @param cn filter value for name  of the application
 */
public static String buildFilter(String dlmModel, String cn)
{
   if (dlmModel != null && cn != null) {
      // Values go into the filter as given, e.g. ("m1", "pdp1") gives
      // (&(objectClass=policyDecisionPoint)(dlmModel=m1)(cn=pdp1)).
      return new StringBuffer("(&")
         .append("(objectClass=policyDecisionPoint)")
		 .append("(dlmModel=").append(dlmModel)
         .append(")(cn=").append(cn)
         .append("))")
         .toString();
   } else if (dlmModel != null) {
      return new StringBuffer("(&")
      .append("(objectClass=policyDecisionPoint)")
      .append("(dlmModel=").append(dlmModel)
      .append("))")
      .toString();
   } else if (cn != null) {
      return new StringBuffer("(&")
      .append("(objectClass=policyDecisionPoint)")
      .append("(cn=").append(cn)
      .append("))")
      .toString();
   }
   // With both values null, every policyDecisionPoint entry matches.
   return "(objectClass=policyDecisionPoint)";
}


/**
 * Reads entry from SearchAttributes put on by directory.
 * @param searchResult structure put on by JNDI after changes in the directory.
 * @return A populated PolicyDecisionPoint structure is returned for 
 * successful requests, or an empty map.
 */
public static Map readEntry(SearchResult searchResult)
{
   Map ret = new HashMap();
   
   try {
      Attribute cnAttr = searchResult.getAttributes().get(
		             PolicyDecisionPointListener.CN_ATTRIBUTE);
	  Attribute dlmModelAttr = searchResult.getAttributes().get(
			             PolicyDecisionPointListener.DLM_MODEL_ATTRIBUTE);
	  Attribute ipAddressAttr = searchResult.getAttributes().get(
		     	         PolicyDecisionPointListener.IP_ADDRESS_ATTRIBUTE);
	  Attribute pdpGroupAttr = searchResult.getAttributes().get(
		             PolicyDecisionPointListener.PDP_GROUP_ATTRIBUTE);
	              
      // Missing dlmModel and pdpGroup attributes become empty strings, never null.
      String dlmModel = (dlmModelAttr != null) ?
                   (String)dlmModelAttr.get():"";
      String ipAddress = (ipAddressAttr!=null) ?
                    (String)ipAddressAttr.get():"";
      if(ipAddress!=null && ipAddress.length() > 0){
	  	//Resolve the host part to its IP address, keeping an optional port
		String hostName = ipAddress;
		String portNum = "";
		try{
			// Only a colon after the first character splits off a port, e.g. "pdp1:3288" gives
			// host "pdp1" and port "3288".
			if(ipAddress.indexOf(":") > 0){
				hostName = ipAddress.substring(0, ipAddress.indexOf(":"));
				portNum = ipAddress.substring(ipAddress.indexOf(":") + 1);
			}
			ipAddress = InetAddress.getByName(hostName).getHostAddress();
		}catch (UnknownHostException e){
	        // The port is dropped so the result is the plain unknown address.
	        ipAddress = IpAddressUtil.UNKNOWN_INET_ADDRESS.getHostAddress();
	        portNum = "";
	    }catch(NumberFormatException e){
			return ret;	    	
  		}finally{
    		// Runs on success and after UnknownHostException; a given port is kept only on
    		// success.
    		if(portNum.length() > 0){
		        ipAddress = new StringBuffer().append(ipAddress).
		        			append(':').append(portNum).toString();
    		}
		} 
	}else{
        // An absent or empty address becomes the unknown address, which objectAdded treats as
        // unreachable.
        ipAddress = IpAddressUtil.UNKNOWN_INET_ADDRESS.getHostAddress();
    }
    String pdpGroup = (pdpGroupAttr!=null) ?
                   (String)pdpGroupAttr.get():"";
      // Puts start only after every attribute read, so a NamingException leaves the map empty.
      ret.put( PolicyDecisionPointListener.CN_ATTRIBUTE,
            ((String)cnAttr.get()).toLowerCase());
      ret.put( PolicyDecisionPointListener.DLM_MODEL_ATTRIBUTE, dlmModel);
      ret.put( PolicyDecisionPointListener.IP_ADDRESS_ATTRIBUTE, ipAddress);
      ret.put( PolicyDecisionPointListener.PDP_GROUP_ATTRIBUTE, pdpGroup);
   } catch ( NamingException e ) {
      if (debugLog.isActive()) {
         debugLog.println("Failed to retreive " +
			               "ApplicationManagerGroup entry." + e);
      }
   }
   return ret;
}


/**
 * Constructor.
 */
public PolicyDecisionPointListener()
{
   if (debugLog.isActive()) {
       debugLog.println("PolicyDecisionPointLDAPListener instantiated");
   }

}
}
