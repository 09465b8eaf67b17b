package net.jalnero.smgt.policy.po;

import java.io.Serializable;

/**
 * An object the policy translation produces for one router technology, to be
 * installed on the router at the place a {@link PlacementDescriptor} names.
 */
public interface ProvisioningObject extends Serializable {
}
