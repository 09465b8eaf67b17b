/*
 * Keeps a snapshot of one DHCP address request for classification. The two-argument constructor
 * copies the requested virtual router and interface names, formats the MAC address and wraps the
 * raw DHCP packet. It then takes the interface alias, description and NAS port id from the
 * interface classification context. The three-argument constructor runs the two-argument one first
 * and then adds the pool and virtual router from a DHCP profile; the two-argument constructor
 * leaves both of those null. Fields are assigned only in the constructors, and the getters expose
 * them.
 */
package net.jalnero.smgt.sae.router.junose;

import net.jalnero.smgt.sae.Main;
import net.jalnero.smgt.sae.classify.ClassifyException;
import net.jalnero.smgt.sae.dhcp.DhcpPacketImpl;
import net.jalnero.smgt.sae.dhcp.DhcpUtil;
import net.jalnero.smgt.sae.portal.DhcpPacket;
import net.jalnero.smgt.sae.portal.DhcpProfile;
import net.jalnero.smgt.sae.router.DhcpClassificationContext;
import net.jalnero.smgt.sae.router.InterfaceClassificationContext;
import net.jalnero.smgt.sae.xdr.AddressRequestBlock;

class AddressRequestContext implements DhcpClassificationContext {
	
	//interface info
	private String interfaceName;
	private String ifAlias;
	private String ifDesc;
	private String nasPortId;

	//request info
	private String macAddress;
	private DhcpPacket dhcp;

	//virtual router (as requested)
	private String virtualRouterName;
	
	//pool (from the DHCP profile)
	private String poolName;
	
	//virtual router from the DHCP profile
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
	 * Reads the global system properties on every call instead of using request data, so every
	 * context returns the same value.
	 */
	public String getDhcpProfileDN() {
		return Main.theSystemProperties.getProperty("UserCacheDataSource.repository.ldap.server.base.dir");
	}

	public String toString() {
			StringBuffer buf = new StringBuffer();
			buf.append("interfaceName=").append(interfaceName).append(", ");
			buf.append("ifAlias=").append(ifAlias).append(", ");
			buf.append("ifDesc=").append(ifDesc).append(", ");
			buf.append("nasPortId=").append(nasPortId).append(", ");
			
			buf.append("macAddress=").append(macAddress).append(", ");
			// dhcp is assigned in every constructor, so it is called directly here; the String
			// fields are appended as plain values and print "null" when unset.
			buf.append("dhcp=").append(dhcp.toString()).append(", ");
			
			buf.append("virtualRouterName=").append(virtualRouterName).append(", ");
			buf.append("poolName=").append(poolName).append(", ");

			buf.append("authVirtualRouterName=").append(authVirtualRouterName);

			return buf.toString();
	}

	AddressRequestContext(AddressRequestBlock addr, InterfaceClassificationContext ifClassContext, DhcpProfile dhcpProfile) throws ClassifyException {
		// Runs the interface and request checks first, so a null interface context throws before
		// the profile is read.
		this(addr, ifClassContext); // call the generic one
		
		//add the portal data
		authVirtualRouterName = dhcpProfile.getVirtualRouterName();
		poolName = dhcpProfile.getRadiusFramedPool();
	}
	
	AddressRequestContext(AddressRequestBlock addr, InterfaceClassificationContext ifClassContext) throws ClassifyException {
		// The check comes before any assignment, so a context is never built without interface
		// data.
		if (ifClassContext == null) {
			throw new ClassifyException("No Interface available for Address Request");
		}
		
		//store copies of the request data
		virtualRouterName = new String(addr.virtualRouterName);
		interfaceName = new String(addr.interfaceName);
		
		macAddress = DhcpUtil.formatMacAddress(addr.macAddress);
		
		// The raw packet from the request block is wrapped once here, and getDhcp returns that
		// same wrapper on every call.
		dhcp = new DhcpPacketImpl(addr.dhcpPacket);
				
		//add the interface data
		ifAlias = ifClassContext.getIfAlias();
		ifDesc = ifClassContext.getIfDesc();
		nasPortId = ifClassContext.getNasPortId();
	}
}
