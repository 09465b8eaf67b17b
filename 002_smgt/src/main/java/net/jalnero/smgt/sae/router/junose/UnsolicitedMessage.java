package net.jalnero.smgt.sae.router.junose;

import java.util.Iterator;
import java.util.List;

import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.sae.cops.Handle;
import net.jalnero.smgt.sae.cops.transport.COPSTransportException;
import net.jalnero.smgt.sae.copspr.COPSPRException;
import net.jalnero.smgt.sae.copspr.ber.FRAMEWORK_PIB.FrwkDeviceIdEntry;
import net.jalnero.smgt.sae.copspr.ber.JUNOSe_IP_PIB.JunoseIpAddressRequestEntry;
import net.jalnero.smgt.sae.copspr.ber.JUNOSe_IP_PIB.JunoseIpInterfaceEntry;
import net.jalnero.smgt.sae.router.junose.state.ClientState;
import net.jalnero.smgt.sae.router.junose.state.ContextManager;
import net.jalnero.smgt.sae.router.junose.state.SharedContext;

/**
 * A job for one unsolicited message. execute dispatches on kind: 1 REQ, 2 RPT, 3 DRQ, 4 SSC and 5.
 * Only a REQ can create a new context.
 */
public class UnsolicitedMessage extends JunoseJob {

    /** DEBUG category for logging. */
    private static LogWriter debugLog =
            LogWriter.getLogWriter("UnsolicitedMessage", (byte) 10);

    /** ERROR category for logging. */
    private static LogWriter errorLog =
            LogWriter.getLogWriter("UnsolicitedMessage", (byte) 50);

    /**
     * True if any element is a FrwkDeviceIdEntry. An empty list gives false and a null list
     * throws.
     */
    private static final boolean containsFrwkDeviceId(final List PRCs) {
        for (Iterator i = PRCs.iterator(); i.hasNext(); ) {
            Object next = i.next();
            if (next instanceof FrwkDeviceIdEntry)
                return true;
        }
        return false;
    }

    private static final boolean containsIpInterface(final List PRCs) {
        for (Iterator i = PRCs.iterator(); i.hasNext(); ) {
            Object next = i.next();
            if (next instanceof JunoseIpInterfaceEntry)
                return true;
        }
        return false;
    }

    private static final boolean containsIpAddressRequest(final List PRCs) {
        for (Iterator i = PRCs.iterator(); i.hasNext(); ) {
            Object next = i.next();
            if (next instanceof JunoseIpAddressRequestEntry)
                return true;
        }
        return false;
    }

    /**
     * Order matters. SSC is handled before any context lookup. A message for a known context is
     * handled by kind. Anything else gets a new context only if it is a REQ.
     */
    protected void execute() {
        final boolean syncPhase = driver.isStateSyncInProgress();
        final boolean syncOnActiveHandle = syncPhase
                    && ((JunoseRouterDriver)driver).isActiveDriver();

        final ClientInfo2 manager = contextState.findTypeDescriptor(messageId);
        final JobTimings timingStats = driver.getThreadTimer();
        if (null != timingStats) timingStats.reset();

        // kind 4: SSC
        if (4 == kind) {
            if (null == manager) {
                // check if there are type manages already, to determine whether to
                // wait for one to be created
                if (contextState.getTypeDescriptors() != null) {
                    errorLog.println("Received SSC message " +
                            "for unknown client type: " + this);
                    return;
                }
                // No descriptors exist yet at all, so block until the first one is created.
                // Interruption is rethrown unchecked.
                try {
                    contextState.waitForTypeDescriptor(messageId);
                } catch (InterruptedException e) {
                    throw new RuntimeException("Interrupted while " +
                            "waiting for client type descriptor creation " +
                            "while handling SSC");
                }
            }

            // The descriptor wait above runs first, so an SSC outside synchronization may still
            // block before it is ignored.
            if (!syncPhase) {
                errorLog.println("Received SSC message outside " +
                        "of synchronization phase: ignoring");
                return;
            }
            if (debugLog.isActive())
                debugLog.println("Handling SSC message");
            if (null != timingStats)
                timingStats.start("SSC", handle, getAge(), getFlow().getAge(), getFlow().size()); //$NON-NLS-1$
            // Only the synchronization constructor sets parent.
            parent.runSync();
            if (debugLog.isActive())
                debugLog.println("Finished handling SSC message");
            return;
        }

        // try to find context first
        ClientState state = contextState.getContext(manager, handle);
        // The replicator may be null, so every record call checks it.
        final Replicator replicator = ((JunoseRouterDriver)driver).getReplicator();
        if (null != state) {
            boolean skipHandleCheck = false;
            switch(kind) {
                case 1: // REQ
                    // The old context is closed through processError with a synthetic DRQ and then
                    // removed. skipHandleCheck lets control fall through, so the new context for
                    // this REQ is built below.
                    if (!syncPhase &&
                            ((JunoseRouterDriver)driver).isStateSyncStarted()) {
                        // this is a duplicate REQ following a partial state
                        // sync: insert missing DRQ for existing entry
                        // and remove old context. The new context will
                        // be created in the following code
                        if (debugLog.isActive()) debugLog.println(
                                "Received duplicate REQ after fast resync: inserting missing DRQ");
                        if (null != timingStats)
                             timingStats.start("DRQ", handle, getAge(), getFlow().getAge(), getFlow().size()); //$NON-NLS-1$
                        state.processError(
                                new UnsolicitedMessage(handle, messageId, (byte) 3));
                        contextState.removeContext(manager, handle);
                        // This is the only case that does not return after the switch.
                        skipHandleCheck = true;
                    } else {
                        if (null != timingStats)
                            timingStats.start("REQ", handle, getAge(), getFlow().getAge(), getFlow().size()); //$NON-NLS-1$
                        // Recorded before processing, so the REQ is replicated even if processing
                        // then fails.
                        if (null != replicator)
                            replicator.replicate(this);
                        try {
                            state.processRequest(UnsolicitedMessage.this);
                        } catch (COPSTransportException e) {
                            sendError(e);
                        }
                    }
                    break;
                case 2: // RPT
                    // assume RPT ACCT
                    if (null != pris && !pris.isEmpty()) {
                        if (null != timingStats)
                             timingStats.start("RPT", handle, getAge(), getFlow().getAge(), getFlow().size()); //$NON-NLS-1$
                        state.handleSwitch(UnsolicitedMessage.this);
                    } else {
                        errorLog.println("Received RPT ACCT message " +
                                "without any PRIs");
                        // An RPT without PRIs is only logged and dropped.
                        skip();
                    }
                    break;
                case 3: // DRQ
                    // During synchronization a DRQ is accepted only on the active driver. There
                    // the context is removed without processError or replication.
                    if (syncPhase && !syncOnActiveHandle) {
                        throw new AssertionError("Received DRQ during SYNC");
                    }
                    if (!syncPhase) {
                        if (null != timingStats)
                            timingStats.start("DRQ", handle, getAge(), getFlow().getAge(), getFlow().size()); //$NON-NLS-1$
                        if (null != replicator)
                            replicator.replicate(this);
                        state.processError(UnsolicitedMessage.this);
                    }
                    // Removed whether or not processError ran.
                    contextState.removeContext(manager, handle);
                    break;
                case 5:
                    state.processResponse(UnsolicitedMessage.this);
                    break;
                default:
                    errorLog.println("Unknown message type: " + kind);
            }
            if (!skipHandleCheck) {
                if (debugLog.isActive())
                    debugLog.println("Handled unsolicited message " + toString());
                return;
            }
        }

        // Reached when no context was found, or by the duplicate-REQ path above.
        if (1 != kind) {
            // cannot handle any of the other message types
            // for unknown contexts
            debugLog.println("Unable to handle message for unknown context: "
                          + toString());
            return;
        }

        // A REQ with no PRIs is answered with an error decision and creates no context.
        if (null == pris || pris.isEmpty()) {
            errorLog.println("Unable to handle REQ without contents: "
                          + toString());
            sendError(new COPSTransportException(COPSTransportException.MANDATORYCLIENTSIMISSING));
            return;
        }

        // if no client type manager exists yet, expect this message to
        // contain an entry for FRWK_DEVICE_PIB and create type manager
        ClientInfo2 typeManager = manager;
        // The first REQ that carries a FrwkDeviceIdEntry while no descriptor exists creates the
        // descriptor and the shared context. Jobs waiting in waitForTypeDescriptor depend on this.
        // A transport failure here shuts the whole driver down, not just the context.
        if (null == manager && containsFrwkDeviceId(pris)) {
            typeManager = new ClientInfo2(messageId, handle);
            if (debugLog.isActive())
                debugLog.println("Created client type descriptor: " + typeManager);
            // create shared context
            if (null != timingStats)
                timingStats.start("REQ", handle, getAge(), getFlow().getAge(), getFlow().size()); //$NON-NLS-1$
            if (null != replicator)
                replicator.replicate(this);
            ClientState newState = new SharedContext(typeManager, handle, contextState);
            // handleStart runs only during synchronization.
            if (syncPhase) newState.handleStart();
            contextState.addContext(newState);
            ((JunoseRouterDriver)driver).assignPolicyContext((SharedContext)newState);
            try {
                newState.processRequest(UnsolicitedMessage.this);
            } catch (COPSTransportException e) {
                errorLog.println("Failed to process REQ on the shared handle due to " +
                    e + ": shutting down", e);
                sendError(e);
                driver.shutdown(e);
            }
            return;
        }

        // Look again under the contextState lock, because another job may have created the
        // descriptor after the lookup at the top of execute.
        if (null == typeManager) {
            synchronized (contextState) {
                typeManager = contextState.findTypeDescriptor(messageId);
                if (null == typeManager) {
                    // check if there are type managers already,
                    // to determine whether to wait for one to be created
                    if (contextState.getTypeDescriptors() != null) {
                        errorLog.println("Received REQ for unknown " +
                                "client type: ignoring: " + this);
                        return;
                    }
                    try {
                        typeManager = contextState.waitForTypeDescriptor(messageId);
                    } catch (InterruptedException e) {
                        throw new RuntimeException("Interrupted while " +
                                "waiting for client type descriptor creation");
                    }
                }
            }
        }

        // create and add sub contexts
        if (containsIpInterface(pris)) {
            if (null != timingStats)
                 timingStats.start("REQ", handle, getAge(), getFlow().getAge(), getFlow().size()); //$NON-NLS-1$
             if (null != replicator)
                 replicator.replicate(this);
             ClientState newState = new InterfaceContext(
                    typeManager, handle, contextState);
             if (syncPhase) newState.handleStart();
            contextState.addContext(newState);
            try {
                newState.processRequest(UnsolicitedMessage.this);
            } catch (COPSTransportException e) {
                sendError(e);
                // On failure the new sub-context is removed again. The driver keeps running.
                contextState.removeContext(newState.clientType, newState.handle);
            }
        } else if (containsIpAddressRequest(pris)) {
            if (null != timingStats)
                 timingStats.start("REQ", handle, getAge(), getFlow().getAge(), getFlow().size()); //$NON-NLS-1$
             if (null != replicator)
                 replicator.replicate(this);
             ClientState newState = new AddressContext(
                    typeManager, handle, contextState);
             if (syncPhase) newState.handleStart();
            contextState.addContext(newState);
            try {
                newState.processRequest(UnsolicitedMessage.this);
            } catch (COPSTransportException e) {
                sendError(e);
                contextState.removeContext(newState.clientType, newState.handle);
            }
        } else {
            // No recognised PRC, so no context is created and an error decision is sent.
            errorLog.println("Unable to create context for "
                        + "message " + toString());
            sendError(new COPSTransportException("Message has none of the " +
                        "expected PRCs", COPSTransportException.MANDATORYCLIENTSIMISSING));
        }
    }

    /**
     * Sends an Error decision for this handle. A failure to send is only logged, never rethrown.
     */
    private final void sendError(final COPSTransportException e) {
        try {
            driver.sendDecision(messageId, handle, e.asError());
        } catch (COPSTransportException ctex) {
            errorLog.println("Failed to send Error DEC due to " + ctex +
                        "; shutting down driver");
        }
    }

    /**
     * Deliberately does nothing. It marks a dropped RPT.
     */
    private final void skip() {}

    private final StateSynchronizer parent;

    /** PRIDs as extracted from the message. */
    List prids;

    /** PRIs as extracted from the message. */
    List pris;

    /** Error services as extracted from the message. */
    COPSPRException error;

    /**
     * The PRID and PRI lists appear only when non-null. An empty list prints as "[]".
     */
    public String toString() {
        StringBuffer buffer = new StringBuffer("{Message type: ");
        buffer.append(kind);
        buffer.append(", ClientType: ").append(messageId);
        buffer.append(", Handle: ").append(handle).append('\n');

        if (null != prids) {
            buffer.append("PRIDs: [");
            Iterator i = prids.iterator();
            if (i.hasNext())
                buffer.append(i.next());
            while (i.hasNext())
                buffer.append(", ").append(i.next());
            buffer.append("]\n");
        }

        if (null != pris) {
            buffer.append("PRIs: [");
            Iterator i = pris.iterator();
            if (i.hasNext())
                buffer.append(i.next());
            while (i.hasNext())
                buffer.append(", ").append(i.next());
            buffer.append("]\n");
        }

        if (null != error) {
            buffer.append(error.toString());
        }

        buffer.append('}');
        return buffer.toString();
    }

    public List getPris() {
        return pris;
    }

    public List getPrids() {
        return prids;
    }

    public COPSPRException getError() {
        return error;
    }

    /**
     * Creates an unsolicited message.
     * @param handle the handle the related message was received with
     * @param clientType the client type the related message was received with
     * @param kind the event kind
     * @param clientTypeState the state where the job is later added to
     * @param queue the queue where the job is later added to
     */
    protected UnsolicitedMessage(final Handle handle, final int clientType,
            final byte kind, final ContextManager clientTypeState,
            final JobQueue queue) {
        this(handle, clientType, kind, clientTypeState, queue, null);
    }

    /**
     * Creates an unsolicited message.
     * To be used when receiving synchronization data.
     * @param clientType the client type the related message was received with
     * @param clientTypeState the state where the job is later added to
     * @param queue the queue where the job is later added to
     * @param parent the synchronizer run when the SSC is handled
     */
    protected UnsolicitedMessage(final int clientType,
            final ContextManager clientTypeState, final JobQueue queue,
            final StateSynchronizer parent) {
        this(null, clientType, (byte) 4, clientTypeState, queue, parent);
    }

    private UnsolicitedMessage(final Handle handle, final int clientType,
        final byte kind, final ContextManager clientTypeState,
        final JobQueue queue, final StateSynchronizer parent) {

        // clientTypeState must not be null, because its owner is read here.
        super(queue, handle, clientType, kind,
            clientTypeState, clientTypeState.getOwner());
        this.parent = parent;
    }

    /**
     * Creates an minimal, client type based unsolicited message.
     * @param handle the handle the related message was received with
     * @param clientType the client type the related message was received with
     * @param kind the event kind
     */
    UnsolicitedMessage(final Handle handle, final int clientType,
            final byte kind) {

        // Has no queue, context manager or owner. It is used above as the synthetic DRQ passed to
        // processError.
        super(null, handle, clientType, kind, null, null);
        this.parent = null;
    }
}
