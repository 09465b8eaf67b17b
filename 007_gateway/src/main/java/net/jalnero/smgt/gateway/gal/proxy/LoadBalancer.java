package net.jalnero.smgt.gateway.gal.proxy;

import java.util.List;
import java.util.Properties;

import net.jalnero.smgt.gateway.nic.NicRequest;
import net.jalnero.smgt.gateway.nic.QueryResolver;
import net.jalnero.smgt.lib.logging.LogWriter;

/**
 * Load balancer for NIC servers. This class returns the next
 * available server from a list of NIC servers using the
 * configured replication strategy. It also tracks failing
 * servers and, based on that information, decides what
 * servers should be tried next.
 */
public class LoadBalancer {
	
	/**
	 * Algorithm names are matched case-insensitively by createAlgorithm.
	 */
	public final static String ROUND_ROBIN="roundRobin";
	
	public final static String RANDOM_PICK="randomPick";
	
	public final static String PRIORITY_LIST="priorityList";
	
	/**
	 * Error logger instance.
	 */
	protected static LogWriter error = 
        LogWriter.getLogWriter("ProxyLoadBalancer", (byte) 50);
    
    /**
     * Debug logger instance.
     */
    protected static LogWriter debug = 
        LogWriter.getLogWriter("ProxyLoadBalancer", (byte) 10);
    
    /**
     * Info logger instance.
     */
    protected static LogWriter info = 
        LogWriter.getLogWriter("ProxyLoadBalancer", (byte) 20);
    
    private ReplicationStrategy curAlgorithm;
    
    private String curAlgName;
	
	/**
	 * Intializes the load balancer.
	 */
	public void init(){
	}
	
	/**
	 * Gets the next available host.
	 * @param triedHosts hosts that have been tried so far.
	 * @return next available host.
	 */
	public String getNextHost(List triedHosts){
		return curAlgorithm.getNextHost(triedHosts);
	}
	
	/**
	 * Sets new load balancing algorithm.
	 * @param hosts new hosts.
	 * @param algName new algorithm name.
	 * @param props new properties
	 */
	public void setAlgorithm(List hosts,
			String algName,
			Properties props){
		// The same algorithm name, ignoring case, keeps the current instance and only updates
		// hosts and properties. A different name builds a new strategy that takes over the old
		// one's available and blacklisted hosts.
		if(curAlgName.equalsIgnoreCase(algName)){
			curAlgorithm.updateConfig(props, hosts);
		}else{
			createAlgorithm(hosts, algName, props, curAlgorithm);
		}
	}
	
	/**
	 * Creates a particular load balancing algorithm for
	 * load balancer.
	 * @param hosts list of NIC server namespaces.
	 * @param algorithmName replication algorithm name.
	 * @param props replication properties.
	 * @param old old algorithm instance, if switching algorithms.
	 */
	private final void createAlgorithm(List hosts,
			String algorithmName,
			Properties props,
			ReplicationStrategy old){
		if(algorithmName.equalsIgnoreCase(ROUND_ROBIN)){
			curAlgorithm=new RoundRobinReplication(hosts, props, old);
			curAlgName=ROUND_ROBIN;
		}else if(algorithmName.equalsIgnoreCase(RANDOM_PICK)){
			curAlgorithm=new RandomReplication(hosts,
					props, old);
			curAlgName=RANDOM_PICK;
		}else if(algorithmName.equalsIgnoreCase(PRIORITY_LIST)){
			curAlgorithm=
				new PriorityReplication(hosts, props, old);
			curAlgName=PRIORITY_LIST;
		}else{
			// Unknown names are logged and fall back to round robin, so curAlgorithm is never left
			// unset.
			error.println("Unknown NIC replication strategy " +
					"algorithm is provided.  Will use the round" +
					" robin strategy.");
			curAlgorithm=
				new RoundRobinReplication(hosts, props, old);
			curAlgName=ROUND_ROBIN;
		}
	}
	
	/**
	 * This method will set remove the corresponding host from the list
	 * of configured host map \ host list.
	 * @param host host to remove.
	 */
	public void removeHost(String host){
		curAlgorithm.removeHost(host);
	}
	
	/**
	 * Adds a host to the list of available hosts.
	 * @param host host to add to host list map if it is configured.
	 */
	public synchronized void addHost(String host){
		curAlgorithm.addHost(host);
	}
	
	/**
	 * This method will report that specified host is down.
	 * if this is going to be done consequently, for host the
	 * number of retries specified upon construction, the
	 * host will not be tried for load balancing the calls 
	 * until a certain time passes.
	 * @param host host name to set as down.
	 */
	public void reportHostDown(String host,
			QueryResolver resolver,
			NicRequest dummyReq){
		curAlgorithm.reportHostDown(host, resolver, dummyReq);
	}
	
	/**
	 * This method will report that a host is availiable.
	 * Its failure count is reset, so it will be treated as
	 * no failure ever occured on it.
	 * @param host host to report as back up.
	 */
	public void reportHostUp(String host){
		curAlgorithm.reportHostUp(host);
	}
	
	/**
	 * Destroys underlying replication strategy.
	 */
	public void destroy(){
		curAlgorithm.destroy();
	}

	/**
	 * Constructs an instance of this class
	 * @param hosts list of NIC server namespaces.
	 * @param props replication properties.
	 * @param algorithm name of the load balancing
	 * algorithm.
	 */
	public LoadBalancer(List hosts,
			String algorithm,
			Properties props) {
		// With no old strategy, the available list starts empty. Hosts take part in balancing only
		// after addHost.
		createAlgorithm(hosts, algorithm, props, null);
	}

}
