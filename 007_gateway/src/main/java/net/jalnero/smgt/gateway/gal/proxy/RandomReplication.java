package net.jalnero.smgt.gateway.gal.proxy;

import java.util.List;
import java.util.Properties;
import java.util.Random;

/**
 * Implementation of random replication strategy.
 */
public class RandomReplication extends ReplicationStrategy {

	/**
	 * Random number generator.
	 */
	Random rnd;
	
	/**
	 * Current host ID index.
	 */
	private int curHostIdx;
    
    protected String getNext(List triedHosts) {
        String curHost = null;
        // Picks a random start, then scans forward with wrap-around to the first untried host.
        // getNextHost returns null on an empty list before this runs, so nextInt never gets 0.
        curHostIdx = rnd.nextInt(getAvailiableHostsNum());
        boolean exit = false;
        while(!exit) {
            curHost = getHostNS(curHostIdx);
            exit = !triedHosts.contains(curHost);
            curHostIdx++;
            if(curHostIdx >= getAvailiableHostsNum()) {
            	curHostIdx = 0;
            }
        }
        return curHost;
    }
    
    /**
     * Initializes random number generator.
     */
    private final void initRandom() {
        rnd = new Random(); 
    }

    /**
     * Constructs this class.
     * @param hList list of configured hosts to use.
     * @param props configuration properties to use for
     * this algorithm.
     * @param old instance of the old algorithm.
     */
    public RandomReplication(List hList,
    		Properties props,
    		ReplicationStrategy old) {
    	super(hList, props, old);
        initRandom();
        // Reseeds with the current time after the constructor's own seeding.
        rnd.setSeed(System.currentTimeMillis());
    }
}
