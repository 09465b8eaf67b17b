/*
 * Offers the single POLICIES role whatever the capabilities, and getProvisioningSet fills an
 * AAAProvisioningSet under that role. getProvisioningSet walks lists, then rules, then actions in
 * nested loops and hands each action to translate to get its policy object. It then asks the
 * provisioning context for an id before storing the object, so a policy name can still be taken
 * from that id. translate uses no fields and reads only the action and the parameter map.
 */
package net.jalnero.smgt.policy.translate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.jalnero.smgt.diameter.avp.JuniperPolicyDefinition;
import net.jalnero.smgt.diameter.avp.JuniperSubstitution;
import net.jalnero.smgt.diameter.avp.JuniperTemplateName;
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
import net.jalnero.smgt.policy.po.aaa.AAAProvisioningObject;
import net.jalnero.smgt.policy.po.aaa.AAAProvisioningSet;
import net.jalnero.smgt.policy.po.aaa.AAARole;

/**
 * Translates a policy group for a router provisioned over Diameter: every action of
 * the group's rules (ingress lists first, rules by precedence) becomes one policy, a
 * Juniper-Policy-Definition naming a template configured on the router (the action's
 * "template" setting, else its type) with one "name=value" substitution per other
 * setting, the values computed from the group's parameters. The policy is named after
 * the id the provisioning context gives it, unless the context named it already.
 */
public class AAATranslator implements RootTranslator {

    /**
     * The only role this translator places; every policy object in a set is stored under it.
     */
    public static final AAARole POLICIES = new AAARole("policies");
    /**
     * Setting that names the router template; translate uses it for the template name and leaves
     * it out of the substitutions.
     */
    public static final String TEMPLATE_SETTING = "template";

    public List getPlacementDescriptors(InterfaceCapabilities capabilities) {
        return Collections.singletonList(POLICIES);
    }

    public ProvisioningSet getProvisioningSet(PolicyGroup group, Map parameters, RouterInfo router,
                                              ProvisioningContext context, boolean interfaceSet) throws SMCException {
        AAAProvisioningSet set = new AAAProvisioningSet(group.getAbsoluteId());
        // A copy, so appending the egress lists leaves the group's own list untouched; ingress
        // policies therefore enter the set first.
        List lists = new ArrayList(group.getIngressPolicyLists());
        lists.addAll(group.getEgressPolicyLists());
        for (Iterator li = lists.iterator(); li.hasNext();) {
            for (Iterator ri = ((PolicyList) li.next()).rulesIt(); ri.hasNext();) {
                for (Iterator ai = ((PolicyRule) ri.next()).getActions().iterator(); ai.hasNext();) {
                    AAAProvisioningObject po = translate((PolicyAction) ai.next(), parameters);
                    // The id is requested before the name is checked, because an empty name is
                    // replaced on the next line by the id's instance id.
                    ProvisioningDescriptor d = context.getProvisioningId(POLICIES, po);
                    // Only an empty name is replaced; a name that is already set stays as it is.
                    if (po.getPolicyName().getStringValue().length() == 0)
                        po.setPolicyName(d.provId.getInstanceId());
                    set.add(POLICIES, d.provId, po);
                }
            }
        }
        return set;
    }

    /**
     * Builds one definition: the template name, then one substitution per remaining setting in key
     * order. Example: settings template, rate and burst give the template from template and the
     * substitutions burst=... then rate=..., each value evaluated against the parameters. Without
     * a template setting the action's type names the template.
     */
    private static AAAProvisioningObject translate(PolicyAction action, Map parameters) throws SMCException {
        JuniperPolicyDefinition def = new JuniperPolicyDefinition();
        String template = action.getSetting(TEMPLATE_SETTING);
        def.setJuniperTemplateName(new JuniperTemplateName(template != null ? template : action.getType()));
        // A sorted copy, so removing the template leaves the action's settings intact and the
        // substitutions come out in the same order on every call.
        Map settings = new TreeMap(action.getSettings());
        settings.remove(TEMPLATE_SETTING);
        for (Iterator it = settings.entrySet().iterator(); it.hasNext();) {
            Map.Entry e = (Map.Entry) it.next();
            try {
                // A null parameter map is read as empty, so expressions still evaluate; one bad
                // expression fails the whole action.
                String value = ExprNode.evaluate((String) e.getValue(), parameters == null ? Collections.EMPTY_MAP : parameters);
                def.addJuniperSubstitution(new JuniperSubstitution(e.getKey() + "=" + value));
            } catch (SubstitutionFormatException x) {
                // Wraps the format error with the setting and the action id, so the failing value
                // can be found; the original exception is kept as the cause.
                throw new SMCException((short) 0, "Cannot compute " + e.getKey() + " of " + action.getAbsoluteId()
                    + ": " + x.getMessage(), x);
            }
        }
        return new AAAProvisioningObject(def);
    }
}
