/*
 * Renders the state of an ISE router driver as an XML element for the CLI, either as a new
 * document or nested under an existing one. toXml and appendTo both delegate to
 * writeRouterElements, which creates the router element. While holding the driver's monitor, it
 * then appends one child per counter or setting chosen by cliStyle. The detail style emits the
 * counters, the optional strings and a session factory subtree, and brief emits only the router
 * name. Any other style, null included, leaves the router element without children.
 */
package net.jalnero.smgt.sae.router.diameter;

import net.jalnero.smgt.lib.util.CliXMLHelper;
import net.jalnero.smgt.sae.session.SessionFactory;
import net.jalnero.smgt.sae.session.SessionFactoryXmlWriter;

import org.w3c.dom.Element;

public class RouterDriverXml {
  /**
   * Builds a fresh document whose root is the router element and serialises it to a string.
   */
  public static String toXml(IseRouterDriver sim, String cliStyle)
  {
    CliXMLHelper helper = new CliXMLHelper();
    writeRouterElements(sim, helper, null, cliStyle);
    return helper.toXML();
  }


  public static CliXMLHelper appendTo(IseRouterDriver sim, String cliStyle, CliXMLHelper helper) {
    // With no helper, a new one is created and the router element becomes its root; otherwise the
    // element is added under the helper's existing root, so several drivers can share one
    // document. Either way the helper holding the result is returned.
    if (helper == null) {
      helper = new CliXMLHelper();
      writeRouterElements(sim, helper, null, cliStyle);
    } else {
      writeRouterElements(sim, helper, helper.getRoot(), cliStyle);
    }

    return helper;
  }


  /**
   * Returns the router element it created; parent decides between making that element the document
   * root and appending it to parent.
   */
  public static Element writeRouterElements(
      IseRouterDriver sim, CliXMLHelper helper, Element parent, String cliStyle) {

    Element root = null;
    Element e = null;

    // Only a document root gets the namespace declaration and the optional style attribute; a
    // nested element is created through createElementNS and gets neither attribute here.
    if (parent == null) {
      helper.setRoot("ISE-router-driver");
      root = helper.getRoot();
      root.setAttribute("xmlns:sdx", "http://xml.vendor.example/sdx");
      if (cliStyle != null) {
        root.setAttribute("sdx:style", cliStyle);
      }
    }
    else {
      root = helper.createElementNS("ISE-router-driver");
      parent.appendChild(root);
    }

    // All reads from the driver happen under its monitor, so they do not interleave with other
    // code synchronized on the same driver object.
    synchronized (sim) {

    // e is only a scratch holder for the element being appended, reset before each block.
    e=null;
    // String concatenation turns each count into decimal text; for example, a count of 42 is
    // written as the text 42.
    if ("detail".equals(cliStyle)) {
        e = helper.createElement("number-of-send-failed-SRQ", sim.getNumberStateWrites() + "");
        root.appendChild(e);
    }
    e=null;
    // String-valued fields are emitted only when non-null, so in detail output such an element is
    // simply absent when the driver has no value.
    if ("detail".equals(cliStyle) && (sim.getLocalIp() != null)) {
        e = helper.createElement("local-ip", sim.getLocalIp());
        root.appendChild(e);
    }
    e=null;
    if ("detail".equals(cliStyle)) {
        e = helper.createElement("number-of-sent-SRQ", sim.getNumberAsrErrors() + "");
        root.appendChild(e);
    }
    e=null;
    if ("detail".equals(cliStyle)) {
        e = helper.createElement("number-of-initial-AAR", sim.getNumberPapsRemoved() + "");
        root.appendChild(e);
    }
    e=null;
    if ("detail".equals(cliStyle)) {
        e = helper.createElement("number-of-policy-add-PPR-attempt", sim.getNumberSvcActivations() + "");
        root.appendChild(e);
    }
    e=null;
    if ("detail".equals(cliStyle)) {
        e = helper.createElement("number-of-sent-ASR", sim.getNumberPprInstalls() + "");
        root.appendChild(e);
    }
    e=null;
    if ("detail".equals(cliStyle)) {
        // SessionFactoryXmlWriter builds the session factory subtree with root passed as parent,
        // and the returned element is then appended to root; nothing is written when the driver
        // has no factory.
        SessionFactory val = sim.getSessionFactory();
        if ((val != null) && (val instanceof SessionFactory)){
            e = SessionFactoryXmlWriter.writeElement(sim.getSessionFactory(), helper, root, cliStyle);
            root.appendChild(e);
        }
    }
    e=null;
    if ("detail".equals(cliStyle)) {
        e = helper.createElement("number-of-sent-PPR", sim.getSentPprCount() + "");
        root.appendChild(e);
    }
    e=null;
    if ("detail".equals(cliStyle) && (sim.getRouterTypeToShow() != null)) {
        e = helper.createElement("router-type", sim.getRouterTypeToShow());
        root.appendChild(e);
    }
    e=null;
    if ("detail".equals(cliStyle)) {
        e = helper.createElement("number-of-policy-remove-PPR-attempt", sim.getNumberPprRemovals() + "");
        root.appendChild(e);
    }
    e=null;
    if ("detail".equals(cliStyle) && (sim.getPprChannelId() != null)) {
        e = helper.createElement("active-peers", sim.getPprChannelId());
        root.appendChild(e);
    }
    e=null;
    if ("detail".equals(cliStyle)) {
        e = helper.createElement("number-of-SRQ-attempt", sim.getNumberPprDeactivations() + "");
        root.appendChild(e);
    }
    e=null;
    if ("detail".equals(cliStyle)) {
        e = helper.createElement("number-of-user-stop-ACR", sim.getNumberAsrTimeouts() + "");
        root.appendChild(e);
    }
    e=null;
    if ("detail".equals(cliStyle)) {
        e = helper.createElement("number-of-sap", sim.getNumOfIntfs() + "");
        root.appendChild(e);
    }
    e=null;
    if ("detail".equals(cliStyle)) {
        e = helper.createElement("number-of-AAR", sim.getNumberSapsCreated() + "");
        root.appendChild(e);
    }
    e=null;
    if ("detail".equals(cliStyle) && (sim.getPprChannelStatus() != null)) {
        e = helper.createElement("state", sim.getPprChannelStatus());
        root.appendChild(e);
    }
    e=null;
    if ("detail".equals(cliStyle)) {
        e = helper.createElement("number-of-user-interim-ACR", sim.getNumberAsrSent() + "");
        root.appendChild(e);
    }
    e=null;
    if ("detail".equals(cliStyle)) {
        e = helper.createElement("number-of-SRQ-received", sim.getNumberPprErrors() + "");
        root.appendChild(e);
    }
    e=null;
    if ("detail".equals(cliStyle)) {
        e = helper.createElement("number-of-ACR", sim.getNumberPprSent() + "");
        root.appendChild(e);
    }
    e=null;
    if ("detail".equals(cliStyle)) {
        e = helper.createElement("number-of-sync-AAR", sim.getNumberPapsCreated() + "");
        root.appendChild(e);
    }
    e=null;
    if ("detail".equals(cliStyle)) {
        e = helper.createElement("number-of-service-interim-ACR", sim.getNumberAsrRequests() + "");
        root.appendChild(e);
    }
    e=null;
    if ("detail".equals(cliStyle)) {
        e = helper.createElement("number-of-ASR-attempt", sim.getNumberAsrDiscards() + "");
        root.appendChild(e);
    }
    e=null;
    if ("detail".equals(cliStyle)) {
        e = helper.createElement("number-of-user-start-ACR", sim.getNumberPprTimeouts() + "");
        root.appendChild(e);
    }
    e=null;
    if ("detail".equals(cliStyle)) {
        e = helper.createElement("number-of-send-failed-ASR", sim.getNumberResyncs() + "");
        root.appendChild(e);
    }
    e=null;
    if ("detail".equals(cliStyle)) {
        e = helper.createElement("number-of-address-auth-AAR", sim.getNumberSapsRemoved() + "");
        root.appendChild(e);
    }
    e=null;
    if ("detail".equals(cliStyle) && (sim.getPprChannelInfo() != null)) {
        e = helper.createElement("last-connection-update-time", sim.getPprChannelInfo());
        root.appendChild(e);
    }
    e=null;
    if ("detail".equals(cliStyle)) {
        e = helper.createElement("number-of-secondary-AAR", sim.getNumberLoginAttempts() + "");
        root.appendChild(e);
    }
    e=null;
    if ("detail".equals(cliStyle)) {
        e = helper.createElement("number-of-service-start-ACR", sim.getNumberPprRequests() + "");
        root.appendChild(e);
    }
    e=null;
    if ("detail".equals(cliStyle)) {
        e = helper.createElement("number-of-STR", sim.getNumberPprReceived() + "");
        root.appendChild(e);
    }
    e=null;
    if ("detail".equals(cliStyle)) {
        e = helper.createElement("length-of-job-queue", sim.getSessionCount() + "");
        root.appendChild(e);
    }
    e=null;
    if ("detail".equals(cliStyle)) {
        e = helper.createElement("number-of-send-failed-PPR", sim.getNumberAccountingErrors() + "");
        root.appendChild(e);
    }
    e=null;
    if ("detail".equals(cliStyle)) {
        e = helper.createElement("number-of-service-stop-ACR", sim.getNumberAsrReceived() + "");
        root.appendChild(e);
    }
    e=null;
    // router-name appears under both styles: last among the detail elements, and as the only child
    // in brief output.
    if ("detail".equals(cliStyle) && (sim.getRouterName() != null)) {
        e = helper.createElement("router-name", sim.getRouterName());
        root.appendChild(e);
    }
    e=null;
    if ("brief".equals(cliStyle) && (sim.getRouterName() != null)) {
        e = helper.createElement("router-name", sim.getRouterName());
        root.appendChild(e);
    }


    }
    // The caller receives the router element whether it is the document root or a nested child.
    return root;
  }


}
