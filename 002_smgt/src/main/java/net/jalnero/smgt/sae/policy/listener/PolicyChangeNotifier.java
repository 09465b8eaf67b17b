/*
 * Propagates a policy group change, or a refresh, to the interfaces and services that use it, on a
 * daemon thread. run first walks the registered routers, optionally limited by vrFilter, and
 * reapplies default policies on each interface whose default provisioning set names the group, or
 * on every managed interface when no group is given. Except for a refresh it then walks the loaded
 * services and reactivates subscriptions of those whose policyGroupRef at some location names the
 * group. Deletions only log warnings on both paths, and the elapsed time goes to the engine
 * management object when one was given.
 */
package net.jalnero.smgt.sae.policy.listener;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.policy.om.util.AbsoluteIdUtil;
import net.jalnero.smgt.policy.po.ProvisioningSet;
import net.jalnero.smgt.sae.accessmgr.AccessManager;
import net.jalnero.smgt.sae.policy.sysman.PolicyEngineMIImpl;
import net.jalnero.smgt.sae.router.InterfaceClassificationContext;
import net.jalnero.smgt.sae.router.RouterDriver;
import net.jalnero.smgt.sae.router.RouterDriverException;
import net.jalnero.smgt.sae.router.RouterRegistry;
import net.jalnero.smgt.sae.router.RouterSettings;
import net.jalnero.smgt.sae.router.ServiceActivationPoint;
import net.jalnero.smgt.sae.service.Service;
import net.jalnero.smgt.sae.service.ServiceManager;
import net.jalnero.smgt.sae.util.SSG_Exception;

public class PolicyChangeNotifier extends Thread
{

    static private LogWriter debugLog = LogWriter.getLogWriter("Policy.PolicyChangeNotifier",
            (byte) 10);
    public static LogWriter warnLog = LogWriter.getLogWriter("Policy.PolicyChangeNotifier",
            (byte) 50);

    /**
     * DELETED only logs; CHANGED reapplies interfaces and reactivates services; REFRESH reapplies
     * interfaces and skips services.
     */
    protected static final int ACTION_DELETED = 1;
    protected static final int ACTION_CHANGED = 2;
    protected static final int ACTION_REFRESH = 3;

    /**
     * Null for a refresh, which makes every managed interface count as affected.
     */
    private String policyGroupName;
    private int action;
    private PolicyEngineMIImpl engineMI;
    // names of the routers to notify; null means all routers
    private List vrFilter;

    // notify all interfaces for the specified PG change
    private final void notifyInterfaces()
    {
        for (Iterator routers = RouterRegistry.getInstance().getRouterNames().iterator(); routers
                .hasNext();)
        {
            try
            {
                // The iterator advances before getDriver can throw, so a failing router is skipped
                // and the loop goes on with the next name.
                RouterDriver driver = RouterRegistry.getInstance().getDriver(
                        (String) routers.next());
                // The filter is tested against the driver's own router name with List.contains, so
                // matching is exact and case-sensitive, unlike the policy group comparison.
                if (vrFilter == null || vrFilter.contains(driver.getRouterName()))
                {
                    // conduct a lookup directly for each virtual router
                    for (Iterator it = driver.getAllSAPs().iterator(); it.hasNext();)
                    {
                        ServiceActivationPoint point = (ServiceActivationPoint) it.next();
                        if (isAffectedInterface(point))
                        {
                            if (debugLog.isActive())
                                debugLog.println("About to notify interface "
                                        + point.getICC().getInterfaceName()
                                        + " about changes in policy group " + policyGroupName + '.');
                            notifyInterface(point);
                        }
                    }
                }
            }
            catch (RouterDriverException rde)
            {
                if (debugLog.isActive())
                    debugLog.println("Could not get router driver: " + rde);
            }
        }
    }

    /**
     * Example: an interface on group "Gold" is affected by a change to "gold" because case is
     * ignored. An interface without a default provisioning set is never affected, not even on a
     * refresh.
     */
    private final boolean isAffectedInterface(ServiceActivationPoint point)
    {
        ProvisioningSet ps = point.getDefaultProvisioningSet();
        if (ps != null)
        {
            String pgName = ps.getPolicyGroupName();
            if (policyGroupName == null || pgName.equalsIgnoreCase(policyGroupName))
            {
                return true;
            }
            if (debugLog.isActive())
                debugLog.println("Interface "
                        + point.getICC().getInterfaceName()
                        + " was not affected since it is using policy group "
                        + point.getDefaultProvisioningSet().getPolicyGroupName());
        }
        else
        {
            if (debugLog.isActive())
                debugLog.println("Interface " + point.getICC().getInterfaceName()
                        + " is not managed.");
        }
        return false;
    }

    /**
     * For each loaded service, checks its locations until one has a policyGroupRef naming the
     * group, then notifies that service once.
     */
    private final void notifyServices()
    {
        // fetch the entry set iterator
        Iterator it = ServiceManager.getLoadedServiceManager().serviceEntryIterator();
        // affected counts notified services, while checked counts locations that carry a
        // policyGroupRef, so checked can exceed the number of services.
        int affected = 0;
        int checked = 0;
        while (it.hasNext())
        {
            Map.Entry entry = (Map.Entry) it.next();

            String serviceName = (String) entry.getKey();
            Service service = (Service) entry.getValue();

            boolean isAffected = false;
            // we stop at the first location that is affected
            for (Iterator locs = service.getServiceLocationIterator(); locs.hasNext() && !isAffected;)
            {
                String location = (String) locs.next();
                // obtain the location paramater value
                String ref = (String) service.getField("policyGroupRef", location, false);
                if (ref != null)
                {
                    checked++;
                    // trim the spaces so that the string representation is
                    // clean
                    ref = AbsoluteIdUtil.trimSpaces(ref);

                    // Requires a non-null group name; run calls notifyServices only for actions
                    // other than refresh, and the refresh constructor is the one that leaves the
                    // name null.
                    if (policyGroupName.equalsIgnoreCase(ref))
                    {
                        isAffected = true;
                    }
                }
            }

            // An SSG_Exception from one service is logged and the remaining services are still
            // processed.
            try
            {
                if (isAffected)
                {
                    affected++;
                    if (debugLog.isActive())
                        debugLog.println("Notifying service " + serviceName
                                + " about changes in policy group " + policyGroupName);
                    notifyService(service);
                }
            }
            catch (SSG_Exception ssge)
            {
                warnLog.println("Failed to reactivate subscriptions for service " + serviceName
                        + " due to " + ssge);
            }
        }
        if (debugLog.isActive())
            debugLog.println("Number of services notified about changes in policy group "
                    + policyGroupName + '=' + affected + " (checked " + checked + " services).");
    }

    /**
     * A deletion only warns; a change or refresh reapplies the interface's default policies.
     */
    private final void notifyInterface(ServiceActivationPoint point)
    {
        InterfaceClassificationContext icc = point.getICC();
        if (action == ACTION_DELETED)
        {
            warnLog.println("Policy group " + policyGroupName + " used by interface "
                    + icc.getInterfaceName() + '@' + icc.getVirtualRouterName() + " was deleted.");
        }
        else
        {
            try
            {
                // The router driver recomputes the provisioning objects for this interface from a
                // fresh RouterSettings; a failure is logged and the caller's loop continues.
                point.getRouterDriver().updateProvisioningObjects(point, new RouterSettings());
            }
            catch (SSG_Exception ex)
            {
                warnLog.println("Failed to reapply default policies to interface "
                        + icc.getInterfaceName() + '@' + icc.getVirtualRouterName() + ": " + ex);
            }
        }
    }

    /**
     * Reached only for CHANGED or DELETED, since run skips services on a refresh, so the else
     * branch handles deletion.
     */
    private final void notifyService(Service ser) throws SSG_Exception
    {
        String serviceName = ser.getName();
        if (action == ACTION_CHANGED)
        {
            AccessManager.getAccessManager().updateService(serviceName, null, false, true);

            if (debugLog.isActive())
                debugLog.println("Successfully reactivated subscriptions for service " + serviceName
                        + " using policy group " + policyGroupName);
        }
        else
        {
            warnLog.println("Policy group " + policyGroupName + " used by service " + serviceName
                    + " was deleted.");
        }
    }

    public void run()
    {
        setName("PolicyChangeNotifier");
        long lStart = System.currentTimeMillis();
        if (debugLog.isActive())
        {
            StringBuffer logMessage = new StringBuffer();
            logMessage.append("Notifying all interfaces");
            if (vrFilter != null)
            {
                logMessage.append(" on vrs ").append(vrFilter);
            }
            logMessage.append(" about default policies changes (action=").append(action).append(
                    ")");
            if (policyGroupName != null)
            {
                logMessage.append(" for policy group ").append(policyGroupName);
            }
            debugLog.println(logMessage.toString());
        }
        // Interfaces are handled before services, and both run in sequence on this thread.
        notifyInterfaces();
        // services should be notified only if this is a policy group
        // modification notification. 
        if (action != ACTION_REFRESH)
        {
            notifyServices();
        }        
        if (engineMI != null)
        {
            // The reported time covers interfaces and, unless refreshing, services.
            engineMI.reportPGModTime(System.currentTimeMillis() - lStart);
        }
        if (debugLog.isActive())
        {
            debugLog.println("Policy change notification is done. Took "
                    + (System.currentTimeMillis() - lStart) + " milliseconds.");
        }

    }

    /**
     * A daemon thread does not keep the JVM alive during notification.
     */
    protected PolicyChangeNotifier(PolicyEngineMIImpl engineMI, String policyGroupName, int action)
    {
        setDaemon(true);
        this.policyGroupName = policyGroupName;
        this.action = action;
        this.engineMI = engineMI;
    }

    /**
     * A refresh for the listed routers, or all routers when the list is null; with no group name
     * every managed interface is reapplied, and with no engine no time is reported.
     */
    public PolicyChangeNotifier(List vrFilter)
    {
        this(null, null, ACTION_REFRESH);
        this.vrFilter = vrFilter;
    }

}
