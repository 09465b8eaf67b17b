/*
 * Renders a NetworkData value as an XML element named network-data using CliXMLHelper. The
 * element's to-string child carries the value's toString form. The two convenience forms choose a
 * helper and a parent, then delegate to the element builder. The builder makes the element either
 * the document root, with the namespace declaration and optional style attribute, or a child of
 * the given parent.
 */
package net.jalnero.smgt.gateway.nic.data;

import net.jalnero.smgt.lib.util.CliXMLHelper;

import org.w3c.dom.Element;

/**
 * Class for generating XML presentations for NIC
 * data.
 *
 */
public class NetworkDataXML
{
	public static String toXML(NetworkData obj, String style)
	{
		CliXMLHelper helper = new CliXMLHelper();
		toXML(obj, helper, null, style);
		return helper.toXML();
	}

    public static CliXMLHelper toXML(NetworkData obj, String style, CliXMLHelper helper)
	{
        // With no helper, a new document is started with this value as its root; otherwise the
        // element is nested under the helper's existing root.
        if ( helper == null )
        {
            helper = new CliXMLHelper();
            toXML(obj, helper, null, style);
        }
        else
        {
            toXML(obj, helper, helper.getRoot(), style );
        }

		return helper;
	}
    
    public static Element toXML(NetworkData obj, CliXMLHelper helper, Element parent, String style)
    {
        Element e = null;
        
        // populate the root element, or append a new element to the parent
        if ( parent == null )
        {
            helper.setRoot( "network-data" );
            e = helper.getRoot();
            e.setAttribute( "xmlns:sdx", "http://xml.vendor.example/sdx" );
            if (style != null)
            {
                e.setAttribute("sdx:style", style);
            }
        }
        else
        {
            e = helper.createElementNS("network-data");
            parent.appendChild( e );
        }
        
        // A value whose toString is null gets an empty element with no to-string child.
        if (obj.toString() != null)
        {
            e.appendChild(helper.createElement("to-string", obj.toString()));
        }
        
        return e;
    }
}
