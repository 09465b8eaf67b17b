/*
 * Gives an InterfaceClassificationContext whose getters return fixed defaults: zero for numbers,
 * empty strings for names, UNKNOWN_INET_ADDRESS for addresses, -1 for both masks, and "IP" as the
 * interface type. toString and toXML read every value through the getters rather than through
 * fields. A subclass that overrides some getters therefore sees its own values in both outputs,
 * while the rest stay at these defaults. Both outputs call getHostAddress on the address results,
 * so overriding getters must not return null.
 */
package net.jalnero.smgt.sae.router;

import java.util.HashMap;
import java.util.Map;

import net.jalnero.smgt.lib.util.SAEObjectXMLHelper;

/**
 * Implements with defaults all the methods defined in the InterfaceClassificationContext 
 * interface.
 */
public class DefaultICC implements InterfaceClassificationContext {
	public DefaultICC() {
		super();
	}

	public long getAccessDownstreamRate() {
		return 0;
	}

	public int getAccessMode() {
		return 0;
	}

	public long getAccessUpstreamRate() {
		return 0;
	}

	public long getActualInterleavingDownstreamDelay() {
		return 0;
	}

	public long getActualInterleavingUpstreamDelay() {
		return 0;
	}

	public long getAttainableDownstreamRate() {
		return 0;
	}

	public long getAttainableUpstreamRate() {
		return 0;
	}

	/**
	 * Returns the shared unknown-address constant instead of null, so the getHostAddress calls in
	 * toString and toXML never meet a null reference.
	 */
	public java.net.InetAddress getBroadcastAddr() {
		return net.jalnero.smgt.lib.util.IpAddressUtil.UNKNOWN_INET_ADDRESS;
	}

	public int getDslLineStat() {
		return 0;
	}

	public String getIfAlias() {
		return "";
	}

	public String getIfDesc() {
		return "";
	}

	public int getIfIndex() {
		return 0;
	}

	/**
	 * Returns this object itself, so a caller asking for the implementation gets the default
	 * context.
	 */
	public InterfaceClassificationContext getImplClass() {
		return this;
	}

	public String getInterfaceName() {
		return "";
	}

	public long getInterfaceSpeed() {
		return 0;
	}

	/**
	 * This is the only non-empty string default, so toString always begins "interfaceName=,
	 * interfaceType=IP" unless a subclass overrides these getters.
	 */
	public String getInterfaceType() {
		return "IP";
	}

	public java.net.InetAddress getIpAddress() {
		return net.jalnero.smgt.lib.util.IpAddressUtil.UNKNOWN_INET_ADDRESS;
	}

	/**
	 * The mask defaults to -1 rather than 0, as getTunnelServerIpMask does too; toString then
	 * shows "ipMask=-1" and toXML stores Integer -1.
	 */
	public int getIpMask() {
		return -1;
	}

	public long getMaximumDownstreamRate() {
		return 0;
	}

	public long getMaximumInterleavingDownstreamDelay() {
		return 0;
	}

	public long getMaximumInterleavingUpstreamDelay() {
		return 0;
	}

	public long getMaximumUpstreamRate() {
		return 0;
	}

	public long getMinDownstreamRate() {
		return 0;
	}

	public long getMinimumLowPowerDownstreamRate() {
		return 0;
	}

	public long getMinimumLowPowerUpstreamRate() {
		return 0;
	}

	public long getMinUpstreamRate() {
		return 0;
	}

	public int getMtu() {
		return 0;
	}

	public java.net.InetAddress getNasIp() {
		return net.jalnero.smgt.lib.util.IpAddressUtil.UNKNOWN_INET_ADDRESS;
	}

	public int getNasPort() {
		return 0;
	}

	public String getNasPortId() {
		return "";
	}

	public String getPppLoginName() {
		return "";
	}

	public String getRadiusClass() {
		return "";
	}

	public String getRemoteHostName() {
		return "";
	}

	public int getRemoteTunnelId() {
		return 0;
	}

	public java.net.InetAddress getRemoteTunnelIpAddress() {
		return net.jalnero.smgt.lib.util.IpAddressUtil.UNKNOWN_INET_ADDRESS;
	}

	public int getRemoteTunnelSessionId() {
		return 0;
	}

	public String getServiceBundle() {
		return "";
	}

	public String getSessionId() {
		return "";
	}

	public int getTunnelId() {
		return 0;
	}

	public java.net.InetAddress getTunnelServerIpAddress() {
		return net.jalnero.smgt.lib.util.IpAddressUtil.UNKNOWN_INET_ADDRESS;
	}

	public int getTunnelServerIpMask() {
		return -1;
	}

	public int getTunnelSessionId() {
		return 0;
	}

	public java.net.InetAddress getUserIpAddress() {
		return net.jalnero.smgt.lib.util.IpAddressUtil.UNKNOWN_INET_ADDRESS;
	}

	public String getVirtualRouterName() {
		return "";
	}

	/**
	 * Reports no capability for any argument.
	 */
	public boolean hasCapability(int capability) {
		return false;
	}

	/**
	 * Builds a comma-separated name=value line from 19 of the getters, leaving out the DSL rates,
	 * delays, tunnel fields and remote-host fields. With every default it reads "interfaceName=,
	 * interfaceType=IP, ifAlias=, …, ipMask=-1, mtu=0" and so on.
	 */
	public String toString() {
		return new StringBuffer("interfaceName=").append(getInterfaceName())
		.append(", interfaceType=").append(getInterfaceType())
		.append(", ifAlias=").append(getIfAlias())
		.append(", ifDesc=").append(getIfDesc())
		.append(", ifIndex=").append(getIfIndex())
		.append(", nasPortId=").append(getNasPortId())
		.append(", nasPort=").append(getNasPort())
		.append(", radiusClass=").append(getRadiusClass())
		.append(", serviceBundle=").append(getServiceBundle())
		.append(", userIpAddress=").append(getUserIpAddress().getHostAddress())
		.append(", pppLoginName=").append(getPppLoginName())
		.append(", ipAddress=").append(getIpAddress().getHostAddress())
		.append(", ipMask=").append(getIpMask())
		.append(", mtu=").append(getMtu())
		.append(", broadcastAddr=").append(getBroadcastAddr().getHostAddress())
		.append(", virtualRouterName=").append(getVirtualRouterName())
		.append(", interfaceSpeed=").append(getInterfaceSpeed())
		.append(", nasIp=").append(getNasIp().getHostAddress())
		.append(", sessionId=").append(getSessionId())
		.toString();
	}

	/**
	 * Collects the same 19 values as toString into a map under readable labels and passes it to
	 * the helper under one object title. Int values are boxed as Integer and interface speed as
	 * Long.
	 */
	public void toXML(SAEObjectXMLHelper helper) {
				
		// A HashMap keeps no insertion order, so the helper receives the labels in hash order, not
		// in the order they are put.
		Map map = new HashMap();
		
		map.put("Interface name",getInterfaceName());
		map.put("Interface type",getInterfaceType());
		map.put("Interface alias",getIfAlias());
		map.put("Interface description",getIfDesc());
		map.put("Interface index",new Integer(getIfIndex()));
		map.put("NAS port id",getNasPortId());
		map.put("NAS Port",new Integer(getNasPort()));
		map.put("Radius class",getRadiusClass());
		map.put("Service bundle",getServiceBundle());
		// Addresses are stored as text from getHostAddress, not as InetAddress objects.
		map.put("User ip address",getUserIpAddress().getHostAddress());
		map.put("PPP login name",getPppLoginName());
		map.put("Ip address",getIpAddress().getHostAddress());
		map.put("Ip mask",new Integer(getIpMask()));
		map.put("MTU",new Integer(getMtu()));
		map.put("Broadcast address",getBroadcastAddr().getHostAddress());
		map.put("Virtual router name",getVirtualRouterName());
		map.put("Interface speed",new Long(getInterfaceSpeed()));
		map.put("NAS ip",getNasIp().getHostAddress());
		map.put("Session id",getSessionId());
				
		helper.addSAEObject("Interface Classification Context",map);
	}
}
