package net.jalnero.smgt.gateway.nic.protocol;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import net.jalnero.smgt.gateway.nic.Admin;
import net.jalnero.smgt.gateway.nic.PullHandler;
import net.jalnero.smgt.gateway.nic.PushHandler;
import net.jalnero.smgt.gateway.nic.QueryResolver;
import net.jalnero.smgt.gateway.nic.access.Access;
import net.jalnero.smgt.gateway.nic.agent.HostedAgent;
import net.jalnero.smgt.gateway.nic.host.CorbaORBAccessor;
import net.jalnero.smgt.lib.logging.LogWriter;

import org.omg.CORBA.ORB;
import org.omg.CORBA.Policy;
import org.omg.PortableServer.IdAssignmentPolicyValue;
import org.omg.PortableServer.LifespanPolicyValue;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.POAHelper;

/**
 * This is a ProtocolFactory, it allows the creation and binding to of all the portable NIC interfaces.
 * <p>
 * The <code>ProtocolFactory</code> caches the portable interface object reference, if needed it will
 * bind to the previously bounded interface. However keep in mind that depending upon the protocol used
 * there maybe a performance overhead if the portable interface has destroyed itself due to an inactivity
 * timeout or some other mechanism.
 * <p>
 * There is only one <code>ProtocolFactory</code> for each JVM.
 */
public class ProtocolFactory {

    // Map to handle all the query endpoint bindings.
    private Map queryRegistry = null;

    // Map to handle the pull model event delivery endpoint.
    private Map pullRegistry = null;

    // Map to handle the push model event delivery endpoint.
    private Map pushRegistry = null;

    // Map to handle all the nic locator feature registry
    private Map featureRegistry = null;

    // The only <code>ProtocolFactory</code> is stored here.
    private static ProtocolFactory theFactory = null;

    // We need one <code>ORB</code> per process.
    private final ORB orb;

    /**
     * Set only by initialize() when setupOrbdaemon is true. All servant activation and
     * deactivation goes through it.
     */
    private static POA thePoa = null;

    // logger
    private static LogWriter error =
	LogWriter.getLogWriter("ProtocolFactory", (byte) 50);

    /**
     * Obtain a reference for a PullHandler event endpoint for the specified server.
     * <p>
     * Synchronization is used to handle the timing of releasing resources and binding of another.
     * If the cached result refers to a portable interface that has been released (due to inactivity say)
     * the factory will then create a new object reference and proceeds from there.
     *
     * @param String The logical server name that originated the event.
     * @return PullHandler referrence for the server, maybe same or new for client.
     */
    public synchronized PullHandler acquirePullEventIF(String server) {

	PullHandler pullImpl = null;
	NicInterfaceHandler intfHandler =
	    (NicInterfaceHandler) pullRegistry.get(server);
	// An unknown server yields null. A local binding returns its stored object without touching
	// the ORB.
	if (intfHandler != null) { // we know about this server

	    // See if we have cached what we want
	    pullImpl = (PullHandler) intfHandler.interfaceRef;
	    // Only remote bindings reach here. The proxy is built once from the stored IOR and stays
	    // cached until the server is unbound.
	    if (pullImpl == null) { // nope

		// Make sure we have a protocol and obtain the servers endpoint
		   checkState();
		   String aEndpoint = intfHandler.ior;

		// Create new reference and cache it
		pullImpl = new PullHandlerImpl(orb, aEndpoint);
		intfHandler.interfaceRef = pullImpl;
	    }
	}

	return pullImpl;
    }

    /**
     * Obtain a reference for a PushHandler event endpoint for the specified server.
     * <p>
     * Synchronization is used to handle the timing of releasing resources and binding of another.
     * If the cached result refers to a portable interface that has been released (due to inactivity say)
     * the factory will then create a new object reference and proceeds from there.
     *
     * @param String The logical server name that originated the event.
     * @return PushHandler referrence for the server, maybe same or new for client.
     */
    public synchronized PushHandler acquirePushEventIF(String server) {

	PushHandler pushImpl = null;
	NicInterfaceHandler intfHandler =
	    (NicInterfaceHandler) pushRegistry.get(server);
	// Same rules as acquirePullEventIF: null for an unknown server, the stored object for a local
	// binding.
	if (intfHandler != null) { // we know about this server

	    // See if we have cached what we want
	    pushImpl = (PushHandler) intfHandler.interfaceRef;
	    // The remote proxy is created once from the IOR and cached.
	    if (pushImpl == null) { // nope

		// Make sure we have a protocol and obtain the servers endpoint
		checkState();
		String aEndpoint = intfHandler.ior;

		// Create new reference and cache it
		pushImpl = new PushHandlerImpl(orb, aEndpoint);
		intfHandler.interfaceRef = pushImpl;
	    }
	}

	return pushImpl;
    }



 /**
     * Obtain a reference for a QueryResolver endpoint for the specified server.
     * <p>
     * Synchronization is used to handle the timing of releasing resources and binding of another.
     * If the cached result refers to a portable interface that has been released (due to inactivity say)
     * the factory will then create a new object reference and proceeds from there.
     *
     * @param String The logical server name that originated the event.
     * @return QueryResolver referrence for the server, maybe same or new for client.
     */
    public synchronized QueryResolver acquireQueryIF(String server) {

	QueryResolver queryImpl = null;
	NicInterfaceHandler intfHandler =
	    (NicInterfaceHandler) queryRegistry.get(server);
	// Same rules as acquirePullEventIF: null for an unknown server, the stored object for a local
	// binding.
	if (intfHandler != null) { // we know about this server

	    // See if we have cached what we want
	    queryImpl = (QueryResolver) intfHandler.interfaceRef;
	    // The remote proxy is created once from the IOR and cached.
	    if (queryImpl == null) { // nope

		// Make sure we have a protocol and obtain the servers endpoint
		checkState();
		String aEndpoint = intfHandler.ior;

		// Create new reference and cache it
		queryImpl = new QueryResolverImpl(orb, aEndpoint);
		intfHandler.interfaceRef = queryImpl;
	    }
	}

	return queryImpl;
    }

    /**
     * Object id for a push servant. A HostedAgent named "a/b" gets "a_bPush". Any other handler
     * gets the fixed "PushHandler", so only one such servant can be active at a time. The bytes
     * use the platform default charset.
     */
    private final byte[] getEventHandlerOid(PushHandler aHandler) {
	String name = null;
	if (aHandler instanceof HostedAgent) {
		HostedAgent aHostedAgent = (HostedAgent) aHandler;
		name = aHostedAgent.getName().replace('/', '_') + "Push";
	}
	else {
		name = "PushHandler";
	}
	return name.getBytes();
    }

    private final byte[] getAdminOid() {
	String name = "Admin";
	return name.getBytes();
    }

    private final byte[] getAccessOid() {
	String name = "Access";
	return name.getBytes();
    }

    /**
     * Object id for a pull servant. A HostedAgent named "a/b" gets "a_b" with no suffix, distinct
     * from its push id "a_bPush". Other handlers share "PullHandler".
     */
    private final byte[] getPullHandlerOid(PullHandler aHandler) {
	byte[] oid = null;
	if (aHandler instanceof HostedAgent)
		oid = ((HostedAgent)aHandler).getName().replace('/', '_').getBytes();
	else {
		String name = "PullHandler";
		oid = name.getBytes();
	}
	return oid;
    }

    /**
     * A fixed id, so only one QueryResolver servant can be active in the POA at once.
     */
    private final byte[] getQueryResolverOid() {
	String name = "QueryResolver";
	return name.getBytes();
    }

    /**
     * Must derive the same oid that assignEventHandler used, or a different object is deactivated.
     */
    public void detachEventHandler(PushHandler aHandler) {
	checkState();
	try {
	    byte[] oid = getEventHandlerOid(aHandler);
	    // Any exception here, including one for an oid that is not active, is swallowed and the
	    // call returns normally.
	    thePoa.deactivate_object(oid);
	}
	catch (Exception e) {
	    // deactivation failures are ignored
	}
    }

    /**
     * The handler argument is not used; whichever resolver is passed, the fixed "QueryResolver" id
     * is deactivated.
     */
    public void detachQueryHandler(QueryResolver aHandler) {
	checkState();
	try {
	    byte[] oid = getQueryResolverOid();
	    thePoa.deactivate_object(oid);
	}
	catch (Exception e) {
	    // deactivation failures are ignored
	}
    }

    public void detachPullHandler(PullHandler aHandler) {
	checkState();
	try {
	    byte[] oid = getPullHandlerOid(aHandler);
	    thePoa.deactivate_object(oid);
	}
	catch (Exception e) {
	    // deactivation failures are ignored
	}
    }
	
    /**
     * The argument is not used; the fixed "Admin" id is deactivated.
     */
    public void detachAdminHandler(Admin admin) {
	checkState();
	try {
	    byte[] oid = getAdminOid();
	    thePoa.deactivate_object(oid);
	}
	catch (Exception e) {
	    // deactivation failures are ignored
	}
    }

    /**
     * The argument is not used; the fixed "Access" id is deactivated.
     */
    public void detachAccessHandler(Access access) {
	checkState();
	try {
	    byte[] oid = getAccessOid();
	    thePoa.deactivate_object(oid);
	}
	catch (Exception e) {
	    // deactivation failures are ignored
	}
    }

	
    /**
     * Checks only the ORB. thePoa is still null if initialize ran without setupOrbdaemon.
     */
    private final void checkState() {
	if (orb == null) {
	    throw new IllegalStateException("Attempting to use the ORB in the ProtocolFactory  without initializing one.");
	}
    }

    /**
     * Returns the stringified reference, or null if activation failed, e.g. because the same oid
     * is already active. The failure is only logged.
     */
    public String assignEventHandler(PushHandler aHandler) {
	  String ior = null;
	  checkState();
	  try {
	      // setup the servant
	      PushHandlerServant pushServant = new PushHandlerServant(orb, aHandler);
	  
	      // create the Object ID and activate
	      byte[] oid = getEventHandlerOid(aHandler);
	      // Activation under a caller-chosen id relies on the USER_ID policy set up in
	      // initialize().
	      thePoa.activate_object_with_id(oid, pushServant);
	      // The reference comes from the oid just activated; this IOR string is what remote
	      // clients bind with.
	      ior = orb.object_to_string(thePoa.id_to_reference(oid));
	  }
	  catch (Exception e) {
	      error.println("Failed to activate event handler due to " + e);
	  }
	return ior;
    }

    /**
     * Same contract as assignEventHandler: the IOR, or null after a logged failure.
     */
    public String assignPullHandler(PullHandler aHandler) {
	String ior = null;
	checkState();
	try {

	    // setup the servant
	    PullHandlerServant pullServant = new PullHandlerServant(orb, aHandler);
		  
	    // create the Object ID and activate
	    byte[] oid = getPullHandlerOid(aHandler);
	    thePoa.activate_object_with_id(oid, pullServant);
	    ior = orb.object_to_string(thePoa.id_to_reference(oid));
	}
	catch (Exception e) {
	    error.println("Failed to activate pull handler due to " + e);
	}
	return ior;
    }

    /**
     * Same contract as assignEventHandler. The fixed oid means a second resolver fails while the
     * first is active.
     */
    public String assignQueryHandler(QueryResolver aHandler) {
	String ior = null;
	checkState();
	try {

	    // setup the servant
	    QueryResolverServant resolverServant = new QueryResolverServant(orb, aHandler);

	    // create the Object ID and activate
	    byte[] oid = getQueryResolverOid();
	    thePoa.activate_object_with_id(oid, resolverServant);
	    ior = orb.object_to_string(thePoa.id_to_reference(oid));

	}
	catch (Exception e) {
	    error.println("Failed to activate query handler due to " + e);
	}
	return ior;
    }

    /**
	 * Assigned the specified Admin object to the factory
	 *
	 * @param admin The Admin to activate
	 * @return the IOR of the activated Admin, or null if activation failed
	 */
    public String assignAdmin(Admin admin) {
	// Same contract as assignEventHandler, under the fixed "Admin" id.
	String ior = null;
	checkState();
	try {
		NicAdminServant adminServant = new NicAdminServant(orb, admin);
		byte[] oid = getAdminOid();
	  	thePoa.activate_object_with_id(oid,adminServant);
		ior = orb.object_to_string(thePoa.id_to_reference(oid));
	}
	catch (Exception e) {
	    	error.println("Failed to activate admin due to " + e);
	}
	return ior;
    }

        /**
         * Assigned the specified Access object to the factory
         *
         * @param access The Access to activate
         * @return the IOR of the activated Access, or null if activation failed
         */
    public String assignAccess(Access access) {
        // Same contract as assignEventHandler, under the fixed "Access" id.
        String ior = null;
        checkState();
        try {
                NicAccessServant accessServant = new NicAccessServant(orb, access);
                byte[] oid = getAccessOid();
                thePoa.activate_object_with_id(oid,accessServant);
                ior = orb.object_to_string(thePoa.id_to_reference(oid));
        }
        catch (Exception e) {
            	error.println("Failed to activate access due to " + e);
        }
        return ior;
    }


    /**
     * Attempt to bind or connect a pull event delivery endpoint given the Network Interface Address of the client.
     * <p>
     * The client has registered its interest in obtain pull served events using the provided Protocol.
     * The endpoint is a CORBA IOR.
     *
     * @param String aServerName - The agents logical pathName
     * @param String aEndpoint - The clients pull service IOR
     */
    public synchronized void bindPullEndpoint(String aServerName,String aEndpoint) {

		// we already know about this server name? If so ignore request
		if (pullRegistry.containsKey(aServerName)) return;

		// create the dual endpoint handler
		NicInterfaceHandler pullHandler = new NicInterfaceHandler(aEndpoint);

		//keep it
		pullRegistry.put(aServerName, pullHandler);		
    }

    /**
     * Bind or connect a push event delivery endpoint given the Network Interface Address of the client.
     * <p>
     * The client has registered its interest in obtain push served events using the provided Protocol.
     * The endpoint is a CORBA IOR.
     *
     * @param String aServerName - The logical pathName
     * @param String aEndpoint - The clients Push service IOR
     */
    public synchronized void bindPushEndpoint(String aServerName,String aEndpoint) {

		// we already know about this server name? If so ignore request
		if (pushRegistry.containsKey(aServerName)) return;

		// create the dual endpoint handler
		NicInterfaceHandler pushHandler = new NicInterfaceHandler(aEndpoint);

		//keep it
		pushRegistry.put(aServerName, pushHandler);
    }


    /**
     * Attempt to bind or connect a query endpoint given the Network Interface Address of the client.
     * <p>
     * The client has registered its interest in providing QueryResolver to endpoint using the provided Protocol.
     * The endpoint is a CORBA IOR.
     *
     * @param String aServerName - The logical pathName
     * @param String aEndpoint - The clients QueryResolver endpoint IOR
     */
    public synchronized void bindQueryEndpoint(String aServerName,String aEndpoint) {

		// we already know about this server name? If so ignore request
		if (queryRegistry.containsKey(aServerName)) return;

		// create the dual endpoint handler
		NicInterfaceHandler queryHandler = new NicInterfaceHandler(aEndpoint);

		//keep it
		queryRegistry.put(aServerName, queryHandler);	
	
    }

    /**
     * @return the singeleton ProtocolFactory.
     */
    public static synchronized ProtocolFactory getInstance() {
	// Without a prior initialize(), this creates a factory with a null ORB. Every ORB-using method
	// then throws IllegalStateException; registry-only calls still work.
	if (theFactory == null) {
	    theFactory = new ProtocolFactory(null);
	}

	return theFactory;
    }

    /**
     * Performs the specific protocol initialization:
     * Uses the arguments specified to configure the ORB.
     * When initialized, creates a newly allocated ORB.
     *
     * @param args
     *         Command-line arguments used to configure the ORB.
     * @param setupOrbdaemon
     *         a boolean that sets up the orb in deamon mode
     */
    public static void initialize(String[] args, Properties props, boolean setupOrbdaemon) {
     	// The ORB must be set up by CorbaORBAccessor before the next line fetches it. Each call
     	// replaces the existing factory and its registries.
     	CorbaORBAccessor.initialize(args, props, setupOrbdaemon);
	ORB theorb = CorbaORBAccessor.getORB();	
        // setup ProtocolFactory only with with orb
        theFactory = new ProtocolFactory(theorb);

	try {
	        // check if the ORBd needs to boot and setup the POA
		if (setupOrbdaemon) {
	        	// get a reference to the root POA
	        	POA rootpoa = POAHelper.narrow(theorb.resolve_initial_references("RootPOA"));
		
	        	// we need a POA that can have non-transient servants
	        	Policy[] policies = { rootpoa.create_id_assignment_policy(IdAssignmentPolicyValue.USER_ID),
                                        rootpoa.create_lifespan_policy(LifespanPolicyValue.PERSISTENT)};
	
			// setup the POA
			String poaName = "nicPOA";
			// The property value is appended, e.g. "1" gives "nicPOA1". If props lacks the key,
			// "null" is appended.
			if (props != null) {
				poaName += props.getProperty("nic.protocol.poaname");
			}
            	        // USER_ID lets the assign methods choose object ids. PERSISTENT lets
            	        // references outlive this POA instance.
            	        thePoa = rootpoa.create_POA(poaName, rootpoa.the_POAManager(),  policies);
	        	// Requests to the new POA are held until its manager is activated.
	        	thePoa.the_POAManager().activate();
		}
		// Runs in both modes, once the ORB exists.
		CorbaFactory.initialize();
	} catch (Exception e) {
		// Any checked CORBA failure above is rethrown unchecked, carrying the cause's message.
		throw new RuntimeException("Unable to initialize ProtocolFactory due to: "+e.getMessage());
	}
    }

    /**
     * Release a <code>PullHandler</code> event interface.
     *
     * @param evIF The interface used to dispatch events from to the host.
     */
    public void releasePullEventIF(PullHandler evIF) {
		//This implementation does nothing.
    }

    /**
     * Release a <code>PushHandler</code> event interface .
     *
     * @param evIF The interface used to dispatch events from to the host.
     */
    public void releasePushEventIF(PushHandler evIF) {
   		//This implementation does nothing.
    }

     /**
     * Release a <code>QueryResolver</code> event interface.
     *
     * @param queryIf The interface used to lookup query information from the host.
     */
    public void releaseQueryIF(QueryResolver queryIf) {
		//This implementation does nothing.
    }


    /**
     * unbind a pull event delivery endpoint given logical server name.
     *
     * @param String aServerName - The logical server name that originated the event.
     */
    public synchronized void unbindPullEndpoint(String aServerName) {

	NicInterfaceHandler intfHandler =
	    (NicInterfaceHandler) pullRegistry.get(aServerName);
	if (intfHandler != null) { // we know about this server

	    // release the remote reference if one was created
	    String ior = intfHandler.ior;
	    // Local bindings have a null ior, so their objects are never released here. The cast to
	    // PullHandlerImpl applies only to proxies built by acquirePullEventIF.
	    if (ior != null) {

		PullHandlerImpl pullIntf =
		    (PullHandlerImpl) intfHandler.interfaceRef;
		// Null when the server was bound but never acquired.
		if (pullIntf != null) {
		    pullIntf.releaseResources();
		}
	    }

	    // nuke it
	    pullRegistry.remove(aServerName);
	}
    }

     /**
     * unbind a push event delivery endpoint given logical server name.
     *
     * @param String aServerName - The logical server name that originated the event.
     */
    public synchronized void unbindPushEndpoint(String aServerName) {

	NicInterfaceHandler intfHandler =
	    (NicInterfaceHandler) pushRegistry.get(aServerName);
	if (intfHandler != null) { // we know about this server

	    // release the remote reference if one was created
	    String ior = intfHandler.ior;
	    // Only remote bindings are released; the cast applies only to proxies from
	    // acquirePushEventIF.
	    if (ior != null) {

		PushHandlerImpl pushIntf =
		    (PushHandlerImpl) intfHandler.interfaceRef;
		// Null when the server was bound but never acquired.
		if (pushIntf != null) {
		    pushIntf.releaseResources();
		}
	    }

	    // nuke it
	    pushRegistry.remove(aServerName);
	}
    }

    /**
     * unbind a query endpoint.
     *
     * @param String aServerName - The logical server name that originated the event.
     */
    public synchronized void unbindQueryEndpoint(String aServerName) {
	NicInterfaceHandler intfHandler =
	    (NicInterfaceHandler) queryRegistry.get(aServerName); 
	if (intfHandler != null) { // we know about this server

	    // release the remote reference if one was created
	    String ior = intfHandler.ior;
	    // Only remote bindings are released; the cast applies only to proxies from acquireQueryIF.
	    if (ior != null) {

		QueryResolverImpl queryIntf =
		    (QueryResolverImpl) intfHandler.interfaceRef;
		// Null when the server was bound but never acquired.
		if (queryIntf != null) {
		    queryIntf.releaseResources();
		}
	    }
	    // nuke it
	    queryRegistry.remove(aServerName);
	}
    }

    /**
     * Shuts down the ORB.
     */
    public synchronized void shutdown() {

	CorbaORBAccessor.shutdown();
    }

    /**
     * Bind a local event delivery endpoint given logical server name.
     *
     * @param String aServerName - The logical server name that originated the event.
     * @param PullHandler pullHandlerImpl - The local Impl object to be used.
     */
    public synchronized void bindLocalPullEndpoint(String aServerName, PullHandler pullHandlerImpl) {

		// create the dual endpoint handler
		NicInterfaceHandler pullHandler = new NicInterfaceHandler(pullHandlerImpl);

		//keep it
		pullRegistry.put(aServerName, pullHandler);		      
    }

    /**
     * Bind a local event delivery endpoint given logical server name.
     *
     * @param String aServerName - The logical server name that originated the event.
     * @param PushHandler pushHandlerImpl - The local Impl object to be used.
     */
    public synchronized void bindLocalPushEndpoint(String aServerName, PushHandler pushHandlerImpl) {

		// create the dual endpoint handler
		NicInterfaceHandler pushHandler = new NicInterfaceHandler(pushHandlerImpl);

		//keep it
		pushRegistry.put(aServerName, pushHandler);		      
    }


    /**
     * Bind a local QueryResolver handler.
     *
     * @param String aServerName - The logical server name that originated the event.
     * @param QueryResolver - The local Impl object to be used.
     */
    public synchronized void bindLocalQueryEndpoint(String aServerName,
						    QueryResolver queryImpl) {

		// create the dual endpoint handler
		NicInterfaceHandler queryHandler = 
					new NicInterfaceHandler(queryImpl);

		//keep it
		queryRegistry.put(aServerName, queryHandler);	
	
    }

    /**
     * Gets the nic locator feature with the specified feature name
     * @param featureName the name of class of the feature
     * @return the located feature
     */
    public synchronized NicLocatorFeature acquireLocatorFeature(String featureName) {
	// Null for a feature never assigned or whose activation failed.
	return(NicLocatorFeature) featureRegistry.get(featureName);
    }

    /**
     * assign a NicLocator feature
     * @param featureName the name of class of the feature
     * @param the feature servant to assign
     * @return the assigned interface
     */
    public synchronized NicLocatorFeature assignLocatorFeature(String featureName,
						  NicLocatorFeatureServant featureServant) {
	// set the object id
	String name = "NicLocatorFeature_" + featureName;
	// e.g. featureName "Foo" gives the oid "NicLocatorFeature_Foo".
	byte [] oid = name.getBytes();
	
	NicLocatorFeature curNicFeature = null;
	// activate it
	try {
	    	thePoa.activate_object_with_id(oid, featureServant);
	
	    	// get the reference and store it
      		curNicFeature = featureServant._this();
      		// Stored only after activation succeeds, so a failure leaves the registry unchanged
      		// and returns null.
      		featureRegistry.put(featureName,curNicFeature);
	}
	catch (Exception e) {
	    error.println("Failed to activate nic locator feature " + featureName+ 
					" due to " + e);
	}
	return curNicFeature;
    }

    /**
     * get the names of the features installed
     * @return a Set of feature names -> Strings
     */
    public synchronized Set getFeatureNames() {
	// A live view of the registry keys, not a copy. Later assignments appear in it, and removing a
	// name through it drops that feature.
	return featureRegistry.keySet();
    }

    /**
     * All four maps start empty, so no registry field is null after construction.
     */
    private final void init() {
	queryRegistry = new HashMap();
	pullRegistry = new HashMap();
	pushRegistry = new HashMap();
	featureRegistry = new HashMap();
    }

    private ProtocolFactory(ORB aOrb) {
	init();
	orb = aOrb;
    }

    /**
     * One binding per server name. A remote binding starts with only ior set and gains
     * interfaceRef on the first acquire. A local binding has only interfaceRef and a null ior.
     */
    private static class NicInterfaceHandler {

		private String ior = null;

		private Object interfaceRef = null;
	
		private final void init() {
		    ior = null;
		    interfaceRef = null;
		}
		private NicInterfaceHandler(String endpoint) {
		    init();
		    ior = endpoint;
		}
	
		private NicInterfaceHandler(Object intf) {
		    init();
		    interfaceRef = intf;
		}
    }
}
