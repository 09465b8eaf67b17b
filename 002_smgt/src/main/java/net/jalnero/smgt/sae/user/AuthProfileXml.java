package net.jalnero.smgt.sae.user;

import net.jalnero.smgt.lib.util.CliXMLHelper;

import org.w3c.dom.Element;

public class AuthProfileXml {

    /**
     * Standalone document whose root is auth-profile.
     */
    public static String toXml(AuthProfile authprofile, String style) {

        CliXMLHelper cliXmlHelper = new CliXMLHelper();
        writeElement(authprofile, cliXmlHelper, null, style);
        return cliXmlHelper.toXML();

    }

    /**
     * Writes the auth profile object to the XML document. Either create
     * a new document or add XML data to the root of an existing one.
     *
     * @param authprofile auth profile to be converted into XML
     * @param style    String value of the style
     * @param cliXmlHelper XML helper, assist in writing details to XML. If null, a new one is created.
     * @return the XML helper holding the written data
     */

    public static CliXMLHelper writeTo(AuthProfile authprofile, String style,  CliXMLHelper cliXmlHelper) {


        // New document when no helper is given, otherwise the profile is nested under the helper's
        // existing root.
        if (cliXmlHelper == null) {
            cliXmlHelper = new CliXMLHelper();
            writeElement(authprofile, cliXmlHelper, null, style);
        }

        else {
            writeElement(authprofile, cliXmlHelper, cliXmlHelper.getRoot(), style);

         }

        return cliXmlHelper;
    }

    /**
     * Writes one auth-profile element and returns it. Only the root form gets the sdx namespace
     * and style attributes.
     */
    public static Element writeElement(AuthProfile authprofile, CliXMLHelper cliXmlHelper, Element existingElement, String style) {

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
        if (authprofile.getPasswordAdminPage() != null) {
            element.appendChild(cliXmlHelper.createElement("password", authprofile.getPasswordAdminPage()));
        }
        if (authprofile.getUserIDAdminPage() != null) {
            element.appendChild(cliXmlHelper.createElement("user-id", authprofile.getUserIDAdminPage()));
        }

        if (authprofile.getLoginNameAdminPage() != null) {
            element.appendChild(cliXmlHelper.createElement("login-name", authprofile.getLoginNameAdminPage()));
        }
        if (authprofile.getUserDomainNameAdminPage() != null) {
            element.appendChild(cliXmlHelper.createElement("user-domain-name", authprofile.getUserDomainNameAdminPage()));
        }

        return result;

    }


}
