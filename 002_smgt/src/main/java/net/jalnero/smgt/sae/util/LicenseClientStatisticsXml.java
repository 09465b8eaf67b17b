/*
 * Serializes a LicenseClientStatistics snapshot into XML through CliXMLHelper. Both toXml forms
 * delegate to writeStatistics. The String form builds a fresh document and renders it. The helper
 * form starts a fresh document when given null, and otherwise nests the new element under the
 * given helper's existing root. writeStatistics adds the four object-valued fields only when
 * non-null and always adds the five numeric counters.
 */
package net.jalnero.smgt.sae.util;

import net.jalnero.smgt.lib.util.CliXMLHelper;

import org.w3c.dom.Element;

/**
 * Utility class for writing License Client Statistics data as XML.
 */

public class LicenseClientStatisticsXml {

    // String

    public static String
    toXml(LicenseClientStatistics stats, String style) {
	CliXMLHelper xml = new CliXMLHelper();
	writeStatistics(stats, xml, null, style);
	return xml.toXML();
    }

    // CliXMLHelper

    public static CliXMLHelper
    toXml(LicenseClientStatistics stats, String style, CliXMLHelper xml) {
	// A null helper means no document exists yet, so the element becomes the root and the newly
	// made helper is returned instead of the argument.
	if (xml == null) {
	    xml = new CliXMLHelper();
	    writeStatistics(stats, xml, null, style);
	}
	else {
	    // With an existing helper the element is appended under its current root, and the style
	    // argument is not written, because only the root path sets sdx:style.
	    Element parent = (Element) xml.getRoot();
	    writeStatistics(stats, xml, parent, style);
	}
	return xml;
    }

    // Element

    /**
     * Write License Client Statistics XML.
     * If parent is null, creates a root node, otherwise appends child
     * to parent.
     * Returns the created License Client Statistics node.
     */

    public static Element
    writeStatistics(LicenseClientStatistics stats,
		    CliXMLHelper xml,
		    Element parent,
		    String style) {
	Element e = null;
	// Root path: sets the document root, declares the sdx namespace prefix and, when a style is
	// given, records it as sdx:style.
	if (parent == null) {
	    xml.setRoot("license-client-statistics");
	    e = (Element) xml.getRoot();
	    e.setAttribute("xmlns:sdx", "http://xml.vendor.example/sdx");
	    if (style != null) {
		e.setAttribute("sdx:style", style);
	    }
	}
	else {
	    e = (Element) xml.createElementNS("license-client-statistics");
	    parent.appendChild(e);
	}
        // Object-valued fields are skipped when null, so an absent element means the field was
        // unset rather than empty.
        if (stats.getStatus() != null) {
            e.appendChild(xml.createElement("status",
					    stats.getStatus().toString()));
        }
        if (stats.getLastRequestTime() != null) {
            e.appendChild(xml.createElement("last-request-time",
					    stats.getLastRequestTime().toString()));
        }
        if (stats.getLeaseExpireTime() != null) {
            e.appendChild(xml.createElement("lease-expire-time",
					    stats.getLeaseExpireTime().toString()));
        }
        if (stats.getServer() != null) {
            e.appendChild(xml.createElement("server",
					    stats.getServer().toString()));
        }
        // Primitive counters are written unconditionally via Long.toString; for example, zero
        // denied requests yields a requests-denied element containing 0.
        e.appendChild(xml.createElement("requests-denied", Long.toString(stats.getRequestsDenied())));
        e.appendChild(xml.createElement("licenses", Long.toString(stats.getLicenses())));
        e.appendChild(xml.createElement("requests", Long.toString(stats.getRequests())));
        e.appendChild(xml.createElement("application-type", Long.toString(stats.getApplicationType())));
        e.appendChild(xml.createElement("id", Long.toString(stats.getId())));
	return e;
    }

}
