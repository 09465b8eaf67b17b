package net.jalnero.smgt.gateway.gal.mbeans;

/**
 * Class to instrument the operations in the GAL for JMX.
 * It is possible that the environment in which this code is used will not
 * support JMX.  In that case the code is
 * still functional, but will not do anything useful - just print log messages
 * saying that JMX could not be used, and continue.
 *
 */
public class GalOpMgmt extends Mgmt implements GalOpMgmtMBean {
    ////////////////////////////////////////////////////////////////////////
    // MBean get methods.
    ////////////////////////////////////////////////////////////////////////

    public String getWebServiceName () { return webServiceName; }
    public String getOperationName () { return operationName; }

    public int getNumReqs () { return numCalls; }
    public int getNumReqsInProgress () { return numCallsInProgress; }
    public int getNumReqsDenied () { return numCallsDenied; }
    public int getNumReqsSucceeded () { return numCallsCompleted; }
    public int getNumReqsFailed () { return numCallsFailed; }

    public long getReqTimeAvg () { return callTime.getAvg(); }
    public long getReqTimeMin () { return callTime.getMin(); }
    public long getReqTimeMax () { return callTime.getMax(); }

    /**
     * As in GalMgmt, requests are reset to the calls in flight, so requests keep equalling in
     * progress plus succeeded, denied and failed once those calls end.
     */
    public synchronized void resetCounters () {
        numCallsCompleted = 0;
        numCallsDenied = 0;
        numCallsFailed = 0;
        numCalls = numCallsInProgress;
        callTime.reset();
    }

    ////////////////////////////////////////////////////////////////////////
    // Data members.
    ////////////////////////////////////////////////////////////////////////
    private String webServiceName;
    private String operationName;

    private int numCalls;

    private int numCallsCompleted;
    private int numCallsInProgress;
    private int numCallsDenied;
    private int numCallsFailed;

    private Mgmt.RollingAvg callTime;

    ////////////////////////////////////////////////////////////////////////
    // Use by supervised resources.
    ////////////////////////////////////////////////////////////////////////

    public synchronized long startingCall () {
        // The returned timestamp must go to exactly one of finishedCall, deniedCall or failedCall,
        // which each decrement the in-progress count.
        numCalls++;
        numCallsInProgress++;
        return System.currentTimeMillis();
    }

    public synchronized void finishedCall (long callTimestamp) {
        numCallsInProgress--;
        numCallsCompleted++;
        callTime.add(System.currentTimeMillis() - callTimestamp);
    }

    /**
     * Denied calls add their duration to callTime too, so the times cover denied and failed calls,
     * not only successes.
     */
    public synchronized void deniedCall (long callTimestamp) {
        numCallsInProgress--;
        numCallsDenied++;
        callTime.add(System.currentTimeMillis() - callTimestamp);
    }

    public synchronized void failedCall (long callTimestamp) {
        numCallsInProgress--;
        numCallsFailed++;
        callTime.add(System.currentTimeMillis() - callTimestamp);
    }

    ////////////////////////////////////////////////////////////////////////
    // Constructor.
    ////////////////////////////////////////////////////////////////////////
    private final void init () {
        numCalls = 0;
        numCallsCompleted = 0;
        numCallsInProgress = 0;
        numCallsDenied = 0;
        numCallsFailed = 0;
        callTime = new Mgmt.RollingAvg();
    }
    public GalOpMgmt (String webServiceName, String operationName) {
        // The ObjectName has two key properties. A name containing characters JMX rejects makes
        // registration fail and only be logged.
        super(DOMAIN + ":webServiceName=" + webServiceName +
              ",operationName=" + operationName);
        init();
        this.webServiceName = webServiceName;
        this.operationName = operationName;
    }
} // end GalOpMgmt
