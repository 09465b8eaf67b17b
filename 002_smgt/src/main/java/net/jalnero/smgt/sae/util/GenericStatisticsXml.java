package net.jalnero.smgt.sae.util;

import net.jalnero.smgt.lib.util.CliXMLHelper;

import org.w3c.dom.Element;

/**
 * Utility class for writing Generic Statistics data as XML.
 */


public class GenericStatisticsXml {

    // String

    public static String
    toXml(GenericStatistics stats, String style) {
	CliXMLHelper xml = new CliXMLHelper();
	writeStatistics(stats, xml, null, style);
	return xml.toXML();
    }

    // CliXMLHelper

    public static CliXMLHelper
    toXml(GenericStatistics stats, String style, CliXMLHelper xml) {
	// With no helper, a new document is built with generic as its root. Otherwise the element is
	// appended under the helper's current root.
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
     * Write Generic Statistics XML.
     * If parent is null, creates a root node, otherwise appends child
     * to parent.
     * Returns the created Generic Statistics node.
     */

    public static Element
    writeStatistics(GenericStatistics stats,
		    CliXMLHelper xml,
		    Element parent,
		    String style) {
	Element e = null;
	if (parent == null) {
	    xml.setRoot("generic");
	    e = xml.getRoot();
	    // Only a root element gets the sdx namespace and style; a nested one gets neither.
	    e.setAttribute("xmlns:sdx", "http://xml.vendor.example/sdx");
	    if (style != null) {
		e.setAttribute("sdx:style", style);
	    }
	}
	else {
	    e = xml.createElementNS("generic");
	    parent.appendChild(e);
	}
        // getType() returns getClass(), which is never null, so generic-class is always written.
        // Its text is "class " followed by the runtime class's full name.
        if (stats.getType() !=null) {
            e.appendChild(xml.createElement("generic-class",
                    stats.getType().toString()));
        }

	return e;
    }

}
