/*
 * Renders a SimRouterDriver as an XML element named sim-router-driver using CliXMLHelper. toXml
 * and writeXml are the entry points, and both delegate to buildXml. buildXml either makes the
 * element the document root or nests it under a given parent. The style string picks the content:
 * detail writes addressing, version, interface count and session-factory data, brief writes only
 * the router name, and any other value, null included, gives an empty element.
 */
package net.jalnero.smgt.sae.router.sim;

import net.jalnero.smgt.lib.util.CliXMLHelper;
import net.jalnero.smgt.sae.session.SessionFactory;
import net.jalnero.smgt.sae.session.SessionFactoryXmlWriter;

import org.w3c.dom.Element;

public class SimRouterDriverXml
{

    public SimRouterDriverXml()
    {
    }

    /**
     * Starts a fresh document, so the element becomes its root, and returns the serialized text.
     */
    public static String toXml(SimRouterDriver rd, String style)
    {
        CliXMLHelper helper = new CliXMLHelper();
        buildXml(rd, helper, null, style);
        return helper.toXML();
    }

    /**
     * Without a helper a new document is built. With one, the element is appended under that
     * helper's current root, so several drivers can share one document. The helper is returned in
     * both cases.
     */
    public static CliXMLHelper writeXml(SimRouterDriver rd, String style, CliXMLHelper helper)
    {
        if(helper == null)
        {
            helper = new CliXMLHelper();
            buildXml(rd, helper, null, style);
        } else
        {
            buildXml(rd, helper, helper.getRoot(), style);
        }
        return helper;
    }

    public static Element buildXml(SimRouterDriver rd, CliXMLHelper helper, Element parent, String style)
    {
        Object tchild = null;
        Element root;
        // Only a root element declares the sdx namespace and records the style as an attribute; a
        // nested element is created with createElementNS and relies on an ancestor for the
        // declaration.
        if(parent == null)
        {
            helper.setRoot("sim-router-driver");
            root = helper.getRoot();
            root.setAttribute("xmlns:sdx", "http://xml.jalnero.net/sdx");
            if(style != null)
                root.setAttribute("sdx:style", style);
        } else
        {
            root = helper.createElementNS("sim-router-driver");
            parent.appendChild(root);
        }
        // All getters are read while holding the driver's monitor, so code that synchronizes on
        // the same driver cannot change it partway through the output.
        synchronized(rd)
        {
            // Each optional child is written only when its value is non-null, so unset properties
            // leave no empty elements.
            if("detail".equals(style) && rd.getRouterType() != null)
                root.appendChild(helper.createElement("router-type", rd.getRouterType()));
            if("detail".equals(style) && rd.getTransportRouter() != null)
                root.appendChild(helper.createElement("transport-router", rd.getTransportRouter()));
            if("detail".equals(style) && rd.getLocalIp() != null)
                root.appendChild(helper.createElement("local-ip", rd.getLocalIp()));
            if("detail".equals(style) && rd.getRouterVersion() != null)
                root.appendChild(helper.createElement("router-version", rd.getRouterVersion()));
            // The interface count is an int and is always written in detail style, zero included.
            if("detail".equals(style))
                root.appendChild(helper.createElement("number-of-sap", Integer.toString(rd.getNumOfIntfs())));
            if("detail".equals(style) && rd.getRouterIp() != null)
                root.appendChild(helper.createElement("router-ip", rd.getRouterIp()));
            if("detail".equals(style) && rd.getRouterName() != null)
                root.appendChild(helper.createElement("router-name", rd.getRouterName()));
            // router-name is the only child emitted in both styles.
            if("brief".equals(style) && rd.getRouterName() != null)
                root.appendChild(helper.createElement("router-name", rd.getRouterName()));
            if("detail".equals(style))
            {
                // The session factory's subtree is produced by SessionFactoryXmlWriter, which is
                // given this element as parent.
                SessionFactory tsf = rd.getSessionFactory();
                if(tsf != null && (tsf instanceof SessionFactory))
                    root.appendChild(SessionFactoryXmlWriter.writeElement(rd.getSessionFactory(), helper, root, style));
            }
        }
        return root;
    }
}
