/*
 * Holds the router-wide shared COPS handle state and the per-role provisioning processors, and
 * drives state synchronization and recovery for a JUNOSe router. The constructor builds one
 * ProvisioningOperations instance per JunoseRole from the IPv4, IPv6 and L2TP translation
 * registries; roles with the same group name share one instance. Provisioning sets are split by
 * role and handed to those processors. During synchronization, processRequest syncs the framework
 * entries, routes role-owned PRIs to their processors and tracks replication dirty PRIs.
 * handleStop then recovers processor state, restores sessions from the session store and queues
 * garbage, which repeated handleRefresh calls remove until canProceed turns true. onSyncStart and
 * onSyncEnd form the fast-resync path, which sends enforcement DECs instead of restoring sessions.
 */
package net.jalnero.smgt.sae.router.junose.state;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

import net.jalnero.smgt.exception.SMCException;
import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.lib.util.IpAddressUtil;
import net.jalnero.smgt.policy.meta.InterfaceCapabilities;
import net.jalnero.smgt.policy.meta.PolicyRegistryFactory;
import net.jalnero.smgt.policy.meta.RouterInfoImpl;
import net.jalnero.smgt.policy.po.PORetriever;
import net.jalnero.smgt.policy.po.PlacementDescriptor;
import net.jalnero.smgt.policy.po.ProvisioningID;
import net.jalnero.smgt.policy.po.ProvisioningObject;
import net.jalnero.smgt.policy.po.ProvisioningSet;
import net.jalnero.smgt.policy.po.junose.JunoseProvisioningObject;
import net.jalnero.smgt.policy.po.junose.JunoseProvisioningSet;
import net.jalnero.smgt.policy.po.junose.JunoseRole;
import net.jalnero.smgt.policy.translate.TranslationRegistry;
import net.jalnero.smgt.sae.Main;
import net.jalnero.smgt.sae.accounting.AccountingData2;
import net.jalnero.smgt.sae.cops.Handle;
import net.jalnero.smgt.sae.cops.transport.COPSTransportException;
import net.jalnero.smgt.sae.copspr.COPSPRException;
import net.jalnero.smgt.sae.copspr.ber.BaseEntry;
import net.jalnero.smgt.sae.copspr.ber.COPS_PR_SPPI_TC.Prid;
import net.jalnero.smgt.sae.copspr.ber.FRAMEWORK_PIB.FrwkCapabilitySetEntry;
import net.jalnero.smgt.sae.copspr.ber.FRAMEWORK_PIB.FrwkDeviceIdEntry;
import net.jalnero.smgt.sae.copspr.ber.FRAMEWORK_PIB.FrwkPibIncarnationEntry;
import net.jalnero.smgt.sae.copspr.ber.FRAMEWORK_PIB.FrwkReferenceEntry;
import net.jalnero.smgt.sae.copspr.ber.JUNOSe_IP_PIB.JunoseIpDirtyPRIEntry;
import net.jalnero.smgt.sae.copspr.ber.JUNOSe_IP_PIB.JunoseIpPRIRemovalEntry;
import net.jalnero.smgt.sae.copspr.ber.JUNOSe_IP_PIB.JunoseIpPolicyAttachmentEntry;
import net.jalnero.smgt.sae.copspr.ber.JUNOSe_IP_PIB.JunoseIpReplicationEntry;
import net.jalnero.smgt.sae.plugin.PluginManager;
import net.jalnero.smgt.sae.router.RouterException;
import net.jalnero.smgt.sae.router.RouterSerializable;
import net.jalnero.smgt.sae.router.junose.AbstractRouterDriver;
import net.jalnero.smgt.sae.router.junose.ClientInfo2;
import net.jalnero.smgt.sae.router.junose.InterfaceContext;
import net.jalnero.smgt.sae.router.junose.JunoseJob;
import net.jalnero.smgt.sae.router.junose.Replicator;
import net.jalnero.smgt.sae.router.junose.UnsolicitedMessage;
import net.jalnero.smgt.sae.session.SessionFactory;
import net.jalnero.smgt.sae.session.SessionRegistry;
import net.jalnero.smgt.sae.sessionStore.SessionStore;
import net.jalnero.smgt.sae.sessionStore.SessionStoreException2;

/**
 * Shared context kept next to the per-interface contexts. It owns the processors, the role-by-OID
 * routing table and the synchronization flags that every other method reads. The legal call order
 * is handleStart, sync REQs, handleStop, then handleRefresh until canProceed; or onSyncStart then
 * onSyncEnd.
 */
public class SharedContext extends StateEntryHolder {
    
    /**
     * Capability set name that, when reported in a FrwkCapabilitySetEntry, sets fastResyncSeen.
     */
    private static final String FAST_RESYNC_CAPABILITY = "FastResync";

    /**
     * Three writers on the same log name at different levels. Callers pick one per error code so
     * that some failures go to debug output instead of the error log.
     */
    private LogWriter debugLog;
    private LogWriter infoLog;
    private LogWriter errorLog;

    /**
     * Maps each JunoseRole to its processor. Grouped roles map to the same instance, so code that
     * must touch each processor once iterates a HashSet built from values() instead of the
     * entries.
     */
    private HashMap processorsByRole;
    /**
     * OID to role routing table, filled through registerOid. A PRI whose OID has no role here is
     * handled as a framework, replication, removal or dirty entry, or rejected.
     */
    private HashMap roleByOid;
    
    /**
     * AtomTables for the three framework PRCs carried on the shared handle. They are created at
     * the end of the constructor and fed by syncEntry in processRequest.
     */
    private AtomTable incarnationEntries;
    private AtomTable capabilityEntries;
    private AtomTable deviceIdEntries;

    /**
     * Filled by parseDeviceId from the device id description.
     */
    private String transportVersion;
    private String swVersion;
    private InetAddress nasAddress;
    
    /**
     * synchronizing is true between handleStart/onSyncStart and a completed handleStop/onSyncEnd.
     * syncCompleted then stays true, and further REQs are rejected.
     */
    private boolean synchronizing;
    private boolean syncCompleted;
    
    /**
     * Created in handleStop under this object's lock, because getStatistics and flushSessions read
     * it while synchronized.
     */
    private SessionFactory sessionFactory;
    /**
     * Makes sessionFactory.restore() run once, on the first handleRefresh.
     */
    private boolean sessionStoreCleared;
    /**
     * AtomBundles awaiting removal from the router. handleStop creates the list and processors
     * fill it. handleRefresh drains it in batches and puts back bundles that could not be written.
     */
    private List garbageAtoms;
    /**
     * Registry returned by finishRecover. Its router interfaces are the sessions removed as
     * invalid. It is dropped once collection is done.
     */
    private SessionRegistry sessionCollector;

    /**
     * One DirtyPair per replication transaction. Pairs before dirtyIndex are permanently dirty,
     * and searches start at dirtyIndex so those pairs are never matched again. The list exists
     * only when handleStart ran in router-aware mode, and handleStop sets it to null.
     */
    private LinkedList dirtyPris;
    private int dirtyIndex;
    
    /**
     * Result of canProceed. It is set when there is nothing to collect, when all garbage and
     * invalid sessions are gone, or when the driver shuts down during a refresh.
     */
    private boolean collectionDone;

    /**
     * Session store adapter. resetClosed clears it, so setStateWrapper must be called before
     * parseMessage, processMessage, applyMessage or handleStop.
     */
    private SessionDataStore stateWrapper;
    
    private boolean garbageSessionsRemoved;
    private List invalidSessions;
    
    /**
     * Garbage list size right after handleStop's collection pass. It is reported beside the
     * current size by getStatistics.
     */
    private int totalToCollect;

	/**
	 * Set when a capability entry names FastResync, in either REQ branch. It is cleared only by
	 * resetClosed.
	 */
	private boolean fastResyncSeen;
    // Set once the empty SYNC REQ has been acknowledged with a NULL DEC.
    private boolean nullDecSent;
    
    /**
     * The new context works against this shared context, its state machine and the given interface
     * activation point.
     */
    public FloatingProvisioningContext createContext(InterfaceServiceActivationPoint sap) {
        return new FloatingProvisioningContext(this, getStateMachine(), sap);
    }

    /**
     * Runs each role of the new state through its processor, all in the context's one transaction
     * and tracker. A role with no processor makes getProcessor throw IllegalArgumentException part
     * way through the loop. Work already added for earlier roles stays in the transaction.
     */
    public void installObjects(FloatingProvisioningContext ctx,
            JunoseProvisioningSet newState) throws RouterException {
        Transaction trans = ctx.getTransaction();
        JunoseRole role;
        ProvisioningOperations proc;
        for (Iterator i = newState.getRoles().iterator(); i.hasNext();) {
            role = (JunoseRole) i.next();
            proc = getProcessor(role);
            if (debugLog.isActive()) {
                debugLog.println("Installing objects for role " + role);
            }
            proc.installObjects(role, newState.getProvisioningObjectsforRole(role), trans, ctx.provisioningTracker);
        }        
    }
    
    /**
     * Delegates session creation to the store. A store failure first shuts down the owning driver
     * with a transport exception, then surfaces to the caller as a RouterException. Both happen,
     * so callers see an error even though the driver is already going down.
     */
    public RouterSerializable parseMessage(byte[] data) throws RouterException {
        try {
            return this.stateWrapper.createSession(data);
        } catch (SessionStoreException2 sse) {
            context.getOwner().shutdown(new COPSTransportException(sse.getMessage()));
            throw new RouterException(sse.getMessage());
        }
    }

    /**
     * Removes the session from the store. Store failures shut the driver down and are rethrown, as
     * in parseMessage.
     */
    public void processMessage(RouterSerializable obj) throws RouterException {
        try {
            this.stateWrapper.removeSession(obj);
        } catch (SessionStoreException2 sse) {
            context.getOwner().shutdown(new COPSTransportException(sse.getMessage()));
            throw new RouterException(sse.getMessage());
        }
    }

    /**
     * Updates the stored bytes of an existing session. Store failures are handled as in
     * parseMessage.
     */
    public void applyMessage(RouterSerializable obj, byte[] data) throws RouterException {
        try {
            this.stateWrapper.updateSession(obj,data);
        } catch (SessionStoreException2 sse) {
            context.getOwner().shutdown(new COPSTransportException(sse.getMessage()));
            throw new RouterException(sse.getMessage());
        }
    }

    /**
     * Unlike installObjects, takes the transaction and activation point directly instead of a
     * provisioning context. Each role of the set goes to its own processor.
     */
    public void removeObjects(JunoseProvisioningSet pos, InterfaceServiceActivationPoint sap, Transaction trans) throws RouterException {
        ProvisioningOperations proc;
        JunoseRole role;
        for (Iterator i = pos.getRoles().iterator(); i.hasNext();) {
            role = (JunoseRole) i.next();
            proc = getProcessor(role);
            if (debugLog.isActive()) {
                debugLog.println("Removing objects for role " + role);
            }
            proc.removeObjects(role, pos.getProvisioningObjectsforRole(role), trans, sap);
        }        
    }

    /**
     * Walks the union of old and new roles. The LinkedHashSet keeps old-state roles first, adds
     * new-only roles after them and drops duplicates. Each processor gets the role's objects from
     * both sets, including what a set returns for a role it lacks, so it can add, change or drop
     * objects in one transaction.
     */
    public void replaceObjects(FloatingProvisioningContext ctx,
            JunoseProvisioningSet oldState, JunoseProvisioningSet newState) 
    throws RouterException {
        LinkedHashSet allRoles = new LinkedHashSet(oldState.getRoles());
        allRoles.addAll(newState.getRoles());
        Transaction trans = ctx.getTransaction();
        ProvisioningOperations proc;
        for (Iterator i = allRoles.iterator(); i.hasNext();) {
            JunoseRole role = (JunoseRole) i.next();
            proc = getProcessor(role);
            if (debugLog.isActive()) {
                debugLog.println("Replacing objects for role " + role);
            }
            proc.replaceObjects(role, 
                    oldState.getProvisioningObjectsforRole(role), 
                    newState.getProvisioningObjectsforRole(role), 
                    trans, ctx.provisioningTracker);
        }
    }
    
    /**
     * Accounting is per interface; the shared context refuses it with an unchecked exception.
     */
    public AccountingData2 applyProvisioning(ProvisioningSet set) {
        throw new UnsupportedOperationException(
                "Accounting cannot be requested to the shared context: " + set);
    }

    /**
     * Reports active unconditionally, with no dependence on sync state.
     */
    public boolean isActive() {
        return true;
    }

    /**
     * The shared handle has no unsolicited accounting flow, so any job here is a programming
     * error.
     */
    public void handleSwitch(JunoseJob job) {
        throw new UnsupportedOperationException(
                "Unsolicited accounting messages are not allowed for the " + 
                " shared context: " + job);
    }

    

    /**
     * Handles each REQ on the shared handle and, unless it returns early, answers it with a NULL
     * DEC. During synchronization, PRIs with a known role go to their processor. Other PRIs are
     * framework entries or, in router-aware mode, replication bookkeeping. Outside synchronization
     * only framework entries are accepted. Any unrecognised PRC raises UNABLEPROCESS, which the
     * caller must treat as fatal.
     */
    public void processRequest(JunoseJob job) throws COPSTransportException {
        // REQs after handleStop or onSyncEnd are rejected, because the sync bookkeeping they would
        // update has been dropped.
        if (syncCompleted) {
            throw new IllegalStateException(
                    "Received REQ on shared context after synchronization phase: " +
                    job);
        }
        BaseEntry entry;
        BaseEntry bEntry;
        UnsolicitedMessage msg = (UnsolicitedMessage) job;
        List entries;
        if (synchronizing) {
            if (debugLog.isActive()) {
                debugLog.println("Handling sync REQ on shared context");
            }
            // Read once per REQ and used both for the replication entry handling and for resetting
            // nullDecSent.
            boolean fastSync = isRouterAware();
            entries = msg.getPris();
            // An empty sync REQ is accepted once, and only after closing has been set by a
            // non-empty REQ. It is acknowledged with a NULL DEC and sets nullDecSent. A second
            // empty REQ, or one before any data, fails with MANDATORYCLIENTSIMISSING.
            if (entries == null  || entries.isEmpty()) {
                if (nullDecSent || !closing) {
                    throw new COPSTransportException(
                            "No entries in SYNC REQ",
                            COPSTransportException.MANDATORYCLIENTSIMISSING);
                }
                nullDecSent = true;
                try {
                    // A failed acknowledgement is only logged: code 2 at info, code 8 at debug,
                    // others at error. The return skips the common DEC at the end, so the empty
                    // REQ is answered once.
                    context.getOwner().sendDecision(this, false, null, null, true, false);
                } catch (RouterException rx) {
                    LogWriter l = (rx.getErrorCode() == 2) ?
                            infoLog : ((rx.getErrorCode() == 8) ? debugLog : errorLog);
                    l.println("Failed to send NULL DEC to acknowledge replication empty REQ due to " + rx);
                }
                return;
            }
            // The first non-empty sync REQ sets closing and, in fast-sync mode, clears
            // nullDecSent. A later non-empty REQ sets nullDecSent. So an empty REQ is accepted
            // only directly after the REQ that set closing; after a second non-empty REQ it is
            // rejected.
            if (!closing) {
                if (fastSync) {
                    nullDecSent = false;
                }
                closing = true;
            } else if (!nullDecSent) {
                nullDecSent = true;
            }
            // replTransId stays 0 until a replication entry is seen; 0 means no replication
            // transaction in this REQ.
            boolean hasDirty = false;
            long replTransId = 0;
            for (Iterator i = entries.iterator(); i.hasNext(); ) {
                bEntry = (BaseEntry) i.next();
                // Role-owned PRIs fall through to applyEntry below. Everything else is handled
                // inside the null branch and ends with continue, break or an exception.
                JunoseRole role = (JunoseRole) roleByOid.get(bEntry.getOid());
                if (role == null) {
                    if (fastSync) {
                        // Only the first replication entry supplies the transaction id. It is
                        // removed from the list so it is not counted in the logged size and is not
                        // handed to recordDirty, which casts every remaining entry to a dirty PRI
                        // entry.
                        if (replTransId == 0 && JunoseIpReplicationEntry.oid.equals(bEntry.getOid())) {
                            replTransId = ((JunoseIpReplicationEntry) bEntry).junoseIpReplicationTransactionId.getValue();
                            i.remove();
                            continue;
                        } else if (JunoseIpPRIRemovalEntry.oid.equals(bEntry.getOid())) {
                            // A removal entry names a PRI to drop. Its container id picks the role
                            // and processor; an unknown OID makes getRoleByOid throw
                            // IllegalArgumentException.
                            JunosEProvisioningId atomId = 
                                JunosEProvisioningId.createJunosEProvisioningId(
                                        ((JunoseIpPRIRemovalEntry) bEntry).junoseIpPRIRemovalIdentifier);
                            ProvisioningOperations proc = getProcessor(getRoleByOid(atomId.getContainerId()));
                            proc.removeId(atomId);
                            continue;
                        } else if (JunoseIpDirtyPRIEntry.oid.equals(bEntry.getOid())) {
                            // Treats the whole REQ list as dirty PRIs and stops processing.
                            // recordDirty needs a positive id, so the replication entry must come
                            // before the first dirty entry, else IllegalArgumentException.
                            hasDirty = true;
                            recordDirty(entries, replTransId);
                            break;
                        }
                    }
                    // Framework entries are synced into their tables. The device id is also parsed
                    // into the NAS address and versions, and a malformed description throws a
                    // transport exception out of this REQ.
                    if (FrwkPibIncarnationEntry.oid.equals(bEntry.getOid())) {
                        incarnationEntries.syncEntry(bEntry);
                    } else if (FrwkDeviceIdEntry.oid.equals(bEntry.getOid())) {
                       deviceIdEntries.syncEntry(bEntry);
                       parseDeviceId((FrwkDeviceIdEntry) bEntry);
                    } else if (FrwkCapabilitySetEntry.oid.equals(bEntry.getOid())) {
                        if (FAST_RESYNC_CAPABILITY.equals(
                                ((FrwkCapabilitySetEntry) bEntry).frwkCapabilitySetName.getStringValue())) {
                            fastResyncSeen = true;
                        }
                        capabilityEntries.syncEntry(bEntry);
                    } else {
                        errorLog.println("Unknown PRC received during synchronization" + bEntry + 
                                "; shutting down");
                        throw new COPSTransportException(COPSTransportException.UNABLEPROCESS);
                    }
                    continue;
                }
                getProcessor(role).applyEntry(role, bEntry);
            }
            // A replication transaction with no dirty PRIs is complete. Its pair, recorded from an
            // earlier REQ or report, is dropped. If no pair exists, removeDirtyPri throws
            // IllegalStateException.
            if (replTransId > 0 && !hasDirty) {
                removeDirtyPri(replTransId);
            }
            if (debugLog.isActive()) {
                debugLog.println("Handled SYNC REQ with " + entries.size() + " PRIs");
            }
        } else {
            // Outside synchronization only framework entries may arrive. A null PRI list is
            // allowed and just gets the NULL DEC.
            entries = msg.getPris();
            if (debugLog.isActive()) {
                debugLog.println("Handling REQ on shared context with entries " + entries);
            }
            if (entries != null) {
                for(Iterator i = entries.iterator(); i.hasNext(); ) {
                    entry = (BaseEntry) i.next();
                    // The FrwkDeviceIdEntry test appears twice; the first match takes every such
                    // entry.
                    if (FrwkPibIncarnationEntry.oid.equals(entry.getOid())) {
                        bEntry = entry;
                        incarnationEntries.syncEntry(bEntry);
                    }
                    else if (FrwkDeviceIdEntry.oid.equals(entry.getOid())) {
                       bEntry = entry;
                       deviceIdEntries.syncEntry(bEntry);
                       parseDeviceId((FrwkDeviceIdEntry)entry);
                    }
                    else if (FrwkDeviceIdEntry.oid.equals(entry.getOid())) {
                        bEntry = entry;
                        deviceIdEntries.syncEntry(bEntry);
                        parseDeviceId((FrwkDeviceIdEntry)entry);
                    } else if (FrwkCapabilitySetEntry.oid.equals(entry.getOid())) {
                        bEntry = entry;
                        if (FAST_RESYNC_CAPABILITY.equals(
                                ((FrwkCapabilitySetEntry) bEntry).frwkCapabilitySetName.getStringValue())) {
                            fastResyncSeen = true;
                        }
                        capabilityEntries.syncEntry(bEntry);
                    } else {
                        // The entry is logged and then rejected with UNABLEPROCESS.
                        errorLog.println(
                                "Got unexpected entry in shared handle; ignoring: " + entry);
                        throw new COPSTransportException(COPSTransportException.UNABLEPROCESS);
                    }
                    
                }
            }
        }
        try {
            // Every REQ that reaches here is answered with a NULL DEC. A send failure is logged
            // (codes 8 and 9 at debug) and shuts the driver down instead of throwing to the
            // caller.
            context.getOwner().sendDecision(this, false, null, null, true, false);
        } catch (RouterException rx) {
            LogWriter l = ((rx.getErrorCode() == 8) ||
                    (rx.getErrorCode() == 9)) ?
                    debugLog : errorLog;
            l.println("Failed to send NULL DEC for shared context due to " + rx);
            context.getOwner().shutdown(new COPSTransportException(
                    "Failed to send NULL DEC for shared context due to " + rx));
        }        
    }

    /**
     * Delete requests are not valid on the shared handle.
     */
    public void processError(JunoseJob job) {
        throw new UnsupportedOperationException(
                "Delete request messages are not allowed for the "+
                " shared context: " + job);
    }
    
    /**
     * Copies the role-to-processor entries into a list ordered by rank. Rank 0 is roles with an
     * attachment point or a name ending in "PL", rank 1 is names starting with "rule", and rank 2
     * is the rest. Collections.sort is stable, so equal ranks keep HashMap order. Example: roles
     * "inPL", "ruleA", "x" sort as rank 0, 1, 2. handleStop walks this list backwards for recovery
     * and forwards for garbage collection.
     */
    private final List sortByPriority(Set entries) {
        List l = new ArrayList(entries.size());
        l.addAll(entries);
        Collections.sort(l, new Comparator() {
            private final int rank(JunoseRole r) {
                if (r.getAttachmentPoint() != null || r.getName().endsWith("PL")) {
                    return 0;
                }
                return r.getName().startsWith("rule") ? 1 : 2;
            }
            public final int compare(Object o1, Object o2) {
                Map.Entry entry1 = (Map.Entry) o1;
                Map.Entry entry2 = (Map.Entry) o2;
                int r1 = rank((JunoseRole) entry1.getKey());
                int r2 = rank((JunoseRole) entry2.getKey());
                // Ranks are 0 to 2, so the difference cannot overflow.
                return r1 - r2;
            }});
        return l;
    }
    
    /**
     * Ends a full synchronization in five steps: recover processors, build the SessionFactory,
     * restore stored sessions, finish recovery with a PORetriever, and queue processor garbage.
     * Each step checks for driver shutdown. An early return leaves synchronizing true and
     * syncCompleted false, so later handleRefresh calls throw.
     */
    public void handleStop() {
        if (!synchronizing) {
            throw new IllegalStateException("Synchronization not in progress");
        }
        if (syncCompleted) {
            throw new IllegalStateException(
                    "Cannot finish synchronization state more than once");
        }
        if (debugLog.isActive()) {
            debugLog.println("Finishing synchronization");
        }
        // Recovery runs from rank 2 down to rank 0, so plain and rule processors rebuild before
        // policy lists and attachments. Removing from groupsSeen makes each shared processor
        // recover once, at the first role met from the end.
        List entries = sortByPriority(processorsByRole.entrySet());
        Set groupsSeen = new HashSet(processorsByRole.values());
        ListIterator i = entries.listIterator(entries.size());
        while (i.hasPrevious()) {
            if (context.getOwner().isShuttingDown()) {
                infoLog.println("Interrupting state synchronization of shared context since driver is shutting down");
                return;
            }
            Map.Entry e = (Map.Entry) i.previous();
            ProvisioningOperations processor = (ProvisioningOperations) e.getValue();
            if (groupsSeen.remove(processor)) {
                processor.recover();
            }
        }
        if (debugLog.isActive()) {
            debugLog.println("All processors have recovered their state");
        }
        synchronized (this) {
            // Built after processor recovery, which it presumably needs for restoring sessions.
            sessionFactory = new SessionFactory(context.getOwner());
        }
        if (context.getOwner().isShuttingDown()) {
            infoLog.println("Interrupting state synchronization of shared context since driver is shutting down");
            return;
        }
        infoLog.println("Retrieving sessions from storage");
        Map sessionMap = null;
        // A RouterException only loses the stored sessions (sessionMap stays null) and recovery
        // continues. A SessionStoreException2 shuts the driver down and ends the method.
        try {
            sessionMap = this.stateWrapper.getAllSessions();
        } catch (RouterException rx) {
            // ok to keep going
            LogWriter l = ((rx.getErrorCode() == 8) ||
                    (rx.getErrorCode() == 9)) ?
                    debugLog : errorLog;
            l.println("Error recovering sessions from session store "+rx.getMessage());
        } catch (SessionStoreException2 sse) {
            errorLog.println("Error recovering sessions from session store "+sse.getMessage());
            context.getOwner().shutdown(new COPSTransportException(sse.getMessage()));
            return;
        }
        if (context.getOwner().isShuttingDown()) {
            infoLog.println("Interrupting state synchronization of shared context since driver is shutting down");
            return;
        }

        infoLog.println("Recovering session state");
         
        if (sessionMap != null) {
            // Keys are session ids and values are the serialized session bytes. A session that
            // fails to restore is logged and deleted from the store so it is not tried again. A
            // store failure during that delete is fatal, as above.
            for (Iterator j = sessionMap.entrySet().iterator(); j.hasNext(); ) {
                if (context.getOwner().isShuttingDown()) {
                    infoLog.println("Interrupting state synchronization of shared context since driver is shutting down");
                    return;
                }
                Map.Entry e = (Map.Entry) j.next();
                Long sessionId = (Long) e.getKey();
                JunosEStateHandle handle = new JunosEStateHandle(sessionId);
                try {
                    sessionFactory.restoreSession(handle, (byte[]) e.getValue());
                } catch (Exception rx) {
                    // nothing we can do at this point, skip this session
                    errorLog.println("Error recovering session object from router due to " +
                            rx + "; skipping session with handle " + handle);
                    if (context.getOwner().isShuttingDown()) {
                        infoLog.println("Interrupting state synchronization of shared context since driver is shutting down");
                        return;
                    }
                    try {
                        this.stateWrapper.removeSession(handle);
                    } catch (RouterException rx2) {
                        LogWriter l = ((rx2.getErrorCode() == 8) ||
                                (rx2.getErrorCode() == 9)) ?
                                        debugLog : errorLog;
                        l.println("Failed to remove session "+handle+" from session store: "+rx2);
                        // ok to keep going
                    } catch (SessionStoreException2 sse) {
                        errorLog.println("Failed to remove session "+handle+" from session store: "+sse);
                        context.getOwner().shutdown(new COPSTransportException(sse.getMessage()));
                        return;
                    }
                }
            }
        }
        infoLog.println("Recovered all session objects");
        // The retriever lets session recovery resolve provisioning objects by id during
        // finishRecover. setContext must be called for an activation point before getObject or
        // invalidate, because both use sap and getObject uses the policy-list cache.
        this.sessionCollector = sessionFactory.finishRecover(new PORetriever() {
            // Per-SAP cache from attachment role to its policy list, cleared on each setContext.
            private HashMap cache;
            {
                // The instance initializer creates the cache when the anonymous retriever is
                // constructed.
                initCache();
            }
            private InterfaceServiceActivationPoint sap;
            // Finds the processor from the id's container OID. For an attachment role with no
            // attachment point, the descriptor's own processor must also hold the object, else
            // null. For an attachment role with an attachment point, the SAP's policy list for
            // that side must reference the id, else null. The object is then fetched from the
            // container processor. An unknown role or processor yields null after logging.
            public final ProvisioningObject getObject(
                    PlacementDescriptor descriptor, ProvisioningID id) {
                try {
                    JunoseRole r = getRoleByOid(id.getContainerId());
                    ProvisioningOperations proc = getProcessor(r);
                    JunosEProvisioningId atomId = (JunosEProvisioningId) id;
                    
                    JunoseRole role = (JunoseRole) descriptor;
                    if (role.isAttachment()) {
                        if (role.getAttachmentPoint() == null) {
                            ProvisioningObject po = getProcessor(
                                    (JunoseRole) descriptor).fetchObject(role, atomId, sap, true);                        
                            if (po == null ) return null;
                        } else {
                            RuleSetList pl = findPolicyList(descriptor);
                            if (pl == null) {
                                if (debugLog.isActive()) {
                                    debugLog.println("Unable to retrieve PL for " +
                                            "role " + descriptor + " and SAP " + sap + " " +
                                            "while retrieving " + id);
                                }
                                return null;
                            }
                            if (!pl.hasRuleSet(atomId)) {
                                if (debugLog.isActive()) {
                                    debugLog.println("Could not find reference to rule with " +
                                            "id " + id + " in PL " + pl + " for SAP" + sap);
                                }
                                return null;
                            }
                        }
                    }
                    return proc.fetchObject(r, atomId, sap, true);
                } catch (IllegalArgumentException iax) {
                    errorLog.println(
                            "Could not find processor to retrieve PO with ID "+id);
                    return null;
                }
            }
            // Invalidates the object in the processor owning its container OID. For an attachment
            // role without an attachment point, it also invalidates it in the descriptor role's
            // processor, matching the extra lookup in getObject.
            public final void invalidate(PlacementDescriptor role,
                    ProvisioningID id) {
                try {
                    JunoseRole r = getRoleByOid(id.getContainerId());
                    ProvisioningOperations proc = getProcessor(r);
                    JunosEProvisioningId atomId = (JunosEProvisioningId) id;
                    proc.invalidateObject(r, atomId, sap);
                    if (((JunoseRole) role).isAttachment() && 
                          ((JunoseRole) role).getAttachmentPoint() == null) {
                        getProcessor((JunoseRole) role).invalidateObject(
                                (JunoseRole) role, atomId, sap);
                    }
                    
                } catch (IllegalArgumentException iax) {
                    errorLog.println(
                            "Could not find processor to invalidate PO with ID "+id);
                }
            }
            // Returns the cached list for this role, or scans the interface context's policy
            // attachment entries for one whose side equals the role's attachment point. It
            // resolves that entry's list id through its reference entry and fetches the list
            // without the flag getObject passes. The fetched result is cached even if null. No
            // matching attachment returns null without caching.
            private final RuleSetList findPolicyList(PlacementDescriptor role) {
                RuleSetList pl = (RuleSetList) cache.get(role);
                if (pl != null) return pl;
                JunoseRole role2 = (JunoseRole) role;
                InterfaceContext isctx = (InterfaceContext) sap.context;
                JunoseIpPolicyAttachmentEntry pae;
                for (Iterator i = isctx.iterateEntries(
                        JunoseIpPolicyAttachmentEntry.oid);
                        i.hasNext();) {
                    pae = (JunoseIpPolicyAttachmentEntry) i.next();
                    if (pae.junoseIpPolicyAttachmentSide.equals( role2.getAttachmentPoint())) {
                        FrwkReferenceEntry re = isctx.findReferenceEntry(
                                pae.junoseIpPolicyAttachmentListId);
                        if (re == null) {
                            errorLog.println("Failed to retrieve frwkReferenceEntry with " +
                                    "ID " + pae.junoseIpPolicyAttachmentListId + 
                                    " for PL with role " + role + " on SAP "+ sap);
                            return null;
                        }
                        pl = (RuleSetList) getProcessor(role2).fetchObject(
                                role2, 
                                JunosEProvisioningId.createJunosEProvisioningId(re.frwkReferenceInstance), 
                                sap, false);
                        cache.put(role2, pl);
                        return pl;
                    }
                }
                return null;
            }
            
            // Switching SAP clears the cache, since policy lists are looked up per interface.
            public final void setContext(Object context) {
                sap = (InterfaceServiceActivationPoint) context;
                cache.clear();
            }
            private final void initCache() {
                cache = new HashMap(5);
            }
        });
        if (debugLog.isActive()) {
            debugLog.println("Finished session recovery");            
        }
        if (context.getOwner().isShuttingDown()) {
            infoLog.println("Interrupting state synchronization of shared context since driver is shutting down");
            return;
        }
        int nusers = sessionFactory.getRecoveredUserCount();
        // The plugin manager is told sync is complete, with true when no user sessions were
        // recovered.
        if (nusers == 0) {
            ((PluginManager) Main.theComponentRegistry.get("PluginManager.component"))
        	.notifySyncComplete(context.getOwner().getRouterName(), true);
            infoLog.println("no user sessions to restore.");
        } else {
            ((PluginManager) Main.theComponentRegistry.get("PluginManager.component"))
        	.notifySyncComplete(context.getOwner().getRouterName(), false);
            infoLog.println("Started restoration of " + nusers + " user sessions.");
        }
        // Garbage collection runs in sorted order, rank 0 first. Each shared processor adds its
        // bundles once, at its first role.
        garbageAtoms = new LinkedList();
        if (debugLog.isActive()) {
            debugLog.println("Cleaning up state in the processors");
        }
        Set processorsLeft = new HashSet(processorsByRole.values());
        for (Iterator k = entries.iterator(); k.hasNext(); ) {
            Map.Entry e = (Map.Entry) k.next();
            if (context.getOwner().isShuttingDown()) {
                infoLog.println("Interrupting state synchronization of shared context since driver is shutting down");
                return;
            }
            ProvisioningOperations processor = (ProvisioningOperations) e.getValue();
            if (processorsLeft.remove(processor)) {
                processor.collectGarbage(garbageAtoms);
            }
        }
        // Snapshot for progress statistics; getGarbageCount gives the remaining count.
        this.totalToCollect = garbageAtoms.size();
        if (debugLog.isActive()) {
            debugLog.println("Processors' state clean up finished");
        }
        // Only reached when no shutdown interrupted the method. dirtyPris is dropped here, so
        // replication bookkeeping is gone once synchronization ends.
        synchronizing = false;
        syncCompleted = true;
        dirtyPris = null;
    }

    /**
     * Starts the full synchronization once per lifecycle. A second call, during or after sync,
     * throws. In router-aware mode it also prepares an empty dirty-PRI list with no permanent
     * entries.
     */
    public void handleStart() {
        if (synchronizing) {
            throw new IllegalStateException("Synchronization already in progress");
        }
        if (syncCompleted) {
            throw new IllegalStateException(
                    "Cannot enter synchronization state more than once");
        }
        synchronizing = true;
        if (isRouterAware()) {
            dirtyPris = new LinkedList();
            dirtyIndex = 0;
        }
    }

    /**
     * Called repeatedly after handleStop until canProceed returns true. The first call restores
     * the session factory. Each call removes one batch of garbage atoms in a single transaction.
     * On the first call it also removes invalid sessions, once.
     */
    public void handleRefresh() {
        if (synchronizing) {
            throw new IllegalStateException("Synchronization still in progress");
        }
        if (!syncCompleted) {
            throw new IllegalStateException("Synchronization never started");
        }
        if (!sessionStoreCleared) {
            this.sessionFactory.restore();
            sessionStoreCleared = true;
        }
        // With no garbage and no invalid sessions, collection is finished at once and the
        // collector is released.
        if (garbageAtoms.isEmpty()) {
            if (sessionCollector.getRouterInterfaces().isEmpty()) {
                infoLog.println("No sessions, policies or subsidiaries to collect");
                collectionDone = true;
                sessionCollector = null;
                return;
            }
        }
        if (!garbageAtoms.isEmpty()) {
            if (debugLog.isActive()) {
                debugLog.println("Removing garbage atoms");
            }
            Transaction trans;
            try {
                // The transaction targets this context. If waiting for it is interrupted, the pass
                // is skipped; collection is marked done only when the driver is shutting down.
                trans = getStateMachine().beginTransaction();
                trans.setTarget(this);
            } catch (InterruptedException ix) {
                if (context.getOwner().isShuttingDown()) {
                    collectionDone = true;
                }
                return;
            }
            LinkedList l = new LinkedList();
            ProvisioningOperations.AtomBundle ab;
            Iterator i, j;
            Atom atom;
            // Limits the batch to 100 bundles (jmax). No new bundle is started once 100 atoms
            // (imax) are written, so a bundle may overshoot. Example: bundles of 30 atoms stop
            // after four bundles, with imax 120 and jmax 4. A bundle whose atom has references is
            // skipped and later dropped. A bundle whose write returns false goes to l and is put
            // back at the front.
            int jmax = 0, imax = 0;
            // at most 100 bundles or 100 atoms per pass
            for (i = garbageAtoms.iterator(); i.hasNext() && jmax < 100 && imax < 100; jmax++) {
                ab = (ProvisioningOperations.AtomBundle) i.next();
                j = ab.iterator();
                int k = 0;
                while (j.hasNext()) {
                    atom = (Atom) j.next();
                    if (atom.getRefCount() > 0) {
                        // k counts atoms already written in this bundle. A referenced atom after
                        // the first one means the bundle's atoms disagree, which is logged.
                        if (k != 0) {
                            errorLog.println(
                                    "Atoms inside bundle have different reference counts: "+ab);
                        }
                        if (debugLog.isActive()) {
                            debugLog.println(
                                    "Skipping removal of atom " + atom + ": non-zero reference count");
                        }
                        break;
                    } else if (atom.write(trans, (byte) 3)) {
                        imax++;
                    } else {
                        l.add(ab);
                        break;
                    }
                    k++;
                }
            }
            try {
                // On success the processed bundles are cut from the head of the list and the
                // deferred ones are put back in front, so the next call continues from there.
                getStateMachine().finishTransaction(trans);
                garbageAtoms.subList(0, jmax).clear();
                garbageAtoms.addAll(0, l);
            } catch (RouterException rx) {
                // If the router reports PRC errors, non-Prid items are dropped from the error
                // list. The processed bundles are then walked backwards from jmax, and each bundle
                // holding a failing PRID is removed; each PRID removes one bundle. The other
                // processed bundles stay queued and are retried next call. Any other failure drops
                // the whole batch as if it had succeeded.
                boolean ignoreFailure = true;
                if (rx instanceof COPSPRException) {
                    COPSPRException cx = (COPSPRException) rx;
                    List errorOids = cx.getPrcErrors();
                    if (errorOids != null) {
                        errorLog.println(
                                "Failed to remove garbage objects from PEP due to " + rx + 
                                ": will remove offending objects and retry");
                        ignoreFailure = false;
                        Prid prid;
                        for (i = errorOids.iterator(); i.hasNext(); ) {
                            if (!(i.next() instanceof Prid)) {
                                i.remove();
                            }
                        }
                        for (ListIterator li = garbageAtoms.listIterator(jmax); li.hasPrevious() && !errorOids.isEmpty(); ) {
                            ab = (ProvisioningOperations.AtomBundle) li.previous();
                            prid = ab.findFirstPrid(errorOids);
                            if (prid != null) {
                                if (debugLog.isActive()) {
                                    debugLog.println(
                                            "Removing bundle " + ab + " from garbageAtoms");
                                }
                                li.remove();
                                errorOids.remove(prid);
                            }
                        }
                        
                    }
                }
                if (ignoreFailure) {
                    LogWriter l2 = (rx.getErrorCode() == 8) ||
                            (rx.getErrorCode() == 9) ? debugLog : errorLog;
                    l2.println(
                            "Failed to remove garbage objects from PEP due to " + rx + ": ignored");
                    garbageAtoms.subList(0, jmax).clear();
                    garbageAtoms.addAll(0, l);
                }
            }
        }
        // Done once: each session the collector reports as a router interface is removed through
        // the driver. Individual failures are logged (codes 8 and 9 at debug) and skipped.
        if (!garbageSessionsRemoved) {
            if (debugLog.isActive()) {
                debugLog.println("Removing invalid sessions from session store");
            }
            this.invalidSessions = this.sessionCollector.getRouterInterfaces();
            if (this.invalidSessions.size() > 0) {
                for (Iterator i=invalidSessions.iterator();i.hasNext();) {
                    try {
                        context.getOwner().removeState((RouterSerializable)i.next(),null);
                    } catch (RouterException rx) {
                        LogWriter l = (rx.getErrorCode() == 8) ||
                                (rx.getErrorCode() == 9) ? 
                                        debugLog : errorLog;
                        l.println("Failed to remove garbage sessions from sessionStore due to " + rx + ": ignored");
                    }
                }
            }
            garbageSessionsRemoved = true;
        }
        
        // Collection completes only when the garbage list is empty, which may take several calls,
        // and invalid sessions have been handled.
        collectionDone = (garbageAtoms.isEmpty() && garbageSessionsRemoved);
        if (collectionDone) {
            sessionCollector = null;
        }
    }

    /**
     * True once handleRefresh has finished collecting, or gave up because the driver was shutting
     * down.
     */
    public boolean canProceed() {
        return collectionDone;
    }

    /**
     * Throws IllegalArgumentException for a role with no processor. The retriever and
     * processRequest depend on that exception instead of a null check.
     */
    ProvisioningOperations getProcessor(JunoseRole role) {
        ProvisioningOperations pop = 
            (ProvisioningOperations) processorsByRole.get(role);
        if (pop == null) {
            throw new IllegalArgumentException(
                    "Processor not found for role " + role);
        }
        return pop;
    }

    
    /**
     * Same contract as getProcessor: an unknown OID throws IllegalArgumentException.
     */
    JunoseRole getRoleByOid(String oid) {
        JunoseRole role = (JunoseRole) roleByOid.get(oid);
        if (role == null) {
            throw new IllegalArgumentException(
                    "Unknown role for OID "+oid);
        }
        return role;
    }

    /**
     * Package-private. A second registration for an OID replaces the first role.
     */
    void registerOid(String oid, JunoseRole role) {
        roleByOid.put(oid, role);
    }

    /**
     * Looks up a PRI's entry while synchronizing. The PRID's container id picks the role, and the
     * object is fetched with no activation point. An unknown role or missing object yields null.
     */
    public BaseEntry findEntry(Prid prid) {
        if (!synchronizing) {
            throw new IllegalStateException("Synchronization not in progress");
        }
        JunosEProvisioningId id = JunosEProvisioningId.createJunosEProvisioningId(prid);
        JunoseRole role = (JunoseRole) roleByOid.get(id.getContainerId());
        if (role == null) return null;
        JunoseProvisioningObject po = getProcessor(role).
        fetchObject(role, id, null, true);
        if (po == null) {
            return null;
        } else {
            return po.getEntry();
        }
    }

    /**
     * Invalidates a PRI while synchronizing. Unlike findEntry, an unknown role is an error here.
     */
    public void removeEntry(Prid prid) {
        if (!synchronizing) {
            throw new IllegalStateException("Synchronization not in progress");
        }
        JunosEProvisioningId id = JunosEProvisioningId.createJunosEProvisioningId(prid);
        JunoseRole role = (JunoseRole) roleByOid.get(id.getContainerId());
        if (role == null) {
            throw new IllegalArgumentException(
                    "Unable to invalidate unknown PRID " + prid + ": unknown role");
        }
        getProcessor(role).invalidateObject(role, id, null);
    }
    
    /**
     * Synchronized with parseDeviceId so a reader sees the address from a complete parse.
     */
    public synchronized InetAddress getNasAddress() {
        return nasAddress;
    }
    
    public String getTransportVersion() {
        return transportVersion;
    }
    
    public String getSwVersion() {
        return swVersion;
    }

    /**
     * Parses the NAS address, transport VR and software version out of the
     * device id description.
     */
    private final synchronized void parseDeviceId(FrwkDeviceIdEntry deviceIdEntry) throws COPSTransportException {
        String[] comps = deviceIdEntry.frwkDeviceIdDescr.getStringValue().split("\u001d");
        if (comps.length < 3) {
            throw new COPSTransportException("Mal-formatted frwkDeviceIdDescr field", 
                    COPSTransportException.MANDATORYCLIENTSIMISSING);
        }
        if (debugLog.isActive()) {
            debugLog.println("NAS-IP = " + comps[0] + ", transport vr = " + 
                    comps[1] + ", sw version = " + comps[2]);
        }
        try {
            // InetAddress.getByName accepts a literal address and may resolve a host name.
            nasAddress = InetAddress.getByName(comps[0]);
            transportVersion = comps[1];
            int idx = comps[2].indexOf(" ");
            if (idx > 0) {
                swVersion = comps[2].substring(0, idx);
            } else {
                swVersion = comps[2];
            }
        } catch (UnknownHostException uax) {
            throw new COPSTransportException("Mal-formed IP address: " + comps[0],
                    COPSTransportException.MANDATORYCLIENTSIMISSING);
        }
        return;
    }

    /**
     * Wraps the given store. This must happen before any method that uses stateWrapper.
     */
    public void setStateWrapper(SessionStore sPro) {
        stateWrapper = new SessionDataStore(sPro);
    }

    public boolean isFastResync() {
        return fastResyncSeen;
    }
    
    /**
     * Set to true by resetClosed, then overwritten in the constructor from the
     * Router.junose.plsharing property, which defaults to "true". Boolean.valueOf enables it only
     * for "true", in any case.
     */
    private boolean plSharingEnabled;
    
    public boolean isPlSharingEnabled() {
        return plSharingEnabled;
    }
    
    /**
     * Handles unsolicited reports on the shared handle, allowed only during router-aware
     * synchronization. Type 1 is refused as a success report. For type 2, error code 4 makes the
     * transaction's dirty PRIs permanent, and any other code drops them. Other report types are
     * ignored.
     */
    public void processResponse(JunoseJob job) {
        if (!synchronizing || !isRouterAware()) {
            throw new IllegalStateException(
                    "Unsolicited report messages are not allowed for the " + 
                    " shared context in normal operation: " + job);
        }
        UnsolicitedMessage msg = (UnsolicitedMessage) job;
        if (debugLog.isActive()) {
            debugLog.println("Handling sync RPT on shared context");
        }
        switch (msg.getReport().getReportType()) {
            case 1: {
                throw new IllegalArgumentException(
                        "Received unsolicited SUCCESS RPT on shared context");
            }
            case 2: {
                if (msg.getError().getErrorCode() == 4) {
                    // if we timed out, don't remove the entries
                    infoLog.println("Timeout occurred in active driver: " +
                            msg.getError() +
                            ": marking entries permanently dirty");
                    markPermanentDirty(msg.getError().getReplicationTransId());
                } else {
                    removeDirtyPri(msg.getError().getReplicationTransId());
                }
                break;
            }
            default : {
                break;
            }
        }
        return;
    }

    /**
     * Searches only past dirtyIndex, so permanently dirty pairs are never removed. The first pair
     * with the transaction id is dropped. A missing pair throws IllegalStateException, which also
     * covers ids reported twice.
     */
    private final void removeDirtyPri(long replTransId) {
        ListIterator iter = dirtyPris.listIterator(dirtyIndex);
        DirtyPair pair;
        boolean found = false;
        while (iter.hasNext()) {
            pair = (DirtyPair) iter.next();
            if (pair.transactionId == replTransId) {
                found = true;
                iter.remove();
                break;
            }
        }
        if (!found) {
            throw new IllegalStateException(
                    "Dirty PRIs for transaction " + replTransId + " not found");
        }
    }

    /**
     * Moves the matching pair to the end of the permanent region and widens it. Example: [P1 | A,
     * B, C] with dirtyIndex 1; marking C gives [P1, C | A, B] with dirtyIndex 2. A missing pair
     * throws AssertionError.
     */
    private final void markPermanentDirty(long replTransId) {
        ListIterator iter = dirtyPris.listIterator(dirtyIndex);
        DirtyPair pair;
        boolean found = false;
        while (iter.hasNext()) {
            pair = (DirtyPair) iter.next();
            if (pair.transactionId == replTransId) {
                found = true;
                iter.remove();
                dirtyPris.add(dirtyIndex, pair);
                dirtyIndex++;
                if (debugLog.isActive()) {
                    debugLog.println("Added permanent dirty PRIDs: " + pair);
                }
                break;
            }
        }
        if (!found) {
            throw new AssertionError(
                    "Dirty PRIs for transaction " + replTransId + " not found");
        }
    }
    
    /**
     * PRI identifiers of one replication transaction, split by attempted operation. Each
     * collection stays null until its first identifier.
     */
    private final static class DirtyPair {
        private Collection installAtoms;
        private Collection removeAtoms;
        private long transactionId;

        public final String toString() {
            StringBuffer buf = new StringBuffer("DirtyPair {\n");
            buf.append("Transaction ID:");
            buf.append(transactionId);
            if (installAtoms != null) {
                buf.append("\nInstall: ");
                buf.append(installAtoms.toString());
            }
            if (removeAtoms != null) {
                buf.append("\nRemove: ");
                buf.append(removeAtoms.toString());
            }
            return buf.toString();
        }
    }

    /**
     * Requires a positive transaction id and a list holding only dirty PRI entries. Entries whose
     * attempted op is 1 go to installAtoms and all others to removeAtoms, each sized to the full
     * list. The pair is appended after the permanent region.
     */
    @SuppressWarnings("unchecked")
	private final void recordDirty(List entries,  long replTransId) {
        if (replTransId <= 0) {
            throw new IllegalArgumentException("Transaction ID must be positive");
        }
        DirtyPair pair = new DirtyPair();
        pair.transactionId = replTransId;
        for (Iterator i = entries.iterator(); i.hasNext(); ) {
            JunoseIpDirtyPRIEntry dirty = (JunoseIpDirtyPRIEntry) i.next();
            if (dirty.junoseIpDirtyPRIPridAttemptedOp.getValue() == 1) {
                if (pair.installAtoms == null) {
                    pair.installAtoms = new ArrayList(entries.size());
                }
                pair.installAtoms.add(dirty.junoseIpDirtyPRIIdentifier);
            } else {
                if (pair.removeAtoms == null) {
                    pair.removeAtoms = new ArrayList(entries.size());
                }
                pair.removeAtoms.add(dirty.junoseIpDirtyPRIIdentifier);
            }
        }
        dirtyPris.addLast(pair);
    }

    /**
     * Returns null until handleStop has created the session factory. Otherwise it adds the
     * remaining and initial garbage counts to the factory's recovery statistics map.
     */
    public synchronized Map getStatistics() {
        if (sessionFactory == null) return null; 
        Map result = sessionFactory.getRecoveryStatistics();
        result.put("Number of provisioning objects left to collect", 
                garbageAtoms == null ? new Integer(0) : new Integer(garbageAtoms.size()));
        result.put("Total number of provisioning objects to collect", new Integer(this.totalToCollect));
        return result;
    }

    public SessionFactory getSessionFactory() {
        return sessionFactory;
    }

    /**
     * Zero before handleStop creates the garbage list.
     */
    public int getGarbageCount() {
        int result = 0;
        if (garbageAtoms != null) {
            result = garbageAtoms.size();
        }
        return result;
    }
    
    public int getTotalToCollect() {
        return totalToCollect;
    }

    /**
     * Synchronized with sessionFactory's creation, so a shutdown during handleStop sees either no
     * factory or a complete one.
     */
    public synchronized void flushSessions() {
        if (sessionFactory != null) {
            sessionFactory.shutdown();
        }
    }

    /**
     * Starts a fast resynchronization. Unlike handleStart it clears syncCompleted, so it may
     * follow an earlier completed sync, and it does not create dirtyPris.
     */
    public void onSyncStart() {
        if (synchronizing) {
            throw new IllegalStateException(
                    "Synchronization already in progress");
        }
        synchronizing = true;
        syncCompleted = false;
    }

    /**
     * Finishes a fast resync. Each distinct processor resynchronizes, then stale state is removed
     * and pending state installed with enforcement DECs, then processors queue garbage. Removals
     * go attachment roles, then rule roles, then others; installs go in reverse. A shutdown during
     * resync returns early with synchronizing still true.
     */
    public void onSyncEnd() {
        if (!synchronizing) {
            throw new IllegalStateException(
                    "Synchronization not in progress");
        }
        if (syncCompleted) {
            throw new IllegalStateException(
                    "Cannot finish synchronization state more than once");
        }
        if (debugLog.isActive()) {
            debugLog.println("Finishing fast synchronization");
        }
        Set processors = new HashSet(processorsByRole.values());
        Iterator i = processors.iterator();
        while (i.hasNext()) {
            if (context.getOwner().isShuttingDown()) {
                infoLog.println("Interrupting fast synchronization of shared context since driver is shutting down");
                return;
            }
            ProvisioningOperations processor = (ProvisioningOperations) i.next();
            processor.resynchronize();
        }
        if (debugLog.isActive()) {
            debugLog.println("All processors have resynched their state");
        }
        // Group names already enforced. The set spans all three removal loops, so a group handled
        // for an attachment role is skipped later. It is cleared before the install loops. Roles
        // without a group name are each enforced.
        Set groupsSeen = new HashSet();
        Map.Entry entry;
        JunoseRole role;
        Collection atoms;

        if (debugLog.isActive()) {
            debugLog.println("Performing enforcement remove DECs");
        }
        
        for (Iterator j = processorsByRole.entrySet().iterator(); j.hasNext(); ) {
            entry = (Map.Entry) j.next();
            role = (JunoseRole) entry.getKey();
            if (role.getAttachmentPoint() == null) {
                continue;
            }
            String groupName = role.getGroupName();
            if (groupName != null && groupName.length() > 0) {
                if (groupsSeen.contains(groupName)) {
                    continue;
                } else {
                    groupsSeen.add(groupName);
                }
            }
            
            atoms = ((ProvisioningOperations) entry.getValue()).getStaleAtoms();
            
            if (atoms == null || atoms.isEmpty()) {
                if (debugLog.isActive()) {
                    debugLog.println("No state removal to enforce for role " + role);
                }
                continue;
            }
            enforceRemoval(atoms);
        }
        for (Iterator j = processorsByRole.entrySet().iterator(); j.hasNext(); ) {
            entry = (Map.Entry) j.next();
            role = (JunoseRole) entry.getKey();
            if (role.getAttachmentPoint() == null && role.getName().startsWith("rule")) {
                String groupName = role.getGroupName();
                if (groupName != null && groupName.length() > 0) {
                    if (groupsSeen.contains(groupName)) {
                        continue;
                    } else {
                        groupsSeen.add(groupName);
                    }
                }
                
                atoms = ((ProvisioningOperations) entry.getValue()).getStaleAtoms();
                
                if (atoms == null || atoms.isEmpty()) {
                    if (debugLog.isActive()) {
                        debugLog.println("No state removal to enforce for role " + role);
                    }
                    continue;
                }
                enforceRemoval(atoms);
            }
        }
        for (Iterator j = processorsByRole.entrySet().iterator(); j.hasNext(); ) {
            entry = (Map.Entry) j.next();
            role = (JunoseRole) entry.getKey();
            if (role.getAttachmentPoint() == null && !role.getName().startsWith("rule")) {
                String groupName = role.getGroupName();
                if (groupName != null && groupName.length() > 0) {
                    if (groupsSeen.contains(groupName)) {
                        continue;
                    } else {
                        groupsSeen.add(groupName);
                    }
                }
                
                atoms = ((ProvisioningOperations) entry.getValue()).getStaleAtoms();
                
                if (atoms == null || atoms.isEmpty()) {
                    if (debugLog.isActive()) {
                        debugLog.println("No state removal to enforce for role " + role);
                    }
                    continue;
                }
                enforceRemoval(atoms);
            }
        }
        if (debugLog.isActive()) {
            debugLog.println("Performing enforcement install DECs");
        }

        groupsSeen.clear();
        for (Iterator j = processorsByRole.entrySet().iterator(); j.hasNext(); ) {
            entry = (Map.Entry) j.next();
            role = (JunoseRole) entry.getKey();
            if (role.getAttachmentPoint() == null && !role.getName().startsWith("rule")) {
                String groupName = role.getGroupName();
                if (groupName != null && groupName.length() > 0) {
                    if (groupsSeen.contains(groupName)) {
                        continue;
                    } else {
                        groupsSeen.add(groupName);
                    }
                }
                
                atoms = ((ProvisioningOperations) entry.getValue()).getPendingInstalls();
                
                if (atoms == null || atoms.isEmpty()) {
                    if (debugLog.isActive()) {
                        debugLog.println("No state installation to enforce for role " + role);
                    }
                    continue;
                }
                enforceInstall(atoms);
            }
        }
        for (Iterator j = processorsByRole.entrySet().iterator(); j.hasNext(); ) {
            entry = (Map.Entry) j.next();
            role = (JunoseRole) entry.getKey();
            if (role.getAttachmentPoint() == null && role.getName().startsWith("rule")) {
                String groupName = role.getGroupName();
                if (groupName != null && groupName.length() > 0) {
                    if (groupsSeen.contains(groupName)) {
                        continue;
                    } else {
                        groupsSeen.add(groupName);
                    }
                }
                
                atoms = ((ProvisioningOperations) entry.getValue()).getPendingInstalls();
                
                if (atoms == null || atoms.isEmpty()) {
                    if (debugLog.isActive()) {
                        debugLog.println("No state installation to enforce for role " + role);
                    }
                    continue;
                }
                enforceInstall(atoms);
            }
        }
        for (Iterator j = processorsByRole.entrySet().iterator(); j.hasNext(); ) {
            entry = (Map.Entry) j.next();
            role = (JunoseRole) entry.getKey();
            if (role.getAttachmentPoint() == null) {
                continue;
            }
            String groupName = role.getGroupName();
            if (groupName != null && groupName.length() > 0) {
                if (groupsSeen.contains(groupName)) {
                    continue;
                } else {
                    groupsSeen.add(groupName);
                }
            }
            
            atoms = ((ProvisioningOperations) entry.getValue()).getPendingInstalls();
            
            if (atoms == null || atoms.isEmpty()) {
                if (debugLog.isActive()) {
                    debugLog.println("No state installation to enforce for role " + role);
                }
                continue;
            }
            enforceInstall(atoms);
        }
        if (debugLog.isActive()) {
            debugLog.println("Finished sending enforcement DECs");
        }
        // Stale bundles are appended to garbageAtoms for later handleRefresh passes. This needs
        // the list created by an earlier handleStop.
        for (Iterator j = processors.iterator(); j.hasNext(); ) {
            ((ProvisioningOperations) j.next()).collectGarbage(garbageAtoms);
        }
        syncCompleted = true;
        synchronizing = false;
    }

    /**
     * No shared state depends on updates.
     */
    public void onUpdate() {
        // Nothing to be done
    }

    /**
     * Sends the three framework tables to the replicator in one call, then lets each distinct
     * processor replicate its own state. The loop stops early when the driver is shutting down or
     * dormant.
     */
    public void replicateTo(Replicator repl) {
        if (debugLog.isActive()) {
            debugLog.println("Starting replication of shared context");
        }
        LinkedList l = new LinkedList();
        
        collectEntries(incarnationEntries, l);
        collectEntries(deviceIdEntries, l);
        collectEntries(capabilityEntries, l);
        
        repl.replicateEntries(this, l, true);
        
        if (debugLog.isActive()) {
            debugLog.println("Beginning processor state replication");
        }
        Collection processors = new HashSet(processorsByRole.values());
        Iterator i = processors.iterator();
        AbstractRouterDriver drv = context.getOwner();
        while (i.hasNext()) {
            if (drv.isShuttingDown() || drv.isDormant()) {
                infoLog.println("Interrupting replication of shared context since driver is shutting down");
                return;
            }
            ProvisioningOperations processor = (ProvisioningOperations) i.next();
            processor.replicateTo(repl);
        }
        if (debugLog.isActive()) {
            debugLog.println("All processors have replicated their state");
        }
    }

    /**
     * Sends all atoms in one install DEC. On error code 1 it retries with one DEC per atom, so one
     * bad atom does not block the rest. Each retry failure, and any other error code, is only
     * logged.
     */
    private final void enforceInstall(Collection atoms) {
        try {
            context.getOwner().sendDecision(this, false, atoms, null, false, false);
        } catch (RouterException rx) {
            if (rx.getErrorCode() == 1) {
                errorLog.println(
                        "Failed to enforce state installation due to " + rx + ": will retry individual atoms");
                List tmp;
                for (Iterator i = atoms.iterator(); i.hasNext(); ) {
                    tmp = Collections.singletonList(i.next());
                    try {
                        context.getOwner().sendDecision(this, false, tmp, null, false, false);
                    } catch (RouterException rx2) {
                        errorLog.println(
                                "Failed to enforce state installation due to " + rx2);
                    }
                }
            } else {
                errorLog.println(
                        "Failed to enforce state installation due to " + rx);
            }
        }
    }

    /**
     * Same retry rule as enforceInstall, with the atoms in the removal slot of the DEC.
     */
    private final void enforceRemoval(Collection atoms) {
        try {
            context.getOwner().sendDecision(this, false, null, atoms, false, false);
        } catch (RouterException rx) {
            if (rx.getErrorCode() == 1) {
                errorLog.println(
                        "Failed to enforce state removal due to " + rx + ": will retry individual atoms");
                List tmp;
                for (Iterator i = atoms.iterator(); i.hasNext(); ) {
                    tmp = Collections.singletonList(i.next());
                    try {
                        context.getOwner().sendDecision(this, false, null, tmp, false, false);
                    } catch (RouterException rx2) {
                        errorLog.println(
                                "Failed to enforce state removal due to " + rx2);
                    }
                }
            } else {
                errorLog.println(
                        "Failed to enforce state removal due to " + rx);
            }
        }
    }

    /**
     * Passes the same install and remove collections to each distinct processor once, however many
     * roles share it.
     */
    public void markDirtyAtoms(Collection install, Collection remove) {
        if (debugLog.isActive()) {
            debugLog.println("Marking dirty atoms; install = " + install + "; remove = " + remove);
        }
        Set groupsSeen = new HashSet(processorsByRole.values());
        Iterator i = groupsSeen.iterator();
        ProvisioningOperations prop;
        while (i.hasNext()) {
            prop = (ProvisioningOperations) i.next();
            prop.markDirty(install, remove);
        }
    }

    /**
     * False until handleStop creates the factory, then whatever the factory reports about restore
     * completion.
     */
    public boolean hasSessions() {
        if (sessionFactory == null) return false;
        return sessionFactory.isRestoreComplete();
    }
    
    /**
     * Returns the context to its pre-sync state. The NAS address becomes the unknown marker and
     * all flags, counters and the store adapter are cleared. Processors and tables are not
     * touched.
     */
    private final void resetClosed() {
        nasAddress = IpAddressUtil.UNKNOWN_INET_ADDRESS;
        
        synchronizing = false;
        syncCompleted = false;
        collectionDone = false;
        sessionStoreCleared = false;
        dirtyIndex = 0;
        garbageSessionsRemoved = false;
        stateWrapper = null;
        invalidSessions = null;
        totalToCollect = 0;
        fastResyncSeen = false;
        plSharingEnabled=true;
    }

    /**
     * Builds the loggers, then one processor per role from the IPv4, IPv6 and L2TP registries in
     * that order, then the framework tables and the PL-sharing flag. Any failure becomes a
     * RuntimeException, so a context is never left half-built.
     */
    public SharedContext(ClientInfo2 info, Handle handle,
            ContextManager owner) {
        super(info, handle, owner);
        resetClosed();
        // context is set by the superclass constructor, which must run before the router name can
        // be read.
        String rtrName = context.getOwner().getRouterName();
        debugLog = LogWriter.getLogWriter("PolicySharedCtx" + "-" + rtrName, 
                (byte) 10);
        infoLog = LogWriter.getLogWriter("PolicySharedCtx" + "-" + rtrName, 
                (byte) 20);
        errorLog = LogWriter.getLogWriter("PolicySharedCtx" + "-" + rtrName, 
                (byte) 50);
        if (debugLog.isActive()) {
            debugLog.println("Creating shared context for handle " +  handle + 
                    " and client type " + info);
        }
        processorsByRole = new HashMap(11);
        roleByOid = new HashMap(17);
        HashMap groups = new HashMap(10); 
        ProvisioningOperations po;
        TranslationRegistry ipv4Reg;
        TranslationRegistry ipv6Reg;
        TranslationRegistry l2tpReg;
        try {
            ipv4Reg = PolicyRegistryFactory.getInstance().getTranslationRegistry(context.getOwner());
            ipv6Reg = PolicyRegistryFactory.getInstance().getTranslationRegistry(
                    new RouterInfoImpl(context.getOwner(), InterfaceCapabilities.IPV6));
            l2tpReg = PolicyRegistryFactory.getInstance().getTranslationRegistry(
                    new RouterInfoImpl(context.getOwner(), InterfaceCapabilities.L2TP));
        } catch (SMCException smx) {
            RuntimeException rx = new RuntimeException(
                    "Unable to retrieve translation registry due to " + smx);
            rx.initCause(smx);
            throw rx;
        }
        TranslationRegistry[] regs = new TranslationRegistry[] {
                ipv4Reg, ipv6Reg, l2tpReg};
        try {
            TranslationRegistry reg;
            Iterator i;
            JunoseRole role;
            for (int j = 0; j < regs.length; j++) {
                reg = regs[j];
                for (i = reg.getPlacementDescriptors().iterator(); i.hasNext(); ) {
                    role = (JunoseRole) i.next();
                    // A role also listed in a later registry keeps the processor from the first
                    // one.
                    if (processorsByRole.containsKey(role)) {
                        if (debugLog.isActive()) {
                            debugLog.println("Skipping processor for role " + role + 
                                    " since it has already been instantiated");
                        }
                        continue;
                    }
                    // A grouped role reuses the processor of the first role created for its group
                    // and does not initialize it again.
                    if (role.getGroupName() != null) {
                        po = (ProvisioningOperations) groups.get(role.getGroupName());
                        if (po != null) {
                            if (debugLog.isActive()) {
                                debugLog.println("Grouping processor for role " + role);
                            }
                            processorsByRole.put(role, po);
                            continue;
                        }
                    }
                    if (debugLog.isActive()) {
                        debugLog.println("Creating processor for role " + role);
                    }
                    // The processor class is loaded by name and built through its no-argument
                    // constructor. It is then initialized with its role and this context, before
                    // any of its methods run.
                    po = (ProvisioningOperations) 
                    Class.forName(role.getProcessorClassName()).newInstance();
                    po.initialize(role, this);
                    processorsByRole.put(role, po);
                    if (role.getGroupName() != null) {
                        groups.put(role.getGroupName(), po);
                    }
                }
            }
        } catch (Exception ix) {
            RuntimeException rx = new RuntimeException("Unable to instantiate PlacementProcessors due to " + ix);
            rx.initCause(ix);
            throw rx;
        }
        // The three framework tables take the PRC OID and a flag.
        incarnationEntries = new AtomTable(FrwkPibIncarnationEntry.oid, true);
        deviceIdEntries = new AtomTable(FrwkDeviceIdEntry.oid, true);
        capabilityEntries = new AtomTable(FrwkCapabilitySetEntry.oid, true);
        if (debugLog.isActive()) {
            debugLog.println("Shared context created");
        }
        // Read after the processors are built, so processors cannot see this setting during
        // initialize; until here it keeps the value true from resetClosed.
        plSharingEnabled=Boolean.valueOf(Main.theSystemProperties.getProperty("Router.junose.plsharing", "true")).booleanValue();
    }

}
