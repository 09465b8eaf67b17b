/*
 * Exposes an XDR interface object as an interface classification context. Most getters read a
 * field directly, and most string getters turn null into "". Addresses and masks are converted
 * through IpAddressUtil. The service VSAs are parsed once, on first need, and shared by
 * getServiceBundle and getSessionId. The NAS IP is fixed at construction.
 */
package net.jalnero.smgt.sae.router.junose.state;

import java.net.InetAddress;

import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.lib.util.IpAddressUtil;
import net.jalnero.smgt.sae.router.DefaultICC;
import net.jalnero.smgt.sae.router.InterfaceClassificationContext;
import net.jalnero.smgt.sae.util.PortUtil;
import net.jalnero.smgt.sae.util.VsaEncodedProperties;
import net.jalnero.smgt.sae.xdr.InterfaceObject;

public class XdrInterfaceContext extends DefaultICC {
	private static LogWriter verboseLogger = LogWriter.getLogWriter(
			"XDRIcc", (byte) 50);
	private static LogWriter defaultLogger = LogWriter.getLogWriter(
			"XDRIcc", (byte) 10);
	
	private InterfaceObject interfaceObject;
	private VsaEncodedProperties serviceAttributes;
	/**
	 * Never null after construction; it falls back to IpAddressUtil.UNKNOWN_INET_ADDRESS.
	 */
	private InetAddress nasIp;
	
	public String getInterfaceName() {
		if (interfaceObject.interfaceName == null) {
			return "";
		} else {
			return interfaceObject.interfaceName;
		}
	}


	public String getIfAlias() {
		if (interfaceObject.ifAlias == null) {
			return "";
		} else {
			return interfaceObject.ifAlias;
		}
	}


	public String getIfDesc() {
		if (interfaceObject.ifDesc == null) {
			return null;
		} else {
			return interfaceObject.ifDesc;
		}
	}


	public int getIfIndex() {
		return interfaceObject.interfaceUid;
	}


	public String getNasPortId() {
		if (interfaceObject.nasPortId == null) {
			return "";
		} else {
			return interfaceObject.nasPortId;
		}
	}


	public int getNasPort() {
		// Parses the NAS port id string, which is "" when the object's field is null.
		return PortUtil.parsePort(getNasPortId());
	}


	public String getRadiusClass() {
		if (interfaceObject.radiusClass == null) {
			return "";
		} else {
			return interfaceObject.radiusClass;
		}
	}

	/**
	 * Parses interfaceObject.sspVsas at most once; later callers reuse the same properties.
	 */
	private final void initServiceAttributes() {
		if (serviceAttributes == null) {
			serviceAttributes = new VsaEncodedProperties(interfaceObject.sspVsas);
		}
	}

	public String getServiceBundle() {
		initServiceAttributes();
		return serviceAttributes.getProperty("serviceBundle", "");
	}


	public InetAddress getUserIpAddress() {
		return IpAddressUtil.getInetAddress( interfaceObject.userIpAddress );
	}


	public String getPppLoginName() {
		if (interfaceObject.pppLoginName == null) {
			return "";
		} else {
			return interfaceObject.pppLoginName;
		}
	}


	public InetAddress getIpAddress() {
		return IpAddressUtil.getInetAddress( interfaceObject.ipAddress );
	}


	public int getIpMask() {
		// The object holds the mask as an int; this returns its prefix length.
		return IpAddressUtil.maskIntToPrefixLength( interfaceObject.ipMask );
	}


	public int getMtu() {
		return interfaceObject.mtu;
	}


	public InetAddress getBroadcastAddr() {
		return IpAddressUtil.getInetAddress( interfaceObject.broadcastAddr );
	}


	public String getVirtualRouterName() {
		if (interfaceObject.virtualRouterName == null) {
			return "";
		} else {
			return interfaceObject.virtualRouterName;
		}
	}


	public long getInterfaceSpeed() {
		return interfaceObject.interfaceSpeed;
	}


	public InetAddress getNasIp() {
		return nasIp;
	}


	/**
	 * Capabilities form a bit array, eight per byte, with bit 0 of byte 0 as capability 0. For
	 * example, capability 10 gives byteNum 1 and bitsToShift 2, so it tests mask 0x04 in
	 * capabilities[1].
	 */
	public boolean hasCapability(int capability) {
		if (capability < 0) {
			throw new IllegalArgumentException("Capability must be >=0 "
					+ capability);
		}
		int byteNum = capability / 8; /* Integer Divide */
		int bitsToShift = capability % 8;
		// A capability number past the end of the array reads as absent rather than raising an
		// index error.
		if (byteNum >= interfaceObject.capabilities.length) {
			return false;
		}
		boolean result = false;
		if ((interfaceObject.capabilities[byteNum] & (1 << bitsToShift)) != 0) {
			result = true;
		}
		return result;
	}


	public String getSessionId() {
		initServiceAttributes();
		// Read from the same lazily parsed VSA properties as the service bundle; it defaults to
		// "".
		return serviceAttributes.getProperty("acctSessId","");
	}

	public InterfaceClassificationContext getImplClass() {
		return this;
	}
	
	private final void resetServiceAttributes() {
		serviceAttributes = null;
	}
	
	public XdrInterfaceContext(
			InterfaceObject interfaceObject, InetAddress nasIpAddress) {
		// Clears the cache so the VSAs of the new interface object are parsed on first use.
		resetServiceAttributes();
		this.interfaceObject = interfaceObject;
		if (nasIpAddress != null) {
			this.nasIp = nasIpAddress;
		}
		else {
			this.nasIp = IpAddressUtil.UNKNOWN_INET_ADDRESS;
		}
	}
}
