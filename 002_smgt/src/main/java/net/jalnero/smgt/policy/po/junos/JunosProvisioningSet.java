package net.jalnero.smgt.policy.po.junos;

import java.util.List;

import net.jalnero.smgt.policy.po.BasicProvisioningSet;
import net.jalnero.smgt.policy.po.ProvisioningID;
import net.jalnero.smgt.policy.po.ProvisioningObject;

/**
 * The configuration a policy group translates into for a JUNOS router, per role, with
 * one accounting id (filter counter) per role.
 */
public class JunosProvisioningSet extends BasicProvisioningSet {
    static final long serialVersionUID = 1L;

    /** A configuration object of the set with its id and weight. */
    public static class JunosProvisioningPair extends BasicProvisioningSet.Pair {
        static final long serialVersionUID = 1L;

        private final int weight;

        public JunosProvisioningPair(ProvisioningID id, JunosProvisioningObject object, int weight) {
            super(id, object);
            this.weight = weight;
        }

        public JunosProvisioningObject getObject() {
            return (JunosProvisioningObject) object();
        }
    }

    public JunosProvisioningSet() {
        this(null);
    }

    public JunosProvisioningSet(String policyGroupName) {
        super(policyGroupName);
    }

    public void add(Role role, ProvisioningID id, JunosProvisioningObject object) {
        addPair(role, new JunosProvisioningPair(id, object, object.getWeight()));
    }

    /** The JunosProvisioningPairs of the role. */
    public List getProvisioningObjectsforRole(Role role) {
        return pairs(role);
    }

    public ProvisioningID getAccountingIdforRole(Role role) {
        List ids = accountingIds(role);
        return ids.isEmpty() ? null : (ProvisioningID) ids.get(0);
    }

    public void setAccountingId(Role role, ProvisioningID id) {
        accountingIds(role).clear();
        addAccountingId(role, id);
    }

    /** A copy holding the roles and ids only, to be rebuilt against the router's state. */
    public JunosProvisioningSet getUnbuilt() {
        JunosProvisioningSet copy = new JunosProvisioningSet(getPolicyGroupName());
        copyIdsTo(copy);
        return copy;
    }

    public String getType() {
        return "junos";
    }

    protected boolean accepts(ProvisioningObject object) {
        return object instanceof JunosProvisioningObject;
    }
}
