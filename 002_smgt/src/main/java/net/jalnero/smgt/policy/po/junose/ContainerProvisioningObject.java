/*
 * Holds a container PIB entry, handled by the superclass, with its own copy of the entries it
 * contains. Two objects are equal when their container entries match by content and their
 * contained entries match pairwise in the same order, with instance ids ignored.
 */
package net.jalnero.smgt.policy.po.junose;

import java.util.ArrayList;
import java.util.List;

import net.jalnero.smgt.sae.copspr.ber.BaseEntry;

/**
 * A policy object made of a container PIB entry and the entries it contains (tagged
 * with the container's tag).
 */
public class ContainerProvisioningObject extends SingleProvisioningObject {
    static final long serialVersionUID = 1L;

    private final List contained;

    public ContainerProvisioningObject(BaseEntry entry, List contained) {
        super(entry);
        // Null becomes an empty list; otherwise the list is copied, so later changes to the
        // caller's list do not alter this object.
        this.contained = contained == null ? new ArrayList() : new ArrayList(contained);
    }

    /** The contained BaseEntries. */
    public List getContained() {
        return contained;
    }

    public boolean equals(Object o) {
        return super.equals(o) && o instanceof ContainerProvisioningObject
            && sameContained(contained, ((ContainerProvisioningObject) o).contained);
    }

    private static boolean sameContained(List a, List b) {
        if (a.size() != b.size()) {
            return false;
        }
        for (int i = 0; i < a.size(); i++) {
            // Order counts: contained [a, b] against [b, a] is unequal even though the entries are
            // the same.
            if (!content((BaseEntry) a.get(i)).equals(content((BaseEntry) b.get(i)))) {
                return false;
            }
        }
        return true;
    }

    public String toString() {
        return super.toString() + contained;
    }
}
