/*
 * Package-private accessors wrap eight tables of provisioning state: filters keyed by name and by
 * JunosProvisioningId, holding RefCounters; a set per service point; a FirewallFilterCounterId per
 * set; two-way maps between objects and ids and between names and sets; removed filter names; and
 * a temporary id-to-object map used by rebuildObjectIds. Callers fill idObjects with putIdObject,
 * and rebuildObjectIds then rebuilds the object-to-id map from the name sets. clone copies six
 * tables. It gives RefCounters and set containers their own copies, while removedFilterNames and
 * idObjects start empty in the copy.
 */
package net.jalnero.smgt.sae.router.junos.state;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.policy.po.junos.JunosProvisioningObject;
import net.jalnero.smgt.sae.router.ServiceActivationPoint;

import org.apache.commons.collections.BidiMap;
import org.apache.commons.collections.MapIterator;
import org.apache.commons.collections.bidimap.DualHashBidiMap;

public class PolicyStateTables {
    
    private static LogWriter log = LogWriter.getLogWriter("PolicyLists", (byte) 9);
    
    // core
    private BidiMap objectIds;
    /**
     * Commons Collections bidirectional map: each value has at most one key, so lookups work both
     * by name and by set.
     */
    private BidiMap nameSets;
    private HashMap filters;
    private HashMap pointSets;
    private HashMap setEntries;  
    private HashMap filtersById;
    /**
     * Records every name passed to removeFilter, whether or not the filter was present.
     */
    private HashSet removedFilterNames;
    private Map idObjects;
    
    void putFilter(String filterName, RefCounter rc) {
        filters.put(filterName, rc);
        
    }
    
    RefCounter getFilter(String filterName) {
        return (RefCounter) filters.get(filterName);
    }
    
    RefCounter removeFilter(String filterName) {
        // The name is recorded before the existence check, so names that were never registered are
        // recorded too; the message is written only when the log is active.
        removedFilterNames.add(filterName);
        if ((!filters.containsKey(filterName))&& (log.isActive())){
        	log.println("Attempt to delete filterName="+filterName+" but it doesn't exists");
        }
        return (RefCounter) filters.remove(filterName);
    }
    
    //ID specific
    void putFilterById(JunosProvisioningId pid, RefCounter rc) {
        filtersById.put(pid,rc);
    }
    
    RefCounter getFilterById(JunosProvisioningId pid) {
        return (RefCounter) filtersById.get(pid);
    }
    
    RefCounter removeFilterById(JunosProvisioningId pid) {
        return (RefCounter) filtersById.remove(pid);
    }
    
    void putPointSet(ServiceActivationPoint point, Set pointSet) {
        pointSets.put(point, pointSet);
    }
    
    Set getPointSet(ServiceActivationPoint point) {
        return (Set) pointSets.get(point);
    }

    Set removePointSet(ServiceActivationPoint point) {
        return (Set) pointSets.remove(point);
    }
    
    /**
     * The set itself is the HashMap key and its hash depends on its contents, so changing a set
     * after putting it here makes getSetEntry and removeSetEntry miss the entry.
     */
    void putSetEntry(Set key, FirewallFilterCounterId value) {
        setEntries.put(key, value);
    }

    FirewallFilterCounterId getSetEntry(Set key) {
        return (FirewallFilterCounterId) setEntries.get(key);
    }
    
    FirewallFilterCounterId removeSetEntry(Set key) {
        return (FirewallFilterCounterId) setEntries.remove(key);
    }
    
    void putObjectId(JunosProvisioningObject po, JunosProvisioningId pid) {
        // In a BidiMap, putting an id already mapped to another object drops that object's entry,
        // so each id stays bound to one object.
        objectIds.put(po, pid);
    }
    
    JunosProvisioningId getObjectId(JunosProvisioningObject po) {
    	return (JunosProvisioningId) objectIds.get(po);
    }
    
    JunosProvisioningObject getObjectForId(JunosProvisioningId pid) {
        return (JunosProvisioningObject) objectIds.getKey(pid);
    }
    
    JunosProvisioningObject removeObjectForId(JunosProvisioningId pid) {
        // Removes by id, the map's value side, and returns the object that was mapped to it.
        return (JunosProvisioningObject) objectIds.removeValue(pid);
    }
    
    void clearObjectIds() {
        objectIds.clear();
    }
    
    void putNameSet(String nameSet, Set set) {
        // Likewise, registering the same set under a new name drops the old name, because the map
        // keeps one name per set.
        nameSets.put(nameSet, set);
    }
    
    String getNameForSet(Set set) {
        return (String) nameSets.getKey(set);
    }
    
    Set getSetForName(String nameSet) {
        return (Set) nameSets.get(nameSet);
    }

    Set removeNameSet(String nameSet) {
        return (Set) nameSets.remove(nameSet);
    }

    
    MapIterator nameSetIterator() {
        return nameSets.mapIterator();
    }
    
    protected Object clone() {
        PolicyStateTables copy = new PolicyStateTables();
        copy.filters = new HashMap(this.filters.size());
        for (Iterator iter= this.filters.entrySet().iterator(); iter.hasNext();) {
            Map.Entry ent = (Map.Entry) iter.next();
            String key = (String) ent.getKey();
            RefCounter val = (RefCounter) ent.getValue();
            
            // Each RefCounter is cloned, so counts changed in the copy do not affect the original.
            copy.filters.put(key,val.clone());
        }
        
        copy.nameSets = new DualHashBidiMap();
        MapIterator it = this.nameSets.mapIterator();
        while (it.hasNext()) {
            String key = (String) it.next();
            // Assumes every name set is a HashSet; any other Set type throws ClassCastException
            // here.
            HashSet origValue = (HashSet) it.getValue();
            Set value = (Set) origValue.clone();
            copy.nameSets.put(key, value);
        }
        
        copy.objectIds = new DualHashBidiMap();
        it = this.objectIds.mapIterator();
        while (it.hasNext()) {
            JunosProvisioningObject key = (JunosProvisioningObject) it.next();
            JunosProvisioningId val = (JunosProvisioningId) it.getValue();
            // Only the mapping is copied; the provisioning objects and ids themselves are shared
            // between the two tables.
            copy.objectIds.put(key, val);
        }
        
        copy.pointSets = new HashMap();
        for (Iterator iter = this.pointSets.entrySet().iterator(); iter.hasNext();) {
            Map.Entry ent = (Map.Entry) iter.next();
            ServiceActivationPoint sap = (ServiceActivationPoint) ent.getKey();
            HashSet origSet = (HashSet) ent.getValue();
            Set newSet = (Set) origSet.clone();
            copy.pointSets.put(sap, newSet);            
        }
        
        copy.setEntries = new HashMap();
        for (Iterator iter = this.setEntries.entrySet().iterator(); iter.hasNext();) {
            Map.Entry ent = (Map.Entry) iter.next();
            HashSet origSet = (HashSet) ent.getKey();
            FirewallFilterCounterId fid = (FirewallFilterCounterId) ent.getValue();
            // The key sets are cloned, but the FirewallFilterCounterId values are shared.
            HashSet newSet = (HashSet) origSet.clone();
            copy.setEntries.put(newSet, fid);
        }
        
        copy.filtersById = new HashMap();
        for (Iterator iter = this.filtersById.entrySet().iterator(); iter.hasNext();) {
            Map.Entry ent = (Map.Entry) iter.next();
            JunosProvisioningId key = (JunosProvisioningId) ent.getKey();
            RefCounter origRc = (RefCounter) ent.getValue();
            
            copy.filtersById.put(key, origRc.clone());
        }
        
        return copy;
        
    }
    
    void putIdObject(JunosProvisioningId jpi, JunosProvisioningObject jpo) {
        idObjects.put(jpi, jpo);
    }
    
    JunosProvisioningObject getIdObject(JunosProvisioningId pid) {
        return (JunosProvisioningObject) idObjects.get(pid);
    }
   
    /**
     * Rebuilds the object-to-id index from the ids in the name sets,
     * then clears the id-to-object map.
     */
    void rebuildObjectIds() {
        // For example, with name set "a" holding {p1, p2} and idObjects {p1→o1, p2→o2, p3→o3}, the
        // result is objectIds {o1↔p1, o2↔p2}. p3 belongs to no name set and is not carried over.
        clearObjectIds();
        for (MapIterator mi = this.nameSetIterator() ; mi.hasNext(); ) {
            mi.next();
            Set ids = (Set) mi.getValue();
            for (Iterator iter = ids.iterator(); iter.hasNext();) {
                JunosProvisioningId pid = (JunosProvisioningId) iter.next();
                this.putObjectId(this.getIdObject(pid), pid);
            }
        }
        // Clearing it means putIdObject must be called again before the next rebuild, or that
        // rebuild pairs ids with null.
        idObjects.clear();
    }

    private final void initTables() {
        objectIds = new DualHashBidiMap();
        nameSets = new DualHashBidiMap();
        filters = new HashMap();
        pointSets = new HashMap();
        setEntries = new HashMap();
        filtersById = new HashMap();
        removedFilterNames = new HashSet();
        idObjects = new HashMap();
    }
    
    public PolicyStateTables() {
        initTables();
    }
}
