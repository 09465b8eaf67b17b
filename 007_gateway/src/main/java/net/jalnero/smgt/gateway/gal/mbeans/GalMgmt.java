package net.jalnero.smgt.gateway.gal.mbeans;

/**
 * Class to instrument the main GatewayApps GAL module for JMX.
 * It is possible that the environment in which this code is used will not
 * support JMX.  In that case the code is
 * still functional, but will not do anything useful - just print log messages
 * saying that JMX could not be used, and continue.
 *
 */
public class GalMgmt extends Mgmt implements GalMgmtMBean {
    ////////////////////////////////////////////////////////////////////////
    // MBean get methods.
    ////////////////////////////////////////////////////////////////////////

    public String getWebServiceName() { return webServiceName; }

    /**
     * Milliseconds since init() ran in the constructor. resetCounters does not restart it.
     */
    public long getUpTime () {
        return System.currentTimeMillis() - startTime;
    }

    public int getNumSaeCallsAttempted () { return numCorbaCalls; }
    public int getNumSaeCallsInProgress () {
        return numCorbaCallsInProgress;
    }
    public int getNumSaeCallsSucceeded () {
        return numCorbaCallsCompleted;
    }
    public int getNumSaeCallsFailed () { return numCorbaCallErrors; }

    public long getSaeCallTimeAvg () { return corbaCallTime.getAvg(); }
    public long getSaeCallTimeMin () { return corbaCallTime.getMin(); }
    public long getSaeCallTimeMax () { return corbaCallTime.getMax(); }

    /**
     * Attempted is set to the calls still in flight rather than zero. Once those end through
     * receivedSaeResponse or corbaError, succeeded plus failed plus in progress again equals
     * attempted. Example: 10 attempted with 3 in flight becomes 3; when those 3 finish, succeeded
     * plus failed is 3.
     */
    public synchronized void resetCounters () {
        numCorbaCalls = numCorbaCallsInProgress;
        numCorbaCallsCompleted = 0;
        numCorbaCallErrors = 0;
        corbaCallTime.reset();
    }

    ////////////////////////////////////////////////////////////////////////
    // Public methods for use by supervised resources.
    ////////////////////////////////////////////////////////////////////////

    public synchronized long sendingSaeRequest () {
        // The returned timestamp must go to exactly one of receivedSaeResponse or corbaError, or
        // the in-progress count never drops.
        numCorbaCallsInProgress++;
        numCorbaCalls++;
        return System.currentTimeMillis();
    }
    public synchronized void receivedSaeResponse (long reqTimestamp) {
        numCorbaCallsInProgress--;
        numCorbaCallsCompleted++;
        corbaCallTime.add(System.currentTimeMillis() - reqTimestamp);
    }
    /**
     * Failed calls add their elapsed time to the same window as successful ones, so avg, min and
     * max cover every ended call.
     */
    public synchronized void corbaError (long reqTimestamp) {
        numCorbaCallsInProgress--;
        numCorbaCallErrors++;
        corbaCallTime.add(System.currentTimeMillis() - reqTimestamp);
    }

    ////////////////////////////////////////////////////////////////////////
    // Data members.
    ////////////////////////////////////////////////////////////////////////
    private String webServiceName;
    private long startTime;
    private int numCorbaCalls;
    private int numCorbaCallsInProgress;
    private int numCorbaCallsCompleted;
    private int numCorbaCallErrors;
    private Mgmt.RollingAvg corbaCallTime;

    ////////////////////////////////////////////////////////////////////////
    // Constructor.
    ////////////////////////////////////////////////////////////////////////
    private final void init () {
        startTime = System.currentTimeMillis();
        numCorbaCalls = 0;
        numCorbaCallsInProgress = 0;
        numCorbaCallsCompleted = 0;
        numCorbaCallErrors = 0;
        corbaCallTime = new Mgmt.RollingAvg();
    }
    public GalMgmt (String webServiceName) {
        // The superclass registers this object under DOMAIN:webServiceName=<name> before init()
        // and the assignment below run. A name JMX rejects, or a second instance with the same
        // name, leaves this one unregistered with only a log message.
        super(DOMAIN + ":webServiceName=" + webServiceName);
        init();
        this.webServiceName = webServiceName;
    }
} // end GalMgmt
