/*
 * Serializes a PolicyManagementStatistics snapshot into XML via CliXMLHelper. The String toXml
 * builds a fresh document. The helper toXml starts a fresh document when given null, and otherwise
 * nests the element under the existing root. Both forms funnel into writeStatistics, which always
 * writes the eight int counters and writes the three labels only when non-null, interleaved in a
 * fixed element order.
 */
package net.jalnero.smgt.sae.util;

import net.jalnero.smgt.lib.util.CliXMLHelper;

import org.w3c.dom.Element;

/**
 * Utility class for writing Policy Management Statistics data as XML.
 */

public class PolicyManagementStatisticsXml {

    // String

    public static String
    toXml(PolicyManagementStatistics stats, String style) {
	CliXMLHelper xml = new CliXMLHelper();
	writeStatistics(stats, xml, null, style);
	return xml.toXML();
    }

    // CliXMLHelper

    public static CliXMLHelper
    toXml(PolicyManagementStatistics stats, String style, CliXMLHelper xml) {
	// Null helper: the element becomes the document root and the newly made helper is returned.
	if (xml == null) {
	    xml = new CliXMLHelper();
	    writeStatistics(stats, xml, null, style);
	}
	else {
	    // Existing helper: the element is appended under its current root, and the style is not
	    // recorded because only the root path sets sdx:style.
	    Element parent = xml.getRoot();
	    writeStatistics(stats, xml, parent, style);
	}
	return xml;
    }

    // Element

    /**
     * Write Policy Management Statistics XML.
     * If parent is null, creates a root node, otherwise appends child
     * to parent.
     * Returns the created Policy Management Statistics node.
     */

    public static Element
    writeStatistics(PolicyManagementStatistics stats,
		    CliXMLHelper xml,
		    Element parent,
		    String style) {
	Element e = null;
	// Root path declares the sdx namespace prefix on the root and sets sdx:style when a style is
	// supplied.
	if (parent == null) {
	    xml.setRoot("policy-management-statistics");
	    e = xml.getRoot();
	    e.setAttribute("xmlns:sdx", "http://xml.vendor.example/sdx");
	    if (style != null) {
		e.setAttribute("sdx:style", style);
	    }
	}
	else {
	    e = xml.createElementNS("policy-management-statistics");
	    parent.appendChild(e);
	}
	// Int counters are written with Integer.toString whatever their value, so zero decisions still
	// produces an element containing 0.
	e.appendChild(xml.createElement("number-service-policy-decisions",
		    Integer.toString(stats.getNumberServicePolicyDecisions())));
        // Labels are rendered through toString and omitted entirely when null.
        if (stats.getSorLabel() != null) {
            e.appendChild(xml.createElement("sor-label",
                        stats.getSorLabel().toString()));
        }
        if (stats.getPdpLabel() != null) {
            e.appendChild(xml.createElement("pdp-label",
                        stats.getPdpLabel().toString()));
        }
	e.appendChild(xml.createElement("number-errors",
		    Integer.toString(stats.getNumberErrors())));
	e.appendChild(xml.createElement("number-policy-groups-loaded",
		    Integer.toString(stats.getNumberPolicyGroupsLoaded())));
	e.appendChild(xml.createElement("average-time-interface-classifier-modifications",
		    Integer.toString(stats.getAverageTimeInterfaceClassifierModifications())));
	e.appendChild(xml.createElement("number-default-policy-decisions",
		    Integer.toString(stats.getNumberDefaultPolicyDecisions())));
	e.appendChild(xml.createElement("number-interface-classifier-modifications",
		    Integer.toString(stats.getNumberInterfaceClassifierModifications())));
	e.appendChild(xml.createElement("number-policy-group-modifications",
		    Integer.toString(stats.getNumberPolicyGroupModifications())));
        if (stats.getPeLabel() != null) {
	    e.appendChild(xml.createElement("pe-label",
					    stats.getPeLabel().toString()));
        }
	e.appendChild(xml.createElement("average-time-policy-group-modifications",
		    Integer.toString(stats.getAverageTimePolicyGroupModifications())));
	return e;
    }

}
