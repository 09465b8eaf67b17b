/*
 * Runs on a daemon thread to re-evaluate interface classification after a classifier entry for a
 * router is added, changed or removed. For each registered router whose short name matches, or
 * every router when no name is given, it removes that router's entry from the classifier,
 * reclassifies each service activation point and collects those whose default policy group must be
 * reapplied. Only after every router is scanned are the collected interfaces reapplied. Removals
 * only produce a warning, and the elapsed time goes to the engine management object when one was
 * supplied.
 */
package net.jalnero.smgt.sae.policy.listener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.sae.classify.InterfaceClassifier;
import net.jalnero.smgt.sae.policy.sysman.PolicyEngineMIImpl;
import net.jalnero.smgt.sae.router.RouterDriverException;
import net.jalnero.smgt.sae.router.RouterRegistry;
import net.jalnero.smgt.sae.router.RouterSettings;
import net.jalnero.smgt.sae.router.ServiceActivationPoint;
import net.jalnero.smgt.sae.util.SSG_Exception;

public class ClassifierChangeNotifier extends Thread
{
	
	static private LogWriter debugLog = LogWriter.getLogWriter("Policy.ClassifierChangeNotifier", (byte) 10);
	static private LogWriter warnLog = LogWriter.getLogWriter("Policy.ClassifierChangeNotifier", (byte) 50);
	
	/**
	 * Values 0, 1 and 2 are only compared with == against action, and ACTION_REMOVED is the only
	 * value handled differently.
	 */
	public static final int ACTION_ADDED = 0;
	public static final int ACTION_REMOVED = ACTION_ADDED + 1;
	public static final int ACTION_CHANGED = ACTION_REMOVED + 1;
	
	private InterfaceClassifier classifier;
	private int action;
	private String routerName;
    /**
     * When true, an interface whose policy group is unchanged is still reapplied; only the
     * five-argument constructor can set it.
     */
    boolean forceReapply;
    private PolicyEngineMIImpl engineMI;
	    
    /**
     * Pairs an affected interface with the classification computed for it; reapplying asks that
     * interface's router driver to update its provisioning objects with a fresh RouterSettings.
     */
    class InterfaceReapplier
    {
        private ServiceActivationPoint point;
        private boolean hasDefaultPolicy;
        private String policyGroupName;
        
        void reapply()
        {
    		try
    		{
    			// A failure is logged for this interface only, so the loop in
    			// notifyAffectedRouters goes on with the rest.
    			point.getRouterDriver().updateProvisioningObjects(point, new RouterSettings());
    		}
    		catch (SSG_Exception ex)
    		{
    			warnLog.println("Failed to reapply default policies to interface "
    				+ point.getICC().getInterfaceName() + '@' + point.getICC().getVirtualRouterName() 
    				+ ": " + ex);
    		}
        }
        
        InterfaceReapplier(ServiceActivationPoint point, String policyGroupName, boolean hasDefaultPolicy)
        {
            this.point = point;
            this.hasDefaultPolicy = hasDefaultPolicy;        
            this.policyGroupName = policyGroupName;
        }
    }
    
	/**
	 * An interface is collected when it gains or loses a default policy group or its group
	 * differs. Example: default set on "gold" and classifier returns "silver" is collected;
	 * returns "gold" only with forceReapply; no default set and null result is skipped. A null
	 * result with a default set matches the second clause, so the third never calls equals on
	 * null.
	 */
	private final void collectAffectedInterfaces(List list, List interfaces)
	{
        for (Iterator it = interfaces.iterator(); it.hasNext(); )
        {
        	try
        	{
        		ServiceActivationPoint point = (ServiceActivationPoint)it.next();
        		boolean hasDefaultPolicy = false;
        		if (point.getDefaultProvisioningSet() != null)
        		{
        			hasDefaultPolicy = true;
        		}
        		
        		// A classifier exception skips only this interface; the others are still checked.
        		String pgName = classifier.classify(point.getICC());
        		if ((!hasDefaultPolicy && pgName != null) ||
        			(hasDefaultPolicy && pgName == null) ||
        			(hasDefaultPolicy && (forceReapply || !pgName.equals(point.getDefaultProvisioningSet().getPolicyGroupName()))))
        		{
                    list.add(new InterfaceReapplier(point, pgName, hasDefaultPolicy));
        		}        	
        	}
        	catch (SSG_Exception ex)
        	{
                warnLog.println("Caught an SSG_Exception from the classifier object:" + ex);
        	}
        }

	}

	
	/**
	 * Runs in two phases: every matching router is scanned and its affected interfaces gathered
	 * into one list, then all of them are reapplied in sequence on this thread.
	 */
	private final void notifyAffectedRouters()
	{
        ArrayList interfaces = new ArrayList();
        for (Iterator it = RouterRegistry.getInstance().getRouterNames().iterator(); it.hasNext(); )
        {
            String vr = (String)it.next();
            // the short name is the part after '@'
            String shortName = vr.substring(vr.indexOf("@") + 1);

            // Example: "default@r1" gives "r1"; a name without '@' has indexOf -1, so the whole
            // name is kept. Matching ignores case, and a null routerName matches every router.
            if (routerName == null || shortName.equalsIgnoreCase(routerName))
            {
                // A removal changes neither the classifier nor any interface of the router.
                if (action == ACTION_REMOVED)
                {
                    warnLog.println("Router " + shortName + " was deleted. All future managed " +
                        "Interfaces on " + vr + " will be affected. Event ignored.");
                    
                }
                else
                {
                    // remove the entry for this vr 
                    classifier.removeRouter(vr);
            		try
            		{
            		    // A failed driver lookup is logged at debug level and only that router is
            		    // skipped.
            		    collectAffectedInterfaces(interfaces, RouterRegistry.getInstance().getDriver(vr).getAllSAPs());
            		}
            		catch (RouterDriverException rde)
            		{
            			if (debugLog.isActive()) debugLog.println("Could not get router driver: " + rde);
            		}          
                }
            }
        }

        // notify the interfaces
        if (debugLog.isActive()) debugLog.println("Number of interfaces affected by classifier for router " + 
            routerName + " = " + interfaces.size());
        
        for (Iterator it = interfaces.iterator(); it.hasNext(); )
        {
            InterfaceReapplier ifa = (InterfaceReapplier)it.next();
            ifa.reapply();
        }
	}
	
    public void run()
    {
        // Naming the thread makes its work recognisable in logs and thread dumps.
        setName("ClassifierChangeNotifier");
        long lStart = System.currentTimeMillis();
        notifyAffectedRouters();
        if (engineMI != null)
        {
            // The elapsed time covers both collecting and reapplying.
            engineMI.reportICModTime(System.currentTimeMillis() - lStart);
        }
    }

    private final void resetForceReapply()
    {
        forceReapply = false;
    }
	protected ClassifierChangeNotifier(PolicyEngineMIImpl engineMI, InterfaceClassifier classifier, String routerName, int action)
    {
        resetForceReapply();
		// A daemon thread does not keep the JVM alive while reapplying.
		setDaemon(true);
		this.routerName = routerName;
		this.classifier = classifier;
		this.action = action;
		this.engineMI = engineMI;
	}
    
	/**
	 * The only constructor that sets forceReapply; it overwrites the false value the delegated
	 * constructor puts in place.
	 */
	protected ClassifierChangeNotifier(PolicyEngineMIImpl engineMI, InterfaceClassifier classifier, String routerName, int action, boolean forceReapply)
    {
        this(engineMI, classifier, routerName, action);
        this.forceReapply = forceReapply;
    }
	
	/**
	 * Passing a null router name makes notifyAffectedRouters examine every registered router.
	 */
	public ClassifierChangeNotifier(PolicyEngineMIImpl engineMI, InterfaceClassifier classifier, int action)
	{
		this(engineMI, classifier, null, action);
	}
	
}
