/*
 * Pulls element subtrees out of a DOM tree into new standalone documents, and offers small lookups
 * for child elements and ancestor tag chains. The extractDocument overloads chain toward two
 * workers, one searching a whole Document and one searching under an Element, filling in rootName
 * from name and a null DocumentType when not given. Each worker finds the first element with the
 * given tag, takes its first element child, deep-imports it into a fresh document, and either
 * makes it the root or nests it under a root named rootName.
 */
package net.jalnero.smgt.lib.util;

import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DOMUtil {

    public static Document extractDocument(Document source,
                                           String name)
    {
        return extractDocument(source, name, name);
    }

    public static Document extractDocument(Document source,
                                           String name,
                                           String rootName)
    {
        return extractDocument(source, name, rootName, null);
    }

    public static Document extractDocument(Document source,
                                           String name,
                                           String rootName,
                                           DocumentType documentType)
    {
        // Only the first match in document order is used; later elements with the same tag are
        // ignored, and no match yields null.
        NodeList nl = source.getElementsByTagName(name);
        int length = nl.getLength();
        if (length == 0) 
            return null;

        NodeList ncl = nl.item(0).getChildNodes();
        int i = 0;
        Node child;
        while ((child = ncl.item(i++)) != null && child.getNodeType() != Node.ELEMENT_NODE);
        if (child == null)
            return null;

        Document result = source.getImplementation().
            createDocument(null, rootName, documentType);
        // importNode with deep=true copies the subtree into the new document, so the source tree
        // is never altered.
        Node resultChild = result.importNode(child, true);

        // Example: with name "config" and rootName "config", a first child <settings> is appended
        // under a new <config> root; with rootName "settings", the copy replaces the placeholder
        // root instead. This variant compares tag names ignoring case.
        if (rootName.equalsIgnoreCase(resultChild.getNodeName()))
        {
            result.replaceChild(resultChild, result.getDocumentElement());
        }
        else
        {
            result.getDocumentElement().appendChild(resultChild);
        }

        return result;
    }
    
    public static Document extractDocument(Element source,
                                           String name,
                                           String rootName,
                                           DocumentType documentType)
    {
        // Searches only descendants of this element, not the whole owning document.
        NodeList nl = source.getElementsByTagName(name);
        int length = nl.getLength();
        if (length == 0) 
            return null;

        NodeList ncl = nl.item(0).getChildNodes();
        int i = 0;
        Node child;
        while ((child = ncl.item(i++)) != null && child.getNodeType() != Node.ELEMENT_NODE);
        if (child == null)
            return null;
        
        Document result = source.getOwnerDocument().getImplementation().
            createDocument(null, rootName, documentType);
        Node resultChild = result.importNode(child, true);

        // Unlike the Document variant, this comparison is case-sensitive.
        if (rootName.equals(resultChild.getNodeName()))
        {
            result.replaceChild(resultChild, result.getDocumentElement());
        }
        else
        {
            result.getDocumentElement().appendChild(resultChild);
        }

        return result;
    }

    public static Element getFirstChildElement(Element source)
    {
        NodeList nl = source.getChildNodes();
        int i = 0;
        Node node;
        while ((node = nl.item(i++)) != null && node.getNodeType() != Node.ELEMENT_NODE);
        // Yields null when the element has no element children.
        return (Element)node;
    }

    public static Element getNamedChildElement(Element source, String name)
    {
        // getElementsByTagName matches descendants at any depth, so the result may be a
        // grandchild, not only a direct child.
        NodeList nl = source.getElementsByTagName(name);
        return (nl.getLength() == 0)? null : (Element)nl.item(0);
    }

    /**
     * parentNames run from outermost ancestor to the child itself. For a chain a/b/c, both
     * {"a","b","c"} and {"b","c"} give true, while {"x","a","b","c"} gives false once the walk
     * reaches the document node before all names are used.
     */
    public static boolean checkParent(Element child, String[] parentNames)
    {
        Element element = child;
        for (int i = parentNames.length-1; i >=0 ; i--)
        {
            if (! element.getTagName().equals(parentNames[i]))
                return false;
            Node parent = element.getParentNode();
            if (!(parent instanceof Element))
                return i == 0;
            element = (Element)parent;
        }
        return true;
    }    

    private DOMUtil() {}
}
