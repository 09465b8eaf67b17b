package net.jalnero.smgt.sae.policy;

import java.lang.reflect.Constructor;
import java.util.Collection;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import net.jalnero.smgt.exception.SMCException;
import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.policy.meta.PolicyRegistryFactory;
import net.jalnero.smgt.policy.meta.RouterInfo;
import net.jalnero.smgt.policy.meta.RouterInfoImpl;
import net.jalnero.smgt.policy.om.Parameter;
import net.jalnero.smgt.policy.om.PolicyGroup;
import net.jalnero.smgt.policy.om.PolicyObject;
import net.jalnero.smgt.policy.om.util.AbsoluteIdUtil;
import net.jalnero.smgt.policy.po.ProvisioningContext;
import net.jalnero.smgt.policy.po.ProvisioningSet;
import net.jalnero.smgt.policy.sor.SORClient;
import net.jalnero.smgt.policy.sor.SORClientImpl;
import net.jalnero.smgt.policy.sor.util.SORStorageUtil;
import net.jalnero.smgt.policy.translate.RootTranslator;
import net.jalnero.smgt.sae.Main;
import net.jalnero.smgt.sae.classify.ClassifyInterfaceImpl;
import net.jalnero.smgt.sae.classify.InterfaceClassifier;
import net.jalnero.smgt.sae.componentFactory.ActivationException;
import net.jalnero.smgt.sae.componentFactory.Component;
import net.jalnero.smgt.sae.componentFactory.ConfigurationException;
import net.jalnero.smgt.sae.policy.listener.ClassifierChangeNotifier;
import net.jalnero.smgt.sae.policy.listener.PolicyDirectoryListener;
import net.jalnero.smgt.sae.policy.parameter.ParameterResolver;
import net.jalnero.smgt.sae.policy.parameter.ParameterValueSource;
import net.jalnero.smgt.sae.policy.sysman.PolicyEngineSM;
import net.jalnero.smgt.sae.router.InterfaceClassificationContext;
import net.jalnero.smgt.sae.router.ServiceActivationPoint;
import net.jalnero.smgt.sae.service.Service;
import net.jalnero.smgt.sae.session.ServiceSession;
import net.jalnero.smgt.sae.session.UserSession;
import net.jalnero.smgt.sae.util.ReadWriteLock2;
import net.jalnero.smgt.sae.util.SSG_Exception;

/**
 * Policy engine component. Resolves policy groups for interfaces and services,
 * computes provisioning sets and keeps the policy cache up to date.
 */
public class PolicyEngineImpl implements PolicyManager,
										ParameterValueSource,
										Component {

	/**
	 * err, log and deb share the log name "PolicyEngine" and differ only in the level byte passed
	 * here.
	 */
	public static LogWriter err = LogWriter.getLogWriter(
					"PolicyEngine",
					(byte) 50);
	public static LogWriter log = LogWriter.getLogWriter(
					"PolicyEngine",
					(byte) 20);
	public static LogWriter deb = LogWriter.getLogWriter(
					"PolicyEngine",
					(byte) 10);

	/**
	 * Fallback for initParamEngine: used when the property is unset or the named class cannot be
	 * built, and the one failure that is fatal.
	 */
	public static final String DEFAULT_PARAMS_ENGINE_CLASS = "net.jalnero.smgt.sae.policy.parameter.PEnSubstEngineImpl";
	public static final String PARAMS_ENGINE_PROPERTY_NAME = "Policy.parameter.ParamsEngineClassName";

    protected SORClient sorClient;
	protected ParameterResolver paramsEngine;

	public InterfaceClassifier theClassifyInterface;
	protected Properties properties;
	private PolicyEngineSM policyEngineSm;

	/**
	 * Reads of the cache and engine take the read lock; cache edits and swaps of sorClient or
	 * paramsEngine take the write lock.
	 */
	private ReadWriteLock2 guard;

	private PolicyDirectoryListener eventRegistry;

	/**
	 * Set true only by activate(); the constructors leave it false, so reconfigure() refuses to
	 * run until activate() has succeeded.
	 */
	private boolean active;

	public InterfaceClassifier getClassifier() {
		return theClassifyInterface;
	}

	public SORClient getSORClient() {
		return sorClient;
	}

	/**
	 * Returns the ParameterSubstitutionEngine in use.
	 */
	public ParameterResolver getParamsEngine() {
		return paramsEngine;
	}

	/**
	 * Returns null when the classifier yields no group name, since getPolicyGroupUsingName maps a
	 * null name to null.
	 */
	public PolicyGroup getPolicyGroupUsingInterfaceObject(InterfaceClassificationContext interfaceClassifyContext) throws SMCException, SSG_Exception
	{
		String policyGroupDn = theClassifyInterface.classify(interfaceClassifyContext);
		return getPolicyGroupUsingName(policyGroupDn);
	}

    /** Gets the corresponding Policy object given the name
	 * @param policyGroupDn The name of the object in the directory which the calling
	 * method wishes to retrieve.
     */
    public PolicyGroup getPolicyGroupUsingName(String policyGroupDn) throws SMCException
    {
    	// A null name returns null without a lookup; any non-null name either resolves to a
    	// PolicyGroup or throws 5012.
    	PolicyGroup theGroup = null;

		try {
			if (policyGroupDn != null) {
				// Only the lookup key is trimmed; the error messages below quote the name as it
				// was given.
				theGroup = (PolicyGroup)sorClient.getPolicyObject(AbsoluteIdUtil.trimSpaces(policyGroupDn));

				if (theGroup == null) {
					StringBuffer message = new StringBuffer("Policy group ").append(policyGroupDn).append(" was not found in the policy engine cache.");
					throw new SMCException((short) 5012, message.toString());
				}
			}
		} catch (ClassCastException e) {
			// Reached when the name resolves to a PolicyObject that is not a PolicyGroup; reported
			// with the same code 5012 as "not found".
			StringBuffer message = new StringBuffer("Invalid object at dn ").append(policyGroupDn).append(". Object must be a policy group.");
			throw new SMCException((short) 5012, message.toString());
		}
		return theGroup;
	}

	/**
	 * Gets the best Policy Group for the specified service.
	 * @param service The service for which the PolicyGroup is required.
	 * @param sp The user session whose scopes are applied.
	 * @returns A policy group object.
	 */
	public PolicyGroup getPolicyGroupUsingServiceName(Service service,
						  UserSession sp) throws SMCException
    {
		PolicyGroup thePG = null;
		// The reference is resolved against the user session's scopes, so the same service can map
		// to different groups for different users.
		String policyGroupDn = (String)service.getFieldByScopes("policyGroupRef", sp.getScopes());

		// With this check and the not-found check in getPolicyGroupUsingName, this method never
		// returns null.
		if (policyGroupDn == null) {
			StringBuffer sb = new StringBuffer("ERR:getPolicyGroupUsingServiceName:")
							  .append("No policy group associated with the activated Service (")
							  .append(service.getName())
							  .append(").");
			throw new SMCException((short) 5012,sb.toString());
		}
		thePG = getPolicyGroupUsingName(policyGroupDn);
		return thePG;
	}

    /**
     * Select and instantiate an implementation of the Subsitution Engine.
     * If a property named Policy.parameter.ParamsEngineClassName is specified,
     * an instance of the specified class will be used. It needs
     * to have a constructor with the signature (SORClient
     * sorClient, Properties props). If the specified class cannot be
     * instantiated, the default implementation is used.
     */
    public ParameterResolver initParamEngine() throws SMCException {
	// Logging only; the class name actually used is read again below with the default applied.
	if (deb.isActive()) {
	    String pName = properties.getProperty(PARAMS_ENGINE_PROPERTY_NAME);
	    if (pName != null && !DEFAULT_PARAMS_ENGINE_CLASS.equals(pName)) {
		deb.println("Instantiating a non default subsitution engine with classname "+ pName+'.');
	    }
	}

	boolean useDefaultParamsEngine = false;
	String className = properties.getProperty(PARAMS_ENGINE_PROPERTY_NAME,
										  DEFAULT_PARAMS_ENGINE_CLASS);
	ParameterResolver newParamsEngine = null;

	// Runs at most twice: first with the configured class, then once with the default if that
	// fails.
	do {
	    try {
		Class paramEngClass = Class.forName(className);
		Class[] paramTypes = new Class[2];
		paramTypes[0] = SORClient.class;
		paramTypes[1] = Properties.class;

		// The class must have a public constructor taking exactly (SORClient, Properties);
		// otherwise the default is used.
		Constructor constructor = paramEngClass.getConstructor(paramTypes);
		Object[] args = new Object[2];
		args[0] = this.sorClient;
		args[1] = this.properties;
		newParamsEngine = (ParameterResolver) constructor.newInstance(args);

		useDefaultParamsEngine = false;
	    } catch (Exception e) {
		// A failure of the default class itself ends the retry and propagates instead of looping
		// forever.
		if (className.equals(DEFAULT_PARAMS_ENGINE_CLASS)) {
		    throw new SMCException((short) 6601,
								"Failed to instantiate the Subsitution Engine.",
								e);
		} else {
		    if (deb.isActive()) {
				deb.println("Couldn't instantiate the desired subsitution delegate class due to" + e);
		    }
		}
		className = DEFAULT_PARAMS_ENGINE_CLASS;
		useDefaultParamsEngine = true;
	    }
	} while(useDefaultParamsEngine);

	if (newParamsEngine == null) {
	    throw new SMCException((short) 6601,
						"Failed to instantiate a Subsitution Engine. Subclass name provided was invalid:" + className);
	} else {
	    log.println("Instantiated a Substution Engine instance of type "+
			    newParamsEngine.getClass().toString()+'.');
	    return newParamsEngine;
	}
    }

	protected void setParamsEngine(ParameterResolver paramsEngine) {
		this.paramsEngine = paramsEngine;
	}

	protected void setSorClient(SORClient sorClient) {
		this.sorClient = sorClient;
	}

/**
 * Adds the Parameter to the Parameter Folder.
 */
	public void addParameter(Parameter p) throws SMCException
    {
		try {
			guard.acquireWrite();
			sorClient.getParamFolder().addParameter(p);
		} finally {
			guard.releaseWrite();
		}
    }
/**
 * Deletes the Parameter from the Parameter Folder.
 */
	public void deleteParameter(String paramName) throws SMCException
    {
		try {
			guard.acquireWrite();
			sorClient.getParamFolder().deleteChild(paramName);
		} finally {
			guard.releaseWrite();
		}
    }
	/** Process a deletion of a policy. This involves the removal of the policy
	 * from the cache.
	 */
	public void deletePolicyObject(String dn) {
		try {
			guard.acquireWrite();
			// A failure to remove, for example for a dn that is not cached, is swallowed, so
			// deleting twice is harmless.
			sorClient.removeFromCache(dn);
		} catch (SMCException e) {
			// failures to remove from the cache are ignored
		} finally {
			guard.releaseWrite();
		}
	}

    public List getOperationalValues(String policyDn, UserSession su, Service s,
			String subscription)
			throws SSG_Exception
	{
		// The read lock keeps reloadPolicies/reconfigure from replacing sorClient or paramsEngine
		// during the call.
		try {
			guard.acquireRead();
			return paramsEngine.getOperationalValues(policyDn, su, s, subscription);
		} finally {
			guard.releaseRead();
		}
	}

	public List getPolicyValues(String policyDn, UserSession su, Service s,
			String subscription)
			throws SSG_Exception
	{
		try {
			guard.acquireRead();
			return paramsEngine.getPolicyValues(policyDn, su, s, subscription);
		} finally {
			guard.releaseRead();
		}
	}

	public List getRuntimeValues(UserSession su, Service serviceConfiguration)
			throws SSG_Exception
	{
		// This lookup delegates to paramsEngine without taking the guard, unlike the other value
		// lookups.
		return paramsEngine.getRuntimeValues(su, serviceConfiguration);
	}

    /**
     * Returns a map of substitutions relevant to a given service.
     * @param parameters the list of parameters that we want resolved.
     * @param s      The user session
     * @param sc     The service
     * @param scopes The scopes which are applied to the service
     * @param serSubscriptionDN The service subscription
     * @return  Map
     */
    public Map getParameterValues(List parameters, UserSession s,
				  Service sc, List scopes,
				  String serSubscriptionDN)
			throws SSG_Exception
	{
		Map values = null;
		try {
			guard.acquireRead();
			values = paramsEngine.getPolicySubstitutions(parameters,s,sc,scopes,serSubscriptionDN);
		} finally {
			guard.releaseRead();
		}

		return values;
    }


    /**
    * Returns the substitutions relevant to a given subscriber and
    * service session.
    *
    * @param   user      valid user session with the SSG system
    * @param   service   the service session
    * @param   includeDefaults whether default values are included
    */
    public List getSubstitutions(UserSession user, ServiceSession service,
								 boolean includeDefaults)
			throws SSG_Exception
	{
		List values = null;
		try {
			guard.acquireRead();
			values = paramsEngine.getRuntimeSubstitutions(user, service, includeDefaults);
		} finally {
			guard.releaseRead();
		}

		return values;
	}

    public List getSubstitutions(List parameters, UserSession s,
				  Service service, List scopes,
				  String serSubscriptionDN, boolean includeDefaults)
			throws SSG_Exception
	{
		List values = null;
		try {
			guard.acquireRead();
			values = paramsEngine.getServiceValues(parameters, s,
								  service, scopes,
								  serSubscriptionDN,
								  includeDefaults);
		} finally {
			guard.releaseRead();
		}

		return values;
	}

	/** Force the reloading of the interface classifier.
	 */
	public void reloadInterfaceClassifier() throws SSG_Exception
	{
		(new ClassifierChangeNotifier(
					policyEngineSm.getEngineMI(),
					theClassifyInterface,
					2)).run();
	}

	private final void registerEventListeners(SORClient sorClient) throws SMCException {
		// With eventing disabled no listener is created and eventRegistry keeps whatever it held
		// before.
		if (sorClient.isEventingEnabled()) {
			PolicyDirectoryListener oldRegistry = eventRegistry;
			eventRegistry = new PolicyDirectoryListener(sorClient.getDirContext(),
											sorClient.getEnvironment());
			eventRegistry.setPolicyEngine(policyEngineSm);
			eventRegistry.updateListeners(this);
			eventRegistry.watchClassifier(theClassifyInterface);
			// The replaced registry's event context is released once the new one is in place.
			if (oldRegistry != null) oldRegistry.close();
		}
	}


	/**
	 * Updates the local cache's copy of
	 * the specified parameter to that supplied by the 'p' parameter.
	 * @param p The parameter which is to be used to replace the
	 * current instance.
	 */
	public void updateParameter(Parameter p) throws SMCException
    {
		try {
			guard.acquireWrite();
			sorClient.updateParameter(p);
		} finally {
			guard.releaseWrite();
		}
	}
	/**
	 * Replaces the existing version of the PolicyObject
	 * in the policy cache with that supplied by the 'p' parameter.
	 * @param p The PolicyObject which is to be used to replace the
	 * current instance.
	 */
	public void updatePolicyObject(PolicyObject p) throws SMCException
    {
		try {
			guard.acquireWrite();
			sorClient.updateCache(p);
		} finally {
			guard.releaseWrite();
		}
	}

	/**
	 * Synchronized so two reloads cannot interleave; readers keep using the old client while the
	 * new one loads.
	 */
	public synchronized Set reloadPolicies() throws SSG_Exception {
		SORClientImpl newSOR = null;
		boolean shouldReregister = false;
		SORClient oldSOR;
		try {
			// remove old listeners
			if (sorClient.isEventingEnabled()) {
				eventRegistry.removeListeners();
				shouldReregister = true;
			}
			// The new client is built outside the write lock so lookups are not blocked for the
			// length of the load.
			newSOR = new SORClientImpl(properties);
			newSOR.getParamFolder().cacheSubsts();
		} catch (SMCException e) {
			try {
				// The old listeners were already removed; restoring them lets the still-current
				// client keep receiving events.
				if (shouldReregister) {
					eventRegistry.registerAllListeners();
				}
			} catch (SMCException e2) {
				err.println("WARNING: Failed to re-register policy listeners after an unsuccessful reload due to " + e+
								 "\nNo events will be handled by the policy engine until a successful reload is performed.");
			}
			throw new SSG_Exception(e.getMessage());
		}

		try {
			guard.acquireWrite();
			/* create new event listeners */
			registerEventListeners(newSOR);

			// The swap and the listener registration happen together under the write lock, so no
			// reader sees a half-switched engine.
			oldSOR = sorClient;
			sorClient = newSOR;
			this.paramsEngine.setSorClient(newSOR);

			policyEngineSm.getSorMI().setSor(newSOR);

			// Compared before oldSOR.close() because the comparison reads both caches.
			Set changedPolGroups = SORStorageUtil.comparePolicies(oldSOR, newSOR);
			if (deb.isActive()) {
				deb.println("Compared old policies with new ones. The number of changed policy groups = "
								 + changedPolGroups.size() + ". The changed set contains " +changedPolGroups.toString());
			}
			oldSOR.close();
			return changedPolGroups;
		} catch (SMCException e) {
			throw new SSG_Exception("Failed to create event manager due to "+e);
		} finally {
			guard.releaseWrite();
		}
	}

	/**
	 * Adds the policy groups under the given prefix to the collection.
	 * @param prefix The base context from which this policy may be nested.
	 * @param monitoredDNs the collection that receives the policy groups.
	 * @return the collection, holding the matching PolicyObjects.
	 */
	public Collection getPolicies(String prefix, Collection monitoredDNs) throws SMCException
    {
		try {
			guard.acquireRead();
			return sorClient.getPolicies(prefix,monitoredDNs);
		} finally {
			guard.releaseRead();
		}
	}


	/** Gets the corresponding Policy object given the name.
	* @param key The name of the object which the calling
	* method wishes to retrieve.
	* @return the policy object that has the key name.
	*/
	public PolicyObject getPolicyObject(String key)  {
		return sorClient.getPolicyObject(key);
	}

	/**
	 * Computes the provisioning set for the default policy group of a
	 * service activation point.
	 */
	public ProvisioningSet getProvisioningSet(ServiceActivationPoint sa, RouterInfo ri, ProvisioningContext context)
		throws SSG_Exception
	{
		ProvisioningSet posSet = null;
		Map paramValues = null;
		PolicyGroup thePG= null;

		// Phase one, under the read lock: classify the interface and resolve its substitutions.
		try {
			guard.acquireRead();
			InterfaceClassificationContext iic = sa.getICC();
			thePG = getPolicyGroupUsingInterfaceObject(iic);
			// No default group for this interface: report "none" as the active default and return
			// null instead of a set.
			if (thePG == null) {
				policyEngineSm.getPdpMI().reportActiveDefaultPG(null);
				return null;
			}
			paramValues = paramsEngine.getInterfaceSubstitutions(thePG, iic);

		} catch (SMCException e) {
			policyEngineSm.getPdpMI().incNumErrors();
			throw new SSG_Exception(e.getMessage());
		} catch (SSG_Exception e) {
			// Both failure paths count an error; an SSG_Exception is rethrown unchanged, an
			// SMCException is rewrapped with its message only.
			policyEngineSm.getPdpMI().incNumErrors();
			throw e;
		} finally {
			guard.releaseRead();
		}

		// Translation runs outside the lock, using the group and values captured above.
		try {
			context.startAssignment();

			if (deb.isActive()) deb.println("Router Version = "+ri.getRouterVersion());
			// The router info is combined with the activation point's interface capabilities
			// before a translator is chosen.
			RouterInfoImpl actualRouterInfo = new RouterInfoImpl(ri, sa.getInterfaceCapabilities());
			RootTranslator transEngine = (RootTranslator)
				PolicyRegistryFactory.getInstance().getTranslationRegistry(actualRouterInfo).getTranslator(thePG);

			posSet = transEngine.getProvisioningSet(thePG, paramValues, actualRouterInfo, context, true);
			if (deb.isActive()) deb.println("Provisioning set for default policy group "+thePG + " = " + posSet.toString());

			context.terminateAssignment();
			// The active default group is reported only after translation succeeded.
			policyEngineSm.getPdpMI().reportActiveDefaultPG(thePG.getAbsoluteId());
		} catch (SMCException e) {
			policyEngineSm.getPdpMI().incNumErrors();
			throw new SSG_Exception(e.getMessage());
		} catch (InterruptedException e) {
			throw new SSG_Exception(e.getMessage());
		}
		return posSet;
	}

	public ProvisioningSet getProvisioningSet(ServiceSession serSession,
					RouterInfo ri, ProvisioningContext context)
			throws SSG_Exception
	{
	    ProvisioningSet posSet = null;
	    PolicyGroup policyGroup = null;
	    Map paramValues = null;

	    try {
			guard.acquireRead();
			Service serConf = serSession.getService();
			UserSession userSP = serSession.getUserSession();

			policyGroup = getPolicyGroupUsingServiceName(serConf, userSP);
			paramValues = paramsEngine.getServiceSubstitutions(
					policyGroup,
					userSP,
					serConf,
					serSession.getAttr().getSubstitutions(),
					serSession.getSubscriptionName());
	    } catch (SMCException e) {
			throw new SSG_Exception(e.getMessage());
	    } finally {
			guard.releaseRead();
	    }

	    // Never null here: getPolicyGroupUsingServiceName throws instead of returning null.
	    if (deb.isActive()) deb.println("Policy Group: "+policyGroup.toLongString());

	    try {
			context.startAssignment();

			RouterInfoImpl actualRI = new RouterInfoImpl(ri, serSession.getPAP().getSap().getInterfaceCapabilities());
			RootTranslator transEngine = (RootTranslator)
				PolicyRegistryFactory.getInstance().getTranslationRegistry(actualRI).getTranslator(policyGroup);

			// Same translation as the interface overload, but with the final flag false instead of
			// true.
			posSet = transEngine.getProvisioningSet(policyGroup, paramValues, actualRI, context, false);
			if (deb.isActive()) deb.println("Provisioning set for service policy group "+policyGroup + " = " + posSet.toString());

			context.terminateAssignment();
			policyEngineSm.getPdpMI().reportActiveServicePG(policyGroup.getAbsoluteId());
		} catch (SMCException e) {
			policyEngineSm.getPdpMI().incNumErrors();
			throw new SSG_Exception(e.getMessage());
		} catch (InterruptedException e) {
			throw new SSG_Exception(e.getMessage());
		}
		return posSet;
    }


	private final void initFields() {
		guard = new ReadWriteLock2();

		active = false;
	}

	public void init(Properties properties, Map componentMap) throws ConfigurationException {
		// Works on a copy with LDAP defaults filled in; the caller's Properties object is left
		// unchanged.
		Properties newProps = withDefaultLdapSettings(properties);

		try {
			PolicyRegistryFactory.initialize();
			PolicyRegistryFactory.getInstance().setProperties(newProps);

			sorClient = new SORClientImpl(newProps,true);

			theClassifyInterface = new ClassifyInterfaceImpl(newProps);

			// Must be set before initParamEngine, which reads the engine class from it and passes
			// it to the engine's constructor.
			this.properties = newProps;

			paramsEngine = initParamEngine();
		} catch (Throwable e) {
			throw new ConfigurationException("Failed to initialize policy engine: "+e.getMessage(),e);
		}

		// Registered only once initialization has fully succeeded; any Throwable above is wrapped
		// as a ConfigurationException.
		componentMap.put(COMPONENT_KEY, this);
	}

	public void reconfigure(Properties props, Map componentMap) throws ConfigurationException {
		if (!isActive()) {
			throw new AssertionError("Cannot reconfigure an inactive component");
		}
		// Defaults are applied before the comparison because the stored properties already carry
		// them; otherwise an unchanged setup would look changed.
		props = withDefaultLdapSettings(props);

		// nothing to do when the settings have not changed
		if (properties.equals(props)) {
			if (deb.isActive()) {
				 deb.println("Ignoring configuration change notification. Configuration properties have NOT changed.");
			}
			return;
		}
		/* configure the policy group interface classifier */
		theClassifyInterface.configure(props);

		PolicyRegistryFactory.getInstance().setProperties(props);

		SORClientImpl newSORClient = null;
		try {
			// The new client is built from the current one while the current one is still open.
			newSORClient = new SORClientImpl(props, sorClient);
		} catch (SMCException e) {
			throw new ConfigurationException(e.getMessage(),e);
		}
		SORClient oldSORClient = sorClient;
		String defaultPEClassName = "net.jalnero.smgt.sae.policy.parameter.PEnSubstEngineImpl";
		String oldValue = properties.getProperty("Policy.parameter.ParamsEngineClassName",defaultPEClassName);
		String newValue = props.getProperty("Policy.parameter.ParamsEngineClassName",defaultPEClassName);
		// An absent property counts as the default class, so unset and explicitly default compare
		// equal and cause no rebuild.
		boolean shouldReload = !oldValue.equals(newValue);
		try {
			guard.acquireWrite();
			registerEventListeners(newSORClient);

			oldSORClient.close();

			sorClient = newSORClient;
			properties = props;
			try {
				if (shouldReload) {
					paramsEngine = initParamEngine();
				} else {
					paramsEngine.setSorClient(newSORClient);
					paramsEngine.setProperties(properties);
				}
			} catch (SMCException e) {
				err.println("WARNING: Failed to instantiate a new paramEngine of type "+
								 newValue + ". Will continue to use the old paramEngine.");
				// Keeps the previous engine, pointed at the new client but still holding its
				// earlier properties.
				paramsEngine.setSorClient(newSORClient);
			}
			policyEngineSm.getSorMI().setSor(newSORClient);
		} catch (SMCException e){
			newSORClient.close();
			throw new ConfigurationException("Failed to create event manager due to "+e,e);
		} finally {
			guard.releaseWrite();
		}
		if (deb.isActive()) {
			deb.println("Successfully reloaded the policy engine new configuartion.");
		}
	}

	public void activate(Map componentMap) throws ActivationException {
		try {
			((SORClientImpl)sorClient).performDeferredLoad();
			sorClient.getParamFolder().cacheSubsts();

			// Created before registering listeners, because registerEventListeners hands this
			// object to the listener registry.
			policyEngineSm = new PolicyEngineSM(sorClient);
			registerEventListeners(sorClient);
		} catch (SMCException e) {
			throw new ActivationException("Failed to activate policy engine: "+e.getMessage(),e);
		}
		active = true;
	}

	public boolean isActive() {
		return active;
	}

	public void shutdown(Map componentMap) {
		sorClient.close();
	}

	public String getName() {
		return "Policy Engine";
	}

	private static final Properties withDefaultLdapSettings(Properties props) {
		// Cloned so only the copy is modified; only keys that are absent are filled, so any
		// explicitly set value, even an empty one, is kept.
		props = (Properties)props.clone();
		if (props.getProperty("ServiceDataSource.repository.ldap.server.address") == null) {
			props.setProperty("ServiceDataSource.repository.ldap.server.address", Main.getDefaultLdapServers());
		}
		if (props.getProperty("ServiceDataSource.repository.ldap.server.authDN") == null) {
			props.setProperty("ServiceDataSource.repository.ldap.server.authDN", Main.getDefaultLdapBindDN());
		}
		if (props.getProperty("ServiceDataSource.repository.ldap.server.password") == null) {
			props.setProperty("ServiceDataSource.repository.ldap.server.password", Main.getDefaultLdapCredential());
		}
		return props;
	}

	public PolicyEngineImpl() {
		initFields();
	}

	/**
	* Constructs a PolicyEngineImpl for a given SOR client.
	*/
	public PolicyEngineImpl(SORClient sor) throws SMCException {
		// This constructor sets no classifier and no PolicyEngineSM; its properties hold only the
		// substitution engine class name.
		initFields();
		sorClient = sor;
		properties = new Properties();
		properties.setProperty(PARAMS_ENGINE_PROPERTY_NAME, DEFAULT_PARAMS_ENGINE_CLASS);

		paramsEngine = initParamEngine();
	}

	/**
	 * @param props properties of Policy Engine
	 * @throws SSG_Exception
	 */
	public PolicyEngineImpl(Properties props) throws SSG_Exception {
		// Builds everything eagerly, including the event listeners; properties are stored before
		// initParamEngine because it reads them.
		initFields();
		try {
			PolicyRegistryFactory.initialize();
			PolicyRegistryFactory.getInstance().setProperties(props);

			sorClient = new SORClientImpl(props);
			sorClient.getParamFolder().cacheSubsts();

			policyEngineSm = new PolicyEngineSM(sorClient);

			theClassifyInterface = new ClassifyInterfaceImpl(props);

			if (sorClient.isEventingEnabled()) {
				eventRegistry = new PolicyDirectoryListener(sorClient.getDirContext(),
												sorClient.getEnvironment());
				eventRegistry.setPolicyEngine(policyEngineSm);
				eventRegistry.updateListeners(this);
				eventRegistry.watchClassifier(theClassifyInterface);
			}

			/* store properties for afterwards */
			properties = props;

			paramsEngine = initParamEngine();
		} catch (SMCException e) {
			throw new SSG_Exception(e.getMessage());
		}
	}
}
