package net.jalnero.smgt.sae.license;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.jalnero.smgt.lib.util.CliXMLHelper;

import org.w3c.dom.Element;

/**
 * Renders a LicenseList as CLI XML, delegating each element to LicenseXml.
 */
public class LicenseListXml
{

    /**
     * Convert a LicenseList to an XML document 
     *  @param o The object to convert
     *  @param style "detail" or "brief"
     *  @return The XML text
	 **/
    public static String toXml(LicenseList o,String style) {
       
        CliXMLHelper buf = new CliXMLHelper();
        appendLicenseList(o,buf,null,style);
        return buf.toXML();
    }
    
    /**
     * Append the elements into an existing Buffer
     *  @param o The object to convert
     *  @param style "detail" or "brief"
     *  @param buf Document buffer to append to, or null to create one
     *  @return The buffer that was appended to
     */
    public static CliXMLHelper toXmlInto(LicenseList o,String style,CliXMLHelper buf) {
        
        // With no buffer, the list becomes the document root; otherwise it is nested under the
        // buffer's current root.
        if (buf==null) {
           buf = new  CliXMLHelper();
           appendLicenseList(o,buf,null,style);
        } else { 
           appendLicenseList(o,buf,buf.getRoot(),style);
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
    public static Element appendLicenseList(LicenseList o,CliXMLHelper buf,Element parent,String style) {
        Element ret = null;
        Element member = null;
    	List licenses = null;
        Collection singletons = null;
        // With no parent, the "licenses" element becomes the root and carries the sdx namespace
        // and the style. Otherwise a namespaced child is added to parent.
        if (parent==null)
        {
            // create top level element
            buf.setRoot("licenses");
            ret = buf.getRoot();
            ret.setAttribute("xmlns:sdx","http://xml.jalnero.net/sdx");
            if (style!=null)
               ret.setAttribute("sdx:style",style);
        }
        else
        {
            ret = buf.createElementNS("licenses");
            parent.appendChild(ret);
        }
        // properties of the top level
        if ("detail".equals(style))
        {
            // licenses
            licenses = o.getLicenses();
            if (licenses!=null)
            {
                // detect whether the licenses are held in a map or a collection
                Class actualClass = licenses.getClass();
                singletons = null;
                // The Collection test runs second, so it wins for an object that is both a Map and
                // a Collection. A List always passes it.
                if (Map.class.isAssignableFrom(actualClass))
                   singletons = ((Map)licenses).values();
                if (Collection.class.isAssignableFrom(actualClass))
                   singletons = (Collection)licenses;
                
                if (singletons!=null)
                {
                    Iterator iterator = singletons.iterator();
                    while (iterator.hasNext()) 
                    {   
                        // appendLicense has already appended the element to ret. DOM appendChild
                        // first removes a node that is already in the tree, so each license
                        // appears exactly once.
                        ret.appendChild(LicenseXml.appendLicense((ServiceSessionLicense)iterator.next(),buf,ret,style));
                    }
                }
            }
        }

        // Does the same as the detail branch. Any other style, including null, yields an empty
        // "licenses" element.
        if (("brief".equals(style)))
        {
            licenses = o.getLicenses();
            if (licenses!=null)
            {
                Class actualClass = licenses.getClass();
                singletons = null;
                if (Map.class.isAssignableFrom(actualClass))
                   singletons = ((Map)licenses).values();
                if (Collection.class.isAssignableFrom(actualClass))
                   singletons = (Collection)licenses;
                if (singletons!=null)
                {
                    Iterator iterator = singletons.iterator();
                    while (iterator.hasNext()) 
                    {   
                        ret.appendChild(LicenseXml.appendLicense((ServiceSessionLicense)iterator.next(),buf,ret,style));
                    }
                }
            }
        }
       
        return ret;
    }
    
}
