package net.jalnero.smgt.policy.po.junose;

import java.util.List;

import net.jalnero.smgt.policy.po.BasicProvisioningSet;
import net.jalnero.smgt.policy.po.ProvisioningID;
import net.jalnero.smgt.policy.po.ProvisioningObject;

/**
 * The COPS-PR objects a policy group translates into for a JUNOSe router, per role,
 * with the accounting ids of each role.
 */
public class JunoseProvisioningSet extends BasicProvisioningSet {
    static final long serialVersionUID = 1L;

    /** An object of the set with its id, and whether it is counted for accounting. */
    public static class JunoseProvisioningPair extends BasicProvisioningSet.Pair {
        static final long serialVersionUID = 1L;

        private final boolean accounting;

        public JunoseProvisioningPair(ProvisioningID id, JunoseProvisioningObject object, boolean accounting) {
            super(id, object);
            this.accounting = accounting;
        }

        public JunoseProvisioningObject getObject() {
            return (JunoseProvisioningObject) object();
        }

        public boolean isAccounting() {
            return accounting;
        }
    }

    public JunoseProvisioningSet(String policyGroupName) {
        super(policyGroupName);
    }

    public void add(JunoseRole role, ProvisioningID id, JunoseProvisioningObject object, boolean accounting) {
        addPair(role, new JunoseProvisioningPair(id, object, accounting));
    }

    /** The JunoseProvisioningPairs of the role. */
    public List getProvisioningObjectsforRole(JunoseRole role) {
        return pairs(role);
    }

    public List getAccountingIdsforRole(JunoseRole role) {
        return accountingIds(role);
    }

    public String getType() {
        return "junose";
    }

    protected boolean accepts(ProvisioningObject object) {
        return object instanceof JunoseProvisioningObject;
    }
}
