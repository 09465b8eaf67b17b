/*
 * getProvisioningSet runs translate twice: first the ingress lists under IN_FILTER, then the
 * egress lists under OUT_FILTER, passing one parameter map that is never null. For each rule,
 * translate builds a fresh DOM document and turns the actions into a then element. It adds a from
 * element built by conditions from the classifier and stores the term as a provisioning object
 * named from its context id. value and evaluate compute settings and classifier values and turn
 * expression errors into SMCException; add writes one element holding a value as text. Scheduler
 * maps skip the term and go straight into the set under SCHEDULER_MAP.
 */
package net.jalnero.smgt.policy.translate;

import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import net.jalnero.smgt.exception.SMCException;
import net.jalnero.smgt.lib.subst.SubstitutionFormatException;
import net.jalnero.smgt.lib.subst.impl.ExprNode;
import net.jalnero.smgt.policy.meta.InterfaceCapabilities;
import net.jalnero.smgt.policy.meta.RouterInfo;
import net.jalnero.smgt.policy.om.PolicyAction;
import net.jalnero.smgt.policy.om.PolicyGroup;
import net.jalnero.smgt.policy.om.PolicyList;
import net.jalnero.smgt.policy.om.PolicyRule;
import net.jalnero.smgt.policy.po.ProvisioningContext;
import net.jalnero.smgt.policy.po.ProvisioningDescriptor;
import net.jalnero.smgt.policy.po.ProvisioningSet;
import net.jalnero.smgt.policy.po.junos.JPOFactory;
import net.jalnero.smgt.policy.po.junos.JunosProvisioningObject;
import net.jalnero.smgt.policy.po.junos.JunosProvisioningSet;
import net.jalnero.smgt.policy.po.junos.Role;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Translates a policy group for a JUNOS router into configuration: every rule of the group's
 * ingress lists becomes a term of the interface's input filter (role inFilter), every rule of its
 * egress lists a term of its output filter (outFilter), its precedence the term's weight. The
 * rule's classifier, "condition=value" pairs separated by ';', gives the term's match conditions
 * ("from"; an address condition holds its value as a name). Its actions give what the term does
 * ("then"): "filter" (setting "action": accept, discard or reject; default accept), "policer"
 * (setting "policer": a policer configured on the router), "forwarding-class" (setting
 * "forwarding-class"). A "scheduler-map" action (setting "scheduler-map", a scheduler map
 * configured on the router) is attached to the interface's class of service (role schedulerMap).
 * Values are expressions computed from the group's parameters. A term is named after the id the
 * driver assigns it.
 */
public class JunosTranslator implements RootTranslator {

    /**
     * Class names of the state processors, handed to the roles as strings.
     */
    static final String FILTER_PROCESSOR = "net.jalnero.smgt.sae.router.junos.state.EmbeddedPrecedenceProcessor";
    static final String ATTACHMENT_PROCESSOR = "net.jalnero.smgt.sae.router.junos.state.InterfaceAttachmentProcessor";

    /**
     * Both filter roles share the term element, the firewall|filter path and FILTER_PROCESSOR;
     * they differ in their attachment path and in which of the two boolean flags after it is set.
     */
    public static final Role IN_FILTER = new Role("inFilter", "term", "firewall|filter",
        Collections.singletonList("family|inet|filter|input"), true, false, false, false, FILTER_PROCESSOR);
    public static final Role OUT_FILTER = new Role("outFilter", "term", "firewall|filter",
        Collections.singletonList("family|inet|filter|output"), false, true, false, false, FILTER_PROCESSOR);
    /**
     * No element name, unlike the filter roles; its objects come from JPOFactory.fromText rather
     * than from a built term.
     */
    public static final Role SCHEDULER_MAP = new Role("schedulerMap", null, "class-of-service|interfaces",
        Collections.singletonList("scheduler-map"), false, true, false, false, ATTACHMENT_PROCESSOR);

    /**
     * The verdicts a filter action may produce; any other value, after trimming, is rejected.
     */
    static final List FILTER_ACTIONS = Arrays.asList(new String[] { "accept", "discard", "reject" });

    /**
     * Returned in this order on each call; capabilities are not consulted.
     */
    public List getPlacementDescriptors(InterfaceCapabilities capabilities) {
        return Arrays.asList(new Role[] { IN_FILTER, OUT_FILTER, SCHEDULER_MAP });
    }

    public ProvisioningSet getProvisioningSet(PolicyGroup group, Map parameters, RouterInfo router,
                                              ProvisioningContext context, boolean interfaceSet) throws SMCException {
        JunosProvisioningSet set = new JunosProvisioningSet(group.getAbsoluteId());
        // Normalised once, so both sides and every expression see an empty map instead of null.
        Map values = parameters == null ? Collections.EMPTY_MAP : parameters;
        translate(set, group.getIngressPolicyLists(), IN_FILTER, values, context);
        translate(set, group.getEgressPolicyLists(), OUT_FILTER, values, context);
        return set;
    }

    private static void translate(JunosProvisioningSet set, List lists, Role role, Map parameters,
                                  ProvisioningContext context) throws SMCException {
        for (Iterator li = lists.iterator(); li.hasNext();) {
            for (Iterator ri = ((PolicyList) li.next()).rulesIt(); ri.hasNext();) {
                PolicyRule rule = (PolicyRule) ri.next();
                // Each rule gets its own document, so one term's elements are never shared with
                // another rule's term.
                Document doc = newDocument();
                Element term = doc.createElement("term");
                Element then = doc.createElement("then");
                for (Iterator ai = rule.getActions().iterator(); ai.hasNext();) {
                    PolicyAction action = (PolicyAction) ai.next();
                    String type = action.getType();
                    if ("scheduler-map".equals(type)) {
                        // A scheduler map adds nothing to the term; it becomes its own object in
                        // the set, even if the rule then yields no term.
                        JunosProvisioningObject map = JPOFactory.getInstance().fromText(SCHEDULER_MAP,
                            value(action, "scheduler-map", parameters, true));
                        set.add(SCHEDULER_MAP, context.getProvisioningId(SCHEDULER_MAP, map).provId, map);
                    } else if ("filter".equals(type)) {
                        // Optional: a missing action setting gives null and the default accept; a
                        // present value is trimmed before the check, so " discard " passes.
                        String verdict = value(action, "action", parameters, false);
                        verdict = verdict == null ? "accept" : verdict.trim();
                        // Example: an evaluated value drop is not in FILTER_ACTIONS, so
                        // translation of the whole group ends with SMCException.
                        if (!FILTER_ACTIONS.contains(verdict))
                            throw new SMCException((short) 0, "No filter action " + verdict + " in " + action.getAbsoluteId());
                        then.appendChild(doc.createElement(verdict));
                    } else if ("policer".equals(type) || "forwarding-class".equals(type)) {
                        // The setting has the same name as the action type: a policer action reads
                        // setting policer and writes then/policer with its value as text.
                        add(then, type, value(action, type, parameters, true), false);
                    } else {
                        throw new SMCException((short) 0, "No JUNOS configuration for action " + type + " of " + action.getAbsoluteId());
                    }
                }
                // A rule with no actions, or with only scheduler-map actions, gives no term, and
                // its classifier is then never parsed.
                if (!then.hasChildNodes())
                    continue;
                // from is placed before then inside the term; a null classifier gives a term
                // without a from element.
                if (rule.getClassifier() != null)
                    term.appendChild(conditions(doc, rule, parameters));
                term.appendChild(then);
                // The name is null here and set from the id below, because the context hands out
                // the id only once the object exists.
                JunosProvisioningObject po = new JunosProvisioningObject(null, "term", rule.getPrecedence(), term);
                ProvisioningDescriptor d = context.getProvisioningId(role, po);
                po.setName(d.provId.getInstanceId());
                set.add(role, d.provId, po);
            }
        }
    }

    /** The term's match conditions from the rule's classifier. */
    private static Element conditions(Document doc, PolicyRule rule, Map parameters) throws SMCException {
        Element from = doc.createElement("from");
        // StringTokenizer drops empty fields between consecutive semicolons, and a blank field
        // that trims to empty is skipped below. Example: "source-address=a; protocol=b" gives a
        // from element holding source-address/name with the value of a and protocol with the value
        // of b.
        for (StringTokenizer st = new StringTokenizer(rule.getClassifier(), ";"); st.hasMoreTokens();) {
            String pair = st.nextToken().trim();
            int eq = pair.indexOf('=');
            if (pair.length() == 0)
                continue;
            // eq is -1 when there is no '=' and 0 when nothing comes before it; both are errors.
            // The value is everything after the first '=', so it may itself contain '='.
            if (eq <= 0)
                throw new SMCException((short) 0, "Not a condition=value pair: " + pair + " in " + rule.getAbsoluteId());
            String condition = pair.substring(0, eq).trim();
            // Only conditions whose name ends in address, such as destination-address, wrap their
            // value in a name element.
            add(from, condition, evaluate(rule.getAbsoluteId(), condition, pair.substring(eq + 1), parameters),
                condition.endsWith("address"));
        }
        return from;
    }

    /**
     * With asName the text goes into a name child: add(from, "source-address", v, true) writes
     * source-address/name holding v. The value is trimmed, so it must not be null.
     */
    private static void add(Element parent, String tag, String value, boolean asName) {
        Document doc = parent.getOwnerDocument();
        Element e = doc.createElement(tag);
        Element holder = e;
        if (asName) {
            holder = doc.createElement("name");
            e.appendChild(holder);
        }
        holder.appendChild(doc.createTextNode(value.trim()));
        parent.appendChild(e);
    }

    /**
     * Returns null for a missing optional setting and throws for a missing required one; a setting
     * that is present is always evaluated.
     */
    private static String value(PolicyAction action, String name, Map parameters, boolean required) throws SMCException {
        String expr = action.getSetting(name);
        if (expr == null) {
            if (required)
                throw new SMCException((short) 0, "No " + name + " in " + action.getAbsoluteId());
            return null;
        }
        return evaluate(action.getAbsoluteId(), name, expr, parameters);
    }

    /**
     * owner and name only feed the error message; the original exception stays as the cause.
     */
    private static String evaluate(String owner, String name, String expr, Map parameters) throws SMCException {
        try {
            return ExprNode.evaluate(expr, parameters);
        } catch (SubstitutionFormatException x) {
            throw new SMCException((short) 0, "Cannot compute " + name + " of " + owner + ": " + x.getMessage(), x);
        }
    }

    private static Document newDocument() throws SMCException {
        try {
            // A new factory and builder for every rule; a configuration failure becomes
            // SMCException.
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        } catch (ParserConfigurationException x) {
            throw new SMCException((short) 0, "Cannot build configuration: " + x, x);
        }
    }
}
