package net.jalnero.smgt.lib.util;

import java.io.StringWriter;
import java.util.Iterator;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * class used to create DOM Object xml document for CLI output
 */

public class CliXMLHelper {

    public static final String SDX_NAMESPACE_URI = "http://xml.jalnero.net/sdx";
    public static final String SDX_NAMESPACE_PREFIX = "sdx";

    /**
     * Qualified names are built as prefix, colon, tag name, and go with SDX_NAMESPACE_URI.
     */
    private static final String SDX_NS_PREFIX = SDX_NAMESPACE_PREFIX + ":";

    /**
     * This URI ends with a slash, and setRoot and createElementNS append the tag name. So each
     * such element gets its own namespace URI, distinct from SDX_NAMESPACE_URI.
     */
    private static final String NAMESPACE_URI = 
        "http://xml.jalnero.net/sdx/";

    /**
     * Builds the right Document Builders
     */
    private static DocumentBuilder builder;
    private static Transformer tr;
    static {
        try {
            // The parser and transformer are created once and shared by every instance. A
            // configuration failure is rethrown unchecked, so the class fails to initialise.
            builder = DocumentBuilderFactory.newInstance().
                newDocumentBuilder();
            tr = TransformerFactory.newInstance().
                newTransformer();
        } catch (ParserConfigurationException ex) {
            throw new RuntimeException(ex);
        } catch (TransformerConfigurationException ec) {
            throw new RuntimeException(ec);
        }
    }
    /**
     * Builds an empty Document
     */
    Document xmldoc = builder.newDocument();
    Element root = null;

    /**
     * Converts the Object xmldoc (document) to XML String
     * (the transformer is shared by all instances, so it is used under
     * its own lock)
     * @return xml string of the Document
     */
    synchronized
    public String toXML() {
        StringWriter stw = new StringWriter();
        try {
            synchronized (tr) {
                tr.transform(new DOMSource(xmldoc),
                        new StreamResult(stw));
            }
        } catch (TransformerException te) {
            // on failure, return whatever was written so far
        }

        return stw.toString();
    }


    /**
     * Returns root element in DOM Document
     * @return root
     */
    public Element getRoot() {
        return root;
    }

    /**
     * Sets root element in DOM Document
     */
    public void setRoot(String rootName) {
        // A DOM document holds only one document element. A second setRoot, or a setRoot after
        // createMessage or createMap has made a root, fails with a DOMException.
        root = xmldoc.createElementNS(NAMESPACE_URI + rootName, rootName);
        xmldoc.appendChild(root);
    }

    /**
     * Create a DOM element WITHOUT a namespace URI 
     * @param tagName XML Tag
     * @return element
     */
    public Element createElement(String tagName) {
        return xmldoc.createElement(tagName);
    }

    /**
     * Create a DOM element with an SDX namespace URI 
     * @param tagName XML Tag
     * @return element
     */
    public Element createElementNS(String tagName) {
        return xmldoc.createElementNS(NAMESPACE_URI + tagName, tagName);
    }

    /**
     * Create a DOM element with an SDX namespace URI and SDX namespace
     * prefix
     * @param tagName XML Tag
     * @return element
     */
    public Element createElementSdxNS(String tagName) {
        return xmldoc.createElementNS(SDX_NAMESPACE_URI,
                                      SDX_NS_PREFIX + tagName);
    }

    /**
     * Create element with data as char data and no namespace
     * @param tagName XML Tag
     * @param data 
     * @return element
     */
    public Element createElement(String tagName, Object data) {
        // Null data yields null rather than an empty element, so callers check the result before
        // appending it.
        if (data == null) {
            return null;
        }
        Element e = xmldoc.createElement(tagName);
        e.appendChild(xmldoc.createTextNode(data.toString()));
        return e;
    }

    /**
     * Create element with data and an SDX namespace
     * @param tagName XML Tag
     * @param data 
     * @return element
     */
    public Element createElementSdxNS(String tagName, Object data) {
        if (data == null) {
            return null;
        }
        Element e = xmldoc.createElementNS(SDX_NAMESPACE_URI,
                                           SDX_NS_PREFIX + tagName);
        e.appendChild(xmldoc.createTextNode(data.toString()));
        return e;
    }

    /**
     * Create a list-of-messages element with an SDX namespace
     * @param msg message string to be added as a lom-message
     * @return list-of-messages Element
     */
    public Element createMessage(String msg) {
        // The list-of-messages root is made only when no root exists yet. Otherwise the message
        // goes under whatever root is already set.
        if (root == null) {
            root = createElementSdxNS("list-of-messages");
            xmldoc.appendChild(root);
        }
        root.appendChild(createElementSdxNS("lom-message", msg));
        return root;
    }

    /**
     * Maps are a key-value store:
     * @param map A Map query result for CLI output
     * @return list-of-map Element
     */
    public Element createMap(Map map) {
        // Null or empty input adds nothing and returns the current root, which may still be null.
        if (map == null || map.isEmpty()) {
            return root;
        }

        if (root == null) {
          root = createElementSdxNS("list-of-maps");
          xmldoc.appendChild(root);
        }

        // Each call adds one map element, so repeated calls build several maps under the same
        // root. Entries follow the map's iteration order.
        Element mapEntry = createElementSdxNS("map");
        root.appendChild(mapEntry);
        for (Iterator i = map.entrySet().iterator(); i.hasNext();) {
            Map.Entry m = (Map.Entry) i.next();
            String key = m.getKey() == null ? null : m.getKey().toString();
            String value = m.getValue() == null ? null : m.getValue().toString();
            if (key == null || value == null) {
                continue;
            }
            Element mapElem = createElementSdxNS("mapelem");
            mapElem.appendChild(createElementSdxNS("key", key));
            mapElem.appendChild(createElementSdxNS("value", value));
            mapEntry.appendChild(mapElem);
        }

        return root;
    }
}
