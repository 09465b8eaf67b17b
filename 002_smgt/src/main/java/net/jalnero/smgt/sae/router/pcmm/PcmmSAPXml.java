/*
 * Renders a PcmmSAP as a pcmm-SAP XML element through CliXMLHelper, either as the root of a new
 * document or as a child of an existing root. The style string picks the content. "brief" adds
 * only the interface classification. "detail" adds the classification, the default provisioning
 * set and one element per user session. Any other style, null included, leaves the element without
 * children.
 */
package net.jalnero.smgt.sae.router.pcmm;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.jalnero.smgt.lib.util.CliXMLHelper;
import net.jalnero.smgt.policy.po.ProvisioningSet;
import net.jalnero.smgt.policy.po.ProvisioningSetXML;
import net.jalnero.smgt.sae.router.InterfaceClassificationContext;
import net.jalnero.smgt.sae.router.InterfaceClassificationContextXml;
import net.jalnero.smgt.sae.session.UserSession;
import net.jalnero.smgt.sae.session.UserSessionXmlWriter;

import org.w3c.dom.Element;

public class PcmmSAPXml {

  /**
   * Builds a new document whose root is the pcmm-SAP element and returns it serialized as a
   * string.
   */
  public static String toXML(PcmmSAP pcmmSAP, String style) {
    CliXMLHelper cliXMLHelper = new CliXMLHelper();
    PcmmSAPXml.buildElement(pcmmSAP, cliXMLHelper, null, style);
    return cliXMLHelper.toXML();
  }

  public static CliXMLHelper toXML(PcmmSAP pcmmSAP, String style, CliXMLHelper cliXMLHelper) {
    // without a helper a new document with pcmm-SAP as root element is created,
    // otherwise the pcmm-SAP element is appended to the root of the given helper.
    if (cliXMLHelper == null) {
      cliXMLHelper = new CliXMLHelper();
      PcmmSAPXml.buildElement(pcmmSAP, cliXMLHelper, null, style);
    }
    else {
      PcmmSAPXml.buildElement(pcmmSAP, cliXMLHelper, cliXMLHelper.getRoot(), style);
    }
    return cliXMLHelper;
  }

  public static Element buildElement(PcmmSAP pcmmSAP, CliXMLHelper cliXMLHelper, Element rootElement, String style) {
    Element parentElement = null;

    // Only a root element gets the sdx namespace declaration and, when style is non-null, the
    // sdx:style attribute; an element appended under an existing root carries neither.
    if (rootElement == null) {
      cliXMLHelper.setRoot("pcmm-SAP");
      parentElement = cliXMLHelper.getRoot();
      parentElement.setAttribute("xmlns:sdx", "http://xml.jalnero.net/sdx");

      if (style != null) {
        parentElement.setAttribute("sdx:style", style);
      }
    }
    else {
      parentElement = cliXMLHelper.createElementNS("pcmm-SAP");
      rootElement.appendChild(parentElement);
    }

    // Each style test calls equals on the constant, so a null style matches none of them and no
    // child is added.
    if ("detail".equals(style)) {

      InterfaceClassificationContext icc = pcmmSAP.getICC();
      if (icc != null && icc instanceof InterfaceClassificationContext) {
        parentElement.appendChild(InterfaceClassificationContextXml.buildInterfaceClassificationElement(pcmmSAP.getICC(),
            cliXMLHelper, parentElement, style));
      }
    }

    if ("brief".equals(style)) {

      InterfaceClassificationContext icc = pcmmSAP.getICC();
      if (icc != null && icc instanceof InterfaceClassificationContext) {
        parentElement.appendChild(InterfaceClassificationContextXml.buildInterfaceClassificationElement(pcmmSAP.getICC(),
            cliXMLHelper, parentElement, style));
      }
    }

    // For "detail" the children are appended in a fixed order: classification, then provisioning
    // set, then sessions.
    if ("detail".equals(style)) {

      ProvisioningSet provisioningSet = pcmmSAP.getDefaultProvisioningSet();
      if (provisioningSet != null && provisioningSet instanceof ProvisioningSet) {
        parentElement.appendChild(ProvisioningSetXML.toXML(pcmmSAP.getDefaultProvisioningSet(), cliXMLHelper,
            parentElement, style));
      }
    }

    if ("detail".equals(style)) {

      List allUserSessions = pcmmSAP.getAllSessions();
      if (allUserSessions != null) {

        Class ctype = allUserSessions.getClass();
        Collection col = null;

        if (Map.class.isAssignableFrom(ctype)) {
          Map hashTable = (Map) allUserSessions;
          col = hashTable.values();
        }

        // When the session list is a Collection it is used directly as col, and its sessions are
        // appended in iteration order.
        if (Collection.class.isAssignableFrom(ctype)) {

          col = (Collection) allUserSessions;
        }

        if (col != null) {
          Iterator sessions = col.iterator();
          while (sessions.hasNext()) {
            // Each element must be a UserSession, or the cast throws ClassCastException.
            parentElement.appendChild(UserSessionXmlWriter.appendSessionXml((UserSession) sessions.next(),
                cliXMLHelper, parentElement, style));
          }
        }
      }
    }

    return parentElement;
  }

}
