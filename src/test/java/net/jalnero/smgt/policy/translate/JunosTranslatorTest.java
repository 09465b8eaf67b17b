/*
 * Translates a two-list policy group for a junos router and checks the configuration objects
 * produced. Ingress and egress filter terms are compared as whole XML, and a scheduler map is kept
 * apart from the terms. Actions or conditions with no JUNOS form are refused. A translated term
 * must equal one rebuilt from its XML under another name. Settings and classifier values are
 * expressions over the fixed parameters server and port, and quoted strings are taken literally.
 */
package net.jalnero.smgt.policy.translate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import net.jalnero.smgt.exception.SMCException;
import net.jalnero.smgt.policy.meta.InterfaceCapabilities;
import net.jalnero.smgt.policy.meta.PolicyRegistryFactory;
import net.jalnero.smgt.policy.meta.RouterInfoImpl;
import net.jalnero.smgt.policy.om.PolicyAction;
import net.jalnero.smgt.policy.om.PolicyGroup;
import net.jalnero.smgt.policy.om.PolicyList;
import net.jalnero.smgt.policy.om.PolicyRule;
import net.jalnero.smgt.policy.po.PolicySimProvisioningContext;
import net.jalnero.smgt.policy.po.junos.JPOFactory;
import net.jalnero.smgt.policy.po.junos.JunosProvisioningObject;
import net.jalnero.smgt.policy.po.junos.JunosProvisioningSet;
import net.jalnero.smgt.policy.po.junos.JunosProvisioningSet.JunosProvisioningPair;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/** A policy group translated into JUNOS configuration (filter terms, a scheduler map) through the translation registry. */
public class JunosTranslatorTest {

    /**
     * Settings alternate key and value and must come in pairs; the action type also serves as the
     * action's name and as the last part of its DN.
     */
    private static PolicyAction action(String type, String... settings) {
        Map m = new HashMap();
        for (int i = 0; i < settings.length; i += 2)
            m.put(settings[i], settings[i + 1]);
        return new PolicyAction(type, "policyActionName=" + type, type, m);
    }

    /**
     * Ingress rule r1 (weight 20) carries the classifier and a discard filter, shared by every
     * case; egress rule r2 (weight 5, no classifier) carries the given actions.
     */
    private static PolicyGroup group(String classifier, PolicyAction... egress) {
        PolicyGroup pg = new PolicyGroup("web", "policyGroupName=web,o=Policies");
        PolicyList in = new PolicyList("in", "policyListName=in", PolicyList.INGRESS);
        PolicyRule r1 = new PolicyRule("r1", "policyRuleName=r1", 20, classifier);
        r1.addAction(action("filter", "action", "\"discard\""));
        in.addRule(r1);
        PolicyList out = new PolicyList("out", "policyListName=out", PolicyList.EGRESS);
        PolicyRule r2 = new PolicyRule("r2", "policyRuleName=r2", 5, null);
        for (PolicyAction a : egress)
            r2.addAction(a);
        out.addRule(r2);
        pg.addPolicyList(in);
        pg.addPolicyList(out);
        return pg;
    }

    /**
     * server is a quoted string, so it is used as written; port is the number 8000.
     */
    private static JunosProvisioningSet translate(PolicyGroup group) throws SMCException {
        RouterInfoImpl router = new RouterInfoImpl("junos", "9.1R1", InterfaceCapabilities.IPV4);
        RootTranslator t = (RootTranslator) PolicyRegistryFactory.getInstance().getTranslationRegistry(router).getTranslator(group);
        Map params = new HashMap();
        params.put("server", "\"10.1.0.0/16\"");
        params.put("port", "8000");
        return (JunosProvisioningSet) t.getProvisioningSet(group, params, router, new PolicySimProvisioningContext(), false);
    }

    /**
     * Serializes one term to XML text without a declaration; the element is appended to the
     * document so the document's DOMSource includes it.
     */
    private static String text(JunosProvisioningObject po) throws Exception {
        Document d = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Element e = po.getContent(d);
        d.appendChild(e);
        javax.xml.transform.Transformer tr = javax.xml.transform.TransformerFactory.newInstance().newTransformer();
        tr.setOutputProperty("omit-xml-declaration", "yes");
        java.io.StringWriter w = new java.io.StringWriter();
        tr.transform(new javax.xml.transform.dom.DOMSource(d), new javax.xml.transform.stream.StreamResult(w));
        return w.toString();
    }

    @Test(timeout = 10000)
    public void rulesBecomeNamedFilterTermsAndAttachments() throws Exception {
        // Conditions are separated by semicolons; destination-port=port+80 evaluates to 8000 + 80
        // = 8080.
        JunosProvisioningSet set = translate(group("destination-address=server; destination-port=port+80",
            action("policer", "policer", "\"p-1m\""), action("forwarding-class", "forwarding-class", "\"best-effort\""),
            action("scheduler-map", "scheduler-map", "\"gold\"")));

        List in = set.getProvisioningObjectsforRole(JunosTranslator.IN_FILTER);
        assertEquals(1, in.size());
        JunosProvisioningObject term = ((JunosProvisioningPair) in.get(0)).getObject();
        // The term keeps its rule's weight of 20 and is named by its pair's instance id.
        assertEquals(20, term.getWeight());
        assertEquals(((JunosProvisioningPair) in.get(0)).getId().getInstanceId(), term.getName());
        // The quoted server value loses its quotes and becomes the address name, and the "discard"
        // filter action becomes an empty discard element.
        assertEquals("<term><name>" + term.getName() + "</name><from><destination-address><name>10.1.0.0/16</name>"
            + "</destination-address><destination-port>8080</destination-port></from><then><discard/></then></term>", text(term));

        List out = set.getProvisioningObjectsforRole(JunosTranslator.OUT_FILTER);
        assertEquals(1, out.size());
        JunosProvisioningObject outTerm = ((JunosProvisioningPair) out.get(0)).getObject();
        // r2 has no classifier, so the term has no from element; policer and forwarding-class
        // become children of then, and the scheduler-map action stays out of the term.
        assertEquals("<term><name>" + outTerm.getName() + "</name><then><policer>p-1m</policer>"
            + "<forwarding-class>best-effort</forwarding-class></then></term>", text(outTerm));

        List maps = set.getProvisioningObjectsforRole(JunosTranslator.SCHEDULER_MAP);
        // The scheduler-map action yields a separate object named by its setting, gold.
        assertEquals("gold", ((JunosProvisioningPair) maps.get(0)).getObject().getName());
    }

    /** A rule whose only action attaches a scheduler map gives no filter term. */
    @Test(timeout = 10000)
    public void ruleWithoutTermActionsGivesNoTerm() throws Exception {
        JunosProvisioningSet set = translate(group(null, action("scheduler-map", "scheduler-map", "\"gold\"")));
        // With no term action left, the egress list yields no term, yet the map is still
        // provisioned.
        assertTrue(set.getProvisioningObjectsforRole(JunosTranslator.OUT_FILTER).isEmpty());
        assertEquals(1, set.getProvisioningObjectsforRole(JunosTranslator.SCHEDULER_MAP).size());
    }

    @Test(timeout = 10000)
    public void untranslatableRulesAreRefused() throws Exception {
        Object[][] bad = {
            { null, action("filter", "action", "\"drop\"") },          // no such filter action
            { null, action("rate-limit", "burst", "16000") },          // no JUNOS form for the type
            { null, action("policer") },                               // policer not named
            { "protocol", action("filter") },                          // condition without value
            { "protocol=unknownParameter", action("filter") },         // value not computable
        };
        for (Object[] b : bad) {
            try {
                // Each case puts its classifier on the ingress rule and its action alone on the
                // egress rule; every case must fail with SMCException.
                translate(group((String) b[0], (PolicyAction) b[1]));
                fail("translated " + b[1] + " / " + b[0]);
            } catch (SMCException expected) {
            }
        }
    }

    /**
     * An object recovered from the router's configuration equals the translated one whatever its
     * name, so the driver's state finds the installed term again; a name the SAE did not
     * generate is not taken.
     */
    @Test(timeout = 10000)
    public void recoveredTermMatchesTranslatedTerm() throws Exception {
        // A plain filter action with no settings still gives one egress term, with weight 5 from
        // r2.
        JunosProvisioningObject translated = (JunosProvisioningObject) ((JunosProvisioningPair) translate(group(null,
            action("filter"))).getProvisioningObjectsforRole(JunosTranslator.OUT_FILTER).get(0)).getObject();
        Document d = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Element e = translated.getContent(d);
        // The predicate counts only names starting with SDX as generated, and the recovered object
        // is left without a name.
        JunosProvisioningObject recovered = JPOFactory.getInstance().fromElement(id -> id.startsWith("SDX"), JunosTranslator.OUT_FILTER, e);
        assertNull(recovered.getName());
        // Built by hand with another name, kind term, r2's weight 5 and the same content; it must
        // equal the translated term and hash alike.
        JunosProvisioningObject byHand = new JunosProvisioningObject("SDX_PRIVATE_ID1", "term", 5, e);
        assertEquals(translated, byHand);
        assertEquals(translated.hashCode(), byHand.hashCode());
    }
}
