package net.jalnero.smgt.policy.po.pcmm;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.jalnero.smgt.policy.po.ProvisioningObject;

/**
 * A PacketCable gate: the PCMM objects that describe it (gate spec, traffic profile,
 * classifiers) and the ones that identify it, added when its id is assigned
 * (subscriber id, application manager id).
 */
public class PcmmProvisioningObject implements ProvisioningObject {
    static final long serialVersionUID = 1L;

    private final List content;
    private final List identification = new ArrayList();

    public PcmmProvisioningObject(Collection content) {
        this.content = new ArrayList(content);
    }

    public void addObject(Object pcmmObject) {
        identification.add(pcmmObject);
    }

    /** A new collection of all the gate's objects, for a gate set. */
    public Collection getPcmmObjects() {
        List l = new ArrayList(identification);
        l.addAll(content);
        return l;
    }

    /** A new collection of the identifying objects, for a gate delete or info. */
    public Collection getObjectsForDelete() {
        return new ArrayList(identification);
    }

    public boolean equals(Object o) {
        return o instanceof PcmmProvisioningObject && ((PcmmProvisioningObject) o).content.equals(content);
    }

    public int hashCode() {
        return content.hashCode();
    }

    public String toString() {
        return "PcmmGate" + content;
    }
}
