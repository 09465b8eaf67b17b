/*
 * Runs the synchronization and clean-up cycle for the one shared client context of a router. Sync
 * REQs that arrive between handleStart and handleStop feed their PRIs to the single processor
 * built for the sharable role. handleStop then restores the persisted sessions from the session
 * store and joins them to live objects through a retriever. That retriever resolves sharable roles
 * through the processor and other roles through interface contexts. handleStop also asks the
 * processor for leftover atoms. Each later handleRefresh starts session restoration once, deletes
 * at most 100 unreferenced atoms per transaction, removes invalid sessions once, and sets the done
 * flag that canProceed reports; boolean flags enforce this call order.
 */
package net.jalnero.smgt.sae.router.junose.state;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.jalnero.smgt.exception.SMCException;
import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.policy.meta.PolicyRegistryFactory;
import net.jalnero.smgt.policy.po.PORetriever;
import net.jalnero.smgt.policy.po.PlacementDescriptor;
import net.jalnero.smgt.policy.po.ProvisioningID;
import net.jalnero.smgt.policy.po.ProvisioningObject;
import net.jalnero.smgt.policy.po.ProvisioningSet;
import net.jalnero.smgt.policy.po.xdr.XDRProvisioningSet;
import net.jalnero.smgt.policy.po.xdr.XDRRole;
import net.jalnero.smgt.policy.translate.TranslationRegistry;
import net.jalnero.smgt.sae.Main;
import net.jalnero.smgt.sae.accounting.AccountingData2;
import net.jalnero.smgt.sae.cops.Handle;
import net.jalnero.smgt.sae.cops.transport.COPSTransportException;
import net.jalnero.smgt.sae.plugin.PluginManager;
import net.jalnero.smgt.sae.router.RouterException;
import net.jalnero.smgt.sae.router.RouterSerializable;
import net.jalnero.smgt.sae.router.junose.ClientInfo2;
import net.jalnero.smgt.sae.router.junose.IpInterfaceContext;
import net.jalnero.smgt.sae.router.junose.JunoseJob;
import net.jalnero.smgt.sae.router.junose.XdrUnsolicitedMessage;
import net.jalnero.smgt.sae.session.SessionFactory;
import net.jalnero.smgt.sae.session.SessionRegistry;
import net.jalnero.smgt.sae.sessionStore.SessionStore;
import net.jalnero.smgt.sae.sessionStore.SessionStoreException2;
import net.jalnero.smgt.sae.xdr.PolicyRuleId;
import net.jalnero.smgt.sae.xdr.XDRObject;

public class FloatingContext extends FloatingContextBase {

    /**
     * All three writers share the name FloatingContext-<router> and differ only in the level
     * passed at creation: 10 here, 20 for sessionLog and 50 for errorLog.
     */
    private LogWriter traceLog;

    private LogWriter sessionLog;

    private LogWriter errorLog;

    /**
     * Processor of the sharable role
     */
    private ProvisioningTable processor;

    /**
     * The single sharable role bound to processor in the constructor; every sync REQ update and
     * every removeObjectsForRole call uses it.
     */
    private XDRRole role;

    /**
     * Together with syncFinished this tracks the sync phase: false/false before handleStart,
     * true/false until handleStop completes, then false/true, and after construction no code sets
     * syncFinished back to false.
     */
    private boolean syncInProgress;

    private boolean syncFinished;

    /**
     * Restores the persisted sessions and finishes their recovery.
     */
    private SessionFactory sessionFactory;

    /**
     * Makes sessionFactory.restore run on the first refresh only.
     */
    private boolean collectionStarted;

    /**
     * Set by the first refresh that walks the invalid sessions, so that removal runs once.
     */
    private boolean invalidSessionsRemoved;

    /**
     * Reported by canProceed. It becomes true when a refresh finds nothing to collect, when the
     * pending list drains, or when a transaction wait is interrupted while the owner shuts down.
     */
    private boolean done;

    /**
     * Provisioning objects, (atoms) that need to be collected
     */
    private List pendingObjects;

    /**
     * Result of finishRecover; its router interfaces are the sessions that refresh removes from
     * the store, and it is set to null when a refresh finds nothing left to do.
     */
    private SessionRegistry sessionRecovery;

    /**
     * Total number of provisioning objects that have to be cleaned up
     */
    private int totalToCollect;

    /**
     * Wraps the session store given to the constructor; an SessionStoreException2 raised through
     * it shuts down the owner in every caller here.
     */
    private SessionDataStore sessionStoreAccess;

    public boolean isActive() {
        return true;
    }

    /**
     * Opens the sync phase; it throws if the phase is open or already closed, so the phase can run
     * once per instance.
     */
    public void handleStart() {
        if (syncInProgress) {
            throw new IllegalStateException("Synchronization already in progress");
        }
        if (syncFinished) {
            throw new IllegalStateException("Cannot enter synchronization state more than once");
        }
        syncInProgress = true;
    }

    /**
     * Closes the sync phase. processor.reset runs first so the state gathered from sync REQs is
     * settled before anything else. Sessions are then restored and joined to router objects.
     * processor.synchronize runs last, after recovered sessions have looked up their objects
     * through the retriever.
     */
    public void handleStop() {
        if (!syncInProgress) {
            throw new IllegalStateException("Synchronization not in progress");
        }
        if (syncFinished) {
            throw new IllegalStateException("Cannot finish synchronization state more than once");
        }

        if (traceLog.isActive()) {
            traceLog.println("Finishing synchronization");
        }
        // We obtain the state of all entities here
        processor.reset();
        // We collected the state of all the entities here
        if (traceLog.isActive()) {
            traceLog.println("All processors have recovered their state");
        }

        // Stays null when the store raises RouterException, which leads to the "No sessions to
        // recover" branch instead of aborting.
        Map sessionPairs = null;
        // Assigned under the instance lock because getStatistics and flushSessions read
        // sessionFactory while synchronized on this.
        synchronized (this) {
            sessionFactory = new SessionFactory(context.getOwner());
        }
        try {
            // Retrieve the list of all persisted sessions
            sessionPairs = sessionStoreAccess.getAllSessions();
        } catch (RouterException ex) {
            // log error
            errorLog.println(new StringBuffer("Error recovering sessions from session store ").append(ex).toString());
        } catch (SessionStoreException2 e) {
            // log error
            errorLog.println(new StringBuffer("Error recovering sessions from session store ").append(e).toString());

            // A SessionStoreException2 aborts handleStop after shutting down the owner, leaving
            // syncInProgress true and syncFinished false.
            context.getOwner().shutdown(new COPSTransportException(e.getMessage()));
            return;
        }
        if (sessionPairs != null) {
            Set sessionPairSet = sessionPairs.entrySet();
            Iterator sessionPairIt = sessionPairSet.iterator();
            while (sessionPairIt.hasNext()) {

                Map.Entry currentServiceObj = (Map.Entry) sessionPairIt.next();
                // Each entry maps a Long handle to the stored bytes of one session; a key or value
                // of another type would throw ClassCastException outside the try.
                Long key = (Long) currentServiceObj.getKey();

                JunosEStateHandle sessionHandle = new JunosEStateHandle(key);
                try {
                    sessionFactory.restoreSession(sessionHandle, (byte[]) currentServiceObj.getValue());
                } catch (Exception ex) {
                    // Log error, drop the session from the store and continue.
                    errorLog.println(new StringBuffer("Error recovering session object from router due to ").append(ex)
                            .append("; skipping session with handle ").append(sessionHandle).toString());

                    try {
                        // The session that failed to restore is deleted from the store, so the
                        // remaining entries are still restored.
                        sessionStoreAccess.removeSession(sessionHandle);
                    } catch (RouterException ex1) {
                        errorLog.println(new StringBuffer("Failed to remove session ").append(sessionHandle)
                                .append(" from session store: ").append(ex1).toString());
                    } catch (SessionStoreException2 e1) {
                        errorLog.println(new StringBuffer("Failed to remove session ").append(sessionHandle)
                                .append(" from session store: ").append(e1).toString());

                        // As above, a store failure during the removal aborts handleStop with the
                        // remaining entries unrestored.
                        context.getOwner().shutdown(new COPSTransportException(e1.getMessage()));
                        return;
                    }
                }
            }
            if (traceLog.isActive()) {
                traceLog.println("Recovered all session objects");
            }
        } else {
            if (traceLog.isActive()) {
                traceLog.println("No sessions to recover");
            }
        }

        /*
         * Complete sessions restoration by joining router entities and session
         * factory items
         */
        sessionRecovery = sessionFactory.finishRecover(new PORetriever() {

            // Returns null, after a trace line, rather than throwing when no interface context
            // exists for the id's container handle.
            public final ProvisioningObject getObject(PlacementDescriptor role, ProvisioningID id) {
                JunosEXDRProvisioningId poId = (JunosEXDRProvisioningId) id;
                if (role.isSharable()) {
                    return processor.findObject((XDRRole) role, poId, true);
                } else {
                    IpInterfaceContext ipContext = (IpInterfaceContext) context.getContext(clientType,
                            poId.getContainerNative());
                    if (ipContext == null) {
                        traceLog.println(new StringBuffer("Unable to find context with handle ").append(
                                                                poId.getContainerNative()).append(" while retrieving object with ID ").append(poId)
                                                        .append(" during state synchronization").toString());
                        return null;
                    }
                    return ipContext.addObject(role, poId);
                }
            }

            // Unlike getObject, a missing interface context here throws IllegalStateException.
            public final void invalidate(PlacementDescriptor role, ProvisioningID id) {
                JunosEXDRProvisioningId poId = (JunosEXDRProvisioningId) id;
                if (role.isSharable()) {
                    processor.release((XDRRole) role, poId);
                } else {
                    IpInterfaceContext ipContext = (IpInterfaceContext) context.getContext(clientType,
                            poId.getContainerNative());
                    if (ipContext == null) {
                        throw new IllegalStateException(new StringBuffer("Unable to find context with handle ").append(
                                poId.getContainerNative()).append(" while retrieving object with ID ").append(poId).append(
                                " during state synchronization").toString());
                    }
                    ipContext.removeObject(role, poId);
                }
            }

            // No-op: the retriever needs no context.
            public final void setContext(Object context) {
            }
        });
        if (traceLog.isActive()) {
            traceLog.println("Finished session recovery");
        }
        int recoveredUserCount = sessionFactory.getRecoveredUserCount();
        // Plugins are told that sync is complete for this router; the flag passed is true only
        // when no user sessions were recovered.
        if (recoveredUserCount == 0) {

            PluginManager pmanager = (PluginManager) Main.theComponentRegistry.get("PluginManager.component");
            pmanager.notifySyncComplete(context.getOwner().getRouterName(), true);

            sessionLog.println("no user sessions to restore.");
        } else {
            PluginManager pmanager = (PluginManager) Main.theComponentRegistry.get("PluginManager.component");
            pmanager.notifySyncComplete(context.getOwner().getRouterName(), false);

            sessionLog.println(new StringBuffer("Started restoration of ").append(recoveredUserCount).append(" user sessions.").toString());
        }

        // A new list on each handleStop; processor.synchronize fills it with atoms to delete, and
        // its starting size is kept as totalToCollect for statistics.
        pendingObjects = new LinkedList();

        // Collect the provisioning objects in the wild
        if (traceLog.isActive()) {
            traceLog.println("Cleaning up state in the processors");
        }

        // Collect the PRIs on the PEP
        processor.synchronize(pendingObjects);
        // Collected all PRIs
        totalToCollect = pendingObjects.size();
        if (traceLog.isActive()) {
            traceLog.println("Processors' state clean up finished");
        }
        // The phase is marked finished only when every step ran; both early returns above leave it
        // open.
        syncInProgress = false;
        syncFinished = true;
    }

    /**
     * Driven repeatedly after sync closes, and throws if sync is still open or never ran. Each
     * call deletes at most one batch of atoms and removes invalid sessions on the first call that
     * reaches that step. done reflects only whether atoms remain.
     */
    public void handleRefresh() {
        if (syncInProgress) {
            throw new IllegalStateException("Synchronization still in progress");
        }
        if (!syncFinished) {
            throw new IllegalStateException("Synchronization never started");
        }

        // start the collection on the first refresh
        if (!collectionStarted) {
            sessionFactory.restore();
            collectionStarted = true;
        }

        // Check if we really have anything to do and, if not, complete
        if (pendingObjects.isEmpty() && sessionRecovery.getRouterInterfaces().isEmpty()) {
            sessionLog.println("No sessions, policies or subsidiaries to collect");
            done = true;
            sessionRecovery = null;
            return;
        }

        // Collect 100 items at a time
        if (!pendingObjects.isEmpty()) {

            int counter = 0;
            Transaction trans;
            try {
                // beginTransaction can block and throws InterruptedException when interrupted; the
                // batch is then skipped.
                trans = getStateMachine().beginTransaction();
                trans.setTarget(this);
            } catch (InterruptedException ex1) {
                // Interrupted: we are done only if the owner is terminating
                if (context.getOwner().isShuttingDown()) {
                    // Otherwise done stays false and a later refresh retries the batch.
                    done = true;
                }
                return;
            }

            // leftover atoms that could not be freed
            LinkedList leftOvers = new LinkedList();
            // Example: with 250 pending atoms, three refreshes visit 100, 100 and 50 entries; each
            // pass appends its unwritten atoms to the tail, so they are retried after the rest.
            Iterator it = pendingObjects.iterator();
            // Collect a limited (100) number of objects
            while (it.hasNext() && counter < 100) {
                Atom atom = (Atom) it.next();
                // A still-referenced atom is visited and counted but not written or kept, so the
                // sublist clear below drops it from the list.
                if (atom.getRefCount() > 0) {
                    if (traceLog.isActive()) {
                        traceLog.println(new StringBuffer("Skipping removal of atom ").append(atom).append(
                                ": non-zero reference count").toString());
                    }
                } else {
                    // An unreferenced atom is written into the transaction with the byte value 3;
                    // a false result queues it as a leftover.
                    boolean cleared = atom.write(trans, (byte) 3);
                    if (!cleared) {
                        leftOvers.add(atom);
                    }
                }
                counter += 1;
            }
            try {
                getStateMachine().finishTransaction(trans);
                // Clears exactly the visited head entries; this is correct because the loop walked
                // the list from its start without removing anything.
                pendingObjects.subList(0, counter).clear();
                // Atoms that could not be written stay pending
                pendingObjects.addAll(leftOvers);

            } catch (RouterException ex) {
                // A failed transaction is logged and the batch is still dropped, apart from
                // leftovers, so those atoms are not retried.
                errorLog.println(new StringBuffer("Failed to remove garbage objects from PEP due to ").append(ex).append(": ignored").toString());
                pendingObjects.subList(0, counter).clear();
                pendingObjects.addAll(leftOvers);
            }
        }

        // Remove the invalid sessions from the router session store
        if (!invalidSessionsRemoved) {
            if (traceLog.isActive()) {
                traceLog.println("Removing invalid sessions from session store");
            }
            // Each router interface is removed from the owner's state one at a time; a failure is
            // logged and the loop continues.
            List invalidSessions = sessionRecovery.getRouterInterfaces();
            Iterator it = invalidSessions.iterator();
            while (it.hasNext()) {
                RouterSerializable job = (RouterSerializable) it.next();
                try {
                    context.getOwner().removeState(job, null);
                } catch (RouterException ex4) {
                    // log error
                    errorLog.println(new StringBuffer("Failed to remove garbage session with handle ").append(
                            job).append(" from sessionStore due to ").append(ex4).append(
                            ": ignored").toString());
                }
            }
            // Set even when some removals failed, so removal runs once.
            invalidSessionsRemoved = true;
            if (traceLog.isActive()) {
                traceLog.println("Removed invalid sessions from session store");
            }
        }
        // Only the pending atoms decide completion, since invalid sessions were handled above.
        done = pendingObjects.isEmpty();
    }

    public boolean canProceed() {
        return done;
    }

    /**
     * The shared context carries no accounting; it always throws.
     */
    public AccountingData2 applyProvisioning(ProvisioningSet response) {
        throw new UnsupportedOperationException("Accounting cannot be requested to the shared context: " + response);
    }

    /**
     * Handles a synchronization request on the shared context by passing each
     * reported PRI and object to the processor.
     */
    public void processRequest(JunoseJob xdr) throws COPSTransportException {
        // Only syncFinished is checked, so a REQ before handleStart is accepted as well as one
        // during the phase.
        if (syncFinished) {
            throw new IllegalStateException("Received REQ on shared context after synchronization phase: " + xdr);
        }
        if (traceLog.isActive()) {
            traceLog.println("Handling sync REQ on shared context");
        }

        XdrUnsolicitedMessage msg = (XdrUnsolicitedMessage) xdr;

        List xdrObjects = msg.getXdrObjects();
        if (xdrObjects == null || xdrObjects.isEmpty()) {
            throw new COPSTransportException("No entries in SYNC REQ", COPSTransportException.MANDATORYCLIENTSIMISSING);
        }
        List prids = msg.getPrids();
        if (prids == null || prids.isEmpty()) {
            throw new COPSTransportException("No PRIDS in SYNC REQ", COPSTransportException.MANDATORYCLIENTSIMISSING);
        }
        Iterator objIt = xdrObjects.iterator();
        Iterator pridIt = prids.iterator();
        // The two lists pair by position, the n-th PRID naming the n-th object, and the object
        // list drives the loop.
        while (objIt.hasNext()) {
            PolicyRuleId pri = (PolicyRuleId) pridIt.next();
            XDRObject xdrObj = (XDRObject) objIt.next();
            processor.update(role, pri, xdrObj);
        }
        if (traceLog.isActive()) {
            traceLog.println(new StringBuffer("Handled SYNC REQ with ").append(xdrObjects.size()).append(" PRIs").toString());
        }

    }

    /**
     * Only sync REQs are valid on this context; this handler and the two below always throw
     * UnsupportedOperationException.
     */
    public void processResponse(JunoseJob xdr) {
        throw new UnsupportedOperationException("Unsolicited report messages are not allowed for the " + " floating context: " + xdr);
    }

    public void processError(JunoseJob xdr) {
        throw new UnsupportedOperationException("Delete request messages are not allowed for the " + " floating context: " + xdr);

    }

    public void handleSwitch(JunoseJob xdr) {
        throw new UnsupportedOperationException("Unsolicited accounting messages are not allowed for the "
                + " floating context: " + xdr);
    }

    /**
     * Ignores the role and returns the one processor built in the constructor, which is null when
     * the registry has no sharable role.
     */
    protected ProvisioningTable createProcessor(XDRRole role) {
        return this.processor;
    }

    /**
     * On SessionStoreException2 the owner is shut down and the caller still gets a
     * RouterException; removeSession and updateSession below do the same.
     */
    public RouterSerializable retrieveSession(byte[] sessionReport) throws RouterException {
        try {
            return sessionStoreAccess.createSession(sessionReport);
        } catch (SessionStoreException2 e) {

            context.getOwner().shutdown(new COPSTransportException(e.getMessage()));
            throw new RouterException(e.getMessage());
        }
    }

    public void removeSession(RouterSerializable job) throws RouterException {
        try {
            sessionStoreAccess.removeSession(job);
        } catch (SessionStoreException2 e) {
            context.getOwner().shutdown(new COPSTransportException(e.getMessage()));
            throw new RouterException(e.getMessage());
        }
    }

    public void updateSession(RouterSerializable session, byte[] sessionReport) throws RouterException {
        try {
            sessionStoreAccess.updateSession(session, sessionReport);
        } catch (SessionStoreException2 e) {
            context.getOwner().shutdown(new COPSTransportException(e.getMessage()));
            throw new RouterException(e.getMessage());
        }
    }

    /**
     * Hands each id listed for this context's sharable role to processor.assign in the given
     * transaction; ids listed under other roles are not read.
     */
    public void removeObjectsForRole(XDRProvisioningSet poSet, InterfaceServiceActivationPoint tracker,
            Transaction transaction) {
        if (traceLog.isActive()) {
            traceLog.println(new StringBuffer("Removing objects for role ").append(role).toString());
        }
        List procObjects = poSet.getProvisioningObjectsforRole(role);
        if (procObjects == null) {
            if (traceLog.isActive()) {
                traceLog.println(new StringBuffer("No objects to remove for role ").append(role).toString());
            }
            return;
        }
        Iterator objIt = procObjects.iterator();
        while (objIt.hasNext()) {
            XDRProvisioningSet.XDRProvisioningPair pair = (XDRProvisioningSet.XDRProvisioningPair) objIt.next();
            JunosEXDRProvisioningId pid = (JunosEXDRProvisioningId) pair.getId();
            this.processor.assign(role, pid, transaction, tracker);
        }
    }

    /**
     * Returns null until handleStop creates the session factory. Otherwise it adds the remaining
     * and total collection counts to the factory's recovery map; for example, total 250 with 150
     * left means 100 atoms have been visited. pendingObjects can still be null if handleStop
     * aborted, and then 0 is reported.
     */
    public synchronized Map getStatistics() {
        if (sessionFactory == null) {
            return null;
        }
        Map stats = sessionFactory.getRecoveryStatistics();
        stats.put("Number of provisioning objects left to collect", pendingObjects == null ? new Integer(0)
                : new Integer(pendingObjects.size()));

        stats.put("Total number of provisioning objects to collect", new Integer(totalToCollect));

        return stats;
    }

    public SessionFactory getSessionFactory() {
        return sessionFactory;
    }

    /**
     * Zero until handleStop creates the pending list.
     */
    public int getPendingCount() {
        int result = 0;
        if (pendingObjects != null) {
            result = pendingObjects.size();
        }
        return result;
    }

    public int getTotalToCollect() {
        return totalToCollect;
    }

    /**
     * Does nothing if handleStop never created a factory.
     */
    public synchronized void flushSessions() {
        if (sessionFactory != null) {
            sessionFactory.shutdown();
        }
    }

    /**
     * Returns every phase flag and the total count to their starting values; only the constructor
     * calls it.
     */
    private final void resetClosed() {
        syncInProgress = false;
        syncFinished = false;
        collectionStarted = false;
        invalidSessionsRemoved = false;
        done = false;
        totalToCollect = 0;
    }

    /**
     * Creates the three logs, then scans the translation registry's placement descriptors for
     * sharable roles. For such a role it instantiates the named processor class by reflection and
     * binds it to this context. It ends by wrapping the session store for access.
     */
    public FloatingContext(ClientInfo2 cinfo, Handle handle, ContextManager contextManager,
            ProvisioningIdGenerator idGenerator, SessionStore sessionStore) {

        super(cinfo, handle, contextManager, idGenerator);
        resetClosed();

        String rname = contextManager.getOwner().getRouterName();
        traceLog = LogWriter.getLogWriter(new StringBuffer("FloatingContext-").append(rname).toString(), (byte) 10);

        sessionLog = LogWriter.getLogWriter(new StringBuffer("FloatingContext-").append(rname).toString(), (byte) 20);

        errorLog = LogWriter.getLogWriter(new StringBuffer("FloatingContext-").append(rname).toString(), (byte) 50);

        if (traceLog.isActive()) {
            traceLog.println(new StringBuffer("Creating shared context for handle ").append(handle).append(
                    " and client type ").append(cinfo).toString());
        }

        // A failure to get the registry becomes an unchecked exception with the original as cause,
        // so construction fails.
        TranslationRegistry trans = null;
        try {
            trans = PolicyRegistryFactory.getInstance().getTranslationRegistry(contextManager.getOwner());
        } catch (SMCException e) {
            RuntimeException rntm = new RuntimeException(new StringBuffer("Unable to retrieve translation registry due to ")
                    .append(e).toString());
            rntm.initCause(e);
            throw rntm;
        }
        try {
            Iterator it = trans.getPlacementDescriptors().iterator();
            while (it.hasNext()) {
                XDRRole role = (XDRRole) it.next();
                if (!role.isSharable()) {
                    continue;
                }
                // AssertionError is an Error, not an Exception, so the catch below does not wrap
                // it and it escapes as is.
                if (this.processor != null) {
                    throw new AssertionError("Only one sharable processor is allowed; role: " + role);
                }

                if (traceLog.isActive()) {
                    traceLog.println(new StringBuffer("Creating processor for role ").append(role).toString());
                }
                // Class.forName plus newInstance needs an accessible no-argument constructor on
                // the named class; any reflective failure is wrapped in a RuntimeException below.
                this.processor = (ProvisioningTable) Class.forName(role.getProcessorClassName()).newInstance();
                this.processor.bind(role, this);
                this.role = role;
            }
        } catch (Exception ex) {
            RuntimeException rntm = new RuntimeException(new StringBuffer("Unable to instantiate XDRProcessors due to ")
                    .append(ex).toString());
            rntm.initCause(ex);
            throw rntm;
        }

        // set the store access
        sessionStoreAccess = new SessionDataStore(sessionStore);

        if (traceLog.isActive()) {
            traceLog.println("Floating context created");
        }
    }

}
