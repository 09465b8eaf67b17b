/*
 * Serializes StatisticsData to XML under a statistics-data element, created either as the document
 * root with the sdx namespace and optional style or appended under a given parent. The statistics
 * map becomes component-stats holding an sdx map with one mapelem per entry, and the component
 * name is written after it.
 */
package net.jalnero.smgt.gateway.nic;

import java.util.Iterator;
import java.util.Map;

import net.jalnero.smgt.lib.util.CliXMLHelper;

import org.w3c.dom.Element;

public class StatisticsDataXML {
	public static CliXMLHelper toXML(StatisticsData obj, String style, CliXMLHelper doc) {
		// A null doc gets a fresh document rooted at statistics-data; otherwise the output nests
		// under the doc's root.
		if (doc == null) {
			doc = new CliXMLHelper();
			toXML(obj, doc, null, style);
		} else {
			Element e = doc.getRoot();
			toXML(obj, doc, e, style);
		}
		return doc;
	}
	
	public static String toXML(StatisticsData obj, String style) {
		CliXMLHelper nxml = new CliXMLHelper();
		toXML(obj, nxml, null, style);
		return nxml.toXML();
	}
	
	public static Element toXML(StatisticsData obj, CliXMLHelper nxml, Element element, String style) {
		Element e = null;
		if (element == null) {
			nxml.setRoot("statistics-data");
			e = nxml.getRoot();
			e.setAttribute("xmlns:sdx", "http://xml.jalnero.net/sdx");
			if (style != null) {
				e.setAttribute("sdx:style", style);
			}
		} else {
			e = nxml.createElementNS("statistics-data");
			element.appendChild(e);
		}
		
		Map componentStats = obj.getComponentStats();
		if (componentStats != null) {
			Element n = nxml.createElement("component-stats");
			e.appendChild(n);
			
			Element map = nxml.createElementSdxNS("map");
			n.appendChild(map);
			
			String key; Object value; String[] valueArr; Element mapelem;
			for (Iterator iter = componentStats.entrySet().iterator();
			     iter.hasNext(); ) {
				Map.Entry me = (Map.Entry) iter.next();
				key = me.getKey().toString();
				value = me.getValue(); 
				// Entries with a null value are skipped and leave no mapelem.
				if (key == null || value == null) { continue; }
				mapelem = nxml.createElementSdxNS("mapelem");
				mapelem.appendChild(nxml.createElementSdxNS("key", key));
				// A String[] value yields one value element per item, so hits mapped to {"3","4"}
				// gives key hits then two value elements; any other value goes to
				// createElementSdxNS unchanged.
				if (value instanceof String[]) {
					valueArr = (String[]) value;
					for (int i=0; i < valueArr.length; ++i) {
						mapelem.appendChild(nxml.createElementSdxNS("value",
							valueArr[i]));
					}
				} else {
					mapelem.appendChild(nxml.createElementSdxNS("value",
						value));
				}
				map.appendChild(mapelem);
			}
		}
		
		if (obj.getComponentName() != null)
			e.appendChild(nxml.createElement("component-name", obj.getComponentName().toString()));
		return e;
	}
}
