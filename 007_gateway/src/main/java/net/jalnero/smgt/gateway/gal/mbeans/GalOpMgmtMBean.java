package net.jalnero.smgt.gateway.gal.mbeans;

/**
 * MBean interface that defines the GalOpMgmt management interface and its
 * attributes.
 * It is a standard MBean.
 * The GAL exposes these management APIs so that all instances of the GAL
 * framework can be managed in a standard way.
 *
 */
public interface GalOpMgmtMBean {
    // Get methods for monitoring the GalOp.
    public String getWebServiceName ();
    /**
     * The same rules as GalMgmtMBean apply: getters become read-only attributes, such as
     * OperationName and ReqTimeAvg in milliseconds.
     */
    public String getOperationName ();
    public int getNumReqs ();
    public int getNumReqsInProgress ();
    public int getNumReqsDenied ();
    public int getNumReqsSucceeded ();
    public int getNumReqsFailed ();
    public long getReqTimeAvg ();
    public long getReqTimeMin ();
    public long getReqTimeMax ();

    // Monitoring methods.
    public void resetCounters ();
}
