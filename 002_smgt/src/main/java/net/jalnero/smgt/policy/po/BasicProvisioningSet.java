/*
 * Keeps a provisioning set's id and object pairs and its accounting ids, per placement in
 * first-added order; subclasses fill it through addPair and addAccountingId. The objects are
 * transient: after deserialization or copyIdsTo only ids remain. Rebuild must run before the
 * objects are read, since getElements and equality see them as null until then. Equality compares
 * the group name and, per role, what contentOf gives for each object in order, never the ids.
 * hashCode uses the group name only, so it agrees with that.
 */
package net.jalnero.smgt.policy.po;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.jalnero.smgt.exception.SMCException;
import net.jalnero.smgt.lib.util.SAEObjectXMLHelper;
import net.jalnero.smgt.policy.meta.RouterInfo;

/**
 * What the provisioning sets of the router technologies share: per placement (role),
 * in the order they were added, the objects of the set with their ids, and the
 * accounting ids of each role. Only roles and ids are serialized; rebuild fetches the
 * objects through a {@link PORetriever}. Two sets are equal when they hold equal
 * contents in the same roles, whatever ids the objects were given.
 */
public abstract class BasicProvisioningSet implements ProvisioningSet {
    static final long serialVersionUID = 1L;

    /** An object of the set with its id. */
    public static class Pair implements Cloneable, Serializable {
        static final long serialVersionUID = 1L;

        private ProvisioningID id;
        /**
         * Transient: left null after deserialization until rebuild sets it.
         */
        private transient ProvisioningObject object;

        protected Pair(ProvisioningID id, ProvisioningObject object) {
            this.id = id;
            this.object = object;
        }

        public ProvisioningID getId() {
            return id;
        }

        public void setId(ProvisioningID id) {
            this.id = id;
        }

        protected ProvisioningObject object() {
            return object;
        }

        public Object clone() {
            try {
                return super.clone();
            } catch (CloneNotSupportedException e) {
                throw new AssertionError(e);
            }
        }

        /**
         * Pairs are equal by the text of their ids alone, whatever object they hold; two null ids
         * are equal, as both read null.
         */
        public boolean equals(Object o) {
            return o instanceof Pair && String.valueOf(id).equals(String.valueOf(((Pair) o).id));
        }

        public int hashCode() {
            return String.valueOf(id).hashCode();
        }

        public String toString() {
            return id + "=" + object;
        }
    }

    private final String policyGroupName;
    /** PlacementDescriptor to List of Pair */
    private final LinkedHashMap pairsByRole = new LinkedHashMap();
    /** PlacementDescriptor to List of ProvisioningID */
    private final LinkedHashMap accountingIds = new LinkedHashMap();

    protected BasicProvisioningSet(String policyGroupName) {
        this.policyGroupName = policyGroupName;
    }

    /**
     * Creates the role's list on first use; the role becomes a key of pairsByRole, which fixes its
     * place in the role order.
     */
    protected void addPair(PlacementDescriptor role, Pair pair) {
        List pairs = (List) pairsByRole.get(role);
        if (pairs == null) {
            pairs = new ArrayList();
            pairsByRole.put(role, pairs);
        }
        pairs.add(pair);
    }

    protected List pairs(PlacementDescriptor role) {
        List pairs = (List) pairsByRole.get(role);
        // A role without pairs gets a fresh list that is not stored, so adding to it changes
        // nothing in the set.
        return pairs == null ? new ArrayList() : pairs;
    }

    protected void removePairs(PlacementDescriptor role) {
        pairsByRole.remove(role);
        // Removing a role drops its accounting ids as well.
        accountingIds.remove(role);
    }

    public void addAccountingId(PlacementDescriptor role, ProvisioningID id) {
        List ids = (List) accountingIds.get(role);
        if (ids == null) {
            ids = new ArrayList();
            accountingIds.put(role, ids);
        }
        ids.add(id);
    }

    protected List accountingIds(PlacementDescriptor role) {
        List ids = (List) accountingIds.get(role);
        return ids == null ? new ArrayList() : ids;
    }

    /** The roles with objects or accounting ids. */
    public List getRoles() {
        // Roles with objects come first in their order, then roles known only by accounting ids; a
        // role in both appears once.
        java.util.LinkedHashSet roles = new java.util.LinkedHashSet(pairsByRole.keySet());
        roles.addAll(accountingIds.keySet());
        return new ArrayList(roles);
    }

    /** Gives the other set this set's roles, ids and accounting ids, without the objects. */
    protected void copyIdsTo(BasicProvisioningSet other) {
        for (Iterator it = pairsByRole.entrySet().iterator(); it.hasNext();) {
            Map.Entry e = (Map.Entry) it.next();
            for (Iterator p = ((List) e.getValue()).iterator(); p.hasNext();) {
                // The clone is shallow and would share the object, so its object is cleared and
                // the copy holds ids only.
                Pair pair = (Pair) ((Pair) p.next()).clone();
                pair.object = null;
                other.addPair((PlacementDescriptor) e.getKey(), pair);
            }
        }
        for (Iterator it = accountingIds.entrySet().iterator(); it.hasNext();) {
            Map.Entry e = (Map.Entry) it.next();
            // A new list per role, so setAccountingId on the copy does not clear the original's
            // ids; it replaces any list the other set had for that role.
            other.accountingIds.put(e.getKey(), new ArrayList((List) e.getValue()));
        }
    }

    public boolean isEmpty() {
        // Only objects count: a set with accounting ids alone, or only empty role lists, is empty.
        for (Iterator it = pairsByRole.values().iterator(); it.hasNext();)
            if (!((List) it.next()).isEmpty())
                return false;
        return true;
    }

    /** Per role, the ids of its objects: what is known of the set before rebuild. */
    protected Map idsByRole() {
        Map m = new LinkedHashMap();
        for (Iterator it = pairsByRole.entrySet().iterator(); it.hasNext();) {
            Map.Entry e = (Map.Entry) it.next();
            List ids = new ArrayList();
            for (Iterator p = ((List) e.getValue()).iterator(); p.hasNext();)
                ids.add(((Pair) p.next()).getId());
            m.put(e.getKey(), ids);
        }
        return m;
    }

    public String getPolicyGroupName() {
        return policyGroupName;
    }

    public List getProvisioningIds() {
        List ids = new ArrayList();
        for (Iterator it = idsByRole().values().iterator(); it.hasNext();)
            ids.addAll((List) it.next());
        return ids;
    }

    /** Whether a restored object belongs in this set; the technology's object type. */
    protected abstract boolean accepts(ProvisioningObject object);

    public void rebuild(PORetriever retriever, RouterInfo info) throws SMCException {
        for (Iterator it = pairsByRole.entrySet().iterator(); it.hasNext();) {
            Map.Entry e = (Map.Entry) it.next();
            for (Iterator p = ((List) e.getValue()).iterator(); p.hasNext();) {
                Pair pair = (Pair) p.next();
                // Pairs restored earlier are skipped, so rebuild can run again on a partly built
                // set.
                if (pair.object != null)
                    continue;
                ProvisioningObject po = retriever.getObject((PlacementDescriptor) e.getKey(), pair.getId());
                // A missing object, or one of another technology, stops the rebuild with an
                // SMCException; pairs already filled keep their objects.
                if (po == null || !accepts(po))
                    throw new SMCException((short) 0, "Provisioning object " + pair.getId() + " of "
                        + policyGroupName + " cannot be restored");
                pair.object = po;
            }
        }
    }

    public Map getElements() {
        Map m = new LinkedHashMap();
        for (Iterator it = pairsByRole.entrySet().iterator(); it.hasNext();) {
            Map.Entry e = (Map.Entry) it.next();
            for (Iterator p = ((List) e.getValue()).iterator(); p.hasNext();) {
                Pair pair = (Pair) p.next();
                // The key is role name, colon, id; with a role named in and a simulated id the key
                // reads in:sim:in#3. Before rebuild each value is the text null, and a repeated
                // role and id keeps only the later object.
                m.put(((PlacementDescriptor) e.getKey()).getName() + ':' + pair.getId(), String.valueOf(pair.object));
            }
        }
        return m;
    }

    public int getVersion() {
        return 1;
    }

    public void toXML(SAEObjectXMLHelper helper, String interfaceName) {
        Map m = new HashMap();
        m.put("Interface", interfaceName);
        m.put("Policy group", policyGroupName);
        m.put("Type", getType());
        m.put("Objects", getElements());
        helper.addSAEObject("Provisioning Set", m);
    }

    /** What equality compares of an object; the object itself unless a technology says otherwise. */
    protected Object contentOf(ProvisioningObject object) {
        return object;
    }

    private Map content() {
        Map m = new LinkedHashMap();
        for (Iterator it = pairsByRole.entrySet().iterator(); it.hasNext();) {
            Map.Entry e = (Map.Entry) it.next();
            List l = new ArrayList();
            for (Iterator p = ((List) e.getValue()).iterator(); p.hasNext();) {
                ProvisioningObject o = ((Pair) p.next()).object;
                // Unrestored objects count as null, so two unbuilt sets with the same roles and
                // numbers of pairs compare equal.
                l.add(o == null ? null : contentOf(o));
            }
            m.put(e.getKey(), l);
        }
        return m;
    }

    public boolean equals(Object o) {
        if (o == null || o.getClass() != getClass())
            return false;
        BasicProvisioningSet other = (BasicProvisioningSet) o;
        return String.valueOf(policyGroupName).equals(String.valueOf(other.policyGroupName))
            && content().equals(other.content());
    }

    public int hashCode() {
        return String.valueOf(policyGroupName).hashCode();
    }

    public String toString() {
        // Uses the class name after its last dot, so a JUNOS set prints as
        // JunosProvisioningSet(group: ...) followed by its pairs per role.
        return getClass().getName().substring(getClass().getName().lastIndexOf('.') + 1)
            + '(' + policyGroupName + ": " + pairsByRole + ')';
    }
}
