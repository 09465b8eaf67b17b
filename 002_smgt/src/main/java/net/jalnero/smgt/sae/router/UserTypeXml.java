package net.jalnero.smgt.sae.router;

import net.jalnero.smgt.lib.util.CliXMLHelper;

import org.w3c.dom.Element;

/**
 * Renders a UserType as a user-type XML element for CLI output.
 */
public class UserTypeXml {
     
    /**
     * Creates a XML formatted string of USER-TYPEs.
     *
     * @param UserType UserType used to create xml.
     * @param style filtering style to use.
     * @return String The XML content.
     */
    public static String userTypeToXml(
        UserType UserType,
        String style) {

        CliXMLHelper helper = new CliXMLHelper();
        buildUserTypeElement(UserType, helper, null, style);
        return helper.toXML();
    }
     
    /**
     * Creates a USER-TYPE xml from USER-TYPEs using a cli xml helper.
     *
     * <p>If the CliXMLHelper is supplied then it is used,
     * otherwise a new one is created.</p>
     *
     * @param UserType UserType used to create xml.
     * @param style filtering style to use.
     * @param helper CliXMLHelper.
     * @return helper CliXMLHelper populated with user-type elements.
     */
    public static CliXMLHelper userTypeToXmlHelper(
        UserType UserType,
        String style,
        CliXMLHelper helper) {

        // With no helper, the user-type element becomes the document root. With a helper, it is
        // appended under that helper's current root.
        if (helper == null) {
            helper = new CliXMLHelper();
            buildUserTypeElement(UserType, helper, null, style);
        } else {
            buildUserTypeElement(UserType, helper, helper.getRoot(), style);
        }
        return helper;
    }
     
    /**
     * user-type XML element creation method.
     *
     * @param UserType UserType to be converted to an xml element.
     * @param helper CliXMLHelper to use.
     * @param parent Element to attached the xml to or null if this the first
     * element.
     * @param style filtering style of the xml.
     * @return Element The new Element created.
     */
    public static Element buildUserTypeElement(
        UserType UserType,
        CliXMLHelper helper,
        Element parent,
        String style) {
        Element node = null;

        // A null parent makes this element the root, carrying the sdx namespace declaration and
        // the style attribute when a style is given. Otherwise a namespaced child is created and
        // attached to the parent.
        if (parent == null) {
            helper.setRoot("user-type");
            parent = helper.getRoot();
            parent.setAttribute("xmlns:sdx", "http://xml.jalnero.net/sdx");
            if (style != null) {
                parent.setAttribute("sdx:style", style);
            }
        } else {
            node = helper.createElementNS("user-type");
            parent.appendChild(node);
            parent = node;
        }

        // The user child holds the type's toString text and is left out when that text is null.
        if (UserType.toString() != null) {
            parent.appendChild(helper.createElement("user", UserType.toString()));
        }


        // Returns the user-type element itself in both branches, never the caller's parent.
        return parent;
    }


     
}
