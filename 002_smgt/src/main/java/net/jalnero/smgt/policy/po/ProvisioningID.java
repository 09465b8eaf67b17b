package net.jalnero.smgt.policy.po;

import java.io.Serializable;

/**
 * Identifies one provisioned object on a router: the container (table, role or
 * group) it lives in and its instance within that container.
 */
public interface ProvisioningID extends Serializable {

    String getContainerId();

    String getInstanceId();
}
