/*
 * Renders a DirectoryBlackList as a directory-black-list element in the same way as the DES state
 * serializer. The string and helper overloads both delegate to the Element overload, which makes
 * the element the document root or appends it under a given parent. Each entry of the list becomes
 * a black-list-element child holding the entry's toString text, in list order.
 */
package net.jalnero.smgt.lib.des;

import java.util.Iterator;
import java.util.List;

import net.jalnero.smgt.lib.util.CliXMLHelper;

import org.w3c.dom.Element;

public class DirectoryBlackListXML
{
    public static String toXML(DirectoryBlackList blackList, String style)
    {
        CliXMLHelper xml = new CliXMLHelper();
        toXML(blackList, xml, null, style);
        return xml.toXML();
    }

    public static CliXMLHelper toXML(DirectoryBlackList blackList, String style, 
            CliXMLHelper xml)
    {
        if (xml == null)
        {//Create xml.
            xml = new CliXMLHelper();
            toXML(blackList, xml, null, style);
        }
        else
        {//Use the passed xml.
            toXML(blackList, xml, xml.getRoot(), style);
        }
        return xml;
    }

    public static Element toXML(DirectoryBlackList blackList, CliXMLHelper xml,
                                Element parent, String style)
    {
        Element blackListElement = null;
        // Only the root form gets the namespace declaration and the style attribute; the style
        // never changes which children are written.
        if (parent == null)
        {
           xml.setRoot("directory-black-list");
           blackListElement = xml.getRoot();
           blackListElement.setAttribute("xmlns:sdx", 
           "http://xml.jalnero.net/sdx");
           if (style != null)
           {
              blackListElement.setAttribute("sdx:style", style);
           }
        }
        else
        {
           blackListElement = xml.createElementNS("directory-black-list");
           parent.appendChild(blackListElement);
        }

        List blackListStrings = blackList.getBlackList();
        // A null list is handled like an empty one; with the shown DirectoryBlackList the list is
        // always empty, so the element ends up with no children.
        if (blackListStrings != null) {
           Iterator iterator = blackListStrings.iterator();
           while (iterator.hasNext())
           {
              String blackListString = iterator.next().toString();
              blackListElement.appendChild(xml.createElement("black-list-element",blackListString));
           }
        }
        return blackListElement;
    }
}
