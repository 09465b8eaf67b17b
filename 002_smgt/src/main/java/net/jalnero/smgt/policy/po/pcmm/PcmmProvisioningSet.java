package net.jalnero.smgt.policy.po.pcmm;

import java.util.List;
import java.util.Map;

import net.jalnero.smgt.exception.SMCException;

import net.jalnero.smgt.policy.po.BasicProvisioningSet;
import net.jalnero.smgt.policy.po.ProvisioningID;
import net.jalnero.smgt.policy.po.ProvisioningObject;

/**
 * The gates a policy group translates into for a CMTS, per role.
 */
public class PcmmProvisioningSet extends BasicProvisioningSet {
    static final long serialVersionUID = 1L;

    /** A gate of the set with its id. */
    public static class PcmmProvisioningPair extends BasicProvisioningSet.Pair {
        static final long serialVersionUID = 1L;

        public PcmmProvisioningPair(ProvisioningID id, PcmmProvisioningObject object) {
            super(id, object);
        }

        public PcmmProvisioningObject getObject() {
            return (PcmmProvisioningObject) object();
        }
    }

    public PcmmProvisioningSet(String policyGroupName) {
        super(policyGroupName);
    }

    public void add(PcmmRole role, ProvisioningID id, PcmmProvisioningObject object) {
        addPair(role, new PcmmProvisioningPair(id, object));
    }

    /** The PcmmProvisioningPairs of the role. */
    public List getProvisioningObjectsforRole(PcmmRole role) {
        return pairs(role);
    }

    /**
     * Per role, the list of gate ids: what a restored set knows before rebuild. Declared to throw
     * SMCException as PcmmStateSynchronizer, its caller, expects of a state not yet rebuilt.
     */
    public Map getUnbuiltState() throws SMCException {
        return idsByRole();
    }

    public String getType() {
        return "pcmm";
    }

    protected boolean accepts(ProvisioningObject object) {
        return object instanceof PcmmProvisioningObject;
    }
}
