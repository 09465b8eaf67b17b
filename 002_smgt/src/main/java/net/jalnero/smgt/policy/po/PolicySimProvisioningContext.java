package net.jalnero.smgt.policy.po;

import net.jalnero.smgt.policy.om.InterfaceSpec;

/**
 * A context for a dry run of the translation: it hands out ids that name nothing on
 * the router, so a driver can compare the resulting set with the one installed.
 */
public class PolicySimProvisioningContext implements ProvisioningContext {

    private long next;

    public ProvisioningDescriptor getProvisioningId(PlacementDescriptor placement, ProvisioningObject object) {
        return new ProvisioningDescriptor(getAccountingId(placement));
    }

    public synchronized ProvisioningID getAccountingId(PlacementDescriptor placement) {
        return new SimId(placement == null ? "" : placement.getName(), String.valueOf(++next));
    }

    public long getInterfaceUid(InterfaceSpec spec) {
        return 0;
    }

    public void startAssignment() {
    }

    public void terminateAssignment() {
    }

    private static final class SimId implements ProvisioningID {
        static final long serialVersionUID = 1L;
        private final String container, instance;

        SimId(String container, String instance) {
            this.container = container;
            this.instance = instance;
        }

        public String getContainerId() {
            return container;
        }

        public String getInstanceId() {
            return instance;
        }

        public String toString() {
            return "sim:" + container + '#' + instance;
        }
    }
}
