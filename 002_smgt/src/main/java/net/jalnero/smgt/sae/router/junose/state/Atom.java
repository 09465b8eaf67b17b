package net.jalnero.smgt.sae.router.junose.state;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Set;

import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.policy.po.ProvisioningID;
import net.jalnero.smgt.policy.po.ProvisioningObject;
import net.jalnero.smgt.policy.po.junose.JunoseProvisioningObject;
import net.jalnero.smgt.policy.po.xdr.XDRProvisioningObject;
import net.jalnero.smgt.sae.copspr.ber.BaseEntry;

/**
 * An atom is the smallest unit of the router's data that is managed by the SAE. Each atom has
 * either a provisioning object or an MIB entry. It also has an ID which represent the location in the
 * database where it resides.
 */

public class Atom implements Cloneable {


    /**
     * Operation codes for write. Any other value makes write throw IllegalArgumentException.
     */
    final public static byte WRITE_MODIFY = 1;
    final public static byte WRITE_RELEASE = 2;
    final public static byte WRITE_DELETE = 3;
    final public static byte WRITE_CREATE_NEW = 4;
    final public static byte WRITE_CREATE = 5;
    final public static byte WRITE_REPLACE = 6;

    private static LogWriter log = LogWriter.getLogWriter("Atom", (byte) 9);

    final AtomCallbacks store;
    private HashMap readRefs; // Maps a transaction to the number of read-references held
    private HashMap pendingRefs; // Maps a transaction to the number of pending read references held
    private int refCount; // Reference count for garbage collection purposes
    private Transaction writer; // The transaction currently writing this atom
    private Atom previous;
    private Atom collider;
    private Transaction waiter;
    private boolean dirty;
    private boolean newlyCreated;

    /** The ID of the atom. Provides the location of the atom in the database.  */
    private ProvisioningID id;
    /** The MIB entry for the atom. */
    private BaseEntry entry;
    /**
     * The provisioning object for the atom. Null if the atom was created with an entry.
     */
    private ProvisioningObject po;

    /**
     * Acquire a pending read-reference to the atom for a transaction.
     */
    public synchronized void retainPending(Transaction xact) {
        // If write references are being converted to read references....
        Integer pendwriteref = (Integer) pendingRefs.get(xact);
        if (pendwriteref != null) {
            int i = pendwriteref.intValue() - 1;
            if (i == 0) {
                pendingRefs.remove(xact);
            } else {
                pendingRefs.put(xact, new Integer(i));
            }
        } else {
            // Convert a read reference to a read reference pending
            Integer obj = (Integer) readRefs.get(xact);
            int i = (obj != null) ? obj.intValue() : 0;
            readRefs.put(xact, new Integer(i + 1));
            // The read is recorded against the current writer, which may be null.
            if (writer != xact)
                xact.addReadAtom(this, writer);
        }
    }

    /** Acquire a read-reference to the atom for a transaction. */
    public synchronized void retain(Transaction xact) {
        // If write references are being converted to read references....
        Integer pendwriteref = (Integer) readRefs.get(xact);
        if (pendwriteref != null) {
            int i = pendwriteref.intValue() - 1;
            if (i == 0) {
                readRefs.remove(xact);
            } else {
                readRefs.put(xact, new Integer(i));
            }
        } else {
            // Convert a read reference to a read reference pending
            Integer obj = (Integer) pendingRefs.get(xact);
            int i = (obj != null) ? obj.intValue() : 0;
            pendingRefs.put(xact, new Integer(i + 1));
            if (writer != xact)
                xact.addReadAtom(this, writer);
        }
    }

    /**
     * Returns <code>true</code>, if a transaction holds a reference to the this atom. In this context,
     * references held by pending read transactions do not count.
     */
    public synchronized boolean isRetained(Transaction xact) {
        return readRefs.containsKey(xact);
    }

    /**
     * Returns <code>true</code>, if a transaction holds a pending reference to the this atom. In this context,
     * references held by active transactions do _not_ count.
     */
    public synchronized boolean isPendingRetain(Transaction xact) {
        return pendingRefs.containsKey(xact);
    }

    /** Returns <code>true</code> if this transaction has a write lock on the atom. */
    public synchronized boolean isWriter(Transaction xact) {
        boolean result = false;
        if (writer == xact) result = true;
        return result;
    }

    /**
     * Acquire a write lock on the atom for the transaction. If there is already a write lock held by another
     * transaction, then the write attempt will fail and consequently return <code>false</code>.
     *
     * @param xact The write transaction requesting the lock.
     * @param operation the kind of write operation is to be performed: one of <ul>
     *    <li> WRITE_MODIFY (modify the atom).
     *    <li> WRITE_RELEASE (release the atom for exclusive write access).
     *    <li> WRITE_DELETE (delete the atom).
     *    <li> WRITE_CREATE_NEW (create a new atom).
     *    <li> WRITE_CREATE (indicate that an atom was created).
     *    <li> WRITE_REPLACE (indicate that an atom was replaced).
     * </ul>
     */
    public synchronized boolean write(Transaction xact, byte operation) {
        boolean aliasStateSets = true;
        // A repeated write by the current writer is accepted and runs the switch again, which
        // takes a fresh snapshot for WRITE_MODIFY and WRITE_CREATE_NEW.
        if (writer != null && writer != xact) {
            return false;
        } else {
            switch (operation) {
                case WRITE_CREATE_NEW:
                    newlyCreated = true;
                    // FALL THROUGH
                case WRITE_MODIFY:
                    // Object.clone copies fields shallowly, so the snapshot shares po, entry and
                    // both reference maps with this atom. Only its po and entry are read back
                    // later, by restoreFromPrevious. A non-null previous also makes release report
                    // a removal rather than an addition.
                    previous = (Atom) clone();
                    break;
                case WRITE_CREATE:
                    newlyCreated = true;
                    // FALL THROUGH
                case WRITE_RELEASE:
                    // If the colliding atom still has a writer, this transaction takes a pending
                    // reference on it and becomes its waiter. If that atom has no writer, nothing
                    // happens.
                    if (collider != null)
                        collider.waitFor(xact);
                    // Release and create only update the transaction's atom set; current readers
                    // are not registered as dependents.
                    aliasStateSets = false;
                    break;
                case WRITE_DELETE:
                    dirty = true;
                    newlyCreated = false;
                    break;
                case WRITE_REPLACE:
                    newlyCreated = true;
                    dirty = true;
                    break;
                default:
                    throw new IllegalArgumentException("Illegal write operation: " + operation);
            }
            // The writer is set only after the switch, so an unknown operation throws before any
            // lock is taken.
            writer = xact;
            if (aliasStateSets) {
                // Dependents are every transaction holding a read or pending reference. The set
                // holds a transaction in both maps only once and keeps insertion order.
                Set s = new LinkedHashSet(readRefs.keySet());
                s.addAll(pendingRefs.keySet());
                xact.registerAtomWithDependents(this, s);
            } else {
                xact.updateAtomSet(this);
            }
            return true;
        }
    }

    /**
     * Only an atom with no writer may be given a collider, and the collider must itself be under a
     * write.
     */
    synchronized void setCollider(Atom other) {
        if (writer != null)
            throw new AssertionError("Collided atom already has a writer: " + writer + "; atom = " + this);
        else if (other.writer == null)
            throw new AssertionError("Collider atom must be in a write transaction: " + other);
        else
            collider = other;
    }

    /**
     * With no writer there is nothing to wait for, so no pending reference is taken.
     */
    private synchronized final void waitFor(Transaction xact) {
        if (writer == null)
            return;

        retainPending(xact);
        waiter = xact;
    }

    /** Implicitly releases all read/write lock on the atom for the transaction. */
    Set endWrite(Transaction xact) {
        // The change callback runs before the monitor is taken. It fires only for the writer, and
        // only after a WRITE_DELETE or WRITE_REPLACE has set dirty.
        if (writer == xact && dirty) {
            store.onAtomChanged(this);
        }
        Set col = null;

        synchronized (this) {
            // Remove any state-related read refs held by this transaction
            readRefs.remove(xact);
            pendingRefs.remove(xact);
            if (writer == xact) {

                // Remove state dependencies of atom to transaction, and return set of other transactions dependent
                // on the atom

                col = new LinkedHashSet(readRefs.keySet());
                col.addAll(pendingRefs.keySet());

                writer = null;
                previous = null;
                collider = null;
                dirty = false;
            } else {
                if (waiter == xact) {
                    waiter = null;
                }

                // A non-writer depends only on the current writer, or on nothing when the atom is
                // unlocked.
                col = (writer == null) ? null
                        : Collections.singleton(writer);
            }
        }

        return col;
    }

    /**
     * Removes the references held by the transaction. If the transaction is the writer, the write lock
     * is released as well.
     * @param xact The transaction to release references from.
     * @param commit Whether the change notifications are issued even while other transactions still hold
     * references to the atom.
     * @return If the transaction is the writer, the set of other transactions still holding references to
     * the atom. Otherwise a set holding only the writer, or null if the atom has no writer.
     */
    synchronized Set release(Transaction xact, boolean commit) {
        if (writer != xact) {
            Integer n = (Integer) pendingRefs.remove(xact);
            if (n != null) {
                // Each pending reference yields one update notice, so a count of 2 gives two
                // onAtomUpdated calls.
                for (int i = n.intValue(); i > 0; --i)
                    store.onAtomUpdated(this);
            } else {
                // A waiter is cleared without any notification, and its read references are then
                // dropped by the removal below.
                if (waiter == xact) {
                    waiter = null;
                } else {
                    Integer n2 = (Integer) readRefs.remove(xact);
                    if (n2 != null) {
                        for (int i = n2.intValue(); i > 0; --i)
                            store.onAtomAdded(this);
                    }
                }
            }
            // This removal also clears read references when the pending branch was taken above.
            readRefs.remove(xact);
            return writer == null ? null
                    : Collections.singleton(writer);
        } else {
            Integer n = (Integer) readRefs.remove(xact);
            Integer n2 = (Integer) pendingRefs.remove(xact);

            // Notifications fire once no other transaction holds a reference, or regardless of
            // holders when commit is set.
            if ((readRefs.isEmpty() && pendingRefs.isEmpty()) || commit) {
                if (dirty) {
                    // One notice for the write plus one per pending reference this writer held.
                    // For example, 2 pending references give 3 onAtomUpdated calls.
                    int i = 1;
                    if (n2 != null) {
                        i += n2.intValue();
                    }
                    for (; i > 0; --i)
                        store.onAtomUpdated(this);
                } else if (previous == null) {
                    // With no snapshot taken, the atom counts as added: one notice plus one per
                    // read reference held, so 1 read reference gives 2 calls.
                    int i = 1;
                    if (n != null) {
                        i += n.intValue();
                    }
                    for (; i > 0; --i)
                        store.onAtomAdded(this);
                } else {
                    store.onAtomRemoved(this);
                }
            }

            Set col = new LinkedHashSet(readRefs.keySet());
            col.addAll(pendingRefs.keySet());

            // newlyCreated is left unchanged here and in endWrite.
            dirty = false;
            writer = null;
            previous = null;
            collider = null;

            return col;
        }
    }

    public JunoseProvisioningObject getJunosePO() {
        // This throws ClassCastException when the atom holds an XDR PO, and returns null for an
        // atom built from an entry.
        return (JunoseProvisioningObject) po;
    }

    public BaseEntry getEntry() {
        return entry;
    }

    /**
     * This throws ClassCastException when the atom holds a JunosE PO, and returns null for an atom
     * built from an entry.
     */
    public XDRProvisioningObject getXdrPO() {
        return (XDRProvisioningObject) po;
    }

    /**
     * Updates the entry of the the atom, and ensures that its instance ID is synchronized with
     * that of the atom's ID.
     */
    void setEntry(BaseEntry entry) {
        // Only atoms built from an entry accept a new entry, and only under a write lock.
        if (po != null)
            throw new AssertionError(
                    "Cannot update entry on an atom originally created with a PO");
        else if (writer == null)
            throw new AssertionError("Cannot update atom without a writer set");

        this.entry = entry;

        // ensure synchronisation with the ID
        this.entry.getInstanceId().setValue(
                getJunoseId().getInstanceIdNative().getValue());
    }

    void setJunosePO(JunoseProvisioningObject po) {
        // Only atoms built from a PO accept a new PO. The entry is then taken from that PO.
        if (this.po == null)
            throw new AssertionError(
                    "Cannot update PO on an atom originally created with an entry");
        else if (writer == null)
            throw new AssertionError("Cannot update atom without a writer set");

        this.po = po;
        entry = po.getEntry();

        // ensure synchronisation with the ID
        this.entry.getInstanceId().setValue(
                getJunoseId().getInstanceIdNative().getValue());
    }

    public JunosEProvisioningId getJunoseId() {
        return (JunosEProvisioningId) id;
    }

    public JunosEXDRProvisioningId getXdrId() {
        return (JunosEXDRProvisioningId) id;
    }

    protected Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError("clone not supported");
        }
    }

    public synchronized void incrementRefCount() {
        refCount++;
        if (log.isActive())
            log.println("Atom " + id + " nref = " + refCount);
    }

    public synchronized boolean decrementRefCount() {
        // The count never goes below zero. The method returns true exactly when this call brings
        // it to zero.
        if (refCount == 0) // sanity check
            throw new AssertionError(
                    "Atom reference count invalid: attempted to decrement atom "
                            + id + " with count zero");
        refCount--;
        if (log.isActive())
            log.println("Atom " + id + " nref = " + refCount);
        boolean result = false;
        if (refCount == 0)
            result = true;
        return result;
    }

    public synchronized int getRefCount() {
        return refCount;
    }

    boolean isDirty() {
        return dirty;
    }

    boolean isNewlyCreated() {
        return newlyCreated;
    }

    /** Sets the PO and entry the previous values */
    void restoreFromPrevious() {
        // A snapshot exists only after WRITE_MODIFY or WRITE_CREATE_NEW in the current write, and
        // it is cleared by release and endWrite.
        if (writer == null) {
            throw new AssertionError(
                    "Cannot restore contents of atom outside of a write transaction");
        } else if (previous == null) {
            throw new IllegalStateException("No previous version to restore");
        } else {
            po = previous.po;
            entry = previous.entry;
        }
    }

    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append("Atom {");
        buf.append("ID = ").append(id);
        buf.append(", PO = ").append(po);
        String xactDesc = writer == null ? "null" : writer.getTarget().toString();
        buf.append(", writer (target) = ").append(xactDesc);
        buf.append('}');
        return buf.toString();
    }

    private final void init() {
        readRefs = new HashMap(5);
        pendingRefs = new HashMap(5);
        refCount = 0;
        dirty = false;
        newlyCreated = false;
    }

    /** Creates a atom with a provisioning object as the contents. */
    Atom(JunosEProvisioningId id, JunoseProvisioningObject po, AtomCallbacks store) {
        init();
        this.id = id;
        this.po = po;
        this.store = store;
        this.entry = po.getEntry();
        previous = null;
    }
    /**
     * Creates a atom with a registry MIB entry.
     */
    Atom(JunosEProvisioningId id, BaseEntry entry, AtomCallbacks store) {
        init();
        this.id = id;
        this.po = null;
        this.store = store;
        this.entry = entry;
        previous = null;
    }

    /** Creates a atom with an XDR provisioning object as the content. */
    Atom(JunosEXDRProvisioningId id, XDRProvisioningObject po, AtomCallbacks store) {
        // Unlike the other constructors, this one leaves entry null, so getEntry returns null for
        // XDR atoms.
        init();
        this.id = id;
        this.po = po;
        this.store = store;
        previous = null;
    }

}
