package net.jalnero.smgt.policy.po.junose;

import net.jalnero.smgt.sae.copspr.ber.BaseEntry;

/**
 * A policy object made of one PIB entry.
 */
public class SingleProvisioningObject implements JunoseProvisioningObject {
    static final long serialVersionUID = 1L;

    private final BaseEntry entry;

    public SingleProvisioningObject(BaseEntry entry) {
        this.entry = entry;
    }

    public BaseEntry getEntry() {
        return entry;
    }

    public boolean equals(Object o) {
        return o instanceof SingleProvisioningObject && String.valueOf(entry).equals(String.valueOf(((SingleProvisioningObject) o).entry));
    }

    public int hashCode() {
        return String.valueOf(entry).hashCode();
    }

    public String toString() {
        return String.valueOf(entry);
    }
}
