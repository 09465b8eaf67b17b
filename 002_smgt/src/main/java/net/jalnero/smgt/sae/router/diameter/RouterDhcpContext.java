/*
 * Supplies DHCP classification data for one ISESession, optionally paired with a DhcpProfile,
 * mostly by delegating to the session. The MAC address and the parsed DHCP packet are fetched
 * lazily and cached. The interface alias and description are always null, and the pool and
 * authentication VR names are null when there is no profile.
 */
package net.jalnero.smgt.sae.router.diameter;

import net.jalnero.smgt.sae.Main;
import net.jalnero.smgt.sae.dhcp.DhcpPacketImpl;
import net.jalnero.smgt.sae.portal.DhcpPacket;
import net.jalnero.smgt.sae.portal.DhcpProfile;
import net.jalnero.smgt.sae.router.DhcpClassificationContext;

public class RouterDhcpContext implements DhcpClassificationContext {

    private ISESession source;

    private DhcpProfile profile;
	
	private String macAddress;

	private DhcpPacket dhcpPacket;

	public String getInterfaceName () {
		return source.getInterfaceName();
	}

	public String getIfAlias () {
		return null;
	}

	public String getIfDesc () {
		return null;
	}

	public String getNasPortId () {
		return source.getNasPortId();
	}
	
	public String getMacAddress () {
		if (macAddress == null)
			macAddress = source.getMacAddress();
		
		return macAddress;
	}

	public DhcpPacket getDhcp () {
		// The packet is only built when the session has DHCP options. Without them, null is
		// returned and the next call asks the session again.
		if (dhcpPacket == null) {
			byte[] options = source.getDhcpOptions ();
			if (options != null)
				dhcpPacket = new DhcpPacketImpl (options);
		}
		
		return dhcpPacket;
	}

	public String getVirtualRouterName () {
		return source.getIseRouterDriver().getLocalPart();
	}

	public String getPoolName () {
		return (profile == null ? null : 
				profile.getRadiusFramedPool ());
	}

	public String getAuthVirtualRouterName () {
		return (profile == null ? null : 
				profile.getVirtualRouterName ());
	}

	public String getDhcpProfileDN () {
		// The profile DN comes from the user cache LDAP base directory in the system properties,
		// not from the profile.
		return Main.theSystemProperties.getProperty (
				"UserCacheDataSource.repository.ldap.server.base.dir");
	}
	
	public RouterDhcpContext (ISESession source) {
		super ();
		
		this.source = source;
	}
	
	public RouterDhcpContext (ISESession source,
                              DhcpProfile profile) {
		super ();
		
		this.source = source;
		this.profile = profile;
	}

}
