/*
 * Serializes a ResolverData into XML through CliXMLHelper, either as the document root named
 * resolver-data with the sdx namespace and optional style, or as a child appended under a given
 * element. The other overloads both end in the four-argument toXML, which writes the component
 * name, then each DataPair through DataPairXML, then each NetworkData through NetworkDataXML. The
 * Map and Collection types are resolved once via loadClass and cached in static fields.
 */
package net.jalnero.smgt.gateway.nic;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import net.jalnero.smgt.gateway.nic.data.DataPair;
import net.jalnero.smgt.gateway.nic.data.DataPairXML;
import net.jalnero.smgt.gateway.nic.data.NetworkData;
import net.jalnero.smgt.gateway.nic.data.NetworkDataXML;
import net.jalnero.smgt.lib.util.CliXMLHelper;

import org.w3c.dom.Element;

public class ResolverDataXML {
	public static CliXMLHelper toXML(ResolverData obj, String style, CliXMLHelper doc) {
		// Without a document, a new one is built with resolver-data as its root; with one, the
		// output nests under its existing root.
		if (doc == null) {
			doc = new CliXMLHelper();
			toXML(obj, doc, null, style);
		} else {
			Element e = doc.getRoot();
			toXML(obj, doc, e, style);
		}
		return doc;
	}
	
	public static String toXML(ResolverData obj, String style) {
		CliXMLHelper nxml = new CliXMLHelper();
		toXML(obj, nxml, null, style);
		return nxml.toXML();
	}
	
	public static Element toXML(ResolverData obj, CliXMLHelper nxml, Element element, String style) {
		Element e = null;
		if (element == null) {
			nxml.setRoot("resolver-data");
			e = nxml.getRoot();
			e.setAttribute("xmlns:sdx", "http://xml.jalnero.net/sdx");
			if (style != null) {
				e.setAttribute("sdx:style", style);
			}
		} else {
			e = nxml.createElementNS("resolver-data");
			element.appendChild(e);
		}
		
		if (obj.getComponentName() != null)
			e.appendChild(nxml.createElement("component-name", obj.getComponentName().toString()));
		Object data = obj.getDataPairs();
		if (data != null) {
			Class cls = data.getClass();
			Iterator iter = null;
			Collection collection = null;
			// mapClass is filled on first use. A Map source contributes its values, while the List
			// from getDataPairs takes the Collection branch; a source of neither kind leaves iter
			// null and writes nothing.
			if ((mapClass != null ? mapClass
					: (mapClass = loadClass("[Ljava.util.Map;", false)))
					.isAssignableFrom(cls)) {
				collection = ((Map) data).values();
				if (collection != null)
					iter = collection.iterator();
			}
			if ((collectionClass != null ? collectionClass
					: (collectionClass = loadClass("[Ljava.util.Collection;", false)))
					.isAssignableFrom(cls)) {
				collection = (Collection) data;
				if (collection != null)
					iter = collection.iterator();
			}
			if (iter != null) {
				while (iter.hasNext()) {
					DataPair iobj = (DataPair) iter.next();
					e.appendChild(DataPairXML.toXML(iobj, nxml, e, style));
				}
			}
		}
		// Network data is written after the pairs, so element order is component-name, then pairs,
		// then network data.
		data = obj.getNetworkDatas();
		Iterator iter = null;
		if (data != null) {
			Class cls = data.getClass();
			Collection collection = null;
			if ((mapClass != null ? mapClass
					: (mapClass = loadClass("[Ljava.util.Map;", false)))
					.isAssignableFrom(cls)) {
				collection = ((Map) data).values();
				if (collection != null)
					iter = collection.iterator();
			}
			if ((collectionClass != null ? collectionClass
					: (collectionClass = loadClass("[Ljava.util.Collection;", false)))
					.isAssignableFrom(cls)) {
				collection = (Collection) data;
				if (collection != null)
					iter = collection.iterator();
			}
			if (iter != null) {
				while (iter.hasNext()) {
					NetworkData iobj = (NetworkData) iter.next();
					Element nelement = NetworkDataXML.toXML(iobj, nxml, e, style);
					e.appendChild(nelement);
				}
			}
		} 
		return e;
	}
	
	static Class mapClass;
	static Class collectionClass;
	
	// Loads the named class; for array names returns the component type
	// unless wantObjectClass is set
	static Class loadClass(String className, boolean wantObjectClass) {
 		Class retval = null;
		try {
			// Class.forName on "[Ljava.util.Map;" yields the Map array class, and getComponentType
			// strips it to java.util.Map; a missing class surfaces as NoClassDefFoundError with
			// the original exception as its cause.
			retval = Class.forName(className);
		} catch (ClassNotFoundException exception) {
			throw (NoClassDefFoundError) new NoClassDefFoundError().
			      initCause(exception);
		}
		return (wantObjectClass ? retval : retval.getComponentType());
	}
}
