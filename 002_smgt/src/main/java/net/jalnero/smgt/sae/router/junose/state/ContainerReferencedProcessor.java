/*
 * Tracks container provisioning objects and the contained entries they reference. It keeps one
 * AtomTable for containers and one AtomTable per contained OID, taken from the role's type list.
 * Normal calls add and remove a container together with its contained atoms inside one
 * transaction. A full sync rebuilds the tables from device entries through applyEntry, recover and
 * fetchObject/invalidateObject, then collectGarbage bundles each unreferenced container with its
 * unreferenced contained atoms as removal jobs. A fast sync (markDirty, markDirtyAtoms,
 * resynchronize) only records atoms to enforce, and the flags syncing, fastSync and resyncComplete
 * guard the order of these calls.
 */
package net.jalnero.smgt.sae.router.junose.state;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

import net.jalnero.smgt.exception.SMCException;
import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.policy.po.ProvisioningDescriptor;
import net.jalnero.smgt.policy.po.junose.ContainerProvisioningObject;
import net.jalnero.smgt.policy.po.junose.JunosePOFactory;
import net.jalnero.smgt.policy.po.junose.JunoseProvisioningObject;
import net.jalnero.smgt.policy.po.junose.JunoseProvisioningSet;
import net.jalnero.smgt.policy.po.junose.JunoseRole;
import net.jalnero.smgt.sae.copspr.ber.BaseEntry;
import net.jalnero.smgt.sae.copspr.ber.COPS_PR_SPPI_TC.InstanceId;
import net.jalnero.smgt.sae.copspr.ber.COPS_PR_SPPI_TC.Prid;
import net.jalnero.smgt.sae.copspr.ber.COPS_PR_SPPI_TC.TagId;
import net.jalnero.smgt.sae.copspr.util.AggregateEntryRetriever;
import net.jalnero.smgt.sae.copspr.util.UnknownEntryException;
import net.jalnero.smgt.sae.router.junose.Replicator;

import org.apache.commons.collections.MultiHashMap;

class ContainerReferencedProcessor implements ProvisioningOperations,AggregateEntryRetriever {
    /**
     * Key for the sync-time index of contained entries: an entry is filed under its own table OID
     * and its tag id. hashCode uses only the tag id, so keys with the same tag in different tables
     * share a hash but are still unequal.
     */
    private static class ContainedKey {
        private final TagId  tagId;
        private final String oid;

        public final int hashCode() {
            return tagId.hashCode();
        }
        
        public final boolean equals(Object o) {
            ContainedKey prc = (ContainedKey)o;
            return tagId.equals(prc.tagId) && oid.equals(prc.oid);
        }
        
        ContainedKey(String oid,TagId tagId) {
            this.tagId = tagId;
            this.oid   = oid;
        }
    }
    
    private LogWriter traceLog,warnLog;
    private AtomTable containerTable;
    /**
     * Maps each contained OID to its AtomTable; initialize fills it from every role type after the
     * first.
     */
    private HashMap containedTables;
    private JunoseRole role;
    private TransactionManager transactionFactory;
    private SharedContext stateStore;
    /**
     * syncing is set by the first applyEntry or recover call, and fastSync by markDirty,
     * markDirtyAtoms or resynchronize. collectGarbage clears both and sets resyncComplete, after
     * which full-sync calls fail while a fast-sync call clears the flag and opens a new round.
     */
    private boolean syncing,resyncComplete,fastSync;
    /**
     * These exist only during a full sync: orphanTable holds container entries until recover
     * builds objects from them, and containedByContainer maps a ContainedKey to the list of
     * contained entries applied under it.
     */
    private AtomTable orphanTable;
    private MultiHashMap containedByContainer;
    /**
     * Atoms accepted by markDirtyAtoms, in insertion order and without duplicates; each stays null
     * until a non-null collection arrives, and collectGarbage sets both back to null.
     */
    private LinkedHashSet removals,installs;

    /**
     * Adds the container to the container table and returns its descriptor. An already installed
     * pair only has the pending atom retained by tx. Otherwise the container and then each
     * contained entry are written with code 2, and each contained entry's instance id is set from
     * the native instance id of its own descriptor.
     */
    public ProvisioningDescriptor createDescriptor(JunoseRole role,JunoseProvisioningObject po,Transaction tx,InterfaceServiceActivationPoint sap) {  
        if (traceLog.isActive()) {
             traceLog.println(new StringBuffer("Assigning ID for object: role ").append(role).append(", object ").append(po).toString());
        }
        
        ProvisioningPair pair;
        
        pair = containerTable.addObject(po);
        
        if (pair.descriptor.isInstalled) {
            pair.entry.retainPending(tx);
        }
        else {
            // write returns false when the atom cannot be taken by tx; for a freshly added
            // container or contained atom that ends in an AssertionError.
            if (pair.entry.write(tx,(byte) 2)) {                
                for( Iterator it = ((ContainerProvisioningObject)pair.entry.getJunosePO()).getContained().iterator(); it.hasNext(); ) {
                    BaseEntry entry = (BaseEntry)it.next();
                    AtomTable table = (AtomTable)containedTables.get(entry.getOid());
                    ProvisioningPair cpair = table.addEntry(entry);
                                        
                    if (cpair.entry.write(tx,(byte) 2)) {
                        cpair.entry.getEntry().setInstanceId(
                            ( (JunosEProvisioningId)cpair.descriptor.provId).getInstanceIdNative());                            
                    }                                   
                    else {
                        throw new AssertionError(new StringBuffer("New contained atom has previous writer: ").append(cpair.entry).toString());
                    }                    
                }
            } 
            else {
                throw new AssertionError(new StringBuffer("New atom has previous writer: ").append(pair.entry).toString());
            }
        }

        return pair.descriptor;
    }

    /**
     * Ends a sync round and may run once per round; it fails if the round is already complete or
     * if neither mode was started. A fast-sync round only drops the dirty sets. A full-sync round
     * turns unreferenced atoms into removal work, adding one AtomBundle per unreferenced container
     * to jobs.
     */
    public void collectGarbage(List jobs) {
        if (resyncComplete) throw new AssertionError("Cannot to finish sync more than once");
                
        if (!syncing && !fastSync) throw new AssertionError("Cannot finish sync before it started");
        
        syncing      = false;
        resyncComplete  = true;
        
        if (fastSync) {
            fastSync = false;
            removals = null;
            installs = null;
            return;
        }
        
        // Maps a tag id to the bundle of unreferenced contained atoms carrying it; the container
        // pass below takes bundles out of it.
        HashMap map = new HashMap();
        
        for( Iterator it = containedTables.values().iterator(); it.hasNext(); ) {
            AtomTable table = (AtomTable)it.next();
            
            // Each contained table is flushed before its scan, so the marks made below in that
            // table are not flushed by this call, unlike the container table, which is flushed at
            // the end.
            table.flushRemovals();
            
            for( Iterator ait = table.atomIterator();ait.hasNext(); ) {
                Atom atom = (Atom)ait.next();
                
                if (atom.getRefCount() == 0) {
                    TagId tagId = atom.getEntry().getTagId();

                    AtomBundle bundle = (AtomBundle)map.get(tagId);
                    
                    if (bundle==null) {
                        bundle = new AtomBundle();
                        map.put(tagId,bundle);
                    }
                    
                    bundle.addAtom(atom);
                    table.markForRemoval(atom);
                }
            }                                                        
        }
        
        for( Iterator it = containerTable.atomIterator();it.hasNext(); ) {
            Atom atom = (Atom)it.next();
            
            if (atom.getRefCount() == 0) {
                // A container finds its contained atoms through its tag reference id. For example,
                // a container whose reference value equals a contained atom's tag id claims that
                // atom's bundle. Because the bundle is removed from the map, a second container
                // with the same reference finds none and is collected as empty.
                AtomBundle bundle = (AtomBundle)map.remove(new TagId(atom.getEntry().getTagReferenceId().getValue()));
                
                if (bundle==null) {
                    // No unreferenced contained atom carries this container's reference, so the
                    // container goes into a bundle of its own and a warning is logged.
                    bundle = new AtomBundle(atom);
                    warnLog.println(new StringBuffer("Empty container is being collected: ").append(atom).toString());
                }
                else {
                    bundle.addAtom(atom);
                }

                jobs.add(bundle);
                
                containerTable.markForRemoval(atom);
            }                
        }
        
        // Bundles left here matched no unreferenced container; they are only logged and never
        // reach jobs, although their atoms were already marked for removal.
        if (!map.isEmpty()) {
            warnLog.println(new StringBuffer("The following contained objects were not collected because their containers were not: ").append(map).toString());
        }
        
        containerTable.flushRemovals();
        
        removals = null;
        installs = null;
    }

    /**
     * Looks up a container by id and returns null if the container table lacks it. With asSync
     * false the object is returned with no counting. In sync mode the container's count is raised;
     * on the container's first reference, each contained atom still at zero is raised to one, so
     * collectGarbage keeps both.
     */
    public JunoseProvisioningObject fetchObject(JunoseRole role,JunosEProvisioningId id,InterfaceServiceActivationPoint sap,boolean asSync) {
        Atom atom = containerTable.findAtom(id);
        
        if (atom==null) {
            return null;
        }
        
        if (!asSync) return atom.getJunosePO();
        
        if (!syncing) {
            if (resyncComplete) throw new AssertionError("Attempted to retrieve a PO in sync mode after sync is complete");
            else throw new AssertionError("Attempted to retrieve a PO in sync mode before sync started");
        }
        
        // Only a container's first fetch touches its contained atoms, and an atom already above
        // zero is skipped, so this path never gives a contained atom more than one count.
        if (atom.getRefCount() == 0) {
            ContainerProvisioningObject po = (ContainerProvisioningObject)atom.getJunosePO();
            
            for( Iterator it = po.getContained().iterator(); it.hasNext(); ) {
                BaseEntry entry = (BaseEntry)it.next();
                Atom catom = ((AtomTable)containedTables.get(entry.getOid())).findAtomByInstance(entry.getInstanceId());
                
                if (catom.getRefCount() == 0) catom.incrementRefCount();
            }
        }

        atom.incrementRefCount();
        
        return atom.getJunosePO();
    }

    /**
     * Drops one reference from a container during full sync; the counts of its contained atoms are
     * left as fetchObject set them.
     */
    public void invalidateObject(JunoseRole role,JunosEProvisioningId id,InterfaceServiceActivationPoint sap) {
        if (!syncing) {
            if (resyncComplete) throw new AssertionError("Attempted to invalidate a PO in sync mode after sync is complete");
            else throw new AssertionError("Attempted to invalidate a PO in sync mode before sync started");
        }

        containerTable.findAtom(id).decrementRefCount();
    }

    public void installObjects(JunoseRole role,List groups,Transaction tx,InterfaceServiceActivationPoint sap) {
    }

    /**
     * Opens a full sync when called while not syncing and not complete, creating an orphan table
     * named after the container OID and an empty index. A call made while syncing instead builds a
     * container object from each orphan entry, passing this processor as the retriever for its
     * contained entries. It syncs each object into the container table and then discards the
     * orphan table and the index.
     */
    public void recover() {
        if (!syncing) {
            if (!resyncComplete) {
                syncing = true;
                orphanTable = new AtomTable((String)role.getTypes().get(0),true);
                containedByContainer = new MultiHashMap();
            }
            else  throw new AssertionError("Attempted to sync an object after the sync phase completed");
            
            return;
        }

        for( Iterator it = orphanTable.atomIterator(); it.hasNext(); ) {
            BaseEntry entry = ((Atom)it.next()).getEntry();

            try {
                // An entry that fails to convert is logged and skipped, and the loop goes on with
                // the rest.
                containerTable.syncObject(JunosePOFactory.getInstance().fromContainerEntry(role,entry,this));
            }catch(SMCException e) {
                warnLog.println(new StringBuffer("Failed to recover container provisioning object from entry ").append(entry).append(" due to ").append(e).toString());
            }
        }
        
        orphanTable        = null;
        containedByContainer = null;
    }

    /**
     * Removes a container within tx. With no references left, the container and every contained
     * atom are written with code 3 in the same transaction, and a write that returns false ends in
     * an AssertionError. While the container is still referenced, tx only retains it.
     */
    public void remove(JunoseRole role,JunosEProvisioningId id,Transaction tx,InterfaceServiceActivationPoint sap) {
        if (traceLog.isActive()) {
            traceLog.println(new StringBuffer("Removing object with ID ").append(id).toString());
        }

        Atom atom = containerTable.requireAtom(id);
        
        if (atom.getRefCount() == 0) { 
            if (atom.write(tx,(byte) 3)) {                
                ContainerProvisioningObject po = (ContainerProvisioningObject)atom.getJunosePO();
                
                for(Iterator it = po.getContained().iterator();it.hasNext();) {
                    BaseEntry entry = (BaseEntry)it.next();
                    Atom      child = ((AtomTable)containedTables.get(entry.getOid())).requireAtomByInstance(entry.getInstanceId());
                    
                    if (child.write(tx,(byte) 3))
                        continue;
                    
                    throw new AssertionError(new StringBuffer("Failed to remove atom from duplicate-enabled table: ").append(child).toString());
                }
            } 
            else {
                throw new AssertionError(new StringBuffer("Failed to remove; atom has active writer: ").append(atom).toString());
            }
            
            return;
        }

        atom.retain(tx);
    }

    /**
     * Each item is a JunoseProvisioningPair; its id is removed in list order within the same
     * transaction.
     */
    public void removeObjects(JunoseRole role,List ids,Transaction tx,InterfaceServiceActivationPoint sap) {
        for( Iterator iterator = ids.iterator(); iterator.hasNext(); ) {
            remove(role,(JunosEProvisioningId)((JunoseProvisioningSet.JunoseProvisioningPair)iterator.next()).getId(),tx,sap);
        }
    }

    /**
     * Opens the full sync on its first call. A contained entry is synced into its table and
     * indexed under its OID and tag id for retrieve. A container entry waits in the orphan table
     * until recover builds an object from it, and any other OID fails.
     */
    public void applyEntry(JunoseRole role,BaseEntry entry) {
        if (!syncing) {
            if (resyncComplete) throw new AssertionError("Attempted to sync an object after the sync phase completed");
            else {
                syncing = true;
                orphanTable = new AtomTable((String)role.getTypes().get(0),true);
                containedByContainer = new MultiHashMap();
            }
        }
        
        AtomTable table = (AtomTable)containedTables.get(entry.getOid());
        
        if (table!=null) {
            table.syncEntry(entry);
            final ContainedKey key = new ContainedKey(entry.getOid(),entry.getTagId());
            containedByContainer.put(key,entry);
        }
        else {
            if (!orphanTable.name.equals(entry.getOid()))
                 throw new AssertionError(new StringBuffer("Unknown PRC while synchronizing container PO ").append(entry).toString());

            orphanTable.syncEntry(entry);
        }
    }

    /**
     * Undoes an applied entry during full sync. The table is chosen by the id's container id, and
     * the orphan table is used when no contained table matches.
     */
    public void removeId(JunosEProvisioningId id) {
        if (!syncing) throw new AssertionError("Cannot syncDelete an object if not in sync phase");

        AtomTable table = (AtomTable)containedTables.get(id.getContainerId());
        
        if (table!=null) {
            // The atom is looked up before syncRemove so that its entry is still at hand for
            // cleaning the index.
            Atom atom = table.findAtom(id);
            
            table.syncRemove(id);
            
            BaseEntry entry = atom.getEntry();
            final ContainedKey key = new ContainedKey(entry.getOid(),entry.getTagId());
            List entries = (List)containedByContainer.get(key);
            
            // Only the first indexed entry with the same Prid is dropped; an emptied list loses
            // its key, and retrieve then returns the empty list.
            for( Iterator it = entries.iterator(); it.hasNext(); ) {
                BaseEntry  e = (BaseEntry)it.next();
                
                if (!entry.getPrid().equals(e.getPrid())) continue;
                
                it.remove();
                break;
            }
            
            if (entries.isEmpty()) containedByContainer.remove(key);
        }
        else {
            orphanTable.syncRemove(id);        
        }                
    }

    /**
     * The first role type is the container OID, whose table flag is the negation of
     * role.isSharable(), and each later type gets a contained table. Every OID is registered with
     * the shared state under this role. A role with fewer than two types makes iterator.next()
     * throw, and any runtime failure here is reported as an IllegalArgumentException.
     */
    public void initialize(JunoseRole role,ClientState state) {
        warnLog  = LogWriter.getLogWriter(new StringBuffer("ReferencedProcessor-").append(role.getName()).append('-').append(state.context.getOwner().getRouterName()).toString(),(byte) 50);
        traceLog = LogWriter.getLogWriter(new StringBuffer("ReferencedProcessor-").append(role.getName()).append('-').append(state.context.getOwner().getRouterName()).toString(),(byte) 10);
        
        stateStore        = (SharedContext)state;
        transactionFactory = stateStore.getStateMachine();
                
        try {
            Iterator iterator = role.getTypes().iterator();

            String containerOid = (String)iterator.next();
            
            stateStore.registerOid(containerOid,role);
            
            containerTable = new AtomTable(containerOid,!role.isSharable());
            
            containedTables = new HashMap(5);
            
            do {
                String containedOid = (String)iterator.next();
                
                stateStore.registerOid(containedOid,role);
                
                containedTables.put(
                    containedOid,
                    new AtomTable(containedOid,true));                 
                
                if (!iterator.hasNext()) break;
            }while(true);

            this.role = role;
        } 
        catch(RuntimeException e) {
            throw new IllegalArgumentException(new StringBuffer("A container role must specify at least two object types: ").append(role).toString());        
        }   
    }

    /**
     * Looks up a contained entry by instance id; an unknown OID or an unknown instance throws
     * UnknownEntryException.
     */
    public BaseEntry retrieve(String oid,InstanceId id) throws UnknownEntryException {
        AtomTable table = (AtomTable)containedTables.get(oid);
        
        if (table==null) {
            throw new UnknownEntryException(new StringBuffer("No contained table found for OID ").append(oid).toString());
        }
        
        Atom atom = table.findAtomByInstance(id);
        
        if (atom==null) {
            throw new UnknownEntryException(new StringBuffer("No contained instance found in table with OID ").append(oid).append(" and InstanceId ").append(id).toString());
        }
        
        return atom.getEntry();
    }
           
    /**
     * Gives the contained entries applyEntry indexed for one OID and tag id. It returns the shared
     * empty list when the OID has no contained table or nothing is indexed under the key.
     */
    public List retrieve(String oid,TagId tagId) {
        if (((AtomTable)containedTables.get(oid))==null) return Collections.EMPTY_LIST;
        
        List published = (List)containedByContainer.get(new ContainedKey(oid,tagId));
        
        if (published!=null) return published;
        
        return Collections.EMPTY_LIST;
    }

    /**
     * Builds a two-level chain of secondary transactions and reuses any level that already exists.
     * The first level targets the interface context and the second targets the shared state, and
     * the old ids are removed in the second. pos is not read, and a null ids list removes nothing.
     */
    public void replaceObjects(JunoseRole role,List pos,List ids,Transaction tx,InterfaceServiceActivationPoint sap) {
        Transaction inner = tx.getSecondary();
        
        if (inner==null) {
            inner = transactionFactory.beginSecondary(tx);
            inner.setTarget(sap.context);
        }
        
        Transaction innermost = inner.getSecondary();
        
        if (innermost==null) {
            innermost = transactionFactory.beginSecondary(inner);
            innermost.setTarget(stateStore);
        }
        
        removeObjects(role,ids==null ? Collections.EMPTY_LIST:ids,innermost,sap);
    }

    /**
     * Expose the sets built by markDirtyAtoms; either may be null.
     */
    public Collection getPendingInstalls() { return installs; }
    public Collection getStaleAtoms() { return removals; }

    /**
     * Enters fast-sync mode if it is not already active. Atoms from tables this processor does not
     * own are skipped. A removal is kept only if its table no longer holds the id; an install is
     * kept only if the table still holds it. The kept atoms build up in insertion-ordered sets
     * across calls until collectGarbage clears them.
     */
    public void markDirtyAtoms(Collection removals,Collection installs) {
        if (!fastSync) {
            fastSync = true;
            // Entering fast sync clears resyncComplete so a new round can follow an earlier
            // collectGarbage; further calls in the same round only add to the sets.
            resyncComplete = false;
        }
        else if (resyncComplete) {
            throw new AssertionError("Attempted to mark an object dirty after the resync phase completed");
        }

        if (removals!=null) {
            if (this.removals==null) this.removals = new LinkedHashSet();

            for( Iterator it = removals.iterator(); it.hasNext(); ) {
                Atom atom = (Atom)it.next();
                
                if (atom.store!=containerTable && !containedTables.values().contains(atom.store)) continue;
                
                if (((AtomTable)atom.store).findAtom(atom.getJunoseId())!=null) {
                    warnLog.println(new StringBuffer("Will not enforce removal of atom with ID ").append(atom.getJunoseId()).append(" since table contains it").toString());
                    continue;
                }
                
                this.removals.add(atom);
                
                if (traceLog.isActive()) traceLog.println(new StringBuffer("Will enforce removal of atom with ID ").append(atom.getJunoseId()).toString());
            }
        }

        if (installs!=null) {
            if (this.installs==null) this.installs = new LinkedHashSet();

            for( Iterator it = installs.iterator(); it.hasNext(); ) {
                Atom atom = (Atom)it.next();
                
                if (atom.store!=containerTable && !containedTables.values().contains(atom.store)) continue;

                if (((AtomTable)atom.store).findAtom(atom.getJunoseId())==null) {
                    warnLog.println(new StringBuffer("Will not enforce installation of atom with ID ").append(atom.getJunoseId()).append(" since table does not contain it").toString());
                    continue;
                }
                
                this.installs.add(atom);
                
                if (traceLog.isActive()) traceLog.println(new StringBuffer("Will enforce installation of atom with ID ").append(atom.getJunoseId()).toString());
            }
        }
    }

    /**
     * Turns Prids into placeholder atoms first; a side with no owned Prids arrives as null and
     * markDirtyAtoms skips it.
     */
    public void markDirty(Collection removals,Collection installs) {
        markDirtyAtoms(buildAtoms(removals),buildAtoms(installs));
    }

    /**
     * Wraps each Prid in an atom that has no entry and is bound to the table owning it. The
     * container table is checked first and ends the search. Otherwise one atom is made per owning
     * contained table, so a Prid owned by two contained tables yields two atoms. Returns null for
     * null input or when no table owns any Prid.
     */
    private final List buildAtoms(Collection prids) {
        if (prids==null) return null;

        ArrayList atoms = new ArrayList();
        
        for(Iterator it = prids.iterator();it.hasNext();) {
            Prid prid = (Prid)it.next();

            if (containerTable.ownsPrid(prid)) {
                atoms.add(new Atom(JunosEProvisioningId.createJunosEProvisioningId(prid),(BaseEntry)null,containerTable));
                continue;
            }
                      
            for( Iterator it2 = containedTables.values().iterator(); it2.hasNext(); ) {
                AtomTable table = (AtomTable)it2.next();
                
                if (table.ownsPrid(prid)) {
                    atoms.add(new Atom(JunosEProvisioningId.createJunosEProvisioningId(prid),(BaseEntry)null,table));
                }                
            }
            
        }

        if (atoms.isEmpty())
            return null;
        else
            return atoms;
    }

    /**
     * Switches into fast sync the way markDirtyAtoms does, without recording any atoms.
     */
    public void resynchronize() {
        if (!fastSync) {
            fastSync = true;
            resyncComplete = false;
        }
        else if (resyncComplete)
            throw new AssertionError("Attempted to resync state after the resync phase completed");
    }

    /**
     * Runs only when neither kind of sync is in progress, and replicates the container table's
     * objects before those of each contained table.
     */
    public void replicateTo(Replicator replicator) {
        if (syncing) throw new AssertionError("Cannot replicate during sync");
        if (fastSync) throw new AssertionError("Cannot replicate during fast sync");
        
        replicator.replicateEntries(stateStore,containerTable.listObjects(),false);
        
        for( Iterator it = containedTables.values().iterator(); it.hasNext(); ) {
            AtomTable table = (AtomTable)it.next();
            
            replicator.replicateEntries(stateStore,table.listObjects(),false);
        }                                
    }

    private final void reset() {
        syncing      = false;
        resyncComplete  = false;
        fastSync       = false;
    }
    
    /**
     * All three flags start false, so a sync must be opened before collectGarbage may run.
     */
    ContainerReferencedProcessor() { reset(); }
}
