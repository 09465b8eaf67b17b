/*
 * Serializes a SessionFactory's restoration statistics as XML through CliXMLHelper. toXml returns
 * the text of a new document. appendTo either starts a document or nests the element under an
 * existing helper's root. Both delegate to writeElement, which creates the session-factory element
 * and appends one child per statistic. The interface, service and user counts, valid and invalid,
 * are always written; the background start and end times and the router name appear only when
 * non-null.
 */
package net.jalnero.smgt.sae.session;

import net.jalnero.smgt.lib.util.CliXMLHelper;

import org.w3c.dom.Element;

public class SessionFactoryXmlWriter {
	public static String toXml(SessionFactory sf, String verbosity) {
		CliXMLHelper xmlHelper = new CliXMLHelper();		
		writeElement(sf, xmlHelper, null, verbosity);
		return xmlHelper.toXML();
	}

	public static CliXMLHelper appendTo(SessionFactory sf, String verbosity, CliXMLHelper xmlHelper) {
		if (xmlHelper == null) {
			xmlHelper = new CliXMLHelper();
			writeElement(sf, xmlHelper, null, verbosity);
		} else {
			// An existing helper receives this element as a child of its current root instead of a
			// new document.
			writeElement(sf, xmlHelper, xmlHelper.getRoot(), verbosity);
		}
	
		return xmlHelper;
	}

	public static Element writeElement(SessionFactory sf,
									   CliXMLHelper xmlHelper, Element parent, String verbosity) {
		Element      child;

		// Only a root element gets the namespace declaration and the optional style attribute; a
		// nested element is just appended to its parent.
		if (parent == null) {
			xmlHelper.setRoot("session-factory");
			parent = xmlHelper.getRoot();
			parent.setAttribute("xmlns:sdx", "http://xml.vendor.example/sdx");
			if (verbosity != null)
				parent.setAttribute("sdx:style", verbosity);
		} else {
			child = xmlHelper.createElementNS("session-factory");
			parent.appendChild(child);
			parent = child;
		}
		
		// The start and end times are checked separately, so the output can contain either one
		// without the other.
		if (sf.getRestoreStartTime() != null)
			parent.appendChild(xmlHelper.createElement("background-restoration-start-time", sf.getRestoreStartTime()));
		
		// Counts are written as decimal strings whatever their value, so a zero count still
		// appears as "0".
		parent.appendChild(xmlHelper.createElement("num-interface-sessions", Integer.toString(sf.getRecoveredInterfaceCount())));
		parent.appendChild(xmlHelper.createElement("num-user-sessions-restored-background", Integer.toString(sf.getBackgroundRestoredCount())));
		if (sf.getRestoreEndTime() != null)
		    parent.appendChild(xmlHelper.createElement("background-restoration-end-time", sf.getRestoreEndTime()));

		parent.appendChild(xmlHelper.createElement("num-service-sessions", Integer.toString(sf.getRecoveredServiceCount())));
		parent.appendChild(xmlHelper.createElement("num-invalid-service-sessions", Integer.toString(sf.getInvalidServiceCount())));
		parent.appendChild(xmlHelper.createElement("num-user-sessions", Integer.toString(sf.getRecoveredUserCount())));

		parent.appendChild(xmlHelper.createElement("num-invalid-interface-sessions", Integer.toString(sf.getInvalidInterfaceCount())));
		parent.appendChild(xmlHelper.createElement("num-invalid-user-sessions", Integer.toString(sf.getInvalidUserCount())));

		if (sf.getRouterName() != null)
			parent.appendChild(xmlHelper.createElement("router-name", sf.getRouterName()));
		
		// Returns the session-factory element itself, so callers can append more content to it.
		return parent;
	}

}
