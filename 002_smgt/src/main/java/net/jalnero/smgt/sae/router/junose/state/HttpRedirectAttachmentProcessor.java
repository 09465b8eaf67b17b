/*
 * Manages the HTTP redirect attachment of each interface, attaching and detaching its entry
 * through the interface's InterfaceContext in secondary transactions of the caller's.
 * createDescriptor always gives the same id, so one id names the attachment on every interface. In
 * a full sync, fetchObject counts references on the attachment it matches, and collectGarbage then
 * runs cleanupPri, in a new transaction per interface, on any first attachment left at zero.
 * Entries cannot be fed in through the sync calls, and fast-sync marking only switches modes.
 */
package net.jalnero.smgt.sae.router.junose.state;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.policy.po.ProvisioningDescriptor;
import net.jalnero.smgt.policy.po.junose.JunoseProvisioningObject;
import net.jalnero.smgt.policy.po.junose.JunoseProvisioningSet;
import net.jalnero.smgt.policy.po.junose.JunoseRole;
import net.jalnero.smgt.policy.po.junose.SingleProvisioningObject;
import net.jalnero.smgt.sae.copspr.ber.BaseEntry;
import net.jalnero.smgt.sae.copspr.ber.COPS_PR_SPPI_TC.Prid;
import net.jalnero.smgt.sae.copspr.ber.JUNOSe_IP_PIB.JunoseIpHttpRedirectAttachmentEntry;
import net.jalnero.smgt.sae.router.RouterException;
import net.jalnero.smgt.sae.router.junose.InterfaceContext;
import net.jalnero.smgt.sae.router.junose.Replicator;

// Assumes that there is only ever one HttpRedirectAttachment per interface.

public class HttpRedirectAttachmentProcessor implements ProvisioningOperations {
    private static LogWriter debugLog = LogWriter.getLogWriter("HttpAttachmentProcessor",(byte) 10);
    private static LogWriter infoLog = LogWriter.getLogWriter("HttpAttachmentProcessor",(byte) 20);
    private static LogWriter errorLog = LogWriter.getLogWriter("HttpAttachmentProcessor",(byte) 50);
    private TransactionManager transactionFactory;
    private SharedContext stateStore;
    /**
     * recover and resynchronize set syncing, markDirtyAtoms and resynchronize set fastSync, and
     * collectGarbage clears both and sets resyncComplete.
     */
    private boolean syncing;
    private boolean resyncComplete;
    private boolean fastSync;
    
    /**
     * Attaches each pair's entry to the interface. Each entry takes the secondary of the previous
     * transaction, reusing one if present, so with two objects the second attaches one level below
     * the first. More than one object is only logged at debug level, not refused.
     */
    public void installObjects(JunoseRole role, List pos, Transaction parent, InterfaceServiceActivationPoint sap) throws RouterException {
        if (pos == null || pos.isEmpty()) {
            return;
        }
        
        if (pos.size()!=1 && debugLog.isActive()) {
            debugLog.println("Bad usage of installGroup, only one object is supported per interface");
        }
        
        InterfaceContext context  = (InterfaceContext)sap.context;
        
        for( Iterator it = pos.iterator(); it.hasNext(); ) {
            JunoseProvisioningSet.JunoseProvisioningPair  pair  = (JunoseProvisioningSet.JunoseProvisioningPair)it.next();
            JunoseIpHttpRedirectAttachmentEntry entry = (JunoseIpHttpRedirectAttachmentEntry)pair.getObject().getEntry();
            Transaction transaction = parent.getSecondary();

            if (transaction==null) {
                transaction = transactionFactory.beginSecondary(parent);
                transaction.setTarget(context);
            }

            parent = transaction;
            
            context.attachEntry(entry,stateStore, transaction);
        }
    }

    /**
     * Opens the full sync; a repeat call while syncing does nothing, and a call after
     * collectGarbage ends the round fails.
     */
    public void recover() {
        if (!syncing) {
            if (resyncComplete)
                throw new AssertionError("Attempted to recover state after the sync phase completed");
            
            syncing = true;
        }
    }

    /**
     * Ends the round once. A fast-sync round ends with no cleanup. After a full sync each valid
     * interface of the owner is checked, and a first attachment whose count is zero is cleaned up.
     */
    public void collectGarbage(List jobs) {
        if (resyncComplete)
            throw new AssertionError("Cannot finish sync more than once");
        
        if (!syncing && !fastSync)
            throw new AssertionError("Cannot finish sync before it started");

        syncing = false;
        resyncComplete = true;
        if (fastSync) {
            fastSync = false;
            
            return;
        }
        
        syncing = false;
        resyncComplete = true;
        fastSync = false;

        infoLog.println("Cleaning up invalid HttpRedirectAttachments...");
        for (InterfaceServiceActivationPoint sap : (List<InterfaceServiceActivationPoint>)stateStore.context.getOwner().getAllSAPs()) {
            InterfaceContext context = (InterfaceContext)sap.context;
            if (context.isContextInvalid()) {
                continue;
            }

            Atom attachment = context.firstHttpRedirectAttachment();
            if (attachment == null || attachment.getRefCount() != 0) {
                // Valid or null attachment
                continue;
            }
            
            BaseEntry entry = attachment.getEntry();

            if (debugLog.isActive()) {
                debugLog.println("Invalid HttpAttachment found: "+entry+", deleting...");
            }

            Transaction transaction = null;
            try {
                // An interrupt while starting the transaction ends the whole pass with a
                // RuntimeException, so the interfaces after it are not checked.
                transaction = transactionFactory.beginTransaction();
                transaction.setTarget(context);
            } catch (InterruptedException ie) {
                throw new RuntimeException("Failed to start HttpAttachment clean-up transaction "+ie.getMessage());
            }

            try {
                context.cleanupPri(attachment.getEntry().getPrid(), transaction);
                if (debugLog.isActive()) {
                    debugLog.println("Cleaned up invalid Http Attachment "+entry+" from SAP "+sap);
                }
                // The transaction is finished, or aborted on failure, through its last secondary.
                transactionFactory.finishTransaction(transaction.getLastSecondary());
            } catch(RouterException e) {
                // A RouterException affects only this interface and the loop continues; the
                // failure is logged at info level for error code 2 and at error level otherwise.
                if(!transaction.isFinished()) {
                    transactionFactory.abortTransaction(transaction.getLastSecondary());
                }

                LogWriter log = (e.getErrorCode() == 2) ? infoLog : errorLog;
                log.println("Failed to cleanup HttpAttachment for SAP "+sap+" due to "+e+"; HttpA will remain inconsistent and service activations may fail on this SAP");
            }
        }
        infoLog.println("Finished cleaning up invalid HttpAttachments.");
    }

    /**
     * Detaches each id within one secondary transaction under parent, reusing it if it exists.
     * Items may be bare JunosEProvisioningId values, as remove passes them, or
     * JunoseProvisioningPair objects.
     */
    public void removeObjects(JunoseRole role, List ids, Transaction parent, InterfaceServiceActivationPoint sap) throws RouterException {
        if (ids == null || ids.isEmpty()) {
            return;
        }
        
        if (ids.size()!=1 && debugLog.isActive()) {
            debugLog.println("Bad usage of removeGroup, only one object is supported per interface");
        }
        
        InterfaceContext context  = (InterfaceContext)sap.context;
        Transaction transaction = parent.getSecondary();
        
        if (transaction==null) {
            transaction = transactionFactory.beginSecondary(parent);
            transaction.setTarget(context);
        }
        
        for( Iterator it = ids.iterator(); it.hasNext(); ) {
            Object item = it.next();
            JunosEProvisioningId provId = (item instanceof JunosEProvisioningId) ? (JunosEProvisioningId)item
                : (JunosEProvisioningId)((JunoseProvisioningSet.JunoseProvisioningPair)item).getId();
            context.detachEntry(provId,stateStore,transaction);
        }
    }

    /**
     * Single-id form of removeObjects: a null id does nothing, and any exception is logged and
     * swallowed, so the caller never sees a failure.
     */
    public void remove(JunoseRole role, JunosEProvisioningId id, Transaction parent, InterfaceServiceActivationPoint sap) {
        infoLog.println("Remove called (removeGroup expected):" + id);
        if (id == null) {
            return;
        }
        List ids = new ArrayList(1);
        ids.add(id);
        try {
            removeObjects(role,ids,parent,sap);
        } catch (Exception e) {
            if (errorLog.isActive()) {
                errorLog.println("Ignored exception: " + e);
            }
        }
    }

    /**
     * Does nothing when both lists are null or equal; otherwise it detaches the old ids and then
     * attaches the new objects under the same parent transaction.
     */
    public void replaceObjects(JunoseRole role, List newObjects, List oldObjects, Transaction tx, InterfaceServiceActivationPoint sap) throws RouterException {
        if (newObjects == null ? oldObjects == null : newObjects.equals(oldObjects)) {
            return; // Equal groups
        }
        removeObjects(role, oldObjects, tx, sap);
        installObjects(role, newObjects, tx, sap);
    }

    public void applyEntry(JunoseRole role, BaseEntry entry) {
        throw new UnsupportedOperationException("Sync object is not supported for HttpRedirect attachment processor");
    }

    public void removeId(JunosEProvisioningId id) {
        throw new UnsupportedOperationException("Sync delete is not supported for HttpRedirect attachment processor");
    }

    public void initialize(JunoseRole role, ClientState state) {
        SharedContext stateStore = (SharedContext)state;
        stateStore.registerOid(JunoseIpHttpRedirectAttachmentEntry.oid,role);
        this.stateStore	= (SharedContext)state;       
        this.transactionFactory = this.stateStore.getStateMachine();
    }

    /**
     * Only switches into fast sync; the collections are ignored, so nothing is enforced and
     * getPendingInstalls and getStaleAtoms stay null.
     */
    public void markDirtyAtoms(Collection removals, Collection installs) {
        if (!fastSync) {
            fastSync = true;
            resyncComplete    = false;
        }
        else if (resyncComplete)
            throw new AssertionError("Attempted to mark an object dirty after the resync phase completed");
        
        if (!debugLog.isActive()) {
            return;
        }
        
        debugLog.println("Ignoring markDirtyAtoms()");
    }

    public void markDirty(Collection removals, Collection installs) {
        markDirtyAtoms(null,null);
    }

    /**
     * Unlike markDirtyAtoms, a new fast sync here also sets syncing, so recover does nothing until
     * collectGarbage runs.
     */
    public void resynchronize() {
        if (!fastSync) {
            fastSync = true;
            resyncComplete    = false;
            syncing          = true;
        }
        else if (resyncComplete)
            throw new AssertionError("Attempted to resync state after the resync phase completed");
    }

    /**
     * Compares the id only with the interface's first attachment. On a match the attachment's
     * count is raised whatever asSync is, and a new SingleProvisioningObject wraps the entry; any
     * other id, or no attachment, gives null.
     */
    public JunoseProvisioningObject fetchObject(JunoseRole role, JunosEProvisioningId id, InterfaceServiceActivationPoint sap, boolean asSync) {
        InterfaceContext context  = (InterfaceContext)sap.context;
        Atom attachment = context.firstHttpRedirectAttachment(); 

        if (attachment==null) {
            return null;
        } else {
            JunoseIpHttpRedirectAttachmentEntry entry = (JunoseIpHttpRedirectAttachmentEntry) attachment.getEntry();
            if (entry.getPrid().equals(id.asPrid())) {
                attachment.incrementRefCount();
                return new SingleProvisioningObject(entry);
            } else {
                return null;
            }
        }
    }

    /**
     * Removes the entry with the id's Prid from the interface context rather than lowering a
     * count.
     */
    public void invalidateObject(JunoseRole role, JunosEProvisioningId id, InterfaceServiceActivationPoint sap) {
        InterfaceContext context  = (InterfaceContext)sap.context;
        context.removeEntry(id.asPrid());
    }

    public void replicateTo(Replicator replicator) {
        // Nothing
    }

    public Collection getPendingInstalls() {
        return null;
    }

    public Collection getStaleAtoms() {
        return null;
    }

    /**
     * po is not read: the Prid is always the attachment OID followed by ".1", so every call gives
     * an equal id.
     */
    public ProvisioningDescriptor createDescriptor(JunoseRole role, JunoseProvisioningObject po, Transaction tx, InterfaceServiceActivationPoint sap) {
        // A fixed ID is used, as only one attachment per interface is supported.
        Prid prid = new Prid();
        prid.setValue(JunoseIpHttpRedirectAttachmentEntry.oid + ".1");
        JunosEProvisioningId provID = JunosEProvisioningId.createJunosEProvisioningId(prid);
        return new ProvisioningDescriptor(provID);
    }

    private final void reset() {
        syncing      = false;
        resyncComplete  = false;
        fastSync       = false;
    }

    /**
     * All flags start false, so recover or a fast-sync call must come before collectGarbage.
     */
    public HttpRedirectAttachmentProcessor() { reset(); }
}
