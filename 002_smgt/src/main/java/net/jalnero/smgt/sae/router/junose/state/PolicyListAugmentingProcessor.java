/*
 * Keeps the router's policy lists and rule set entries in two atom tables, and binds each list to
 * one side of an interface SAP through an attachment entry. installObjects(), replaceObjects() and
 * the list-based remove() work on a cloned copy of a SAP's list under the caller's transaction.
 * They write-lock the atoms they touch, then either push the copy back or detach a list that
 * became empty. A full sync runs applyEntry() and removeId() to cache router entries, recover() to
 * rebuild the lists, and fetchObject() with sync set to count references. It ends with
 * collectGarbage(), which cleans up the SAPs and hands each unreferenced list, bundled with its
 * rule sets, to the caller. A fast resync runs resynchronize() or markDirtyAtoms() and also ends
 * at collectGarbage(); getPendingInstalls() and getStaleAtoms() expose the dirty sets in between.
 */
package net.jalnero.smgt.sae.router.junose.state;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;

import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.policy.po.ProvisioningDescriptor;
import net.jalnero.smgt.policy.po.junose.JunoseProvisioningObject;
import net.jalnero.smgt.policy.po.junose.JunoseProvisioningSet;
import net.jalnero.smgt.policy.po.junose.JunoseProvisioningSet.JunoseProvisioningPair;
import net.jalnero.smgt.policy.po.junose.JunoseRole;
import net.jalnero.smgt.sae.copspr.ber.BaseEntry;
import net.jalnero.smgt.sae.copspr.ber.COPS_PR_SPPI_TC.Prid;
import net.jalnero.smgt.sae.copspr.ber.COPS_PR_SPPI_TC.TagId;
import net.jalnero.smgt.sae.copspr.ber.COPS_PR_SPPI_TC.TagReferenceId;
import net.jalnero.smgt.sae.copspr.ber.FRAMEWORK_PIB.FrwkReferenceEntry;
import net.jalnero.smgt.sae.copspr.ber.JUNOSe_IP_PIB.JunoseIpAttachmentPoint;
import net.jalnero.smgt.sae.copspr.ber.JUNOSe_IP_PIB.JunoseIpPolicyAttachmentEntry;
import net.jalnero.smgt.sae.copspr.ber.JUNOSe_IP_PIB.JunoseIpPolicyListEntry;
import net.jalnero.smgt.sae.copspr.ber.JUNOSe_IP_PIB.JunoseIpRuleSetEntry;
import net.jalnero.smgt.sae.copspr.ber.JUNOSe_IP_PIB.JunoseTargetInterfaceType;
import net.jalnero.smgt.sae.router.RouterException;
import net.jalnero.smgt.sae.router.SapLciBinding;
import net.jalnero.smgt.sae.router.junose.AbstractRouterDriver;
import net.jalnero.smgt.sae.router.junose.InterfaceContext;
import net.jalnero.smgt.sae.router.junose.Replicator;
import net.jalnero.smgt.sae.session.ServiceSession;
import net.jalnero.smgt.sae.session.UserSession;
import net.jalnero.smgt.sae.user.UserManager;

import org.apache.commons.collections.MultiHashMap;

/**
 * Maintains the policy lists and rule sets attached to the interfaces of
 * SAPs, and the attachment entries that bind them.
 */
class PolicyListAugmentingProcessor
    implements ProvisioningOperations
{
    /**
     * The three writers share one log name and differ only in the byte level passed in. Debug
     * messages are built only after debugLog.isActive() returns true, so string concatenation
     * costs nothing when debug output is off.
     */
    private static LogWriter debugLog = LogWriter.getLogWriter(
        "PolicyListAugmentingProcessor", (byte) 10);
    private static LogWriter infoLog = LogWriter.getLogWriter(
        "PolicyListAugmentingProcessor", (byte) 20);
    private static LogWriter warnLog = LogWriter.getLogWriter(
        "PolicyListAugmentingProcessor", (byte) 50);
    /**
     * Constant target types for the three interface types that getTargetInterfaceType() knows.
     * Interface type 0 maps to a target type built from 1, type 1 to one built from 2, and type 2
     * to one built from 3.
     */
    private static JunoseTargetInterfaceType TYPE_ZERO =
        new JunoseTargetInterfaceType(1L);
    private static JunoseTargetInterfaceType TYPE_ONE =
        new JunoseTargetInterfaceType(2);
    private static JunoseTargetInterfaceType TYPE_TWO =
        new JunoseTargetInterfaceType(3);
    /**
     * Roles last assigned by collectRoles(), one per attachment side. cleanupPolicyLists() passes
     * them to remove(), so each holds whatever role collectRoles() found last on that side,
     * possibly from an earlier SAP.
     */
    private JunoseRole ingressRole;
    private JunoseRole egressRole;
    private JunoseRole secondaryIngressRole;
    /**
     * Live tables of policy list atoms and rule set atoms. initialize() creates them, and almost
     * every method dereferences them, so initialize() must run before any other call.
     */
    protected AtomTable policyListTable;
    protected AtomTable ruleSetTable;
    /**
     * The policy list cache and the tag index exist only from the first applyEntry() until
     * recover(). The tag index holds the synced rule set entries keyed by their tag as a
     * TagReferenceId.
     */
    private AtomTable syncPolicyLists;
    /**
     * A MultiHashMap keeps a collection for each key, so get() on one tag returns every rule set
     * synced under it, or null when there are none.
     */
    private MultiHashMap ruleSetsByTag;
    /**
     * Both are set by initialize(). The transaction manager is the shared context's state machine
     * and begins every transaction and secondary transaction used here.
     */
    private TransactionManager transactionManager;
    private SharedContext sharedContext;
    /**
     * The phase flags are syncing (full sync in progress), resyncing (fast resync in progress) and
     * syncComplete (the last phase was closed by collectGarbage()).
     */
    private boolean syncing;
    private boolean syncComplete;
    private boolean resyncing;
    /**
     * The four dirty sets are created by markDirtyAtoms() and set back to null by collectGarbage().
     * Outside that window getPendingInstalls() and getStaleAtoms() return null.
     */
    protected LinkedHashSet removedPolicyLists;
    protected LinkedHashSet installedPolicyLists;
    protected LinkedHashSet removedRuleSets;
    protected LinkedHashSet installedRuleSets;

    /**
     * Chooses the constant target type from the SAP's interface capabilities. Any interface type
     * other than 0, 1 or 2 throws IllegalArgumentException rather than returning null, so callers
     * never receive a missing type.
     */
    protected static JunoseTargetInterfaceType
        getTargetInterfaceType(InterfaceServiceActivationPoint sap)
    {
        switch (sap.getInterfaceCapabilities().getInterfaceType())
        {
        case 0: return TYPE_ZERO;
        case 1: return TYPE_ONE;
        case 2: return TYPE_TWO;
        }

        throw new IllegalArgumentException("SAP of unknown type: " + sap);
    }

    public ProvisioningDescriptor createDescriptor(
        JunoseRole role, JunoseProvisioningObject po, Transaction trxn,
        InterfaceServiceActivationPoint cr)
    {
        return null;
    }

    /**
     * Closes a sync or resync phase exactly once. A second call, or a call before either phase
     * opened, throws AssertionError. After a full sync it adds each unreferenced policy list to
     * removals as an AtomBundle together with its unreferenced rule sets, marks them for removal,
     * and flushes both tables.
     */
    public void collectGarbage(List removals) {
        if (syncComplete)
            throw new AssertionError("Cannot finish sync more than once");
        if (syncing == false && resyncing == false)
            throw new AssertionError("Cannot finish sync before it started");

        // A resync skips the cleanup and the reference-count collection. Its dirty sets are
        // cleared.
        if (resyncing) {
            //
            // Kick the sync state and return
            //
            resyncing = false;
            // Clearing syncing as well means a later applyEntry() or recover() finds the phase
            // closed. Because syncComplete is now set, those calls throw AssertionError instead of
            // reopening a sync.
            syncing = false;
            syncComplete = true;
            removedRuleSets = removedPolicyLists = installedPolicyLists = installedRuleSets = null;
            return;
        }

        //
        // Perform actual cleanup of rule set references
        //
        cleanupPolicyLists();
        // The phase flags change only after the cleanup, so the cleanup runs with syncing still
        // set. Once syncComplete is true, fetchObject() in sync mode is rejected.
        syncing = false;
        syncComplete = true;

        //
        // Do atom-level reference counting: unreferenced rule sets are grouped
        // by tag, and each unreferenced policy list collects the rule sets
        // that carry its tag.
        //
        HashMap droppedPls = new HashMap();
        Iterator rsIter = ruleSetTable.atomIterator();
        while (rsIter.hasNext()) {
            Atom rule = (Atom) rsIter.next();
            // A count of zero means no list retrieved in sync mode raised this atom. fetchObject()
            // increments the rule atoms of the lists it retrieves, so a zero here marks a rule set
            // that no retrieved list reached.
            if (rule.getRefCount() == 0) {
                BaseEntry entry = rule.getEntry();
                TagId tag = entry.getTagId();
                AtomBundle bundle = (AtomBundle) droppedPls.get(tag);
                if (bundle == null) {
                    bundle = new AtomBundle();
                    droppedPls.put(tag, bundle);
                }

                bundle.addAtom(rule);
                ruleSetTable.markForRemoval(rule);
            }
        }

        Iterator plIter = policyListTable.atomIterator();
        while (plIter.hasNext()) {
            Atom plAtom = (Atom) plIter.next();
            if (plAtom.getRefCount() == 0) {
                BaseEntry entry = plAtom.getEntry();
                // The list's tag reference is rebuilt as a TagId so the lookup can match the keys
                // used for rule sets. remove() takes the bundle out of the map, so each bundle
                // reaches removals at most once.
                TagId tag = new TagId(entry.getTagReferenceId().getValue());
                AtomBundle bundle = (AtomBundle) droppedPls.remove(tag);
                // A list with no zero-count rule sets under its tag still gets a bundle of its
                // own, so the list is collected either way.
                if (bundle == null) {
                    warnLog.println("Empty policy list is being collected: " + plAtom);
                    bundle = new AtomBundle(plAtom);
                }
                else {
                    bundle.addAtom(plAtom);
                }
                removals.add(bundle);
                policyListTable.markForRemoval(plAtom);
            }
        }

        // Bundles left in the map belong to tags with no unreferenced list. Their rule sets were
        // already marked for removal above and are flushed below, but they are never added to
        // removals.
        if (!droppedPls.isEmpty()) {
            warnLog.println("The following rule sets were not collected becaues " +
                "their policy lists were not: " + droppedPls);
        }

        // The policy list table and the rule set table are flushed here.
        policyListTable.flushRemovals();
        ruleSetTable.flushRemovals();
        //
        // Destroy any sync state
        //
        removedRuleSets = removedPolicyLists = installedPolicyLists = installedRuleSets = null;
    }

    /**
     * Adds rule references for the role on the SAP under parentTransaction. If a list is already
     * attached, it clones the list, locks it at level 4, appends the references and publishes the
     * clone. Otherwise it builds a new list, adds the list and its rule set entries to the tables,
     * and attaches the list to the interface on the role's side. A role without an attachment
     * point is only logged.
     */
    public void installObjects(
        JunoseRole group, List descriptors, Transaction parentTransaction,
        InterfaceServiceActivationPoint sap)
            throws RouterException
    {
        if (group.getAttachmentPoint() == null) {
            warnLog.println("Ignoring group with role " + group +
                " since it does not specify an attachment point");
            return;
        }

        JunosEProvisioningId plId = findPolicyListId(group, sap);
        if (plId != null) {
            Atom plAtom = policyListTable.findAtom(plId);
            // The atom's object is cloned so edits stay off the shared copy until updateObject()
            // publishes them. The attached ID is expected to be present in policyListTable.
            RuleSetList pl = (RuleSetList) ((RuleSetList) plAtom.getJunosePO()).clone();
            if (debugLog.isActive())
                debugLog.println("Found policy list; ID=" + plId + ", pl=" + pl);
            // A flagged list ends the call with AssertionError before any lock is taken. Otherwise
            // write() at level 4 must return true; false means another transaction already holds
            // the list.
            if (pl.isFlagged()) {
                throw new AssertionError("In memory policy list " + plId +
                    " for SAP " + sap + " is being used for rule addittion");
            }

            //
            // Lock the PL
            //
            if (!plAtom.write(parentTransaction, (byte) 4)) {
                throw new IllegalStateException("Policy list " + plId +
                    " is already being written by another transaction");
            }

            //
            // Add rules to PL in memory, add references to atom table, and update
            // atoms with writers
            //
            Iterator rIter = descriptors.iterator();
            while (rIter.hasNext()) {
                JunoseProvisioningPair pair = (JunoseProvisioningPair) rIter.next();
                // addRuleSet() returns the new rule set entry for this ID and accounting flag, or
                // null when the list refuses it. On an existing list a refusal throws
                // RouterException and stops the loop.
                BaseEntry entry = pl.addRuleSet(
                    (JunosEProvisioningId) pair.getId(), pair.isAccounting());
                if (entry == null) {
                    throw new RouterException("Policy list " + plId +
                        " refused reference to rule with ID " + pair.getId() +
                        " and accounting " + pair.isAccounting());
                }
                // Each entry gets its own atom in ruleSetTable, locked at level 2. The native
                // instance ID from the table's provisioning ID is copied into the entry, and
                // remove() and replaceObjects() later find the atom through it with
                // requireAtomByInstance().
                ProvisioningPair prov = ruleSetTable.addEntry(entry);
                if (!prov.entry.write(parentTransaction, (byte) 2)) {
                    throw new AssertionError(
                        "New contained atom has previous writer: " + prov.entry);
                }
                entry.setInstanceId(
                    ((JunosEProvisioningId) prov.descriptor.provId).getInstanceIdNative());
                if (debugLog.isActive())
                    debugLog.println("Appended entry " + entry + " to policy list");
            }

            //
            // Push in PL changes
            //
            policyListTable.updateObject(plAtom, pl);
        }
        else {
            if (debugLog.isActive()) {
                debugLog.println("Did not find policy list for role " + group +
                    ": creating new");
            }

            //
            // Did not find parent PL: add the new groups
            //
            RuleSetList pl = new RuleSetList(getTargetInterfaceType(sap));
            Iterator rIter = descriptors.iterator();
            while (rIter.hasNext()) {
                JunoseProvisioningPair pair = (JunoseProvisioningPair) rIter.next();
                BaseEntry entry = pl.addRuleSet(
                    (JunosEProvisioningId) pair.getId(), pair.isAccounting());
                // Unlike the existing-list path, a refused reference here is only logged, and the
                // remaining pairs are still added to the new list.
                if (entry == null) {
                    warnLog.println("Policy list " + pl + " did not accept a reference to rule " +
                        pair.getObject() + " with accounting = " + pair.isAccounting());
                }

            }
            if (debugLog.isActive())
                debugLog.println("Added rules' references to policy list");

            // The list is added to its table first so it gets a provisioning ID, whose native
            // instance becomes the list ID. Its rule set entries are then added from the list's
            // own iterator, so only references the list accepted receive atoms.
            ProvisioningPair prov = policyListTable.addObject(pl);
            if (!prov.entry.write(parentTransaction, (byte) 2)) {
                throw new AssertionError("New policy list atom has previous writer: " +
                    prov.entry);
            }
            pl.setListId(((JunosEProvisioningId) prov.descriptor.provId).getInstanceIdNative());
            Iterator plIt = pl.iterator();
            while (plIt.hasNext()) {
                BaseEntry entry = (BaseEntry) plIt.next();
                ProvisioningPair contained = ruleSetTable.addEntry(entry);
                // Every new rule set atom must take the level 2 lock. A previous writer on a
                // freshly added atom is treated as an internal error.
                if (!contained.entry.write(parentTransaction, (byte) 2)) {
                    throw new AssertionError("New rule set atom has previous writer: " +
                        prov.entry);
                }

                //
                // Set ID for in-memory copies of policy lists
                //
                entry.setInstanceId(
                    ((JunosEProvisioningId) contained.descriptor.provId).getInstanceIdNative());
            }

            if (debugLog.isActive())
                debugLog.println("Added rule set entries to table");

            //
            // Attach the new policy list to the interface, using the existing
            // secondary transaction or a new one targeting the interface
            //
            Transaction srcTrxn = parentTransaction.getSecondary();
            // The attachment goes on the parent's secondary transaction. It is begun once,
            // targeting the SAP's interface context, and later calls under the same parent reuse
            // it.
            if (srcTrxn == null) {
                srcTrxn = transactionManager.beginSecondary(parentTransaction);
                srcTrxn.setTarget(sap.context);
            }

            // The attachment entry records the role's side and refers to the new list's table
            // entry. findPolicyListId() later finds the list again through this entry.
            JunoseIpPolicyAttachmentEntry attach = new JunoseIpPolicyAttachmentEntry();
            attach.junoseIpPolicyAttachmentSide = group.getAttachmentPoint();
            attach.setjunoseIpPolicyAttachmentListId(prov.entry.getEntry());
            ((InterfaceContext) sap.context).attachEntry(
                attach, sharedContext, srcTrxn);
            if (debugLog.isActive())
                debugLog.println("Added attachment entry to interface " + sap);
        }
    }

    /**
     * Scans the SAP's attachment entries for one whose side equals the role's attachment point and
     * builds an ID from the instance it references. The first match wins. With no match it returns
     * null, after which installObjects() creates a new list while remove() and replaceObjects()
     * throw or skip.
     */
    protected final JunosEProvisioningId findPolicyListId(
        JunoseRole group, InterfaceServiceActivationPoint sap)
    {
        //
        // Find the attachment entry on the role's side and return the ID of
        // the policy list it references
        //
        Iterator plIter = ((InterfaceContext) sap.context).iterateEntries(
            JunoseIpPolicyAttachmentEntry.oid);
        while (plIter.hasNext()) {
            JunoseIpPolicyAttachmentEntry entry = (JunoseIpPolicyAttachmentEntry) plIter.next();
            if (entry.junoseIpPolicyAttachmentSide.equals(group.getAttachmentPoint())) {
                return JunosEProvisioningId.createJunosEProvisioningId(
                    ((FrwkReferenceEntry) entry.junoseIpPolicyAttachmentListIdEntRef).frwkReferenceInstance);
            }
        }

        return null;
    }

    protected final TransactionManager getStateMachine() {
        return transactionManager;
    }

    protected final SharedContext getSharedContext() {
        return sharedContext;
    }

    /**
     * Rebuilds the in-memory policy lists from the entries cached by applyEntry(). If nothing was
     * synced it opens the sync phase itself and only runs the cleanup, so collectGarbage() can still
     * follow. Calling it after collectGarbage() is an error.
     */
    public void recover() {
        //
        // If no entries were synced, start the sync phase and just clean up.
        //
        if (syncing == false) {
            // With syncing unset and the phase not complete, applyEntry() never ran, so there is
            // nothing to rebuild. Setting syncing here lets collectGarbage() follow as if a sync
            // had happened.
            if (syncComplete == false) {
                //
                // Mark that we began syncing, but haven't recovered yet:
                // this is now a cleanup
                //
                syncing = true;
                cleanupPolicyLists();
            }
            else {
                throw new AssertionError("Attempted to recover state " +
                    "after the sync phase completed");
            }
            return;
        }

        //
        // Rebuild policy lists from the cached entries and their rule sets
        //
        if (debugLog.isActive())
            debugLog.println("Starting to recover policy lists");
        // The caches are null on a second recover() in the same phase, or after the cleanup-only
        // path above, so the rebuild is skipped in those cases.
        if (syncPolicyLists != null) {
            Iterator plIter = syncPolicyLists.atomIterator();
            while (plIter.hasNext()) {
                Atom plAtom = (Atom) plIter.next();
                JunoseIpPolicyListEntry entry =
                    (JunoseIpPolicyListEntry) plAtom.getEntry();
                // Each cached list entry becomes a RuleSetList and takes the synced rule sets
                // whose tag matches its tag reference. For example, a list with tag reference 5
                // receives every rule set indexed under TagReferenceId 5, in the order they were
                // synced.
                RuleSetList pl = new RuleSetList(entry);

                Collection rules =
                    (Collection) ruleSetsByTag.get(entry.getTagReferenceId());
                if (rules != null) {
                    Iterator rIter = rules.iterator();
                    while (rIter.hasNext()) {
                        JunoseIpRuleSetEntry rule = (JunoseIpRuleSetEntry) rIter.next();
                        pl.addRuleSetEntry(rule);
                    }

                }
                if (debugLog.isActive())
                    debugLog.println("Recovered policy list " + pl);
                // syncObject() places the rebuilt list in the live table. Its rule sets are
                // already there, because applyEntry() synced them into ruleSetTable directly.
                policyListTable.syncObject(pl);
            }
        }
        // The caches are dropped once every cached list has been rebuilt into the live table.
        syncPolicyLists = null;
        ruleSetsByTag = null;
        if (debugLog.isActive())
            debugLog.println("Finished recovering policy lists");
    }

    /**
     * For each SAP that has a default provisioning set, removes from its attached lists every rule
     * reference that no default or session role still provisions. It clones the list on each side,
     * strips the provisioned references with collectRoles(), and turns what remains into pairs. It
     * then removes those through remove() with removeObjects false, in a fresh transaction
     * targeting the shared context.
     */
    private final void cleanupPolicyLists() {
        //
        // Relink the policy attachment entries of every SAP by their PRIDs
        //
        if (debugLog.isActive()) {
            debugLog.println("Starting to relink SAPs");
        }
        List saps = sharedContext.context.getOwner().getAllSAPs();
        Iterator sapI = saps.iterator();
        while (sapI.hasNext()) {
            InterfaceServiceActivationPoint sap = (InterfaceServiceActivationPoint) sapI.next();
            if (sap.getDefaultProvisioningSet() == null)
                continue;
            Iterator plIter = ((InterfaceContext) sap.context).iterateEntries(
                JunoseIpPolicyAttachmentEntry.oid);
            while (plIter.hasNext()) {
                JunoseIpPolicyAttachmentEntry entry =
                    (JunoseIpPolicyAttachmentEntry) plIter.next();
                ((InterfaceContext) sap.context).findEntry(entry.getPrid());
            }
        }
        if (debugLog.isActive()) {
            debugLog.println("Finished relinking SAPs");
        }

        policyListTable.flushRemovals();

        if (debugLog.isActive())
            debugLog.println("Starting to clean up policy lists");
        InterfaceServiceActivationPoint currentSap = null;
        sapI = saps.iterator();
        while (sapI.hasNext()) {
            currentSap = (InterfaceServiceActivationPoint) sapI.next();
            if (currentSap.getDefaultProvisioningSet() == null)
                continue;

            // A side with no attachment keeps a null copy, which addPairs() and
            // toProvisioningPairs() both treat as nothing to do.
            RuleSetList ingressRules = null;
            RuleSetList egressRules = null;
            RuleSetList secIngRules = null;
            Iterator plIter = ((InterfaceContext) currentSap.context).iterateEntries(
                JunoseIpPolicyAttachmentEntry.oid);
            while (plIter.hasNext()) {
                //
                // Copy the policy list attached on each side
                //
                JunoseIpPolicyAttachmentEntry entry =
                    (JunoseIpPolicyAttachmentEntry) plIter.next();
                Atom plAtom = policyListTable.findAtomByPrid(
                    ((FrwkReferenceEntry) entry.junoseIpPolicyAttachmentListIdEntRef).frwkReferenceInstance);
                RuleSetList pl = (RuleSetList) plAtom.getJunosePO();
                // Side 1 fills the ingress copy, side 2 the egress copy, and any other value the
                // secondary-ingress copy. If one side has two attachments, the later one's copy
                // replaces the earlier. Cloning keeps collectRoles() from changing the live lists.
                if (entry.junoseIpPolicyAttachmentSide.getValue() == 1L)
                {
                    ingressRules = (RuleSetList) pl.clone();
                }
                else if (entry.junoseIpPolicyAttachmentSide.getValue() == 2)
                {
                    egressRules = (RuleSetList) pl.clone();
                }
                else {
                    secIngRules = (RuleSetList) pl.clone();
                }
            }
            //
            // Drop the rules that are still provisioned, leaving the stale ones
            //
            collectRoles(ingressRules, egressRules, secIngRules, currentSap);

            // Each copy now holds only stale references, and an empty or absent copy becomes null.
            // For example, a list holding rules A, B and C, with A and B still provisioned, yields
            // a single pair for C.
            List ingressProv = toProvisioningPairs(ingressRules);
            List egressProv = toProvisioningPairs(egressRules);
            List secIngProv = toProvisioningPairs(secIngRules);

            if (ingressProv == null && egressProv == null && secIngProv == null)
                continue;

            //
            // Do actual unregistration
            //
            boolean retry = false;
            // The loop repeats only when remove() fails with error code 2. The interface is then
            // marked deleted and the same pairs are retried. remove() skips a missing attachment,
            // list atom or reference whenever isContextInvalid() reports the interface deleted.
            do
            {
                Transaction trxn = null;
                try {
                    retry = false;
                    // An InterruptedException from beginTransaction() is rethrown as
                    // RuntimeException, which ends the cleanup for all remaining SAPs.
                    trxn = getStateMachine().beginTransaction();
                    trxn.setTarget(getSharedContext());

                    if (ingressProv != null) {
                        if (debugLog.isActive()) {
                            debugLog.println("Cleaning up ingress PL for SAP " +
                                currentSap);
                        }
                        // The role fields used in these calls were last set by collectRoles() for
                        // this SAP, just above.
                        remove(this.ingressRole,
                            ingressProv, trxn, currentSap, false);
                    }

                    if (egressProv != null) {
                        if (debugLog.isActive()) {
                            debugLog.println("Cleaning up egress PL for SAP " +
                                currentSap);
                        }
                        remove(this.egressRole,
                            egressProv, trxn, currentSap, false);
                    }

                    if (secIngProv != null) {
                        if (debugLog.isActive()) {
                            debugLog.println("Cleaning up secondary-ingress PL for SAP " +
                                currentSap);
                        }
                        remove(this.secondaryIngressRole,
                            secIngProv, trxn, currentSap, false);
                    }

                    getStateMachine().finishTransaction(trxn.getLastSecondary());
                }
                catch (InterruptedException ie) {
                    throw new RuntimeException("Failed to start PL clean-up transaction " +
                        ie.getMessage());
                }
                catch (RouterException re) {
                    //
                    // Abort the transaction if it is still open
                    //
                    if (!trxn.isFinished()) {
                        getStateMachine().abortTransaction(
                            trxn.getLastSecondary());
                    }

                    LogWriter lw;
                    // Error code 2 is logged at info level and retried after markDeleted(). Any
                    // other RouterException is logged as a warning, the SAP's list is left as it
                    // is, and the loop moves on to the next SAP.
                    if (re.getErrorCode() == 2) {
                        lw = infoLog;
                        retry = true;
                        //
                        // Mark the interface deleted and retry the cleanup
                        //
                        ((InterfaceContext) currentSap.context).markDeleted();
                    }
                    else {
                        lw = warnLog;
                    }
                    lw.println("Failed to cleanup PL for SAP " +
                        currentSap + " due to " + re + "; PL will remain " +
                        "inconsistent and service activations may fail on " +
                        "this SAP");
                }
            } while (retry);
        }
        if (debugLog.isActive())
            debugLog.println("Finished cleaning up policy lists");
    }

    /**
     * Removes from the three list copies every reference provisioned by a role of the SAP's
     * default provisioning set, or by any service session of a user session bound to the SAP's
     * PAPs. It also stores the last role seen on each side in the role fields. Roles that are
     * sharable or have no attachment point are skipped.
     */
    private final void collectRoles(
        RuleSetList ingressRules, RuleSetList egressRules, RuleSetList secondaryIngressRules,
        InterfaceServiceActivationPoint sap)
    {
        //
        // Collect all roles of the default provisioning set and of the
        // service sessions on the SAP
        //
        AbstractRouterDriver driver = (AbstractRouterDriver) sap.getRouterDriver();
        JunoseProvisioningSet defaults = (JunoseProvisioningSet) sap.getDefaultProvisioningSet();

        Collection roles = defaults.getRoles();
        Iterator rsIt = roles.iterator();
        while (rsIt.hasNext()) {
            JunoseRole role = (JunoseRole) rsIt.next();
            JunoseIpAttachmentPoint point = role.getAttachmentPoint();
            if (role.isSharable() || point == null)
                continue;

            // Attachment value 1 selects the ingress copy, 2 the egress copy, and any other value
            // the secondary-ingress copy, matching the split in cleanupPolicyLists().
            if (point.getValue() == 1L) {
                ingressRole = role;
                addPairs(ingressRules, defaults.getProvisioningObjectsforRole(role));
            } else if (role.getAttachmentPoint().getValue() == 2)
            {
                egressRole = role;
                addPairs(egressRules, defaults.getProvisioningObjectsforRole(role));
            }
            else {
                secondaryIngressRole = role;
                addPairs(secondaryIngressRules, defaults.getProvisioningObjectsforRole(role));
            }
        }

        // Bindings whose user session getNoRestore() does not return are skipped, so their
        // services keep nothing provisioned in this pass.
        List papBindings = driver.getPAPsForSAP(sap);
        Iterator bindingI = papBindings.iterator();
        while (bindingI.hasNext()) {
            SapLciBinding binding = (SapLciBinding) bindingI.next();
            UserSession sess = UserManager.getInstance().getNoRestore(binding);
            if (sess == null) {
                if (debugLog.isActive()) {
                    debugLog.println("Did not find user session for PAP " +
                        binding + ": skipping");
                }
                continue;
            }

            Iterator svcI = sess.getAllServiceSessions().iterator();
            while (svcI.hasNext()) {
                ServiceSession svc = (ServiceSession) svcI.next();
                JunoseProvisioningSet ps = (JunoseProvisioningSet) svc.getProvisioningSet();
                // A service session without a provisioning set contributes no references.
                if (ps == null)
                    continue;

                roles = ps.getRoles();
                rsIt = roles.iterator();
                while (rsIt.hasNext()) {
                    JunoseRole role = (JunoseRole) rsIt.next();
                    JunoseIpAttachmentPoint point = role.getAttachmentPoint();
                    if (role.isSharable() || point == null)
                        continue;

                    if (point.getValue() == 1L) {
                        ingressRole = role;
                        addPairs(ingressRules, ps.getProvisioningObjectsforRole(role));
                    } else if (role.getAttachmentPoint().getValue() == 2)
                    {
                        egressRole = role;
                        addPairs(egressRules, ps.getProvisioningObjectsforRole(role));
                    }
                    else {
                        secondaryIngressRole = role;
                        addPairs(secondaryIngressRules, ps.getProvisioningObjectsforRole(role));
                    }
                }
            }
        }
    }

    //
    // Takes the given rules' references out of the policy list copy
    //
    private final static void addPairs(RuleSetList pl, List rules) {
        // A null copy means the SAP has no list on that side, so the rules are ignored.
        if (pl == null)
            return;
        Iterator rIt = rules.iterator();
        while (rIt.hasNext()) {
            JunoseProvisioningPair pair = (JunoseProvisioningPair) rIt.next();
            pl.removeRuleSet((JunosEProvisioningId) pair.getId(), pair.isAccounting());
        }
    }

    /**
     * Turns each remaining rule set entry back into a pair of its rule ID and accounting flag,
     * with no object. Accounting is true only when the entry's accounting value is 1. A null or
     * empty list gives null so callers can skip that side.
     */
    private final List toProvisioningPairs(RuleSetList pl) {
        if (pl == null || pl.isEmpty())
            return null;

        List provs = new LinkedList();
        Iterator rIt = pl.iterator();
        while (rIt.hasNext()) {
            JunoseIpRuleSetEntry entry = (JunoseIpRuleSetEntry) rIt.next();
            JunosEProvisioningId id = JunosEProvisioningId.createJunosEProvisioningId(
                entry.junoseIpRuleSetRule);
            boolean acct = false;
            if (entry.junoseIpRuleSetAccounting.getValue() == 1L) {
                acct = true;
            }

            provs.add(new JunoseProvisioningPair(id, null, acct));
        }

        return provs;
    }

    //
    // Removing a single object is not supported by this processor
    //
    public final void remove(
        JunoseRole group, JunosEProvisioningId pid, Transaction parentTransaction,
        InterfaceServiceActivationPoint sap)
    {
        // Single objects are always rejected. Policy list changes go through the list-based
        // remove(), replaceObjects() and installObjects().
        throw new UnsupportedOperationException("Remove not supported in PL processor");
    }

    /**
     * Removes the pairs from the role's list and also removes each rule object through that rule's
     * own processor.
     */
    public final void removeObjects(
        JunoseRole group, List removalData, Transaction parentTransaction,
        InterfaceServiceActivationPoint cr)
            throws RouterException
    {
        remove(group, removalData, parentTransaction, cr, true);
    }

    /**
     * Removes the given rule references from the role's list on the SAP under parentTransaction,
     * and optionally removes the rule objects as well. On an interface whose context is invalid, a
     * missing attachment, list atom or reference is logged and skipped. When the list becomes
     * empty it is detached and locked for removal, but only if removeObjects is set; otherwise an
     * emptied list throws AssertionError.
     */
    protected void remove(
        JunoseRole group, List removalData, Transaction parentTransaction,
        InterfaceServiceActivationPoint sap, boolean removeObjects)
            throws RouterException
    {
        boolean deleted = ((InterfaceContext) sap.context).isContextInvalid();
        JunosEProvisioningId plId = findPolicyListId(group, sap);
        if (plId == null) {
            if (deleted) {
                if (debugLog.isActive()) {
                    debugLog.println("Ignoring remove group: no attachment for SAP " +
                        sap + " and role " + group + " on a deleted interface");
                }
                return;
            }

            throw new IllegalStateException("Unable to find policy list for SAP " + sap +
                " and role " + group + ": cannot remove");
        }

        Atom plAtom = policyListTable.findAtom(plId);
        if (plAtom == null && deleted) {
            if (debugLog.isActive()) {
                debugLog.println("Ignoring remove group: cannot get policy list " + plId +
                    " on a deleted interface");
            }
            return;
        }
        RuleSetList pl = (RuleSetList) ((RuleSetList) plAtom.getJunosePO()).clone();
        if (debugLog.isActive())
            debugLog.println("Found policy list; ID=" + plId + ", pl=" + pl);
        // The list is cloned before it is locked at level 4. A false return from write() means
        // another transaction is already writing this list.
        if (!plAtom.write(parentTransaction, (byte) 4)) {
            throw new IllegalStateException("Policy list " + plId +
                " is already being written by another transaction");
        }

        //
        // Remove rules from PL in memory, remove refcounts from atom
        //
        Iterator rIter = removalData.iterator();
        while (rIter.hasNext()) {
            JunoseProvisioningPair pair = (JunoseProvisioningPair) rIter.next();
            JunoseIpRuleSetEntry entry = pl.removeRuleSet(
                (JunosEProvisioningId) pair.getId(), pair.isAccounting());
            if (entry == null && !deleted) {
                throw new RouterException("Policy list " + plId +
                    " did not contain reference to rule with ID " + pair.getId() +
                    " and accounting " + pair.isAccounting());
            }
            if (entry != null) {
                Atom plRuleAtom = ruleSetTable.requireAtomByInstance(entry.getInstanceId());
                // The rule set atom is locked at level 6 when the list is flagged and at level 3
                // otherwise. A false return means another writer already holds the atom.
                if (!plRuleAtom.write(parentTransaction,
                    pl.isFlagged() ? (byte) 6 : (byte) 3))
                {
                    throw new AssertionError(
                        "Rule set atom has previous writer: " + plRuleAtom + " unable to remove");
                }
                if (debugLog.isActive()) {
                    debugLog.println("Removed rule reference from rule set table: " +
                        entry);
                }
            }
            else if (debugLog.isActive()) {
                debugLog.println("Policy list " + plId +
                    " did not contain reference to rule with ID " + pair.getId() +
                    " and accounting " + pair.isAccounting() + ": skipping removal from rule set table: IF deleted");
            }

            //
            // Remove the rule objects themselves unless asked not to
            //
            if (removeObjects) {
                // The rule's role is found from the container OID of its ID through the shared
                // context. That role's processor then removes the object under the same parent
                // transaction.
                JunosEProvisioningId ruleId = (JunosEProvisioningId) pair.getId();
                JunoseRole ruleRole =
                    sharedContext.getRoleByOid(ruleId.getContainerId());
                sharedContext.getProcessor(ruleRole).remove(
                    ruleRole, ruleId, parentTransaction, sap);
                if (debugLog.isActive())
                    debugLog.println("Removed rule with ID " + ruleId);
            }
            else if (debugLog.isActive()) {
                debugLog.println("Skipping removal of rule objects");
            }
        }

        //
        // An empty policy list is detached from the interface and its atom
        // is marked for removal
        //
        if (pl.isEmpty()) {
            if (removeObjects) {
                // The attachment is found by matching its list reference against the list's PRID
                // rather than by side. Its own PRID then becomes the ID to detach.
                JunosEProvisioningId attachId = null;
                Iterator aIter = ((InterfaceContext) sap.context).iterateEntries(
                    JunoseIpPolicyAttachmentEntry.oid);
                while (aIter.hasNext()) {
                    JunoseIpPolicyAttachmentEntry attValue =
                        (JunoseIpPolicyAttachmentEntry) aIter.next();
                    if (((FrwkReferenceEntry)
                            attValue.junoseIpPolicyAttachmentListIdEntRef).frwkReferenceInstance.equals(
                            plId.asPrid()))
                    {
                        attachId = JunosEProvisioningId.createJunosEProvisioningId(attValue.getPrid());
                        break;
                    }
                }

                if (attachId == null) {
                    throw new AssertionError("Unable to find attachment entry for policy list with ID " +
                        plId + " when removing policy list for SAP " + sap);
                }

                //
                // Use the existing secondary transaction or begin one
                // targeting the interface
                //
                Transaction srcTrxn = parentTransaction.getSecondary();
                // This is the same shared secondary transaction as in installObjects(). It is resumed
                // before the detach.
                if (srcTrxn == null) {
                    srcTrxn = transactionManager.beginSecondary(parentTransaction);
                    srcTrxn.setTarget(sap.context);
                }

                // resume() is called on the secondary transaction whether it was just begun or
                // reused from an earlier call.
                srcTrxn.resume();

                //
                // Drop the attachment that references the policy list
                //
                ((InterfaceContext) sap.context).detachEntry(
                    attachId, sharedContext, srcTrxn);

                //
                // Mark the policy list atom for removal
                //
                if (!policyListTable.requireAtom(plId).write(parentTransaction,
                    pl.isFlagged() ? (byte) 6 : (byte) 3))
                {
                    throw new IllegalStateException("Policy list " + plId +
                        " is already being written by another transaction");
                }
            }
            else {
                // Cleanup calls with removeObjects false. If every reference in a list was stale,
                // the list empties here and this assertion fires instead of detaching it.
                throw new AssertionError("PL with ID " + plId +
                    " became empty during cleanup");
            }
        }
        else {
            //
            // Push in PL changes
            //
            policyListTable.updateObject(plAtom, pl);
        }

        if (debugLog.isActive()) {
            debugLog.println("Removed rules " + removalData + "; resulting policy list=" +
                pl);
        }
    }

    /**
     * Caches one entry from the router during the full sync. The first call opens the sync phase
     * and creates the caches. Calling it after collectGarbage() is an error, and only rule set and
     * policy list entries are accepted.
     */
    public void applyEntry(JunoseRole role, BaseEntry entry) {
        if (syncing == false) {
            if (syncComplete == false) {
                // The list cache is a separate AtomTable built like policyListTable, so synced
                // lists stay out of the live table until recover() rebuilds them with their rule
                // sets.
                syncing = true;
                syncPolicyLists = new AtomTable(
                    JunoseIpPolicyListEntry.oid, true);
                ruleSetsByTag = new MultiHashMap();
            }
            else {
                throw new AssertionError("Attempted to sync an object " +
                    "after the sync phase completed");
            }
        }

        //
        // Rule sets go to the rule set table and are indexed by tag; policy
        // lists are cached until state is recovered
        //
        if (entry.getOid().equals(JunoseIpRuleSetEntry.oid)) {
            // Rule sets go into the live table at once. They are also indexed under a
            // TagReferenceId built from their tag, so recover() can look them up with a
            // list's tag reference. Several rule sets under one tag are all kept.
            ruleSetTable.syncEntry(entry);
            ruleSetsByTag.put(new TagReferenceId(entry.getTagId().getValue()), entry);
        }
        else if (entry.getOid().equals(JunoseIpPolicyListEntry.oid)) {
            syncPolicyLists.syncEntry(entry);
        }
        else {
            throw new IllegalArgumentException(
                "This processor does not accept this entry: " + entry);
        }
    }

    /**
     * Undoes one synced entry during the sync phase. A rule set ID is removed from ruleSetTable
     * and from its tag's collection in the index, matched by instance ID, and an emptied
     * collection drops the tag. Any other ID is treated as a policy list and removed from the list
     * cache.
     */
    public void removeId(JunosEProvisioningId id) {
        if (syncing == false) {
            throw new AssertionError("Cannot syncDelete an object if not in sync phase");
        }

        if (id.getContainerId().equals(JunoseIpRuleSetEntry.oid)) {
            // The atom is fetched before syncRemove() so its entry, and the tag read from it, are
            // still available afterwards.
            Atom rule = ruleSetTable.findAtom(id);

            //
            // Delete the entry from the ID map, but remove it from the rules-by-tag
            // as well
            //
            ruleSetTable.syncRemove(id);
            BaseEntry entry = rule.getEntry();
            TagReferenceId tag = new TagReferenceId(entry.getTagId().getValue());
            List rules = (List) ruleSetsByTag.get(tag);
            for (Iterator iter = rules.iterator(); iter.hasNext(); ) {
                BaseEntry rule2 = (BaseEntry) iter.next();
                // Only the first rule set in the tag's collection with a matching instance ID is
                // removed.
                if (entry.getInstanceId().equals(rule2.getInstanceId())) {
                    iter.remove();
                    break;
                }
            }

            if (rules.isEmpty())
                ruleSetsByTag.remove(tag);
        }
        else {
            syncPolicyLists.syncRemove(id);
        }
    }

    /**
     * Creates the atom tables and registers their OIDs with the shared context.
     */
    public void initialize(JunoseRole role, ClientState sharedCtx) {
        // initialize() sets the tables, the shared context and the transaction manager, all of
        // which the other methods use, so it must come first.
        policyListTable = new AtomTable(JunoseIpPolicyListEntry.oid, true);
        ruleSetTable = new AtomTable(JunoseIpRuleSetEntry.oid, true);
        ((SharedContext) sharedCtx).registerOid(
            JunoseIpPolicyListEntry.oid, role);
        ((SharedContext) sharedCtx).registerOid(
            JunoseIpRuleSetEntry.oid, role);
        sharedContext = (SharedContext) sharedCtx;
        transactionManager = sharedContext.getStateMachine();
    }

    /**
     * Returns the policy list object for the ID, or null if the table has none. A sync retrieval
     * is allowed only while syncing and also counts references for collectGarbage(). A plain retrieval
     * leaves all counts unchanged.
     */
    public JunoseProvisioningObject fetchObject(
        JunoseRole group, JunosEProvisioningId pid, InterfaceServiceActivationPoint sap,
        boolean sync)
    {
        // A sync retrieval outside the sync phase throws AssertionError, with a message that says
        // whether the sync had not started or had already completed.
        if (sync == true && syncing == false) {
            if (syncComplete == false) {
                throw new AssertionError("Attempted to retrieve a PO in sync " +
                    "mode before sync started");
            }
            throw new AssertionError("Attempted to retrieve a policy list in sync " +
                "mode after sync is complete");
        }

        Atom plAtom = policyListTable.findAtom(pid);
        if (plAtom == null)
            return null;
        if (!sync)
            return plAtom.getJunosePO();

        //
        // We need to explicitly up the refcounts for the rules which are part of policy lists,
        // so we can detect in collectGarbage() whether the atom is in a policy list
        //
        if (plAtom.getRefCount() == 0) {
            // Rule atoms are raised only on a list's first sync retrieval, while the list's own
            // count is raised every time. For example, a list with rules R1 and R2 fetched twice
            // in sync mode ends with list count 2 and rule counts 1 each.
            RuleSetList pl = (RuleSetList) plAtom.getJunosePO();
            Iterator rsIt = pl.iterator();
            while (rsIt.hasNext()) {
                BaseEntry rule = (BaseEntry) rsIt.next();
                Atom ruleAtom = ruleSetTable.findAtomByInstance(rule.getInstanceId());
                if (ruleAtom == null) {
                    throw new AssertionError("Rule set entry not found during retrieve: pl = " + pl +
                        "; rule set = " + rule);
                }
                //
                // Stop at the first rule whose count is already raised
                //
                if (ruleAtom.getRefCount() != 0)
                    break;
                ruleAtom.incrementRefCount();
            }
        }

        // Raising the list count keeps collectGarbage() from collecting this list.
        plAtom.incrementRefCount();
        return plAtom.getJunosePO();
    }

    public void invalidateObject(
        JunoseRole group, JunosEProvisioningId pid, InterfaceServiceActivationPoint sap)
    {
        throw new UnsupportedOperationException(
            "Invalidate is not supported for policy list processor");
    }

    /**
     * Changes the role's rule references on the SAP from the old pairs to the new ones. A null new
     * list counts as empty, and a null or empty old list delegates to installObjects().
     */
    public void replaceObjects(
        JunoseRole group, List newObjects, List oldObjects, Transaction parentTransaction,
        InterfaceServiceActivationPoint sap)
            throws RouterException
    {
        if (newObjects == null)
            newObjects = Collections.EMPTY_LIST;

        if (oldObjects != null && oldObjects.isEmpty() == false) {
            JunosEProvisioningId plId = findPolicyListId(
                group, sap);
            if (plId == null) {
                if (oldObjects.isEmpty() &&
                    ((JunoseProvisioningSet) sap.getDefaultProvisioningSet()).isEmpty())
                {
                    if (debugLog.isActive()) {
                        debugLog.println("Did not find policy list for SAP " + sap +
                            "with empty default PS: will install new");
                    }
                    installObjects(group, newObjects, parentTransaction, sap);
                    return;
                }

                throw new IllegalStateException("Unable to find policy list for SAP " + sap +
                    " and role " + group + ": cannot replace");
            }

            Atom plAtom = policyListTable.findAtom(plId);
            // A flagged list is rejected here just as in installObjects().
            RuleSetList pl = (RuleSetList) ((RuleSetList) plAtom.getJunosePO()).clone();
            if (debugLog.isActive()) {
                debugLog.println("Found policy list; ID=" + plId +
                    ", pl=" + pl);
            }
            if (pl.isFlagged()) {
                throw new AssertionError("In memory policy list " + plId +
                    " for SAP " + sap + " is being used for rule replacement");
            }

            //
            // Split the objects into removed and added rules
            //
            LinkedHashSet removedRules = new LinkedHashSet(oldObjects);
            removedRules.removeAll(newObjects);
            LinkedHashSet addedRules = new LinkedHashSet(newObjects);
            addedRules.removeAll(oldObjects);
            // With nothing to add or remove, the list is not locked, and lockList false also skips
            // updateObject() at the end. The old rule objects are still passed to their processors
            // below.
            boolean lockList = true;
            if (removedRules.isEmpty() && addedRules.isEmpty()) {
                if (debugLog.isActive()) {
                    debugLog.println("No change necessary: skipping replacement");
                }
                lockList = false;
            }
            else if (!plAtom.write(parentTransaction, (byte) 4)) {
                throw new IllegalStateException("Policy list " + plId +
                    " is already being written by another transaction");
            }

            //
            // Add rules to PL in memory, add references to atom table, and update
            // atoms with writers
            //
            Iterator rIter = addedRules.iterator();
            while (rIter.hasNext()) {
                JunoseProvisioningPair pair = (JunoseProvisioningPair) rIter.next();
                BaseEntry entry = pl.addRuleSet(
                    (JunosEProvisioningId) pair.getId(), pair.isAccounting());
                if (entry == null) {
                    throw new RouterException("Policy list " + plId +
                        " refused reference to rule with ID " + pair.getId() +
                        " and accounting " + pair.isAccounting());
                }
                // As in installObjects(), each added entry gets a new rule set atom locked at
                // level 2, and the table's native instance ID is written back into the entry.
                ProvisioningPair prov = ruleSetTable.addEntry(entry);
                if (!prov.entry.write(parentTransaction, (byte) 2)) {
                    throw new AssertionError(
                        "New contained atom has previous writer: " + prov.entry);
                }
                entry.setInstanceId(((JunosEProvisioningId) prov.descriptor.provId).
                    getInstanceIdNative());
                if (debugLog.isActive())
                    debugLog.println("Appended entry " + entry + " to policy list");
            }

            Transaction subChildTrxn;
            Transaction plTransaction;

            //
            // Use the existing secondary transaction or begin one
            // targeting the interface
            //
            plTransaction = parentTransaction.getSecondary();
            // The secondary transaction targets the interface and carries the detach. Its own
            // secondary, targeting the shared context, carries the final lock on a list that
            // became empty.
            if (plTransaction == null) {
                plTransaction = transactionManager.beginSecondary(parentTransaction);
                plTransaction.setTarget(sap.context);
            }

            //
            // Tertiary transaction targeting the shared context, used when
            // the last rule is retracted
            //
            subChildTrxn = plTransaction.getSecondary();
            if (subChildTrxn == null) {
                subChildTrxn = transactionManager.beginSecondary(plTransaction);
                subChildTrxn.setTarget(sharedContext);
            }

            //
            // Remove rules from PL in memory, remove refcounts from atom
            //
            rIter = removedRules.iterator();
            // A removed reference missing from the list is an error here, because replaceObjects() makes
            // no exception for deleted interfaces.
            while (rIter.hasNext()) {
                JunoseProvisioningPair pair = (JunoseProvisioningPair) rIter.next();
                JunoseIpRuleSetEntry entry = pl.removeRuleSet(
                    (JunosEProvisioningId) pair.getId(), pair.isAccounting());
                if (entry == null) {
                    throw new RouterException("Policy list " + plId +
                        " did not contain reference to rule with ID " + pair.getId() +
                        " and accounting " + pair.isAccounting());
                }
                // Removed rule set atoms are always locked at level 3 here; flagged lists never
                // reach this point because they were refused above.
                Atom plRuleAtom = ruleSetTable.requireAtomByInstance(
                    entry.getInstanceId());
                if (!plRuleAtom.write(parentTransaction, (byte) 3)) {
                    throw new AssertionError(
                        "Rule set atom has previous writer: " + plRuleAtom +
                        " unable to remove");
                }
                if (debugLog.isActive())
                    debugLog.println("Removed rule reference from rule set table: " + entry);
            }

            //
            // Remove all old rule objects through their processors
            //
            rIter = oldObjects.iterator();
            // Every pair in oldObjects, including those that also appear in newObjects, is removed
            // through its rule's processor under parentTransaction.
            while (rIter.hasNext()) {
                JunosEProvisioningId ruleId = (JunosEProvisioningId)
                    ((JunoseProvisioningPair) rIter.next()).getId();
                JunoseRole ruleRole =
                    sharedContext.getRoleByOid(ruleId.getContainerId());
                sharedContext.getProcessor(ruleRole).remove(
                    ruleRole, ruleId, parentTransaction, sap);
                if (debugLog.isActive())
                    debugLog.println("Removed rule with ID " + ruleId);
            }

            //
            // An empty policy list is detached from the interface and its
            // atom is marked for removal
            //
            if (pl.isEmpty()) {
                // The emptied list's attachment is found by its list reference, exactly as in
                // remove(), and a missing attachment throws AssertionError.
                JunosEProvisioningId attachId = null;
                Iterator aIter = ((InterfaceContext) sap.context).iterateEntries(
                    JunoseIpPolicyAttachmentEntry.oid);
                while (aIter.hasNext()) {
                    JunoseIpPolicyAttachmentEntry attValue =
                        (JunoseIpPolicyAttachmentEntry) aIter.next();
                    if (((FrwkReferenceEntry)
                            attValue.junoseIpPolicyAttachmentListIdEntRef).frwkReferenceInstance.equals(
                            plId.asPrid()))
                    {
                        attachId = JunosEProvisioningId.createJunosEProvisioningId(attValue.getPrid());
                        break;
                    }
                }

                if (attachId == null) {
                    throw new AssertionError("Unable to find attachment entry for policy list with ID " +
                        plId + " when removing policy list for SAP " + sap);
                }

                //
                // Drop the attachment that references the policy list
                //
                ((InterfaceContext) sap.context).detachEntry(
                    attachId, sharedContext, plTransaction);

                //
                // Mark the policy list atom for removal
                //
                Atom emptyPlAtom = policyListTable.requireAtom(plId);
                // The list atom is released from parentTransaction with true, then written at
                // level 3 under the tertiary transaction. A false return from write() throws
                // IllegalStateException.
                emptyPlAtom.release(parentTransaction, true);
                if (!emptyPlAtom.write(subChildTrxn, (byte) 3)) {
                    throw new IllegalStateException("Policy list " + plId +
                        " is already being written by another transaction");
                }
            }
            else {
                // A non-empty list is published only if it was locked, so a no-change call leaves
                // the table untouched.
                if (lockList)
                    policyListTable.updateObject(plAtom, pl);
            }

            if (debugLog.isActive()) {
                debugLog.println("Removed rules " + removedRules + ", added rules " + addedRules +
                    "; resulting policy list=" + pl);
            }
            return;
        }

        //
        // Without old rules only a new PL is needed, which installObjects() creates
        //
        if (debugLog.isActive()) {
            debugLog.println("Delegating replacement to installObjects() since old group " +
                "is empty");
        }
        // With no old pairs there is nothing to remove, so a new list, or an append to an existing
        // one, is all that is needed.
        installObjects(group, newObjects, parentTransaction, sap);
    }

    protected final boolean isSyncing() {
        return syncing;
    }

    /**
     * Returns a new list of the dirty policy list atoms followed by the dirty rule set atoms.
     * markDirtyAtoms() creates both sets together, so checking one set for null is enough.
     */
    public Collection getPendingInstalls() {
        if (installedPolicyLists == null)
            return null;
        Collection installed = new ArrayList(installedPolicyLists);
        installed.addAll(installedRuleSets);
        return installed;
    }

    /**
     * Returns a new list of the policy list atoms to remove followed by the rule set atoms to
     * remove; both sets are created together.
     */
    public Collection getStaleAtoms() {
        if (removedPolicyLists == null)
            return null;
        Collection removed = new ArrayList(removedPolicyLists);
        removed.addAll(removedRuleSets);
        return removed;
    }

    /**
     * Opens or continues the resync phase and records which atoms must be removed or installed. A
     * removal is kept only for an atom of these two tables that its table no longer holds, and an
     * install only for an atom its table still holds; mismatches are logged. Atoms of other stores
     * are ignored silently. The LinkedHashSets keep each atom once, in first-seen order.
     */
    public void markDirtyAtoms(Collection removed, Collection installed) {
        if (resyncing == false) {
            resyncing = true;
            syncComplete = false;
        }
        else {
            if (syncComplete)
                throw new AssertionError("Attempted to mark an object dirty after the resync phase completed");
        }
        if (removed != null) {
            if (removedPolicyLists == null) {
                removedPolicyLists = new LinkedHashSet();
                removedRuleSets = new LinkedHashSet();
            }
            Iterator remAtoms = removed.iterator();
            while (remAtoms.hasNext()) {
                Atom atom = (Atom) remAtoms.next();
                // An atom's table is identified by comparing its store by reference with the two
                // table fields.
                if (atom.store == policyListTable || atom.store == ruleSetTable) {
                    if (((AtomTable) atom.store).findAtom(atom.getJunoseId()) != null) {
                        warnLog.println("Will not enforce removal of atom with ID " +
                            atom.getJunoseId() + " since table contains it");
                        continue;
                    }
                    if (atom.store == policyListTable)
                        removedPolicyLists.add(atom);
                    else
                        removedRuleSets.add(atom);
                    if (debugLog.isActive()) {
                        debugLog.println("Will enforce removal of atom with ID " +
                            atom.getJunoseId());
                    }
                }
            }
        }

        if (installed != null) {
            if (installedPolicyLists == null) {
                installedPolicyLists = new LinkedHashSet();
                installedRuleSets = new LinkedHashSet();
            }
            Iterator instAtoms = installed.iterator();
            while (instAtoms.hasNext()) {
                Atom atom = (Atom) instAtoms.next();
                if (atom.store == policyListTable || atom.store == ruleSetTable) {
                    if (((AtomTable) atom.store).findAtom(atom.getJunoseId()) == null) {
                        warnLog.println("Will not enforce installation of atom with ID " +
                            atom.getJunoseId() + " since table does not contain it");
                        continue;
                    }
                    if (atom.store == policyListTable)
                        installedPolicyLists.add(atom);
                    else
                        installedRuleSets.add(atom);
                    if (debugLog.isActive()) {
                        debugLog.println("Will enforce installation of atom with ID " +
                            atom.getJunoseId());
                    }
                }
            }
        }
    }

    /**
     * Takes PRIDs instead of atoms and converts them with toAtoms() before recording them.
     */
    public void markDirty(Collection removed, Collection installed) {
        markDirtyAtoms(toAtoms(removed), toAtoms(installed));
    }

    /**
     * Maps each PRID to a bare atom of the table that owns it and drops PRIDs owned by neither
     * table. A null input, or one where every PRID was dropped, gives null, which markDirtyAtoms()
     * treats as nothing to record.
     */
    private final List toAtoms(Collection prids) {
        if (prids == null)
            return null;

        ArrayList atoms = new ArrayList();
        Iterator pridI = prids.iterator();
        while (pridI.hasNext()) {
            Prid prid = (Prid) pridI.next();
            AtomTable atomTable;
            if (policyListTable.ownsPrid(prid))
                atomTable = policyListTable;
            else if (ruleSetTable.ownsPrid(prid))
                atomTable = ruleSetTable;
            else
                atomTable = null;
            if (atomTable != null) {
                // The atom carries only the ID and its owning table, with no entry;
                // markDirtyAtoms() reads just those two values.
                atoms.add(new Atom(
                    JunosEProvisioningId.createJunosEProvisioningId(prid), (BaseEntry) null,
                    atomTable));
            }
        }

        if (atoms.isEmpty())
            return null;
        return atoms;
    }

    /**
     * Opens the resync phase. Calling it again before collectGarbage() has no effect.
     */
    public void resynchronize() {
        // A first call opens the resync and clears syncComplete, so a resync can follow a
        // completed phase and collectGarbage() can close it again.
        if (resyncing == false) {
            resyncing = true;
            syncComplete = false;
        }
        else {
            if (syncComplete)
                throw new AssertionError("Attempted to resync state after the resync phase completed");
        }
    }

    /**
     * Allowed only outside sync and resync. It sends all policy list objects first, then all rule
     * set objects, to the replicator, each time with false as the last argument.
     */
    public void replicateTo(Replicator repl) {
        if (syncing)
            throw new AssertionError("Cannot replicate during sync");
        if (resyncing)
            throw new AssertionError("Cannot replicate during fast sync");

        //
        // Dump PLs and rule sets.
        //
        repl.replicateEntries(
            sharedContext, policyListTable.listObjects(), false);
        repl.replicateEntries(
            sharedContext, ruleSetTable.listObjects(), false);
    }

    /**
     * Clears all three phase flags. The constructor calls it, so a new processor starts with no
     * phase open and a full sync or resync may begin.
     */
    private final void resetState() {
        syncing = false;
        syncComplete = false;
        resyncing = false;
    }

    PolicyListAugmentingProcessor() {
        resetState();
    }
}
