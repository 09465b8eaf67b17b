/*
 * Serializes a ServiceSession into a "service-session" XML element through CliXMLHelper. Both
 * toXML overloads call fillElement. Without a parent element, fillElement makes the new element
 * the document root and adds the sdx namespace and an optional style attribute. With a parent, it
 * creates a namespaced child and appends it. All session fields are read while holding the
 * session's monitor.
 */
package net.jalnero.smgt.sae.session;

import net.jalnero.smgt.lib.util.CliXMLHelper;
import net.jalnero.smgt.policy.po.ProvisioningSetXML;

import org.w3c.dom.Element;

public class ServiceSessionXML
{

  public static String toXML(ServiceSession p, String style)
  /**
   * return string with ServiceSession data in XML
  **/
  {
    CliXMLHelper xh = new CliXMLHelper();
    fillElement(p, xh, null, style);
    return xh.toXML();
  }

  public static CliXMLHelper toXML(ServiceSession p, String style, CliXMLHelper xh)
  /**
   * creates new CliXMLHelper or append ServiceSession data to existing XML document
  **/
  {
    // A null helper starts a standalone document. An existing helper gets the session appended as
    // a child of its current root.
    if (xh == null) {
      // create new helper and fill it with data
      xh = new CliXMLHelper();
      fillElement(p, xh, null, style);
    } else
      // append data to existing helper
      fillElement(p, xh, xh.getRoot(), style);

    return xh;
  }

  public static Element fillElement(ServiceSession p, CliXMLHelper xh, Element el, String style)
  /**
   * fills existing element with ServiceSession data
  **/
  {

    // get reference to the self
    Element self;

    // Only the root form carries the namespace declaration and the style attribute. A nested
    // element leaves these to its enclosing document.
    if (el == null) {
      xh.setRoot("service-session");
      self = xh.getRoot();
      self.setAttribute("xmlns:sdx",
                     "http://xml.jalnero.net/sdx");
      if(style != null) {
        self.setAttribute("sdx:style", style);
      }
    } else {
      self = xh.createElementNS("service-session");
      el.appendChild(self);
    }

    // Holding the session's lock while reading makes the fields consistent with each other with
    // respect to any other code that synchronizes on the same session.
    synchronized (p) {
      
      // interim-time and version are always written, even when zero. Optional fields that are null
      // are left out.
      self.appendChild(xh.createElement("interim-time",
       Long.toString(p.getInterimTime())));

      // fill acct
      net.jalnero.smgt.sae.accounting.AccountingData2 acct = p.getAcct();
      if (acct != null && acct instanceof net.jalnero.smgt.sae.accounting.AccountingData2) {
        // Accounting data is built by a separate builder, which receives this element and the same
        // style.
        self.appendChild(net.jalnero.smgt.sae.accounting.AccountingXmlBuilder.appendAccountingData(
          p.getAcct(), xh, self, style));
      }

      // fill session-name
      if (p.getSessionName() != null)
        self.appendChild(xh.createElement("session-name", p.getSessionName()));

      // fill subscription-name
      if (p.getSubscriptionName() != null)
        self.appendChild(xh.createElement("subscription-name", p.getSubscriptionName()));

      // fill attr
      net.jalnero.smgt.sae.session.ServiceSessionAttributes attr = p.getAttr();
      if (attr != null && attr instanceof net.jalnero.smgt.sae.session.ServiceSessionAttributes) {
        self.appendChild(ServiceSessionAttributesXmlWriter.writeElement(p.getAttr(), xh, self, style));
      }

      // fill radius-session-id
      if (p.getRadiusSessionId() != null)
        self.appendChild(xh.createElement("radius-session-id", p.getRadiusSessionId()));

      // fill provisioningSet
      net.jalnero.smgt.policy.po.ProvisioningSet provisioningSet = p.getProvisioningSet();
      if (provisioningSet != null && provisioningSet instanceof net.jalnero.smgt.policy.po.ProvisioningSet) {
        // The provisioning set is nested through ProvisioningSetXML with the same helper and
        // style.
        self.appendChild(ProvisioningSetXML.toXML(p.getProvisioningSet(), xh, self, style));
      }

      // fill date-start-time
      if (p.getDateStartTime() != null)
        self.appendChild(xh.createElement("date-start-time", p.getDateStartTime().toString()));

      // fill version
      self.appendChild(xh.createElement("version",
       Integer.toString(p.getVersion())));

      if (p.getServiceName() != null)
        self.appendChild(xh.createElement("service-name", p.getServiceName()));

      if (p.getProperties() != null)
        self.appendChild(xh.createElement("properties", p.getProperties()));
      
      // Each reply message becomes its own repeated "reply-messages" element, in array order, and
      // every entry must be non-null because toString is called on it.
      String[] replies = p.getReplyMessages();
      if ( replies != null ) {
        for (int i = 0; i < replies.length; i++) {
          self.appendChild(xh.createElement("reply-messages", replies[i].toString()));
        }
      }
    }
    return self;

  }

}
