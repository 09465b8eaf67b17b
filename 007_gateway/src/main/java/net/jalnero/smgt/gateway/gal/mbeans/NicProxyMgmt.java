/*
 * Counts NIC proxy lookups by outcome and keeps a rolling window of lookup durations, registering
 * itself as an MBean through the Mgmt constructor. Each lookup is bracketed: startingLookup
 * returns a timestamp that should go to exactly one of finishedLookup or lookupFailed, which lower
 * the in-progress count and record the elapsed time. The start, finish, fail and reset methods
 * synchronize on the instance. clearCache forwards to the wrapped proxy and zeroes the recorded
 * cache size.
 */
package net.jalnero.smgt.gateway.gal.mbeans;

import net.jalnero.smgt.gateway.gal.proxy.NicProxy;

/**
 * Class to instrument the proxy for the NIC API for JMX.
 * It is possible that the environment in which this code is used will not
 * support JMX.  In that case the code is
 * still functional, but will not do anything useful - just print log messages
 * saying that JMX could not be used, and continue.
 *
 */
public class NicProxyMgmt extends Mgmt implements NicProxyMgmtMBean {
    ////////////////////////////////////////////////////////////////////////
    // MBean get methods.
    ////////////////////////////////////////////////////////////////////////

    public String getNicProxyName () { return nicProxyName; }
    public int getNumLookups () { return numLookups; }
    public int getNumLookupErrors () { return numLookupErrors; }
    public int getNumKeysNoMatch () { return numKeysNoMatch; }
    public int getNumKeysOneMatch () { return numKeysOneMatch; }
    public int getNumKeysMultiMatch () { return numKeysMultiMatch; }
    public int getNumKeysCachedLocally () { return numKeysCachedLocally; }
    /**
     * Average, minimum and maximum cover at most the last 100 recorded durations; with no samples
     * yet each returns 0.
     */
    public long getLookupTimeAvg () { return lookupTime.getAvg(); }
    public long getLookupTimeMin () { return lookupTime.getMin(); }
    public long getLookupTimeMax () { return lookupTime.getMax(); }

    public synchronized void resetCounters () {
        // numLookups restarts at the in-progress count rather than zero, so lookups still running
        // stay counted when they finish; with 3 in flight, numLookups becomes 3.
        // numKeysCachedLocally is left alone because it describes the current cache, not a count
        // since reset.
        numLookups = numLookupsInProgress;
        numLookupErrors = 0;
        numKeysNoMatch = 0;
        numKeysOneMatch = 0;
        numKeysMultiMatch = 0;
        lookupTime.reset();
    }

    ////////////////////////////////////////////////////////////////////////
    // Data members.
    ////////////////////////////////////////////////////////////////////////
    private String nicProxyName;
    private int numLookups;
    private int numLookupsInProgress;
    private int numLookupErrors;
    private int numKeysNoMatch;
    private int numKeysOneMatch;
    private int numKeysMultiMatch;
    private int numKeysCachedLocally;
    private Mgmt.RollingAvg lookupTime;

    ////////////////////////////////////////////////////////////////////////
    // Use by supervised resources.
    ////////////////////////////////////////////////////////////////////////

    public synchronized long startingLookup () {
        numLookups++;
        numLookupsInProgress++;
        return System.currentTimeMillis();
    }

    public synchronized void finishedLookup (long lookupTimestamp,
                                             int matchStatus) {
        numLookupsInProgress--;
        // Compared against the match codes 0, 1 and 2 set in init; any other value bumps no match
        // counter but its time is still recorded.
        if (matchStatus == NO_MATCH) numKeysNoMatch++;
        else if (matchStatus == ONE_MATCH) numKeysOneMatch++;
        else if (matchStatus == MULTI_MATCH) numKeysMultiMatch++;
        lookupTime.add(System.currentTimeMillis() - lookupTimestamp);
    }

    public synchronized void lookupFailed (long lookupTimestamp) {
        numLookupsInProgress--;
        numLookupErrors++;
        lookupTime.add(System.currentTimeMillis() - lookupTimestamp);
    }

    /**
     * Replaces the value rather than adding to it.
     */
    public void recordLocalCacheSize (int numKeys) {
        numKeysCachedLocally = numKeys;
    }

    public void clearCache () {
        proxy.clearCache();
        numKeysCachedLocally = 0;
    }

    ////////////////////////////////////////////////////////////////////////
    // Constructor.
    ////////////////////////////////////////////////////////////////////////
    public int NO_MATCH;
    public int ONE_MATCH;
    public int MULTI_MATCH;

    private NicProxy proxy;

    private final void init () {
        NO_MATCH = 0;
        ONE_MATCH = 1;
        MULTI_MATCH = 2;
        lookupTime = new Mgmt.RollingAvg();
    }
    public NicProxyMgmt (NicProxy nicProxy) {
        // For a proxy named p1 this gives the object name
        // "net.jalnero.smgt.gwapps:nicProxyName=p1".
        super(DOMAIN + ":nicProxyName=" + nicProxy.getName());
        init();
        nicProxyName = nicProxy.getName();
        proxy = nicProxy;
    }
} // end NicProxyMgmt
