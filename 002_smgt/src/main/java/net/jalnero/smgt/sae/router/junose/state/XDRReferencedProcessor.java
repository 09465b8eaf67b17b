/*
 * Reference-counts the XDR provisioning objects for one role in an AtomTable2 across a single sync
 * phase, and writes or retains them in transactions outside that phase. update and reset open the
 * phase, with update loading each object the router reports under its policy rule id. findObject
 * in sync mode and release raise and lower an atom's count. synchronize closes the phase, adds
 * every zero-count atom to the caller's collection and rebuilds the table's index.
 * createDescriptor and assign write an atom into a transaction, or only retain it when it is
 * installed or still referenced, and bind must run before any of them.
 */
package net.jalnero.smgt.sae.router.junose.state;

import java.util.Collection;
import java.util.Iterator;

import net.jalnero.smgt.exception.SMCException;
import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.policy.po.ProvisioningDescriptor;
import net.jalnero.smgt.policy.po.xdr.XDRPOFactory;
import net.jalnero.smgt.policy.po.xdr.XDRProvisioningObject;
import net.jalnero.smgt.policy.po.xdr.XDRRole;
import net.jalnero.smgt.sae.xdr.PolicyRuleId;
import net.jalnero.smgt.sae.xdr.XDRObject;

public class XDRReferencedProcessor implements ProvisioningTable {
    private LogWriter debugLog;

    private LogWriter errorLog;

    /**
     * Built in bind from the owner's id generator and handle, so every other method needs bind to
     * have run.
     */
    private AtomTable2 table;

    /**
     * True from the first reset or update until synchronize; sync-mode findObject and release
     * require it.
     */
    private boolean syncStarted;

    /**
     * Set once by synchronize and never cleared, so this processor syncs at most once.
     */
    private boolean syncFinished;

    /**
     * Assigns an ID to the given PO described by the supplied PD and
     * create a provisioning descriptor reflecting it
     * @param pd a provisioning descriptor
     * @param po a provisioning object
     * @param txn the transaction
     * @param intf the router interface
     * @return created provisioning descriptor
     */
    public ProvisioningDescriptor createDescriptor(XDRRole pd,
            XDRProvisioningObject po, Transaction txn,
            InterfaceServiceActivationPoint intf)
    {
        if (debugLog.isActive()) {
            debugLog.println(new StringBuffer("Assigning ID for object: role ").
                    append(pd).append(", object ").append(po).toString());
        }
        // acquire returns the descriptor together with its atom for this object.
        final ProvisioningPair pair = table.acquire(po);
        // An already installed object is only kept pending in the transaction, not written again.
        if (pair.descriptor.isInstalled) {
            pair.entry.retainPending(txn);
        } else {
            // A fresh atom must have no writer yet, so a refused write is treated as broken state,
            // and the message includes the transaction.
            if (! pair.entry.write(txn, (byte) 2)) {
                throw new AssertionError(new StringBuffer(
                        "New atom has previous writer: ").append(pair.entry).
                        append(' ').append(txn).toString());
            }
        }
        if (debugLog.isActive()) {
            debugLog.println(new StringBuffer("ID assigned: ").
                    append(pair.descriptor.provId).toString());
        }
        return pair.descriptor;
    }

    /**
     * @see ProvisioningTable.synchronize
     */
    public void synchronize(Collection removalBundle) {
        // synchronize must follow reset or update and may run only once.
        if (syncFinished) {
            throw new AssertionError("Cannot to finish sync more than once");
        } else if (! syncStarted) {
            throw new AssertionError("Cannot finish sync before it started");
        }
        syncStarted = false;
        syncFinished = true;
        // locate any references that have no active referencers and add them
        // to the removal bundle
        final Iterator atoms = table.atomIterator();
        while (atoms.hasNext()) {
            final Atom nextAtom = (Atom) atoms.next();
            // Atoms that no sync-mode findObject still references go straight into the caller's
            // collection; this method does not remove them from the table.
            if (nextAtom.getRefCount() == 0) {
                removalBundle.add(nextAtom);
            }
        }
        // The index is rebuilt once the sweep is complete.
        table.rebuildIndex();
    }


    /**
     * @see ProvisioningTable.findObject
     */
    public XDRProvisioningObject findObject(XDRRole pd,
            JunosEXDRProvisioningId ppid, boolean syncMode)
    {
        // An unknown id yields null in either mode, before any phase check is made.
        final Atom atom = table.lookup(ppid);
        if (atom == null) {
            return null;
        }
        // Outside sync mode this is a plain lookup with no count change.
        if (! syncMode ) {
            return atom.getXdrPO();
        }
        if (! syncStarted) {
            if (syncFinished) {
                throw new AssertionError("Attempted to retrieve a PO in sync " +
                        "mode after sync is complete");
            }
            throw new AssertionError("Attempted to retrieve a PO in sync " +
                    "mode before sync started");
        }
        // Each sync-mode fetch adds one reference, which keeps the atom out of synchronize's
        // collection unless release drops it again.
        atom.incrementRefCount();
        return atom.getXdrPO();
    }

    /**
     * @see ProvisioningTable.release
     */
    public void release(XDRRole pd, JunosEXDRProvisioningId ppid) {
        if (! syncStarted) {
            if (syncFinished) {
                throw new AssertionError("Attempted to invalidate a PO in sync " +
                        "mode after sync is complete");
            }
            throw new AssertionError("Attempted to invalidate a PO in sync " +
                    "mode before sync started");
        }
        // Lowers the count that a sync-mode findObject raised for the same id.
        table.lookup(ppid).decrementRefCount();
    }

    /**
     * @see ProvisioningTable.reset
     */
    public void reset() {
        // Opens the phase if it is not yet open; a repeat call while syncing does nothing, and a
        // call after synchronize fails.
        if (! syncStarted) {
            if (syncFinished) {
                throw new AssertionError("Attempted to recover state after " +
                        "the sync phase completed");
            }
            syncStarted = true;
        }
    }

    /**
     * @see ProvisioningTable.assign
     */
    public void assign(XDRRole pd, JunosEXDRProvisioningId ppid, Transaction txn,
            InterfaceServiceActivationPoint intf)
    {
        if (debugLog.isActive()) {
            debugLog.println(new StringBuffer(
                    "Removing object with ID ").append(ppid).toString());
        }
        try {
            // requireAtom signals a missing atom with IllegalArgumentException, which the catch
            // below handles.
            final Atom atom = table.requireAtom(ppid);
            // An unreferenced atom is written into the transaction for removal; a referenced one
            // is only retained.
            if (atom.getRefCount() == 0) {
                if (! atom.write(txn, (byte) 3)) {
                    throw new AssertionError(new StringBuffer(
                            "Failed to remove; atom has active writer: ").
                            append(atom).append(' ').append(txn).toString());
                }
            } else {
                atom.retain(txn);
            }
        } catch (IllegalArgumentException e) {
            // A missing atom is ignored when the interface's context is already closed; otherwise
            // it is treated as broken state.
            if (intf.context.isClosed()) {
                if (debugLog.isActive()) {
                    debugLog.println(new StringBuffer("Did not find atom with "
                            + "ID ").append(ppid).append(" during removal; " +
                                    "ignoring since interface is " +
                                    "inconsistent").toString());
                }
                return;
            }
            throw new AssertionError(new StringBuffer(
                    "Got null when attempted to remove PO with ID ").
                    append(ppid).toString());
        }
    }

    /**
     * @see ProvisioningTable.update
     */
    public void update(XDRRole pd, PolicyRuleId id, XDRObject updated) {
        // The first reported object opens the sync phase implicitly.
        if (! syncStarted) {
            if (syncFinished) {
                throw new AssertionError("Attempted to sync an object after " +
                        "the sync phase completed");
            }
            syncStarted = true;
        }
        try {
            // The object is rebuilt from the XDR data and stored under a provisioning id made from
            // the same policy rule id.
            final XDRProvisioningObject rpo =
                XDRPOFactory.getInstance().fromXDR(pd, id, updated);
            final JunosEXDRProvisioningId provId =
                new JunosEXDRProvisioningId(id);
            table.addExisting(provId, rpo);
        } catch (SMCException e) {
            // A failed conversion is logged and only that object is skipped.
            errorLog.println(new StringBuffer(
                    "Failed to recover provisioning object from XDR ").
                    append(updated).append(" due to ").append(e).toString());
        }
    }

    /**
     * @see ProvisioningTable.isActive
     */
    public boolean isActive() {
        // Returns true exactly when the table holds no atoms.
        return table.isEmpty();
    }

    /**
     * @see ProvisioningTable.bind(XDRRole, FloatingContextBase)
     */
    public void bind(XDRRole ownerDescriptor, FloatingContextBase owner) {
        StringBuffer buf = new StringBuffer("XDRReferencedProcessor-").append(
                ownerDescriptor.getName()).append('-').append(
                        owner.context.getOwner().getRouterName());
        this.errorLog = LogWriter.getLogWriter(buf.toString(),
                (byte) 50);
        this.debugLog = LogWriter.getLogWriter(buf.toString(),
                (byte) 10);
        // The table receives the owner's id generator and handle, with the handle null when the
        // owner has none, and it is exclusive when the role is not sharable.
        if (owner.handle == null) {
            this.table = new AtomTable2(owner.idGenerator,
                    ! ownerDescriptor.isSharable(), null);
        } else {
            this.table = new AtomTable2(owner.idGenerator,
                    ! ownerDescriptor.isSharable(), owner.handle);
        }
    }

    /**
     * Both phase flags start false; the logs and table stay null until bind runs.
     */
    public XDRReferencedProcessor() {
        this.resetFlags();
    }

    private final void resetFlags() {
        syncStarted = syncFinished = false;
    }
}
