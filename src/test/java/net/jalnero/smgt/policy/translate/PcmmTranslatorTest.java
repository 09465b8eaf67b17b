/*
 * Translates a group for a pcmm router into PacketCable gates. The ingress rule's
 * service-class-name action becomes an upstream gate carrying a service class name, and the egress
 * rule's action becomes a downstream gate with a traffic profile. A gate must survive Java
 * serialization, and the registry must map an upstream criterion to the UPSTREAM role. An unknown
 * profile type, or a value that cannot be computed, raises SMCException.
 */
package net.jalnero.smgt.policy.translate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Iterator;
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
import net.jalnero.smgt.policy.po.pcmm.PcmmProvisioningSet;
import net.jalnero.smgt.sae.pcmm.enc.BestEffortTP;
import net.jalnero.smgt.sae.pcmm.enc.GateSpec;
import net.jalnero.smgt.sae.pcmm.enc.ServiceClassNameTP;

import org.junit.Test;

/** A policy group translated into PacketCable gates for a CMTS through the translation registry. */
public class PcmmTranslatorTest {

    /**
     * The ingress rule always asks for service class gold with t1 30; the egress rule gets one
     * action of the given type with the single setting key=value.
     */
    private static PolicyGroup group(String type, String key, String value) {
        PolicyGroup pg = new PolicyGroup("video", "policyGroupName=video,o=Policies");
        PolicyList in = new PolicyList("in", "policyListName=in,policyGroupName=video,o=Policies", PolicyList.INGRESS);
        PolicyList out = new PolicyList("out", "policyListName=out,policyGroupName=video,o=Policies", PolicyList.EGRESS);
        Map up = new HashMap();
        up.put("service-class-name", "\"gold\"");
        up.put("t1", "30");
        PolicyRule r1 = new PolicyRule("r1", "policyRuleName=r1", 10, null);
        r1.addAction(new PolicyAction("a1", "policyActionName=a1", "service-class-name", up));
        in.addRule(r1);
        Map down = new HashMap();
        down.put(key, value);
        PolicyRule r2 = new PolicyRule("r2", "policyRuleName=r2", 10, null);
        r2.addAction(new PolicyAction("a2", "policyActionName=a2", type, down));
        out.addRule(r2);
        pg.addPolicyList(in);
        pg.addPolicyList(out);
        return pg;
    }

    private static RootTranslator translator(RouterInfoImpl cmts) throws SMCException {
        return (RootTranslator) PolicyRegistryFactory.getInstance().getTranslationRegistry(cmts).getTranslator(null);
    }

    @Test(timeout = 10000)
    public void groupBecomesUpstreamAndDownstreamGates() throws Exception {
        RouterInfoImpl cmts = new RouterInfoImpl("pcmm", "1", InterfaceCapabilities.IPV4);
        Map params = new HashMap();
        params.put("rate", "2000000");
        PcmmProvisioningSet set = (PcmmProvisioningSet) translator(cmts).getProvisioningSet(
            group("best-effort", "parameters", "[0, 0, rate, 3044]"), params, cmts, new PolicySimProvisioningContext(), false);

        List up = set.getProvisioningObjectsforRole(PcmmTranslator.UPSTREAM);
        assertEquals(1, up.size());
        Iterator objects = ((PcmmProvisioningSet.PcmmProvisioningPair) up.get(0)).getObject().getPcmmObjects().iterator();
        // A gate's objects come gate spec first, then its traffic profile; the ingress side gives
        // an upstream gate.
        assertTrue(((GateSpec) objects.next()).isUpstream());
        assertEquals("gold", ((ServiceClassNameTP) objects.next()).getName());

        List down = set.getProvisioningObjectsforRole(PcmmTranslator.DOWNSTREAM);
        Object gate = ((PcmmProvisioningSet.PcmmProvisioningPair) down.get(0)).getObject();
        // a router keeping state (the sim router's session store) stores the gate serialized
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // After being written and read back through Java serialization, the gate keeps the same
        // string form.
        new ObjectOutputStream(bytes).writeObject(gate);
        assertEquals(gate.toString(), String.valueOf(
            new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject()));
        objects = ((PcmmProvisioningSet.PcmmProvisioningPair) down.get(0)).getObject().getPcmmObjects().iterator();
        // The egress side gives a downstream gate with a best-effort profile.
        assertTrue(!((GateSpec) objects.next()).isUpstream());
        BestEffortTP be = (BestEffortTP) objects.next();
        // Index 2 holds the evaluated rate.
        assertEquals(2000000, be.getParameters()[2]);
        assertEquals(1, be.getEnvelope());

        // the driver's state sync finds a reported gate's role by the gate spec's direction
        assertSame(PcmmTranslator.UPSTREAM, PolicyRegistryFactory.getInstance().getTranslationRegistry(cmts)
            .getPlacementDescriptorWithCriteria(".isUpStream", "true"));
    }

    @Test(timeout = 10000)
    public void unknownProfileAndBadNumbersAreRefused() throws Exception {
        RouterInfoImpl cmts = new RouterInfoImpl("pcmm");
        // Refused, in order: a type with no traffic profile, a string where numbers are needed,
        // and an expression over rate, which the empty map lacks.
        String[][] bad = { {"no-such-profile", "parameters", "1"}, {"best-effort", "parameters", "\"fast\""},
            {"best-effort", "t2", "rate + 1"} };
        for (int i = 0; i < bad.length; i++) {
            try {
                translator(cmts).getProvisioningSet(group(bad[i][0], bad[i][1], bad[i][2]), new HashMap(), cmts,
                    new PolicySimProvisioningContext(), false);
                fail("translated " + bad[i][0] + " " + bad[i][1] + "=" + bad[i][2]);
            } catch (SMCException expected) {
            }
        }
    }
}
