/*
 * Picks hosts in rotation: each call advances a shared index past the last pick, wrapping to zero,
 * and skips hosts already tried for the request.
 */
package net.jalnero.smgt.gateway.gal.proxy;

import java.util.List;
import java.util.Properties;

/**
 * Implementation of round robin startegy.
 */
public class RoundRobinReplication extends ReplicationStrategy {

    public RoundRobinReplication(
    		List hList,
    		Properties props,
    		ReplicationStrategy old) {
    	super(hList, props, old);
    }
    
    /**
	 * Current host array index.
	 */
	private int curHostIdx = 0;

	protected String getNext(List triedHosts) {
        String curHost = null;
        boolean exit = false;
        while(!exit) {
            // Advancing before reading means a new instance starts at index 1; with 3 hosts, picks
            // go 1, 2, 0.
            curHostIdx++;
            if(curHostIdx >= getAvailiableHostsNum()) {
            	curHostIdx = 0;
            }
            curHost = getHostNS(curHostIdx);
            exit = !triedHosts.contains(curHost);
        }
        return curHost;
	}
}
