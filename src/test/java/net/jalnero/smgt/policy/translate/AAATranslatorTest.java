/*
 * Translates a policy group for an aaa router through the registry's root translator and checks
 * the resulting set. It expects one policy per action, named by its pair's instance id, with a
 * Juniper template name and evaluated settings as substitutions. The same group translated twice
 * gives equal sets, and a changed expression gives a different set. An unknown router type, or a
 * parameter without a value, raises SMCException.
 */
package net.jalnero.smgt.policy.translate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.jalnero.smgt.diameter.avp.JuniperSubstitution;
import net.jalnero.smgt.exception.SMCException;
import net.jalnero.smgt.policy.meta.InterfaceCapabilities;
import net.jalnero.smgt.policy.meta.PolicyRegistryFactory;
import net.jalnero.smgt.policy.meta.RouterInfoImpl;
import net.jalnero.smgt.policy.om.PolicyAction;
import net.jalnero.smgt.policy.om.PolicyGroup;
import net.jalnero.smgt.policy.om.PolicyList;
import net.jalnero.smgt.policy.om.PolicyRule;
import net.jalnero.smgt.policy.po.PolicySimProvisioningContext;
import net.jalnero.smgt.policy.po.aaa.AAAProvisioningObject;
import net.jalnero.smgt.policy.po.aaa.AAAProvisioningSet;

import org.junit.Test;

/** A policy group translated for a Diameter router through the translation registry. */
public class AAATranslatorTest {

    /**
     * Adds ingress rule r2 (weight 20) before r1 (weight 10), and the egress list before the
     * ingress one. The order expected later puts ingress first and sorts by rising weight,
     * whatever the order of adding.
     */
    private static PolicyGroup group(String rateExpr) {
        PolicyGroup pg = new PolicyGroup("gold", "policyGroupName=gold,o=Policies");
        PolicyList in = new PolicyList("in", "policyListName=in,policyGroupName=gold,o=Policies", PolicyList.INGRESS);
        PolicyList out = new PolicyList("out", "policyListName=out,policyGroupName=gold,o=Policies", PolicyList.EGRESS);
        PolicyRule second = new PolicyRule("r2", "policyRuleName=r2", 20, null);
        Map s2 = new HashMap();
        s2.put("template", "video-tpl");
        second.addAction(new PolicyAction("a2", "policyActionName=a2", "filter", s2));
        PolicyRule first = new PolicyRule("r1", "policyRuleName=r1", 10, null);
        Map s1 = new HashMap();
        s1.put("rate", rateExpr);
        first.addAction(new PolicyAction("a1", "policyActionName=a1", "rate-limit", s1));
        in.addRule(second);
        in.addRule(first);
        Map s3 = new HashMap();
        // The quoted value is taken as a string literal, not as an expression over parameters.
        s3.put("profile", "\"best-effort\"");
        PolicyRule third = new PolicyRule("r3", "policyRuleName=r3", 1, null);
        third.addAction(new PolicyAction("a3", "policyActionName=a3", "qos-attachment", s3));
        out.addRule(third);
        pg.addPolicyList(out);
        pg.addPolicyList(in);
        return pg;
    }

    @Test(timeout = 10000)
    public void groupBecomesTemplatesWithSubstitutions() throws Exception {
        RouterInfoImpl aaa = new RouterInfoImpl("aaa", "1", InterfaceCapabilities.IPV4);
        RootTranslator t = (RootTranslator) PolicyRegistryFactory.getInstance().getTranslationRegistry(aaa)
            .getTranslator(null);
        Map params = new HashMap();
        params.put("rate", "512");
        AAAProvisioningSet set = (AAAProvisioningSet) t.getProvisioningSet(group("rate * 2"), params, aaa,
            new PolicySimProvisioningContext(), false);
        List pairs = set.getProvisioningObjectsforRole(AAATranslator.POLICIES);
        // The three actions across both lists give three pairs in the POLICIES role.
        assertEquals(3, pairs.size());
        // In order: r1's rate-limit type, r2's template setting video-tpl, then the egress
        // qos-attachment type.
        String[] templates = {"rate-limit", "video-tpl", "qos-attachment"};
        for (int i = 0; i < 3; i++) {
            AAAProvisioningSet.AAAProvisioningPair p = (AAAProvisioningSet.AAAProvisioningPair) pairs.get(i);
            AAAProvisioningObject po = p.getObject();
            assertEquals(templates[i], po.getPolicyDefinition().getJuniperTemplateName().getStringValue());
            // Each policy is named by its pair's instance id.
            assertEquals(p.getId().getInstanceId(), po.getPolicyName().getStringValue());
        }
        List subst = ((AAAProvisioningSet.AAAProvisioningPair) pairs.get(0)).getObject().getPolicyDefinition().getJuniperSubstitution();
        // With rate=512, "rate * 2" evaluates to 1024 and is sent as the substitution rate=1024.
        assertEquals("rate=1024", ((JuniperSubstitution) subst.get(0)).getStringValue());
        // a second translation with other ids is the same set
        assertEquals(set, t.getProvisioningSet(group("rate * 2"), params, aaa, new PolicySimProvisioningContext(), false));
        // Only the rate expression differs (512 instead of 1024) and the sets differ, so set
        // equality covers substitution values.
        assertTrue(!set.equals(t.getProvisioningSet(group("rate"), params, aaa, new PolicySimProvisioningContext(), false)));
    }

    @Test(timeout = 10000)
    public void unknownRouterTypeAndMissingParameterAreRefused() throws Exception {
        try {
            // A router type with no translation registry is refused as soon as the registry is
            // looked up.
            PolicyRegistryFactory.getInstance().getTranslationRegistry(new RouterInfoImpl("no-such-router"));
            throw new AssertionError("translated for an unknown router type");
        } catch (SMCException expected) {
        }
        RouterInfoImpl aaa = new RouterInfoImpl("aaa");
        RootTranslator t = (RootTranslator) PolicyRegistryFactory.getInstance().getTranslationRegistry(aaa)
            .getTranslator(null);
        try {
            // burst has no value in the empty parameter map, so "burst + 1" cannot be evaluated.
            t.getProvisioningSet(group("burst + 1"), new HashMap(), aaa, new PolicySimProvisioningContext(), true);
            throw new AssertionError("translated with a parameter that has no value");
        } catch (SMCException expected) {
        }
    }
}
