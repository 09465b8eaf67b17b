package net.jalnero.smgt.policy.po.pcmm;

import java.util.Collection;

/**
 * Makes gate objects, also from the state a CMTS reports when the driver
 * synchronizes with it.
 */
public class PcmmPOFactory {

    private static final PcmmPOFactory instance = new PcmmPOFactory();

    public static PcmmPOFactory getInstance() {
        return instance;
    }

    /** The gate of a role from the PCMM objects reported for it. */
    public PcmmProvisioningObject fromEntry(PcmmRole role, Collection pcmmObjects) {
        return new PcmmProvisioningObject(pcmmObjects);
    }
}
