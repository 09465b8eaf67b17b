package net.jalnero.smgt.sae.license;

import net.jalnero.smgt.lib.util.CliXMLHelper;

import org.w3c.dom.Element;

/**
 * Renders a LicenseManager as CLI XML. The style alone decides which child elements appear.
 */
public class LicenseManagerXml {

    /**
     * Convert a LicenseManager to an XML document 
     *  @param o The object to convert
     *  @param style "client", "pilot" or "obsolete"
     *  @return The XML text
	 **/
    public static String toXml(LicenseManager o,String style) {

        CliXMLHelper buf = new CliXMLHelper();
        appendLicenseManager(o,buf,null,style);
        return buf.toXML();
    }
    
    /**
     * Append the elements into an existing Buffer
     *  @param o The object to convert
     *  @param style "client", "pilot" or "obsolete"
     *  @param buf Document buffer to append to, or null to create one
     *  @return The buffer that was appended to
     */
    public static CliXMLHelper toXmlInto(LicenseManager o,String style,CliXMLHelper buf) {
        
        if (buf==null) {
           buf = new  CliXMLHelper();
           appendLicenseManager(o,buf,null,style);
        } else { 
           appendLicenseManager(o,buf,buf.getRoot(),style);
        }
        return buf;
    }

    /**
     * Append an object into a DOM subtree, possibly including children.
     *  @param o The object to convert
     *  @param buf Document buffer to append to
     *  @param parent The parent element to append to
     *  @param style "client", "pilot" or "obsolete"
     *  @return The created/extended top-level element
     */
    public static Element appendLicenseManager(LicenseManager o,CliXMLHelper buf,Element parent,String style) {
        Element ret = null;
        Element member = null;
        // Same root rule as the other XML helpers: root with namespace and style when parent is
        // null, otherwise a namespaced child.
        if (parent==null)
        {
            // create top level element
            buf.setRoot("license-manager");
            ret = buf.getRoot();
            ret.setAttribute("xmlns:sdx","http://xml.jalnero.net/sdx");
            if (style!=null)
               ret.setAttribute("sdx:style",style);
        }
        else
        {
            ret = buf.createElementNS("license-manager");
            parent.appendChild(ret);
        }
        // properties of the top level
        if ("client".equals(style))
        {
            // Add element 
            ret.appendChild(buf.createElement("license-server-state",Boolean.toString(o.getLicenseServerState())));
        }
        if ("pilot".equals(style))
        {
            // expiryDate
            if (o.getExpiryDate()!=null)
               ret.appendChild(buf.createElement("expiry-date",o.getExpiryDate()));
        }
        if ("client".equals(style))
        {
            // Add element 
            ret.appendChild(buf.createElement("num-lisenced-service-session",Long.toString(o.getNumLisencedServiceSession())));
        }
        if ("pilot".equals(style))
        {
            // Add element 
            ret.appendChild(buf.createElement("number-current-users",Long.toString(o.getNumberCurrentUsers())));
        }
        if ("pilot".equals(style))
        {
            // Add element 
            ret.appendChild(buf.createElement("number-licensed-users",Long.toString(o.getNumberLicensedUsers())));
        }
        if ("pilot".equals(style))
        {
            // licModeStr
            if (o.getLicModeStr()!=null)
               ret.appendChild(buf.createElement("lic-mode-str",o.getLicModeStr()));
        }
        if ("client".equals(style))
        {
            // licModeStr
            if (o.getLicModeStr()!=null)
               ret.appendChild(buf.createElement("lic-mode-str",o.getLicModeStr()));
        }
        if ("obsolete".equals(style))
        {
            // licModeStr
            if (o.getLicModeStr()!=null)
               ret.appendChild(buf.createElement("lic-mode-str",o.getLicModeStr()));
        }
        return ret;
    }



    
}
