/*
 * Renders a router driver's details as XML through CliXMLHelper. The element is either the
 * document root or a child nested under a given parent element. The style decides the content:
 * "detail" adds state flags, counters and addresses, plus nested elements for the Junose driver,
 * the XDR driver and the job queue. "brief" adds only the router name, and any other style,
 * including null, adds no children. Both toXml variants funnel into appendDetails.
 */
package net.jalnero.smgt.sae.router.junose;

import net.jalnero.smgt.lib.util.CliXMLHelper;
import net.jalnero.smgt.sae.router.RouterDriver;

import org.w3c.dom.Element;

public class RouterXmlBuilder {

    /**
     * Builds a standalone document whose root is the driver element and returns it serialized as a
     * string.
     */
    public static String toXml(AbstractRouterDriver router, String style) {
        CliXMLHelper rootXml = new CliXMLHelper();
        appendDetails(router, rootXml, null, style);
        return rootXml.toXML();
    }

    /**
     * With no builder, the driver element becomes the root of a new document. With a builder, it
     * is nested under that builder's current root, so several routers can share one document.
     */
    public static CliXMLHelper toXml(AbstractRouterDriver router, String style, CliXMLHelper builder) {

        if (builder == null) {
            builder = new CliXMLHelper();
            appendDetails(router, builder, null, style);
        } else {
            appendDetails(router, builder, builder.getRoot(), style);
        }

        return builder;
    }

    /**
     * Returns the driver element itself, which is the document root when rootElement is null and a
     * new child of rootElement otherwise.
     */
    public static Element appendDetails(AbstractRouterDriver router, CliXMLHelper builder, Element rootElement, String style) {

        Element xmlChild = null;

        // Only the root form gets the namespace declaration and the optional sdx:style attribute;
        // a nested element carries neither.
        if (rootElement == null) {
            builder.setRoot("junos-e-base-driver");
            rootElement = builder.getRoot();
            rootElement.setAttribute("xmlns:sdx", "http://xml.jalnero.net/sdx");
            if (style != null)
                rootElement.setAttribute("sdx:style", style);
        } else {
            // Nest the new element under the given parent.
            xmlChild = builder.createElementNS("junos-e-base-driver");
            rootElement.appendChild(xmlChild);
            rootElement = xmlChild;
        }

        // Each child is guarded separately by the style, so the order of these checks is the order
        // of the children in the output.
        if ("detail".equals(style))
            rootElement.appendChild(builder.createElement("is-dormant", java.lang.Boolean.toString(router.isDormant())));
        // Optional values such as type, start time, addresses and names are left out entirely when
        // null, not written as empty elements.
        if ("detail".equals(style) && router.getRouterType() != null)
            rootElement.appendChild(builder.createElement("router-type", router.getRouterType()));
        if ("detail".equals(style) && router.getStartTime() != null)
            rootElement.appendChild(builder.createElement("start-time", router.getStartTime().toString()));
        if ("detail".equals(style))
            rootElement.appendChild(builder.createElement("number-of-pap", Integer.toString(router.getNumberOfPAPs())));
        if ("detail".equals(style))
            rootElement.appendChild(builder.createElement("dormant-device-timeout", Integer.toString(router.getThreadCount())));
        if ("detail".equals(style) && router.getTransportRouter() != null)
            rootElement.appendChild(builder.createElement("transport-router", router.getTransportRouter()));
        if ("detail".equals(style) && router.getLocalIp() != null)
            rootElement.appendChild(builder.createElement("local-ip", router.getLocalIp()));
        if ("detail".equals(style) && router.getRouterVersion() != null)
            rootElement.appendChild(builder.createElement("router-version", router.getRouterVersion()));
        if ("detail".equals(style))
            rootElement.appendChild(builder.createElement("number-of-interface-changed", Integer.toString(router.getProcessedChanged())));
        if ("detail".equals(style)) {
            RouterDriver driver = router.getImplClass();
            // The nested Junose driver element is added only when the driver's implementation
            // class is a JunoseRouterDriver, and the XDR element further down only when it is a
            // JunosExXdrRouterDriver.
            if ((driver != null) && (driver instanceof JunoseRouterDriver))
                rootElement.appendChild(RouterXml.buildElement(((JunoseRouterDriver)router.getImplClass()), builder, rootElement, style));
        }
        if ("detail".equals(style))
            rootElement.appendChild(builder.createElement("number-of-interface-deleted", Integer.toString(router.getProcessedDeleted())));
        if ("detail".equals(style))
            rootElement.appendChild(builder.createElement("number-of-sap", Integer.toString(router.getNumberOfSAPs())));
        if ("detail".equals(style))
            rootElement.appendChild(builder.createElement("number-of-provisioning-attempt", Integer.toString(router.getProvisioningAttempts())));
        if ("detail".equals(style) && router.getRouterIp() != null)
            rootElement.appendChild(builder.createElement("router-ip", router.getRouterIp()));
        if ("detail".equals(style))
            rootElement.appendChild(builder.createElement("number-of-notifications", Integer.toString(router.getNotificationsReceived())));
        if ("detail".equals(style))
            rootElement.appendChild(builder.createElement("number-of-outstanding-decisions", Integer.toString(router.getOutstandingDecisions())));
        if ("detail".equals(style)) {
            JobQueue queue = router.getJobQueue();
            // A null queue adds nothing, and a non-null queue is delegated to JobQueueXml.
            if ((queue != null) && (queue instanceof JobQueue))
                rootElement.appendChild(JobQueueXml.appendJobQueue(router.getJobQueue(), builder, rootElement, style));
        }
        if ("detail".equals(style))
            rootElement.appendChild(builder.createElement("number-of-interface-added", Integer.toString(router.getProcessedAdded())));
        if ("detail".equals(style))
            rootElement.appendChild(builder.createElement("number-of-provisioning-attempt-failed", Integer.toString(router.getProvisioningFailures())));
        if ("detail".equals(style) && router.getRouterName() != null)
            rootElement.appendChild(builder.createElement("router-name", router.getRouterName()));
        // Brief output carries only the router name, so a brief request for an unnamed router
        // gives an empty driver element.
        if ("brief".equals(style) && router.getRouterName() != null)
            rootElement.appendChild(builder.createElement("router-name", router.getRouterName()));
        if ("detail".equals(style)) {
            RouterDriver driver = router.getImplClass();
            if ((driver != null) && (driver instanceof JunosExXdrRouterDriver))
                rootElement.appendChild(RouterXmlWriter.buildXml(((JunosExXdrRouterDriver)router.getImplClass()), builder, rootElement, style));
        }
        // Callers such as toXml use this element as the parent for further content.
        return rootElement;
    }

}
