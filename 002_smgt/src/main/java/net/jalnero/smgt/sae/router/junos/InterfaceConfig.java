/*
 * Holds one router interface's virtual router name, interface name, address text and speed text,
 * and parses the address and speed on each read.
 */
package net.jalnero.smgt.sae.router.junos;

import java.net.InetAddress;

import net.jalnero.smgt.lib.util.IpAddressUtil;
import net.jalnero.smgt.sae.router.DefaultICC;

public final class InterfaceConfig extends DefaultICC {	
	/**
	 * Alias and description both report the interface name.
	 */
	public final String getIfAlias() {
        return interfaceName;
	}

	public final String getIfDesc() {
		return interfaceName;
	}

	public final InetAddress getIpAddress() {
		return IpAddressUtil.getInetAddress(ipAddressText);
	}

	public final String getInterfaceName() {
	   return this.interfaceName;
	}

	/**
	 * Speed text that is null or not a whole number, such as 1G, reads as 0.
	 */
	public final long getInterfaceSpeed() {
		try {
			return Long.parseLong(interfaceSpeedText);
		}
		catch(NumberFormatException e) {
            return 0L;
		}
	}	
	/**
	 * Speed is the only mutable field, so it can change after construction while the other values
	 * stay fixed.
	 */
	public final void setInterfaceSpeed(String speedText) {
		this.interfaceSpeedText = speedText;
	}

	public final String getVirtualRouterName() {
		return this.virtualRouterName;
	}
	
	public InterfaceConfig(String virtualRouterName, String interfaceName, String ipAddressText, String interfaceSpeedText) {
		this.virtualRouterName = virtualRouterName;
		this.interfaceName = interfaceName;
		this.ipAddressText = ipAddressText;
		this.interfaceSpeedText = interfaceSpeedText;
	}


	private final String virtualRouterName;
    private final String interfaceName;
	private final String ipAddressText;
	
	private String interfaceSpeedText;

}
