package net.jalnero.smgt.policy.po.xdr;

import java.util.List;

import net.jalnero.smgt.policy.po.BasicProvisioningSet;
import net.jalnero.smgt.policy.po.ProvisioningID;
import net.jalnero.smgt.policy.po.ProvisioningObject;

/**
 * The XDR objects a policy group translates into for a JUNOSe router, per role, with
 * the accounting ids of each role.
 */
public class XDRProvisioningSet extends BasicProvisioningSet {
    static final long serialVersionUID = 1L;

    /** An object of the set with its id, and whether it is counted for accounting. */
    public static class XDRProvisioningPair extends BasicProvisioningSet.Pair {
        static final long serialVersionUID = 1L;

        private final boolean accounting;

        public XDRProvisioningPair(ProvisioningID id, XDRProvisioningObject object, boolean accounting) {
            super(id, object);
            this.accounting = accounting;
        }

        public XDRProvisioningObject getObject() {
            return (XDRProvisioningObject) object();
        }

        public boolean isAccounting() {
            return accounting;
        }
    }

    public XDRProvisioningSet(String policyGroupName) {
        super(policyGroupName);
    }

    public void add(XDRRole role, ProvisioningID id, XDRProvisioningObject object, boolean accounting) {
        addPair(role, new XDRProvisioningPair(id, object, accounting));
    }

    /** The XDRProvisioningPairs of the role. */
    public List getProvisioningObjectsforRole(XDRRole role) {
        return pairs(role);
    }

    public List getAccountingIdsforRole(XDRRole role) {
        return accountingIds(role);
    }

    public void removeRole(XDRRole role) {
        removePairs(role);
    }

    public String getType() {
        return "xdr";
    }

    protected boolean accepts(ProvisioningObject object) {
        return object instanceof XDRProvisioningObject;
    }
}
