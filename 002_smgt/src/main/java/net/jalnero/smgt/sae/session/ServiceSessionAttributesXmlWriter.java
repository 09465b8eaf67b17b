/*
 * Serializes a ServiceSessionAttributes object as XML through CliXMLHelper. toXml builds a new
 * document and returns its text. appendTo either starts a new document or nests the element under
 * the root of an existing helper. Both go through writeElement, which creates the container
 * element and fills in its children. Optional string values appear only when they are non-null,
 * while version, session timeout and both bandwidths are always written as decimal text.
 */
package net.jalnero.smgt.sae.session;

import net.jalnero.smgt.lib.util.CliXMLHelper;

import org.w3c.dom.Element;

public class ServiceSessionAttributesXmlWriter {
	public static String toXml(ServiceSessionAttributes ssa, String verbosity) {
		CliXMLHelper xmlHelper = new CliXMLHelper();		
		writeElement(ssa, xmlHelper, null, verbosity);
		return xmlHelper.toXML();
	}

	public static CliXMLHelper appendTo(ServiceSessionAttributes ssa, String verbosity, CliXMLHelper xmlHelper) {
		if (xmlHelper == null) {
			xmlHelper = new CliXMLHelper();
			writeElement(ssa, xmlHelper, null, verbosity);
		} else {
			// With an existing helper, the attributes become a child of its current root, so
			// several objects can be gathered into one document.
			writeElement(ssa, xmlHelper, xmlHelper.getRoot(), verbosity);
		}
	
		return xmlHelper;
	}

	public static Element writeElement(ServiceSessionAttributes ssa,
									   CliXMLHelper xmlHelper, Element parent, String verbosity) {
		Element      child;

		// A null parent means this element is the document root, so only the root gets the
		// namespace declaration and, when a verbosity is given, the style attribute.
		if (parent == null) {
			xmlHelper.setRoot("service-session-attributes");
			parent = xmlHelper.getRoot();
			parent.setAttribute("xmlns:sdx", "http://xml.vendor.example/sdx");
			if (verbosity != null)
				parent.setAttribute("sdx:style", verbosity);
		} else {
			child = xmlHelper.createElementNS("service-session-attributes");
			parent.appendChild(child);
			parent = child;
		}
		
		if (ssa.getSessionVolumeQuota() != null)
			parent.appendChild(xmlHelper.createElement("session-volume-quota", ssa.getSessionVolumeQuota()));
		
		if (ssa.getSubstitutionsAsStrings() != null)
			parent.appendChild(xmlHelper.createElement("substitutions", ssa.getSubstitutionsAsStrings()));
		
		if (ssa.getSessionTag() != null)
			parent.appendChild(xmlHelper.createElement("session-tag", ssa.getSessionTag()));
		
		if (ssa.getSubscriptionUsername() != null)
			parent.appendChild(xmlHelper.createElement("subscription-username", ssa.getSubscriptionUsername()));
		
		// These four int values have no absent case and are always emitted; for example, a version
		// of 3 becomes the text "3".
		parent.appendChild(xmlHelper.createElement("version", Integer.toString( ssa.getVersion()) ) );
		parent.appendChild(xmlHelper.createElement("session-timeout", Integer.toString( ssa.getSessionTimeout() )));
		parent.appendChild(xmlHelper.createElement("upstream-bandwidth", Integer.toString( ssa.getUpStreamBandwidth() )));
		parent.appendChild(xmlHelper.createElement("downstream-bandwidth", Integer.toString( ssa.getDownStreamBandwidth() )));
		// Returns the new service-session-attributes element, whether it is the root or a nested
		// child, and not the parent that was passed in.
		return parent;
	}

}
