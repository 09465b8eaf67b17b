/*
 * Builds XML describing the hot-standby role of an SAE. The report is wrapped in a
 * "hotstandby-info" element, which holds a secondary or primary block chosen from the type of the
 * opposite role, plus the role label. The String form of toXml fills a fresh helper and serializes
 * it. The helper form returns the helper so callers can add more before serializing.
 */
package net.jalnero.smgt.sae.router.junose;

import net.jalnero.smgt.lib.util.CliXMLHelper;

import org.w3c.dom.Element;

public class HotstandbyXml {
    /**
     * This method returns the hot-standby info as an XML-String.
     *
     * @return
     *        returns XML-String
     */
    public static String toXml(SaeRole sess, String sdxText) {
        CliXMLHelper helper = new CliXMLHelper();
        buildElement(sess, helper, null, sdxText);
        return helper.toXML();
    }

    public static CliXMLHelper toXml(SaeRole sess, String sdxText, CliXMLHelper helper) {
        // With no helper, a new one takes this element as its document root, carrying the sdx
        // namespace and optional style. Otherwise the element nests under the given helper's
        // existing root, so several reports can share one document.
        if (helper == null) {
            helper = new CliXMLHelper();
            buildElement(sess, helper, null, sdxText);
        } else {
            buildElement(sess, helper, helper.getRoot(), sdxText);
        }
        return helper;
    }


    /**
     * build Element from the hot-standby data
     *
     *
     *@return Element
     */
    public static Element buildElement(SaeRole sess, CliXMLHelper helper, Element parent, String sdxText) {
    	Object            e = null;
        Element           root = null;

        // root
        if (parent == null) {
            helper.setRoot("hotstandby-info");
            root = helper.getRoot();

            root.setAttribute("xmlns:sdx", "http://xml.jalnero.net/sdx");
            if (sdxText != null) {
                root.setAttribute("sdx:style", sdxText);
            }
        } else {
            root = helper.createElementNS("hotstandby-info");
            parent.appendChild(root);
        }
        // The opposite role picks the detail block. A StandbySaeJob adds secondary hot-standby
        // data and a RouterConnection adds primary data. A null opposite, or any other type, adds
        // no block.
        SaeRole opp = sess.getOpposite();
        if (opp != null && opp instanceof StandbySaeJob) {
            root.appendChild(SecondaryHotStandbyXml.buildXml((StandbySaeJob) sess.getOpposite(), helper, root, sdxText));
        }

        opp = sess.getOpposite();
        if (opp != null && opp instanceof RouterConnection) {
            root.appendChild(PrimaryHotstandbyXml.buildElement((RouterConnection) sess.getOpposite(), helper, root, sdxText));
        }

        // The role element is written only when a label exists, and its text is the label's
        // toString.
        if (sess.getLabel() != null) {
        	root.appendChild(helper.createElement("role", sess.getLabel().toString()));
        }
        return root;
    }
}
