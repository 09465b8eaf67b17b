package net.jalnero.smgt.policy.po.xdr;

import net.jalnero.smgt.policy.po.PlacementDescriptor;

/**
 * A placement of XDR policy objects on a JUNOSe router: ingress or egress rules of an
 * interface, or the shared (rate-limit profile) objects, and the processor (table)
 * class that keeps them in the driver.
 */
public class XDRRole implements PlacementDescriptor {
    static final long serialVersionUID = 1L;

    private final String name;
    private final boolean ingress;
    private final boolean sharable;
    private final String processorClassName;

    public XDRRole(String name, boolean ingress, boolean sharable, String processorClassName) {
        this.name = name;
        this.ingress = ingress;
        this.sharable = sharable;
        this.processorClassName = processorClassName;
    }

    public String getName() {
        return name;
    }

    public boolean isIngress() {
        return ingress;
    }

    public boolean isSharable() {
        return sharable;
    }

    public String getProcessorClassName() {
        return processorClassName;
    }

    public boolean equals(Object o) {
        return o instanceof XDRRole && ((XDRRole) o).name.equals(name);
    }

    public int hashCode() {
        return name.hashCode();
    }

    public String toString() {
        return "XDRRole(" + name + ')';
    }
}
