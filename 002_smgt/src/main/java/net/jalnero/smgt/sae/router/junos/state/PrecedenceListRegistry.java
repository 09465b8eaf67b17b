package net.jalnero.smgt.sae.router.junos.state;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * This class is a wrapper on a <code>HashMap</code> which is used to keep
 * track of instances of <code>PrecedenceList</code> by ID.
 */

class PrecedenceListRegistry implements Cloneable{
    // The actual store

    private HashMap lists;

    // The JunosStateManager instance to which the registry
    // is bound. Used to obtain IDs for new precedence lists.

    private final JunosStateManager registry;

    /**
     * Creates a new <code>PrecedenceList</code> under a newly
     * assigned ID.
     *
     * @return The registry ID of the instantiated <code>PrecedenceList</code>.
     */

    public String createList(){
        PrecedenceList list = new PrecedenceList();
        // The ID comes from the bound JunosStateManager. put would overwrite an existing list
        // under the same ID.
        String id = registry.nextId();

        // Add
        lists.put(id, list);

        // All done
        return id;
    }

    /** Adds a <code>PrecedenceList</code> to the registry, using the specified ID.
     *
     * @param id The ID to which the <code>PrecedenceList</code> is to be set.
     * @param list The <code>PrecedenceList</code> instance to be added.
     */

    public void addList(String id, PrecedenceList list){
        // Unlike createList, this rejects an ID that is already registered.
        if (lists.containsKey(id))
            throw new java.lang.IllegalStateException("Precedence list with ID "+
                                                      id + " already exists");

        lists.put(id, list);
    }

    /**
     * Removes the list identified by the specified list ID from the registry.
     *
     * @param id The ID of the <code>PrecedenceList</code> to be removed.
     */

    public void removeList(String id){
        // Removing an unknown ID does nothing.
        lists.remove(id);
    }

    /**
     * Obtains the <code>PrecedenceList</code> bound to the specified registry ID.
     *
     * @param id The ID identifying the <code>PrecedenceList</code> to be retrieved.
     * @return The corresponding <code>PrecedenceList</code> instance, or <code>null</code> if none exists.
     */

    public PrecedenceList getList(String id){
        return (PrecedenceList) lists.get(id);
    }

    /**
     * The iterator is fail-fast: adding or removing lists while iterating throws
     * ConcurrentModificationException.
     */
    Iterator iterateLists(){
        return lists.values().iterator();
    }

    protected Object clone(){
        try{
            // HashMap.clone copies only the map, so each value is replaced by its own clone below.
            // The JunosStateManager reference stays shared.
            PrecedenceListRegistry cloned = (PrecedenceListRegistry) super.clone();
            cloned.lists = (HashMap) this.lists.clone();

            // Now, clone each of the lists
            for (Iterator it = cloned.lists.entrySet().iterator(); it.hasNext();){
                Map.Entry entry = (Map.Entry) it.next();
                // setValue is not a structural change, so updating entries during iteration is
                // allowed.
                entry.setValue(((PrecedenceList) entry.getValue()).clone());
            }

            // All done
            return cloned;
        } catch (CloneNotSupportedException e){
            return null;
        }
    }

    public String toString() {
        return lists.toString();
    }

    private final void initLists(){
        lists = new HashMap(11);
    }

    public PrecedenceListRegistry(JunosStateManager registry){
        initLists();
        this.registry = registry;
    }
}
