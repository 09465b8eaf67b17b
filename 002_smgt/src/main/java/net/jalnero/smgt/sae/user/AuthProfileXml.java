package net.jalnero.smgt.sae.user;

import net.jalnero.smgt.lib.util.CliXMLHelper;

import org.w3c.dom.Element;

public class AuthProfileXml {

    /**
     * Standalone document whose root is auth-profile.
     */
    public static String toXml(AuthProfile profile, String style) {

        CliXMLHelper cliXmlHelper = new CliXMLHelper();
        writeElement(profile, cliXmlHelper, null, style);
        return cliXmlHelper.toXML();

    }

    /**
     * Writes the auth profile object to the XML document. Either create
     * a new document or add XML data to the root of an existing one.
     *
     * @param profile auth profile to be converted into XML
     * @param style    String value of the style
     * @param cliXmlHelper XML helper, assist in writing details to XML. If null, a new one is created.
     * @return the XML helper holding the written data
     */

    public static CliXMLHelper writeTo(AuthProfile profile, String style,  CliXMLHelper cliXmlHelper) {


        // New document when no helper is given, otherwise the profile is nested under the helper's
        // existing root.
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
     * Writes one auth-profile element and returns it. Only the root form gets the sdx namespace
     * and style attributes.
     */
    public static Element writeElement(AuthProfile profile, CliXMLHelper cliXmlHelper, Element existingElement, String style) {

        Element result = null;
        Element element = null;


        if (existingElement == null) {
            cliXmlHelper.setRoot("auth-profile");
            element = cliXmlHelper.getRoot();
            // Set the namespace
            element.setAttribute("xmlns:sdx", "http://xml.jalnero.net/sdx");

            // set the style
            if (style != null) {
                element.setAttribute("sdx:style", style);
            }

            result = element;

        } else {
            element = cliXmlHelper.createElementNS("auth-profile");
            existingElement.appendChild(element);
            result = element;
        }


        // The password is written as returned by getPasswordAdminPage, with no masking here. Each
        // field is written only when non-null, so every child element is optional.
        if (profile.getPasswordAdminPage() != null) {
            element.appendChild(cliXmlHelper.createElement("password", profile.getPasswordAdminPage()));
        }
        if (profile.getUserIDAdminPage() != null) {
            element.appendChild(cliXmlHelper.createElement("user-id", profile.getUserIDAdminPage()));
        }

        if (profile.getLoginNameAdminPage() != null) {
            element.appendChild(cliXmlHelper.createElement("login-name", profile.getLoginNameAdminPage()));
        }
        if (profile.getUserDomainNameAdminPage() != null) {
            element.appendChild(cliXmlHelper.createElement("user-domain-name", profile.getUserDomainNameAdminPage()));
        }

        return result;

    }


}
