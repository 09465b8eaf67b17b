/*
 * Carries the data for one DHCP address request that is being classified, drawn from three
 * sources: the router's request entry, the interface context and, optionally, a DHCP profile. The
 * two-argument constructor fills the request and interface fields, and the three-argument one also
 * adds the pool and authentication virtual router from the profile. All fields are set only during
 * construction and are then read through getters.
 */
package net.jalnero.smgt.sae.router.junose;

import net.jalnero.smgt.sae.Main;
import net.jalnero.smgt.sae.classify.ClassifyException;
import net.jalnero.smgt.sae.copspr.ber.JUNOSe_IP_PIB.JunoseIpAddressRequestEntry;
import net.jalnero.smgt.sae.dhcp.DhcpPacketImpl;
import net.jalnero.smgt.sae.dhcp.DhcpUtil;
import net.jalnero.smgt.sae.portal.DhcpPacket;
import net.jalnero.smgt.sae.portal.DhcpProfile;
import net.jalnero.smgt.sae.router.DhcpClassificationContext;
import net.jalnero.smgt.sae.router.InterfaceClassificationContext;

class DhcpRequestContext implements DhcpClassificationContext {

    /**
     * Taken from the request entry's interface name, while ifAlias, ifDesc and nasPortId below
     * come from the interface context.
     */
    private String interfaceName;
    private String ifAlias;
    private String ifDesc;
    private String nasPortId;
    private String macAddress;
    private DhcpPacket dhcp;
    private String virtualRouterName;
    /**
     * Stays null unless the profile constructor is used; authVirtualRouterName below follows the
     * same rule.
     */
    private String poolName;
    private String authVirtualRouterName;

    public String getInterfaceName() {
        return interfaceName;
    }
    public String getIfAlias() {
        return ifAlias;
    }
    public String getIfDesc() {
        return ifDesc;
    }
    public String getNasPortId() {
        return nasPortId;
    }
    public String getMacAddress() {
        return macAddress;
    }
    public DhcpPacket getDhcp() {
        return dhcp;
    }
    public String getVirtualRouterName() {
        return virtualRouterName;
    }
    public String getPoolName() {
        return poolName;
    }
    public String getAuthVirtualRouterName() {
        return authVirtualRouterName;
    }
    /**
     * Ignores the request and returns the same system property value for every instance, or null
     * when that property is unset.
     */
    public String getDhcpProfileDN() {

        return Main.theSystemProperties.getProperty("UserCacheDataSource.repository.ldap.server.base.dir");
    }
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("interfaceName="+interfaceName).append(", ");
        sb.append("ifAlias="+ifAlias).append(", ");
        sb.append("ifDesc="+ifDesc).append(", ");
        sb.append("nasPortId="+nasPortId).append(", ");
        sb.append("macAddress="+macAddress).append(", ");
        // The dhcp field is always set once construction succeeds, so this call depends on the
        // constructor having completed.
        sb.append("dhcp="+dhcp.toString()).append(", ");
        sb.append("virtualRouterName="+virtualRouterName).append(", ");
        sb.append("poolName="+poolName).append(", ");
        sb.append("authVirtualRouterName="+authVirtualRouterName);
        return sb.toString();
    }

    DhcpRequestContext(JunoseIpAddressRequestEntry dhcpReq, InterfaceClassificationContext ifCxt, DhcpProfile dhcpProfile)
        throws ClassifyException {
        // Runs the full request and interface setup first, so a null interface context fails here
        // before the profile is read.
        this(dhcpReq, ifCxt);
        this.authVirtualRouterName = dhcpProfile.getVirtualRouterName();
        this.poolName = dhcpProfile.getRadiusFramedPool();
    }

    DhcpRequestContext(JunoseIpAddressRequestEntry dhcpReq, InterfaceClassificationContext ifCxt)
        throws ClassifyException {

        // Checked before any request field is read, so a missing interface context rejects the
        // request without touching the packet.
        if (ifCxt == null)
            throw new ClassifyException("No Interface available for Address Request");

        this.virtualRouterName = new String(dhcpReq.junoseIpAddressRequestVirtualRouterName.getValue());
        this.interfaceName = new String(dhcpReq.junoseIpAddressRequestInterfaceName.getValue());
        // The raw MAC value is formatted by DhcpUtil, and the DHCP packet bytes on the next line
        // are wrapped in a DhcpPacketImpl.
        this.macAddress = DhcpUtil.formatMacAddress(dhcpReq.junoseIpAddressRequestMacAddress.getValue());
        this.dhcp = new DhcpPacketImpl(dhcpReq.junoseIpAddressRequestDhcpPacket.getValue());

        this.ifAlias = ifCxt.getIfAlias();
        this.ifDesc = ifCxt.getIfDesc();
        this.nasPortId = ifCxt.getNasPortId();
    }
}
