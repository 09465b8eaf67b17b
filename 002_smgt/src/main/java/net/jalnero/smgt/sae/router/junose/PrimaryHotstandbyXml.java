/*
 * Builds XML describing the primary side of a hot-standby pair from a RouterConnection. A
 * "primary-hotstandby-info" element holds the secondary's address, replicator details, secondary
 * state and connection time, and each child is written only when its value is non-null. As with
 * the other hot-standby builders, toXml either serializes a fresh document or extends a helper the
 * caller passes in.
 */
package net.jalnero.smgt.sae.router.junose;

import net.jalnero.smgt.lib.util.CliXMLHelper;

import org.w3c.dom.Element;

public class PrimaryHotstandbyXml {
    /**
     * This method returns the primary hot-standby info as an XML-String.
     *
     * @return
     *        returns XML-String
     */
    public static String toXml(RouterConnection role, String sdxText) {
        CliXMLHelper helper = new CliXMLHelper();
        buildElement(role, helper, null, sdxText);
        return helper.toXML();
    }

    public static CliXMLHelper toXml(RouterConnection role, String sdxText, CliXMLHelper helper) {
        // A null helper means a standalone document whose root carries the sdx namespace. A
        // non-null helper nests this element under that helper's current root instead.
        if (helper == null) {
            helper = new CliXMLHelper();
            buildElement(role, helper, null, sdxText);
        } else {
            buildElement(role, helper, helper.getRoot(), sdxText);
        }
        return helper;
    }


    /**
     * build Element from the primary hot-standby data
     *
     *
     *@return Element
     */
    public static Element buildElement(RouterConnection role, CliXMLHelper helper, Element parent, String sdxText) {
    	Object            e = null;
        Element           root = null;

        // root
        if (parent == null) {
            helper.setRoot("primary-hotstandby-info");
            root = helper.getRoot();

            root.setAttribute("xmlns:sdx", "http://xml.jalnero.net/sdx");
            if (sdxText != null) {
                root.setAttribute("sdx:style", sdxText);
            }
        } else {
            root = helper.createElementNS("primary-hotstandby-info");
            parent.appendChild(root);
        }
        // The values from getAddress, getName and getDate become the secondary-address,
        // secondary-state and connection-time text through toString.
        if (role.getAddress() != null) {
            root.appendChild(helper.createElement("secondary-address", role.getAddress().toString()));
        }

        Replicator rep = role.getDriver();
        // Replicator details are appended only when the driver is present; ReplicatorXml builds
        // them under this root.
        if (rep != null && rep instanceof Replicator) {
        	root.appendChild(ReplicatorXml.appendReplicator(role.getDriver(), helper, root, sdxText));
        }

        if (role.getName() != null) {
            root.appendChild(helper.createElement("secondary-state", role.getName().toString()));
        }
        if (role.getDate() != null) {
            root.appendChild(helper.createElement("connection-time", role.getDate().toString()));
        }
        return root;
    }
}
