package net.jalnero.smgt.sae.user;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.jalnero.smgt.lib.util.CliXMLHelper;

import org.w3c.dom.Element;

public class RegistrationsXml {

/**
 * Standalone document with a registrations root; the style decides whether entries are written.
 */
public static String toXml(MacCacheList macCacheList, String style) {

    CliXMLHelper cliXmlHelper = new CliXMLHelper();
    writeElement(macCacheList, cliXmlHelper, null, style);
    return cliXmlHelper.toXML();

}

/**
 * Writes the cache list object to the XML document. Either create
 * a new document or add XML data to the root of an existing one.
 *
 * @param cachelist cache list to be converted into XML
 * @param style    String value of the style
 * @param cliXmlHelper XML helper; if null, a new one is created
 * @return the XML helper holding the written data
 */

public static CliXMLHelper writeTo(MacCacheList cachelist, String style,  CliXMLHelper cliXmlHelper) {


    // Same pattern as the other writers: new document when no helper is given, otherwise nested
    // under the helper's root.
    if (cliXmlHelper == null) {
        cliXmlHelper = new CliXMLHelper();
        writeElement(cachelist, cliXmlHelper, null, style);
    }

    else {
        writeElement(cachelist, cliXmlHelper, cliXmlHelper.getRoot(), style);
    }

    return cliXmlHelper;
}


/**
 * Entries are written only for the styles "detail" and "brief". Any other style, or null, yields
 * an empty registrations element.
 */
public static Element writeElement(MacCacheList macCacheList, CliXMLHelper cliXmlHelper, Element existingElement, String style) {

    Element result = null;
    Element element = null;



    if (existingElement == null) {
        cliXmlHelper.setRoot("registrations");
        element = cliXmlHelper.getRoot();

        // Set the namespace

        element.setAttribute("xmlns:sdx", "http://xml.jalnero.net/sdx");

        // set the style
        if (style != null) {
            element.setAttribute("sdx:style", style);
        }

        result = element;
    } else {
        element = cliXmlHelper.createElementNS("registrations");
        existingElement.appendChild(element);
        result = element;
    }



   //  Write the collection to XML

	if ("detail".equals(style)) {
    // The entries may be held in a Map or a Collection

    	List v = macCacheList.getEntries();
	    if (v != null) {
	        Collection c = null;
	        Class clazz = v.getClass();
	        // The array class name is loaded and its component type taken, so mapClass ends up as
	        // java.util.Map. The result is cached in a static field after the first call.
	        if (mapClass == null) {
	            mapClass = classForName("[Ljava.util.Map;",false);
	        }

	        if(mapClass.isAssignableFrom(clazz)) {
		         Map m = (Map)v;
	 	        c = m.values();
	        }

        if (collectionClass == null) {
            collectionClass = classForName("[Ljava.util.Collection;",false);
        }

        // A List is always a Collection, so this branch sets c to the list itself, replacing any
        // value from the Map branch.
        if(collectionClass.isAssignableFrom(clazz)) {
	    		c = (Collection)v;
     	}

	        if (c!= null) {
	            for(Iterator i = c.iterator(); i.hasNext(); ) {
	                // Each entry must be a MacCacheData, or the cast throws ClassCastException.
	                element.appendChild(MacCacheDataXml.writeMacCacheData((MacCacheData)i.next(), cliXmlHelper, element, style));
	            }
	        }
    	}
	}
   //  Write the collection to XML

    if ("brief".equals(style)) {
    // The entries may be held in a Map or a Collection

    	List v = macCacheList.getEntries();
	    if (v != null) {
	        Collection c = null;
	        Class clazz = v.getClass();
	        if (mapClass == null) {
	            mapClass = classForName("[Ljava.util.Map;",false);
	        }

	        if(mapClass.isAssignableFrom(clazz)) {
		         Map m = (Map)v;
	 	        c = m.values();
	        }

        if (collectionClass == null) {
            collectionClass = classForName("[Ljava.util.Collection;",false);
        }

        if(collectionClass.isAssignableFrom(clazz)) {
	    		c = (Collection)v;
     	}

	        if (c!= null) {
	            for(Iterator i = c.iterator(); i.hasNext(); ) {
	                element.appendChild(MacCacheDataXml.writeMacCacheData((MacCacheData)i.next(), cliXmlHelper, element, style));
	            }
	        }
    	}
	}

    return result;

}

static Class mapClass;
static Class collectionClass;

// Loads the named class; unless baseOauth is set, returns its component type.
static Class classForName(String className, boolean baseOauth)
{
	try {
		Class ret = Class.forName(className);
		if (baseOauth) {
			return ret;
		} else {
			return ret.getComponentType();
		}
	} catch (ClassNotFoundException ex) {
		throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
	}
}
}
