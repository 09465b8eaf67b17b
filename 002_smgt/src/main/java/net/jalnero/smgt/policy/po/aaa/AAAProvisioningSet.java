package net.jalnero.smgt.policy.po.aaa;

import java.util.List;

import net.jalnero.smgt.diameter.avp.JuniperPolicyDefinition;
import net.jalnero.smgt.policy.po.BasicProvisioningSet;
import net.jalnero.smgt.policy.po.ProvisioningID;
import net.jalnero.smgt.policy.po.ProvisioningObject;

/**
 * The policies of a policy group for a Diameter router, per role. Two sets are equal
 * when they hold the same templates and substitutions in the same roles, whatever
 * ids and names the policies were given.
 */
public class AAAProvisioningSet extends BasicProvisioningSet {
    static final long serialVersionUID = 1L;

    /** A policy of the set with its id. */
    public static class AAAProvisioningPair extends BasicProvisioningSet.Pair {
        static final long serialVersionUID = 1L;

        public AAAProvisioningPair(ProvisioningID id, AAAProvisioningObject object) {
            super(id, object);
        }

        public AAAProvisioningObject getObject() {
            return (AAAProvisioningObject) object();
        }
    }

    public AAAProvisioningSet(String policyGroupName) {
        super(policyGroupName);
    }

    public void add(AAARole role, ProvisioningID id, AAAProvisioningObject object) {
        addPair(role, new AAAProvisioningPair(id, object));
    }

    /** The AAAProvisioningPairs of the role. */
    public List getProvisioningObjectsforRole(AAARole role) {
        return pairs(role);
    }

    public String getType() {
        return "aaa";
    }

    protected boolean accepts(ProvisioningObject object) {
        return object instanceof AAAProvisioningObject;
    }

    protected Object contentOf(ProvisioningObject object) {
        JuniperPolicyDefinition d = ((AAAProvisioningObject) object).getPolicyDefinition();
        return d == null ? null : String.valueOf(d.getJuniperTemplateName()) + d.getJuniperSubstitution();
    }
}
