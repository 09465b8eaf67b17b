package net.jalnero.smgt.policy.po;

import net.jalnero.smgt.policy.om.InterfaceSpec;

/**
 * Supplied by a router driver to the policy translation: assigns ids to the objects
 * of a provisioning set between startAssignment and terminateAssignment.
 */
public interface ProvisioningContext {

    ProvisioningDescriptor getProvisioningId(PlacementDescriptor placement, ProvisioningObject object);

    ProvisioningID getAccountingId(PlacementDescriptor placement);

    long getInterfaceUid(InterfaceSpec spec);

    void startAssignment() throws InterruptedException;

    void terminateAssignment();
}
