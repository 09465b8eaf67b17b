package net.jalnero.smgt.policy.po;

import java.io.Serializable;

/**
 * The answer of a {@link ProvisioningContext} for one object: the id assigned to it,
 * whether that id names an object already installed on the router, and in that case
 * the object installed there, which may differ from the one asked for.
 */
public class ProvisioningDescriptor implements Serializable {
    static final long serialVersionUID = 1L;

    public final ProvisioningID provId;
    public final boolean isInstalled;
    public final ProvisioningObject installedObject;

    public ProvisioningDescriptor(ProvisioningID provId) {
        this(provId, false, null);
    }

    public ProvisioningDescriptor(ProvisioningID provId, boolean isInstalled) {
        this(provId, isInstalled, null);
    }

    public ProvisioningDescriptor(ProvisioningID provId, boolean isInstalled, ProvisioningObject installedObject) {
        this.provId = provId;
        this.isInstalled = isInstalled;
        this.installedObject = installedObject;
    }

    public String toString() {
        return provId + (isInstalled ? " (installed)" : "");
    }
}
