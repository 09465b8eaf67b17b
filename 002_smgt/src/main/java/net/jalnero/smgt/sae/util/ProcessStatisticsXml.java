/*
 * Serializes a SystemStats snapshot into XML through CliXMLHelper, under a process-statistics
 * element. Both toXml forms delegate to writeStatistics. The helper form creates a new document
 * when passed null, and otherwise nests the element under the given helper's existing root. The
 * thread count is always written; the heap limit, up time and heap usage descriptions are written
 * only when non-null.
 */
package net.jalnero.smgt.sae.util;

import net.jalnero.smgt.lib.util.CliXMLHelper;

import org.w3c.dom.Element;

/**
 * Utility class for writing Process Statistics data as XML.
 */

public class ProcessStatisticsXml {

    // String

    public static String
    toXml(SystemStats stats, String style) {
	CliXMLHelper xml = new CliXMLHelper();
	writeStatistics(stats, xml, null, style);
	return xml.toXML();
    }

    // CliXMLHelper

    public static CliXMLHelper
    toXml(SystemStats stats, String style, CliXMLHelper xml) {
	if (xml == null) {
	    xml = new CliXMLHelper();
	    writeStatistics(stats, xml, null, style);
	}
	else {
	    // Nesting under the existing root skips the style attribute, which only the root path
	    // sets.
	    Element parent = xml.getRoot();
	    writeStatistics(stats, xml, parent, style);
	}
	return xml;
    }

    // Element

    /**
     * Write Process Statistics XML.
     * If parent is null, creates a root node, otherwise appends child
     * to parent.
     * Returns the created Process Statistics node.
     */

    public static Element
    writeStatistics(SystemStats stats,
		    CliXMLHelper xml,
		    Element parent,
		    String style) {
	Element e = null;
	if (parent == null) {
	    xml.setRoot("process-statistics");
	    e = xml.getRoot();
	    e.setAttribute("xmlns:sdx", "http://xml.vendor.example/sdx");
	    if (style != null) {
		e.setAttribute("sdx:style", style);
	    }
	}
	else {
	    e = xml.createElementNS("process-statistics");
	    parent.appendChild(e);
	}
        // Thread count is a primitive, so it is written even when zero.
        e.appendChild(xml.createElement("number-threads",
                Integer.toString(stats.getNumberThreads())));
        if (stats.getHeapLimitDescription() != null)
            e.appendChild(xml.createElement("heap-limit",
                    stats.getHeapLimitDescription().toString()));
        if (stats.getUpTimeDescription() != null)
            e.appendChild(xml.createElement("up-time",
                    stats.getUpTimeDescription().toString()));
        if (stats.getHeapUsedDescription() != null)
            e.appendChild(xml.createElement("heap",
                    stats.getHeapUsedDescription().toString()));
	return e;
    }

}
