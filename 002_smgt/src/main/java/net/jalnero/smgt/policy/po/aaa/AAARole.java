package net.jalnero.smgt.policy.po.aaa;

import net.jalnero.smgt.policy.po.PlacementDescriptor;

/**
 * A placement of policies sent to a router over Diameter (the policy list of the
 * subscriber or of the interface).
 */
public class AAARole implements PlacementDescriptor {
    static final long serialVersionUID = 1L;

    private final String name;

    public AAARole(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** No objects of this technology are shared between interfaces. */
    public boolean isSharable() {
        return false;
    }

    public boolean equals(Object o) {
        return o instanceof AAARole && ((AAARole) o).name.equals(name);
    }

    public int hashCode() {
        return name.hashCode();
    }

    public String toString() {
        return "AAARole(" + name + ')';
    }
}
