/*
 * Adapts an address request block into the session-state view of an address user, reading each
 * answer from fields of the request held since construction. String fields that are null come back
 * as empty strings. The service bundle is parsed from the request's VSAs on first use and then
 * cached. Tunnel and VPN values are fixed, since an address session carries none.
 */
package net.jalnero.smgt.sae.router.junose.state;

import java.net.InetAddress;

import net.jalnero.smgt.lib.util.IpAddressUtil;
import net.jalnero.smgt.sae.dhcp.DhcpUtil;
import net.jalnero.smgt.sae.router.UserType;
import net.jalnero.smgt.sae.util.VsaEncodedProperties;
import net.jalnero.smgt.sae.xdr.AddressRequestBlock;

public class AddressSessionState
	extends
		SessionState
	{

		/**
		 * Source of every getter; it is set once by the constructor and must not be null, because
		 * each getter dereferences it.
		 */
		private AddressRequestBlock addressRequest;
		private String serviceBundle;
		
		public String getServiceBundle() {
			// Parsed only on the first call; later calls return the cached string, which is ""
			// when the VSAs have no serviceBundle property.
			if( serviceBundle == null ) {
				VsaEncodedProperties serviceAttr = new VsaEncodedProperties( addressRequest.sspVsas );
				serviceBundle = serviceAttr.getProperty( "serviceBundle", "" );
			}
			return serviceBundle;
		}
		
		public String getRadiusClass() {
			
			if( addressRequest.radiusClass == null ) {
				return "";
			}
			else return addressRequest.radiusClass;
		}

		public String getMacAddress() {
			return DhcpUtil.formatMacAddress( addressRequest.macAddress );
		}
		
		public byte[] getDhcpOptions() {
			return addressRequest.dhcpPacket;
		}

		public String getPrimaryUserName() {
			if( addressRequest.loginName == null ) {
				return "";
			}
			else return addressRequest.loginName;
		}

		public InetAddress getUserIp() {
			return IpAddressUtil.getInetAddress( addressRequest.clientIpAddress );
		}

		public int getUserIpMask() {
			return IpAddressUtil.maskIntToPrefixLength( addressRequest.clientIpAddressMask );
		}

		/**
		 * Fixed type, so callers can tell this session kind apart from other SessionState
		 * subclasses without checking the class.
		 */
		public UserType getUserType() {
			return UserType.ADDRESS_USER;
		}
		
		public int getTunnelId() {
			return 0;
		}
		
		public int getTunnelSessionId() {
			return 0;
		}
		
		public String getVpnName() {
			return null;
		}

		public AddressSessionState(
			AddressRequestBlock addressRequest,
			ClientState context) {
			super(context);
			this.addressRequest = addressRequest;
		}

}
