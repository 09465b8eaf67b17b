package net.jalnero.smgt.gateway.gal.proxy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import net.jalnero.smgt.gateway.nic.NicRequest;
import net.jalnero.smgt.gateway.nic.QueryResolver;

/**
 * This is a base abstract class for all replication
 * startegy implementations used in the system.
 * Logically it is a part of query resolver thread
 * and thus has no synchronized methods except for
 * methods that have a possibility of being called
 * by a different thread - monitoring thread of
 * the QueryResolver.
 */
public abstract class ReplicationStrategy {
	
	//*************************************************************
    // Instance fields
    //*************************************************************

    /**
     * This property controls the number of times
     * a particular NS is tried before it is tagged as down
     * by the query resolver before it is removed from list
     * of available servers for the load balancing algorithms.
     */
    private int numOfRetries;
    
    /**
     * This property controls the interval in milliseconds
     * between successive tries to the host that is down.
     */
    private long retryInterval;
    
    /**
     * List of original configured hosts.
     */
    private List configHostList;
    
    /**
     * List of currently available hosts, as NicHostInfo
     * instances holding their failure counts.
     */
    private List hostList;
    
    /**
     * Map of blacklisted hosts. Key is ns, value - 
     * host monitor that waits for the server to become
     * availiable again.
     */
    private Map blackListedHosts;
    
    /**
     * Updates current algorithm configuration after some changes
     * have occured. 
     * @param props properties that could have changed.
     * @param hList list of configured hosts to use.
     */
    public void updateConfig(Properties props, List hList){
    	// The host list is updated before the retry properties.
    	updateConfigHostList(hList);
    	updateProps(props);
    }
    
    /**
     * This is method is used to update current configuration 
     * properties of replication strategy.
     * @param props configuration properties.
     */
    private final void updateProps(Properties props){
    	String retries=props.getProperty(NicProxy.NUM_OF_RETRIES);
    	try{
    		// A missing value uses the default of 3 retries. An unparsable one is logged and also
    		// falls back to 3.
    		numOfRetries=(retries!=null)?
        			Integer.parseInt(retries):NicProxy.DEF_RETRY_NUM;
    	}catch(NumberFormatException e){
    		LoadBalancer.error.println("Invalid number of retries " +
    				"specified. Will use the default value of " + NicProxy.DEF_RETRY_NUM + ".");
    		numOfRetries=NicProxy.DEF_RETRY_NUM;
    	}
    	String retInterval=props.getProperty(NicProxy.RETRY_INT);
    	try{
    		// Configured in seconds, stored in milliseconds: "30" becomes 30000. The default is
    		// 15000.
    		retryInterval= (retInterval!=null)?
        			(Integer.parseInt(retInterval)*1000):NicProxy.DEF_RETRY_TIME;
    	}catch(NumberFormatException e){
    		LoadBalancer.error.println("Invalid retry interval " +
    				"specified. Will use the default value of " + 
    				(NicProxy.DEF_RETRY_TIME / 1000) + " seconds.");
    		retryInterval= NicProxy.DEF_RETRY_TIME;
    	}
    }
    
    /**
     * Updates list of configured hosts that were configured during
     * initialization of load balancer or during last update operation
     * to this load balancer.
     * @param hList list of configured hosts to use.
     */
    protected void updateConfigHostList(List hList){
    	// Only the reference is replaced. In this class the available list is left unchanged.
    	configHostList=hList;
    }
    
    /**
     * Returns the next host to try. If all servers have been tried,
     * null is returned.
     * @param triedServers list of namespaces that were tried.
     * @return next host to try or null is all servers have been tried.
     */
    public synchronized String getNextHost(List triedServers){
    	// Returns null once every available host is in the tried list, including when none are
    	// available. The getNext loops depend on this check to terminate.
    	if(!hasMoreHosts(triedServers))return null;
    	return getNext(triedServers);
    }

	/**
	 * Gets the next host to try for specific replication
	 * strategy, based on list of tried host \ NS names.
	 * @param triedHosts list of namespaces that were tried.
	 * @return next host to try.
	 */
    protected abstract String getNext(List triedHosts);

    /**
	 * This method will report that specified host is down.
	 * if this is going to be done consequently, for host the
	 * number of retries specified upon construction, the
	 * host will not be tried for load balancing the calls 
	 * until a certain time passes.
	 * @param host host name to set as down.
	 * @param resolver resolver to use to retry the host if it 
	 * goes black listed
	 * @param dummyReq dummy request that will activate host monitor.
	 */
	public synchronized void reportHostDown(String host,
			QueryResolver resolver,
			NicRequest dummyReq){
		// Unknown or already blacklisted hosts are ignored.
		int index=
			hostList.indexOf(new NicHostInfo(host));
		if(index!=-1){
			NicHostInfo curHost=(NicHostInfo)hostList.get(index);
			curHost.incrementFailures();
			// After numOfRetries failures (default 3) the host leaves the rotation. A monitor
			// retries it every retryInterval. Failures are only reset by reportHostUp.
			if(curHost.shouldBlackList()){
				hostList.remove(curHost);
				HostMonitor mon=
					new HostMonitor(this, host, resolver, dummyReq, retryInterval);
				// The monitor is kept by namespace so removeHost and destroy can interrupt it.
				blackListedHosts.put(host, mon);
			}
		}
	}
	
    /**
	 * This method will set remove the corresponding host from the list
	 * of configured host map \ host list. In case it is black listed,
	 * it will interrupt the monitoring thread.
	 * @param host host to remove.
	 */
	public synchronized void removeHost(String host){
		NicHostInfo curHost=new NicHostInfo(host);
		// A host found in the available list has no monitor. Only otherwise is the blacklist
		// checked and its monitor interrupted.
		boolean found=hostList.remove(curHost);
		if(!found){
			HostMonitor mon=
				(HostMonitor)blackListedHosts.remove(host);
			if(mon!=null)
				mon.interrupt();
		}
	}
	
	/**
	 * Called by the host monitor once a black listed host
	 * responds again.
	 * @param host host that is available again.
	 */
	protected synchronized void hostIsAvailiable(String host){
		// The blacklist entry must go first, because addHost skips blacklisted hosts. Called on
		// the monitor thread. If the host is no longer configured, addHost throws there.
		blackListedHosts.remove(host);
		addHost(host);
	}
	
	/**
	 * Adds a host to the list of available hosts, unless
	 * it is already there or black listed.
	 * Note - will throw an exception if host
	 * is not a part of configured list of hosts. This
	 * is partially merely a precondition and this value
	 * should be validated by caller in reasons other than
	 * false call of this method.
	 * @param host host to add to host list map.
	 * @throws IllegalArgumentException if host is not 
	 * a part of configured set of hosts for this proxy.
	 */
	public synchronized void addHost(String host){
		NicHostInfo curHost=new NicHostInfo(host);
		// configHostList holds namespace strings, so the check compares strings.
		if(!configHostList.contains(host)){
			throw new IllegalArgumentException("Attempting to add a host " +
        		"that is not configured.");
		}
		if(!hostList.contains(curHost) && !blackListedHosts.containsKey(host)){
			addHost(curHost);
		}
	}
	
	/**
	 * This method will complete addition of host,
	 * and also handle additional actions that should
	 * be taken is a specif implementation. This is a template
	 * method design pattern.
	 * @param curHost host to add.
	 */
	protected void addHost(NicHostInfo curHost){
		// The base class appends at the end. Subclasses may choose the position.
		hostList.add(curHost);
	}
	
	/**
	 * This method will report that a host is availiable.
	 * Its failure count is reset, so it will be treated as
	 * no failure ever occured on it.
	 * @param host host to report as back up.
	 */
	public synchronized void reportHostUp(String host){
		int index=
			hostList.indexOf(new NicHostInfo(host));
		// Only hosts still in the available list are reset. A blacklisted host keeps its count.
		if(index!=-1){
			NicHostInfo curHost=(NicHostInfo)hostList.get(index);
			curHost.resetFailures();
		}
	}
	
	public synchronized void destroy(){
		hostList.clear();
		// Interrupting each monitor ends its thread without calling back into this strategy.
		for(Iterator it=blackListedHosts.values().iterator();it.hasNext();){
			HostMonitor mon=(HostMonitor)it.next();
			mon.interrupt();
		}
		blackListedHosts.clear();
	}
	
	/**
	 * Represents state of NIC server during specific session.
	 */
	protected class NicHostInfo{
		
		/**
		 * Hostname.
		 */
		protected String namespace;
		
		/**
		 * Number of failures for this host.
		 */
		protected volatile int failures;
		
		/**
		 * Increments number of failures by 1.
		 */
		protected synchronized void incrementFailures(){
			++failures;
		}
		
		/**
		 * Checks if threshold value of the number of failures
		 * allows to blacklist a particular host.
		 * @return true if host can be removed from available hosts.
		 */
		protected synchronized boolean shouldBlackList(){
			boolean blackList=false;
			// Uses the enclosing strategy's current numOfRetries, so updated properties apply to
			// existing hosts.
			if(failures>=numOfRetries){
				blackList=true;
			}
			return blackList;
		}
		
		/**
		 * Resets number of failures to initial value.
		 */
		protected synchronized void resetFailures(){
			failures=0;
		}
		
		/**
		 * Matches a String or a NicHostInfo by namespace. Other types or a null namespace give
		 * false. String.equals never matches a NicHostInfo, so lookups pass the NicHostInfo as the
		 * argument.
		 */
		public boolean equals(Object obj){
			try{
				if(obj instanceof String) {
					return namespace.equals(obj);
				}
				return (namespace.equals(((NicHostInfo)obj).namespace));
			}catch(ClassCastException e){
			}catch(NullPointerException e){			
			}
			return false;
		}
		
		private final void initFailures(){
			failures=0;
		}
		
		/**
		 * Constructs an instance of this class.
		 * @param hostNS hostname of the server represented 
		 * by this class instance. 
		 */
		protected NicHostInfo(String hostNS){
			initFailures();
			namespace=hostNS;
		}
	}
	
	/**
	 * Returns true if replication strategy has more
	 * NIC server hosts to try. For performance purposes,
	 * no synchronization is used.
	 * @param hosts list of hosts that were tried for this request.
	 * @return true if more hosts should be tried by underlying
	 * query resolver.
	 */
	protected boolean hasMoreHosts(List hosts){
		// containsAll asks the tried list about each NicHostInfo. The String-aware equals lets it
		// match namespace strings. An empty available list yields false.
		return !hosts.containsAll(hostList);
	}
	
	/**
	 * @return number of available servers ready for load balancing.
	 */
	protected int getAvailiableHostsNum(){
		return hostList.size();
	}
	
	/**
	 * Gets a particular available host by its index.
	 * If host list has less elements than requested index,
	 * null is returned.
	 * @param index index of the host.
	 * @return host name or null, if index is out of bounds.
	 */
	protected String getHostNS(int index){
		// An index past the end gives null rather than an exception.
		return (index>=hostList.size())?null:
			((NicHostInfo)hostList.get(index)).namespace;
	}
	
	/**
	 * Gets the list of configured hosts 
	 * for this replication strategy.
	 * @return list of configured hosts
	 * for this replication strategy.
	 */
	protected List getConfiguredHosts(){
		return configHostList;
	}
	
	/**
	 * Gets list of currently availiable hosts.
	 * @return list of currently availiable hosts.
	 */
	protected List getAvailiableHosts(){
		return hostList;
	}
	
	/**
	 * Sets new list of available hosts.
	 * @param hList list of availiable hosts.
	 */
	protected void setAvailiableHosts(List hList){
		hostList=hList;
	}
	
	/**
	 * Constructs an instance of this class.
	 * @param hList list of configured hosts or namespaces to use.
	 * @param props configuration properties for load balancer.
	 * Must provide values for load balancing properties.
	 * @param old replication strategy instance to which this one will
	 * replace.
	 */
	protected ReplicationStrategy(List hList,
			Properties props, ReplicationStrategy old) {
		configHostList=hList;
		updateProps(props);
		// Without an old strategy the available list and blacklist start empty. Otherwise the old
		// instance's lists are shared, so failure counts and running monitors carry over.
		if(old==null){
			hostList=
				new ArrayList(configHostList.size());
			blackListedHosts=
				new HashMap(configHostList.size());
		}else{
			hostList=old.hostList;
			blackListedHosts=old.blackListedHosts;
		}
	}
	
}
