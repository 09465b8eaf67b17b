/*
 * Turns the rules of a policy group into XDR rule objects for the ingress and egress roles, and
 * puts the classifier lists and rate-limit profiles those rules refer to in the shared role.
 * getProvisioningSet runs translate over the ingress lists first and then the egress lists.
 * translate asks rule for one XDR object per action and gets each object's provisioning id from
 * the context. rule and classifier place their shared objects through shared, which skips an
 * object equal to one already in the set, so rules with the same classifier text or profile refer
 * to one shared entry.
 */
package net.jalnero.smgt.policy.translate;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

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
import net.jalnero.smgt.policy.po.xdr.XDRProvisioningObject;
import net.jalnero.smgt.policy.po.xdr.XDRProvisioningSet;
import net.jalnero.smgt.policy.po.xdr.XDRRole;
import net.jalnero.smgt.sae.xdr.ClassifierListObject;
import net.jalnero.smgt.sae.xdr.RateLimitProfileObject;
import net.jalnero.smgt.sae.xdr.RuleFilter;
import net.jalnero.smgt.sae.xdr.RuleForward;
import net.jalnero.smgt.sae.xdr.RuleMarking;
import net.jalnero.smgt.sae.xdr.RuleNat;
import net.jalnero.smgt.sae.xdr.RuleNextHop;
import net.jalnero.smgt.sae.xdr.RuleNextInterface;
import net.jalnero.smgt.sae.xdr.RuleRateLimit;
import net.jalnero.smgt.sae.xdr.RuleTrafficClass;
import net.jalnero.smgt.sae.xdr.XDRObject;

/**
 * Translates a policy group for a JUNOSe router provisioned with XDR objects. Every action of the
 * group's rules becomes one rule object, in the ingress role for the ingress lists and the egress
 * role for the egress lists, counted for accounting when its "accounting" setting is true. The
 * action's type names the rule: filter, forward, next-hop ("next-hop", an IPv4 address),
 * next-interface ("interface", "next-hop"), mark ("tos", "tos-mask"), nat ("address"),
 * traffic-class ("traffic-class") and rate-limit, whose rate-limit profile (committed-rate,
 * committed-burst, peak-rate, peak-burst, excess-burst, committed-action, conformed-action,
 * exceed-action; named by "profile" or after its rates) goes to the shared role. The rule's
 * classifier, when it has one, becomes a shared classifier list the rule names (its value when it is
 * an expression of the parameters, else its text). Values are computed from the group's parameters.
 */
public class JunoseXdrTranslator implements RootTranslator {

    /**
     * The three roles below share this processor class name and differ only in their name and
     * their two boolean arguments.
     */
    static final String PROCESSOR = "net.jalnero.smgt.sae.router.junose.state.XDRReferencedProcessor";
    public static final XDRRole INGRESS = new XDRRole("ingress", true, false, PROCESSOR);
    public static final XDRRole EGRESS = new XDRRole("egress", false, false, PROCESSOR);
    public static final XDRRole SHARED = new XDRRole("shared", false, true, PROCESSOR);

    /**
     * The capabilities are not consulted: every interface gets the shared, ingress and egress
     * roles, in that order.
     */
    public List getPlacementDescriptors(InterfaceCapabilities capabilities) {
        return Arrays.asList(new XDRRole[] {SHARED, INGRESS, EGRESS});
    }

    public ProvisioningSet getProvisioningSet(PolicyGroup group, Map parameters, RouterInfo router,
                                              ProvisioningContext context, boolean interfaceSet) throws SMCException {
        // The router and interfaceSet arguments are not used. Ingress lists are translated before
        // egress ones, so a shared object that both directions use gets its provisioning id while
        // the ingress rules are translated.
        XDRProvisioningSet set = new XDRProvisioningSet(group.getAbsoluteId());
        translate(set, group.getIngressPolicyLists(), INGRESS, parameters, context);
        translate(set, group.getEgressPolicyLists(), EGRESS, parameters, context);
        return set;
    }

    private static void translate(XDRProvisioningSet set, List lists, XDRRole role, Map parameters,
                                  ProvisioningContext context) throws SMCException {
        for (Iterator li = lists.iterator(); li.hasNext();) {
            for (Iterator ri = ((PolicyList) li.next()).rulesIt(); ri.hasNext();) {
                PolicyRule rule = (PolicyRule) ri.next();
                // The classifier list is built on the rule's first action and its name is reused
                // by the later actions. A rule without actions adds no list, and a rule without a
                // classifier leaves the name null.
                String classifier = null;
                for (Iterator ai = rule.getActions().iterator(); ai.hasNext();) {
                    PolicyAction action = (PolicyAction) ai.next();
                    if (classifier == null && rule.getClassifier() != null)
                        classifier = classifier(set, rule, parameters, context);
                    // Each action yields its own rule object, and all of a rule's actions name the
                    // same classifier list.
                    XDRProvisioningObject po = new XDRProvisioningObject(rule(set, action, classifier, parameters, context));
                    ProvisioningDescriptor d = context.getProvisioningId(role, po);
                    // An absent accounting setting makes equalsIgnoreCase false, so the object is
                    // not counted; "TRUE" in any case counts it.
                    set.add(role, d.provId, po, "true".equalsIgnoreCase(value(action, "accounting", parameters)));
                }
            }
        }
    }

    /**
     * Action types match exactly and case-sensitively. Traffic-class is the only type whose rule
     * does not take the classifier list name.
     */
    private static XDRObject rule(XDRProvisioningSet set, PolicyAction action, String cl, Map parameters,
                                  ProvisioningContext context) throws SMCException {
        String type = action.getType();
        if ("filter".equals(type)) {
            RuleFilter r = new RuleFilter();
            r.classifierListName = cl;
            return r;
        } else if ("forward".equals(type)) {
            RuleForward r = new RuleForward();
            r.classifierListName = cl;
            return r;
        } else if ("next-hop".equals(type)) {
            RuleNextHop r = new RuleNextHop();
            r.classifierListName = cl;
            r.nextHop = address(action, "next-hop", parameters);
            return r;
        } else if ("next-interface".equals(type)) {
            RuleNextInterface r = new RuleNextInterface();
            r.classifierListName = cl;
            r.interfaceName = value(action, "interface", parameters);
            r.nextHop = address(action, "next-hop", parameters);
            return r;
        } else if ("mark".equals(type)) {
            RuleMarking r = new RuleMarking();
            r.classifierListName = cl;
            r.tosByte = (int) JunoseTranslator.number(action, "tos", parameters);
            r.tosMask = (int) JunoseTranslator.number(action, "tos-mask", parameters);
            return r;
        } else if ("nat".equals(type)) {
            RuleNat r = new RuleNat();
            r.classifierListName = cl;
            r.natAddress = address(action, "address", parameters);
            return r;
        } else if ("traffic-class".equals(type)) {
            RuleTrafficClass r = new RuleTrafficClass();
            r.trafficClassName = value(action, "traffic-class", parameters);
            return r;
        } else if ("rate-limit".equals(type)) {
            RateLimitProfileObject p = new RateLimitProfileObject();
            p.committedRate = (int) JunoseTranslator.number(action, "committed-rate", parameters);
            p.committedBurst = (int) JunoseTranslator.number(action, "committed-burst", parameters);
            p.peakRate = (int) JunoseTranslator.number(action, "peak-rate", parameters);
            p.peakBurst = (int) JunoseTranslator.number(action, "peak-burst", parameters);
            p.excessBurst = (int) JunoseTranslator.number(action, "excess-burst", parameters);
            p.committedAction = (int) JunoseTranslator.number(action, "committed-action", parameters);
            p.conformedAction = (int) JunoseTranslator.number(action, "conformed-action", parameters);
            p.exceedAction = (int) JunoseTranslator.number(action, "exceed-action", parameters);
            String name = value(action, "profile", parameters);
            // Without a profile setting the name comes from the four rates: committed-rate 1000,
            // committed-burst 8000, peak-rate 2000 and peak-burst 16000 give
            // "rl-1000-8000-2000-16000". Excess burst and the three actions are not part of the
            // name.
            p.name = name != null ? name : "rl-" + p.committedRate + '-' + p.committedBurst + '-' + p.peakRate + '-' + p.peakBurst;
            // The profile goes into the shared role before the rule is returned, and the rule
            // refers to it only by name.
            shared(set, p, context);
            RuleRateLimit r = new RuleRateLimit();
            r.classifierListName = cl;
            r.rateLimitName = p.name;
            return r;
        }
        // A null or unknown type fails every comparison above and ends here.
        throw new SMCException((short) 0, "No JUNOSe XDR rule for action type " + type + " of " + action.getAbsoluteId());
    }

    /**
     * The rule's classifier as a shared classifier list; answers its name. A classifier that is no
     * expression of the group's parameters is taken as plain text.
     */
    private static String classifier(XDRProvisioningSet set, PolicyRule rule, Map parameters,
                                     ProvisioningContext context) {
        String text = rule.getClassifier();
        try {
            // When no parameters are given, the expression is evaluated against an empty map.
            text = ExprNode.evaluate(text, parameters == null ? Collections.EMPTY_MAP : parameters);
        } catch (SubstitutionFormatException plain) {
            // a plain text classifier
        }
        ClassifierListObject cl = new ClassifierListObject();
        // Encoded as US-ASCII, so characters outside ASCII become the charset's replacement byte
        // '?'.
        cl.classifiers = text.getBytes(StandardCharsets.US_ASCII);
        // The name is the hex form of the text's String hash, so the same classifier text in
        // several rules gives the same list name.
        cl.name = "cl-" + Integer.toHexString(text.hashCode());
        shared(set, cl, context);
        return cl.name;
    }

    /**
     * The scan is linear over the shared role and compares objects with
     * XDRProvisioningObject.equals. A provisioning id is requested from the context only for a new
     * object, and shared objects are never counted for accounting.
     */
    private static void shared(XDRProvisioningSet set, XDRObject xdr, ProvisioningContext context) {
        XDRProvisioningObject po = new XDRProvisioningObject(xdr);
        for (Iterator it = set.getProvisioningObjectsforRole(SHARED).iterator(); it.hasNext();)
            if (((XDRProvisioningSet.XDRProvisioningPair) it.next()).getObject().equals(po))
                return;
        set.add(SHARED, context.getProvisioningId(SHARED, po).provId, po, false);
    }

    /**
     * address treats a null result as an absent setting.
     */
    private static String value(PolicyAction action, String name, Map parameters) throws SMCException {
        return JunoseTranslator.value(action, name, parameters);
    }

    /** An IPv4 address setting as the XDR int (network order), 0 when absent. */
    private static int address(PolicyAction action, String name, Map parameters) throws SMCException {
        String v = value(action, name, parameters);
        // An absent setting gives 0 rather than an error, so a next-hop or nat rule without its
        // address carries 0.
        if (v == null)
            return 0;
        // Surrounding whitespace is trimmed before the value is split on dots, and any count of
        // parts other than four is rejected.
        String[] b = v.trim().split("\\.");
        try {
            if (b.length != 4)
                throw new NumberFormatException(v);
            int a = 0;
            for (int i = 0; i < 4; i++) {
                int octet = Integer.parseInt(b[i]);
                if (octet < 0 || octet > 255)
                    throw new NumberFormatException(v);
                a = a << 8 | octet;
            }
            return a;
        } catch (NumberFormatException x) {
            // A wrong part count and a non-numeric or out-of-range octet both surface as this one
            // SMCException, which names the setting, its value and the action.
            throw new SMCException((short) 0, "Not an IPv4 address: " + name + "=" + v + " in " + action.getAbsoluteId());
        }
    }
}
