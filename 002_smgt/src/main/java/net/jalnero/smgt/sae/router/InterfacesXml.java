package net.jalnero.smgt.sae.router;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.jalnero.smgt.lib.util.CliXMLHelper;

import org.w3c.dom.Element;

/**
 * Renders a ServiceActivationPointList as an interfaces XML element. Points are listed only for
 * the "detail" and "brief" styles.
 */
public class InterfacesXml {

    /**
     * Map and Collection class objects, loaded on first use and cached across calls. Concurrent
     * first calls can only load the same class twice.
     */
    static Class cachedMapClass;
    static Class cachedCollectionClass;
     
    /**
     * Creates a XML formatted string of ServiceActivationPointLists.
     *
     * @param serviceActivationPointList ServiceActivationPointList used to create xml.
     * @param style filtering style to use.
     * @return String The XML content.
     */
    public static String interfacesToXml(
        ServiceActivationPointList serviceActivationPointList,
        String style) {

        CliXMLHelper helper = new CliXMLHelper();
        buildInterfacesElement(serviceActivationPointList, helper, null, style);
        return helper.toXML();
    }
     
    /**
     * Creates a INTERFACES xml from ServiceActivationPointLists using a cli xml helper.
     *
     * <p>If the CliXMLHelper is supplied then it is used,
     * otherwise a new one is created.</p>
     *
     * @param serviceActivationPointList ServiceActivationPointList used to create xml.
     * @param style filtering style to use.
     * @param helper CliXMLHelper.
     * @return helper CliXMLHelper populated with interfaces elements.
     */
    public static CliXMLHelper interfacesToXmlHelper(
        ServiceActivationPointList serviceActivationPointList,
        String style,
        CliXMLHelper helper) {

        if (helper == null) {
            helper = new CliXMLHelper();
            buildInterfacesElement(serviceActivationPointList, helper, null, style);
        } else {
            buildInterfacesElement(serviceActivationPointList, helper, helper.getRoot(), style);
        }
        return helper;
    }
     
    /**
     * interfaces XML element creation method.
     *
     * @param serviceActivationPointList ServiceActivationPointList to be converted to an xml element.
     * @param helper CliXMLHelper to use.
     * @param parent Element to attached the xml to or null if this the first
     * element.
     * @param style filtering style of the xml.
     * @return Element The new Element created.
     */
    public static Element buildInterfacesElement(
        ServiceActivationPointList serviceActivationPointList,
        CliXMLHelper helper,
        Element parent,
        String style) {
        Element node = null;
        Object o;
        List pointList;
        Collection collection;
        Iterator iter;
        Class c;

        // A null parent makes this element the root, with the sdx namespace and an optional style
        // attribute. Otherwise a namespaced child is attached and filled.
        if (parent == null) {
            helper.setRoot("interfaces");
            parent = helper.getRoot();
            parent.setAttribute("xmlns:sdx", "http://xml.jalnero.net/sdx");
            if (style != null) {
                parent.setAttribute("sdx:style", style);
            }
        } else {
            node = helper.createElementNS("interfaces");
            parent.appendChild(node);
            parent = node;
        }

        //-- Check and loop on collection

        if ("detail".equals(style)) {

            // loadClass with keepArray false turns "[Ljava.util.Map;" into java.util.Map, and
            // likewise for Collection. The list is tested against Map first, then Collection. A
            // type matching both ends up used as a Collection.
            if ((pointList = serviceActivationPointList.getPoints()) != null) {

                // List object validation
                c = pointList.getClass();

                //-- Get the allowable classes

                collection = null;

                // Check Map classes
                if ((cachedMapClass != null
                    && cachedMapClass.isAssignableFrom(c))
                || (cachedMapClass == null
                && (cachedMapClass = loadClass("[Ljava.util.Map;", false))
                != null && cachedMapClass.isAssignableFrom(c))) {

                    collection = ((Map)pointList).values();

                }

                 // Check Collection classes
                if ((cachedCollectionClass != null
                    && cachedCollectionClass.isAssignableFrom(c))
                || (cachedCollectionClass == null
                && (cachedCollectionClass
                = loadClass("[Ljava.util.Collection;", false)) != null
                && cachedCollectionClass.isAssignableFrom(c))) {

                    collection = (Collection)pointList;

                }

                if (collection != null) {
                    for(iter = collection.iterator(); iter.hasNext(); ) {
                        // Every element must be a ServiceActivationPoint; any other type throws
                        // ClassCastException.
                        o  = (ServiceActivationPoint)iter.next();

                        parent.appendChild(ServiceActivationPointXml.buildElement((ServiceActivationPoint)o, helper, parent, style));
                    }
                }

            }

        }

        //-- Check and loop on collection

        if ("brief".equals(style)) {

            // The "brief" branch repeats the "detail" logic. The early return below gives the same
            // result as falling through.
            if ((pointList = serviceActivationPointList.getPoints()) != null) {

                // List object validation
                c = pointList.getClass();

                //-- Get the allowable classes

                collection = null;

                // Check Map classes
                if ((cachedMapClass != null
                    && cachedMapClass.isAssignableFrom(c))
                || (cachedMapClass == null
                && (cachedMapClass = loadClass("[Ljava.util.Map;", false))
                != null && cachedMapClass.isAssignableFrom(c))) {

                    collection = ((Map)pointList).values();

                }

                 // Check Collection classes
                if ((cachedCollectionClass != null
                    && cachedCollectionClass.isAssignableFrom(c))
                || (cachedCollectionClass == null
                && (cachedCollectionClass = loadClass("[Ljava.util.Collection;", false)) != null
                && cachedCollectionClass.isAssignableFrom(c))) {

                    collection = (Collection)pointList;

                }

                if (collection != null) {
                    for(iter = collection.iterator(); iter.hasNext(); ) {
                        o  = (ServiceActivationPoint)iter.next();

                        parent.appendChild(ServiceActivationPointXml.buildElement((ServiceActivationPoint)o, helper, parent, style));
                    }

                    return parent;
                }

            }

        }

        // For any other style, including null, the element carries only its namespace and style
        // attributes.
        return parent;
    }

    // Loads a class by name; unless keepArray is set, the component type of the named array class is returned.
    static Class loadClass(String className, boolean keepArray)
    {
        try {
            Class result = Class.forName(className);

            if (!keepArray) {
                // For a non-array name, getComponentType returns null. Callers then leave their
                // cache null and retry on the next call.
                result = result.getComponentType();
            }

            return result;
        } catch (ClassNotFoundException e) {
            // A missing class becomes NoClassDefFoundError with the original exception as its
            // cause. It is unchecked, so callers do not catch it.
            throw (NoClassDefFoundError)new NoClassDefFoundError()
                .initCause(e);
        }
    }


     
}
