/*
 * Keeps an IseRouterDriver for each intelligentServiceEdge virtual router whose SSP host list
 * includes a local address of this SAE. The constructor resolves the community manager and loads
 * existing devices from the directory. routerChanged and virtualRouterChanged turn later directory
 * events into handleEvent calls, which add, reconfigure or deactivate drivers. Each driver is
 * keyed as <vr>@<orderedCimKey>, registered in RouterRegistry, joined to the community with its
 * remote peers, and then stored in drivers. applyProperties retunes the shared MessageDispatcher
 * pool and pushes changed session-store settings both to existing drivers and to the template used
 * for new ones.
 */
package net.jalnero.smgt.sae.router.diameter;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.naming.InvalidNameException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.SearchResult;

import net.jalnero.smgt.lib.util.DN;
import net.jalnero.smgt.lib.util.PropertyUtil;
import net.jalnero.smgt.sae.Main;
import net.jalnero.smgt.sae.datamgr.ServiceLDAPDataManager;
import net.jalnero.smgt.sae.router.RouterException2;
import net.jalnero.smgt.sae.router.RouterLdapListener;
import net.jalnero.smgt.sae.router.RouterRegistry;
import net.jalnero.smgt.sae.saeimpl.CommunityManagerImpl;
import net.jalnero.smgt.sae.saeimpl.MasterElectionMember;
import net.jalnero.smgt.sae.saeimpl.SaeException;
import net.jalnero.smgt.sae.util.HostUtil;

public class ISEDriverManager extends DiameterDriverManager {

	/**
	 * Reloads configuration under the manager's lock. A missing numThreads or threadTimeout is
	 * written into newConfig as 50 or 60 before newConfig replaces config, so the next reload
	 * compares against the defaults. The dispatcher is only touched when the string value differs
	 * from the previous one.
	 */
	@Override
	public synchronized void applyProperties (Properties newConfig) {
		if ( infoLog.isActive() )
			infoLog.println ("Reload ISEDriverManager(" + newConfig + ')');

		String oldNumThreads = config.getProperty ("numThreads");
		String newNumThreads = newConfig.getProperty ("numThreads");	

		// Example: an old value of "50" and no numThreads in newConfig gives "50" here, so the
		// strings match and the pool size is left alone. A non-numeric value such as "abc" still
		// differs from "50", so the pool is reset to 50 after the error is logged.
		if (newNumThreads == null) {
			newNumThreads = "50";
			newConfig.setProperty("numThreads", newNumThreads);
		}
		if(oldNumThreads == null || !oldNumThreads.equals(newNumThreads)){  // only reset thread number if the original value is not same as the new one.
    		int numThreads = 50;
    		try { numThreads = Integer.parseInt (newNumThreads); }
    		catch (NumberFormatException nfe) { errorLog.println ("'numThreads' should be an integer: " + newNumThreads +
    															  ". Using '50' instead."); }
    		net.jalnero.smgt.sae.aaa.MessageDispatcher.getInstance().setMinPoolSize(numThreads);
		}
		
		String oldTimeout = config.getProperty ("threadTimeout");
		String newTimeout = newConfig.getProperty ("threadTimeout");	
		if (newTimeout == null) {
			newTimeout = "60";
			newConfig.setProperty("threadTimeout", newTimeout);
		}
		if(oldTimeout == null || !oldTimeout.equals(newTimeout)){ // only reset thread timeout if the original value is not same as the new one.
    		int timeout = 60;
    		try { timeout = Integer.parseInt (newTimeout); }
    		catch (NumberFormatException nfe) { errorLog.println ("'threadTimeout' should be an integer: " + newTimeout +
    															  ". Using '60' instead."); }
    		// The value is multiplied by 1000 before setKeepAliveTime, so 60 becomes 60000. The
    		// 1000L literal makes the product a long, which keeps large values from overflowing
    		// int.
    		net.jalnero.smgt.sae.aaa.MessageDispatcher.getInstance().setKeepAliveTime(timeout * 1000L);
		}
		
		// config is replaced only after both old values have been read from it.
		config = newConfig;

		// update the driver session file store
		Properties newSessionStoreProps = PropertyUtil.getPropertiesByPrefix(newConfig, 
                                                                             "sessionStore.");
		// Filling in rootDir before the comparison makes two configs that both omit it compare
		// equal, and it gives the template a root directory for every driver built from it.
		if (!newSessionStoreProps.containsKey("rootDir"))
			newSessionStoreProps.put("rootDir", "var/sim");
				
		// Drivers are only touched when the session-store subset actually changed. When
		// driverProperties is still null, only the template is stored.
		if (!newSessionStoreProps.equals (driverProperties) ) {
			// properties changed...
			if ( driverProperties != null ) {
				// it is a dynamic applyProperties(), we need to update the
				// session file store of all drivers
				for (IseRouterDriver driver: (Collection<IseRouterDriver>) drivers.values()) {
					// Drivers without a community member yet are left as they are.
					if (driver.getCommunityMember() == null)
						// not instantiated yet, skip
						continue;
						
					// Each driver gets its own copy, with community overridden by the driver's
					// getSspHost value when it has one, in the same way addDriver sets community
					// at creation.
					Properties newDriverProps = (Properties) newSessionStoreProps.clone();
					String driverName = driver.getSspHost();

					if (driverName != null)
						newDriverProps.setProperty("community", driverName);

					driver.setDriverProperties (newDriverProps);
				} // for each driver	
			} // if dynamic applyProperties()
			
			// update the session store properties. this is needed for 
			// creating the future drivers
			driverProperties = newSessionStoreProps;
		} // if session store properties have changed 
	}
	
	
	/**
	 * adds a new ISE router driver instance unless one is already
	 * registered under the given name.
	 */
	private synchronized  final void addDriver (String deviceName, Properties props, Set communityMemberAddresses) {
		// openRequests counts every attempt. connectionsAccepted below is only incremented once
		// registration and the community join have both succeeded.
		openRequests ++;
		// creating a new instance of the router driver
		Properties driverProps = (Properties) driverProperties.clone();
		// The driverProperties template is cloned so per-driver changes stay out of it, which
		// means it must already be set. The comma-joined sspHost list from buildDriverProperties
		// becomes the driver's community.
		String community		= props.getProperty("sspHost");
		if (community != null)
			driverProps.setProperty("community", community);
		IseRouterDriver driver = new IseRouterDriver (deviceName, props, driverProps, this);
		
		try {
			// Registering first makes RouterRegistry the duplicate check. A second add under the
			// same name throws, and the freshly built driver is dropped without joining the
			// community.
			RouterRegistry.getInstance().registerDriver (deviceName, driver);
		}
		catch (RouterException2 ex) {
			if ( infoLog.isActive() )
				infoLog.println ("duplicate registration of ISERouterDriver(" + deviceName +')');

			return;
		}			

		MasterElectionMember communityMember = null;
		try {
			// Local addresses are removed so that only the other SAEs are passed as members. If
			// joining fails, the registration is undone so the name can be added again later.
			communityMember = communityManager.addMember (deviceName, HostUtil.removeLocalAddresses (communityMemberAddresses), driver);
		} catch (SaeException ex) {
			errorLog.println ("RouterDriver could not be added to the community: " + communityName + ", void the driver");
			RouterRegistry.getInstance().unregisterDriver (deviceName);
			return;
		}

		if ( infoLog.isActive() )
			infoLog.println ("created a new ISERouterDriver instance(" + deviceName +')');
			
		// The driver only enters drivers and receives its community member after both steps
		// succeed. drivers is locked on its own as well, because ldapListenerStart reads it
		// without holding the manager lock.
		synchronized (drivers) {
			drivers.put (deviceName, driver);
		}
		driver.setCommunityMember (communityMember);
		connectionsAccepted ++;
	}
	

	public static final String cachedDriverExpirationKey = "cachedDriverExpiration";
	
	/**
	 * Reads cachedDriverExpiration from the current config and falls back to 600 when the key is
	 * absent or not an integer. Nothing is cached, so a bad value is logged again on every call.
	 */
	int getCachedDriverExpiration () {
		int timeout = 600; // default expiration
		
		String timeoutStr = config.getProperty (cachedDriverExpirationKey);
			
		try {
			if (timeoutStr != null) 
				timeout = Integer.parseInt (timeoutStr);
		}
		catch (NumberFormatException nfe) {
			errorLog.println ("'cachedDriverExpiration' should be an integer: '" + timeoutStr + "'. Using '600' instead.");
		}
		
		return timeout;
	}

	protected int getDriverType() {
		return 6;
	}
	
	/**
	 * The community manager is resolved before ldapListenerStart because every driver created
	 * during the initial load joins it. A missing manager aborts construction with an
	 * AssertionError.
	 */
	public ISEDriverManager (Properties config) {
		super (config);

		if ( infoLog.isActive() )
			infoLog.println ("Instantiate ISEDriverManager(" + config + ')');

		communityName = config.getProperty ("community.name", "ISECommunityManager");
		communityManager = CommunityManagerImpl.getCommunityManager (communityName);
		if (communityManager == null)
			throw new AssertionError ("Unable to find the ISE community Manager - check config settings");

		driverType = intelligentServiceEdgeType;
		ldapListenerStart();
	}

	public static final String COMPONENT = "ISEDriverManager.COMPONENT";
	public static final String intelligentServiceEdgeType = "intelligentServiceEdge"; 

	/**
	* initial loading of the ISE device list found in directory.
	*/
   public void ldapListenerStart (){
   	  if ( infoLog.isActive() ){
		 infoLog.println ("initial loading of ISE devices...");
	  }

      // Searches the network base for intelligentServiceEdge chassis entries. A null result means
      // none are defined, and nothing is loaded.
      NamingEnumeration entries =
			dataManager.getNetworkElements (
				dataManager.getNetworkBaseDN(),
				RouterLdapListener.chassisFilter(intelligentServiceEdgeType, null));
      if (entries == null) {
		  if ( infoLog.isActive() ){
			infoLog.println ("No ISE device defined in directory.");
		  }
		  return ;
	  }

      try {
	      while ( entries.hasMore() ){
			SearchResult entry = (SearchResult)entries.nextElement();
			Map attributes = RouterLdapListener.parseRouterEntry (entry);            
		    // Entries that parse to no attributes are skipped.
		    if (attributes.isEmpty())
		    	continue;
		    
		    String orderedCimKey = (String)attributes.get("orderedcimkeys");
		    String deviceName	= (String)attributes.get("dlmOtherIdentifyingInfo");
		    
		    // Virtual routers are looked up below the chassis entry, whose DN is formed from its
		    // orderedcimkeys value.
		    NamingEnumeration vrEntries = 
				dataManager.getNetworkElements (
					"orderedcimkeys=" + orderedCimKey + ',' +
					dataManager.getNetworkBaseDN(),
					RouterLdapListener.virtualRouterFilter("*"));
		  	if (vrEntries == null){
			 	//there is no VR configured for the chassis.
			    continue;
		    }
		  	
		  	while (vrEntries.hasMoreElements()){
		  		SearchResult vrEntry = (SearchResult)vrEntries.nextElement();
		  		Set ipset = RouterLdapListener.extractSspHosts (vrEntry);
		  		
		  		String vrFullName = vrEntry.getName();
		  		String vrLocalName = null;
				try {
					// The driver name uses the value of component 0 of the VR entry's DN; for
					// example, VR vr1 under chassis key 42 gives vr1@42. An unparsable DN throws
					// an AssertionError, which is an Error and so is not caught by the handler
					// below.
					vrLocalName = (new DN(vrFullName)).getComponentValue(0);
				} catch (InvalidNameException e) {
					throw new AssertionError ("VR name in DN '" + vrFullName + "' is invalid.");
				}
				String driverName = new StringBuffer().append(vrLocalName).append('@').append(orderedCimKey).toString();
				
				Set sspAddresses = HostUtil.parseSocketAddresses (ipset);
				// A driver is only built when one of the VR's SSP hosts is a local address. A name
				// already in drivers is skipped, so a repeated load does not attempt a second
				// registration.
				if ( HostUtil.containsLocalAddress (sspAddresses) && !drivers.containsKey (driverName)) {
					//current sae is in the list of ssp hosts, create the driver
					addDriver(driverName, buildDriverProperties (driverName, deviceName, ipset), ipset);
				}
		  	}
	      }
     } catch (Exception e) {
    	 // Any exception, such as a NamingException from hasMore, ends the load at that point, and
    	 // drivers already added stay in place.
    	 errorLog.println ("Failed to retrieve device entries due to " + e);
     }
   }
   
   /**
    * virtualroutername holds the full <vr>@<key> name, and sspHost holds the community members
    * joined with commas.
    */
   private final Properties buildDriverProperties(String fullVrName, String devName, Set communityMembers){
	   Properties props = new Properties();
	   if ( infoLog.isActive() ){
			infoLog.println ("updating the VR-full-name property with value: " + fullVrName);
		}
	   props.setProperty("virtualroutername", fullVrName);
	   
	   if ( infoLog.isActive() ){
			infoLog.println ("updating the router ip property with value: " + devName);
		}
	   props.setProperty("dlmOtherIdentifyingInfo", devName);
	   
	   StringBuffer ipList = new StringBuffer();
	   // The update clause appends a comma only while more elements remain, so {a, b} yields "a,b"
	   // and an empty set yields an empty string. The order follows the set's iterator.
	   for (Iterator iter = communityMembers.iterator(); iter.hasNext(); ipList.append(iter.hasNext()? "," : "")){
		   ipList.append((String)iter.next());
	   }
	   if ( infoLog.isActive() ){
			infoLog.println ("updating the community property with value: " + ipList.toString());
		}
	   props.setProperty("sspHost", ipList.toString());
	   return props;
   }
   
   /**
    * Handles a router change event. Based on it, we add,
    * remove or modify the ISE router drivers of the router's virtual routers.
    */
   public void routerChanged (String eventType, String orderedCimKey, String deviceType, String devName){
	   if ( infoLog.isActive() ){
			infoLog.println ("router changed event received by ISE driver manager: [" + eventType +", " +
					orderedCimKey + ", "+ deviceType + ", "+devName + ']');
		}
	   
	   // Every VR under the changed chassis receives the same event. VRs without SSP hosts, or
	   // without a readable virtualroutername attribute, are skipped.
	   NamingEnumeration vrEntries = 
		   dataManager.getNetworkElements (
				   "orderedcimkeys=" + orderedCimKey + ',' +
				   dataManager.getNetworkBaseDN(),
				   RouterLdapListener.virtualRouterFilter("*"));
	   if (vrEntries == null){
		   if ( infoLog.isActive() ){
				infoLog.println ("no VR found to update upon the changed event: [" + eventType +", " +
						orderedCimKey + ", "+ deviceType + ", "+devName + ']');
			}
		   return;
	   }
	  	
	   while (vrEntries.hasMoreElements()){
		   SearchResult vrEntry = (SearchResult)vrEntries.nextElement();
		   Set ipset = RouterLdapListener.extractSspHosts (vrEntry);
		   if (ipset.isEmpty()){
			   //no connected SAE, do nothing
			   if ( infoLog.isActive() ){
					infoLog.println ("Connected SAE is not found, do nothing");
			   }
			   continue;
		   }
		   String vrFullName = null; 
		   try {
			   // Unlike the initial load, the name comes from the virtualroutername attribute
			   // rather than from the DN.
			   vrFullName = (String)vrEntry.getAttributes().get("virtualroutername").get();
		   } catch (NamingException e) {
			   if ( infoLog.isActive() ){
					infoLog.println ("Unable to get vrName, do nothing");
			   }
			   continue;
		   }
		   // The key has the same <vr>@<orderedCimKey> form that drivers is keyed by.
		   handleEvent(eventType, new StringBuffer().append(vrFullName).append('@').append(orderedCimKey).toString(), deviceType, devName, ipset);
	   }
   }
   
   /**
    * Handles a virtual router change event.
    */
   public void virtualRouterChanged (String eventType, String orderedCimKey, Set ipset, String vrName){
	   if ( infoLog.isActive() ){
			infoLog.println ("virtual router changed event received by ISE driver manager: [" + eventType +", " +
					vrName + '@' + orderedCimKey + ", " + ipset + ']');
		}
	   // The chassis is looked up through the ServiceDataSource component rather than the
	   // dataManager field, with the search filtered to this orderedCimKey.
	   ServiceLDAPDataManager sldm = (ServiceLDAPDataManager) Main.theComponentRegistry.get("ServiceDataSource.component");
       NamingEnumeration entries = 
   		  sldm.getNetworkElements(sldm.getNetworkBaseDN(),
   		       RouterLdapListener.chassisFilter(intelligentServiceEdgeType, orderedCimKey));
       if (entries == null || !entries.hasMoreElements()){
    	   if ( infoLog.isActive() ){
 			infoLog.println ("no ISE found to update upon the virtual router changed event: [" + eventType +", " +
 					vrName + '@' + orderedCimKey + ", " + ipset + ']');
 		   }
    	   return;
       }
       // Only the first matching chassis is used, and its dlmOtherIdentifyingInfo becomes the
       // device name. The device type is passed as intelligentServiceEdge because the chassis
       // filter already selected that type.
       Map attributes = RouterLdapListener.parseRouterEntry ((SearchResult)entries.nextElement());
       String deviceName = attributes == null? null : (String)attributes.get("dlmOtherIdentifyingInfo");
       handleEvent(eventType, new StringBuffer().append(vrName).append('@').append(orderedCimKey).toString(), intelligentServiceEdgeType, deviceName, ipset);
   }
   
   /**
    * Dispatches on eventType under the manager lock. "added" creates a driver for an ISE device
    * that lists a local SSP address. "changed" creates, reconfigures or deactivates a driver
    * depending on whether the device is ISE and still lists this SAE. Any other value, null
    * included, deactivates the driver by name.
    */
   private final synchronized void handleEvent(String eventType,  String fullVrName, String deviceType, String devName, Set sspHosts){
  		if ("added".equals(eventType)){
  			if (!intelligentServiceEdgeType.equals(deviceType)){
  				//not ISE so just exit
  				return;
  			}
	   		if (HostUtil.containsLocalAddress (HostUtil.parseSocketAddresses (sspHosts))){
		   		// addDriver itself ignores a name that is already registered.
		   		addDriver (fullVrName, buildDriverProperties(fullVrName, devName, sspHosts), sspHosts);
	   		}
	   		else{
	   			if ( infoLog.isActive() )
				 	infoLog.println ("This SAE is not a community member for ISE=" + fullVrName +", do nothing.");
	    	 		}
  		}
	   	else if ("changed".equals(eventType)){
	   		IseRouterDriver driver = (IseRouterDriver)drivers.get (fullVrName);
	   		if (HostUtil.containsLocalAddress (HostUtil.parseSocketAddresses (sspHosts)) && intelligentServiceEdgeType.equals(deviceType)){
	    		if (driver == null){
	    			addDriver(fullVrName, buildDriverProperties(fullVrName, devName, sspHosts), sspHosts);
	    		}
	    		else{
	    			// An existing driver takes the rebuilt properties, and its community member is
	    			// given the current remote peers.
	    			driver.applyProperties(buildDriverProperties(fullVrName, devName, sspHosts));
	    			driver.getCommunityMember().updateMembers (HostUtil.removeLocalAddresses (sspHosts));
	    		}
	    	}
	    	else if (driver != null){
	    		deactivateDriver (fullVrName);
	   		}
    	}
    	else{
    		deactivateDriver (fullVrName);
	  	}
   }
}
