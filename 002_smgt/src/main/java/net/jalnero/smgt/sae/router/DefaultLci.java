/*
 * Holds one subscriber's identity for the SubscriberInfo interface: IP address, service bundle,
 * login name, RADIUS class, MAC address, user type, VPN name and a reference id. The string
 * constructor stores the values as given, converting the IP and the user type. The assigned-IP
 * constructor derives the id from the address and sets the other strings to "". Fields are set
 * only in constructors, and equals and hashCode use the same seven fields, leaving out id.
 */
package net.jalnero.smgt.sae.router;

import java.net.InetAddress;

import net.jalnero.smgt.lib.util.IpAddressUtil;

public class DefaultLci implements SubscriberInfo {

    /**
     * Prefix of the ids built by the assigned-IP constructor.
     */
    public static final String ASSIGNED_IP_PREFIX = "aip&";

    private InetAddress userIp;
    private String serviceBundle;
    private String primaryUserName;
    private String radiusClass;
    private String macAddress;
    private UserType userType;

    // Some id which can be used as a reference.
    private String id;
    private String vpnName;

    public InetAddress getUserIp() {
        return userIp;
    }

    public int getUserIpMask() {
        // All 32 bits set, which is -1 as an int, i.e. a single-host mask.
        return 0xffffffff;
    }

    public String getServiceBundle() {
        return serviceBundle;
    }

    public String getPrimaryUserName() {
        return primaryUserName;
    }

    public String getRadiusClass() {
        return radiusClass;
    }

    public String getMacAddress() {
        return macAddress;
    }

    /**
     * No DHCP options are kept, so this is always null; the tunnel getters below likewise always
     * return 0.
     */
    public byte[] getDhcpOptions() {
        return null;
    }

    public UserType getUserType() {
        return userType;
    }

    public String getId() {
        return id;
    }

    public int getTunnelId() { return 0; }
    public int getTunnelSessionId() { return 0; }

    public String toString() {
        StringBuffer sb = new StringBuffer("DefaultLCI {");
        sb.append("id=").append(id);
        sb.append(", userIp=").append(userIp.getHostAddress());
        sb.append(", serviceBundle=").append(serviceBundle);
        sb.append(", loginName=").append(primaryUserName);
        sb.append(", radiusClass=").append(radiusClass);
        sb.append(", macAddress=").append(macAddress);
        sb.append(", userType=").append(userType);
        sb.append(", vpnName=").append(vpnName);
        sb.append('}');
        return sb.toString();
    }

    /**
     * Objects that differ only in id compare equal; userType is compared by reference.
     */
    public boolean equals(Object o) {
        if (!(o instanceof DefaultLci))
            return false;

        DefaultLci icc2 = (DefaultLci) o;

        boolean ret = false;
        if((userIp == null ? icc2.userIp == null : userIp.equals(icc2.userIp)) &&
           (this.serviceBundle == null ? icc2.serviceBundle == null :
                                        this.serviceBundle.equals(icc2.serviceBundle)) &&
           (primaryUserName == null ? icc2.primaryUserName == null :
                                     primaryUserName.equals(icc2.primaryUserName)) &&
           (radiusClass == null ? icc2.radiusClass == null : radiusClass.equals(icc2.radiusClass)) &&
           (macAddress == null ? icc2.macAddress == null : macAddress.equals(icc2.macAddress)) &&
           (vpnName == null ? icc2.vpnName == null : vpnName.equals(icc2.vpnName)) &&
           userType == icc2.userType) ret = true;

        return ret;
    }

    /**
     * Uses the same fields as equals, combined with the 17/37 scheme, so equal objects get equal
     * hash codes.
     */
    public int hashCode() {
        int result = 17;
        result = 37 * result + (userIp == null ? 0 : userIp.hashCode());
        result = 37 * result + (serviceBundle == null ? 0 : serviceBundle.hashCode());
        result = 37 * result + (primaryUserName == null ? 0 : primaryUserName.hashCode());
        result = 37 * result + (radiusClass == null ? 0 : radiusClass.hashCode());
        result = 37 * result + (macAddress == null ? 0 : macAddress.hashCode());
        result = 37 * result + (userType == null ? 0 : userType.hashCode());
        result = 37 * result + (vpnName == null ? 0 : vpnName.hashCode());
        return result;
    }

    public String getVpnName() {
        return vpnName;
    }

    /**
     * vpnName stays null with this constructor.
     */
    public DefaultLci(String id,
                      String userIp,
                      String primaryUserName,
                      String serviceBundle,
                      String radiusClass,
                      String macAddress,
                      String userType) {
        this.id = id;
        this.userIp = IpAddressUtil.getInetAddress(userIp);
        this.primaryUserName = primaryUserName;
        this.serviceBundle = serviceBundle;
        this.radiusClass = radiusClass;
        this.macAddress = macAddress;
        this.userType = UserType.getByName(userType);
    }

    public DefaultLci(String providedId, InetAddress userIp, String vpnName) {

        id = new StringBuffer(ASSIGNED_IP_PREFIX).
            append(userIp.getHostAddress()).
            append('@').
            append(providedId).toString();

        if (vpnName != null) id += '#' + vpnName;
        this.vpnName = vpnName;
        this.userIp = userIp;
        userType = UserType.ASSIGNEDIP_USER;
        // Empty strings rather than null, so toString and equals see "" for these fields.
        primaryUserName = "";
        serviceBundle = "";
        radiusClass = "";
        macAddress = "";

    }

}
