/*
 * Holds InterfaceInfo entries by name in a HashMap and locks on that map for every read, write and
 * removal. listKeys copies the keys under the lock and returns an independent list. clone builds a
 * registry with its own map in which each value is replaced by that value's clone(), so entries
 * added or removed later on one registry do not show up in the other.
 */
package net.jalnero.smgt.sae.router.junos.state;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class NamedItemRegistry implements Cloneable {
    
    
   private HashMap items;

    
    public InterfaceInfo getItem(String name) {
        synchronized(items) {
            return (InterfaceInfo) items.get(name);
        }
    }
    
    /**
     * The key is ii.name, so an item with an existing name replaces the earlier one; the name is
     * returned as the key.
     */
    public String addItem(InterfaceInfo ii) {
        synchronized(items) {
            items.put(ii.name, ii);
            return ii.name;
        }
    }
    
    public InterfaceInfo removeItem(String name) {
        synchronized(items) {
            return (InterfaceInfo) items.remove(name);
        }
    }
    
    public List listKeys() {
        HashMap internalItems = null;
        synchronized(items) {
            // The map is cloned while holding the lock, so the keys can then be read without the
            // lock and without racing other writers.
            internalItems = (HashMap) this.items.clone();
        }
        
        ArrayList retList = null;
        if (internalItems != null) {
            retList = new ArrayList(internalItems.size());
            retList.addAll(internalItems.keySet());
        }
        else {
            retList = new ArrayList();
        }
        return retList;
    }
    
    
    protected Object clone() {
        try {
            NamedItemRegistry copy = (NamedItemRegistry) super.clone();
            // super.clone leaves the copy pointing at the original map, so the copy gets its own
            // clone, made under the original's lock. Values are then swapped on the copy's private
            // map, which needs no lock.
            synchronized(items) {
                copy.items = (HashMap) this.items.clone();
            }
            Set entries= copy.items.entrySet();
            for (Iterator iter = entries.iterator(); iter.hasNext();) {
                Map.Entry ent = (Map.Entry) iter.next();
                InterfaceInfo origVal = (InterfaceInfo) ent.getValue();
                ent.setValue(origVal.clone());
            }
            
            return copy;
        } catch (CloneNotSupportedException e) {
            // Returns null if Object.clone refuses.
            return null;
        }
    }
    
    private final void initItems() {
        items = new HashMap();
    }
    
    public NamedItemRegistry() {
        initItems();
    }
}
