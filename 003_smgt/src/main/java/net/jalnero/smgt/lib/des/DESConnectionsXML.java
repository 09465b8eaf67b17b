/*
 * Serializes a DESConnections object into a DES-connections XML element built through a
 * CliXMLHelper. The outer toXML overloads choose between starting a new document, where the
 * element becomes the root with a namespace and optional style attribute, and nesting under the
 * helper's existing root. For the detail and brief styles, each connection in the list is
 * serialized by DESStateXML and appended under the element. Any other style, including null,
 * yields an empty element.
 */
package net.jalnero.smgt.lib.des;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.jalnero.smgt.lib.util.CliXMLHelper;

import org.w3c.dom.Element;

/**
 * This is the XML serializer for the DES Management information, which models
 * the DES_CONNECTIONS_T XML Schema definition for the DES Management information.
 *
 */
public class DESConnectionsXML {

    /**
     * Always starts a fresh helper, so the result is a complete document whose root is
     * DES-connections.
     */
    public static String toXML(DESConnections desconns, String style) {

	CliXMLHelper helper = new CliXMLHelper();
        toXML(desconns, helper, null, style);
        return helper.toXML();
        
    }

    public static CliXMLHelper toXML(DESConnections desconns,
					   String style,
					   CliXMLHelper helper) {
        // Without a helper, a new document is started; with one, the element is nested under the
        // helper's current root rather than replacing it.
        if (helper == null) {

            helper = new CliXMLHelper();
            toXML(desconns, helper, null, style);

        } else {

            toXML(desconns, helper, helper.getRoot(), style);

        }

        return helper;
    }
    
    public static Element
	toXML(DESConnections desconns,
	      CliXMLHelper helper,
	      Element element,
	      String style) {

        Element root = null;

        // A null parent element means this element must become the document root, and only then
        // are the namespace and style attributes set.
        if (element == null) {

            helper.setRoot("DES-connections");
            root = helper.getRoot();
            root.setAttribute("xmlns:sdx", "http://xml.jalnero.net/sdx");


            if (style != null) {

                root.setAttribute("sdx:style", style);

            }
         } else {

            root = helper.createElementNS("DES-connections");
            element.appendChild(root);

        }

        if ("detail".equals(style)) {

	    Collection cc = null;
	    Class interfaceClass;
	    List l = desconns.getConnections();
	    if (l != null) {
		Class cl = l.getClass();
		// The Map and Collection Class objects are resolved on first use and cached in static
		// fields. classForName takes the component type, so the array descriptor yields Map
		// itself.
		interfaceClass = mapClass;
		if (interfaceClass == null) {
		    interfaceClass = mapClass = classForName("[Ljava.util.Map;", false);
		}
		// A Map-typed list contributes its values. The Collection check that follows takes
		// precedence when it also matches, as it does for the LinkedList kept by DESConnections.
		if (interfaceClass.isAssignableFrom(cl)) {
		    cc = ((Map) l).values();
		}
		interfaceClass = collectionClass;
		if (interfaceClass == null) {
		    interfaceClass = collectionClass = classForName("[Ljava.util.Collection;", false);
		}
		if (interfaceClass.isAssignableFrom(cl)) {
		    cc = (Collection) l;
		}
		if (cc != null) {
		    for (Iterator it = cc.iterator(); it.hasNext(); ) {

			DESState conn = (DESState) it.next();

			root.appendChild
			    (DESStateXML.toXML(conn, helper, root, style));

		    }
		}
             }
        }

        // Brief runs the same loop as detail; the style string is passed on so DESStateXML decides
        // how much to write.
        if ("brief".equals(style)) {

	    Collection cc = null;
	    Class interfaceClass;
	    List l = desconns.getConnections();
	    if (l != null) {
		Class cl = l.getClass();
		interfaceClass = mapClass;
		if (interfaceClass == null) {
		    interfaceClass = mapClass = classForName("[Ljava.util.Map;", false);
		}
		if (interfaceClass.isAssignableFrom(cl)) {
		    cc = ((Map) l).values();
		}
		interfaceClass = collectionClass;
		if (interfaceClass == null) {
		    interfaceClass = collectionClass = classForName("[Ljava.util.Collection;", false);
		}
		if (interfaceClass.isAssignableFrom(cl)) {
		    cc = (Collection) l;
		}
		if (cc != null) {
		    for (Iterator it = cc.iterator(); it.hasNext(); ) {


			DESState conn = (DESState) it.next();

			root.appendChild
			    (DESStateXML.toXML(conn, helper, root, style));

		    }
		}
	    }
        }

        return root;
        
    }
    /**
     * With keepArray false, the component type of the named array class is returned. A missing class
     * surfaces as NoClassDefFoundError.
     */
    static Class classForName(String pClassName, boolean keepArray) {
	Class clazz = null;

	try {
		clazz = Class.forName(pClassName);
		// For example, "[Ljava.util.Collection;" loads the array class and returns its component
		// type, Collection.
		if (keepArray == false) {
			clazz = clazz.getComponentType();
		}
	} catch (ClassNotFoundException e) {
		throw new NoClassDefFoundError(e.getMessage());
	}
	return clazz;
    }

	static Class mapClass;

	static Class collectionClass;


}
