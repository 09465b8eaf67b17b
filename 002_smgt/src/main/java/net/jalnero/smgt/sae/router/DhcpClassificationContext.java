package net.jalnero.smgt.sae.router;

import net.jalnero.smgt.sae.portal.DhcpPacket;

/**
 * Objects which implement this interface should have enough
 * information for classification using the dhcp filtering mechanism.
 */
public interface DhcpClassificationContext {
   /**
    * Returns the interface qualified name.
    * @return String
   */
   public String getInterfaceName();

   /**
    * Returns the interface alias name.
    * @return String
   */
   public String getIfAlias();

   /**
    * Returns the description of the interface.
    * @return String
   */
   public String getIfDesc();

   /**
    * Returns the interface id string.
    * @return The interface port id.
   */
   public String getNasPortId();

   /**
    * Returns the user mac address.
    * @return String
   */
   public String getMacAddress();

   /**
    * Returns the DHCP packet information in whole.
    * @return DhcpPacket
   */
   public DhcpPacket getDhcp();

   /**
    * Returns the name of the virtual router.
    * @return String
   */
   public String getVirtualRouterName();

   /**
    * Returns the source ip address pool name
    * @return String
   */
   public String getPoolName();

   /**
    * Returns the virtual router name which should be used for authentication.
    * @return String
   */
   public String getAuthVirtualRouterName();

   /**
    * Returns the dhcp profile distinguished name.
    * @return String
   */
   public String getDhcpProfileDN();

}
