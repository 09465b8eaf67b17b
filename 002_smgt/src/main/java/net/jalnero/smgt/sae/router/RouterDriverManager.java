package net.jalnero.smgt.sae.router;

import java.util.Set;

/**
 * Base interface for every router manager to implement; defines basic lifecycle and event-handling
 * methods to be implemented by a trigger-processing component.
 */
public interface RouterDriverManager {
	/**
	 * Asks the component to stop all activity and prepare for recycling.
	 *
	 */
	public void shutdown();
	
	/**
	 * Instructs the component to start the event listening and publishing mechanism.
	 *
	 */
	public void ldapListenerStart();
	
	/**
	 * Post event into router manager about the router attribute change in LDAP.
	 * @param routerName name of the router that has changed
	 * @param attrName 
	 * @param attrValue
	 */
	public void routerChanged(String routerName, String attrName, String attrValue, String policyDecisionPointName);
	
	/**
	 * Post event about the virtual router attribute changes in LDAP.
	 * @param vrName name of the VR that has changed
	 * @param attrName
	 * @param attrValue collection of values of the attribute
	 * @param policyDecisionPoint
	 */
	public void virtualRouterChanged(String vrName, String attrName, Set attrValue, String policyDecisionPoint);
	
	/**
	 * Posts event about the routers which have changed application group for processing
	 * @param routerUid name of the router that has changed in its application group
	 * @param attrName 
	 * @param attrValue application group value; null for no app group
	 * @param policyDecisionPointNames
	 */
	public void applicationManagerGroupChanged(String routerUid, String attrName, String attrValue, Set policyDecisionPointNames);
	
	/**
	 * Publishes change of policy decision point for the entity; a null "attrName" indicates that
	 * the "entityName" is an application manager group that the trigger is affecting.
	 * @param entityName
	 * @param attrName
	 * @param policyDecisionPointName
	 */
	public void policyDecisionPointChanged(String entityName, String attrName, String policyDecisionPointName);
}
