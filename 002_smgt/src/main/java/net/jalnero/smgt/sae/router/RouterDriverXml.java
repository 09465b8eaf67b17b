package net.jalnero.smgt.sae.router;

import net.jalnero.smgt.lib.util.CliXMLHelper;

import org.w3c.dom.Element;

/**
 * Renders a RouterDriver as a router-driver XML element for CLI output.
 */
public class RouterDriverXml {

     
    /**
     * Creates a XML formatted string of RouterDrivers.
     *
     * @param routerDriver RouterDriver used to create xml.
     * @param style filtering style to use.
     * @return String The XML content.
     */
    public static String routerDriverToXml(
        RouterDriver routerDriver,
        String style) {

        CliXMLHelper helper = new CliXMLHelper();
        buildRouterDriverElement(routerDriver, helper, null, style);
        return helper.toXML();
    }
     
    /**
     * Creates a ROUTER-DRIVER xml from RouterDrivers using a cli xml helper.
     *
     * <p>If the CliXMLHelper is supplied then it is used,
     * otherwise a new one is created.</p>
     *
     * @param routerDriver RouterDriver used to create xml.
     * @param style filtering style to use.
     * @param helper CliXMLHelper.
     * @return helper CliXMLHelper populated with router-driver elements.
     */
    public static CliXMLHelper routerDriverToXmlHelper(
        RouterDriver routerDriver,
        String style,
        CliXMLHelper helper) {

        // With no helper, the element becomes the document root. With a helper, it is appended
        // under that helper's current root.
        if (helper == null) {
            helper = new CliXMLHelper();
            buildRouterDriverElement(routerDriver, helper, null, style);
        } else {
            buildRouterDriverElement(routerDriver, helper, helper.getRoot(), style);
        }
        return helper;
    }
     
    /**
     * router-driver XML element creation method.
     *
     * @param routerDriver RouterDriver to be converted to an xml element.
     * @param helper CliXMLHelper to use.
     * @param parent Element to attached the xml to or null if this the first
     * element.
     * @param style filtering style of the xml.
     * @return Element The new Element created.
     */
    public static Element buildRouterDriverElement(
        RouterDriver routerDriver,
        CliXMLHelper helper,
        Element parent,
        String style) {
        Element node = null;

        // A null parent makes this element the root, with the sdx namespace and an optional style
        // attribute. Otherwise a namespaced child is attached and filled.
        if (parent == null) {
            helper.setRoot("router-driver");
            parent = helper.getRoot();
            parent.setAttribute("xmlns:sdx", "http://xml.jalnero.net/sdx");
            if (style != null) {
                parent.setAttribute("sdx:style", style);
            }
        } else {
            node = helper.createElementNS("router-driver");
            parent.appendChild(node);
            parent = node;
        }

//-- Check subclasses

            Object o;
            // In "detail" style each writer is tried in turn: AAARouterDriver, PcmmRouterDriver,
            // SimRouterDriver, JunosRouterDriver, the junose AbstractRouterDriver, then
            // IseRouterDriver. An implementation matching several of these gets every matching
            // section, in this order.
            if ("detail".equals(style)) {
                if ((o = routerDriver.getImplClass()) != null) {
                    if (o instanceof net.jalnero.smgt.sae.router.diameter.AAARouterDriver) {
                        parent.appendChild(net.jalnero.smgt.sae.router.diameter.RouterDriverXml2.fillXml((net.jalnero.smgt.sae.router.diameter.AAARouterDriver)routerDriver.getImplClass(), helper, parent, style));
                    }
                }
            }

        //-- Append default entry to the list

        if ("brief".equals(style)) {

            if (routerDriver.getRouterTypeToShow() != null) {
                parent.appendChild(helper.createElement("router-type", routerDriver.getRouterTypeToShow()));
            }

        }

//-- Check subclasses

            if ("detail".equals(style)) {
                if ((o = routerDriver.getImplClass()) != null) {
                    if (o instanceof net.jalnero.smgt.sae.router.pcmm.PcmmRouterDriver) {
                        parent.appendChild(net.jalnero.smgt.sae.router.pcmm.PcmmXmlWriter.appendRouterXml((net.jalnero.smgt.sae.router.pcmm.PcmmRouterDriver)routerDriver.getImplClass(), helper, parent, style));
                    }
                }
            }

//-- Check subclasses

            if ("detail".equals(style)) {
                if ((o = routerDriver.getImplClass()) != null) {
                    if (o instanceof net.jalnero.smgt.sae.router.sim.SimRouterDriver) {
                        parent.appendChild(net.jalnero.smgt.sae.router.sim.SimRouterDriverXml.buildXml((net.jalnero.smgt.sae.router.sim.SimRouterDriver)routerDriver.getImplClass(), helper, parent, style));
                    }
                }
            }

//-- Check subclasses

            if ("detail".equals(style)) {
                if ((o = routerDriver.getImplClass()) != null) {
                    if (o instanceof net.jalnero.smgt.sae.router.junos.JunosRouterDriver) {
                        parent.appendChild(net.jalnero.smgt.sae.router.junos.JunosDriverXmlWriter.populateDriverElement((net.jalnero.smgt.sae.router.junos.JunosRouterDriver)routerDriver.getImplClass(), helper, parent, style));
                    }
                }
            }


//-- Check subclasses

            if ("detail".equals(style)) {
                if ((o = routerDriver.getImplClass()) != null) {
                    if (o instanceof net.jalnero.smgt.sae.router.junose.AbstractRouterDriver) {
                        parent.appendChild(net.jalnero.smgt.sae.router.junose.RouterXmlBuilder.appendDetails((net.jalnero.smgt.sae.router.junose.AbstractRouterDriver)routerDriver.getImplClass(), helper, parent, style));
                    }
                }
            }


//-- Check subclasses

            if ("detail".equals(style)) {
                if ((o = routerDriver.getImplClass()) != null) {
                    if (o instanceof net.jalnero.smgt.sae.router.diameter.IseRouterDriver) {
                        // diameter.RouterDriverXml shares only its simple name with this class,
                        // which is why it is fully qualified.
                        parent.appendChild(net.jalnero.smgt.sae.router.diameter.RouterDriverXml.writeRouterElements((net.jalnero.smgt.sae.router.diameter.IseRouterDriver)routerDriver.getImplClass(), helper, parent, style));
                    }
                }
            }

        if ("brief".equals(style)) {

            if (routerDriver.getRouterName() != null) {
                parent.appendChild(helper.createElement("router-name", routerDriver.getRouterName()));
            }

        }

        // Styles other than "detail" and "brief" yield an element with attributes only.
        return parent;
    }


     
}
