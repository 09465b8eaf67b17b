package net.jalnero.smgt.policy.po;

/**
 * Gives back the provisioning objects of a set restored from a session store, by
 * placement and id, when the set is rebuilt.
 */
public interface PORetriever {

    ProvisioningObject getObject(PlacementDescriptor placement, ProvisioningID id);

    void invalidate(PlacementDescriptor placement, ProvisioningID id);

    void setContext(Object context);
}
