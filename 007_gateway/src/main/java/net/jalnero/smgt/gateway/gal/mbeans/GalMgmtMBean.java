package net.jalnero.smgt.gateway.gal.mbeans;

/**
 * MBean interface that defines the GalMgmt management interface and its
 * attributes.
 * It is a standard MBean.
 * The GAL exposes these management APIs so that all instances of the GAL
 * framework can be managed in a standard way.
 *
 */
public interface GalMgmtMBean {
    // Get methods for monitoring the GAL.
    public String getWebServiceName ();
    /**
     * As a standard MBean, each getter is exposed as a read-only attribute named without "get",
     * such as UpTime, in milliseconds.
     */
    public long getUpTime ();
    public int getNumSaeCallsAttempted ();
    public int getNumSaeCallsInProgress ();
    public int getNumSaeCallsSucceeded ();
    public int getNumSaeCallsFailed ();
    public long getSaeCallTimeAvg ();
    public long getSaeCallTimeMin ();
    public long getSaeCallTimeMax ();

    /**
     * Exposed as a JMX operation rather than an attribute.
     */
    public void resetCounters ();
}
