/*
 * Placeholder DhcpClassificationContext in which every string getter returns an empty string.
 * getDhcp returns a packet over a zero-length byte array, so no getter returns null.
 */
package net.jalnero.smgt.sae.router;

import net.jalnero.smgt.sae.dhcp.DhcpPacketImpl;
import net.jalnero.smgt.sae.portal.DhcpPacket;

public class DefaultDCC implements DhcpClassificationContext 
{
	public DefaultDCC() {
		super();
	}
public String getAuthVirtualRouterName() 
{
	return "";
}
/**
 * Builds a fresh packet on every call rather than sharing one.
 */
public DhcpPacket getDhcp() {
	return new DhcpPacketImpl(new byte[0]); 
}
public String getDhcpProfileDN() {
	return "";
}
public String getIfAlias() {
	return "";
}
public String getIfDesc() {
	return "";
}
public String getInterfaceName() {
	return "";
}
public String getMacAddress() {
	return "";
}
public String getNasPortId() {
	return "";
}
public String getPoolName() {
	return "";
}
public String getVirtualRouterName() {
	return "";
}
}
