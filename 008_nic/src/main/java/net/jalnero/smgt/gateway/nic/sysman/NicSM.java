/*
 * Acts as the one shared holder of the management-interface servants for the NIC host, its
 * resolvers and its hosted agents, and registers or unregisters them with System Management
 * whenever that layer is installed. The two-argument getInstance must run first: it builds the
 * host servant, initializes System Management with the ORB and registers the host servant.
 * Resolvers and agents sit in name-keyed maps, where adding reuses any servant already stored
 * under that name and removing unregisters before dropping the entry. A separate map keeps the
 * data source names of each resolver, which the resolver servants read for their statistics. Traps
 * are sent through the host servant, and System Management failures are logged rather than thrown.
 */
package net.jalnero.smgt.gateway.nic.sysman;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Properties;

import net.jalnero.smgt.gateway.nic.agent.HostedAgent;
import net.jalnero.smgt.gateway.nic.engine.ResolutionEngine;
import net.jalnero.smgt.gateway.nic.host.CorbaORBAccessor;
import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.sysman.agent.tc.EnumJuniSdxTrapAction;
import net.jalnero.smgt.sysman.agent.tc.EnumJuniSdxTrapID;
import net.jalnero.smgt.sysman.agent.tc.EnumJuniSdxTrapSeverity;
import net.jalnero.smgt.sysman.infr.SystemManagementException;
import net.jalnero.smgt.sysman.infr.SystemManagementUtil;
import net.jalnero.smgt.sysman.mi.MINotificationImpl;

import org.omg.PortableServer.Servant;

public class NicSM
{
    /**
     * These writers are shared with other classes in the package; NicResolverMIData logs through
     * debug and err.
     */
    protected static LogWriter err = LogWriter.getLogWriter("NicSM", (byte) 50);
    protected static LogWriter info = LogWriter.getLogWriter("NicSM", (byte) 20);
    protected static LogWriter debug = LogWriter.getLogWriter("NicSM", (byte) 10);
    
    /**
     * Set once, by the first call to getInstance(int, Properties), and never reset.
     */
    private static NicSM nicSM = null;
    
    /**
     * Created in the constructor; both trap methods send their notifications against this servant.
     */
    private NicHostMIData nicHostPoa;
    /**
     * Resolver name to its NicResolverMIData servant.
     */
    private HashMap nicResolvers;
    /**
     * Agent name, as returned by HostedAgent.getName(), to its NicAgentMIData servant.
     */
    private HashMap nicAgents;

    // map resolver name to list of data sources
    private HashMap resolverDataSourceMap;

    /**
     * heapLimit and props are only used on the first call; later calls ignore them and return the
     * existing instance.
     */
    public static synchronized NicSM getInstance(int heapLimit, Properties props) {
        if(nicSM==null)
            nicSM = new NicSM(heapLimit, props);
        return nicSM;
    }
    
    /**
     * Not synchronized; before the two-argument form has run, it logs an error and returns null.
     */
    public static NicSM getInstance() {
        if(nicSM==null)
            err.println("Incorrect use of getInstance() method. You need to call " +
                 		 "getInstance(int heapLimit, Properties props) first to create the singleton.");
        return nicSM;
    }
    
    /**
     * Unregisters every component at once with System Management, but leaves the local resolver
     * and agent maps as they are.
     */
    public void unregisterAll() {
        if (SystemManagementUtil.smInstalled()) {
            try {
            	if(debug.isActive())
            		debug.println("About to unregister all sysman components.");
                SystemManagementUtil.unregisterAll();
                if(debug.isActive())
                    debug.println("UnregisterAll with Sysman completed.");
            }
            catch (Throwable ex) {
                err.println("Failed to unregister with System Management due to "
                            + ex);
            }
        } else {
        	if(debug.isActive())
        		debug.println("System Management not installed: unRegisterAll");
        }
    }

    public NicHostMIData getNicHostMI() {
        return nicHostPoa;
    }

    public synchronized void addNicResolver(String resolver, ResolutionEngine engine)
    {
        // A servant already stored under this name is kept, so a second call with another engine
        // keeps the first engine; the servant is registered again either way.
        NicResolverMIData nicResolverPoa = (NicResolverMIData)nicResolvers.get(resolver);
        if (nicResolverPoa==null)
            nicResolverPoa = new NicResolverMIData(resolver, engine);
        nicResolvers.put(resolver, nicResolverPoa);
        register(nicResolverPoa, resolver);
        if(debug.isActive())
        	debug.println ("Added nic resolver: " + resolver);
    }
    
    public synchronized void removeNicResolver(String resolver) {
        // Unregistration comes before the map entry is dropped, so the servant is still looked up
        // from the map.
        unregister((NicResolverMIData)nicResolvers.get(resolver), resolver);
        nicResolvers.remove(resolver);
        if(debug.isActive()) {
        	debug.println ("Removed nic resolver: " + resolver);
        }
    }
    
    /**
     * Unknown names raise a RuntimeException instead of returning null.
     */
    public NicResolverMIData getNicResolver(String resolver) {
    	NicResolverMIData nrMI = (NicResolverMIData)nicResolvers.get(resolver);
    	if(nrMI==null)
    		throw new RuntimeException("Invalid resolver name " + resolver);
        return nrMI;
    }
    
    public synchronized void addNicAgent(HostedAgent agent)
    {
        // Same reuse rule as addNicResolver: an agent with a name already present keeps its
        // earlier servant.
        NicAgentMIData nicAgentPoa = (NicAgentMIData)nicAgents.get(agent.getName());
        if (nicAgentPoa==null)
            nicAgentPoa = new NicAgentMIData(agent);
        nicAgents.put(agent.getName(), nicAgentPoa);
        register(nicAgentPoa, agent.getName());
        if(debug.isActive())
        	debug.println ("Added nic agent: " + agent.getName());
    }
    
    public synchronized void removeNicAgent(String agent) {
        // As with resolvers, the servant is unregistered first and then dropped from the map.
        unregister((NicAgentMIData)nicAgents.get(agent), agent);
        nicAgents.remove(agent);
        if(debug.isActive())
        	debug.println ("Removed nic agent: " + agent);
    }

    /**
     * Throws a RuntimeException for an unknown agent name.
     */
    public NicAgentMIData getNicAgent(String agent) {
        NicAgentMIData naMI = (NicAgentMIData)nicAgents.get(agent);
        if(naMI==null)
            throw new RuntimeException("Invalid agent name " + agent);
        return naMI;
    }



    //=== Methods to keep a cache of the mapping between resolvers and data sources.
    /**
     * Used to update the data sources for a set of resolvers.
     * @param oper true for adding a new data source, false for removing the data source
     */
    public void updateResolverDataSourceMap(HashSet resolvers, String source, boolean oper)
    {
	// Each element's toString() is taken as the resolver name; every single update locks on its
	// own, so the batch as a whole is not atomic.
	Iterator it = resolvers.iterator();
	while(it.hasNext()) {
	    Object resolver = it.next();
	    updateResolverDataSourceMap(resolver.toString(), source, oper);
	}
    }

    /**
     * Used to update the data sources for a single resolvers.
     * @param oper true for adding a new data source, false for removing the data source
     */
    public synchronized void updateResolverDataSourceMap(String resolver, String source, boolean oper)
    {
	// Holds the data source names of one resolver, with no duplicates kept.
	ArrayList dataSources = (ArrayList)resolverDataSourceMap.get(resolver);

	// 'map' has data sources for this resolver
	if (dataSources != null) {
	    // Example: adding "A" twice to resolver R leaves [A]; removing "A" then leaves an empty
	    // list in the map, and removing from a resolver with no list does nothing.
	    if (oper) {
		// only add when it doesn't exist already
		if(!dataSources.contains(source))
		    dataSources.add(source);
	    }
	    else {
		// only remove when it does exist already
		if(dataSources.contains(source))
		    dataSources.remove(source);
	    }
	}
	else {
	    // there have not been any data souces added yet
	    if (oper) {
		// A list is only created on an add, so a removal never puts a new entry in the map.
		dataSources = new ArrayList();
		dataSources.add(source);

		//update the map with new values
		resolverDataSourceMap.put(resolver, dataSources);
	    }
	}
	
	// When a removal names a resolver with no list, this logs the list as null.
	if(debug.isActive())
	    debug.println(resolver + " has data sources: " + dataSources);
    }

	/**
	 * getResolverDataSourceSize
	 * returns the current number of data sources for the resolver
	 * @param resolver String
	 * @return int
	 */
	public synchronized int getResolverDataSourceSize(String resolver)
	{
		// Unknown resolvers and empty lists both give 0.
		ArrayList dataSources = (ArrayList) resolverDataSourceMap.get(resolver);

		// 'map' has data sources for this resolver
		if ((dataSources != null) && !dataSources.isEmpty())
		    return dataSources.size();
		else
		    return 0;
	
	}
	
	/**
	 * Send a trap that the NIC Host is misconfigured.
	 * @param excep provides the exception that is the cause of the trap.
	 */
	public void sendNicHostMisconfiguredTrap(String excep)
	{
		// check to see if the MANAGEMENT layer is valid
		if (SystemManagementUtil.smInstalled()) {
			// Any failure is caught and logged as an error, never thrown to the caller.
			try {

				// trap text
				String trapText =
					"INFORMATION:"
						+ "NIC Host"
						+ ":"
						+ "The NIC Host failed to start"
						+ "due to misconfiguration."
						+ ":"
						+ "RAISE";

				// The exception text passed in goes along as the notification's extra argument,
				// next to the fixed trap text.
				MINotificationImpl notification =
					new MINotificationImpl(
						EnumJuniSdxTrapID.NICHOST_MISCONFIGURED_TRAP,
						EnumJuniSdxTrapSeverity.INFORMATION,
						EnumJuniSdxTrapAction.RAISE,
						trapText,
						excep);

				// The trap is issued on behalf of the host servant registered in the constructor.
				SystemManagementUtil.notify(nicHostPoa, notification);
				if(debug.isActive())
				    debug.println("SendNicHostMisconfiguredTrap successful.");
			} catch (Throwable e) {
				err.println(
					"SendNicHostMisconfiguredTrap:notify() failed due to "
						+ e.getMessage());
			}
		} else if(debug.isActive())
				debug.println(
					"System Management not installed: "
						+ "sendNicHostMisconfiguredTrap");
	}

	/**
	 * Send a trap when the NicHost's redundancy state changes state.
	 */

	public void sendNicHostRedundSwitchedTrap() {
		// when called, automatically get the redundancy status
		String nicHostStatus =
			Integer.toString(nicHostPoa.redundancyStatus());

		// redundancyStatus() has already been read above, so the host servant is queried even when
		// System Management is not installed.
		if (SystemManagementUtil.smInstalled()) {
			try {
				// build trap text
				String trapText =
					"INFORMATION:"
						+ "NIC Host"
						+ ":"
						+ "The redundancy state of the Nic Host has"
						+ "switched to "
						+ nicHostStatus
						+ "."
						+ ":"
						+ "RAISE.";

				// The numeric redundancy status is both placed in the trap text and passed as the
				// extra argument.
				MINotificationImpl notification =
					new MINotificationImpl(
						EnumJuniSdxTrapID.NICHOST_REDUNDSTATE_SWITCHED_TRAP,
						EnumJuniSdxTrapSeverity.INFORMATION,
						EnumJuniSdxTrapAction.RAISE,
						trapText,
						nicHostStatus);

				SystemManagementUtil.notify(nicHostPoa, notification);
				if(debug.isActive())
				    debug.println(
					"SendNicHostRedundSwitchedTrap successful,: NIC Host"
						+ "switched its redundancy state to "
						+ nicHostStatus);

			} catch (Throwable e) {
				// Failures are only logged; the caller is never told that the trap was not sent.
				err.println(
					"sendNicHostRedundSwitchedTrap:notify() failed due to "
						+ e.getMessage());
			}

		} else
			debug.println(
				"System Management not installed: sendNicHostRedundSwitchedTrap");
	}
    
	//=== Methods to perform system management operations
    final private void register(Servant s, String servantName) {
        // Without System Management, registration is skipped, and the servant still stays in the
        // caller's map.
        if (SystemManagementUtil.smInstalled()) {
            try {
            	if(debug.isActive())
            		debug.println("Registering " + servantName + " with System Management");
                SystemManagementUtil.register(s);
            }
            catch (SystemManagementException sme) {
                // Both catch branches log the same message, so a failed registration never reaches
                // addNicResolver, addNicAgent or the constructor.
                err.println("Failed to register " + servantName + " with System Management: " + sme);
            }
            catch (Throwable e) {
                err.println("Failed to register " + servantName + " with System Management: " + e);
            }
        } else if(debug.isActive())
        	debug.println("System Management not installed: register " + servantName);
    }
    
    final private void unregister(Servant s, String servantName) {
        if (SystemManagementUtil.smInstalled()) {
            try {
            	// Unlike the other debug messages, this one is printed without first checking
            	// debug.isActive().
            	debug.println("Unregistering " + servantName + " with System Management.");
                SystemManagementUtil.unregister(s);
            }
            catch (SystemManagementException sme){
                err.println("Error when unregistering " + servantName + " from SystemManagement: " + sme);
            }
            catch (Throwable e) {
                err.println("Failed to unregister with System Management: " + e);
            }
        } else if(debug.isActive())
        	debug.println("System Management not installed: unRegister " + servantName);
    }


    /**
     * Called from the constructor before anything else, so the data source map exists even when
     * System Management is absent.
     */
    final private void initResolverDataSourceMap()
    {
	resolverDataSourceMap = new HashMap();
    }

    private NicSM(int heapLimit, Properties props)
    {
        this.initResolverDataSourceMap();

        // The host servant and both maps are created whether or not System Management is
        // installed, so the add and get methods work either way.
        this.nicHostPoa = new NicHostMIData(heapLimit);
        this.nicResolvers = new HashMap();
        this.nicAgents = new HashMap();
        if (SystemManagementUtil.smInstalled()) {
        	try {
        		// Initialization uses the ORB from CorbaORBAccessor and the properties given to
        		// getInstance.
        		SystemManagementUtil.initialize(CorbaORBAccessor.getORB(), "NIC", props);
        		if(debug.isActive())
        		    debug.println("Successfully initialized system management agent.");
        	}
        	catch (SystemManagementException sme) {
        		err.println("Failed to initialize SystemManagement due to " + sme);
        	}
        	catch (Throwable e) {
        		err.println("Failed to initialize SystemManagement due to " + e);
        	}
            // This call sits outside the try, so the host servant is still registered when
            // initialize has failed; register logs any error itself.
            this.register(nicHostPoa, "NicHostPoa");            
        } else if(debug.isActive())
        	debug.println("System Management not installed: constructor.");     
    }
}
