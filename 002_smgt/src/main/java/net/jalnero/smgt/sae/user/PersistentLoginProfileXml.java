package net.jalnero.smgt.sae.user;

import net.jalnero.smgt.lib.util.CliXMLHelper;

import org.w3c.dom.Element;

public class PersistentLoginProfileXml {


    /**
     * Builds a standalone document whose root is persistent-login-profile and returns it as a
     * string.
     */
    public static String toXml(PersistentLoginProfile profile, String style) {
        CliXMLHelper cliXmlHelper = new CliXMLHelper();
        writeElement(profile, cliXmlHelper, null, style);
        return cliXmlHelper.toXML();
    }

    /**
     * Writes the persistent login profile object to the XML document. Either create
     * a new document or add XML data to the root of an existing one.
     *
     * @param profile persistent login profile to be converted into XML
     * @param style    String value of the style
     * @param cliXmlHelper XML helper, assist in writing details to XML. If null, a new one is created.
     * @return the XML helper holding the written data
     */

    public static CliXMLHelper writeTo(PersistentLoginProfile profile, String style,  CliXMLHelper cliXmlHelper) {


        // With no helper, a new document is started and the profile becomes its root. Otherwise
        // the profile is appended under the existing helper's root.
        if (cliXmlHelper == null) {

            cliXmlHelper = new CliXMLHelper();
            writeElement(profile, cliXmlHelper, null, style);

        }

        else {

            writeElement(profile, cliXmlHelper, cliXmlHelper.getRoot(), style);
        }


        return cliXmlHelper;
    }

    /**
     * Writes one profile element and returns it. Only the root form carries the sdx namespace and
     * style attributes; the nested form relies on the enclosing document.
     */
    public static Element writeElement(PersistentLoginProfile profile,  CliXMLHelper cliXmlHelper, Element existingElement, String style) {

        Element result = null;
        Element element = null;

        if (existingElement == null) {
            cliXmlHelper.setRoot("persistent-login-profile");
            element = cliXmlHelper.getRoot();
            element.setAttribute("xmlns:sdx", "http://xml.jalnero.net/sdx");
            if (style != null) {
                element.setAttribute("sdx:style", style);
            }
            result = element;
        } else {
            element = cliXmlHelper.createElementNS("persistent-login-profile");
            existingElement.appendChild(element);
            result = element;
        }

        // getMaskedPassword never returns null, so user-password is always written, either as
        // asterisks or "N/A". The real password never reaches the XML.
        if (profile.getMaskedPassword()!= null) {
            element.appendChild(cliXmlHelper.createElement("user-password", profile.getMaskedPassword()));
        }
        // Null fields are skipped rather than written as empty elements, so consumers must treat
        // each child as optional.
        if (profile.getAutoSubscriptions() != null) {
            element.appendChild(cliXmlHelper.createElement("auto-subscriptions", profile.getAutoSubscriptions()));
        }
        if (profile.getDescription()!= null) {
            element.appendChild(cliXmlHelper.createElement("descr", profile.getDescription()));
        }

        if (profile.getUserDn() != null) {
            element.appendChild(cliXmlHelper.createElement("user-dn", profile.getUserDn()));
        }
        if (profile.getLoadSubscriptions() != null) {
            element.appendChild(cliXmlHelper.createElement("load-subscriptions", profile.getLoadSubscriptions()));
        }

        if (profile.getLoginName() != null) {
            element.appendChild(cliXmlHelper.createElement("login-name", profile.getLoginName()));
        }

        return result;

    }
}
