/*
 * Walks the groups in order: for each group its ingress lists and then its egress lists, for each
 * list its rules, and for each rule its actions. It builds nested elements through the
 * CliXMLHelper. A helper that is passed in is reused, so several calls can add groups to one
 * document. Only a new helper gets the root name and the sdx namespace attribute.
 */
package net.jalnero.smgt.policy.om;

import java.util.Iterator;
import java.util.Map;

import net.jalnero.smgt.lib.util.CliXMLHelper;

import org.w3c.dom.Element;

/**
 * Renders policy groups as CLI XML: a policy-group element per group with its name, DN and
 * policy lists, each list with its rules and their actions.
 */
public class PoliciesXML {

    /** A new document has the top element given; an existing one receives the groups under its root. */
    public static CliXMLHelper toXML(Policies policies, String topElementName, CliXMLHelper xh) {
        if (xh == null) {
            xh = new CliXMLHelper();
            // A null name falls back to "policies".
            xh.setRoot(topElementName == null ? "policies" : topElementName);
            xh.getRoot().setAttribute("xmlns:sdx", CliXMLHelper.SDX_NAMESPACE_URI);
        }
        Element root = xh.getRoot();
        for (Iterator it = policies.getPolicyGroups().iterator(); it.hasNext();) {
            PolicyGroup g = (PolicyGroup) it.next();
            Element ge = xh.createElementNS("policy-group");
            ge.appendChild(xh.createElement("name", g.getId()));
            ge.appendChild(xh.createElement("dn", g.getAbsoluteId()));
            // Egress lists follow ingress lists in the output; each list's direction element tells
            // them apart.
            appendLists(xh, ge, g.getIngressPolicyLists().iterator());
            appendLists(xh, ge, g.getEgressPolicyLists().iterator());
            // The group element is attached only after all its children are built.
            root.appendChild(ge);
        }
        return xh;
    }

    private static void appendLists(CliXMLHelper xh, Element ge, Iterator lists) {
        while (lists.hasNext()) {
            PolicyList l = (PolicyList) lists.next();
            Element le = xh.createElementNS("policy-list");
            le.appendChild(xh.createElement("name", l.getId()));
            le.appendChild(xh.createElement("direction", l.getDirection()));
            for (Iterator r = l.rulesIt(); r.hasNext();) {
                PolicyRule rule = (PolicyRule) r.next();
                Element re = xh.createElementNS("policy-rule");
                re.appendChild(xh.createElement("name", rule.getId()));
                re.appendChild(xh.createElement("precedence", Integer.toString(rule.getPrecedence())));
                // The classifier element is left out when there is none, while the other elements
                // are always written.
                if (rule.getClassifier() != null)
                    re.appendChild(xh.createElement("classifier", rule.getClassifier()));
                for (Iterator a = rule.getActions().iterator(); a.hasNext();) {
                    PolicyAction action = (PolicyAction) a.next();
                    Element ae = xh.createElementNS("policy-action");
                    ae.appendChild(xh.createElement("type", action.getType()));
                    // One setting element per entry, in the map's order, as "key=value" text; e.g.
                    // rate → 100 gives "rate=100".
                    for (Iterator s = action.getSettings().entrySet().iterator(); s.hasNext();) {
                        Map.Entry e = (Map.Entry) s.next();
                        ae.appendChild(xh.createElement("setting", e.getKey() + "=" + e.getValue()));
                    }
                    re.appendChild(ae);
                }
                le.appendChild(re);
            }
            ge.appendChild(le);
        }
    }

    private PoliciesXML() {
    }
}
