/*
 * Runs one unsolicited message from the router as a queued job and dispatches it by its kind byte.
 * Kind 4 (SSC) is passed to the state synchronizer, and only while state sync is in progress.
 * Kinds 1 (REQ) and 3 (DRQ) act on a client context found in the ContextManager by type descriptor
 * and handle; kinds 2 and 5 are rejected for a known context. With no context found, only a REQ
 * can create one. Interface REQs come in pairs whose handles differ in byte 1 (0 for ingress, 1
 * for egress) and have byte 0 equal to 0. The first half of a pair waits as a TimeoutJob on the
 * driver's keep-alive timer, keyed by the ingress handle, until its partner arrives. Other REQs
 * get an AddressContext2. Interface contexts are locked before the context registry.
 */
package net.jalnero.smgt.sae.router.junose;

import java.util.Iterator;
import java.util.List;
import java.util.TimerTask;

import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.sae.cops.Handle;
import net.jalnero.smgt.sae.cops.transport.COPSTransportException;
import net.jalnero.smgt.sae.router.junose.state.ClientState;
import net.jalnero.smgt.sae.router.junose.state.ContextManager;
import net.jalnero.smgt.sae.router.junose.state.InterfaceServiceActivationPoint;
import net.jalnero.smgt.sae.xdr.AddressRequestBlock_1;
import net.jalnero.smgt.sae.xdr.InterfaceObject_1;

public class XdrUnsolicitedMessage extends JunoseJob {
    /**
     * This is null for jobs built without it, yet an SSC job calls it directly.
     */
    private final StateSynchronizer2 sscHandler;

    /**
     * Handed to each new IpInterfaceContext.
     */
    private net.jalnero.smgt.sae.router.junose.state.ProvisioningIdGenerator contextFactory;

    /**
     * The three writers share one log name and differ only in the byte level passed.
     */
    private static LogWriter traceLog  = LogWriter.getLogWriter("XDRUnsolicitedMessage", (byte) 10);

    private static LogWriter infoLog = LogWriter.getLogWriter("XDRUnsolicitedMessage", (byte) 20);

    private static LogWriter errorLog = LogWriter.getLogWriter("XDRUnsolicitedMessage", (byte) 50);

    /**
     * Stops at the first InterfaceObject_1. An empty list gives false.
     */
    private static final boolean containsInterfaceObjects(final List l) {
        for (final Iterator i = l.iterator(); i.hasNext();) {
            if (i.next() instanceof InterfaceObject_1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Stops at the first AddressRequestBlock_1. An empty list gives false. REQs that are not for
     * an interface must pass this check.
     */
    private static final boolean containsAddressRequests(final List l) {
        for (final Iterator i = l.iterator(); i.hasNext();) {
            if (i.next() instanceof AddressRequestBlock_1) {
                return true;
            }
        }
        return false;
    }

    /**
     * False only when both byte 0 and byte 1 of the handle are 1. For example, [1,1] gives false
     * and [0,1] gives true.
     */
    protected boolean notSynchronized() {
        return !(this.isPrimaryOne() && this.isSecondaryOne());
    }

    /**
     * Byte 0 of the raw handle equal to 0 marks one half of an interface REQ pair.
     */
    private final boolean isPrimaryZero() {
        return this.handle.getHandle()[0] == 0;
    }

    private final boolean isPrimaryOne() {
        return this.handle.getHandle()[0] == 1;
    }

    /**
     * Byte 1 equal to 0 marks the ingress half of a pair, and any other value the egress half.
     */
    public boolean isSecondaryZero() {
        return this.handle.getHandle()[1] == 0;
    }

    public boolean isSecondaryOne() {
        return this.handle.getHandle()[1] == 1;
    }

    /**
     * Nothing here assigns it. toString and getPrids both accept null.
     */
    List prids;

    /**
     * The REQ payload. When it is null or empty, a new-context REQ is answered with an error DEC.
     * Otherwise its AddressRequestBlock_1 entries allow an address context.
     */
    List xdrObjects;

    private final int ingressSlot = 0;

    private final int egressSlot = 1;

    /**
     * The byte-1 value of an ingress handle. It is written into a copy of an egress handle to
     * rebuild the pair's shared timer key.
     */
    private final int ingressValue = 0;

    private final int egressValue = 1;

    /**
     * The action the job asks to be executed. This method should contain all
     * the logic of message conversion and dispatch.
     */
    protected void execute() {
        // True while state sync is in progress. An SSC is honoured only then, and a DRQ must never
        // arrive then. New contexts call handleStart then. A REQ for a known context is replayed
        // into it only then.
        final boolean synced = driver.isStateSyncInProgress();

        // This descriptor and the handle together form the key for every ContextManager lookup,
        // add and remove below.
        final ClientInfo2 cM = contextState.findTypeDescriptor(this.messageId);

        // Reset per job, so that each start call below times only this message.
        final JobTimings threadTimer = this.driver.getThreadTimer();
        if (threadTimer != null) {
            threadTimer.reset();
        }

        // An SSC job is built with a null handle, so it is handled before the context lookup,
        // which uses the handle.
        if (this.kind == 4) {
            if (synced) {
                if (traceLog.isActive())
                    traceLog.println("Handling SSC message");

                if (threadTimer != null) {
                    threadTimer.start("SSC", handle, getAge(), getFlow()
                            .getAge(), getFlow().size());
                }
                this.sscHandler.synchronizeContexts();

                if (traceLog.isActive())
                    traceLog.println("Finished handling SSC message");
            } else {
                errorLog.println("Received SSC message outside of synchronization phase: ignoring");
            }
            return;
        }

        // A null result skips the switch and leads to the context-creation path.
        ClientState ctx = this.contextState.getContext(cM, this.handle);
        if (ctx != null) {
            // When set, the message is not finished after the switch. It continues into the
            // creation path below as if no context existed.
            boolean ignore = false;
            switch (this.kind) {
            case 1:
                // Outside sync, a REQ for a known interface context either keeps that context or
                // tears it down and rebuilds it from this REQ.
                if (!synced) {
                    /*
                     * CHECKME: Update this code to accommodate for the case
                     * when a context exists without the SAP. Is this really
                     * possible, and does it matter?
                     */

                    if (ctx instanceof IpInterfaceContext) {
                        // Covers both the SAP == null case and a second REQ
                        // on the same interface, whose old contexts are
                        // removed here.
                        synchronized (ctx) { // lock the context first, then
                            // the context registry
                            synchronized (this.contextState) {
                                // Looked up again while holding both locks, because another job
                                // may have removed the context after the unlocked lookup. A null
                                // result means it is gone, so this REQ is handled as a new one.
                                final IpInterfaceContext ifCtx = (IpInterfaceContext) this.contextState
                                        .getContext(cM, this.handle);
                                if (ifCtx == null) {
                                    if (traceLog.isActive()) {
                                        traceLog
                                                .println("Received second REQ for this interface ");
                                    }
                                    ignore = true;
                                    break;
                                }

                                final InterfaceServiceActivationPoint sap = ifCtx
                                        .getSap();
                                // If the SAP already has a default provisioning set, the existing
                                // context is kept and the job ends without changes. Otherwise the
                                // SAP is removed from the driver before the contexts are dropped.
                                if (sap != null) {
                                    if (sap.getDefaultProvisioningSet() != null) {
                                        if (traceLog.isActive()) {
                                            traceLog
                                                    .println("Ignoring REQ for already known context "
                                                            + ctx
                                                            + " :"
                                                            + this);
                                        }
                                        break;
                                    }
                                    this.driver.removeSAP(sap);
                                } else {
                                    if (traceLog.isActive()) {
                                        traceLog.println("SAP was null for context: "
                                                + ifCtx);
                                    }
                                }
                                infoLog
                                        .println("Received second REQ for this interface - removing old contexts");

                                // Both removals are needed because a paired interface context is
                                // registered under its ingress handle and also under its egress
                                // handle.
                                this.contextState.removeContext(cM,
                                        ifCtx.handle);
                                this.contextState.removeContext(cM,
                                        ifCtx.secondaryHandle);

                                // Works only when the driver is a JunosExXdrRouterDriver; any
                                // other driver makes the cast throw ClassCastException.
                                InterfaceTimeoutManager  keepAliveJobs = ((JunosExXdrRouterDriver) this.driver)
                                        .getKeepAliveTimer();
                                // A job waiting under the old ingress handle is taken off the
                                // timer. A job keyed by another handle is put back as a new clone.
                                // A job keyed by this message's own handle is dropped, because the
                                // pairing below starts again for this REQ.
                                TimeoutJob job = (TimeoutJob) keepAliveJobs
                                        .removeTimeout(ifCtx.handle);
                                if (job != null
                                        && !job.key.equals(this.handle)) {
                                    keepAliveJobs.addTimeout(
                                            ifCtx.handle,
                                            (TimeoutJob) job.clone());
                                    if (traceLog.isActive()) {
                                        traceLog
                                                .println("Reinserted TO job for interface with handle "
                                                        + this.handle);
                                    }
                                }

                                // Routes this REQ into the creation path, which rebuilds the
                                // context pair.
                                ignore = true;
                            }
                        }
                    }
                    // Non-interface contexts, and kept interface contexts, reach here with ignore
                    // false. The REQ is only traced.
                    if (!ignore) {
                        if (traceLog.isActive()) {
                            traceLog.println("Ignoring REQ for already known context "
                                    + ctx + " :" + this);
                        }
                    }
                    break;
                }

                // During sync, the REQ is replayed into the existing context. A transport failure
                // is answered with an error DEC carrying this handle.
                try {
                    ctx.processRequest(this);
                } catch (COPSTransportException e) {
                    sendErrorDec(e);
                }
                break;
            case 2:
                // we dont support this here.
                throw new UnsupportedOperationException(
                        "Unsolicited ACCT not supported on XDR driver");
            // DRQ. The interface context is locked before the registry, in the same order as the
            // REQ path. Both of its handles are removed only when processError leaves it marked as
            // removing.
            case 3:

                if (synced) throw new AssertionError(
                        "Received DRQ during SYNC");
                if (threadTimer != null) {
                    threadTimer.start("DRQ", handle, getAge(), getFlow()
                            .getAge(), getFlow().size());
                }
                if (ctx instanceof IpInterfaceContext) {
                    IpInterfaceContext ifCtx = (IpInterfaceContext) ctx;
                    synchronized (ifCtx) {
                        ctx.processError(this);
                        if (ifCtx.isRemoving()) {
                            synchronized (this.contextState) {

                                this.contextState.removeContext(cM,
                                        ifCtx.handle);
                                this.contextState.removeContext(cM,
                                        ifCtx.secondaryHandle);
                            }
                        }
                    }

                } else {
                    // Other context types are removed under this message's handle as soon as
                    // processError returns.
                    ctx.processError(this);
                    contextState.removeContext(cM, this.handle);
                    if (traceLog.isActive()) {
                        traceLog.println("Removed context : " + cM + " "
                                + this.handle);
                    }
                }
                break;

            case 5:
                // not handling this one either
                throw new UnsupportedOperationException(
                        "Unsolicited RPT not supported on XDR driver");

            // Unknown kinds are logged and dropped without any DEC.
            default:
                errorLog.println("Unknown " + "message type: " + this.kind);
                return;
            }
            // Normal completion ends here. Only an ignored REQ falls through to context creation.
            if (!ignore) {
                if (traceLog.isActive()) {
                    traceLog.println("Handled unsolicited message "
                            + this.toString());
                }
                return;
            }
        }
        // Only a REQ may create a context. A DRQ, or a kind 2 or 5 message, for an unknown context
        // is logged rather than thrown.
        switch (this.kind) {
        case 1:
            break;
        case 3:
        default:
            errorLog.println("Unable to handle message for unknown context: "
                    + this.toString());
            return;
        }


        if (xdrObjects == null || xdrObjects.isEmpty()) {
            // no contents: answer with an error DEC
            errorLog.println("Unable to handle REQ without contents: "
                    + this.toString());
            sendErrorDec(new COPSTransportException((short) 5));
            return;
        }

        // Interface pair example: ingress handle [0,0] and egress handle [0,1] both wait under the
        // key [0,0].
        if (isPrimaryZero()) {
            if (threadTimer != null) {
                threadTimer.start("REQ", this.handle, this.getAge(), this
                        .getFlow().getAge(), this.getFlow().size());
            }
            final InterfaceTimeoutManager keepAliveJobs = ((JunosExXdrRouterDriver) this.driver)
                    .getKeepAliveTimer();

            ClientState firstMessageIfCtx = null;
            ClientState secondMessageIfCtx = null;
            XdrUnsolicitedMessage firstMessage = null;
            XdrUnsolicitedMessage secondMessage = null;

            // The whole pairing runs under the registry lock, so two halves handled on different
            // threads cannot both miss each other's waiting job.
            synchronized (this.contextState) {
                // Ingress half. Its context is created and registered under this handle before the
                // waiting egress job is looked up.
                if (isSecondaryZero()) {
                    IpInterfaceContext ifCtx = new IpInterfaceContext(cM,
                            this.handle, contextState, contextFactory);
                    firstMessageIfCtx = ifCtx;

                    if (synced) ifCtx.handleStart();
                    contextState.addContext(ifCtx);

                    // check the timeout queue for this interface's key
                    TimeoutJob job = (TimeoutJob) keepAliveJobs.removeTimeout(handle);
                    // No egress half has arrived yet. The context is parked in a job keyed by this
                    // handle, and processing waits for the egress REQ.
                    if (job == null) {
                        keepAliveJobs.addTimeout(this.handle, new TimeoutJob(
                                ifCtx, this));
                        if (traceLog.isActive()) {
                            traceLog.println("Added TO job for INGRESS interface "
                                    + "with handle" + this.handle);
                        }
                        return;
                    }

                    if (traceLog.isActive()) {
                        traceLog.println("Matched with TO job for EGRESS interface "
                                + "with handle" + this.handle);
                    }

                    // During sync the ingress message is replayed too. Outside sync only the
                    // egress message is passed to processRequest.
                    if (synced) firstMessage = this;
                    secondMessage = job.message;

                    // Links the egress handle to the context and registers the context under it,
                    // so a lookup by either handle finds the same context.
                    ifCtx.setSecondaryHandle(job.message.handle);

                    contextState.putContext(firstMessageIfCtx, job.message.handle);

                } else {
                    // key of the pending ingress job: this handle with its second byte set to 0
                    Handle egressHandle = (Handle) this.handle.clone();
                    egressHandle.getHandle()[1] = ingressValue;
                    TimeoutJob job = (TimeoutJob) keepAliveJobs.removeTimeout(egressHandle);
                    if (job == null) {
                        // Egress half first. A job without a context is parked under the derived
                        // ingress key. On expiry it only logs.
                        keepAliveJobs.addTimeout(egressHandle, new TimeoutJob(
                                this, egressHandle));
                        if (traceLog.isActive()) {
                            traceLog.println("Added TO job for EGRESS interface "
                                    + "with handle" + egressHandle);
                        }
                        return;
                    }
                    else {
                        if (traceLog.isActive()) {
                            traceLog.println("Matched with TO job for INGRESS interface "
                                    + "with handle" + egressHandle);
                        }
                        // A job without a context means an earlier egress half is still waiting
                        // and no ingress half has come. removeTimeout has already taken that job
                        // off the timer, and this message is dropped as well.
                        if (job.ifCtx == null) {
                            infoLog.println("Duplicate EGRESS job detected: probably flapping interface case; discarding job. "
                                    + "Once interface stabilizes, a final bounce will allow it to be processed properly");
                            return;
                        }
                        // The ingress half is waiting. Its context takes this egress handle as its
                        // secondary handle and is also registered under it.
                        job.ifCtx.setSecondaryHandle(this.handle);
                        firstMessageIfCtx = job.ifCtx;
                        contextState.putContext(firstMessageIfCtx, this.handle);
                        // During sync, the parked ingress message is replayed before this one.
                        if (synced) firstMessage = job.message;
                        secondMessage = this;
                    }
                }
            }
            // Processing runs outside the registry lock, ingress message first. On failure an
            // error DEC goes out for this handle, and the context is removed under both the
            // ingress handle and the egress handle.
            try {
                if (firstMessage != null)
                    firstMessageIfCtx.processRequest(firstMessage);
                firstMessageIfCtx.processRequest(secondMessage);
            } catch (final COPSTransportException e) {
                sendErrorDec(e);
                contextState.removeContext(firstMessageIfCtx.clientType,
                        firstMessageIfCtx.handle);
                contextState.removeContext(firstMessageIfCtx.clientType,
                        secondMessage.handle);
            }
            return;
        }

        if (!containsAddressRequests(xdrObjects)) {
            errorLog.println("Unable to create context for message "
                    + toString());
            sendErrorDec(new COPSTransportException(
                    "Message has none of the expected PRCs", (short) 5));
            return;
        }

        if (threadTimer != null) {
            threadTimer.start("REQ", this.handle, this.getAge(), this
                    .getFlow().getAge(), this.getFlow().size());
        }

        // The address context is registered before processing so that it can be found during
        // processRequest. It is removed again if processing fails.
        final ClientState addressCtx = new AddressContext2(cM, this.handle,
                this.contextState);
        if (synced) addressCtx.handleStart();
        this.contextState.addContext(addressCtx);
        try {
            addressCtx.processRequest(this);
        } catch (final COPSTransportException e) {
            sendErrorDec(e);
            this.contextState.removeContext(addressCtx.clientType, addressCtx.handle);
        }
    }

    // do the error DEC messages always have the handle of the message
    // contained in them
    // as well?
    private final void sendErrorDec(final COPSTransportException e) {
        // The decision uses this message's id and handle with the exception turned into an error.
        // A failure to send is only logged and is not rethrown.
        try {
            this.driver.sendDecision(this.messageId, this.handle, e
                    .asError());
        } catch (final COPSTransportException te) {
            errorLog.println("Failed to send Error DEC due to " + te
                    + "; shutting down driver");
        }
    }

    /**
     * Builds a multi-line summary. The PRID and XDR sections are left out when their list is null.
     * Entries are separated by ", ", so two PRIDs a and b print as "PRIDs: [a, b]".
     */
    public String toString() {
        final StringBuffer toString = new StringBuffer();
        toString.append("{Message type: ").append(this.kind);
        toString.append(", ClientType: ").append(this.messageId);
        toString.append(", Handle: ").append(this.handle).append('\n');

        if (this.prids != null) {
            toString.append("PRIDs: [");
            for (final Iterator i = this.prids.iterator(); i.hasNext();) {
                toString.append(i.next());
                if (i.hasNext())
                    toString.append(", ");
            }
            toString.append("]\n");
        }

        if (this.xdrObjects != null) {
            toString.append("XDRObjectss: [");
            for (final Iterator i = this.xdrObjects.iterator(); i.hasNext();) {
                toString.append(i.next());
                if (i.hasNext())
                    toString.append(", ");
            }
            toString.append("]\n");
        }

        toString.append('}');
        return toString.toString();

    }

    /**
     * Returns the field itself, so callers share the same list.
     */
    public List getXdrObjects() {
        return this.xdrObjects;
    }

    public List getPrids() {
        return this.prids;
    }

    /**
     * Timer task kept on the interface keep-alive timer under an interface
     * handle. It holds the first interface REQ (the new ingress context, or the
     * egress message) until the matching REQ arrives. When it runs, the pending
     * ingress context is removed and the job is dropped from the timer.
     */
    private final class TimeoutJob extends TimerTask {
        /**
         * Null marks a job parked by an egress half that is still waiting for its ingress partner.
         */
        private final IpInterfaceContext ifCtx;

        private final XdrUnsolicitedMessage message;

        /**
         * The timer key, which is the ingress handle in both forms of the job.
         */
        private final Handle key;

        /**
         * Gives access to the enclosing message's driver and context registry, and is used to
         * build clones as inner instances.
         */
        final XdrUnsolicitedMessage owner = XdrUnsolicitedMessage.this;

        /**
         * On expiry, a job holding a context removes that context's registration under the key. A
         * job without a context only logs. Both forms then take themselves off the keep-alive
         * timer. Logging is skipped while the driver is shutting down.
         */
        public final void run() {
            if (this.ifCtx != null) {
                if (!this.owner.driver.isShuttingDown())
                    errorLog.println("Timeout waiting for the egress msg to set "
                            + "the secondary handle on context " + this.ifCtx);
                this.owner.contextState.removeContext(this.ifCtx.clientType, this.key);
            } else {
                if (!this.owner.driver.isShuttingDown())
                    errorLog.println("Timeout waiting for the ingress msg to "
                            + "create the XDRIpInterfaceCtx for handle " + this.key);
            }

            ((JunosExXdrRouterDriver) owner.driver).
                getKeepAliveTimer().removeTimeout(this.key);
        }

        /**
         * Builds a new job through the same constructor form. The context form takes its key from
         * ifCtx.handle again, so the clone keeps the original key, context and message.
         */
        public final Object clone() {
            if (this.ifCtx == null)
                return this.owner.new TimeoutJob(this.message, this.key);
            else
                return this.owner.new TimeoutJob(this.ifCtx, this.message);
        }

        public final String toString() {
            return ("TimeoutJob [" + "key = " + key + ", ifctx = " + ifCtx + ", msg = " + message
                    + ']');
        }

        /**
         * The key is the context's own ingress handle.
         */
        TimeoutJob(final IpInterfaceContext ifCtx, final XdrUnsolicitedMessage message) {
            this.ifCtx = ifCtx;
            this.message = message;
            this.key = ifCtx.handle;
        }

        /**
         * Egress-first form. The caller supplies the derived ingress key.
         */
        TimeoutJob(final XdrUnsolicitedMessage message, final Handle key) {
            this.ifCtx = null;
            this.message = message;
            this.key = key;
        }
    }

    protected XdrUnsolicitedMessage(Handle h,
            int serverType, byte kind, final ContextManager messageId,
            JobQueue jobQueue, final StateSynchronizer2 sscHandler, net.jalnero.smgt.sae.router.junose.state.ProvisioningIdGenerator contextFactory
            ) {
        // The ContextManager passed as messageId also supplies the job's owner.
        super(jobQueue, h, serverType, kind, messageId, messageId.getOwner());
        this.sscHandler = sscHandler;
        this.contextFactory = contextFactory;
    }

    protected XdrUnsolicitedMessage(Handle h,
            int serverType, byte kind, final ContextManager messageId,
            JobQueue jobQueue, net.jalnero.smgt.sae.router.junose.state.ProvisioningIdGenerator contextFactory) {
        // Leaves sscHandler null, so jobs built this way can take any kind except 4.
        this(h, serverType, kind, messageId, jobQueue, null, contextFactory);
    }


    protected XdrUnsolicitedMessage(final int serverType,
            final ContextManager messageId, JobQueue jobQueue,
            final StateSynchronizer2 sscHandler, net.jalnero.smgt.sae.router.junose.state.ProvisioningIdGenerator contextFactory) {
        // An SSC job: it has no handle and its kind is fixed at 4.
        this(null, serverType, (byte) 4, messageId, jobQueue, sscHandler, contextFactory);
    }

}
