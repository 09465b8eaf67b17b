package net.jalnero.smgt.sae.policy;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.jalnero.smgt.exception.SMCException;
import net.jalnero.smgt.policy.meta.RouterInfo;
import net.jalnero.smgt.policy.om.Parameter;
import net.jalnero.smgt.policy.om.PolicyGroup;
import net.jalnero.smgt.policy.om.PolicyObject;
import net.jalnero.smgt.policy.po.ProvisioningContext;
import net.jalnero.smgt.policy.po.ProvisioningSet;
import net.jalnero.smgt.sae.policy.parameter.ParameterValueSource;
import net.jalnero.smgt.sae.router.ServiceActivationPoint;
import net.jalnero.smgt.sae.service.Service;
import net.jalnero.smgt.sae.session.ServiceSession;
import net.jalnero.smgt.sae.session.UserSession;
import net.jalnero.smgt.sae.util.SSG_Exception;

/**
 * Policy access used by the rest of the system; PolicyEngineImpl is the implementation shown here.
 */
public interface PolicyManager extends ParameterValueSource
{
    /**
     * Key under which PolicyEngineImpl.init puts the engine into the component map.
     */
    public static final String COMPONENT_KEY = "PolicyManager.component";

	public void deleteParameter(String paramName) throws SMCException;

	public ProvisioningSet getProvisioningSet(ServiceActivationPoint sa,
			RouterInfo relevantRouterInfo,
			ProvisioningContext context)
			throws SSG_Exception;

	public ProvisioningSet getProvisioningSet(ServiceSession serviceSession,
			RouterInfo relevantRouterInfo,
			ProvisioningContext context)
			throws SSG_Exception;

	/**
	 * Stores the specified parameter in the parameter folder.
	 * @param p The parameter which is to be added.
	 */
	public void addParameter(Parameter p) throws SMCException;

	/** Process a deletion of a policy. This involves the removal of the policy
	 * from the cache.
	 */
	public void deletePolicyObject(String dn);

	/**
	 * Updates the local cache's copy of
	 * the specified parameter to that supplied by the 'p' parameter.
	 * @param p The parameter which is to be used to replace the
	 * current instance.
	 */
	public void updateParameter(Parameter p) throws SMCException;

	/**
	 * Replaces the existing version of the PolicyObject
	 * in the policy cache with that supplied by the 'p' parameter.
	 * @param p The PolicyObject which is to be used to replace the
	 * current instance.
	 */
	public void updatePolicyObject(PolicyObject p) throws SMCException;

	/**
	 * PolicyEngineImpl returns the policy groups that differ between the old and the newly loaded
	 * cache; on failure the old cache stays in use.
	 */
	public Set reloadPolicies() throws SSG_Exception;

	/**
	 * PolicyEngineImpl needs its PolicyEngineSM here, which is created by activate() or by the
	 * Properties constructor.
	 */
	public void reloadInterfaceClassifier() throws SSG_Exception;

	/**
	 * Adds the policy groups under the given prefix to the collection.
	 * @param prefix The base context from which this policy may be nested.
	 * @param monitoredDNs the collection that receives the policy groups.
	 * @return the collection, holding the matching PolicyObjects.
	 */
	public Collection getPolicies(String prefix, Collection monitoredDNs) throws SMCException;


	/** Gets the corresponding Policy object given the name.
	* @param key The name of the object which the calling
	* method wishes to retrieve.
	* @return the policy object that has the key name.
	*/
	public PolicyObject getPolicyObject(String key) ;

	/*
	 * Returns a map of substitutions relevant to a given service.
	 */
	public Map getParameterValues(List parameters, UserSession uSession,
	                     Service s, List scopes, String ssDN )
			throws SSG_Exception ;

	/**
	 * Unlike getParameterValues, the result is a List, and defaults are included only when
	 * include_defaults is true.
	 */
	public List getSubstitutions(List parameters, UserSession uSession,
	                     Service s, List scopes, String ssDN,
						 boolean include_defaults)
			throws SSG_Exception ;

	/*
	 * Returns the substitutions relevant to a given service session.
	 */
	public List getSubstitutions(UserSession uS, ServiceSession sA,
					boolean include_defaults)
			throws SSG_Exception ;
	/**
	 * In PolicyEngineImpl this never returns null: no group reference for the service, or an
	 * unknown one, throws code 5012.
	 */
	public PolicyGroup getPolicyGroupUsingServiceName(Service
				serviceConfiguration, UserSession sp)
			throws SMCException;
	/**
	 * In PolicyEngineImpl a null name yields null; an unknown name or a non-group object throws
	 * code 5012.
	 */
	public PolicyGroup getPolicyGroupUsingName(String pgName)
			throws SMCException;

}
