package net.jalnero.smgt.sae.router.pcmm.state;

import net.jalnero.smgt.policy.om.InterfaceSpec;
import net.jalnero.smgt.policy.po.PlacementDescriptor;
import net.jalnero.smgt.policy.po.ProvisioningContext;
import net.jalnero.smgt.policy.po.ProvisioningDescriptor;
import net.jalnero.smgt.policy.po.ProvisioningID;
import net.jalnero.smgt.policy.po.ProvisioningObject;
import net.jalnero.smgt.policy.po.pcmm.PcmmProvisioningObject;
import net.jalnero.smgt.policy.po.pcmm.PcmmRole;
import net.jalnero.smgt.sae.router.ServiceActivationPoint;
import net.jalnero.smgt.sae.router.pcmm.PcmmSAP;

/**
 * This implementation of a ProvisioningContext for the PCMM Router
 * assigns ids through the PcmmProcessor associated with each role.
 */

public class PcmmProvisioningContext implements ProvisioningContext {
    /**
     * The context has a one-shot lifecycle: start once, assign ids, then terminate. It can never
     * be restarted.
     */
    private final PcmmProcessorManager processorManager;
    private final PcmmSAP sap;
    private final int applicationManagerId;
    private boolean started;
    private boolean terminated;

    public ProvisioningID getAccountingId(PlacementDescriptor descriptor) {
        throw new UnsupportedOperationException("Method getAccountingId is not supported by the Pcmm Router Driver.");
    }

    /**
     * Methods invokes the PcmmProcessor associated with descriptor
     * to obtain an ID. AFter the assignment is made, the processor
     * can then decide to perform additioanl opreations.
     * 
     * @param descriptor the PlacementDescriptor associated with this id.
     * @param object the PO to which this ID is to be assigned.
     */
    public ProvisioningDescriptor getProvisioningId(PlacementDescriptor descriptor, ProvisioningObject object) {
        // Ids may be requested only between startAssignment and terminateAssignment.
        if (!started ) {
            throw new IllegalStateException("Must start context before requesting IDs");
        }
        if (terminated ) {
            throw new IllegalStateException("Context already terminated");
        }

        PcmmRole role = (PcmmRole)descriptor;
        // Every assigned object gets the same applicationManagerId and the SAP's subscriber
        // address added to it.
        return processorManager.getProcessor(role).assignId(role, (PcmmProvisioningObject)object, sap, applicationManagerId);
    }

    public void startAssignment() throws InterruptedException {
        if (terminated ) {
            throw new IllegalStateException("Cannot restart a terminated context");
        }
        if (started ) {
            throw new IllegalStateException("Context already started");
        }
        started = true;        
    }

    public void terminateAssignment() {
        // This needs a prior start. Calling it again after termination just leaves it terminated.
        if (!started ) {
            throw new IllegalStateException("Must start context before terminating it");
        }
        terminated = true;
    }

    public boolean isStarted() {
        return started;
    }

    public long getInterfaceUid(InterfaceSpec spec) {
        throw new UnsupportedOperationException("Method getInterfaceUid is not supported by the Pcmm Router Driver.");
    }

    private final void initState() {
        started = terminated = false;
    }

    public PcmmProvisioningContext(PcmmProcessorManager processorManager, ServiceActivationPoint sap, int applicationManagerId) {
        initState();

        this.processorManager = processorManager;
        // Any SAP other than a PcmmSAP fails here with ClassCastException, before any id is
        // assigned.
        this.sap = (PcmmSAP)sap;
        this.applicationManagerId = applicationManagerId;
    }
}
