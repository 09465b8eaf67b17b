/*
 * Keeps a table of atoms, each holding a provisioning object or a raw entry, keyed by an ID built
 * from the table's object identifier and an instance number, and counts references to them. When
 * duplicates are not allowed, it also maps each provisioning object to an AtomGroup of the IDs
 * whose atoms hold it. addObject reuses that group's primary ID, so equal objects share one atom;
 * in duplicate mode the map is null and every add creates a new atom. Instance numbers come from a
 * counter starting at 1, or from the entry itself once fixed IDs are set, and the sync methods
 * raise the counter past IDs received from outside. The protected callbacks adjust reference
 * counts, keep the groups in step and forward to an optional parent, while marked IDs stay in the
 * table until flushRemovals drops them and rebuilds every group.
 */
package net.jalnero.smgt.sae.router.junose.state;

import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.policy.po.ProvisioningDescriptor;
import net.jalnero.smgt.policy.po.junose.JunoseProvisioningObject;
import net.jalnero.smgt.sae.copspr.ber.BaseEntry;
import net.jalnero.smgt.sae.copspr.ber.COPS_PR_SPPI_TC.InstanceId;
import net.jalnero.smgt.sae.copspr.ber.COPS_PR_SPPI_TC.Prid;
import net.jalnero.smgt.sae.copspr.ber.ObjectIdentifier;

public class AtomTable extends AtomCallbacks
{
  // NOTE : these constants are used by applyObjectChange...
  private static final int SET_PRIMARY = 1;
  private static final int ADD_SECONDARY = 2;
  /**
   * REMOVE_ID is passed only by flushRemovals while it rebuilds groups; for an existing group it
   * calls addId, which picks the primary by reference count.
   */
  private static final int REMOVE_ID = 3;

  /**
   * Used by AtomGroup to trace primary and secondary changes, only when the writer is active.
   */
  private static LogWriter log = LogWriter.getLogWriter("Table", (byte) 10);

  /**
   * Maps each JunosEProvisioningId to its Atom, or to a Tombstone after removeByPrid; the map is
   * raw, so every lookup casts.
   */
  private final Map atoms;

  /**
   * Keyed by the provisioning object's equals and hashCode; a null map is what marks duplicate
   * mode.
   */
  private final Map objectAtoms;

  /**
   * While an ID is in this set, onAtomUpdated leaves its count alone; flushRemovals and
   * onAtomChanged act on these IDs.
   */
  private final Set pendingRemovals;

  /**
   * Built from the table name; it prefixes every generated ID and is the value ownsPrid compares
   * against.
   */
  private final ObjectIdentifier tableId;

  public final String name;

  // Next instance identifier to assign
  private int nextInstance;

  /**
   * May be null; each callback forwards to it after its own bookkeeping.
   */
  private final AtomCallbacks parent;

  /**
   * When set, IDs take the instance from the entry instead of nextInstance.
   */
  private boolean fixedIds;

  /**
   * Duplicate mode is fixed by the constructor, since objectAtoms is final.
   */
  protected boolean isDuplicate() { return (objectAtoms == null); }

  public synchronized ProvisioningPair addObject(JunoseProvisioningObject object) {
    return addObjectMode(object, false);
  }

  /**
   * With duplString set, the group lookup is skipped, so a separate atom is made even for an equal
   * object, and it joins the group as a secondary rather than as primary.
   */
  public synchronized ProvisioningPair addObjectMode(JunoseProvisioningObject object,
                                                            boolean duplString) {
    JunosEProvisioningId id = null;
    if (!isDuplicate() && !duplString) {
      // Reuse happens only through the group's primary ID; secondary atoms for the same object are
      // never handed out here.
      AtomGroup group = (AtomGroup)objectAtoms.get(object);
      if (group != null) {
        id = group.getPrimary();
      }
    }
    if (id == null) {
      // No atom found - add new one
      JunosEProvisioningId newId;
      if (fixedIds) {
        newId = JunosEProvisioningId.createJunosEProvisioningId(tableId, object.getEntry().getInstanceId());
      } else {
        // Post-increment: with nextInstance at 1 the new atom gets instance 1 and the counter
        // moves to 2.
        newId = JunosEProvisioningId.createJunosEProvisioningId(tableId, new InstanceId(nextInstance++));
      }
      Atom atom = new Atom(newId, object, this);
      atoms.put(newId, atom);
      // Counts the caller's reference on the new atom.
      atom.incrementRefCount();
      if (!isDuplicate()) {
        applyObjectChange(object, newId, (duplString ? ADD_SECONDARY : SET_PRIMARY));
      }
      return new ProvisioningPair(new ProvisioningDescriptor(newId), atom);
    }

    Atom atom = (Atom)atoms.get(id);
    // Example: if the primary atom has count 0 and is dirty, it stays in the map, the new atom
    // becomes primary, and setPrimary moves the old ID into the group's secondaries.
    if (atom.getRefCount() == 0 && atom.isDirty()) {
      // An unreferenced dirty atom is replaced by a new atom with a fresh ID.
      JunosEProvisioningId newId = JunosEProvisioningId.createJunosEProvisioningId(tableId, new InstanceId(nextInstance++));
      Atom newAtom = new Atom(newId, object, this);
      atoms.put(newId, newAtom);
      newAtom.incrementRefCount();
      applyObjectChange(object, newId, SET_PRIMARY);
      return new ProvisioningPair(new ProvisioningDescriptor(newId), newAtom);
    }
    atom.incrementRefCount();
    // Reuse path: the count grows and the descriptor is built with the ID, a true flag and the
    // atom's current object.
    return new ProvisioningPair(new ProvisioningDescriptor(id, true, atom.getJunosePO()), atom);
  }

  /**
   * Raw entries never join object groups, so each call makes a new atom with one reference, even
   * for a repeated entry.
   */
  public synchronized ProvisioningPair addEntry(BaseEntry entry) {
    if (!isDuplicate()) {
      throw new IllegalStateException("Table must be in duplicate mode to use this operation");
    }
    JunosEProvisioningId id;
    if (fixedIds) {
      id = JunosEProvisioningId.createJunosEProvisioningId(tableId, entry.getInstanceId());
    } else {
      id = JunosEProvisioningId.createJunosEProvisioningId(tableId, new InstanceId(nextInstance++));
    }
    Atom atom = new Atom(id, entry, this);
    atoms.put(id, atom);
    atom.incrementRefCount();
    return new ProvisioningPair(new ProvisioningDescriptor(id), atom);
  }

  /**
   * Records an entry received from outside under its own instance number without touching
   * reference counts, then lifts nextInstance past it so later generated IDs do not collide.
   */
  public synchronized void syncEntry(BaseEntry entry) {
    if (!isDuplicate()) {
      throw new IllegalStateException("Table must be in duplicate mode to use this operation");
    }
    JunosEProvisioningId id = JunosEProvisioningId.createJunosEProvisioningId(tableId, entry.getInstanceId());
    // A clash is an error only while IDs are generated; with fixed IDs the put below overwrites
    // the existing atom.
    if (!fixedIds && atoms.containsKey(id)) {
      throw new IllegalStateException("Cannot add entry with same ID during state synchronization:  " +
                                      "new = " + entry + ", old = " + atoms.get(id));
    }
    atoms.put(id, new Atom(id, entry, this));
    updateNextInstance(id.getInstanceIdNative());
  }

  /**
   * Works like syncEntry for a provisioning object, but it is allowed in either mode and adds the
   * ID to no object group.
   */
  public synchronized void syncObject(JunoseProvisioningObject object) {
    BaseEntry entry = object.getEntry();
    JunosEProvisioningId id = JunosEProvisioningId.createJunosEProvisioningId(tableId, entry.getInstanceId());
    if (!fixedIds && atoms.containsKey(id)) {
      throw new IllegalStateException("Cannot add PO with same ID during state synchronization:  " +
                                      "new = " + object + ", old = " + atoms.get(id));
    }
    atoms.put(id, new Atom(id, object, this));
    updateNextInstance(id.getInstanceIdNative());
  }

  /**
   * Only unmaps the ID; no group or reference-count bookkeeping is done.
   */
  public synchronized void syncRemove(JunosEProvisioningId id) {
    if (atoms.remove(id) == null) {
      throw new IllegalStateException("Cannot remove atom during state synchronization " +
                                      "that has not yet been synchronized: ID = " + id);
    }
  }

  /**
   * Drops one reference. In duplicate mode the atom leaves the map whatever count remains;
   * otherwise it leaves only when decrementRefCount reports true, and its ID is then taken out of
   * the object's group.
   */
  protected synchronized void onAtomAdded(Atom atom) {
    if (isDuplicate()) {
      atom.decrementRefCount();
      atoms.remove(atom.getJunoseId());
      if (parent != null) {
        parent.onAtomAdded(atom);
      }
      return;
    }

    if (atom.decrementRefCount()) {
      atoms.remove(atom.getJunoseId());
      removeObjectId(atom.getJunosePO(), atom.getJunoseId());
    }
    if (parent != null) {
      parent.onAtomAdded(atom);
    }
  }

  /**
   * Unlike findAtom, this throws instead of returning null, and it releases one reference on the
   * atom before returning it.
   */
  public synchronized Atom requireAtom(JunosEProvisioningId id) {
    Atom atom = (Atom)atoms.get(id);
    if (atom == null) {
      throw new IllegalArgumentException("Table must contain atom; ID = " + id);
    }
    atom.decrementRefCount();
    return atom;
  }

  public Atom requireAtomByInstance(InstanceId instanceId) {
    return requireAtom(JunosEProvisioningId.createJunosEProvisioningId(tableId, instanceId));
  }

  /**
   * Outside the pending set, a count that reaches 1 for an atom no longer mapped puts the atom
   * back and, outside duplicate mode, rejoins it to its object's group as a secondary, or as
   * primary if no group exists.
   */
  protected synchronized void onAtomUpdated(Atom atom) {
    if (!pendingRemovals.contains(atom.getJunoseId())) {
      atom.incrementRefCount();
      if (atom.getRefCount() == 1 &&  !atoms.containsKey(atom.getJunoseId())) {
        atoms.put(atom.getJunoseId(), atom);
        if (!isDuplicate()) {
          applyObjectChange(atom.getJunosePO(), atom.getJunoseId(), ADD_SECONDARY);
          }
      }
    }
    if (parent != null) {
      parent.onAtomUpdated(atom);
    }
  }

  /**
   * Outside duplicate mode the ID leaves the old object's group and becomes primary of the new
   * object's group, so later addObject calls for the new object reuse this atom.
   */
  public synchronized void updateObject(Atom atom, JunoseProvisioningObject object) {
    if (!atoms.containsKey(atom.getJunoseId())) {
      throw new IllegalArgumentException("Table must contain atom");
    }

    JunoseProvisioningObject oldObject = atom.getJunosePO();
    atom.setJunosePO(object);
    if (!isDuplicate()) {
      removeObjectId(oldObject, atom.getJunoseId());
      applyObjectChange(object, atom.getJunoseId(), SET_PRIMARY);
    }
  }

  /**
   * Groups are keyed by the object, so outside duplicate mode the ID is taken out of the group of
   * the object held before restoreFromPrevious and added as a secondary to the group of the object
   * held after it.
   */
  protected synchronized void onAtomRemoved(Atom atom) {
    if (!atoms.containsKey(atom.getJunoseId())) {
      throw new IllegalArgumentException("Table must contain atom");
    }

    if (isDuplicate()) {
      atom.restoreFromPrevious();
      if (parent != null) {
        parent.onAtomRemoved(atom);
      }
      return;
    }

    removeObjectId(atom.getJunosePO(), atom.getJunoseId());
    atom.restoreFromPrevious();

    applyObjectChange(atom.getJunosePO(), atom.getJunoseId(), ADD_SECONDARY);

    if (parent != null) {
      parent.onAtomRemoved(atom);
    }
  }

  /**
   * Duplicate mode only, since raw entries have no group to update.
   */
  public synchronized void updateEntry(Atom atom, BaseEntry entry) {
    if (!isDuplicate()) {
      throw new IllegalStateException("Table must be in duplicate mode to use this operation");
    }
    if (!atoms.containsKey(atom.getJunoseId())) {
      throw new IllegalArgumentException("Table must contain atom; ID = " + atom.getJunoseId());
    }
    atom.setEntry(entry);
  }

  /**
   * Outside duplicate mode the group entry is removed only if the ID was not pending removal; in
   * every mode the pending mark is cleared, the atom leaves the map and the parent is told.
   */
  protected synchronized void onAtomChanged(Atom atom) {
    if (atom.getRefCount() != 0) {
      throw new AssertionError("Attempted to remove an atom with non-zero reference count");
    }
    if (!isDuplicate()) {
      if (!pendingRemovals.remove(atom.getJunoseId())) {
        removeObjectId(atom.getJunosePO(), atom.getJunoseId());
      }
    } else {
      pendingRemovals.remove(atom.getJunoseId());
    }
    atoms.remove(atom.getJunoseId());
    if (parent != null) {
      parent.onAtomChanged(atom);
    }
  }

  public synchronized Atom findAtom(JunosEProvisioningId id) {
    return (Atom)atoms.get(id);
  }

  public Atom findAtomByInstance(InstanceId instanceId) {
    return findAtom(JunosEProvisioningId.createJunosEProvisioningId(tableId, instanceId));
  }

  public Atom findAtomByPrid(Prid prid) {
    return findAtom(JunosEProvisioningId.createJunosEProvisioningId(prid));
  }

  // XXX Not synchronized!
  public Iterator atomIterator() {
    // The iterator runs over the live map values, so a remove through it removes the atom from the
    // table.
    return atoms.values().iterator();
  }

  public synchronized List listObjects() {
    Collection collection = atoms.values();
    // A fresh list of each atom's entry, in map iteration order.
    List list = new ArrayList(collection.size());
    for (Iterator i = collection.iterator(); i.hasNext();) {
      Atom atom = (Atom)i.next();
      list.add(atom.getEntry());
    }
    return list;
  }

  public synchronized boolean hasNoAtoms() {
    return atoms.isEmpty();
  }

  /**
   * Keeps track of current instance IDs as they are received from external sources.
   * @param instanceId the instance used by a PO that was received from an external
   * source.
   */
  private final void updateNextInstance(InstanceId instanceId) {
    // Example: receiving instance 7 while nextInstance is 3 sets it to 8; receiving 2 leaves it at
    // 3.
    if (nextInstance <= instanceId.getValue()) {
      nextInstance = (int)instanceId.getValue() + 1;
    }
  }

  public synchronized boolean containsEntry(BaseEntry entry) {
    // Builds the ID from the entry's own OID rather than from tableId.
    JunosEProvisioningId id = JunosEProvisioningId.createJunosEProvisioningId(new Prid(entry.getOid()), entry.getInstanceId());
    return atoms.containsKey(id);
  }

  /**
   * Returns true when the ID is absent and false when it was present. A present atom is replaced
   * by a Tombstone, which leaves the map when its write ends, and outside duplicate mode the old
   * ID leaves its group at once.
   */
  public synchronized boolean removeByPrid(Prid prid) {
    JunosEProvisioningId id = JunosEProvisioningId.createJunosEProvisioningId(prid);
    if (!atoms.containsKey(id)) {
      return true;
    }
    Atom atom = (Atom)atoms.put(id, new Tombstone(id, this));
    if (!isDuplicate()) {
      removeObjectId(atom.getJunosePO(), id);
    }

    return false;
  }

  synchronized void markForRemoval(Atom atom) {
    pendingRemovals.add(atom.getJunoseId());
  }

  /**
   * Does nothing in duplicate mode. Otherwise it drops the marked IDs from atoms and rebuilds
   * every group: the first ID seen for an object becomes primary, and each later one goes through
   * addId.
   */
  synchronized void flushRemovals() {
    if (isDuplicate()) {
      return;
    }

    atoms.keySet().removeAll(pendingRemovals);

    objectAtoms.clear();
    for (Iterator i = atoms.entrySet().iterator(); i.hasNext();) {
      Map.Entry entry = (Map.Entry)i.next();
      applyObjectChange(((Atom)entry.getValue()).getJunosePO(), (JunosEProvisioningId)entry.getKey(), REMOVE_ID);
    }
  }

  /**
   * Expects a group to exist for the object; the group is dropped once removeId reports it empty.
   */
  private final void removeObjectId(JunoseProvisioningObject po, JunosEProvisioningId id) {
    AtomGroup group = (AtomGroup)objectAtoms.get(po);
    if (group.removeId(id)) {
      objectAtoms.remove(po);
    }
  }

  /**
   * A missing group is created with the ID as primary, whatever the direction.
   */
  private final void applyObjectChange(JunoseProvisioningObject po, JunosEProvisioningId id, int direction) {
    AtomGroup group = (AtomGroup)objectAtoms.get(po);
    if (group != null) {
      switch (direction) {
      case SET_PRIMARY:
        group.setPrimary(id);
        break;
      case ADD_SECONDARY:
        group.addSecondary(id);
        break;
      case REMOVE_ID:
      group.addId(id);
        break;
      }
    } else {
      objectAtoms.put(po, new AtomGroup(id));
    }
  }

  /**
   * Refuses once the counter has moved past its starting value of 1, which means IDs were already
   * generated or synced.
   */
  public void setFixedIds() {
    if (nextInstance > 1) {
      throw new IllegalStateException("Fixed IDs must be set before any atom is added");
    }

    if (!isDuplicate()) {
      throw new IllegalStateException("Fixed IDs are only allowed if table allows duplicates");
    }

    fixedIds = true;
  }

  /**
   * Works on a duplicate so the PRID's own limit is untouched, drops its last element and compares
   * the remaining elements with tableId.
   */
  public boolean ownsPrid(Prid prid) {
    IntBuffer buffer = prid.getBuffer().duplicate();
    buffer.limit(buffer.limit() - 1);

    return (buffer.equals(tableId.getBuffer()));
  }

  private final void disableFixedIds() { fixedIds = false; }

  /**
   * Stands in for an atom removed by PRID; it holds no entry and starts with one reference.
   */
  private class Tombstone extends Atom
  {
    final AtomTable owner = AtomTable.this;

    /**
     * Accepts any write by retaining the transaction and reporting success.
     */
    public synchronized boolean write(Transaction txn, byte version) {
      retain(txn);
      return true;
    }

    /**
     * After the base write ends it removes itself from the owning table and returns null instead
     * of a set.
     */
    public Set endWrite(Transaction txn) {
      super.endWrite(txn);
      owner.atoms.remove(getJunoseId());

      return null;
    }

    Tombstone(JunosEProvisioningId id, AtomTable owner) {
      super(id, (BaseEntry)null, owner);
      incrementRefCount();
    }
  }

  /**
   * Holds the IDs of atoms that share one provisioning object: a primary that is handed out for
   * reuse, plus a set of secondaries that is null while empty.
   */
  private class AtomGroup {
    private JunosEProvisioningId primaryId;
    private Set secondaryIds;

    final AtomTable owner = AtomTable.this;

    JunosEProvisioningId getPrimary() {
        return primaryId;
    }

    void addId(JunosEProvisioningId id) {
      if (secondaryIds == null) {
        secondaryIds = new HashSet();
      }
      // Both atoms must be in the table. Example: a primary with count 2 and a new ID with count 3
      // make the new ID primary; on a tie the new ID stays secondary.
      int refs = owner.findAtom(primaryId).getRefCount();
      if (owner.findAtom(id).getRefCount() > refs) {
        if (log.isActive()) {
          log.println("Adding new primary - moving previous to secondary, " +
                      "old: " + primaryId + " new primary: " + id);
        }
        secondaryIds.add(primaryId);
        primaryId = id;
      } else {
        if (log.isActive()) {
          log.println("Adding secondary id to table : " + id);
        }
        secondaryIds.add(id);
      }
    }

    /**
     * The displaced primary is kept as a secondary rather than lost.
     */
    void setPrimary(JunosEProvisioningId id) {
      if (primaryId != null) {
        if (secondaryIds == null) {
          secondaryIds = new HashSet();
        }
        if (log.isActive()) {
          log.println("Adding new primary - moving old to secondary, " +
                  "old: " + primaryId + "new primary: " + id);
        }
        secondaryIds.add(primaryId);
      }
      primaryId = id;
    }

    void addSecondary(JunosEProvisioningId id) {
      if (primaryId == null) {
        primaryId = id;
      } else {
        if (secondaryIds == null) {
          secondaryIds = new HashSet();
        }
        if (log.isActive()) {
          log.println("Adding secondary id to table: " + id);
        }
        secondaryIds.add(id);
      }
    }

    // returns whether the group is empty or not
    boolean removeId(JunosEProvisioningId id) {
      // Returns true only when the sole remaining ID, the primary, is removed; an ID that is in
      // neither place is an assertion failure.
      if (secondaryIds == null && id.equals(primaryId)) {
        primaryId = null;
        return true;
      } else if (secondaryIds == null) {
        throw new AssertionError("This id: " + id + "is not in this set");
      } else {
        // remove the secondary first
        if (secondaryIds.remove(id)) {
          if (secondaryIds.isEmpty()) {
            secondaryIds = null;
          }
          return false;
        }
        // then the primary
        else if (id.equals(primaryId)) {
          primaryId = null;
          // Starting at -1 lets a secondary with count 0 still win. Example: secondaries A (count
          // 1) and B (count 4) promote B, and ties go to the first in HashSet order.
          int maxRefs = -1;

          // select a new primary based on ref count
          for (Iterator i = secondaryIds.iterator(); i.hasNext();) {
            JunosEProvisioningId winner = (JunosEProvisioningId)i.next();
            int refs = owner.findAtom(winner).getRefCount();
            if (refs > maxRefs) {
              primaryId = winner;
              maxRefs = refs;
            }
          }
          secondaryIds.remove(primaryId);
          if (secondaryIds.isEmpty()) {
            secondaryIds = null;
          }

          return false;
        } else {
          throw new AssertionError("This id: " + id + "is not in this set");
        }
      }
    }

    AtomGroup(JunosEProvisioningId primary) {
      primaryId = primary;
    }
  }

  /**
   * Instance numbering starts at 1, and allowDuplicates decides once whether groups are kept.
   */
  public AtomTable(String name, boolean allowDuplicates, AtomCallbacks parent) {
    disableFixedIds();
    nextInstance = 1;
    tableId = new ObjectIdentifier(name);
    this.name = name;

    atoms = new HashMap(4);
    pendingRemovals = new HashSet(4);
    if (!allowDuplicates) {
      objectAtoms = new HashMap(4);
    } else {
      // A missing map of atom groups marks the table as allowing duplicates
      objectAtoms = null;
    }

    this.parent = parent;
  }

  public AtomTable(String name, boolean allowDuplicates) {
    this(name, allowDuplicates, null);
  }

}
