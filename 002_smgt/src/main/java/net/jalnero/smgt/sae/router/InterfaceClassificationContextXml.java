package net.jalnero.smgt.sae.router;

import net.jalnero.smgt.lib.util.CliXMLHelper;

import org.w3c.dom.Element;

/**
 * Renders an InterfaceClassificationContext as an interface-classification-context XML element for
 * CLI output.
 */
public class InterfaceClassificationContextXml {
     
    /**
     * Creates a XML formatted string of INTERFACE-CLASSIFICATION-CONTEXTs.
     *
     * @param interfaceClassificationContext InterfaceClassificationContext used to create xml.
     * @param style filtering style to use.
     * @return String The XML content.
     */
    public static String interfaceClassificationContextToXml(
        InterfaceClassificationContext interfaceClassificationContext,
        String style) {

        CliXMLHelper helper = new CliXMLHelper();
        buildInterfaceClassificationElement(interfaceClassificationContext, helper, null, style);
        return helper.toXML();
    }
     
    /**
     * Creates a INTERFACE-CLASSIFICATION-CONTEXT xml from INTERFACE-CLASSIFICATION-CONTEXTs using a cli xml helper.
     *
     * <p>If the CliXMLHelper is supplied then it is used,
     * otherwise a new one is created.</p>
     *
     * @param interfaceClassificationContext InterfaceClassificationContext used to create xml.
     * @param style filtering style to use.
     * @param helper CliXMLHelper.
     * @return helper CliXMLHelper populated with interface-classification-context elements.
     */
    public static CliXMLHelper interfaceClassificationContextToXmlHelper(
        InterfaceClassificationContext interfaceClassificationContext,
        String style,
        CliXMLHelper helper) {

        // With no helper, the element becomes the document root. With a helper, it is appended
        // under that helper's current root.
        if (helper == null) {
            helper = new CliXMLHelper();
            buildInterfaceClassificationElement(interfaceClassificationContext, helper, null, style);
        } else {
            buildInterfaceClassificationElement(interfaceClassificationContext, helper, helper.getRoot(), style);
        }
        return helper;
    }
     
    /**
     * interface-classification-context XML element creation method.
     *
     * @param interfaceClassificationContext InterfaceClassificationContext to be converted to an xml element.
     * @param helper CliXMLHelper to use.
     * @param parent Element to attached the xml to or null if this the first
     * element.
     * @param style filtering style of the xml.
     * @return Element The new Element created.
     */
    public static Element buildInterfaceClassificationElement(
        InterfaceClassificationContext interfaceClassificationContext,
        CliXMLHelper helper,
        Element parent,
        String style) {
        Element node = null;

        // A null parent makes this element the root, with the sdx namespace and an optional style
        // attribute. Otherwise a namespaced child is attached to the parent and filled instead.
        if (parent == null) {
            helper.setRoot("interface-classification-context");
            parent = helper.getRoot();
            parent.setAttribute("xmlns:sdx", "http://xml.jalnero.net/sdx");
            if (style != null) {
                parent.setAttribute("sdx:style", style);
            }
        } else {
            node = helper.createElementNS("interface-classification-context");
            parent.appendChild(node);
            parent = node;
        }

//-- Check subclasses

            InterfaceClassificationContext o;
            // Only a DefaultICC implementation contributes content. A null or other implementation
            // class leaves the element empty apart from its attributes.
            if ((o = interfaceClassificationContext.getImplClass()) != null) {
                if (o instanceof DefaultICC) {
                    parent.appendChild(DefaultIccXml.appendIccElements((DefaultICC)interfaceClassificationContext.getImplClass(), helper, parent, style));
                }
            }

        // Returns the interface-classification-context element, not the caller's parent.
        return parent;
    }


     
}
