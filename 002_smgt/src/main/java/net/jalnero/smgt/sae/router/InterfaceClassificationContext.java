package net.jalnero.smgt.sae.router;

import java.net.InetAddress;

import net.jalnero.smgt.lib.util.SAEObjectXMLHelper;

/**
 * Defines interface for the classes used to hold information about interface classification operation
 * results.
 */
public interface InterfaceClassificationContext {

    /**
     * Interface type names. As interface fields these are implicitly public, static and final.
     */
    static final String IPV4 = "IP";
    static final String IPV6 = "IPV6";
    static final String L2TP = "L2TP";

    /**
     * Capability codes for the int argument of hasCapability.
     */
    static final int CAP_RULE_ACCT       = 0;
    static final int CAP_DHCP_DISCOVER   = 1;

    static final String FORWARDING_INTF_NAME = "FORWARDING_INTERFACE";

    String getInterfaceType();

    String getInterfaceName();

    String getIfAlias();

    String getIfDesc();

    int getIfIndex();

    /**
     * InterfaceTrackingEvent calls length() on this and the other String getters without a null
     * check. Implementations must return an empty string, not null, when there is no value.
     */
    String getNasPortId();

    int getNasPort();

    String getRadiusClass();

    String getServiceBundle();

    /**
     * InterfaceTrackingEvent dereferences this address and getNasIp without a null check, so
     * neither may return null.
     */
    InetAddress getUserIpAddress();
    
    String getPppLoginName();

    InetAddress getIpAddress();

    int getIpMask();

    int getMtu();

    InetAddress getBroadcastAddr();

    String getVirtualRouterName();

    long getInterfaceSpeed();

    InetAddress getNasIp();

    boolean hasCapability(int capability);

    String getSessionId();

    InetAddress getTunnelServerIpAddress();

    int getTunnelServerIpMask();

    int getTunnelId();

    int getTunnelSessionId();

    InetAddress getRemoteTunnelIpAddress();

    int getRemoteTunnelId();

    int getRemoteTunnelSessionId();

    String getRemoteHostName();

    void toXML(SAEObjectXMLHelper xmlHelper);

    net.jalnero.smgt.sae.router.InterfaceClassificationContext getImplClass();

    /**
     * This method returns an integer that represents the DSL access mode.
     * @return The access mode.
     */
    int getAccessMode();

    /**
     * rate in bits per second
     * @return dslLineCpeAccUpRate OID
     */
    long getAccessUpstreamRate();

    /**
     * rate in bits per second
     * @return dslLineCpeAccDownRate OID
     */
    long getAccessDownstreamRate();

    /**
     * Used for SRA
     * @return rate in bits per second
     */
    long getMinUpstreamRate();

    /**
     * Used for SRA
     * @return rate in bits per second
     */
    long getMinDownstreamRate();

    /**
     * Used for SRA
     * @return rate in bits per second
     */
    long getAttainableUpstreamRate();

    /**
     * Used for SRA
     * @return rate in bits per second
     */
    long getAttainableDownstreamRate();

    /**
     * Used for AN
     * @return rate in bits per second
     */
    long getMaximumUpstreamRate();

    /**
     * Used for AN
     * @return rate in bits per second
     */
    long getMaximumDownstreamRate();

    /**
     * Used for AN
     * @return rate in bits per second
     */
    long getMinimumLowPowerUpstreamRate();

    /**
     * Used for AN
     * @return rate in bits per second
     */
    long getMinimumLowPowerDownstreamRate();

    /**
     * delay in milliseconds
     * @return dslLineCpeAccUpDelay OID
     */
    long getMaximumInterleavingUpstreamDelay();

    /**
     * delay in milliseconds
     * @return dslLineCpeAccUpDelay OID
     */
    long getActualInterleavingUpstreamDelay();

    /**
     * delay in milliseconds
     * @return dslLineCpeAccDownDelay OID
     */
    long getMaximumInterleavingDownstreamDelay();

    /**
     * delay in milliseconds
     * @return dslLineCpeAccDownDelay OID
     */
    long getActualInterleavingDownstreamDelay();

    /**
     * The current PVC state.
     * @return dslLineState OID
     */
    int getDslLineStat();
}
