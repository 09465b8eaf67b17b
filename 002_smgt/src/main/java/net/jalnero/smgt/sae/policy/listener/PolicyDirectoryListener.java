/*
 * Ties the policy engine's directory listeners to one event context obtained from the directory
 * context given to the constructor. The constructor creates and registers the policy group and
 * parameter listeners. watchClassifier reads the engine set by setPolicyEngine, so that call must
 * come first. updateListeners hands a PolicyManager to the two directory listeners, and
 * removeListeners, registerAllListeners and close detach, reattach or release them. Naming
 * failures during setup are wrapped in SMCException.
 */
package net.jalnero.smgt.sae.policy.listener;

import java.util.Hashtable;

import javax.naming.NamingException;
import javax.naming.directory.DirContext;
import javax.naming.directory.SearchControls;
import javax.naming.event.EventDirContext;

import net.jalnero.smgt.exception.SMCException;
import net.jalnero.smgt.policy.sor.SORDirectoryProperties;
import net.jalnero.smgt.sae.classify.InterfaceClassifier;
import net.jalnero.smgt.sae.policy.PolicyManager;
import net.jalnero.smgt.sae.policy.sysman.PolicyEngineSM;

public class PolicyDirectoryListener 
{	
	/**
	 * Every listener is registered on this one context, so removing listeners and closing it acts
	 * on all of them together.
	 */
	private EventDirContext eventContext;
    private PolicyGroupChangeListener policyGroupListener; 
    private ParameterChangeListener serviceListener;
    private ClassifierChangeListener classifierListener;
    private PolicyEngineSM policyEngine;
    
    public void watchClassifier(InterfaceClassifier classifier) throws SMCException
    {
        classifierListener = new ClassifierChangeListener(classifier);
        // policyEngine must already be set, because its engine management object is read here and
        // passed to the classifier listener.
        classifierListener.setEngineMI(policyEngine.getEngineMI());
        registerClassifierListener();
    }
    
    public void initPolicyGroupListener(DirContext context, Hashtable env) throws SMCException, NamingException
    {
        policyGroupListener = new PolicyGroupChangeListener(context, env);
        registerPolicyGroupListener();
    }
    
    /**
     * Relies on policyGroupListener, which the constructor always creates before this can be
     * called.
     */
    public void setPolicyEngine(PolicyEngineSM pe)
    {
        policyEngine = pe;
        policyGroupListener.setEngine(pe.getEngineMI());
    }
    
    public void initServiceListener(DirContext context, Hashtable env) throws SMCException, NamingException 
    {
        serviceListener = new ParameterChangeListener(context, env);
        registerServiceListener();
    }
    
    public void updateListeners(PolicyManager manager)
    {
        policyGroupListener.setUpdater(manager);
        serviceListener.setUpdater(manager);
    }
    
    /**
     * Exceptions are discarded, so close still goes on to close the event context even if a
     * removal fails.
     */
    public void removeListeners() 
    {
    	try
    	{
	        eventContext.removeNamingListener(serviceListener);
	        eventContext.removeNamingListener(policyGroupListener);
	        eventContext.removeNamingListener(classifierListener);
    	}
        catch (Exception e) {}
    }
    
    /**
     * Removes the listeners and releases the event context; for a registry that is replaced, as
     * registerAllListeners can restore the listeners after removeListeners.
     */
    public void close()
    {
        removeListeners();
        closeEventContext();
    }
    
    private void closeEventContext()
    {
        if (eventContext != null)
        {
            try
            {
                eventContext.close();
            }
            catch (NamingException e) {}
        }
    }
    
    /**
     * The classifier supplies the base DN, filter and returned attributes, and subtree scope
     * covers every entry below the base. The returned attributes are the same names
     * ClassifierChangeListener searches for the router name.
     */
    public void registerClassifierListener() throws SMCException 
    {
    	try
    	{
	        SearchControls searchControls = new SearchControls();
	        InterfaceClassifier classifier = classifierListener.getClassifier();
	        searchControls.setReturningAttributes(classifier.getReturnAttributes());
	        searchControls.setSearchScope(SearchControls.SUBTREE_SCOPE);
	        eventContext.addNamingListener(classifier.getBaseDN(), classifier.getFilter(), searchControls, classifierListener);
    	}
        catch (NamingException ne)
        {
        	// A registration failure is wrapped with code 5000, the same code the constructor uses
        	// for setup failures.
        	throw new SMCException((short) 5000, "Failed " +
            "to initialize classifier listener.", ne);
        }
    }
    
	public void registerServiceListener() throws SMCException, NamingException 
    {
        Hashtable env = serviceListener.getEnvironment();
        SearchControls searchControls = SORDirectoryProperties.getSearchControls();
        String searchBase = SORDirectoryProperties.getParameterBaseDN(env);
        
        // The filter matches every object under the parameter base, so any parameter entry change
        // reaches the service listener.
        eventContext.addNamingListener(searchBase, "(objectclass=top)", searchControls, serviceListener);
    }
    
    public void registerPolicyGroupListener() throws SMCException, NamingException 
    {
    
        Hashtable env = policyGroupListener.getEnvironment();
        SearchControls searchControls = SORDirectoryProperties.getSearchControls();
        String searchBase = SORDirectoryProperties.getBaseDN(env);
        
        String searchFilter = SORDirectoryProperties.getSearchFilter(env);
        StringBuffer filter = new StringBuffer();
        // Example: a configured filter "(cn=x)" becomes "(&(cn=x)(objectclass=policyGroup))"; a
        // null filter or exactly "(objectclass=top)" becomes "(objectclass=policyGroup)".
        if (searchFilter != null && !searchFilter.equals("(objectclass=top)"))
        {
            filter.append("(&").append(searchFilter)
                .append("(objectclass=").append(
                    "policyGroup")
                    .append("))");        
        }
        else
        {
           filter.append("(objectclass=").append(
                "policyGroup")
                .append(")");
        }
        
        eventContext.addNamingListener(searchBase, filter.toString(), searchControls, policyGroupListener);
    }

    /**
     * Registers in the order policy group, service, classifier; the classifier step requires
     * watchClassifier to have created the classifier listener earlier.
     */
    public void registerAllListeners() throws SMCException 
    {
        try
        {
            registerPolicyGroupListener();
            registerServiceListener();
            registerClassifierListener();
        }
        catch (NamingException ne)
        {
            throw new SMCException((short) 6000, 
                "Failed to register listeners", ne);
        }
    }
    
    public PolicyDirectoryListener(DirContext context, Hashtable env) throws SMCException
    {
        // Set only after both listeners are set up, so the finally block closes the context on any
        // failure, including an SMCException that is not caught here.
        boolean configured = false;
        try
        {
            // Looking up the empty name returns a new instance of the given context; the cast
            // requires the provider to support event notification.
            eventContext = (EventDirContext)context.lookup("");
            initPolicyGroupListener(context, env);
            initServiceListener(context, env);
            configured = true;
            
        }
        catch (NamingException ne)
        {
            throw new SMCException((short) 5000, 
                "Unable to configure the directory eventing system", ne);
        }
        finally
        {
            if (!configured)
            {
                closeEventContext();
            }
        }
    }

}
