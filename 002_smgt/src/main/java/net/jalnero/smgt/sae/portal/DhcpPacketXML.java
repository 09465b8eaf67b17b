/*
 * Renders a DhcpPacket as a dhcp-packet XML element containing one dhcp-option child per option
 * from the packet's iterator, each built by DhcpOptionXML. A relay-agent-address child follows
 * when the packet has a gateway address. The root and nesting rules match DhcpOptionXML: without a
 * parent, the element becomes the document root with the sdx namespace and optional style; with a
 * parent, it is appended under it.
 */
package net.jalnero.smgt.sae.portal;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import net.jalnero.smgt.lib.util.CliXMLHelper;

import org.w3c.dom.Element;

/**
 * The class <code>DhcpPacketXML</code> represents an object of type
 * DhcpPacket in XML format.
 */
public class DhcpPacketXML
{

    public static String toXML( DhcpPacket me,
                                String style )
    {
        CliXMLHelper cxh = new CliXMLHelper();
        DhcpPacketXML.toXML( me, cxh, null, style );
        return cxh.toXML();
    }

    public static CliXMLHelper toXML( DhcpPacket me,
                                      String style,
                                      CliXMLHelper cxh )
    {
        // A null helper means a new document whose root is this packet.
        if ( null == cxh ) {
            cxh = new CliXMLHelper();
            DhcpPacketXML.toXML( me, cxh, null, style );
            return cxh;
        }

        DhcpPacketXML.toXML( me, cxh, cxh.getRoot(), style );

        return cxh;
    }

    public static Element toXML( DhcpPacket me,
                                 CliXMLHelper cxh,
                                 Element parent,
                                 String style )
    {
        Element element = null;

        // In the root case the packet is the whole document, so the namespace declaration and
        // style are set here; the nested case relies on the enclosing document for them.
        if ( null == parent ) {
            cxh.setRoot( "dhcp-packet" );
            element = cxh.getRoot();
            element.setAttribute( "xmlns:sdx", "http://xml.jalnero.net/sdx" );
            if ( null != style ) {
                element.setAttribute( "sdx:style", style );
            }
        }
        else {
            element = cxh.createElementNS( "dhcp-packet" );
            parent.appendChild( element );
        }

        {
            Iterator it = me.iterator();
            // A null iterator yields no option children.
            if ( null != it ) {
                Collection collection = null;

                // the returned object itself may be a Map or a Collection of options
                Class classType = it.getClass();
                {
                    {
                        if ( ( Map.class ).isAssignableFrom( classType ) ) {
                            collection = ( ( Map )it ).values();
                        }
                    }
                }
                {
                    {
                        if ( ( Collection.class ).isAssignableFrom( classType ) ) {
                            collection = ( Collection )it;
                        }
                    }
                }

                // An iterator that is neither a Map nor a Collection is walked directly.
                {
                    // Every item must be a DhcpOption, otherwise the cast throws
                    // ClassCastException.
                    for ( Iterator iterator = ( null != collection ) ? collection.iterator() : it; iterator.hasNext(); ) {
                        Object value = iterator.next();
                        DhcpOption k = ( DhcpOption )value;
                        // DhcpOptionXML already appends the child to element; appending it again
                        // through DOM appendChild moves the same node to the end rather than
                        // adding a copy.
                        element.appendChild( DhcpOptionXML.toXML( k, cxh, element, style ) );
                    }
                }
            }
        }

        // The gateway address comes from getGiAddr and is omitted when null.
        if ( null != me.getGiAddr() ) {
            Element relayagentaddress = cxh.createElement( "relay-agent-address", me.getGiAddr().toString() );
            element.appendChild( relayagentaddress );
        }
        return element;
    }

}
