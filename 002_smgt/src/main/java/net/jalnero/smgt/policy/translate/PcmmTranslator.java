/*
 * Turns every action of a group's rules into one PacketCable gate: a provisioning object holding a
 * gate spec followed by a traffic profile, in the upstream role for ingress lists and the
 * downstream role for egress lists. getProvisioningSet calls translate once per direction, and
 * translate asks gate for each object and the context for its provisioning id. gate takes the
 * profile's S-Type from the action type's position in TYPES. It builds a service class name
 * profile directly, and every other profile from the matching template in PROFILES. Settings pass
 * through value, evaluate, number and parse, which report failures as SMCException.
 */
package net.jalnero.smgt.policy.translate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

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
import net.jalnero.smgt.policy.po.pcmm.PcmmProvisioningObject;
import net.jalnero.smgt.policy.po.pcmm.PcmmProvisioningSet;
import net.jalnero.smgt.policy.po.pcmm.PcmmRole;
import net.jalnero.smgt.sae.pcmm.enc.BestEffortTP;
import net.jalnero.smgt.sae.pcmm.enc.DownStreamTP;
import net.jalnero.smgt.sae.pcmm.enc.FlowSpecTP;
import net.jalnero.smgt.sae.pcmm.enc.GateSpec;
import net.jalnero.smgt.sae.pcmm.enc.NonRealTimeTP;
import net.jalnero.smgt.sae.pcmm.enc.RealTimeTP;
import net.jalnero.smgt.sae.pcmm.enc.ServiceClassNameTP;
import net.jalnero.smgt.sae.pcmm.enc.TrafficProfile;
import net.jalnero.smgt.sae.pcmm.enc.UnsolicitedGrantADTP;
import net.jalnero.smgt.sae.pcmm.enc.UnsolicitedGrantTP;

/**
 * Translates a policy group for a CMTS (PacketCable Multimedia): every action of the group's
 * rules becomes one gate, upstream for the ingress lists and downstream for the egress lists.
 * The action's type names the traffic profile: "service-class-name" (setting
 * "service-class-name"), or "flow-spec", "best-effort", "non-real-time-polling",
 * "real-time-polling", "unsolicited-grant", "unsolicited-grant-ad", "downstream" with the
 * settings "envelope" (default 1, authorized) and "parameters" (the profile's 32-bit words, a
 * list value such as [0, 0, rate, 3044], so that the policy engine finds the parameters it
 * refers to). The gate spec takes "session-class", "dscp", "dscp-mask" and "t1" to "t4"
 * (0, the CMTS default, when absent). Values are computed from the group's parameters.
 */
public class PcmmTranslator implements RootTranslator {

    static final String PROCESSOR = "net.jalnero.smgt.sae.router.pcmm.state.GateProcessor";
    /**
     * The position in this list plus one is the S-Type that gate uses, so PROFILES must keep the
     * same order: flow-spec is 1, service-class-name 2 and downstream 8.
     */
    static final List TYPES = Collections.unmodifiableList(Arrays.asList(new String[] {
        "flow-spec", "service-class-name", "best-effort", "non-real-time-polling", "real-time-polling",
        "unsolicited-grant", "unsolicited-grant-ad", "downstream" }));
    public static final PcmmRole UPSTREAM = new PcmmRole("upstream", "gates", PROCESSOR, TYPES, true);
    public static final PcmmRole DOWNSTREAM = new PcmmRole("downstream", "gates", PROCESSOR, TYPES, false);

    /**
     * The capabilities are not consulted; both roles are always offered.
     */
    public List getPlacementDescriptors(InterfaceCapabilities capabilities) {
        return Arrays.asList(new PcmmRole[] { UPSTREAM, DOWNSTREAM });
    }

    /**
     * The router and interfaceSet arguments are not used.
     */
    public ProvisioningSet getProvisioningSet(PolicyGroup group, Map parameters, RouterInfo router,
                                              ProvisioningContext context, boolean interfaceSet) throws SMCException {
        PcmmProvisioningSet set = new PcmmProvisioningSet(group.getAbsoluteId());
        translate(set, group.getIngressPolicyLists(), UPSTREAM, parameters, context);
        translate(set, group.getEgressPolicyLists(), DOWNSTREAM, parameters, context);
        return set;
    }

    private static void translate(PcmmProvisioningSet set, List lists, PcmmRole role, Map parameters,
                                  ProvisioningContext context) throws SMCException {
        for (Iterator li = lists.iterator(); li.hasNext();) {
            for (Iterator ri = ((PolicyList) li.next()).rulesIt(); ri.hasNext();) {
                for (Iterator ai = ((PolicyRule) ri.next()).getActions().iterator(); ai.hasNext();) {
                    // The role's isUpstream flag sets the direction of the gate spec.
                    PcmmProvisioningObject po = gate((PolicyAction) ai.next(), role.isUpstream(), parameters);
                    ProvisioningDescriptor d = context.getProvisioningId(role, po);
                    set.add(role, d.provId, po);
                }
            }
        }
    }

    private static PcmmProvisioningObject gate(PolicyAction action, boolean upstream, Map parameters) throws SMCException {
        // indexOf gives -1 for an unknown or null type, so type becomes 0. "best-effort" sits at
        // index 2, so it becomes 3 and later picks PROFILES[2].
        int type = TYPES.indexOf(action.getType()) + 1;
        if (type == 0)
            throw new SMCException((short) 0, "No PacketCable traffic profile " + action.getType() + " for " + action.getAbsoluteId());
        // Absent settings count as 0, and the casts keep only the low bits: a dscp of 300 is sent
        // as the byte 44, and a t1 of 70000 as the short 4464.
        GateSpec spec = new GateSpec(upstream, (byte) number(action, "dscp", parameters), (byte) number(action, "dscp-mask", parameters),
            (byte) number(action, "session-class", parameters), (short) number(action, "t1", parameters),
            (short) number(action, "t2", parameters), (short) number(action, "t3", parameters), (short) number(action, "t4", parameters));
        String envelope = value(action, "envelope", parameters);
        // An absent envelope defaults to 1; a present one is evaluated again by number and then
        // parsed.
        byte env = envelope == null ? 1 : (byte) number(action, "envelope", parameters);
        TrafficProfile tp;
        if (type == 2) {
            String name = value(action, "service-class-name", parameters);
            if (name == null)
                throw new SMCException((short) 0, "No service-class-name in " + action.getAbsoluteId());
            tp = new ServiceClassNameTP(env, name);
        } else {
            // PROFILES[1] is null, but type 2 never reaches this branch.
            tp = (TrafficProfile) PROFILES[type - 1].newInstance();
            String words = value(action, "parameters", parameters);
            List l = new ArrayList();
            // StringTokenizer skips empty tokens, so "0,,5" gives two words, and an absent setting
            // gives an empty word array.
            for (StringTokenizer st = new StringTokenizer(words == null ? "" : words, ","); st.hasMoreTokens();)
                l.add(st.nextToken());
            int[] p = new int[l.size()];
            for (int i = 0; i < p.length; i++)
                p[i] = parse(action, "parameters", (String) l.get(i));
            tp.setProfile(env, p);
        }
        // The gate spec is first in the list and the traffic profile second.
        return new PcmmProvisioningObject(Arrays.asList(new Object[] { spec, tp }));
    }

    /** A template of each profile, by S-Type - 1 (the service class name is built apart). */
    private static final TrafficProfile[] PROFILES = {
        new FlowSpecTP(), null, new BestEffortTP(), new NonRealTimeTP(), new RealTimeTP(),
        new UnsolicitedGrantTP(), new UnsolicitedGrantADTP(), new DownStreamTP() };

    private static String value(PolicyAction action, String name, Map parameters) throws SMCException {
        String expr = action.getSetting(name);
        // An absent setting yields null without evaluation, and each caller picks its own default.
        return expr == null ? null : evaluate(action, name, expr, parameters);
    }

    private static String evaluate(PolicyAction action, String name, String expr, Map parameters) throws SMCException {
        try {
            // When no parameters are given, the expression is evaluated against an empty map. A
            // substitution error becomes an SMCException that keeps the cause and names the
            // setting and the action.
            return ExprNode.evaluate(expr, parameters == null ? Collections.EMPTY_MAP : parameters);
        } catch (SubstitutionFormatException x) {
            throw new SMCException((short) 0, "Cannot compute " + name + " of " + action.getAbsoluteId() + ": " + x.getMessage(), x);
        }
    }

    private static int number(PolicyAction action, String name, Map parameters) throws SMCException {
        String v = value(action, name, parameters);
        return v == null ? 0 : parse(action, name, v);
    }

    private static int parse(PolicyAction action, String name, String v) throws SMCException {
        try {
            // Parsing as a long and casting keeps the low 32 bits, so unsigned words fit:
            // "4294967295" becomes -1 and "3044" stays 3044. Non-numbers and values beyond the
            // long range are reported with the setting and the action.
            return (int) Long.parseLong(v.trim());
        } catch (NumberFormatException x) {
            throw new SMCException((short) 0, "Not a number: " + name + "=" + v + " in " + action.getAbsoluteId());
        }
    }
}
