package net.jalnero.smgt.gateway.nic.data;

import net.jalnero.smgt.lib.util.CliXMLHelper;

import org.w3c.dom.Element;

/**
 * XML Machine Interface methods for DataPair type.
 */
public class DataPairXML
{
    /**
     * Returns the xml representation of this data-pair as a flat element.

     * @param obj DataPair which's XML form is returned.
     * @param style the xml style as described in sdx.
     * @return the xml representation of this data pair.
     */
    public static String toXML(DataPair obj, String style)
    {
        // Starts a fresh document with this pair as its root element.
        CliXMLHelper helper = new CliXMLHelper() ;
        toXML( obj, helper, null, style ) ;
        return helper.toXML() ;
    }



    public static CliXMLHelper toXML(DataPair obj, String style, CliXMLHelper helper)
    {
        // Without a helper a new document is started; otherwise append under its root.
        if ( helper == null ) {
            helper = new CliXMLHelper() ;
            toXML( obj, helper, null, style ) ;
        }
        else {
            toXML( obj, helper, helper.getRoot(), style ) ;
        }
        return helper ;
    }


    public static Element toXML(DataPair obj, CliXMLHelper helper, Element parent, String style)
    {
        // Create a top level element for this Object type.
        Element e = null ;

        // Only the root element gets the sdx namespace declaration and the optional style
        // attribute. Nested pair elements get neither.
        if ( parent == null ) {
            // Set this as root.
            helper.setRoot( "data-pair" ) ;
            e = helper.getRoot() ;
            e.setAttribute( "xmlns:sdx", "http://xml.jalnero.net/sdx" ) ;
            if ( style != null )
                e.setAttribute( "sdx:style", style ) ;
        }
        else {
            // Append as a child to the given parent.
            e = helper.createElementNS( "data-pair" ) ;
            parent.appendChild( e ) ;
        }

        // Append the toString form
        if ( obj.toString() != null )
            e.appendChild( helper.createElement( "to-string", obj.toString() )) ;

        return e ;
    }
    
}
