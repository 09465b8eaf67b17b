package net.jalnero.smgt.gateway.nic.sysman;

import java.util.HashMap;
import java.util.Map;

import net.jalnero.smgt.gateway.nic.StatisticsData;
import net.jalnero.smgt.gateway.nic.engine.ResolutionEngine;
import net.jalnero.smgt.gateway.nic.exception.NicException;
import net.jalnero.smgt.gateway.nic.host.NicHost;
import net.jalnero.smgt.sysman.mi.NicResolverMIPOA;

/**
 * Management servant for one resolver. The name and engine are fixed when it is built, and each
 * statistic is read live on every call.
 */
public class NicResolverMIData extends NicResolverMIPOA {
    private String        name;
    private ResolutionEngine       engine;
    private NicHost       nicHost;
    
    /**
     * Get the class name.
     */
    public String getClassName() { return "NicResolver"; }
    
    /**
     * Get the resolver name.
     */
    public String name() { return name; } 
    
    /**
     * Get the number of nic host objects the resolver needs to perform
     * resolution upon as part of its last resolution.
     */
    public int numberOfExpandedEdges() { 
    	int result = engine.getNumOfExpandedEdges();
    	NicSM.debug.println("NicResolver " + name + ": numberOfExpandedEdges = " + result);
    	return result;
    }
    
    /**
     * Get the number of nic host objects in the resolvers cache.
     */
    public int resolverSize() { 
    	try {
    		int result = nicHost.getResolverSize(name);
    	    NicSM.debug.println("NicResolver " + name + ": resolverSize = " + result);
    		return result;
    	} catch (NicException e) {
    		NicSM.err.println("NicResolverMIData: unable to get resolver size due to" + e.getMessage());
    		// A lookup failure is logged and reported as 0, so callers cannot tell an error from
    		// an empty cache.
    		return 0;
    	}
    }

    /**
     * Get the number of data sources the resolver is listening to.
     */
    public int numberOfDataSources() {
        // Relies on the NicSM singleton already existing. Before that, getInstance() returns null
        // here.
        return NicSM.getInstance().getResolverDataSourceSize(name);
    }

    public StatisticsData getStatistics()     
    {
        // Keys are display labels and values are decimal strings, for example "Resolver Size" ->
        // "12".
        Map stats = new HashMap();
        stats.put("Number of Data Sources",String.valueOf(numberOfDataSources()));
        stats.put("Resolver Size",String.valueOf(resolverSize()));
        stats.put("Number of Expanded Edges", String.valueOf(numberOfExpandedEdges()));
        StatisticsData sd =  new StatisticsData(stats);
        sd.setComponentName(name);
        return sd;
    }

    /**
     * Constructor
     * @param resolverName
     * @param resolverEngine
     */
    public NicResolverMIData(String resolverName, ResolutionEngine resolverEngine)
    {
        name   = resolverName;
        engine = resolverEngine;
        // The host singleton is captured once. Later calls reuse this reference.
        nicHost = NicHost.getInstance();
        NicSM.debug.println("NicResolverMIData for " + name + " instanciated.");
    }
}
