/*
 * getPlacementDescriptors and translate share one static table, RULES, filled once when the class
 * loads, which maps an action type to its rule role and entry class. getProvisioningSet calls
 * translate first for the ingress lists under INGRESS_PL, then for the egress lists under
 * EGRESS_PL. translate creates an entry of the class for each action and lets profile attach a
 * rate-limit profile when the entry is a rate-limit rule. It then asks the context for the rule's
 * id and adds the rule to the set under the side's policy list. value and number evaluate
 * settings, and number turns them into longs.
 */
package net.jalnero.smgt.policy.translate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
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
import net.jalnero.smgt.policy.po.junose.JunoseProvisioningSet;
import net.jalnero.smgt.policy.po.junose.JunoseRole;
import net.jalnero.smgt.policy.po.junose.SingleProvisioningObject;
import net.jalnero.smgt.sae.copspr.ber.BaseEntry;
import net.jalnero.smgt.sae.copspr.ber.COPS_PR_SPPI_TC.Prid;
import net.jalnero.smgt.sae.copspr.ber.JUNOSe_IP_PIB.JunoseIpAttachmentPoint;
import net.jalnero.smgt.sae.copspr.ber.JUNOSe_IP_PIB.JunoseIpPolicyListEntry;
import net.jalnero.smgt.sae.copspr.ber.JUNOSe_IP_PIB.JunoseIpPolicyRateLimitProfileEntry;
import net.jalnero.smgt.sae.copspr.ber.JUNOSe_IP_PIB.JunoseIpPolicyRuleColorEntry;
import net.jalnero.smgt.sae.copspr.ber.JUNOSe_IP_PIB.JunoseIpPolicyRuleExceptionEntry;
import net.jalnero.smgt.sae.copspr.ber.JUNOSe_IP_PIB.JunoseIpPolicyRuleFilterEntry;
import net.jalnero.smgt.sae.copspr.ber.JUNOSe_IP_PIB.JunoseIpPolicyRuleForwardEntry;
import net.jalnero.smgt.sae.copspr.ber.JUNOSe_IP_PIB.JunoseIpPolicyRuleMarkingEntry;
import net.jalnero.smgt.sae.copspr.ber.JUNOSe_IP_PIB.JunoseIpPolicyRuleNextHopEntry;
import net.jalnero.smgt.sae.copspr.ber.JUNOSe_IP_PIB.JunoseIpPolicyRuleNextInterfaceEntry;
import net.jalnero.smgt.sae.copspr.ber.JUNOSe_IP_PIB.JunoseIpPolicyRuleRateLimitEntry;
import net.jalnero.smgt.sae.copspr.ber.JUNOSe_IP_PIB.JunoseIpPolicyRuleTrafficClassEntry;
import net.jalnero.smgt.sae.copspr.ber.JUNOSe_IP_PIB.JunoseIpPolicyRuleUserPacketClassEntry;
import net.jalnero.smgt.sae.copspr.ber.JUNOSe_IP_PIB.JunoseIpRuleSetEntry;

/**
 * Translates a policy group for a JUNOSe router provisioned over COPS-PR (JUNOSe IP PIB).
 * Every action of the group's rules becomes one shared rule entry of the PRC its type names
 * (filter, forward, next-hop, next-interface, mark, traffic-class, user-packet-class, color,
 * exception, rate-limit), whose id the role of that PRC ("rule...") assigns; the set holds the
 * ingress lists' rules under the policy list attached on the ingress side, the egress lists' under
 * the one on the egress side, counted for accounting when the action's "accounting" setting is true. A
 * rate-limit rule refers to a shared rate-limit profile entry made of the settings committed-rate,
 * committed-burst, peak-rate, peak-burst, committed-action, conformed-action and exceed-action (0
 * when absent). Values are computed from the group's parameters.
 */
public class JunoseTranslator implements RootTranslator {

    /**
     * Package prefix joined to simple class names to name each role's state processor.
     */
    static final String STATE = "net.jalnero.smgt.sae.router.junose.state.";

    /**
     * Both policy list roles use the same processor, and EGRESS_PL takes its types from
     * INGRESS_PL.getTypes(), so INGRESS_PL must be initialised first, which its earlier
     * declaration ensures. The two differ in attachment point and in the second flag.
     */
    public static final JunoseRole INGRESS_PL = new JunoseRole("ingressPL", "policyLists",
        STATE + "PolicyListAugmentingProcessor", Arrays.asList(new String[] {JunoseIpPolicyListEntry.oid, JunoseIpRuleSetEntry.oid}),
        new JunoseIpAttachmentPoint(1), true, true, false);
    public static final JunoseRole EGRESS_PL = new JunoseRole("egressPL", "policyLists",
        STATE + "PolicyListAugmentingProcessor", INGRESS_PL.getTypes(), new JunoseIpAttachmentPoint(2), true, false, false);
    public static final JunoseRole RATE_LIMIT_PROFILE = shared("rateLimitProfile", JunoseIpPolicyRateLimitProfileEntry.oid);

    /** Action type to the role of its rule entry, and that entry's class. */
    private static final Map RULES = new LinkedHashMap();

    static {
        // RULES must be declared above this block: static initialisers run in textual order, so a
        // later declaration would leave RULES null here. The LinkedHashMap's insertion order fixes
        // the order of the rule roles in getPlacementDescriptors.
        rule("filter", "ruleFilter", JunoseIpPolicyRuleFilterEntry.class, JunoseIpPolicyRuleFilterEntry.oid);
        rule("forward", "ruleForward", JunoseIpPolicyRuleForwardEntry.class, JunoseIpPolicyRuleForwardEntry.oid);
        rule("next-hop", "ruleNextHop", JunoseIpPolicyRuleNextHopEntry.class, JunoseIpPolicyRuleNextHopEntry.oid);
        rule("next-interface", "ruleNextInterface", JunoseIpPolicyRuleNextInterfaceEntry.class, JunoseIpPolicyRuleNextInterfaceEntry.oid);
        rule("mark", "ruleMarking", JunoseIpPolicyRuleMarkingEntry.class, JunoseIpPolicyRuleMarkingEntry.oid);
        rule("traffic-class", "ruleTrafficClass", JunoseIpPolicyRuleTrafficClassEntry.class, JunoseIpPolicyRuleTrafficClassEntry.oid);
        rule("user-packet-class", "ruleUserPacketClass", JunoseIpPolicyRuleUserPacketClassEntry.class, JunoseIpPolicyRuleUserPacketClassEntry.oid);
        rule("color", "ruleColor", JunoseIpPolicyRuleColorEntry.class, JunoseIpPolicyRuleColorEntry.oid);
        rule("exception", "ruleException", JunoseIpPolicyRuleExceptionEntry.class, JunoseIpPolicyRuleExceptionEntry.oid);
        // rate-limit is the one type that translate treats specially, adding a profile the rule
        // refers to.
        rule("rate-limit", "ruleRateLimit", JunoseIpPolicyRuleRateLimitEntry.class, JunoseIpPolicyRuleRateLimitEntry.oid);
    }

    /**
     * Each shared role has no list name and no attachment point, uses ReferencedProcessor, and
     * sets only the last flag.
     */
    private static JunoseRole shared(String name, String oid) {
        return new JunoseRole(name, null, STATE + "ReferencedProcessor", Collections.singletonList(oid), null, false, false, true);
    }

    /**
     * Each value is a pair: index 0 is the role from shared, index 1 the entry class that
     * translate instantiates. A type added twice replaces its earlier pair but keeps its earlier
     * position.
     */
    private static void rule(String type, String role, Class entry, String oid) {
        RULES.put(type, new Object[] {shared(role, oid), entry});
    }

    public List getPlacementDescriptors(InterfaceCapabilities capabilities) {
        // Order: the profile role, then the rule roles in RULES order, then the two policy list
        // roles; capabilities are not consulted.
        List l = new ArrayList();
        l.add(RATE_LIMIT_PROFILE);
        for (Iterator it = RULES.values().iterator(); it.hasNext();)
            l.add(((Object[]) it.next())[0]);
        l.add(INGRESS_PL);
        l.add(EGRESS_PL);
        return l;
    }

    public ProvisioningSet getProvisioningSet(PolicyGroup group, Map parameters, RouterInfo router,
                                              ProvisioningContext context, boolean interfaceSet) throws SMCException {
        // parameters may be null here; value replaces null with an empty map for each setting.
        JunoseProvisioningSet set = new JunoseProvisioningSet(group.getAbsoluteId());
        translate(set, INGRESS_PL, group.getIngressPolicyLists(), parameters, context);
        translate(set, EGRESS_PL, group.getEgressPolicyLists(), parameters, context);
        return set;
    }

    /**
     * Each action's rule entry gets its id in the role of its PRC; the set holds it under the
     * policy list of the side, whose processor installs and removes the rules it references.
     */
    private static void translate(JunoseProvisioningSet set, JunoseRole side, List lists, Map parameters,
                                  ProvisioningContext context) throws SMCException {
        for (Iterator li = lists.iterator(); li.hasNext();) {
            for (Iterator ri = ((PolicyList) li.next()).rulesIt(); ri.hasNext();) {
                for (Iterator ai = ((PolicyRule) ri.next()).getActions().iterator(); ai.hasNext();) {
                    PolicyAction action = (PolicyAction) ai.next();
                    // A type not in RULES, matched exactly and with case, stops the translation
                    // with SMCException.
                    Object[] r = (Object[]) RULES.get(action.getType());
                    if (r == null)
                        throw new SMCException((short) 0, "No JUNOSe rule for action type " + action.getType() + " of " + action.getAbsoluteId());
                    BaseEntry entry;
                    try {
                        // Each class in RULES is expected to have an accessible no-argument
                        // constructor; a failure is treated as a programming error, not as bad
                        // policy data.
                        entry = (BaseEntry) ((Class) r[1]).getDeclaredConstructor().newInstance();
                    } catch (ReflectiveOperationException e) {
                        throw new AssertionError(e);
                    }
                    // The profile is added before the rule's id is requested, so the object handed
                    // to the context already carries its profile reference.
                    if (entry instanceof JunoseIpPolicyRuleRateLimitEntry)
                        profile(set, (JunoseIpPolicyRuleRateLimitEntry) entry, action, parameters, context);
                    SingleProvisioningObject po = new SingleProvisioningObject(entry);
                    ProvisioningDescriptor d = context.getProvisioningId((JunoseRole) r[0], po);
                    // Accounting is on only for a value equal to true, ignoring case; a missing
                    // setting gives null and so false.
                    set.add(side, d.provId, po, "true".equalsIgnoreCase(value(action, "accounting", parameters)));
                }
            }
        }
    }

    /** Adds the rate-limit profile of the action to the set and refers the rule to it. */
    private static void profile(JunoseProvisioningSet set, JunoseIpPolicyRuleRateLimitEntry rule, PolicyAction action,
                                Map parameters, ProvisioningContext context) throws SMCException {
        // A missing setting gives 0 through number; a value that cannot be parsed stops the
        // translation.
        JunoseIpPolicyRateLimitProfileEntry p = new JunoseIpPolicyRateLimitProfileEntry();
        p.junoseIpPolicyRateLimitProfileCommittedRate.setValue(number(action, "committed-rate", parameters));
        p.junoseIpPolicyRateLimitProfileCommittedBurst.setValue(number(action, "committed-burst", parameters));
        p.junoseIpPolicyRateLimitProfilePeakRate.setValue(number(action, "peak-rate", parameters));
        p.junoseIpPolicyRateLimitProfilePeakBurst.setValue(number(action, "peak-burst", parameters));
        p.junoseIpPolicyRateLimitProfileCommittedAction.setValue(number(action, "committed-action", parameters));
        p.junoseIpPolicyRateLimitProfileConformedAction.setValue(number(action, "conformed-action", parameters));
        p.junoseIpPolicyRateLimitProfileExceedAction.setValue(number(action, "exceed-action", parameters));
        SingleProvisioningObject po = new SingleProvisioningObject(p);
        // The profile gets its own id under RATE_LIMIT_PROFILE and is never counted for
        // accounting.
        ProvisioningDescriptor d = context.getProvisioningId(RATE_LIMIT_PROFILE, po);
        set.add(RATE_LIMIT_PROFILE, d.provId, po, false);
        // The rule refers to the profile both as an object and as a PRID: instance id 7 gives the
        // profile PRC oid followed by ".7".
        rule.setjunoseIpPolicyRuleRateLimitProfile(p);
        rule.junoseIpPolicyRuleRateLimitProfile = new Prid(JunoseIpPolicyRateLimitProfileEntry.oid + '.' + d.provId.getInstanceId());
    }

    /**
     * Returns null for a missing setting; a null parameter map is evaluated as empty.
     */
    static String value(PolicyAction action, String name, Map parameters) throws SMCException {
        String expr = action.getSetting(name);
        if (expr == null)
            return null;
        try {
            return ExprNode.evaluate(expr, parameters == null ? Collections.EMPTY_MAP : parameters);
        } catch (SubstitutionFormatException x) {
            throw new SMCException((short) 0, "Cannot compute " + name + " of " + action.getAbsoluteId() + ": " + x.getMessage(), x);
        }
    }

    /**
     * Example: an evaluated value " 1000 " gives 1000 and a missing setting gives 0, while 1k, or
     * a number beyond the long range, gives an SMCException naming the setting.
     */
    static long number(PolicyAction action, String name, Map parameters) throws SMCException {
        String v = value(action, name, parameters);
        try {
            return v == null ? 0 : Long.parseLong(v.trim());
        } catch (NumberFormatException x) {
            throw new SMCException((short) 0, "Not a number: " + name + "=" + v + " in " + action.getAbsoluteId());
        }
    }
}
