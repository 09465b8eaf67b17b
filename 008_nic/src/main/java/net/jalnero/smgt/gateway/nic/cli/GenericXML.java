package net.jalnero.smgt.gateway.nic.cli;

import net.jalnero.smgt.lib.util.CliXMLHelper;

import org.w3c.dom.Element;

/**
 * <code>GenericXML</code> - Converts <code>Generic</code> beans to XML.
 * <p>
 * It is used to extract all information from it's fields.
 * </p>
 */
public class GenericXML {

    /**
     * Constructor.
     */
    public GenericXML() {

    }

    /**
     * Converts object to XML.
     * 
     * @param obj
     *            <code>Generic</code>.
     * @param style
     *            Style
     * @return String
     */
    public static String toXML(Generic obj, String style) {
        CliXMLHelper helper = new CliXMLHelper();

        // A null parent makes the generic element the document root.
        toXML(obj, helper, null, style);
        return helper.toXML();
    }

    /**
     * Converts object to XML.
     * 
     * @param obj
     *            <code>Generic</code>.
     * @param style
     *            Style
     * @param helper
     *            <code>CliXMLHelper</code> helper.
     * @return CliXMLHelper
     */
    public static CliXMLHelper toXML(Generic obj, String style, CliXMLHelper helper) {
        // A new helper gets a fresh root; an existing helper gets the element appended under its
        // current root.
        if (helper == null) {
            helper = new CliXMLHelper();

            toXML(obj, helper, null, style);
        } else {
            toXML(obj, helper, helper.getRoot(), style);
        }
        return helper;
    }

    /**
     * Converts object to XML.
     * 
     * @param obj
     *            <code>Generic</code>.
     * @param helper
     *            <code>CliXMLHelper</code> helper.
     * @param parent
     *            Parent element, if null then a root element is created.
     * @param style
     *            Style
     * @return Element The child element that was created.
     */
    public static Element toXML(Generic obj, CliXMLHelper helper, Element parent, String style) {
        Element e = null;

        if (parent == null) {
            helper.setRoot("generic");

            e = helper.getRoot();

            // Declares the sdx prefix on the root so the sdx:style attribute below is bound to it.
            e.setAttribute("xmlns:sdx", "http://xml.jalnero.net/sdx");

            if (style != null) {
                e.setAttribute("sdx:style", style);
            }
        } else {
            // Nested elements get no style attribute; only a root element carries one.
            e = helper.createElementNS("generic");

            parent.appendChild(e);
        }

        if (obj.getGenericClass() != null) {
            // Class.toString gives "class " plus the full name, e.g. "class
            // net.jalnero.smgt.gateway.nic.cli.Generic".
            e.appendChild(helper.createElement("generic-class", obj.getGenericClass().toString()));
        }

        return e;
    }
}
