package net.jalnero.smgt.sysman.common;

import org.xml.sax.Attributes;

/**
 * Receives the elements SimpleXMLHandler parses: each element's attributes when it opens, its
 * text when it closes.
 */
public interface XMLElementNotifier
{
    void addElement(String namespaceURI, String localName, String name, String value);

    void addAttributes(String namespaceURI, String localName, String name, Attributes atts);
}
