package net.jalnero.smgt.sae.plugin;

/**
 * Interface of authentication with DHCP.
 */
public interface DhcpAuthPluginEvent extends AuthPluginEvent {

    /**
     * set user ip address
     */
    public void setUserIpAddress(int ipAddress);

    /**
     * set pool name
     */
    public void setPoolName(String poolName);

    /**
     * set auth virtual router name
     */
    public void setAuthVirtualRouterName(String router);


    /**
     * set service bundle
     */
    public void setServiceBundle(String svcBundle);

    /**
     * Set the RADIUS Class value.
     */
    public void setRadiusClass(String classValue);
}
