/*
 * Subscriber record for a user that stands for a whole interface: only the id varies, and every
 * other accessor returns a fixed value such as an empty string, null, 0, -1 or INTF_USER.
 */
package net.jalnero.smgt.sae.router.junos;

import java.net.InetAddress;

import net.jalnero.smgt.lib.util.IpAddressUtil;
import net.jalnero.smgt.sae.router.SubscriberInfo;
import net.jalnero.smgt.sae.router.UserType;

public class InterfaceUser implements SubscriberInfo {

    public String
    getServiceBundle() { return ""; }
    public String
    getRadiusClass() { return ""; }
    public String
    getMacAddress() { return ""; }
    public byte[]
    getDhcpOptions() { return null; }
    public String
    getPrimaryUserName() { return ""; }
    public InetAddress
    getUserIp()
    { return IpAddressUtil.UNKNOWN_INET_ADDRESS; }
    /**
     * Returns -1, which is not a valid prefix length, alongside the unknown address from
     * getUserIp.
     */
    public int
    getUserIpMask() { return -1; }
    public UserType
    getUserType() { return UserType.INTF_USER; }

    /**
     * Prints the id and the INTF_USER constant inside braces, matching what getUserType returns.
     */
    public String toString() {
        StringBuffer b = new StringBuffer();
        b.append("{");
        b.append("id = ");
        b.append(id);
        b.append(", ");
        b.append("UserType = ");
        b.append(UserType.INTF_USER);
        b.append("}");
        return b.toString();
    }

    private String id;
    public String getId() { return id; }

    /**
     * This method is not supported
     */
    public int
    getTunnelId() {
        return 0;
    }

    /**
     * This method is not supported
     */
    public int
    getTunnelSessionId() {
        return 0;
    }

    public String
    getVpnName() { return null; }

    /**
     * Package-private, so instances are created only from this package.
     */
    InterfaceUser(String id) { this.id = id; }
}
