/*
 * Renders a DhcpOption as a dhcp-option XML element with one value child holding the option's
 * toString text. Without a parent, the element becomes the document root and carries the sdx
 * namespace and an optional style attribute. With a parent, it is created as a namespaced child
 * and appended there.
 */
package net.jalnero.smgt.sae.portal;

import net.jalnero.smgt.lib.util.CliXMLHelper;

import org.w3c.dom.Element;

/**
 * The class <code>DhcpOptionXML</code> represents an object of type
 * DhcpOption in XML format.
 */
public class DhcpOptionXML
{

    public static String toXML( DhcpOption me,
                                String style )
    {
        CliXMLHelper cxh = new CliXMLHelper();
        DhcpOptionXML.toXML( me, cxh, null, style );
        return cxh.toXML();
    }

    public static CliXMLHelper toXML( DhcpOption me,
                                      String style,
                                      CliXMLHelper cxh )
    {
        // With no helper given, a fresh document is started so the element becomes its root.
        if ( null == cxh ) {
            cxh = new CliXMLHelper();
            DhcpOptionXML.toXML( me, cxh, null, style );
            return cxh;
        }

        // An existing helper gets the option nested under its current root.
        DhcpOptionXML.toXML( me, cxh, cxh.getRoot(), style );

        return cxh;
    }

    public static Element toXML( DhcpOption me,
                                 CliXMLHelper cxh,
                                 Element parent,
                                 String style )
    {
        Element element = null;

        if ( null == parent ) {
            cxh.setRoot( "dhcp-option" );
            element = cxh.getRoot();
            element.setAttribute( "xmlns:sdx", "http://xml.jalnero.net/sdx" );
            if ( null != style ) {
                element.setAttribute( "sdx:style", style );
            }
        }
        else {
            element = cxh.createElementNS( "dhcp-option" );
            parent.appendChild( element );
        }

        // The value child is left out when toString returns null.
        if ( null != me.toString() ) {
            Element value = cxh.createElement( "value", me.toString().toString() );
            element.appendChild( value );
        }
        return element;
    }

}
