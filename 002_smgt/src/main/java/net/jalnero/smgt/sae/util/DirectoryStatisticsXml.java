/*
 * Renders a DirectoryStatistics snapshot as a "directory-statistics" XML element with six number-*
 * children, using the CliXMLHelper DOM wrapper. toXML and toXMLWithHelper both delegate to
 * appendStatisticsElement. That method either makes the element the document root, with the sdx
 * namespace declaration and an optional style attribute, or nests it under a given parent element.
 */
package net.jalnero.smgt.sae.util;

import net.jalnero.smgt.lib.util.CliXMLHelper;

import org.w3c.dom.Element;

public class DirectoryStatisticsXml {

    /**
     * Builds a fresh helper every time, so the statistics element is the document root, and then
     * serializes that document to a string.
     */
    public static String toXML(DirectoryStatistics stats, String style)
    {
        CliXMLHelper xmlHelper = new CliXMLHelper();
        appendStatisticsElement(stats, xmlHelper, null, style);
        return xmlHelper.toXML();
    }

    /**
     * With a null helper, a new document is started with the statistics as its root. With an
     * existing helper, the element is nested under that helper's current root, and the style
     * argument is then not written, because only the root branch sets it.
     */
    public static CliXMLHelper toXMLWithHelper(DirectoryStatistics stats, String style, CliXMLHelper xmlHelper)
    {
        if (xmlHelper == null) {
            CliXMLHelper helper = new CliXMLHelper();
            appendStatisticsElement(stats, helper, null, style);
            xmlHelper = helper;
        } else {
            appendStatisticsElement(stats, xmlHelper, xmlHelper.getRoot(), style);
        }

        return xmlHelper;
    }

    public static Element appendStatisticsElement(DirectoryStatistics stats, CliXMLHelper xmlHelper, Element parent, String style) {

        Element statsTop = null;

        // A null parent selects the root form; only in that form are the xmlns:sdx declaration and
        // the sdx:style attribute added, and style is skipped when null.
        if (parent == null) {
            xmlHelper.setRoot("directory-statistics");
            statsTop = xmlHelper.getRoot();
            statsTop.setAttribute("xmlns:sdx", "http://xml.jalnero.net/sdx");
            if (style != null) {
                statsTop.setAttribute("sdx:style", style);
            }
        }
        else {
            statsTop = xmlHelper.createElementNS("directory-statistics");
            parent.appendChild(statsTop);
        }

        // Children are always emitted in the same order: services, then service profiles, then
        // users. Each count is written as a decimal string, for example 0 becomes "0".
        statsTop.appendChild(xmlHelper.createElement("number-services-read",Integer.toString(stats.getServicesRead())));
        statsTop.appendChild(xmlHelper.createElement("number-services-written", Integer.toString(stats.getServicesWritten())));

        statsTop.appendChild(xmlHelper.createElement("number-service-profiles-read",Integer.toString(stats.getServiceProfilesRead())));
        statsTop.appendChild(xmlHelper.createElement("number-service-profiles-written",Integer.toString(stats.getServiceProfilesWritten())));

        statsTop.appendChild(xmlHelper.createElement("number-users-read",Integer.toString(stats.getUsersRead())));
        statsTop.appendChild(xmlHelper.createElement("number-users-written",Integer.toString(stats.getUsersWritten())));

        return statsTop;
    }
}
