package net.jalnero.smgt.sae.router.junose.state;

import net.jalnero.smgt.policy.po.ProvisioningDescriptor;

/**
 * Stores a provisioning entry and its descriptor together as a pair.
 */

public class ProvisioningPair {
	/**
	 * Both fields are public and mutable; only this package can construct a pair.
	 */
	public ProvisioningDescriptor descriptor;

	public Atom entry;

	ProvisioningPair(ProvisioningDescriptor descriptor, Atom entry) {
		this.descriptor = descriptor;
		this.entry = entry;
	}

}
