/*
 * Renders a UserClassificationContext into a "user-classification-context" XML element, using the
 * same root-or-child logic as the other XML writers. What it writes depends on style. "detail"
 * writes every non-null field, including a nested DHCP packet. "brief" writes only interface-name,
 * login-name, virtual-router-name and mac-address. Any other style, including null, produces an
 * empty element. Fields always appear in a fixed order.
 */
package net.jalnero.smgt.sae.session;

import net.jalnero.smgt.lib.util.CliXMLHelper;
import net.jalnero.smgt.sae.portal.DhcpPacket;
import net.jalnero.smgt.sae.portal.DhcpPacketXML;

import org.w3c.dom.Element;

public class UserClassificationContextXML
{

  public static String toXML(UserClassificationContext p, String style)
  /**
   * return string with UserClassificationContext data in XML
  **/
  {
    CliXMLHelper xh = new CliXMLHelper();
    fillElement(p, xh, null, style);
    return xh.toXML();
  }

  public static CliXMLHelper toXML(UserClassificationContext p, String style, CliXMLHelper xh)
  /**
   * creates new CliXMLHelper or append UserClassificationContext data to existing XML document
  **/
  {
    // A null helper starts a standalone document. Otherwise the context is appended as a child of
    // the helper's current root.
    if (xh == null) {
      // create new helper and fill it with data
      xh = new CliXMLHelper();
      fillElement(p, xh, null, style);
    } else
      // append data to existing helper
      fillElement(p, xh, xh.getRoot(), style);

    return xh;
  }

  public static Element fillElement(UserClassificationContext p, CliXMLHelper xh, Element el, String style)
  /**
   * fills existing element with UserClassificationContext data
  **/
  {

    // get reference to the self
    Element self;

    // The root form declares the sdx namespace and records the style, which is set only when not
    // null.
    if (el == null) {
      xh.setRoot("user-classification-context");
      self = xh.getRoot();
      self.setAttribute("xmlns:sdx",
                     "http://xml.jalnero.net/sdx");
      if(style != null) {
        self.setAttribute("sdx:style", style);
      }
    } else {
      // As a nested child, no style attribute is written, even though style still decides which
      // fields appear below.
      self = xh.createElementNS("user-classification-context");
      el.appendChild(self);
    }

    // fill if-desc
    if ("detail".equals(style) && p.getIfDesc() != null)
      self.appendChild(xh.createElement("if-desc", p.getIfDesc()));
    
    // fill nas-port-id
    if ("detail".equals(style) && p.getNasPortId() != null)
      self.appendChild(xh.createElement("nas-port-id", p.getNasPortId()));

    // fill interface-name
    if ("detail".equals(style) && p.getInterfaceName() != null)
      self.appendChild(xh.createElement("interface-name", p.getInterfaceName()));

    // fill interface-name
    if ("brief".equals(style) && p.getInterfaceName() != null)
      self.appendChild(xh.createElement("interface-name", p.getInterfaceName()));

    // fill interface-alias
    if ("detail".equals(style) && p.getIfAlias() != null)
      self.appendChild(xh.createElement("if-alias", p.getIfAlias()));
    
    // fill dhcp
    if ("detail".equals(style)) {
      // The DHCP packet is included only in detail mode and is written through DhcpPacketXML with
      // the same style.
      DhcpPacket dhcp = p.getDhcp();
      if (dhcp != null && dhcp instanceof DhcpPacket) {
        self.appendChild(DhcpPacketXML.toXML(p.getDhcp(), xh, self, style));
      }
    }
    
    // fill login-name
    if ("detail".equals(style) && p.getLoginName() != null)
      self.appendChild(xh.createElement("login-name", p.getLoginName()));

    // fill login-name
    if ("brief".equals(style) && p.getLoginName() != null)
      self.appendChild(xh.createElement("login-name", p.getLoginName()));
    
    // fill substitution
    if ("detail".equals(style) && p.getSubstitution() != null)
      self.appendChild(xh.createElement("substitution", p.getSubstitution()));

    // fill user-name
    if ("detail".equals(style) && p.getUserName() != null)
      self.appendChild(xh.createElement("user-name", p.getUserName()));

    // fill interface-type
    if ("detail".equals(style) && p.getInterfaceType() != null)
      self.appendChild(xh.createElement("interface-type", p.getInterfaceType()));
    
    // fill service-bundle
    if ("detail".equals(style) && p.getServiceBundle() != null)
      self.appendChild(xh.createElement("service-bundle", p.getServiceBundle()));

    // fill primary-user-name
    if ("detail".equals(style) && p.getPrimaryUserName() != null)
      self.appendChild(xh.createElement("primary-user-name", p.getPrimaryUserName()));
    
    // fill domain-name
    if ("detail".equals(style) && p.getDomainName() != null)
      self.appendChild(xh.createElement("domain-name", p.getDomainName()));
    
    // fill user-type
    if ("detail".equals(style) && p.getUserType() != null)
      self.appendChild(xh.createElement("user-type", p.getUserType()));

    // fill virtual-router-name
    if ("detail".equals(style) && p.getVirtualRouterName() != null)
      self.appendChild(xh.createElement("virtual-router-name", p.getVirtualRouterName()));

    // fill virtual-router-name
    if ("brief".equals(style) && p.getVirtualRouterName() != null)
      self.appendChild(xh.createElement("virtual-router-name", p.getVirtualRouterName()));

    
    // fill login-type
    if ("detail".equals(style) && p.getLoginType() != null)
      self.appendChild(xh.createElement("login-type", p.getLoginType()));

    // fill property
    if ("detail".equals(style) && p.getProperty() != null)
      self.appendChild(xh.createElement("property", p.getProperty()));
    
    // fill mac-address
    if ("detail".equals(style) && p.getMacAddress() != null)
      self.appendChild(xh.createElement("mac-address", p.getMacAddress()));

    // fill mac-address
    if ("brief".equals(style) && p.getMacAddress() != null)
      self.appendChild(xh.createElement("mac-address", p.getMacAddress()));
    
    // fill nas-ip-address
    if ("detail".equals(style) && p.getNasIp() != null)
      self.appendChild(xh.createElement("nas-ip", p.getNasIp().getHostAddress()));

    
    // For example, in brief mode with only the interface name and the MAC address set, the element
    // contains interface-name followed by mac-address. The paired brief and detail blocks never
    // both fire, so each field appears at most once.
    return self;
  }

}
