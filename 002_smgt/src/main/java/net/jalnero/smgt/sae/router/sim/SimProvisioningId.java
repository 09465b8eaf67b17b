/*
 * Provisioning ID backed by a Long taken from SimIdCounter at construction. toString joins the
 * container prefix and the number, and getId is the key under which SimProvisioningContext stores
 * the provisioning object.
 */
package net.jalnero.smgt.sae.router.sim;

import net.jalnero.smgt.policy.po.ProvisioningID;

/**
 * A Provisioning ID implementation backed by simple integers.
 */
public class SimProvisioningId implements ProvisioningID {
    static final long serialVersionUID = -4801034290288015466L;

    private Long numericId;
    private final void initId() {
	numericId = SimIdCounter.allocateId();
    }

    public String toString() {
	return new StringBuffer("SimProvisioningId#").
	    append(numericId).
	    toString();
    }

    public SimProvisioningId() {
	initId();
    }

    public String getContainerId() {
	return "SimProvisioningId#";
    }

    public String getInstanceId() {
	return numericId.toString();
    }

    /**
     * The same Long is the session-store key that releaseProvisioning removes.
     */
    public Long getId() { return numericId; }
}
