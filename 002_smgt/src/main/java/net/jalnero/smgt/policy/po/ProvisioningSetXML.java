/*
 * Builds a provisioning-set element from a set's group name, type and version. For the detail
 * style it also adds a key and value element for each entry of getElements, in the map's iteration
 * order. The element is returned to the caller.
 */
package net.jalnero.smgt.policy.po;

import java.util.Iterator;
import java.util.Map;

import net.jalnero.smgt.lib.util.CliXMLHelper;

import org.w3c.dom.Element;

/**
 * Renders a provisioning set for the CLI: a "provisioning-set" element with its policy
 * group, type and version, and in detail style one "element" per object (key and value).
 */
public class ProvisioningSetXML {

    private ProvisioningSetXML() {
    }

    public static Element toXML(ProvisioningSet set, CliXMLHelper helper, Element parent, String style) {
        Element root = helper.createElementNS("provisioning-set");
        append(root, helper.createElement("policy-group", set.getPolicyGroupName()));
        append(root, helper.createElement("type", set.getType()));
        append(root, helper.createElement("version", String.valueOf(set.getVersion())));
        // Only the exact style detail adds elements; any other or null style gives the summary.
        if ("detail".equals(style)) {
            Map elements = set.getElements();
            if (elements != null) {
                for (Iterator it = elements.entrySet().iterator(); it.hasNext();) {
                    Map.Entry e = (Map.Entry) it.next();
                    Element element = helper.createElement("element");
                    append(element, helper.createElement("key", e.getKey()));
                    append(element, helper.createElement("value", e.getValue()));
                    root.appendChild(element);
                }
            }
        }
        return root;
    }

    private static void append(Element parent, Element child) {
        // Children the helper returns as null are left out.
        if (child != null)
            parent.appendChild(child);
    }
}
