/*
 * Serializes a StatisticsData map into a statistics XML element via CliXMLHelper. Both toXml forms
 * delegate to writeStatistics, which creates the element as root or under an existing root, then
 * writes the map contents only when the style is detail or brief. The two style branches are
 * identical: each map entry becomes an sdx mapelem holding one key and one or more values. Any
 * other style, including null, yields a statistics element with no children.
 */
package net.jalnero.smgt.sae.util;

import java.util.Iterator;
import java.util.Map;

import net.jalnero.smgt.lib.util.CliXMLHelper;

import org.w3c.dom.Element;

/**
 * Utility class for writing Statistics data as XML.
 */

public class StatisticsXml {

    // String

    public static String
    toXml(StatisticsData stats, String style) {
	CliXMLHelper xml = new CliXMLHelper();
	writeStatistics(stats, xml, null, style);
	return xml.toXML();
    }

    // CliXMLHelper

    public static CliXMLHelper
    toXml(StatisticsData stats, String style, CliXMLHelper xml) {
	if (xml == null) {
	    xml = new CliXMLHelper();
	    writeStatistics(stats, xml, null, style);
	}
	else {
	    // With an existing helper the style still decides whether data is written, but it is not
	    // recorded as an attribute.
	    Element parent = xml.getRoot();
	    writeStatistics(stats, xml, parent, style);
	}
	return xml;
    }

    // Element

    /**
     * Write Statistics XML.
     * If parent is null, creates a root node, otherwise appends child
     * to parent.
     * Returns the created Statistics node.
     */

    public static Element
    writeStatistics(StatisticsData stats,
		    CliXMLHelper xml,
		    Element parent,
		    String style) {
	Element e = null;
	if (parent == null) {
	    xml.setRoot("statistics");
	    e = xml.getRoot();
	    e.setAttribute("xmlns:sdx", "http://xml.vendor.example/sdx");
	    if (style != null) {
		e.setAttribute("sdx:style", style);
	    }
	}
	else {
	    e = xml.createElementNS("statistics");
	    parent.appendChild(e);
	}
	// Literal-first equals tolerates a null style. A null map writes no data element, while an
	// empty map writes data holding an empty sdx map.
	if ("detail".equals(style)) {
	    Map data = stats.getData();
	    if (data != null) {
		Element dataElem = xml.createElement("data");
		e.appendChild(dataElem);
		Element mapElem = xml.createElementSdxNS("map");
		dataElem.appendChild(mapElem);

		for (Iterator iter = data.entrySet().iterator(); iter.hasNext();) {
		    Map.Entry mapEntry = (Map.Entry) iter.next();
		    String key = mapEntry.getKey().toString();
		    Object value = mapEntry.getValue();
		    // Entries with a null value are skipped and leave no element.
		    if (key != null && value != null) { // sanity checks
			Element mapEntryElem = xml.createElementSdxNS("mapelem");
			mapEntryElem.appendChild(xml.createElementSdxNS("key", key));
			// A String[] value expands into one value element per string, e.g. {"a","b"} gives two
			// value elements under one mapelem; an empty array leaves only the key.
			if (value instanceof String[]) {
			    String[] strings = (String[]) value;
			    for (int i = 0; i < strings.length; ++i) {
				mapEntryElem.appendChild(xml.createElementSdxNS("value", strings[i]));
			    }
			}
			else {
			    mapEntryElem.appendChild(xml.createElementSdxNS("value", value));
			}
			mapElem.appendChild(mapEntryElem);
		    }
		}
	    }
	}
	// Same output as the detail branch; the two conditions exclude each other, so at most one
	// branch runs.
	if ("brief".equals(style)) {
	    Map data = stats.getData();
	    if (data != null) {
		Element dataElem = xml.createElement("data");
		e.appendChild(dataElem);
		Element mapElem = xml.createElementSdxNS("map");
		dataElem.appendChild(mapElem);

		for (Iterator iter = data.entrySet().iterator(); iter.hasNext();) {
		    Map.Entry mapEntry = (Map.Entry) iter.next();
		    String key = mapEntry.getKey().toString();
		    Object value = mapEntry.getValue();
		    if (key != null && value != null) { // sanity checks
			Element mapEntryElem = xml.createElementSdxNS("mapelem");
			mapEntryElem.appendChild(xml.createElementSdxNS("key", key));
			if (value instanceof String[]) {
			    String[] strings = (String[]) value;
			    for (int i = 0; i < strings.length; ++i) {
				mapEntryElem.appendChild(xml.createElementSdxNS("value", strings[i]));
			    }
			}
			else {
			    mapEntryElem.appendChild(xml.createElementSdxNS("value", value));
			}
			mapElem.appendChild(mapEntryElem);
		    }
		}
	    }
	}
	return e;
    }

}
