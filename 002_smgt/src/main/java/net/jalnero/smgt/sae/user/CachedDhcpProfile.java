/*
 * Cache entry for a MAC address that holds a DhcpProfile next to the inherited interface,
 * description and virtual-router data. toString includes the DhcpProfile, while toXML passes only
 * an empty map to the inherited fillXML.
 */
package net.jalnero.smgt.sae.user;

import java.util.HashMap;

import net.jalnero.smgt.lib.util.SAEObjectXMLHelper;
import net.jalnero.smgt.sae.portal.DhcpProfile;

/**
 * A CachedDhcpProfile represents the data of a MacCacheData extended with a DhcpProfile.
 *
 */
public class CachedDhcpProfile extends MacCacheData {

  private DhcpProfile dhcpProfile;

  public DhcpProfile getDhcpProfile() {
    return dhcpProfile;
  }

  
  public String toString() {
    StringBuffer result = new StringBuffer();
    result.append("CachedDhcpProfile{");
    result.append(super.toString()).append(", ");
    // dhcpProfile is used without a null check, so toString requires the profile to have been
    // given a non-null DhcpProfile.
    result.append(dhcpProfile.toString());
    result.append("}");
    return result.toString();
  }


  
  public void toXML(SAEObjectXMLHelper xmlHelper, String style) {
    super.fillXML(xmlHelper, style, new HashMap());
  }


  /**
   * Returns this entry itself so that MacCacheDataXml can type-test the concrete object through
   * asMacCacheData.
   */
  protected MacCacheData asMacCacheData() {
    return this;
  }
  
  public CachedDhcpProfile(byte[] mac, String intfName, String intfDescr, String virtRouter,
      DhcpProfile dhcpProfile) {
    super(mac, intfName, intfDescr, virtRouter);
    this.dhcpProfile = dhcpProfile;
  }

}
