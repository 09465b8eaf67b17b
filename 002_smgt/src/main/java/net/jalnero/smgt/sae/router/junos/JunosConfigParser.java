/*
 * Converts DOM documents from router RPC replies into Configuration objects. parseConfiguration
 * walks each configuration element under an rpc-reply root and sends groups to parseGroup, active
 * interfaces to parseInterface and the first system notifications element to
 * parseNotificationProfiles; addMplsLsps then adds label-switched paths from a separate reply to
 * the same Configuration. parseGroup removes each child it consumes from the live DOM, so whatever
 * is left in the group node is kept as installed policies. Elements marked inactive are dropped at
 * the interface and unit level, and element text is read through getNodeText. The log writer,
 * named after the driver's router, is the only state held.
 */
package net.jalnero.smgt.sae.router.junos;

import java.util.Map;

import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.sae.router.junos.rpc.Configuration;
import net.jalnero.smgt.sae.router.junos.rpc.Group;
import net.jalnero.smgt.sae.router.junos.rpc.Interface;
import net.jalnero.smgt.sae.router.junos.rpc.MplsLsp;
import net.jalnero.smgt.sae.router.junos.rpc.Service;
import net.jalnero.smgt.sae.router.junos.rpc.State;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class JunosConfigParser
{
  /**
   * Shared by all parse calls on this instance; the MPLS parsing writes each discovered or
   * unparseable path to it.
   */
  final LogWriter log;
  
  /*-- Public Methods --*/
  
  /**
   * Parse a full configuration.
   * @param confDoc
   *            Full configuration document snapshot.
   * @return A Configuration object.
   */
  public Configuration parseConfiguration(Document confDoc) 
  {
    Configuration conf = new Configuration();
    
    // When the document's first child is not a non-empty rpc-reply element, the Configuration
    // comes back with nothing added.
    if (confDoc.getFirstChild().hasChildNodes() && (confDoc.getFirstChild().getNodeName().equals("rpc-reply"))) {
      NodeList rpcReply = confDoc.getChildNodes().item(0).getChildNodes();
      for (int i = 0; i < rpcReply.getLength(); i++) {
        Node confNode = rpcReply.item(i);
        if (confNode.getNodeType() == Node.ELEMENT_NODE && confNode.getNodeName().equals("configuration")) {
          NodeList children = ((Element) confNode).getChildNodes();
          for (int j = 0; j < children.getLength(); j++) {
            Node n = children.item(j);
            if (n.getNodeType() == Node.ELEMENT_NODE) {
              Element child = (Element) n;
              if (child.getTagName().equals("groups")) {
                Group group = parseGroup(child);
                // Groups whose name came out empty are not added to the configuration.
                if (group.getName().length() > 0)
                  conf.addGroup(group);
              } else {
                if (child.getTagName().equals("interfaces")) {
                  // getElementsByTagName matches interface elements at any depth below interfaces,
                  // not just direct children.
                  NodeList intfNodes = child.getElementsByTagName("interface");
                  for (int k = 0; k < intfNodes.getLength(); k++) {
                    Node intf = intfNodes.item(k);
                    if (intf.getNodeType() == Node.ELEMENT_NODE) {
                      Element intfElement = (Element) intf;
                      // An inactive interface is skipped entirely, so none of its units reach the
                      // configuration.
                      if (isActive(intfElement))
                      {
                        Interface intfObj = parseInterface(intfElement);
                        if (intfObj.getName().length() > 0)
                          conf.addInterface(intfObj);
                      }
                    }
                  }
                } else if (child.getTagName().equals("system")) {
                  NodeList notificationNodes = child.getElementsByTagName("notifications");
                  // Only the first notifications element under system is handed to
                  // parseNotificationProfiles; any later ones are ignored.
                  if ((notificationNodes != null) && (notificationNodes.getLength() != 0))
                    conf.setNotificationProfiles(parseNotificationProfiles((Element) notificationNodes.item(0)));
                }
              }
            }
          }
        }
      }
    }//config loop

    return conf;
  }//parseConfiguration
  
  
  
  public void addMplsLsps(Configuration conf, Document rpcDoc)  
  {
    
    // Walks rpc-reply, then mpls-lsp-information, then rsvp-session-data, then rsvp-session,
    // checking element type and name at every level; elements at any other position are not
    // visited. A document that fails this root check leaves conf unchanged.
    if (rpcDoc.getFirstChild().hasChildNodes() && (rpcDoc.getFirstChild().getNodeName().equals("rpc-reply"))) {
      NodeList rpcReply = rpcDoc.getChildNodes().item(0).getChildNodes();
      for (int i = 0; i < rpcReply.getLength(); i++) {
        Node confNode = rpcReply.item(i);
        if (confNode.getNodeType() == Node.ELEMENT_NODE && confNode.getNodeName().equals("mpls-lsp-information")) {
          NodeList mplsInfoChildren = confNode.getChildNodes();
          for (int j = 0; j < mplsInfoChildren.getLength(); j++) {
            Node rsvpSessionChild = mplsInfoChildren.item(j);
            if (rsvpSessionChild.getNodeType() == Node.ELEMENT_NODE && rsvpSessionChild.getNodeName().equals("rsvp-session-data")) {
              NodeList mplsLspNodes = rsvpSessionChild.getChildNodes();
              for (int k = 0; k < mplsLspNodes.getLength(); k++) {                
                Node mplsLspNode = mplsLspNodes.item(k);
                if (mplsLspNode.getNodeType() == Node.ELEMENT_NODE && mplsLspNode.getNodeName().equals("rsvp-session")) {
                  MplsLsp mplsLsp = parseMplsLsp((Element)mplsLspNode);
                  // Sessions that yield no path, either because parsing threw or because they have
                  // no mpls-lsp child, are simply not added.
                  if (mplsLsp != null)
                    conf.addMpls(mplsLsp);
                }
              }
            }
          }
        }
      }
    }
  }
  
  
  /**
   * Only the first mpls-lsp child is used; any exception from the MplsLsp constructor is logged
   * and reported as null.
   */
  private final MplsLsp parseMplsLsp(Element rsvp) 
  {
    NodeList children = rsvp.getChildNodes();
    for (int i = 0; i < children.getLength(); i++) {
      Node n = children.item(i);
      if (n.getNodeType() == Node.ELEMENT_NODE) {
        Element mplsLsp = (Element) n;
        if (mplsLsp.getNodeName().equals("mpls-lsp")) {
          try {
            MplsLsp retValue = new MplsLsp(mplsLsp);
            log.println("MPLS LSP discovered:" + retValue);
            return  retValue;
          } catch (Exception e) {
            //Thrown when a lsp cannot be properly parsed
            log.println("MPLS LSP could not be parsed: " + e);
            return null;
          }
        }
      }
    }
    // Also reached when the rsvp-session has no mpls-lsp element child at all.
    return null;
  }

  /*-- Private Methods --*/
  private final Map parseNotificationProfiles(Element notifications) 
  {
    Map profiles = null;
    
    
    return profiles;
  }
  
  /**
   * Parse an interface that represents a forwarding-options interface
   * @param forwarding
   *            A forwarding-options node from the configuration document.
   * @return An Interface object.
   */
  private final Interface parseSpecialInterface(Element forwarding) 
  {
    Interface intfObj = new Interface();

    // For any other node name the Interface is returned with no name set.
    if (forwarding.getNodeName().equals("forwarding-options")) {
      intfObj.setName("FORWARDING_INTERFACE");
      intfObj.addSpecialUnit(forwarding);
    }

    return intfObj;
  }

  /**
   * Parse a group node.
   * @param group
   *            A group node from the configuration document.
   * @return A Group object.
   */
  private final Group parseGroup(Element group) 
  {
    Group groupObj = new Group();
    
    // A node that is not a groups element is left untouched, and a fresh Group with nothing set is
    // returned.
    if (!group.getNodeName().equals("groups")) {
      return groupObj;
    }

    NodeList children = group.getChildNodes();
    for (int i = 0; i < children.getLength(); i++) {
      Node n = children.item(i);
      if (n.getNodeType() == Node.ELEMENT_NODE) {
        Element child = (Element) n;
        if (child.getNodeName().equals("name") && child.hasChildNodes()) {
          groupObj.setName(getNodeText(child.getChildNodes()));
          // Removing a child shrinks the live NodeList and shifts later siblings down by one, so
          // i-- makes the loop look at the same index again. For example, with children [name,
          // interfaces, system], removing name at index 0 leaves interfaces at index 0, and
          // without the decrement the next pass would start at system and skip interfaces.
          group.removeChild(child);
          i--;
        } else if (child.getNodeName().equals("interfaces") && child.hasChildNodes()) {
          // Nested interface elements are matched at any depth, and unlike the top-level
          // interfaces they are parsed without an inactive check.
          NodeList intfNodes = child.getElementsByTagName("interface");
          for (int j = 0; j < intfNodes.getLength(); j++) {
            if (intfNodes.item(j).getNodeType() == Node.ELEMENT_NODE) {
              Interface intfObj = parseInterface((Element) intfNodes.item(j));
              if (intfObj.getName().length() > 0) {
                groupObj.addInterface(intfObj);
              }
            }
          }
          group.removeChild(child);
          i--;
        } else if (child.getNodeName().equals("system") && child.hasChildNodes()) {
          // Every session element under system becomes a State, and those with an empty name are
          // dropped.
          NodeList sessionNames = child.getElementsByTagName("session");
          for (int j = 0; j < sessionNames.getLength(); j++) {
            Node sessionName = sessionNames.item(j);
            if (sessionName.getNodeType() == Node.ELEMENT_NODE) {
              State stateObj = parseSessionState((Element) sessionName);
              if (stateObj.getName().length() > 0) {
                groupObj.addSessionState(stateObj);
              }
            }
          }
          group.removeChild(child);
          i--;
        } else if (child.getNodeName().equals("routing-instances") && child.hasChildNodes()) {
          NodeList servicePics = child.getElementsByTagName("interface");
          for (int j = 0; j < servicePics.getLength(); j++) {
            Node servicePic = servicePics.item(j);
            if (servicePic.getNodeType() == Node.ELEMENT_NODE) {
              Element servicePicElement = (Element) servicePic;
              // Only interface elements whose first child is a text node count as service PIC
              // names; interfaces with element content are passed over.
              if (servicePicElement.hasChildNodes() && (servicePicElement.getFirstChild().getNodeType() == Node.TEXT_NODE)) {
                groupObj.addServicePIC(getNodeText(servicePicElement.getChildNodes()));
              }
            }
          }
        } else if (child.getNodeName().equals("forwarding-options") && child.hasChildNodes()) {
          // The whole forwarding-options element is stored on a pseudo-interface added to the
          // group like any other interface.
          Interface intfObj = parseSpecialInterface(child);
          if (intfObj.getName().length() > 0) {
            groupObj.addInterface(intfObj);
          } else {
            throw new AssertionError("Error parsing full configuration - forwarding options");
          }
          group.removeChild(child);
          i--;
        }
      }
    }
    // Whatever was not removed keeps the node non-empty: unrecognised elements, routing-instances,
    // recognised names that had no children, and whitespace text nodes between elements, since
    // hasChildNodes counts text nodes too.
    if (group.hasChildNodes()) {
      /*
       * These are complex policies that should be kept.
       */
      groupObj.setInstalledPolicies(group);
    }
    return groupObj;
  }

  /**
   * Parse an interface node.
   * @param interfaceNode
   *            An interface node from the configuration document.
   * @return An Interface object.
   */
  private final Interface parseInterface(Element interfaceNode) 
  {
    Interface intfObj = new Interface();
    
    // A node that is not an interface element yields a fresh Interface with nothing set, which
    // callers filter out by its name length.
    if (!interfaceNode.getNodeName().equals("interface")) {
      return intfObj;
    }

    NodeList children = interfaceNode.getChildNodes();
    for (int i = 0; i < children.getLength(); i++) {
      Node n = children.item(i);
      if (n.getNodeType() == Node.ELEMENT_NODE) {
        Element child = (Element) n;
        if (child.getNodeName().equals("name") && child.hasChildNodes()) {
          intfObj.setName(getNodeText(child.getChildNodes()));
        } else if (child.getNodeName().equals("accountingProfile") && child.hasChildNodes()) {
          intfObj.setAccountingProfile(getNodeText(child.getChildNodes()));
        } else if (child.getNodeName().equals("disable")) {
          intfObj.setDisable();
        } else if (child.getNodeName().equals("mtu") && child.hasChildNodes()) {
          intfObj.setMtu(getNodeText(child.getChildNodes()));
        } else if (child.getNodeName().equals("speed") && child.hasChildNodes()) {
          intfObj.setSpeed(getNodeText(child.getChildNodes()));
        } else if (child.getNodeName().equals("unit") && child.hasChildNodes()) {
          // Inactive units are dropped; an active unit is stored as its whole DOM element, not
          // parsed further here.
          if (isActive(child)) 
          {
            intfObj.addUnit(child);
          }
        }
      }
    }
    return intfObj;
  }

  private final Service parseService(Element serviceNode) 
  {
    Service serviceObj = new Service();

    // Handles four node names, firewall, stateful-firewall, nat and service-set, and every one of
    // them sets the Firewall type; any other node yields a Service with nothing set.
    if (serviceNode.getNodeName().equals("firewall")) {
      serviceObj.setType(Service.Firewall);
      NodeList children = serviceNode.getChildNodes();
      for (int i = 0; i < children.getLength(); i++) {
        Node n = children.item(i);
        if (n.getNodeType() == Node.ELEMENT_NODE) {
          Element child = (Element) n;
          if (child.getNodeName().equals("filter") && child.hasChildNodes()) {
            serviceObj.addFilter(child);
          } else if (child.getNodeName().equals("policer") && child.hasChildNodes()) {
            serviceObj.addPolicer(child);
          }
        }
      }
    } else if (serviceNode.getNodeName().equals("stateful-firewall")) {
      serviceObj.setType(Service.Firewall);
      NodeList children = serviceNode.getChildNodes();
      for (int i = 0; i < children.getLength(); i++) {
        Node n = children.item(i);
        if (n.getNodeType() == Node.ELEMENT_NODE) {
          Element child = (Element) n;
          if (child.getNodeName().equals("rule") && child.hasChildNodes()) {
            serviceObj.addRule(child);
          } else if (child.getNodeName().equals("policer") && child.hasChildNodes()) {
            serviceObj.addPolicer(child);
          }
        }
      }
    } else if (serviceNode.getNodeName().equals("nat")) {
      serviceObj.setType(Service.Firewall);
      NodeList children = serviceNode.getChildNodes();
      for (int i = 0; i < children.getLength(); i++) {
        Node n = children.item(i);
        if (n.getNodeType() == Node.ELEMENT_NODE) {
          Element child = (Element) n;
          if (child.getNodeName().equals("rule") && child.hasChildNodes()) {
            serviceObj.addRule(child);
          } else if (child.getNodeName().equals("pool") && child.hasChildNodes()) {
            serviceObj.addPool(child);
          }
        }
      }
    } else if (serviceNode.getNodeName().equals("service-set")) {
      serviceObj.setType(Service.Firewall);
      NodeList children = serviceNode.getChildNodes();
      for (int i = 0; i < children.getLength(); i++) {
        Node n = children.item(i);
        if (n.getNodeType() == Node.ELEMENT_NODE) {
          Element child = (Element) n;
          if (child.getNodeName().equals("stateful-firewall-rules") && child.hasChildNodes()) {
            serviceObj.addRule(child);
          } else if (child.getNodeName().equals("nat-rules") && child.hasChildNodes()) {
            serviceObj.addRule(child);
          } else if (child.getNodeName().equals("interface-service") && child.hasChildNodes()) {
            NodeList grandChild = child.getChildNodes();
            for (int j = 0; j < grandChild.getLength(); j++) {
              Node grandChildNode = grandChild.item(j);
              if (grandChildNode.getNodeType() == Node.ELEMENT_NODE) {
                Element grandChildNodeElement = (Element) grandChildNode;
                // Called once per element grandchild, so when interface-service has several the
                // last one's text is what remains.
                serviceObj.setServiceInterface(getNodeText(grandChildNodeElement.getChildNodes()));
              }
            }
          }
        }
      }
    }
    return serviceObj;
  }

  /**
   * Parse a session state object from a configuration document.
   * @param sessionStateNode
   *            A session node from the configuration document.
   * @return A State object.
   */
  private final State parseSessionState(Element sessionStateNode) 
  {
    State sessionObj = new State();

    // Any tag other than session gives back a fresh State with no name or data, which parseGroup
    // drops by its name length.
    if (!sessionStateNode.getTagName().equals("session")) {
      return sessionObj;
    }

    NodeList children = sessionStateNode.getChildNodes();
    for (int i = 0; i < children.getLength(); i++) {
      Node n = children.item(i);
      if (n.getNodeType() == Node.ELEMENT_NODE) {
        Element child = (Element) n;
        if (child.getNodeName().equals("name") && child.hasChildNodes()) {
          sessionObj.setName(getNodeText(child.getChildNodes()));
        } else if (child.getNodeName().equals("cookie") && child.hasChildNodes()) {
          // The cookie element's text is what becomes the state's data.
          sessionObj.setData(getNodeText(child.getChildNodes()));
        }
      }
    }
    return sessionObj;
  }
  
  /**
   * A convenience method for obtaining text from an element.
   * @param list
   *            A NodeList object from which we'd like to extract text value
   * @return The text in the first non-blank Text node, or an empty string.
   */
  public static String getNodeText(NodeList list) 
  {
    String retValue = "";
    // Returns the first text node with content after trimming, for example children ["  ", "
    // ge-0/0/0 ", "x"] give "ge-0/0/0". Element children are not descended into, so text nested
    // deeper is never seen.
    for (int i = 0; i < list.getLength(); i++) 
    {
      Node n = list.item(i);
      // CDATA sections have a different node type in DOM and are therefore not read here.
      if (n.getNodeType() == Node.TEXT_NODE) 
      {
        String s = n.getNodeValue().trim();
        if (s.length() > 0) 
        {
          retValue = s;
          break;
        }
      }
    }
    return retValue;
  }
  
  private final boolean isActive(Element element)
  {
    // Only the value inactive, in any letter case, marks the element inactive; any other value, or
    // no such attribute, counts as active.
    String inactive = element.getAttribute("inactive");
    if ((inactive != null) && ("inactive".equalsIgnoreCase(inactive)))
    {  
      return false;
    } 
    return true;
  }
  
  public JunosConfigParser(JunosRouterDriver driver)
  {
      // Each instance logs under a name built from the driver's router name, so log lines from
      // different routers can be told apart.
      log = LogWriter.getLogWriter("JunoScriptConfHelper-"+driver.getRouterName() , (byte) 20);
  }
}
