/*
 * Streams an XML file through a default SAX parser and reports each element to one
 * XMLElementNotifier: its attributes as it opens and its collected text as it closes, so a child
 * is reported before its parent.
 */
package net.jalnero.smgt.sysman.common;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parses an XML file with SAX and hands each element to an XMLElementNotifier.
 */
public class SimpleXMLHandler extends DefaultHandler
{
    private final XMLElementNotifier notifier;
    private StringBuffer text = new StringBuffer();

    public SimpleXMLHandler(XMLElementNotifier notifier)
    {
        this.notifier = notifier;
    }

    public void parse(File file) throws SAXException, IOException
    {
        try
        {
            SAXParserFactory.newInstance().newSAXParser().parse(file, this);
        }
        catch (ParserConfigurationException e)
        {
            throw new SAXException(e);
        }
    }

    public void startElement(String uri, String localName, String qName, Attributes atts)
    {
        // Resetting here and again at endElement keeps only the text after the last child tag. For
        // <a>x<b>y</b>z</a>, b gets "y", a gets "z", and "x" is dropped.
        text = new StringBuffer();
        notifier.addAttributes(uri, localName, qName, atts);
    }

    public void characters(char[] ch, int start, int length)
    {
        text.append(ch, start, length);
    }

    public void endElement(String uri, String localName, String qName)
    {
        notifier.addElement(uri, localName, qName, text.toString());
        text = new StringBuffer();
    }
}
