/*
 * A simulated InterfaceClassificationContext built from plain text values, each parsed into its
 * typed field with fallbacks instead of exceptions. Both constructors call resetFields first, so
 * any value that fails to parse keeps its reset default. String getters turn null into "", while
 * address getters may return null. The capability, access-rate, DSL and interleaving methods
 * return a fixed false or 0, and toXML writes nothing.
 */
package net.jalnero.smgt.sae.util;

import java.net.InetAddress;

import net.jalnero.smgt.lib.util.IpAddressUtil;
import net.jalnero.smgt.lib.util.SAEObjectXMLHelper;
import net.jalnero.smgt.sae.router.InterfaceClassificationContext;

public class SimInterfaceClassificationContext implements InterfaceClassificationContext {
    // IP specific fields:
    private InetAddress ipAddress;
    /**
     * Reset to -1. That value survives only when mask text is given but is not numeric; null or
     * empty text gives 0.
     */
    private int ipMask;
    private InetAddress broadcastAddr;
    private int mtu;

    // Other fields:
    private String virtualRouterName;
    private String interfaceName;

    private String interfaceDirection;

    private String pppLoginName;
    private InetAddress userIpAddress;
    private long interfaceSpeed;
    private String ifDesc;
    private String ifAlias;
    private String nasPortId;
    private String radiusClass;
    private String serviceBundle;
    private int ifIndex;
    private int nasPort;
    private String sessionId;
    private InetAddress nasIp;

    /**
     * Reset to "IP", but the full constructor assigns its argument directly.
     */
    private String interfaceType;

    // tunnel interface context
    private InetAddress tunnelServerIpAddress;
    /**
     * Tunnel fields are not touched by resetFields, so they start at the int default 0 or null,
     * and the local tunnel values are set only by the full constructor.
     */
    private int tunnelServerIpMask;
    private int tunnelId;
    private int tunnelSessionId;
    private InetAddress remoteTunnelIpAddress;
    private int remoteTunnelId;
    private int remoteTunnelSessionId;
    private String remoteHostName;

    public InetAddress getIpAddress() {
        return ipAddress;
    }

    public int getIpMask() {
        return ipMask;
    }

    public InetAddress getBroadcastAddr() {
        return broadcastAddr;
    }

    public int getMtu() {
        return mtu;
    }

    /**
     * Like the other String getters, this maps null to "" so callers always get a non-null string.
     * The InetAddress getters and getInterfaceType pass null through.
     */
    public String getVirtualRouterName() {
        return (virtualRouterName == null) ? "" : virtualRouterName;
    }

    public String getInterfaceName() {
        return (interfaceName == null) ? "" : interfaceName;
    }

    public String getInterfaceDirection() {
        return (interfaceDirection == null) ? "" : interfaceDirection;
    }

    public String getPppLoginName() {
        return (pppLoginName == null) ? "" : pppLoginName;
    }

    public InetAddress getUserIpAddress() {
        return userIpAddress;
    }

    public long getInterfaceSpeed() {
        return interfaceSpeed;
    }

    public String getIfDesc() {
        return (ifDesc == null) ? "" : ifDesc;
    }

    public String getIfAlias() {
        return (ifAlias == null) ? "" : ifAlias;
    }

    public String getNasPortId() {
        return (nasPortId == null) ? "" : nasPortId;
    }

    public String getRadiusClass() {
        return (radiusClass == null) ? "" : radiusClass;
    }

    public String getServiceBundle() {
        return (serviceBundle == null) ? "" : serviceBundle;
    }

    public int getIfIndex() {
        return ifIndex;
    }

    public int getNasPort() {
        return nasPort;
    }

    /**
     * The simulation reports no capabilities, and zero for this and each access-line rate, delay
     * and DSL status getter below, whatever was passed to the constructor.
     */
    public boolean hasCapability(int capability) {
        return false;
    }

    public int getAccessMode() {
        return 0;
    }

    public long getAccessUpstreamRate() {
        return 0;
    }

    public long getAccessDownstreamRate() {
        return 0;
    }

    public long getMinUpstreamRate() {
        return 0;
    }

    public long getMinDownstreamRate() {
        return 0;
    }

    public long getAttainableUpstreamRate() {
        return 0;
    }

    public long getAttainableDownstreamRate() {
        return 0;
    }

    public long getMaximumUpstreamRate() {
        return 0;
    }

    public long getMaximumDownstreamRate() {
        return 0;
    }

    public long getMinimumLowPowerUpstreamRate() {
        return 0;
    }

    public long getMinimumLowPowerDownstreamRate() {
        return 0;
    }

    public long getMaximumInterleavingUpstreamDelay() {
        return 0;
    }

    public long getActualInterleavingUpstreamDelay() {
        return 0;
    }

    public long getMaximumInterleavingDownstreamDelay() {
        return 0;
    }

    public long getActualInterleavingDownstreamDelay() {
        return 0;
    }

    public int getDslLineStat() {
        return 0;
    }

    public String getSessionId() {
        return (sessionId == null) ? "" : sessionId;
    }

    public InetAddress getNasIp() {
        return nasIp;
    }

    /**
     * Sets the defaults the constructor relies on. Because parse failures are swallowed, a field's
     * value after bad input is exactly what is set here: ipMask -1, numbers 0, texts and addresses
     * null, and interfaceType "IP".
     */
    private final void resetFields()
    {
        ipAddress = null;
        ipMask = -1;
        broadcastAddr = null;
        mtu = 0;
        virtualRouterName = null;
        interfaceName = null;

        interfaceDirection = null;

        pppLoginName = null;
        userIpAddress = null;
        interfaceSpeed = 0;
        ifDesc = null;
        ifAlias = null;
        nasPortId = null;
        radiusClass = null;
        serviceBundle = null;
        ifIndex = 0;
        nasPort = 0;
        sessionId = null;
        nasIp = null;

        interfaceType = "IP";
    }

    public SimInterfaceClassificationContext()
    {
        resetFields();
    }

    // the simulated context produces no XML output
    public void toXML(SAEObjectXMLHelper helper) {
    }

    // For sim, just return itself as the implClass
    public InterfaceClassificationContext getImplClass() {
        return this;
    }

    public SimInterfaceClassificationContext(
            String ipAddressText,
            String ipMaskText,
            String broadcastAddrText,
            String mtuText,
            String virtualRouterName,
            String interfaceName,
            String interfaceDirection,
            String pppLoginName,
            String userIpAddressText,
            String interfaceSpeedText,
            String ifDesc,
            String ifAlias,
            String nasPortId,
            String radiusClass,
            String serviceBundle,
            String ifIndexText,
            String nasPortText,
            String sessionId,
            String nasIpText,
            String interfaceType,
            String tunnelServerIpAddressText,
            String tunnelServerIpMaskText,
            String tunnelIdText,
            String tunnelSessionIdText
            )
    {
        resetFields();

        // copy input fields to instance fields
        if (((ipAddressText == null || ipAddressText.length() == 0)))
            ipAddressText = "0.0.0.0";
        ipAddress  = IpAddressUtil.getInetAddress(ipAddressText);

        if (ipMaskText == null || ipMaskText.length() == 0)
            ipMask = 0;
        else {
            try {
                ipMask = Integer.parseInt(ipMaskText);
            } catch (java.lang.NumberFormatException e) {
                // ignore this error and leave the value at -1
            }
        }

        // broadcast address gets set to 0.0.0.0 if not provided
        if (((broadcastAddrText == null || broadcastAddrText.length() == 0)))
            broadcastAddrText = "0.0.0.0";
        broadcastAddr = IpAddressUtil.getInetAddress(broadcastAddrText);

        try {
            mtu = Integer.parseInt(mtuText);
        } catch (java.lang.NumberFormatException e) {
            // ignore this error and leave the value at 0
        }

        // text fields keep the caller's strings (String is immutable)
        this.virtualRouterName = virtualRouterName;
        this.interfaceName = interfaceName;
        this.interfaceDirection = interfaceDirection;
        this.pppLoginName = pppLoginName;

        if (((userIpAddressText == null || userIpAddressText.length() == 0)))
            userIpAddressText = "0.0.0.0";
        this.userIpAddress  = IpAddressUtil.getInetAddress(userIpAddressText);

        try {
            interfaceSpeed = Long.parseLong(interfaceSpeedText);
        } catch (java.lang.NumberFormatException e) {
            // ignore this error and leave the value at 0
        }

        this.ifDesc = ifDesc;
        this.ifAlias = ifAlias;
        this.nasPortId = nasPortId;
        this.radiusClass = radiusClass;
        this.serviceBundle = serviceBundle;

        try {
            nasPort = Integer.parseInt(nasPortText);
        } catch (java.lang.NumberFormatException e) {
            // ignore this error and leave the value at 0
        }

        try {
            ifIndex = Integer.parseInt(ifIndexText);
        } catch (java.lang.NumberFormatException e) {
            // ignore this error and leave the value at 0
        }

        this.sessionId = sessionId;

        if (nasIpText == null || nasIpText.length() == 0)
            nasIpText = "0.0.0.0";
        nasIp = IpAddressUtil.getInetAddress(nasIpText);

        // No null check here, so a null interfaceType replaces the "IP" default, and
        // getInterfaceType then returns null rather than "".
        this.interfaceType = interfaceType;

        // tunnel
        if (tunnelServerIpAddressText == null || tunnelServerIpAddressText.length() == 0)
            tunnelServerIpAddressText = "0.0.0.0";
        tunnelServerIpAddress = IpAddressUtil.getInetAddress(tunnelServerIpAddressText);

        // Unlike ipMask, an unparseable tunnel mask, id or session id ends as 0, because
        // resetFields never sets these fields.
        if ((tunnelServerIpMaskText == null || tunnelServerIpMaskText.length() == 0))
            tunnelServerIpMask = 0;
        else {
            try {
                tunnelServerIpMask = Integer.parseInt(tunnelServerIpMaskText);
            } catch (java.lang.NumberFormatException e) {
                // ignore this error and leave the value at 0
            }
        }

        if ((tunnelIdText == null || tunnelIdText.length() == 0))
            tunnelId = 0;
        else {
            try {
                tunnelId = Integer.parseInt(tunnelIdText);
            } catch (java.lang.NumberFormatException e) {
                // ignore this error and leave the value at 0
            }
        }

        if ((tunnelSessionIdText == null || tunnelSessionIdText.length() == 0))
            tunnelSessionId = 0;
        else {
            try {
                tunnelSessionId = Integer.parseInt(tunnelSessionIdText);
            } catch (java.lang.NumberFormatException e) {
                // ignore this error and leave the value at 0
            }
        }
    }

    public String getInterfaceType() {
        return interfaceType;
    }

    public InetAddress getTunnelServerIpAddress() {
        return tunnelServerIpAddress;
    }

    public int getTunnelServerIpMask() {
        return tunnelServerIpMask;
    }

    public int getTunnelId() {
        return tunnelId;
    }

    public int getTunnelSessionId() {
        return tunnelSessionId;
    }

    public InetAddress getRemoteTunnelIpAddress() {
        return remoteTunnelIpAddress;
    }

    public int getRemoteTunnelId() {
        return remoteTunnelId;
    }

    public int getRemoteTunnelSessionId() {
        return remoteTunnelSessionId;
    }

    public String getRemoteHostName() {
        return remoteHostName;
    }
}
