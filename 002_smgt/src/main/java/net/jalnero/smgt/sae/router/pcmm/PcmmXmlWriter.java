package net.jalnero.smgt.sae.router.pcmm;

import net.jalnero.smgt.lib.util.CliXMLHelper;

import org.w3c.dom.Element;

public class PcmmXmlWriter {

    /**
     * Starts a fresh helper, so the returned string always has pcmm-router-driver as its root.
     */
    public static String toXmlString(PcmmRouterDriver pcmmRouter, String style) {
        CliXMLHelper helper = new CliXMLHelper();
        appendRouterXml(pcmmRouter, helper, null, style);
        return helper.toXML();
    }

    /**
     * Produces an XML section describing the passed in PCMM Router.  If the
     *     the helper is non-null, the section is appended to the helper.  If
     *     the helper is null, a new helper is allocated and built with the
     *     section in it.
     *
     * @param pcmmRouter PCMM Router to report on.
     * @param helper XML helper to use, or null if a new helper should be built
     * @param style "brief" or "detail"
     *
     * @return CliXMLHelper object corresponding to document section
     */
    public static CliXMLHelper writeRouterXml(PcmmRouterDriver pcmmRouter,
                                              String style,
                                              CliXMLHelper helper) {

        // Build a new helper if one isn't passed, appending to the helper
        //      if it is passed
        if (helper == null) {
            helper = new CliXMLHelper();
            appendRouterXml(pcmmRouter, helper, null, style);
        } // if
        else {
            // The section is appended under the helper's current root, so a passed-in helper must
            // already have one.
            Element rootElem = helper.getRoot();
            appendRouterXml(pcmmRouter, helper, rootElem, style);
        } // else

        return helper;
    }

    /**
     * Returns an XML representation of the status of this PCMM Router in
     *     DOM document form.  If the element passed in is non-null, the
     *     status element is appended to it.  If the element is null, the
     *     status element becomes the root of the helper's document.
     *
     * @param pcmmRouter PCMM Router to report on.
     * @param helper XML helper used to build the elements
     * @param element XML element to append to, or null
     * @param style String indicating the style of report
     *
     * @return XML Element representing PCMM Router status
     */
    public static Element appendRouterXml(PcmmRouterDriver pcmmRouter,
                                          CliXMLHelper helper,
                                          Element element,
                                          String style) {

        Element rootElem = null;

        // Create the root element on the new document if
        //      an element isn't passed in
        if (element == null) {

            // Create the root element
            helper.setRoot("pcmm-router-driver");
            rootElem = helper.getRoot();
            // The namespace declaration and style attribute are set only when this element is the
            // document root. An element appended under a caller's element gets neither.
            rootElem.setAttribute("xmlns:sdx", "http://xml.jalnero.net/sdx");
            if (style != null) {
                rootElem.setAttribute("sdx:style", style);
            } // if
        } // if

        // Append the element to the element passed in
        else {
            rootElem = helper.createElementNS("pcmm-router-driver");
            element.appendChild(rootElem);
        } // else

        // Detail elements
        if ("detail".equals(style) && pcmmRouter.getPdpAddresses() != null) {
            rootElem.appendChild(
                helper.createElement(
                    "pdp-ip", pcmmRouter.getPdpAddresses()));
        } // if
        if ("detail".equals(style) && pcmmRouter.getRouterType() != null) {
            rootElem.appendChild(
                helper.createElement(
                    "router-type", pcmmRouter.getRouterType()));
        } // if
        if ("detail".equals(style) && pcmmRouter.getStartTime() != null) {
            rootElem.appendChild(
                helper.createElement(
                    "start-time", pcmmRouter.getStartTime().toString()));
        } // if
        // Always written in detail style, since an int count has no null case; 0 is written as
        // "0".
        if ("detail".equals(style)) {
            rootElem.appendChild(
                helper.createElement(
                    "number-of-pap",
                    Integer.toString(pcmmRouter.getNumberOfPaps())));
        } // if
        if ("detail".equals(style) && pcmmRouter.getTransportRouter() != null) {
            rootElem.appendChild(
                helper.createElement(
                    "transport-router", pcmmRouter.getTransportRouter()));
        } // if
        if ("detail".equals(style) && pcmmRouter.getLocalIp() != null) {
            rootElem.appendChild(
                helper.createElement(
                    "local-ip", pcmmRouter.getLocalIp()));
        } // if
        if ("detail".equals(style) && pcmmRouter.getRouterVersion() != null) {
            rootElem.appendChild(
                helper.createElement(
                    "router-version", pcmmRouter.getRouterVersion()));
        } // if
        if ("detail".equals(style) && pcmmRouter.getCmtsName() != null) {
            rootElem.appendChild(
                helper.createElement(
                    "cmts-name", pcmmRouter.getCmtsName()));
        } // if
        // The number-of-sap element is filled from getNumberOfInterfaces.
        if ("detail".equals(style)) {
            rootElem.appendChild(
                helper.createElement(
                    "number-of-sap",
                    Integer.toString(pcmmRouter.getNumberOfInterfaces())));
        } // if
        if ("detail".equals(style) && pcmmRouter.getRouterIp() != null) {
            rootElem.appendChild(
                helper.createElement(
                    "router-ip", pcmmRouter.getRouterIp()));
        } // if
        if ("detail".equals(style) && pcmmRouter.getPdpGroupName() != null) {
            rootElem.appendChild(
                helper.createElement(
                    "pdp-group-name", pcmmRouter.getPdpGroupName()));
        } // if

        // Brief elements
        if ("brief".equals(style) && pcmmRouter.getPdpGroupName() != null) {
            rootElem.appendChild(
                helper.createElement(
                    "pdp-group-name", pcmmRouter.getPdpGroupName()));
        } // if

        return rootElem;
    }

}
