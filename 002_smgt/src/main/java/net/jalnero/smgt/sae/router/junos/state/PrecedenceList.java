package net.jalnero.smgt.sae.router.junos.state;

import java.util.ArrayList;
import java.util.List;

import net.jalnero.smgt.policy.po.junos.JunosProvisioningObject;

/**
 * The objects of one precedence list (the terms of a filter, for example) with their ids, in
 * weight order: an object goes after every object of lower or equal weight.
 */
public class PrecedenceList implements Cloneable {
    private ArrayList objects;
    private ArrayList ids;

    /**
     * Inserts the object (replacing one under the same id) and returns where it goes: before its
     * next neighbour (required), else after its previous one; the key has no name when the list
     * held nothing else.
     */
    public ServiceKey insert(JunosProvisioningObject obj, JunosProvisioningId id) {
        remove(id);
        int i = 0;
        while (i < objects.size() && ((JunosProvisioningObject) objects.get(i)).getWeight() <= obj.getWeight()) {
            i++;
        }
        objects.add(i, obj);
        ids.add(i, id);
        if (i + 1 < objects.size()) {
            return new ServiceKey(((JunosProvisioningObject) objects.get(i + 1)).getName(), true);
        }
        if (i > 0) {
            return new ServiceKey(((JunosProvisioningObject) objects.get(i - 1)).getName(), false);
        }
        return new ServiceKey(null, false);
    }

    /** Removes the object with this id; returns whether the list is empty afterwards. */
    public boolean remove(JunosProvisioningId id) {
        int i = ids.indexOf(id);
        if (i >= 0) {
            ids.remove(i);
            objects.remove(i);
        }
        return objects.isEmpty();
    }

    public JunosProvisioningObject getObject(JunosProvisioningId id) {
        int i = ids.indexOf(id);
        return (i < 0) ? null : (JunosProvisioningObject) objects.get(i);
    }

    /** A copy of the objects in list order. */
    public List getObjects() {
        return new ArrayList(objects);
    }

    /** Restores weight order (stable) after objects were added out of order. */
    public void reorder() {
        List order = new ArrayList(objects);
        List oldIds = new ArrayList(ids);
        objects.clear();
        ids.clear();
        for (int i = 0; i < order.size(); i++) {
            insert((JunosProvisioningObject) order.get(i), (JunosProvisioningId) oldIds.get(i));
        }
    }

    protected Object clone() {
        try {
            PrecedenceList copy = (PrecedenceList) super.clone();
            copy.objects = new ArrayList(objects);
            copy.ids = new ArrayList(ids);
            return copy;
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }

    public String toString() {
        return ids.toString();
    }

    public PrecedenceList() {
        objects = new ArrayList();
        ids = new ArrayList();
    }
}
