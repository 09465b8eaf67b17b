/*
 * Turns a RadiusClientStatistics object into XML with CliXMLHelper, either as a standalone
 * document string or nested under an existing helper's root. Both entry points hand off to
 * appendStatistics. With no parent it makes the radius-client-statistics element the document
 * root, carrying the sdx namespace and style attributes; otherwise it adds that element as a plain
 * child. The style string chooses which counters appear: "detail" writes the full set of
 * authentication and accounting fields, "brief" writes only the two address fields, and any field
 * whose getter returns null is skipped.
 */
package net.jalnero.smgt.sae.util;

import net.jalnero.smgt.lib.util.CliXMLHelper;

import org.w3c.dom.Element;

public class RadiusClientStatisticsXml
{
  /**
  * Renders the statistics contained within RadiusClientStatistics as a String XML
  * object
  * @param statos Input RadiusClientStatistics statistics object.
  * @param style Style of statistics rendering (detail or brief).
  */
   
  public static String toXml(RadiusClientStatistics statos, String style)
  {
      CliXMLHelper xmlHelper = new CliXMLHelper();
      
      // A null parent makes the statistics element the new helper's root, so the serialized string
      // starts at radius-client-statistics.
      RadiusClientStatisticsXml.appendStatistics(statos, xmlHelper, null, style);
      
      return xmlHelper.toXML();
  } 

  /**
  * Renders the statistics contained within RadiusClientStatistics into the given helper,
  * appending them to the helper's root, or into a new helper if none is given.
  * @param statos Input RadiusClientStatistics statistics object.
  * @param style Style of statistics rendering (detail or brief).
  * @param helperHpia Helper to render into, may be null
  */
  public static CliXMLHelper toXmlInto(RadiusClientStatistics statos, String style, CliXMLHelper helperHpia)
  {
      // Without a helper, a fresh document is started just as toXml does, but the helper itself is
      // returned so callers can keep adding to it.
      if (helperHpia == null)
      {
          helperHpia = new CliXMLHelper();
            
          RadiusClientStatisticsXml.appendStatistics(statos, helperHpia, null, style);
      }
      else
      {
         // The existing root becomes the parent. If getRoot returns null, appendStatistics sees a
         // null parent and calls setRoot on this helper instead of nesting.
         RadiusClientStatisticsXml.appendStatistics(statos, helperHpia, helperHpia.getRoot(), style);
      }

      return helperHpia;
  } 

  /**
  * Renders the XML statistics object into the given helper method.
  * @param statos Statistics object to be rendered
  * @param lXMLHelper Builder object
  * @param aParentNode XML parent node where statistics are to be appended to
  * @param style Statistics rendering style (brief or detail)
  */
  public static Element appendStatistics(RadiusClientStatistics statos, CliXMLHelper lXMLHelper, Element aParentNode, String style)
  {
      Element lStatisticsElement = null;

      // Only the root case receives the xmlns:sdx declaration, and sdx:style is added only when
      // style is non-null.
      if (aParentNode == null)
      {
          // This is the root of the document.
          lXMLHelper.setRoot("radius-client-statistics");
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
          lStatisticsElement = lXMLHelper.createElementNS("radius-client-statistics");
          aParentNode.appendChild(lStatisticsElement);
      }

      // Each line is guarded by an exact, case-sensitive style match and a null check, and writes
      // the value with toString. A style other than "detail" or "brief", including null, leaves
      // the element empty, and because the style test comes first statos is then never read.
      if ("detail".equals(style) && null != statos.getAccClientPendingRequests()) lStatisticsElement.appendChild(lXMLHelper.createElement("acc-client-pending-requests", statos.getAccClientPendingRequests().toString()));
      if ("detail".equals(style) && null != statos.getAuthClientRoundTripTime()) lStatisticsElement.appendChild(lXMLHelper.createElement("auth-client-round-trip-time", statos.getAuthClientRoundTripTime().toString()));
      if ("detail".equals(style) && null != statos.getAuthClientTimeouts()) lStatisticsElement.appendChild(lXMLHelper.createElement("auth-client-timeouts", statos.getAuthClientTimeouts().toString()));
      // Children appear in the order of these lines, so in detail output auth-ip-and-port sits
      // between auth-client-timeouts and auth-client-access-requests.
      if ("detail".equals(style) && null != statos.getAuthIpAndPort()) lStatisticsElement.appendChild(lXMLHelper.createElement("auth-ip-and-port", statos.getAuthIpAndPort().toString()));
      
      // Brief style reuses the detail element names, writing auth-ip-and-port here and
      // acc-ip-and-port below. The two style tests exclude each other, so no name is written
      // twice.
      if ("brief".equals(style) && null != statos.getAuthIpAndPort()) lStatisticsElement.appendChild(lXMLHelper.createElement("auth-ip-and-port", statos.getAuthIpAndPort().toString()));
      
      if ("detail".equals(style) && null != statos.getAuthClientAccessRequests()) lStatisticsElement.appendChild(lXMLHelper.createElement("auth-client-access-requests", statos.getAuthClientAccessRequests().toString()));
      if ("detail".equals(style) && null != statos.getAuthClientPacketsDropped()) lStatisticsElement.appendChild(lXMLHelper.createElement("auth-client-packets-dropped", statos.getAuthClientPacketsDropped().toString()));
      if ("detail".equals(style) && null != statos.getAccClientPacketsDropped()) lStatisticsElement.appendChild(lXMLHelper.createElement("acc-client-packets-dropped", statos.getAccClientPacketsDropped().toString()));
      if ("detail".equals(style) && null != statos.getAuthClientAccessAccepts()) lStatisticsElement.appendChild(lXMLHelper.createElement("auth-client-access-accepts", statos.getAuthClientAccessAccepts().toString()));
      if ("detail".equals(style) && null != statos.getAuthClientAccessChallenges()) lStatisticsElement.appendChild(lXMLHelper.createElement("auth-client-access-challenges", statos.getAuthClientAccessChallenges().toString()));
      if ("detail".equals(style) && null != statos.getAccIpAndPort()) lStatisticsElement.appendChild(lXMLHelper.createElement("acc-ip-and-port", statos.getAccIpAndPort().toString()));
      
      if ("brief".equals(style) && null != statos.getAccIpAndPort()) lStatisticsElement.appendChild(lXMLHelper.createElement("acc-ip-and-port", statos.getAccIpAndPort().toString()));

      if ("detail".equals(style) && null != statos.getAuthClientUnknownTypes()) lStatisticsElement.appendChild(lXMLHelper.createElement("auth-client-unknown-types", statos.getAuthClientUnknownTypes().toString()));
      if ("detail".equals(style) && null != statos.getAuthClientAccessRetransmissions()) lStatisticsElement.appendChild(lXMLHelper.createElement("auth-client-access-retransmissions", statos.getAuthClientAccessRetransmissions().toString()));
      if ("detail".equals(style) && null != statos.getAuthClientPendingRequests()) lStatisticsElement.appendChild(lXMLHelper.createElement("auth-client-pending-requests", statos.getAuthClientPendingRequests().toString()));
      if ("detail".equals(style) && null != statos.getAccClientRoundTripTime()) lStatisticsElement.appendChild(lXMLHelper.createElement("acc-client-round-trip-time", statos.getAccClientRoundTripTime().toString()));
      if ("detail".equals(style) && null != statos.getAccClientResponses()) lStatisticsElement.appendChild(lXMLHelper.createElement("acc-client-responses", statos.getAccClientResponses().toString()));
      if ("detail".equals(style) && null != statos.getAuthClientMalformedAccessResponses()) lStatisticsElement.appendChild(lXMLHelper.createElement("auth-client-malformed-access-responses", statos.getAuthClientMalformedAccessResponses().toString()));
      if ("detail".equals(style) && null != statos.getAccClientTimeouts()) lStatisticsElement.appendChild(lXMLHelper.createElement("acc-client-timeouts", statos.getAccClientTimeouts().toString()));
      if ("detail".equals(style) && null != statos.getAccClientRetransmissions()) lStatisticsElement.appendChild(lXMLHelper.createElement("acc-client-retransmissions", statos.getAccClientRetransmissions().toString()));
      if ("detail".equals(style) && null != statos.getAccClientBadAuthenticators()) lStatisticsElement.appendChild(lXMLHelper.createElement("acc-client-bad-authenticators", statos.getAccClientBadAuthenticators().toString()));
      if ("detail".equals(style) && null != statos.getAccClientUnknownTypes()) lStatisticsElement.appendChild(lXMLHelper.createElement("acc-client-unknown-types", statos.getAccClientUnknownTypes().toString()));
      if ("detail".equals(style) && null != statos.getAccClientRequests()) lStatisticsElement.appendChild(lXMLHelper.createElement("acc-client-requests", statos.getAccClientRequests().toString()));
      if ("detail".equals(style) && null != statos.getAuthClientAccessRejects()) lStatisticsElement.appendChild(lXMLHelper.createElement("auth-client-access-rejects", statos.getAuthClientAccessRejects().toString()));
      if ("detail".equals(style) && null != statos.getAccClientMalformedResponses()) lStatisticsElement.appendChild(lXMLHelper.createElement("acc-client-malformed-responses", statos.getAccClientMalformedResponses().toString()));
      if ("detail".equals(style) && null != statos.getAuthClientBadAuthenticators()) lStatisticsElement.appendChild(lXMLHelper.createElement("auth-client-bad-authenticators", statos.getAuthClientBadAuthenticators().toString()));

      // The element is returned whether it is the root or a nested child, so callers can append
      // more content to it.
      return lStatisticsElement;
    }
}
