package net.jalnero.smgt.policy.po;

import java.io.Serializable;

/**
 * Describes where on the router a provisioning object is placed (a role of the
 * router technology).
 */
public interface PlacementDescriptor extends Serializable {

    String getName();

    /** Whether objects of this placement are shared by the interfaces of a router. */
    boolean isSharable();
}
