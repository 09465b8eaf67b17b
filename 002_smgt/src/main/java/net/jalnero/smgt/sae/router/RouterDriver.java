package net.jalnero.smgt.sae.router;

import java.net.InetAddress;
import java.util.List;

import net.jalnero.smgt.lib.util.SAEObjectXMLHelper;
import net.jalnero.smgt.policy.meta.RouterInfo;
import net.jalnero.smgt.policy.po.ProvisioningSet;
import net.jalnero.smgt.sae.accounting.AccountingData2;
import net.jalnero.smgt.sae.plugin.AuthPluginEventPublisher;
import net.jalnero.smgt.sae.plugin.PluginEventPublisher;
import net.jalnero.smgt.sae.router.command.CommandChannel;
import net.jalnero.smgt.sae.session.PapAwareLogin;
import net.jalnero.smgt.sae.session.ServiceSession;
import net.jalnero.smgt.sae.session.SessionException;
import net.jalnero.smgt.sae.session.UserSession;

/**
 * Defines the an interface for the classes representing a specific (physical) router instance 
 *  within the router handling framework.
 */

public interface RouterDriver {
	
	/**
	 * Property keys for the virtual and real portal addresses.
	 */
	public static final String VIRTUAL_PORTAL_ADDRESS_KEY = "Router.virtual.portal.address";
	public static final String REAL_PORTAL_ADDRESS_KEY = "Router.real.portal.address";
	
	/**
	 * Mode values double as indexes into INTERIM_ACCOUNTING_MODE_NAMES, so they must stay 0 to 3
	 * in this order. Polling-or-pushing, 3, equals polling 1 combined bitwise with pushing 2.
	 */
	public static final int INTERIM_ACCOUNTING_NONE = 0;
	public static final int INTERIM_ACCOUNTING_POLLING = 1;
	public static final int INTERIM_ACCOUNTING_PUSHING = 2;
	public static final int INTERIM_ACCOUNTING_POLLING_OR_PUSHING= 3;
	/**
	 * Entry i names mode i. A new mode needs a name at the matching index, or lookups by mode go
	 * out of bounds.
	 */
	public static final String[] INTERIM_ACCOUNTING_MODE_NAMES = {
			"interim accounting not supported",
			"polling interim accounting mode",
	        "pushing interim accounting mode",
	        "polling or pushing interim accounting mode"};
	
	/**
	 * Provisions the underlying router for a new service session.
	 * This method is given the service session to be provisioned for by the router implementation;
	 * its main function will be to constuct the provisioning set to be associated with the session,
	 * given the policy and router-specific input, such as profiles.
	 *
	 * @param session The service session for which to provision.
	 * @param routerInfo Policy data for the router 
	 * @throws RouterException
	 */
	public void provisionObjects(ServiceSession session, net.jalnero.smgt.sae.router.RouterSettings routerInfo) throws RouterException;
	/*
	 * Provision objects for the Service Activation Point
	 */
	public void provisionObjects(net.jalnero.smgt.sae.router.ServiceActivationPoint schedulable, net.jalnero.smgt.sae.router.RouterSettings routerInfo) throws RouterException;

	/*
	 * Unprovision the objects in the Service Activation Point
	 */
	public AccountingData2 removeProvisionedObjects(SapLciBinding resourcePoint, ProvisioningSet ps, net.jalnero.smgt.sae.router.RouterSettings routerInfo) throws RouterException;

	/**
	 * Obtain the accounting data for the session; specific attributes to be retrieved and returned
	 * to the service session are given by the internal state, represented by the {@link ProvisioningSet}.
	 * 
	 * @param resourcePoint The resource point the accounting data is for
	 * @param ps The ProvisioningSet from which the accounting attrs are retrieved
	 * @param routerInfo Policy data for the router
	 * @return Accounting data.
	 * @throws RouterException
	 */
	public AccountingData2 getAccounting(SapLciBinding resourcePoint, ProvisioningSet ps, RouterSettings routerInfo) throws RouterException;

	/**
	 * Stores the driver-specific state. This method is called when the router driver is supposed to
	 * persist the router-specific state that it gets in the form of the serialized object graph.
	 * Note the driver should not use default the mechanism of Java serialization to tranform the 
	 * state into the stream of bytes, as it will have access to the SAE context and be able to use
	 * control techniques to extract only the structural part of the state and serialize it. If the
	 * serialization is performed using the native Java technique, all the objects referenced by
	 * the state object will be transitively serialized.
	 * 
	 * @param opaqueState An opaque, serialized, implementation-class-specific form of a state representation.
	 * @param routerInfo Policy data for the router 
	 * @return stateHandle an object that represents the state stored. This will be passed into the 
	 *  a call to {@code updateState()} for storing an updated serialized state corresponding to the
	 *  runtime state of the object. 
	 */
	public RouterSerializable storeState(byte[] opaqueState, RouterSettings routerInfo) throws RouterException;

	/**
	 * Updates the driver-specific state previously stored by a call to {@code storeState}.
	 * 
	 * @param stateHandle a serializable object that captures what is needed to find and update a 
	 * 	previously stored state.
	 * @param opaqueState An opaque, serialized, implementation-class-specific form of a state representation.
	 * @param routerInfo Policy data for the router 
	 */
	public void updateState(RouterSerializable stateHandle, byte[] opaqueState, RouterSettings routerInfo) throws RouterException;

	/**
	 * Removes the driver-specific state stored by a call to {@code storeState}.
	 * 
	 * @param stateHandle Opaque serializable object returned by a call to a store.
	 * @param routerInfo Policy data for the router
	 */
	public void removeState(RouterSerializable stateHandle, RouterSettings routerInfo) throws RouterException;

	public void discardPAP(SapLciBinding resourcePoint, RouterSettings routerInfo) throws RouterInitException;

	public List getAllPAPs();
	
	public List getAllSAPs();
	
    public void updateProvisioningObjects(ServiceActivationPoint schedulable, RouterSettings routerInfo) throws RouterException;
    
	public void updateProvisioningObjects(ServiceSession session,
			RouterAccountingHolder accountingContext, RouterSettings routerInfo) throws RouterException;

	/**
	 * InterfaceTrackingEvent stores this value; there a null or empty type is reported as null.
	 */
	public String getRouterType();
	
	public String getRouterTypeToShow();

	public String getRouterName();
	
	public RouterDriver getImplClass();
	
	public String getRouterIp();
	
	public String getLocalIp();
	
	public String getTransportRouter();
	
	public ServiceActivationPoint getSAP(String interfaceId, InetAddress address);

	public List getSAPsByInterface(String interfaceId);

	public ServiceActivationPoint getSAPByName(String name);

	/*
	 * return a list of PAPs on the router, 
	 * the given name with prefix can match the name or family name of a PAP.
	 * the event type can be both,either normal or hybrid PAP
	 */
	public List getPAPs(String namePrefix);
	/**
	 * Overload that selects PAPs by event type instead of name prefix.
	 */
	public List getPAPs(int eventType);
	
	public SapLciBinding getPAP(String name);
	
	public RouterInfo getRouterInfo();
	
	public PluginEventPublisher getTrackingEventPublisher();
	
	public AuthPluginEventPublisher getAuthEventPublisher();
	
	public void setNasIp(String nasIpStr);
	
	public InetAddress getNasIp();
	
	public boolean loginExternal(SubscriberInfo subscriberInfo, ServiceActivationPoint sap, PapAwareLogin loginEvent) throws SessionException;
	
	public List getManagedInterfaces();
	
	public void toXML(SAEObjectXMLHelper helper);
	
	public int getNumOfIntfs();
	
	/**
	 * Accepts any RouterStateHolder, such as InterfaceSession; removeSession takes the same holder
	 * back.
	 */
	public void addSession(RouterStateHolder session);
	
	public void removeSession(RouterStateHolder session);
	
	public CommandChannel getCommandChannel();
	
	public boolean requestServiceSessionRecovery(UserSession session);
	/**
	 * Return the interim accounting mode for this driver.
	 * @return a value from [0,3], 0 means no interim accounting supported<br>
	 * 1 means interim accounting supported with command line ("polling") but no tracking plugins; 
	 * 2 means interim accounting supported with tracking plugins(listeners) but no command line; 
	 * 3 means interim accounting supported with both command ("polling") and tracking plugins(listeners). 
	 */
	
    public int getInterimAccountingMode();
    
    /**
     * Return the operational state for this driver.
     * @return true if the driver is operational
     */
    
    public boolean isOperational();
    
    /**
     * Check the policy decision indicator.
     * To be used by the driver for handling in-progress commands.
     * @return flag value.
     */
    public boolean isNewSessionPreferred();
    
    /**
     * Clean up cached objects when a bound session is terminated.
     * @param resourcePoint
     */
    public void sessionDiscarded(SapLciBinding resourcePoint);
}
