package net.jalnero.smgt.policy.po.junose;

import net.jalnero.smgt.sae.copspr.ber.BaseEntry;
import net.jalnero.smgt.sae.copspr.ber.COPS_PR_SPPI_TC.InstanceId;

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

    /**
     * Equal to an object of an equal entry, whatever instance ids the entries were given: the id
     * is the object's place on the router, not its content.
     */
    public boolean equals(Object o) {
        return o instanceof SingleProvisioningObject && content(entry).equals(content(((SingleProvisioningObject) o).entry));
    }

    public int hashCode() {
        return content(entry).hashCode();
    }

    /** The entry without its instance id. */
    static String content(BaseEntry entry) {
        if (entry == null)
            return "null";
        BaseEntry copy = (BaseEntry) entry.clone();
        copy.setInstanceId(new InstanceId());
        return copy.toString();
    }

    public String toString() {
        return String.valueOf(entry);
    }
}
