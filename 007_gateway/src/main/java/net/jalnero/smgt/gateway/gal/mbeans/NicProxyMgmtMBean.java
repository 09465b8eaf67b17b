package net.jalnero.smgt.gateway.gal.mbeans;

/**
 * MBean interface that defines the NicProxyMgmt management interface and its
 * attributes.
 * It is a standard MBean.
 * The GAL exposes these management APIs so that all instances of the GAL
 * framework can be managed in a standard way.
 *
 */
public interface NicProxyMgmtMBean {
    // Get methods for monitoring the NIC proxy.
    public String getNicProxyName ();
    /**
     * Getters become read-only attributes, such as NumLookups and LookupTimeAvg in milliseconds.
     */
    public int getNumLookups ();
    public int getNumLookupErrors ();
    public int getNumKeysNoMatch ();
    public int getNumKeysOneMatch ();
    public int getNumKeysMultiMatch ();
    public int getNumKeysCachedLocally ();
    public long getLookupTimeAvg ();
    public long getLookupTimeMin ();
    public long getLookupTimeMax ();

    // Monitoring methods.
    public void resetCounters ();
    /**
     * Exposed as a JMX operation, letting a management console empty the proxy's local cache.
     */
    public void clearCache ();
}
