/*
 * Tracks the router's provisioning objects for one role in an AtomTable, reference-counting them
 * during a sync phase and writing them into transactions outside it. During sync, applyEntry and
 * removeId load or drop the objects the router reports, and fetchObject in sync mode and
 * invalidateObject raise and lower each atom's count. collectGarbage then ends the phase by
 * bundling every zero-count atom for removal. Outside sync, createDescriptor and remove either
 * write an atom into a transaction or only retain it. A resync path (resynchronize, markDirty,
 * markDirtyAtoms) gathers pending install and removal sets that collectGarbage later discards. The
 * flags syncing, syncComplete and resyncing fix the order of calls, and initialize must run before
 * any of them.
 */
package net.jalnero.smgt.sae.router.junose.state;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

import net.jalnero.smgt.exception.SMCException;
import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.policy.po.ProvisioningDescriptor;
import net.jalnero.smgt.policy.po.junose.JunosePOFactory;
import net.jalnero.smgt.policy.po.junose.JunoseProvisioningObject;
import net.jalnero.smgt.policy.po.junose.JunoseProvisioningSet;
import net.jalnero.smgt.policy.po.junose.JunoseRole;
import net.jalnero.smgt.sae.copspr.ber.BaseEntry;
import net.jalnero.smgt.sae.copspr.ber.COPS_PR_SPPI_TC.Prid;
import net.jalnero.smgt.sae.router.junose.Replicator;

class ReferencedProcessor implements ProvisioningOperations {
    private LogWriter debugLog;

    private LogWriter errorLog;

    /**
     * Atom store keyed by the first type the role lists; it is built in initialize, so every other
     * method depends on initialize having run.
     */
    private AtomTable table;

    /**
     * The owner's state machine, used only by replaceObjects to open secondary transactions.
     */
    private TransactionManager atomFactory;

    /**
     * Same object as the ClientState passed to initialize; the innermost secondary transaction
     * targets it and replicateTo replicates on its behalf.
     */
    private SharedContext owner;

    /**
     * True from the first applyEntry or recover until collectGarbage; fetchObject in sync mode,
     * invalidateObject and removeId require it.
     */
    private boolean syncing;

    /**
     * Set by collectGarbage so the phase can finish only once; resynchronize and markDirtyAtoms
     * clear it again when a resync begins.
     */
    private boolean syncComplete;

    /**
     * True while a resync is open; collectGarbage then skips the zero-reference sweep, and
     * replicateTo refuses to run.
     */
    private boolean resyncing;

    /**
     * Created lazily by markDirtyAtoms and set back to null by collectGarbage, so the getters can
     * return null.
     */
    private LinkedHashSet pendingRemovals;

    private LinkedHashSet pendingInstalls;

    /**
     * Assigns an ID to the given PO described by the supplied PD and
     * create a provisioning descriptor reflecting it
     * @param pd a provisioning descriptor
     * @param po a provisioning object
     * @param txn the transaction
     * @param intf the router interface
     * @return created provisioning descriptor
     */
    public ProvisioningDescriptor createDescriptor(JunoseRole pd,
            JunoseProvisioningObject po, Transaction txn,
            InterfaceServiceActivationPoint intf)
    {
        if (debugLog.isActive()) {
            debugLog.println(new StringBuffer("Assigning ID for object: role ").
                    append(pd).append(", object ").append(po).toString());
        }
        // addObject gives back both the descriptor and its atom; the descriptor's isInstalled flag
        // decides whether anything has to be written.
        ProvisioningPair pair = table.addObject(po);
        // An object that is already installed is not written again; the transaction only keeps the
        // atom pending.
        if (pair.descriptor.isInstalled) {
            pair.entry.retainPending(txn);
        } else {
            // write returns false when the atom already has a writer, which cannot be true for an
            // atom that was just added, so that case is treated as broken state.
            if (! pair.entry.write(txn, (byte) 2)) {
                throw new AssertionError(new StringBuffer(
                        "New atom has previous writer: ").append(pair.entry).
                        toString());
            }
            // the entry carries the instance id its PRID names, as the router reports it back
            pair.entry.getEntry().setInstanceId(
                    ((JunosEProvisioningId) pair.descriptor.provId).getInstanceIdNative());
        }
        return pair.descriptor;
    }

    /**
     * @see net.jalnero.smgt.sae.router.junose.state.ProvisioningOperations#finishSync
     */
    public void collectGarbage(List removalBundle) {
        // collectGarbage must follow applyEntry, recover, resynchronize or markDirtyAtoms, and may
        // run only once per phase.
        if (syncComplete) {
            throw new AssertionError("Cannot finish sync more than once");
        } else if (!syncing && !resyncing) {
            throw new AssertionError("Cannot finish sync before it started");
        }
        syncing = false;
        syncComplete = true;
        // A resync only clears its flag and the pending sets. The zero-reference sweep is skipped.
        if (resyncing) {
            resyncing = false;
            pendingRemovals = pendingInstalls = null;
            return;
        }
        // locate any references that have no active referencers and add them
        // to the removal bundle
        Iterator atoms = table.atomIterator();
        while (atoms.hasNext()) {
            Atom nextAtom = (Atom) atoms.next();
            // A zero count means no sync-mode fetchObject still holds the atom; each fetch raises
            // the count by one and each invalidateObject lowers it by one.
            if (nextAtom.getRefCount() == 0) {
                removalBundle.add(new ProvisioningOperations.AtomBundle(
                        nextAtom));
                // Inside the loop atoms are only marked; flushRemovals applies the removals
                // together after iteration ends.
                table.markForRemoval(nextAtom);
            }
        }
        table.flushRemovals();
        pendingRemovals = pendingInstalls = null;
    }


    /**
     * @see net.jalnero.smgt.sae.router.junose.state.ProvisioningOperations#getObject
     */
    public JunoseProvisioningObject fetchObject(JunoseRole pd,
            JunosEProvisioningId ppid, InterfaceServiceActivationPoint intf,
            boolean syncMode)
    {
        // An unknown id yields null in either mode, before any phase check is made.
        Atom atom = table.findAtom(ppid);
        if (atom == null) {
            return null;
        }
        // A plain lookup outside sync mode leaves the count alone and needs no phase.
        if (! syncMode ) {
            return atom.getJunosePO();
        }
        // A sync-mode fetch is allowed only between the start of sync and collectGarbage.
        if (! syncing) {
            if (syncComplete) {
                throw new AssertionError("Attempted to retrieve a PO in sync " +
                        "mode after sync is complete");
            }
            throw new AssertionError("Attempted to retrieve a PO in sync " +
                    "mode before sync started");
        }
        // The added reference keeps this atom out of collectGarbage's removal bundle unless
        // invalidateObject takes it back.
        atom.incrementRefCount();
        return atom.getJunosePO();
    }

    /**
     * @see net.jalnero.smgt.sae.router.junose.state.ProvisioningOperations#invalidate
     */
    public void invalidateObject(JunoseRole pd, JunosEProvisioningId ppid,
            InterfaceServiceActivationPoint intf) {
        if (! syncing) {
            if (syncComplete) {
                throw new AssertionError("Attempted to invalidate a PO in sync " +
                        "mode after sync is complete");
            }
            throw new AssertionError("Attempted to invalidate a PO in sync " +
                    "mode before sync started");
        }
        // Undoes one sync-mode fetch of the same id, which may leave the atom at zero and so due
        // for removal.
        Atom atom = table.findAtom(ppid);
        atom.decrementRefCount();
    }

    /**
     * @see net.jalnero.smgt.sae.router.junose.state.ProvisioningOperations#finishBatch
     */
    public void installObjects(JunoseRole pd, List supportedTypes, Transaction txn,
            InterfaceServiceActivationPoint intf)
    {
        // nothing to do
    }

    /**
     * @see net.jalnero.smgt.sae.router.junose.state.ProvisioningOperations#startRecovery
     */
    public void recover() {
        // Opens the sync phase if it is not yet open; a repeat call while syncing does nothing,
        // and a call after collectGarbage fails.
        if (! syncing) {
            if (syncComplete) {
                throw new AssertionError("Attempted to recover state after " +
                        "the sync phase completed");
            }
            syncing= true;
        }
    }

    /**
     * @see net.jalnero.smgt.sae.router.junose.state.ProvisioningOperations#removeObject
     */
    public void remove(JunoseRole pd, JunosEProvisioningId ppid,
            Transaction txn, InterfaceServiceActivationPoint intf)
    {
        if (debugLog.isActive()) {
            debugLog.println(new StringBuffer(
                    "Removing object with ID ").append(ppid).toString());
        }
        // The null check gives a clear message when no atom is stored under this id.
        Atom atom = table.requireAtom(ppid);
        if (atom == null) {
            throw new AssertionError(new StringBuffer("Got null when " +
                    "attempted to remove PO with ID ").append(ppid).toString());
        }
        // An atom with no references is written into the transaction for removal; a referenced
        // atom is only retained there, so it stays installed.
        if (atom.getRefCount() == 0) {
            if (! atom.write(txn, (byte) 3)) {
                throw new AssertionError(new StringBuffer("Failed to remove; " +
                        "atom has active writer: ").append(atom).toString());
            }
        } else {
            atom.retain(txn);
        }
    }

    /**
     * @see net.jalnero.smgt.sae.router.junose.state.ProvisioningOperations#removeObjects
     */
    public void removeObjects(JunoseRole pd, List toRemove, Transaction txn,
            InterfaceServiceActivationPoint intf)
    {
        // Each element must be a JunoseProvisioningPair whose id is a JunosEProvisioningId, or the
        // casts throw ClassCastException; an empty list does nothing.
        for (Iterator i = toRemove.iterator(); i.hasNext(); ) {
            JunoseProvisioningSet.JunoseProvisioningPair nextRemoval =
                (JunoseProvisioningSet.JunoseProvisioningPair) i.next();
            remove(pd, (JunosEProvisioningId) nextRemoval.getId(),
                    txn, intf);
        }
    }

    /**
     * @see net.jalnero.smgt.sae.router.junose.state.ProvisioningOperations#syncObject
     */
    public void applyEntry(JunoseRole pd, BaseEntry entry) {
        // The first synced entry opens the sync phase implicitly, in the same way recover does.
        if (! syncing) {
            if (syncComplete) {
                throw new AssertionError("Attempted to sync an object after " +
                        "the sync phase completed");
            }
            syncing = true;
        }
        try {
            // The factory rebuilds a provisioning object from the router entry, and syncObject
            // records it in the table.
            JunoseProvisioningObject po =
                JunosePOFactory.getInstance().fromEntry(pd,
                        entry);
            table.syncObject(po);
        } catch (SMCException notUs) {
            // A failed conversion is logged and only that entry is skipped, so the rest of the
            // sync goes on.
            errorLog.println(new StringBuffer(
                    "Failed to recover provisioning object from entry ").
                    append(entry).append(" due to ").append(notUs).toString());
        }
    }

    /**
     * @see net.jalnero.smgt.sae.router.junose.state.ProvisioningOperations#syncDelete
     */
    public void removeId(JunosEProvisioningId deleted) {
        // Deletions reported by the router are accepted only while syncing.
        if (syncing) {
            table.syncRemove(deleted);
        } else {
            throw new AssertionError("Cannot syncDelete an object if not in " +
                    "sync phase");
        }
    }

    /**
     * @see net.jalnero.smgt.sae.router.junose.state.ProvisioningOperations#initialize(net.jalnero.smgt.policy.po.junose.JunoseRole, net.jalnero.smgt.sae.router.junose.state.ClientState)
     */
    public void initialize(JunoseRole ownerDescriptor, ClientState owner) {
        // The first listed type becomes the table's lookup key; a null list is rejected here, and
        // an empty list makes get(0) throw IndexOutOfBoundsException.
        List types = ownerDescriptor.getTypes();
        if (types == null) {
            throw new AssertionError("Type PD " + ownerDescriptor +
                    " did not specify any types");
        }
        // Both logs share one name built from the role name and the router name, so their output
        // can be told apart per role and router.
        StringBuffer buf = new StringBuffer("ReferencedProcessor-").append(
                ownerDescriptor.getName()).append('-').append(
                        owner.context.getOwner().getRouterName());
        this.errorLog = LogWriter.getLogWriter(buf.toString(),
                (byte) 50);
        this.debugLog = LogWriter.getLogWriter(buf.toString(),
                (byte) 10);
        // The owner must be a SharedContext, or this cast throws ClassCastException.
        this.owner = (SharedContext) owner;
        this.atomFactory = this.owner.getStateMachine();
        final String lookupKey = (String) types.get(0);
        // The table is exclusive when the role is not sharable.
        this.table = new AtomTable(lookupKey, ! ownerDescriptor.isSharable());
        ((SharedContext) owner).registerOid(lookupKey, ownerDescriptor);
    }

    /**
     * Builds a chain of transactions: txn, then a secondary targeting the interface's context,
     * then a secondary of that targeting the owner; an existing link is reused at each level, so
     * repeated calls on one txn share the chain.
     */
    public void replaceObjects(JunoseRole pd, List toInstall, List toRemove,
            Transaction txn, InterfaceServiceActivationPoint intf) {
        // This doesn't do anything with toInstall.
        Transaction folded = txn.getSecondary();
        if (folded == null) {
            folded = atomFactory.beginSecondary(txn);
            folded.setTarget(intf.context);
        }
        Transaction secondary = folded.getSecondary();
        if (secondary == null) {
            secondary = atomFactory.beginSecondary(folded);
            secondary.setTarget(owner);
        }
        // Removals all go into the innermost transaction, and a null toRemove counts as empty.
        this.removeObjects(pd, toRemove != null ? toRemove :
            Collections.EMPTY_LIST, secondary, intf);
    }

    /**
     * Every phase flag starts false; the logs, table and owner stay null until initialize runs.
     */
    public ReferencedProcessor() {
        this.resetFlags();
    }

    /**
     * Null until markDirtyAtoms has seen a non-null install collection, and again after
     * collectGarbage.
     */
    public Collection getPendingInstalls() {
        return this.pendingInstalls;
    }

    public Collection getStaleAtoms() {
        return pendingRemovals;
    }

    /**
     * The first call opens a resync and clears syncComplete; further calls during that resync are
     * accepted until collectGarbage completes it.
     */
    public void markDirtyAtoms(Collection removals, Collection installs) {
        if (! resyncing) {
            resyncing = true;
            syncComplete = false;
        } else if (syncComplete) {
            throw new AssertionError("Attempted to mark an object dirty after " +
                    "the resync phase completed");
        }

        // first, collect removal candidates that are no longer in the table
        if (removals != null) {
            if (pendingRemovals == null) {
                pendingRemovals = new LinkedHashSet();
            }
            final Iterator it = removals.iterator();
            while (it.hasNext()) {
                final Atom removalCandidate = (Atom) it.next();
                // A candidate is compared with this table by identity, and candidates from any
                // other table are ignored.
                if (removalCandidate.store != table) { // quick double-check
                    continue;
                }
                final Atom found =
                    table.findAtom(removalCandidate.getJunoseId());
                // A removal is enforced only for an atom that is gone from the table, while an
                // install (below) is enforced only for an atom that is still present.
                if (found != null) {
                    // the atom is still in the table; its removal is not enforced
                    errorLog.println(new StringBuffer(
                            "Will not enforce removal of atom with ID ").
                            append(removalCandidate.getJunoseId()).append(
                                " since table contains it").toString());
                } else {
                    pendingRemovals.add(removalCandidate);
                    if (debugLog.isActive()) {
                        debugLog.println(new StringBuffer(
                            "Will enforce removal of atom with ID ").
                            append(removalCandidate.getJunoseId()).toString());
                    }
                }
            }
        }

        // With no install collection, pendingInstalls keeps whatever it already holds.
        if (installs == null) {
            return;
        }
        if (pendingInstalls == null) {
            pendingInstalls = new LinkedHashSet();
        }
        final Iterator it = installs.iterator();
        while (it.hasNext()) {
            final Atom installCandidate = (Atom) it.next();
            if (installCandidate.store != table) {
                continue;
            }
            final Atom found =
                table.findAtom(installCandidate.getJunoseId());
            if (found == null) {
                // the atom is not in the table; its installation is not enforced
                errorLog.println(new StringBuffer(
                        "Will not enforce installation of atom with ID ").
                        append(installCandidate.getJunoseId()).
                        append(" since table does not contain it").toString());
            } else {
                pendingInstalls.add(installCandidate);
                if (debugLog.isActive()) {
                    debugLog.println(new StringBuffer(
                        "Will enforce installation of atom with ID ").
                        append(installCandidate.getJunoseId()).toString());
                }
            }
        }
    }

    /** Converts PRIDs to atoms and calls {@link #markDirtyAtoms(Collection, Collection)}. */
    public void markDirty(Collection removals, Collection installs)
    {
        markDirtyAtoms(toAtoms(removals), toAtoms(installs));
    }
    /**
     * Keeps only the PRIDs this table owns and wraps each in an Atom with no entry; for example,
     * three PRIDs with one owned give a one-element list.
     */
    private final List toAtoms(final Collection prids)
    {
        if (prids == null) {
            return null;
        }
        final List atoms = new ArrayList();
        for (Iterator i = prids.iterator(); i.hasNext(); ) {
            final Prid nextPrid = (Prid) i.next();
            if (table.ownsPrid(nextPrid)) {
                atoms.add(new Atom(
                    JunosEProvisioningId.createJunosEProvisioningId(nextPrid),
                    (BaseEntry) null,
                    table
                ));
            }
        }
        // Null rather than an empty list, so that markDirtyAtoms skips a side that has no owned
        // PRIDs in the same way as a null input.
        if (atoms.isEmpty()) {
            return null;
        }
        return atoms;
    }

    /**
     * Opens or continues a resync in the same way markDirtyAtoms does, without marking any atoms.
     */
    public void resynchronize() {
        if (! resyncing) {
            resyncing = true;
            syncComplete = false;
        } else if (syncComplete) {
            throw new AssertionError("Attempted to resync state after " +
                    "the resync phase completed");
        }
    }

    /**
     * Replication runs only outside both the sync and the resync phases, and then sends every
     * object in the table.
     */
    public void replicateTo(Replicator r) {
        if (syncing) {
            throw new AssertionError("Cannot replicate during sync");
        }
        if (resyncing) {
            throw new AssertionError("Cannot replicate during fast sync");
        }
        r.replicateEntries(this.owner, this.table.listObjects(), false);
    }

    private final void resetFlags() {
        syncing = syncComplete = resyncing = false;
    }
}
