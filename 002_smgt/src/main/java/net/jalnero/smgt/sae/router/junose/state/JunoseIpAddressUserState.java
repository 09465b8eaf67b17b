package net.jalnero.smgt.sae.router.junose.state;

import java.io.UnsupportedEncodingException;
import java.net.InetAddress;

import net.jalnero.smgt.lib.util.IpAddressUtil;
import net.jalnero.smgt.sae.copspr.ber.JUNOSe_IP_PIB.JunoseIpAddressRequestEntry;
import net.jalnero.smgt.sae.dhcp.DhcpUtil;
import net.jalnero.smgt.sae.router.UserType;
import net.jalnero.smgt.sae.router.junose.AddressContext;
import net.jalnero.smgt.sae.util.VsaEncodedProperties;

/**
 * Session state read from an address request entry. Each getter reads the entry again on every
 * call, except the service bundle, which is cached.
 */
public class JunoseIpAddressUserState extends SessionState {

   private JunoseIpAddressRequestEntry entry;


   public JunoseIpAddressUserState(JunoseIpAddressRequestEntry entry,
         AddressContext context) {
      super(context);
      this.entry = entry;
   }


   private String serviceBundleCache;


   /**
    * Get the name of the service bundle to apply to this context
    */
   @Override
   public String getServiceBundle() {

      // Parsed only on the first call. A missing property gives an empty string, which is cached
      // too, so it is never parsed again.
      if (serviceBundleCache == null) {
         VsaEncodedProperties props = new VsaEncodedProperties(
               entry.junoseIpAddressRequestSaeVsasVal.getValue());
         serviceBundleCache = props.getProperty("serviceBundle", "");
      }
      return serviceBundleCache;
   }


   public String getRadiusClass() {
      try {
         // ISO-8859-1 maps every byte to one char, so any byte array decodes. Every Java platform
         // supports this charset.
         return new String(entry.junoseIpAddressRequestRadiusClass.getValue(),
               "ISO-8859-1");
      }
      catch (UnsupportedEncodingException e) {
         return "";
      }
   }


   public String getMacAddress() {
      return DhcpUtil.formatMacAddress(entry.junoseIpAddressRequestMacAddress
            .getValue());
   }


   public byte[] getDhcpOptions() {
      return entry.junoseIpAddressRequestDhcpPacket.getValue();
   }


   /**
    * Get the user name of the login or session owner.
    */
   public String getPrimaryUserName() {
      return entry.junoseIpAddressRequestLoginName.getStringValue();
   }


   /** Gets the IP address of the client */
   public InetAddress getUserIp() {
      return IpAddressUtil.getInetAddress(entry
            .junoseIpAddressRequestClientAddress.getValue());
   }


   /**
    * Get the ip address mask of the client.
    */
   public int getUserIpMask() {
      return (int) entry.junoseIpAddressRequestClientAddressMask.getValue();
   }


   /**
    * Address users carry no tunnel, so both tunnel ids are always 0.
    */
   public int getTunnelId() {
      return 0;
   }


   public int getTunnelSessionId() {
      return 0;
   }


   /**
    * Get the vpn for the user or null if unknown or not applicable.
    */
   public String getVpnName() {
      return null;
   }


   /**
    * Gets the type of users represented by this class.
    */
   public UserType getUserType() {
      return UserType.ADDRESS_USER;
   }

}
