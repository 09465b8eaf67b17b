package net.jalnero.smgt.sae.license;

import net.jalnero.smgt.lib.util.CliXMLHelper;

import org.w3c.dom.Element;

/**
 * Renders one ServiceSessionLicense as an "SAE-license" element.
 */
public class LicenseXml {

    /**
     * Convert a License to an XML document 
     *  @param o The object to convert
     *  @param style "detail" or "brief"
     *  @return The XML text
	 **/
    public static String toXml(ServiceSessionLicense o,String style) {
       
        CliXMLHelper buf = new CliXMLHelper();
        appendLicense(o,buf,null,style);
        return buf.toXML();
    }
    
    /**
     * Append the elements into an existing Buffer
     *  @param o The object to convert
     *  @param style "detail" or "brief"
     *  @param buf Document buffer to append to, or null to create one
     *  @return The buffer that was appended to
     */
    public static CliXMLHelper toXmlInto(ServiceSessionLicense o,String style,CliXMLHelper buf) {
        
        if (buf==null) {
           buf = new  CliXMLHelper();
           appendLicense(o,buf,null,style);
        } else { 
           appendLicense(o,buf,buf.getRoot(),style);
        }
        return buf;
    }

    /**
     * Append an object into a DOM subtree, possibly including children.
     *  @param o The object to convert
     *  @param buf Document buffer to append to
     *  @param parent The parent element to append to
     *  @param style "detail" or "brief"
     *  @return The created/extended top-level element
     */
    public static Element appendLicense(ServiceSessionLicense o,CliXMLHelper buf,Element parent,String style) {
        Element ret = null;
        Element member = null;
        // With no parent the element becomes the document root with namespace and style; otherwise
        // it is a namespaced child of parent.
        if (parent==null)
        {
            // create top level element
            buf.setRoot("SAE-license");
            ret = buf.getRoot();
            ret.setAttribute("xmlns:sdx","http://xml.jalnero.net/sdx");
            if (style!=null)
               ret.setAttribute("sdx:style",style);
        }
        else
        {
            ret = buf.createElementNS("SAE-license");
            parent.appendChild(ret);
        }
        // properties of the top level
        if ("detail".equals(style))
        {
            // allocate threshold
            ret.appendChild(buf.createElement("allocate-threshold",Integer.toString(o.getAllocateThreshold())));
        }
        if ("detail".equals(style))
        {
            // license type
            if (o.getLicenseType()!=null)
               ret.appendChild(buf.createElement("license-type",o.getLicenseType()));
        }
        if ("detail".equals(style))
        {
            // licensed sessions
            ret.appendChild(buf.createElement("license-limitation",Integer.toString(o.getGrantedAmount())));
        }
        if ("detail".equals(style))
        {
            // release threshold
            ret.appendChild(buf.createElement("release-threshold",Integer.toString(o.getReleaseThreshold())));
        }
        if ("detail".equals(style))
        {
            // creation date/time
            if (o.getLastUpdateTime() != null)
               ret.appendChild(buf.createElement("creation-time",o.getLastUpdateTime()));
        }
        if ("detail".equals(style))
        {
            // time next renew
            if (o.getNextRenewTime() != null)
               ret.appendChild(buf.createElement("time-next-renew",o.getNextRenewTime()));
        }
        if ("detail".equals(style))
        {
            if (o.getRouterName()!=null)
               ret.appendChild(buf.createElement("vr-name",o.getRouterName()));
        }
        if (("brief".equals(style)))
        {
            if (o.getRouterName()!=null)
               ret.appendChild(buf.createElement("vr-name",o.getRouterName()));
        }
        return ret;
    }



    
}
