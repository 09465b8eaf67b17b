/*
 * Carries one DHCP authorization request to the plugins. It snapshots the interface context, the
 * DHCP profile, the client MAC and the packet, adds the login credentials in the longer
 * constructor, and records the creation time. Getters read through the interface context or the
 * profile and fall back to null, 0 or 0L when that object is absent. Setters write plugin
 * decisions back into the profile and do nothing when it is null. The event starts authorized, and
 * denyAuthorization is the only shown call that clears the flag.
 */
package net.jalnero.smgt.sae.dhcp;

import java.net.InetAddress;
import java.net.UnknownHostException;

import net.jalnero.smgt.lib.util.IpAddressUtil;
import net.jalnero.smgt.sae.plugin.AbstractPluginEvent;
import net.jalnero.smgt.sae.plugin.DhcpAuthPluginEvent;
import net.jalnero.smgt.sae.portal.DhcpPacket;
import net.jalnero.smgt.sae.portal.DhcpProfile;
import net.jalnero.smgt.sae.router.InterfaceClassificationContext;
import net.jalnero.smgt.sae.util.LoginNameParser;

public class DhcpAuthEventImpl extends AbstractPluginEvent
    implements DhcpAuthPluginEvent {
    /**
     * Holds the same object the caller passed in, so every set* call below changes that caller's
     * profile directly.
     */
    private DhcpProfile profile;
    /**
     * Set to true by initAuthorized in both constructors; only denyAuthorization sets it to false,
     * and nothing shown sets it back.
     */
    private boolean authorized;
    private String loginId;
    private String domain;
    private String password;
    private InterfaceClassificationContext interfaceContext;
    private byte[] clientMac;
    private DhcpPacket dhcpPacket;
    /**
     * Whole seconds derived from eventTimeMillis by integer division, e.g. 5999 ms becomes 5.
     */
    private int eventTime;
    private long eventTimeMillis;
    private String retailerDn;
    private String uid;

    public boolean isAuthorized() {
	return this.authorized;
    }

    public void setUserIpAddress(int ip) {
	if (this.profile != null) {
	    this.profile.setRadiusFramedIpAddress(ip);
	}
    }

    public void setPoolName(String poolName) {
	if (this.profile != null) {
	    this.profile.setRadiusFramedPool(poolName);
	}
    }

    public void setAuthVirtualRouterName(String routerName) {
	if (this.profile != null) {
	    this.profile.setVirtualRouterName(routerName);
	}
    }

    /**
     * The message argument is not stored anywhere; the call only clears the authorized flag.
     */
    public void denyAuthorization(String message) {
	this.authorized = false;
    }

    public String getUid() {
	return this.uid;
    }

    public String getLoginId() {
	return this.loginId;
    }

    public String getDomain() {
	return this.domain;
    }

    public String getPassword() {
	return this.password;
    }

    public String getRetailerDn() {
	return this.retailerDn;
    }

    public void setRetailerDn(String retailerDn) {
	this.retailerDn = retailerDn;
    }

    public void setReplyMessage(String reason) {
    }

    /**
     * Names the local host running this code, not the DHCP client; an UnknownHostException yields
     * an empty string instead of propagating.
     */
    public String getHostName() {
	try {
	    return InetAddress.getLocalHost().getHostName();
	} catch (UnknownHostException e) {
	    return "";
	}
    }

    public String getRouterName() {
	return (this.interfaceContext != null) ? this.interfaceContext
	    .getVirtualRouterName() : null;
    }

    public String getRouterType() {
	return null;
    }

    public String getInterfaceName() {
	return (this.interfaceContext != null) ? this.interfaceContext.getInterfaceName()
	    : null;
    }

    public String getInterfaceAlias() {
	return (this.interfaceContext != null) ? this.interfaceContext.getIfAlias() : null;
    }

    public String getInterfaceDescr() {
	return (this.interfaceContext != null) ? this.interfaceContext.getIfDesc() : null;
    }

    /**
     * 0L here means there is no interface context, not a zero-speed interface.
     */
    public long getInterfaceSpeed() {
	return (this.interfaceContext != null) ? this.interfaceContext.getInterfaceSpeed()
	    : 0L;
    }

    public String getPortId() {
	return (this.interfaceContext != null) ? this.interfaceContext.getNasPortId()
	    : null;
    }

    public int getNasPort() {
	int result = 0;
	if (this.interfaceContext != null)
	    result = this.interfaceContext.getNasPort();
	return result;
    }

    /**
     * Packs the NAS address bytes into an int through IpAddressUtil.getInt; 0 stands for no
     * interface context.
     */
    public int getNasIp() {
	int result = 0;
	if (this.interfaceContext != null)
	    result = IpAddressUtil.getInt(this.interfaceContext.getNasIp()
		.getAddress());
	return result;
    }

    public InetAddress getNasInetAddress() {
	return (this.interfaceContext != null) ? this.interfaceContext.getNasIp() : null;
    }

    public String getIfRadiusClass() {
        return null;
    }

    public void setServiceBundle(String serviceBundle) {
        if (this.profile != null) {
            this.profile.setServiceBundle(serviceBundle);
        }
    }

    public String getServiceBundle() {
        if(profile != null) {
            return profile.getServiceBundle();
        }
        return null;
    }

    public void setRadiusClass(String radiusClass) {
	if (this.profile != null) {
	    this.profile.setRadiusClass(radiusClass);
	}
    }

    public String getRadiusClass() {
	if (this.profile != null) {
            return this.profile.getRadiusClass();
	}
	return null;
    }

    public int getUserIpAddress() {
	return 0;
    }

    public InetAddress getUserInetAddress() {
        return null;
    }

    public String getLoginName() {
	return null;
    }

    public String getPrimaryUserName() {
	return null;
    }

    public String getAccountingId() {
	return null;
    }

    public String getUserDn() {
	return null;
    }

    public int getEventTime() {
	return this.eventTime;
    }

    public long getEventTimeMillisecond() {
	return this.eventTimeMillis;
    }

    /**
     * Delegates to DhcpUtil.formatMacAddress, so bytes 0x0a and 0xff come out as "0a:ff".
     */
    public String getUserMacAddress() {
	return (this.clientMac == null) ? null : DhcpUtil.formatMacAddress(this.clientMac);
    }

    public byte[] getDhcpPacket() {
	return (this.dhcpPacket == null) ? null : this.dhcpPacket.getRaw();
    }

    public String getUserType() {
	return null;
    }

    public String getSessionId() {
	return null;
    }

    public String getUserSessionHandle() {
	return null;
    }

    /**
     * Both constructors call this first, so every event begins authorized until a plugin denies
     * it.
     */
    private final void initAuthorized() {
	this.authorized = true;
    }

    /**
     * Used when no credentials are known, so loginId, domain, password and uid all stay null.
     */
    public DhcpAuthEventImpl(InterfaceClassificationContext interfaceContext,
			     DhcpProfile profile,
			     byte[] clientMac,
			     DhcpPacket dhcpPacket) {
	initAuthorized();
	this.interfaceContext = interfaceContext;
	this.profile = profile;
	this.clientMac = clientMac;
	this.dhcpPacket = dhcpPacket;
	// Both time fields come from this single clock read, so they always agree.
	this.eventTimeMillis = System.currentTimeMillis();
	this.eventTime = (int)(this.eventTimeMillis / 1000);
    }

    public DhcpAuthEventImpl(InterfaceClassificationContext interfaceContext,
			     DhcpProfile profile,
			     byte[] clientMac,
			     DhcpPacket dhcpPacket,
			     String loginId,
			     String domain,
			     String password) {
	initAuthorized();
	this.interfaceContext = interfaceContext;
	this.profile = profile;
	this.loginId = loginId;
	// The uid is computed once here from loginId by the shared LoginNameParser, and no setter
	// changes it later.
	this.uid = LoginNameParser.getInstance().parseUserName(loginId);
	this.domain = domain;
	this.password = password;
	this.clientMac = clientMac;
	this.dhcpPacket = dhcpPacket;
	this.eventTimeMillis = System.currentTimeMillis();
	this.eventTime = (int)(this.eventTimeMillis / 1000);
    }
}
