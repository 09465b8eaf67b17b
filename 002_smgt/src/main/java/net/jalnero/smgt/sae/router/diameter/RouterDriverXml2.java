/*
 * Renders an AAARouterDriver's state and message counters as an AAA-router-driver XML element,
 * either as the root of a new document or as a child of an existing one. toXml and toXmlInto
 * choose the helper and the parent, and fillXml builds the element. The style string decides which
 * fields appear.
 */
package net.jalnero.smgt.sae.router.diameter;

import net.jalnero.smgt.lib.util.CliXMLHelper;
import net.jalnero.smgt.sae.session.SessionFactory;
import net.jalnero.smgt.sae.session.SessionFactoryXmlWriter;

import org.w3c.dom.Element;

public class RouterDriverXml2 {
	/**
	 * Always starts a fresh document, so the element becomes its root.
	 */
	public static String toXml (AAARouterDriver driver, String style) {
		CliXMLHelper xmlHelper = new CliXMLHelper ();

        fillXml(driver, xmlHelper, null, style);
        
        return xmlHelper.toXML();
	}

	/**
	 * With no helper, a new document is made. Otherwise the element is appended under the helper's
	 * existing root, so several drivers can be listed in one document. The helper is returned so
	 * the caller can keep using it.
	 */
	public static CliXMLHelper toXmlInto (AAARouterDriver driver, String style, CliXMLHelper xmlHelper) {
		if(xmlHelper == null){
			xmlHelper = new CliXMLHelper();
			fillXml(driver, xmlHelper, null, style);
		}
		else{
			fillXml(driver, xmlHelper, xmlHelper.getRoot(), style);
		}
        
        return xmlHelper;
	}
	
	public static Element fillXml (AAARouterDriver driver, CliXMLHelper xmlHelper, Element parent, String style) {
		Element topEl = null;
		// A null parent makes the element the document root, carrying the sdx namespace
		// declaration and, when a style is given, the sdx:style attribute. Nested elements carry
		// neither.
		if (parent == null) {
			xmlHelper.setRoot ("AAA-router-driver");
			topEl = xmlHelper.getRoot();
			topEl.setAttribute ("xmlns:sdx", "http://xml.example/sdx");
			if (style != null)
				topEl.setAttribute ("sdx:style", style);
		} 
		else {
			topEl = xmlHelper.createElementNS ("AAA-router-driver");
			parent.appendChild (topEl);
		}
		
		// Holding the driver's monitor keeps other code that synchronizes on the driver from
		// changing it while the values are read.
		synchronized (driver) {
	    	        
          // Style "detail" writes every counter, in the order of these statements. String fields
          // such as local-ip are skipped when null rather than written as empty elements. Any
          // style other than "detail" or "brief", null included, leaves the element empty.
          if("detail".equals(style) && driver.getLocalIp() != null) topEl.appendChild (xmlHelper.createElement("local-ip", driver.getLocalIp()));
          if("detail".equals(style)) topEl.appendChild (xmlHelper.createElement("number-of-device-timeout-ASA", Integer.toString(driver.getDeviceTimeoutAsaCount())));
          if("detail".equals(style)) topEl.appendChild (xmlHelper.createElement("number-of-initial-AAR", Integer.toString(driver.getInitialAarCount())));
          if("detail".equals(style)) topEl.appendChild (xmlHelper.createElement("number-of-ASR-attempt", Integer.toString(driver.getAsrAttemptCount())));
          
          if("detail".equals(style)) topEl.appendChild (xmlHelper.createElement("number-of-policy-add-PPR-attempt", Integer.toString(driver.getPolicyAddPprAttemptCount())));
          if("detail".equals(style)) topEl.appendChild (xmlHelper.createElement("number-of-sent-ASR", Integer.toString(driver.getSentAsrCount())));
          
        
		// The session factory is only written in detail mode, and only when the driver has one.
		if("detail".equals(style)) {
			SessionFactory sf = driver.getSessionFactory();
			if(sf != null && (sf instanceof SessionFactory))
				topEl.appendChild (SessionFactoryXmlWriter.writeElement(driver.getSessionFactory(), xmlHelper, topEl, style));
		}
        
          
          if("detail".equals(style)) topEl.appendChild (xmlHelper.createElement("number-of-sent-PPR", Integer.toString(driver.getSentPprCount())));
          if("detail".equals(style) && driver.getRouterType() != null) topEl.appendChild (xmlHelper.createElement("router-type", driver.getRouterType()));
          
          if("detail".equals(style)) topEl.appendChild (xmlHelper.createElement("number-of-policy-remove-PPR-attempt", Integer.toString(driver.getPolicyRemovePprAttemptCount())));
          if("detail".equals(style) && driver.getActivePeers() != null) topEl.appendChild (xmlHelper.createElement("active-peers", driver.getActivePeers()));
          if("detail".equals(style)) topEl.appendChild (xmlHelper.createElement("number-of-user-stop-ACR", Integer.toString(driver.getUserStopAcrCount())));
          if("detail".equals(style)) topEl.appendChild (xmlHelper.createElement("number-of-sap", Integer.toString(driver.getNumOfIntfs())));
          if("detail".equals(style)) topEl.appendChild (xmlHelper.createElement("number-of-AAR", Integer.toString(driver.getAarCount())));
          if("detail".equals(style) && driver.getState() != null) topEl.appendChild (xmlHelper.createElement("state", driver.getState()));
          
          if("detail".equals(style)) topEl.appendChild (xmlHelper.createElement("number-of-user-interim-ACR", Integer.toString(driver.getUserInterimAcrCount())));
          if("detail".equals(style)) topEl.appendChild (xmlHelper.createElement("number-of-ACR", Integer.toString(driver.getAcrCount())));
          if("detail".equals(style)) topEl.appendChild (xmlHelper.createElement("number-of-service-interim-ACR", Integer.toString(driver.getServiceInterimAcrCount())));
          if("detail".equals(style)) topEl.appendChild (xmlHelper.createElement("number-of-service-download-AAR", Integer.toString(driver.getServiceDownloadAarCount())));
          if("detail".equals(style)) topEl.appendChild (xmlHelper.createElement("number-of-user-start-ACR", Integer.toString(driver.getUserStartAcrCount())));
          if("detail".equals(style)) topEl.appendChild (xmlHelper.createElement("number-of-send-failed-ASR", Integer.toString(driver.getSendFailedAsrCount())));
          if("detail".equals(style) && driver.getLastConnectionUpdateTime() != null) topEl.appendChild (xmlHelper.createElement("last-connection-update-time", driver.getLastConnectionUpdateTime()));
          if("detail".equals(style)) topEl.appendChild (xmlHelper.createElement("number-of-policy-modify-PPR-attempt", Integer.toString(driver.getPolicyModifyPprAttemptCount())));
          if("detail".equals(style)) topEl.appendChild (xmlHelper.createElement("number-of-secondary-AAR", Integer.toString(driver.getSecondaryAarCount())));
          if("detail".equals(style)) topEl.appendChild (xmlHelper.createElement("number-of-service-start-ACR", Integer.toString(driver.getServiceStartAcrCount())));
          if("detail".equals(style)) topEl.appendChild (xmlHelper.createElement("number-of-route-config-PPR-attempt", Integer.toString(driver.getRouteConfigPprAttemptCount())));
          if("detail".equals(style)) topEl.appendChild (xmlHelper.createElement("number-of-STR", Integer.toString(driver.getStrCount())));
          // length-of-job-queue is filled from getRouterCapacity.
          if("detail".equals(style)) topEl.appendChild (xmlHelper.createElement("length-of-job-queue", Integer.toString(driver.getRouterCapacity())));
          if("detail".equals(style)) topEl.appendChild (xmlHelper.createElement("number-of-device-timeout-PPA", Integer.toString(driver.getDeviceTimeoutPpaCount())));
          if("detail".equals(style)) topEl.appendChild (xmlHelper.createElement("number-of-send-failed-PPR", Integer.toString(driver.getSendFailedPprCount())));
          if("detail".equals(style)) topEl.appendChild (xmlHelper.createElement("number-of-service-stop-ACR", Integer.toString(driver.getServiceStopAcrCount())));
          if("detail".equals(style) && driver.getRouterName() != null) topEl.appendChild (xmlHelper.createElement("router-name", driver.getRouterName()));
          
          // Style "brief" writes only router-name, and writes nothing when the driver has no name.
          if("brief".equals(style) && driver.getRouterName() != null) topEl.appendChild (xmlHelper.createElement("router-name", driver.getRouterName()));
        
		}
		// The element is returned so callers of fillXml can add more children to it.
		return topEl;
	}
}
