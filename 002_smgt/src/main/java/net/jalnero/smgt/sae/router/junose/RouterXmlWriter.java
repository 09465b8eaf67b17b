/*
 * Builds XML describing a JunosExXdrRouterDriver: a "junos-e-XDR-router-driver" element that holds
 * the floating-context XML and the state-synchronizer XML when the driver has them. toXml returns
 * a string from a new document. toXmlInto adds the element to a given helper under its root, or
 * builds a new helper if none is given. Both delegate to buildXml.
 */
package net.jalnero.smgt.sae.router.junose;

import net.jalnero.smgt.lib.util.CliXMLHelper;
import net.jalnero.smgt.sae.router.junose.state.FloatingContext;
import net.jalnero.smgt.sae.router.junose.state.FloatingContextXml;

import org.w3c.dom.Element;

public class RouterXmlWriter {

	public static String toXml(JunosExXdrRouterDriver driver, String style) {
		CliXMLHelper xmlRoot = new CliXMLHelper();
		buildXml(driver, xmlRoot, null, style);
		return (xmlRoot.toXML());
	}
	
	public static CliXMLHelper toXmlInto(JunosExXdrRouterDriver driver, String style, CliXMLHelper xml) {
		if (xml == null) {
			xml = new CliXMLHelper();
			buildXml(driver, xml, null, style);
		} else {
			// With an existing helper, the element is nested under its current root instead of
			// becoming a new root.
			buildXml(driver, xml, xml.getRoot(), style);
		}
		return (xml);
	}

	public static Element buildXml(JunosExXdrRouterDriver driver, CliXMLHelper xmlRoot, Element parent, String style) {
		Element result = null;
		
		//create parent and return element
		if (parent == null) {
			xmlRoot.setRoot("junos-e-XDR-router-driver");
			result = xmlRoot.getRoot();
			result.setAttribute("xmlns:sdx", "http://xml.jalnero.net/sdx");
			if (style != null) {
				result.setAttribute("sdx:style", style);
			}
		} else {
			result = xmlRoot.createElementNS("junos-e-XDR-router-driver");
			parent.appendChild(result);
		}
		
		//floating state
		FloatingContext floatCtx = driver.getFloatingContext();
		// instanceof is false for null, so a driver without a floating context adds no child here.
		if (floatCtx != null && floatCtx instanceof FloatingContext) {
			result.appendChild(FloatingContextXml.appendXml(driver.getFloatingContext(), xmlRoot, result, style));
		}
		//state synchronization
		StateSynchronizer2 sync = driver.getSyncSession();
		if (sync != null && sync instanceof StateSynchronizer2) {
			result.appendChild(StateSyncXml.buildXml(driver.getSyncSession(), xmlRoot, result, style));
		}
		
		return (result);
	}
}
