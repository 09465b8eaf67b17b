package net.jalnero.smgt.gateway.gal.proxy;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

/**
 * Implementation of priority replication strategy.
 */
public class PriorityReplication extends ReplicationStrategy {

	/**
	 * Priority is the order of the available list. Every call scans from index 0, so the
	 * highest-priority untried host is picked. getNextHost has already checked that one exists.
	 */
	protected String getNext(List triedHosts) {
        String curHost = null;
        int curHostIdx = 0;
        boolean exit = false;
        while(true) {
        	if(exit){
        		break;
        	}
            curHost = getHostNS(curHostIdx);
            exit = !triedHosts.contains(curHost);
            curHostIdx++;
        }

        return curHost;
	}

	/**
	 * This instance will update list of configuration hosts,
	 * but will only use the specified hosts if they existed
	 * prior to this replacement. This is necessary consistency
	 * requirements for this replication strategy. 
	 * @param hList list of configured hosts or namespaces to use.
	 */
	protected void updateConfigHostList(List hList){
		// An unchanged configured list leaves the available list as it is.
		if(hList.equals(getConfiguredHosts())){
			return;
		}
		// Keeps only available hosts that are still configured, in the new configured order. Their
		// NicHostInfo instances are reused, so failure counts survive. Newly configured hosts are
		// not added here.
		List newHostList=
			new ArrayList();
		List curHostList=getAvailiableHosts();
		for(Iterator it=hList.iterator();it.hasNext();){
			String hostNS=(String)it.next();
			int index=
				curHostList.indexOf(new NicHostInfo(hostNS));
			if(index!=-1){
				newHostList.add(curHostList.get(index));
			}
		}
		setAvailiableHosts(newHostList);
		super.updateConfigHostList(hList);
	}

	/**
	 * Adding a host will place it precisely in the place
	 * corresponding to its position in the list of configured
	 * hosts.
	 * @param curHost host to add.
	 */
	protected void addHost(NicHostInfo curHost){
		int index=getConfiguredHosts().indexOf(curHost.namespace);
		List available=getAvailiableHosts();
		// skip available hosts with a higher priority
		int pos=0;
		// Inserts before the first available host with lower priority. Example: configured
		// [a,b,c], available [a,c], adding b gives pos 1 and [a,b,c].
		while(pos<available.size()
				&& getConfiguredHosts().indexOf(((NicHostInfo)available.get(pos)).namespace)<index){
			pos++;
		}
		available.add(pos, curHost);
	}

	/**
	 * Constructs an instance of this class.
	 * @param hList list of hosts to use.
	 * @param props initialziation properties
	 * @param old instance of old replication strategy, if
	 * algorithm is being switched.
	 */
	public PriorityReplication(List hList, Properties props,
			ReplicationStrategy old) {
		super(hList, props, old);
	}
	
}
