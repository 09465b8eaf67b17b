package net.jalnero.smgt.sae.util;

import net.jalnero.smgt.lib.util.CliXMLHelper;

import org.w3c.dom.Element;

/**
 * Renders CommonStats as a router-common-statistics element, either as the document root or nested
 * under an existing node.
 */
public class RouterStatisticsXml
{
  /**
  * Renders the XML statistics for the given CommonStats object into an XML string
  * @param stats Input CommonStats object to be rendered
  * @param style Desired XML rendering style
  */
   
  public static String toXml(CommonStats stats, String style)
  {
      CliXMLHelper xmlHelper = new CliXMLHelper();

      RouterStatisticsXml.appendStatistics(stats, xmlHelper, null, style);

      return xmlHelper.toXML();
  } 

  /**
  * Renders the XML statistics for the given CommonStats object into the given helper,
  * appending it as a child of the helper's root, or into a new helper if none is given
  * @param stats Input CommonStats object to be rendered
  * @param style Desired XML rendering style
  * @param helperHpia Helper to render into, may be null
  */
  public static CliXMLHelper toXmlInto(CommonStats stats, String style, CliXMLHelper helperHpia)
  {
      // Without a helper, the statistics become the root of a new document. With one, they are
      // appended under its existing root, which must already be set.
      if (helperHpia == null)
      {
          helperHpia = new CliXMLHelper();
          RouterStatisticsXml.appendStatistics(stats, helperHpia, null, style);
      }
      else
      {
          RouterStatisticsXml.appendStatistics(stats, helperHpia, helperHpia.getRoot(), style);
      }

      return helperHpia;
  } 

  /**
  * Renders the XML statistics object into the given helper method, appending it
  * as a child of the given parent node
  * @param stats Input CommonStats object to be rendered
  * @param lXMLHelper Renders into this XML helper method
  * @param aParentNode Appends to this parent node
  * @param style Desired XML rendering style
  */
  public static Element appendStatistics(CommonStats stats, CliXMLHelper lXMLHelper, Element aParentNode, String style)
  {
      Element lStatisticsElement = null;

      // Only the root element gets the sdx namespace declaration and the style attribute. A nested
      // element carries neither.
      if (aParentNode == null)
      {
          // This is the root of the document.
          lXMLHelper.setRoot("router-common-statistics");
          lStatisticsElement = lXMLHelper.getRoot();
          lStatisticsElement.setAttribute("xmlns:sdx", "http://xml.jalnero.net/sdx");
          if (style != null)
          {
              lStatisticsElement.setAttribute("sdx:style", style);
          }
      }
      else
      {
          // This is an additional child of the aParentNode object.  
          lStatisticsElement = lXMLHelper.createElementNS("router-common-statistics");
          aParentNode.appendChild(lStatisticsElement);
      }

      // Counters are always written, in this fixed order. The style does not filter anything here,
      // unlike the RADIUS rendering.
      lStatisticsElement.appendChild(lXMLHelper.createElement("number-connections-accepted", Integer.toString(stats.getConnectionsAccepted())));
      lStatisticsElement.appendChild(lXMLHelper.createElement("time-since-last-redirect", Integer.toString(stats.getTimeSinceLastRedirect())));
      lStatisticsElement.appendChild(lXMLHelper.createElement("number-close-requests", Integer.toString(stats.getCloseRequests())));
      lStatisticsElement.appendChild(lXMLHelper.createElement("number-current-connections", Integer.toString(stats.getCurrentConnections())));
      // Server address and driver type are left out when null, rather than written as empty
      // elements.
      if (stats.getServerAddress() != null)
      {
          lStatisticsElement.appendChild(lXMLHelper.createElement("server-address", stats.getServerAddress().toString()));
      }
      lStatisticsElement.appendChild(lXMLHelper.createElement("number-open-requests", Integer.toString(stats.getOpenRequests())));
      lStatisticsElement.appendChild(lXMLHelper.createElement("server-port", Integer.toString(stats.getServerPort())));
      if (stats.getDriverTypeName() != null)
      {
          lStatisticsElement.appendChild(lXMLHelper.createElement("type-str", stats.getDriverTypeName().toString()));
      }
      return lStatisticsElement;
    }
}
