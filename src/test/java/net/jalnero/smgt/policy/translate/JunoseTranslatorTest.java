/*
 * Translates the same two-list group for a junose router, which gives COPS-PR PIB entries, and for
 * a junose_xdr router, which gives XDR objects. The checks cover where each rule lands, how rate
 * expressions are evaluated and how the egress rate limit refers to a shared profile and
 * classifier list. They also cover which rules are counted. An action with no JUNOSe rule, or a
 * value that cannot be computed, raises SMCException naming the action.
 */
package net.jalnero.smgt.policy.translate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.jalnero.smgt.exception.SMCException;
import net.jalnero.smgt.policy.meta.InterfaceCapabilities;
import net.jalnero.smgt.policy.meta.PolicyRegistryFactory;
import net.jalnero.smgt.policy.meta.RouterInfoImpl;
import net.jalnero.smgt.policy.om.PolicyAction;
import net.jalnero.smgt.policy.om.PolicyGroup;
import net.jalnero.smgt.policy.om.PolicyList;
import net.jalnero.smgt.policy.om.PolicyRule;
import net.jalnero.smgt.policy.po.PolicySimProvisioningContext;
import net.jalnero.smgt.policy.po.junose.JunoseProvisioningSet;
import net.jalnero.smgt.policy.po.junose.JunoseProvisioningSet.JunoseProvisioningPair;
import net.jalnero.smgt.policy.po.xdr.XDRProvisioningSet;
import net.jalnero.smgt.policy.po.xdr.XDRProvisioningSet.XDRProvisioningPair;
import net.jalnero.smgt.sae.copspr.ber.COPS_PR_SPPI_TC.InstanceId;
import net.jalnero.smgt.sae.copspr.ber.JUNOSe_IP_PIB.JunoseIpPolicyRateLimitProfileEntry;
import net.jalnero.smgt.sae.copspr.ber.JUNOSe_IP_PIB.JunoseIpPolicyRuleFilterEntry;
import net.jalnero.smgt.sae.copspr.ber.JUNOSe_IP_PIB.JunoseIpPolicyRuleRateLimitEntry;
import net.jalnero.smgt.sae.xdr.ClassifierListObject;
import net.jalnero.smgt.sae.xdr.RateLimitProfileObject;
import net.jalnero.smgt.sae.xdr.RuleFilter;
import net.jalnero.smgt.sae.xdr.RuleRateLimit;

import org.junit.Test;

/** Policy groups translated for JUNOSe routers (COPS-PR PIB and XDR) through the translation registry. */
public class JunoseTranslatorTest {

    /** In: a filter of web traffic; out: a rate limit at rate*1000 of the same traffic, counted. */
    private static PolicyGroup group(String outType) {
        PolicyGroup pg = new PolicyGroup("gold", "policyGroupName=gold,o=Policies");
        PolicyList in = new PolicyList("in", "policyListName=in", PolicyList.INGRESS);
        PolicyList out = new PolicyList("out", "policyListName=out", PolicyList.EGRESS);
        // Both rules use the same classifier port=80, so the XDR form can share one classifier
        // list between them.
        PolicyRule r1 = new PolicyRule("r1", "policyRuleName=r1", 10, "port=80");
        r1.addAction(new PolicyAction("a1", "policyActionName=a1", "filter", new HashMap()));
        in.addRule(r1);
        Map limit = new HashMap();
        // With rate=2048, the committed rate is 2048 * 1000 = 2048000.
        limit.put("committed-rate", "rate*1000");
        limit.put("committed-burst", "16000");
        // The quoted "true" marks the egress rule as counted; the ingress filter has no settings
        // and is not counted.
        limit.put("accounting", "\"true\"");
        PolicyRule r2 = new PolicyRule("r2", "policyRuleName=r2", 10, "port=80");
        // outType varies so that a policer action can be tried as well as a rate limit.
        r2.addAction(new PolicyAction("a2", "policyActionName=a2", outType, limit));
        out.addRule(r2);
        pg.addPolicyList(in);
        pg.addPolicyList(out);
        return pg;
    }

    private static RootTranslator translator(RouterInfoImpl router) throws SMCException {
        return (RootTranslator) PolicyRegistryFactory.getInstance().getTranslationRegistry(router).getTranslator(null);
    }

    /**
     * A fresh map on each call, since one case below puts a bad rate into its own copy.
     */
    private static Map params() {
        Map p = new HashMap();
        p.put("rate", "2048");
        return p;
    }

    @Test(timeout = 10000)
    public void groupBecomesRulesOfTheSidesPolicyListsAndASharedProfile() throws Exception {
        RouterInfoImpl erx = new RouterInfoImpl("junose", "7.3.0", InterfaceCapabilities.IPV4);
        JunoseProvisioningSet set = (JunoseProvisioningSet) translator(erx).getProvisioningSet(
            group("rate-limit"), params(), erx, new PolicySimProvisioningContext(), false);

        List in = set.getProvisioningObjectsforRole(JunoseTranslator.INGRESS_PL);
        assertEquals(1, in.size());
        // The ingress filter becomes a rule-filter entry and is not counted.
        assertTrue(((JunoseProvisioningPair) in.get(0)).getObject().getEntry() instanceof JunoseIpPolicyRuleFilterEntry);
        assertTrue(!((JunoseProvisioningPair) in.get(0)).isAccounting());

        List profiles = set.getProvisioningObjectsforRole(JunoseTranslator.RATE_LIMIT_PROFILE);
        // The rate limit's settings become one profile, held apart from the rule that uses it.
        assertEquals(1, profiles.size());
        JunoseProvisioningPair profile = (JunoseProvisioningPair) profiles.get(0);
        assertEquals(2048000, ((JunoseIpPolicyRateLimitProfileEntry) profile.getObject().getEntry())
            .junoseIpPolicyRateLimitProfileCommittedRate.getValue());

        // the rule refers to the profile by the PRID its id names, and is counted
        List out = set.getProvisioningObjectsforRole(JunoseTranslator.EGRESS_PL);
        JunoseProvisioningPair rule = (JunoseProvisioningPair) out.get(0);
        assertTrue(rule.isAccounting());
        // The reference is the profile table's OID, a dot, and the profile's instance id.
        assertEquals(JunoseIpPolicyRateLimitProfileEntry.oid + "." + profile.getId().getInstanceId(),
            ((JunoseIpPolicyRuleRateLimitEntry) rule.getObject().getEntry()).junoseIpPolicyRuleRateLimitProfile.getValue());

        // a dry run of the same group equals the set whose entries the driver gave their instance ids
        profile.getObject().getEntry().setInstanceId(new InstanceId(7));
        // Only one side's profile carries id 7, yet the two sets are equal.
        assertEquals(set, translator(erx).getProvisioningSet(group("rate-limit"), params(), erx,
            new PolicySimProvisioningContext(), false));
    }

    @Test(timeout = 10000)
    public void xdrRulesNameTheirSharedClassifierListAndProfile() throws Exception {
        // The junose_xdr type gives an XDR set instead of PIB entries.
        RouterInfoImpl erx = new RouterInfoImpl("junose_xdr", "7.3.0", InterfaceCapabilities.IPV4);
        XDRProvisioningSet set = (XDRProvisioningSet) translator(erx).getProvisioningSet(
            group("rate-limit"), params(), erx, new PolicySimProvisioningContext(), false);

        RuleFilter filter = (RuleFilter) ((XDRProvisioningPair) set.getProvisioningObjectsforRole(JunoseXdrTranslator.INGRESS)
            .get(0)).getObject().getXDR();
        XDRProvisioningPair out = (XDRProvisioningPair) set.getProvisioningObjectsforRole(JunoseXdrTranslator.EGRESS).get(0);
        RuleRateLimit limit = (RuleRateLimit) out.getObject().getXDR();
        assertTrue(out.isAccounting());
        // Both rules name the same classifier list, since both classifiers are port=80.
        assertEquals(filter.classifierListName, limit.classifierListName);

        // the classifier both rules share is sent once, with the profile
        List shared = set.getProvisioningObjectsforRole(JunoseXdrTranslator.SHARED);
        // Two shared objects: the classifier list first, then the rate-limit profile.
        assertEquals(2, shared.size());
        assertEquals(filter.classifierListName,
            ((ClassifierListObject) ((XDRProvisioningPair) shared.get(0)).getObject().getXDR()).name);
        RateLimitProfileObject p = (RateLimitProfileObject) ((XDRProvisioningPair) shared.get(1)).getObject().getXDR();
        // The egress rule names the profile it uses.
        assertEquals(limit.rateLimitName, p.name);
        // 2048 * 1000, the same as in the PIB form.
        assertEquals(2048000, p.committedRate);
    }

    @Test(timeout = 10000)
    public void actionWithoutJunoseRuleOrBadValueIsRefused() throws Exception {
        RouterInfoImpl erx = new RouterInfoImpl("junose", "7.3.0", InterfaceCapabilities.IPV4);
        RouterInfoImpl xdr = new RouterInfoImpl("junose_xdr", "7.3.0", InterfaceCapabilities.IPV4);
        Map bad = params();
        // A quoted rate is a string, so rate*1000 cannot be computed.
        bad.put("rate", "\"fast\"");
        // Cases: a policer on each router type, then the string rate on junose.
        Object[][] cases = {{erx, "policer", params()}, {xdr, "policer", params()}, {erx, "rate-limit", bad}};
        for (int i = 0; i < cases.length; i++) {
            RouterInfoImpl router = (RouterInfoImpl) cases[i][0];
            try {
                translator(router).getProvisioningSet(group((String) cases[i][1]), (Map) cases[i][2], router,
                    new PolicySimProvisioningContext(), false);
                fail("translated case " + i);
            } catch (SMCException expected) {
                // Each message must name the failing action a2.
                assertTrue(expected.getMessage(), expected.getMessage().contains("a2"));
            }
        }
    }
}
