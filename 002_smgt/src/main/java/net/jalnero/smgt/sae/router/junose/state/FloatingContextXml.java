package net.jalnero.smgt.sae.router.junose.state;

import net.jalnero.smgt.lib.util.CliXMLHelper;
import net.jalnero.smgt.sae.session.SessionFactory;
import net.jalnero.smgt.sae.session.SessionFactoryXmlWriter;

import org.w3c.dom.Element;

/**
 * Utility class for creating XML output of the floating context.
 * 
 */
public class FloatingContextXml {

    /**
     * Produce XML representation of the floating context. The result is
     * returned as a string.
     * 
     * @param fc
     *            floating context
     * @param style
     *            style requested
     * @return XML string
     */
    public static String toXml(FloatingContext fc, String style) {
        // Always builds a new helper with floating-context as its root.
        CliXMLHelper xmlHelper = new CliXMLHelper();
        appendXml(fc, xmlHelper, null, style);
        return xmlHelper.toXML();
    }

    /**
     * Produce XML representation of the floating context. If xh is null, a new
     * helper is instantiated. Otherwise, the xml is appended to the root of the
     * passed helper as a child element with name "floating-context". The xml
     * helper used is returned.
     * 
     * @param fc
     *            floating context
     * @param style
     *            style requested
     * @param xh
     *            XML helper object, may be null
     * 
     * @return XML helper object used
     */
    public static CliXMLHelper toXmlWithHelper(FloatingContext fc, String style, CliXMLHelper xh) {
        // A null helper gets floating-context as its root. Otherwise the element goes under the
        // existing root, which must already be set.
        if (xh == null) {
            xh = new CliXMLHelper();
            appendXml(fc, xh, null, style);
        } else {
            Element elem = xh.getRoot();
            appendXml(fc, xh, elem, style);
        }
        return xh;
    }

    /**
     * Appends the XML representation of the floating context as a
     * "floating-context" element to the provided parent element. If the parent
     * is null, the element becomes the root of the helper.
     * 
     * @param fc
     *            floating context
     * @param xh
     *            XML Helper object used to generate XML content
     * @param parent
     *            Parent XML element, may be null
     * @param style
     *            XML style value
     * @return the "floating-context" element
     */
    public static Element appendXml(FloatingContext fc, CliXMLHelper xh, Element parent, String style) {
        Element root = null;
        if (parent == null) {
            xh.setRoot("floating-context");
            root = xh.getRoot();
            // The namespace and style attributes are set only when this element is the document
            // root.
            root.setAttribute("xmlns:sdx", "http://xml.vendor.example/sdx");
            if (style != null) {
                root.setAttribute("sdx:style", style);
            }
        } else {
            // As a child, the element carries no style attribute.
            root = xh.createElementNS("floating-context");
            parent.appendChild(root);
        }

        // Uses the same monitor as handleStop's factory assignment, getStatistics and
        // flushSessions.
        synchronized (fc) {
            Element e = xh.createElement("total-num-provisioning-objects-to-collect", Integer.toString(fc
                    .getTotalToCollect()));
            root.appendChild(e);

            SessionFactory sessionFactory = fc.getSessionFactory();
            // The session factory element appears only once handleStop has created the factory.
            if ((sessionFactory != null)
                    && (sessionFactory instanceof SessionFactory)) {
                e = SessionFactoryXmlWriter.writeElement(fc.getSessionFactory(), xh, root, style);
                root.appendChild(e);
            }

            int pendingObjectsLeftToCollect = fc.getPendingCount();

            e = xh.createElement("num-provisioning-objects-left-to-collect", Integer
                    .toString(pendingObjectsLeftToCollect));
            root.appendChild(e);
        }

        return root;
    }

}
