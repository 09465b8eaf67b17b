package net.jalnero.smgt.policy.po.pcmm;

import java.util.Collection;
import java.util.Collections;

import net.jalnero.smgt.policy.po.PlacementDescriptor;

/**
 * A placement of PacketCable gates on a CMTS: upstream or downstream, the PCMM object
 * types it holds, and the processor that keeps its state in the driver (a group name
 * lets roles share one processor).
 */
public class PcmmRole implements PlacementDescriptor {
    static final long serialVersionUID = 1L;

    private final String name;
    private final String groupName;
    private final String processorClassName;
    private final Collection types;
    private final boolean upstream;

    public PcmmRole(String name, String groupName, String processorClassName, Collection types, boolean upstream) {
        this.name = name;
        this.groupName = groupName;
        this.processorClassName = processorClassName;
        this.types = types == null ? Collections.EMPTY_LIST : types;
        this.upstream = upstream;
    }

    public String getName() {
        return name;
    }

    /** No objects of this technology are shared between interfaces. */
    public boolean isSharable() {
        return false;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getProcessorClassName() {
        return processorClassName;
    }

    /** The keys of the PCMM object types a gate of this role holds. */
    public Collection getTypes() {
        return types;
    }

    public boolean isUpstream() {
        return upstream;
    }

    public boolean equals(Object o) {
        return o instanceof PcmmRole && ((PcmmRole) o).name.equals(name);
    }

    public int hashCode() {
        return name.hashCode();
    }

    public String toString() {
        return "PcmmRole(" + name + (upstream ? ", upstream)" : ", downstream)");
    }
}
