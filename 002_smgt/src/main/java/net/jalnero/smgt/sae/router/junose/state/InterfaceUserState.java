package net.jalnero.smgt.sae.router.junose.state;

import java.net.InetAddress;

import net.jalnero.smgt.sae.router.InterfaceClassificationContext;
import net.jalnero.smgt.sae.router.UserType;

/**
 * Session state whose values mostly come from the interface classification context, icc.
 */
public class InterfaceUserState extends SessionState {

   private InterfaceClassificationContext icc;


   /**
    * Get the name of the service bundle to apply to this context
    */
   @Override
   public String getServiceBundle() {
      return icc.getServiceBundle();
   }


   public String getRadiusClass() {
      return icc.getRadiusClass();
   }


   /**
    * Interface users have no MAC address or DHCP options; both getters return null.
    */
   public String getMacAddress() {
      return null;
   }


   public byte[] getDhcpOptions() {
      return null;
   }


   /**
    * Get the user name of the login or session owner.
    */
   public String getPrimaryUserName() {
      return icc.getPppLoginName();
   }


   /** Gets the IP address of the user */
   public InetAddress getUserIp() {
      return icc.getUserIpAddress();
   }


   /**
    * Get the ip address mask; always a host mask.
    */
   public int getUserIpMask() {
      return 32;
   }


   public int getTunnelId() {
      return icc.getTunnelId();
   }


   public int getTunnelSessionId() {
      return icc.getTunnelSessionId();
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
      // A non-empty PPP login name marks an authenticated interface user. A null name throws
      // NullPointerException here.
      if (getPrimaryUserName().length() > 0) {
         return UserType.AUTHINTF_USER;
      }
      else {
         return UserType.INTF_USER;
      }
   }


   public InterfaceUserState(InterfaceClassificationContext icc,
         ClientState context) {
      super(context);
      this.icc = icc;
   }

}
