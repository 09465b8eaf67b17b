/*
 * Serializes a RadiusStatistics snapshot into a radius-statistics XML element via CliXMLHelper.
 * Both toXml forms delegate to writeStatistics. The helper form starts a fresh document when
 * passed null, and otherwise nests the element under the helper's existing root. The client
 * identifier is written only when non-null, and both invalid-server-address counters are always
 * written.
 */
package net.jalnero.smgt.sae.util;

import net.jalnero.smgt.lib.util.CliXMLHelper;

import org.w3c.dom.Element;

/**
 * Utility class for writing RADIUS Statistics data as XML.
 */

public class RadiusStatisticsXml {

    // String

    public static String
    toXml(RadiusStatistics stats, String style) {
	CliXMLHelper xml = new CliXMLHelper();
	writeStatistics(stats, xml, null, style);
	return xml.toXML();
    }

    // CliXMLHelper

    public static CliXMLHelper
    toXml(RadiusStatistics stats, String style, CliXMLHelper xml) {
	// Returning the helper, new or given, lets callers continue writing into the same document.
	if (xml == null) {
	    xml = new CliXMLHelper();
	    writeStatistics(stats, xml, null, style);
	}
	else {
	    Element parent = xml.getRoot();
	    writeStatistics(stats, xml, parent, style);
	}
	return xml;
    }

    // Element

    /**
     * Write RADIUS Statistics XML.
     * If parent is null, creates a root node, otherwise appends child
     * to parent.
     * Returns the created RADIUS Statistics node.
     */

    public static Element
    writeStatistics(RadiusStatistics stats,
		    CliXMLHelper xml,
		    Element parent,
		    String style) {
	Element e = null;
	if (parent == null) {
	    xml.setRoot("radius-statistics");
	    e = xml.getRoot();
	    e.setAttribute("xmlns:sdx", "http://xml.vendor.example/sdx");
	    if (style != null) {
		e.setAttribute("sdx:style", style);
	    }
	}
	else {
	    e = xml.createElementNS("radius-statistics");
	    parent.appendChild(e);
	}
        if (stats.getClientIdentifier() != null) {
            e.appendChild(xml.createElement("radius-client-identifier",
                    stats.getClientIdentifier().toString()));
        }
	// Counters are primitives and are written even when zero, for example
	// radius-auth-client-invalid-server-addresses containing 0.
	e.appendChild(xml.createElement("radius-auth-client-invalid-server-addresses",
		    Integer.toString(stats.getAuthClientInvalidServerAddresses())));
	e.appendChild(xml.createElement("radius-acc-client-invalid-server-addresses",
		    Integer.toString(stats.getAccClientInvalidServerAddresses())));
	return e;
    }

}
