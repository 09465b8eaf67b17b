package net.jalnero.smgt.sae.router.junose;

import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.policy.po.ProvisioningSet;
import net.jalnero.smgt.policy.po.junose.JunoseProvisioningSet;
import net.jalnero.smgt.sae.accounting.AccountingData2;
import net.jalnero.smgt.sae.cops.Handle;
import net.jalnero.smgt.sae.cops.transport.COPSTransportException;
import net.jalnero.smgt.sae.copspr.ber.BaseEntry;
import net.jalnero.smgt.sae.copspr.ber.COPS_PR_SPPI_TC.InstanceId;
import net.jalnero.smgt.sae.copspr.ber.COPS_PR_SPPI_TC.Prid;
import net.jalnero.smgt.sae.copspr.ber.EntryRetriever;
import net.jalnero.smgt.sae.copspr.ber.FRAMEWORK_PIB.FrwkReferenceEntry;
import net.jalnero.smgt.sae.copspr.ber.JUNOSe_IP_PIB.JunoseIpAttachmentPoint;
import net.jalnero.smgt.sae.copspr.ber.JUNOSe_IP_PIB.JunoseIpDirtyPRIEntry;
import net.jalnero.smgt.sae.copspr.ber.JUNOSe_IP_PIB.JunoseIpHttpRedirectAttachmentEntry;
import net.jalnero.smgt.sae.copspr.ber.JUNOSe_IP_PIB.JunoseIpInterfaceEntry;
import net.jalnero.smgt.sae.copspr.ber.JUNOSe_IP_PIB.JunoseIpPRIRemovalEntry;
import net.jalnero.smgt.sae.copspr.ber.JUNOSe_IP_PIB.JunoseIpPolicyAttachmentEntry;
import net.jalnero.smgt.sae.copspr.ber.JUNOSe_IP_PIB.JunoseIpPolicyListEntry;
import net.jalnero.smgt.sae.copspr.ber.JUNOSe_IP_PIB.JunoseIpQosAttachmentEntry;
import net.jalnero.smgt.sae.copspr.ber.JUNOSe_IP_PIB.JunoseIpReplicationEntry;
import net.jalnero.smgt.sae.copspr.ber.UnknownPridException;
import net.jalnero.smgt.sae.plugin.TrackingPluginEventPublisher;
import net.jalnero.smgt.sae.router.RouterException;
import net.jalnero.smgt.sae.router.RouterSettings;
import net.jalnero.smgt.sae.router.SapLciBinding;
import net.jalnero.smgt.sae.router.ServiceActivationPoint;
import net.jalnero.smgt.sae.router.junose.state.Atom;
import net.jalnero.smgt.sae.router.junose.state.AtomTable;
import net.jalnero.smgt.sae.router.junose.state.ClientState;
import net.jalnero.smgt.sae.router.junose.state.ContextManager;
import net.jalnero.smgt.sae.router.junose.state.InterfaceServiceActivationPoint;
import net.jalnero.smgt.sae.router.junose.state.InterfaceUserState;
import net.jalnero.smgt.sae.router.junose.state.JunosEProvisioningId;
import net.jalnero.smgt.sae.router.junose.state.JunoseInterfaceContext;
import net.jalnero.smgt.sae.router.junose.state.ProvisioningPair;
import net.jalnero.smgt.sae.router.junose.state.StateEntryHolder;
import net.jalnero.smgt.sae.router.junose.state.Transaction;
import net.jalnero.smgt.sae.session.AuthIntfSession;
import net.jalnero.smgt.sae.session.IntfUserSession;
import net.jalnero.smgt.sae.session.InterfaceChangeAuthenticator;
import net.jalnero.smgt.sae.session.PapLogoutRequest;
import net.jalnero.smgt.sae.session.InterfaceChangeLogin;
import net.jalnero.smgt.sae.session.SessionException;
import net.jalnero.smgt.sae.user.UserSessionException;

/**
 * Interface-level state holder built by the package-private constructor from a client type, handle
 * and ContextManager; handle, clientType, context, closing and the isRouterAware, setFlag,
 * markInconsistent, getStateMachine and collectEntries helpers are inherited from
 * StateEntryHolder.
 */
public class InterfaceContext
extends StateEntryHolder {

    // Set once a non-empty sync request has arrived after the first one.
    private boolean received;

    /**
     * The three writers share one log name and differ only in their level byte; the code uses them
     * as trace, warning and error channels, and most trace output is guarded by isActive so those
     * message strings are only built when tracing is on.
     */
    private static LogWriter traceLog = LogWriter.getLogWriter(
        "IpInterfaceCtx", (byte) 10);
    private static LogWriter warnLog = LogWriter.getLogWriter("IpInterfaceCtx",
        (byte) 20);
    private static LogWriter errorLog = LogWriter.getLogWriter("IpInterfaceCtx",
        (byte) 50);

    /**
     * Added to a new QoS attachment's instance value to form its reference entry's PRID; for
     * example an instance value of 1 gives a reference PRID value of 1 + 15 = 16.
     */
    private static long qosPridOffset = 15L;

    /**
     * Policy-list attachments; attachEntry keys them by attachment side, copying the side value
     * into the instance id, so attachEntry never creates two atoms for one side, while sync can
     * add router-reported rows through syncEntry.
     */
    private AtomTable policyAttachments;

    /**
     * QoS-profile attachments; attachEntry only adds when the table is empty and otherwise
     * rewrites the first atom, so attachEntry itself never adds a second one.
     */
    private AtomTable qosAttachments;

    /**
     * HTTP-redirect attachments; unlike the other two kinds they get no reference row, and
     * attachEntry compares a new entry only with the first atom here.
     */
    private AtomTable httpRedirectAttachments;

    /**
     * FrwkReferenceEntry rows; attachEntry adds one per new policy or QoS attachment, and
     * detachEntry and cleanupPri remove it together with its attachment, so this table must be
     * changed in step with the attachment tables.
     */
    private AtomTable referenceEntries;

    /**
     * PRI list from an unsolicited accounting report, stored by handleSwitch; while non-null,
     * applyProvisioning aggregates from this list instead of asking the router.
     */
    private List pendingAccounting;

    /**
     * Created from the first interface entry seen by processRequest and null before that;
     * unmanageInterface, replicateTo and the management methods use it without a null check, so
     * they need an interface request first.
     */
    private InterfaceServiceActivationPoint serviceAccessPoint;

    /**
     * Set by processError and markDeleted and cleared only by resetClosed; once set, detachEntry
     * does nothing, applyProvisioning returns null unless accounting is pending, canRelease
     * returns true, and attachEntry rewrites existing policy atoms with mode 4 instead of 1.
     */
    private boolean contextDeleted;

    /**
     * True between handleStart and handleStop; findEntry, removeEntry, cleanupPri and onUpdate
     * demand it, processRequest accepts attachment and reference PRCs only while it is set, and
     * processError refuses to run while it is.
     */
    private boolean syncInProgress;

    /**
     * Set by handleStop; handleRefresh requires it and handleStart refuses to run while it is set,
     * unless onSyncStart clears it first to begin a new cycle.
     */
    private boolean syncCompleted;

    /**
     * manageInterface sends its NULL decision for an unmanaged interface only while this is true,
     * canProceed reports it, and storing the synchronized SAP and PAP clears it.
     */
    private boolean postSyncPending;

    /**
     * Set once the synchronized SAP and PAP have been stored, so the sync branch of processRequest
     * does not store them again in the same cycle.
     */
    private boolean papCreated;

    /**
     * Set when a policy-list attachment's references cannot be resolved in findEntry; afterwards
     * findEntry returns null, processError skips unmanagement, canProceed refuses and
     * handleRefresh asks the router to remove the request state.
     */
    private boolean contextInvalid;

    /**
     * Set when processRequest syncs an attachment row, but not a reference row; it is one of the
     * conditions for storing the SAP and PAP during sync.
     */
    private boolean syncedEntryAdded;

    /**
     * PRIDs of policy-list entries resolved through PolicyListRetriever during the current sync,
     * in insertion order; when a lookup fails findEntry removes each from the context
     * PolicyListRetriever last pointed at, and handleStop drops the set.
     */
    private Set policyListPrids;

    /**
     * Both retrievers exist only from handleStart until handleStop or handleRefresh drops them;
     * findEntry passes referenceRetriever to rebuild, and that retriever in turn sets up and feeds
     * policyListRetriever.
     */
    private PolicyListRetriever policyListRetriever;

    private ReferenceRetriever referenceRetriever;

    /**
     * Set when a router-aware request carries a dirty-PRI entry and cleared by a later processed
     * interface or attachment entry or by a sync error report not treated as a timeout; onUpdate
     * marks the context inconsistent while it is set.
     */
    private boolean dirtyPriSeen;

    /**
     * Adds or replaces one attachment for this interface inside the caller's transaction; the
     * entry type picks the table, and policy and QoS attachments get a paired FrwkReferenceEntry
     * carrying the client state's handle and type. New atoms are written with mode 2 and existing
     * ones with mode 1, or 4 for policy atoms once the context is deleted, and a false result from
     * write raises AssertionError. Any other entry type throws IllegalArgumentException.
     */
    public void attachEntry(BaseEntry entry, ClientState clientState,
        Transaction transaction) {
        if (entry instanceof JunoseIpHttpRedirectAttachmentEntry) {
            if (traceLog.isActive()) {
                traceLog
                    .println("Attaching http entry to interface with"
                        + " handle " + handle + ", http entry = "
                        + entry);
            }
            JunoseIpHttpRedirectAttachmentEntry hrEntry
            = (JunoseIpHttpRedirectAttachmentEntry)entry;

            // Only an entry equal to the first atom is rewritten in place; a differing entry is
            // added as a further atom rather than replacing the first one.
            Atom atom = findHttpRedirectAttachment(hrEntry);
            if (atom != null) {
                // The stored entry is not replaced here, only written in this transaction, since
                // the lookup already found it equal to the incoming one.
                if (!atom.write(transaction, (byte) 1)) {
                    throw new AssertionError("Atom has previous writer: "
                        + atom);
                }
                if (traceLog.isActive()) {
                    traceLog
                            .println("HttpRedirect attachment and reference entry updated");
                }
            } else {
                ProvisioningPair pair =
                    httpRedirectAttachments.addEntry(hrEntry);
                if (!pair.entry.write(transaction, (byte) 2)) {
                    throw new AssertionError("New atom has previous writer: "
                        + pair.entry);
                }
                if (traceLog.isActive()) {
                    traceLog.println("Added HttpRedirect attachment entry " +
                            hrEntry);
                }
            }
        } else if (entry instanceof JunoseIpPolicyAttachmentEntry) {
            if (traceLog.isActive()) {
                traceLog.println("Attaching policy list entry to interface with"
                    + " handle " + handle + ", policy list entry = " + entry);
            }
            JunoseIpPolicyAttachmentEntry attachmentEntry
            = (JunoseIpPolicyAttachmentEntry)entry;
            // The caller must fill in the list reference; it becomes the reference row's instance
            // and is needed again by detachEntry to find that row.
            if (attachmentEntry.junoseIpPolicyAttachmentListIdEntRef == null) {
                throw new IllegalStateException(
                    "Reference to policy list not set: " + attachmentEntry);
            }
            // Built before the lookup because both branches use it: as a new reference row on
            // first attach, or as replacement content for the existing row.
            FrwkReferenceEntry referenceEntry = new FrwkReferenceEntry();
            referenceEntry.frwkReferenceClientHandle.setValue(clientState.handle
                .getHandle());
            referenceEntry.frwkReferenceClientType.setValue(clientState.clientType
                .getClientType());
            Atom atom = findPolicyAttachment(
                attachmentEntry.junoseIpPolicyAttachmentSide);
            if (atom == null) {
                // Must run before addEntry so the new atom is keyed by its side value; the
                // reference PRID below is then copied from the attachment's instance value.
                assignPolicySideId(attachmentEntry);
                ProvisioningPair pair =
                    policyAttachments.addEntry(attachmentEntry);
                if (!pair.entry.write(transaction, (byte) 2)) {
                    throw new AssertionError("New atom has previous writer: "
                        + pair.entry);
                }
                if (traceLog.isActive()) {
                    traceLog.println("Added attachment entry "
                        + attachmentEntry);
                }
                referenceEntry.frwkReferencePrid.setValue(
                    attachmentEntry.getInstanceId().getValue());
                referenceEntry
                    .setfrwkReferenceInstance(
                        attachmentEntry.junoseIpPolicyAttachmentListIdEntRef);
                // The reference row is added after the attachment so its PRID can come from the
                // attachment's instance id; the attachment then points at it through
                // setjunoseIpPolicyAttachmentListId.
                pair = referenceEntries.addEntry(referenceEntry);
                if (!pair.entry.write(transaction, (byte) 2)) {
                    throw new AssertionError("New atom has previous writer: "
                        + pair.entry);
                }
                attachmentEntry.setjunoseIpPolicyAttachmentListId(referenceEntry);
                if (traceLog.isActive()) {
                    traceLog
                        .println("Added reference entry " + referenceEntry);
                }
            } else {
                // Existing attachment for this side: both it and its reference row are rewritten
                // in the same transaction, keeping their atoms and ids rather than adding new
                // ones.
                if (!atom
                    .write(transaction, contextDeleted ? (byte) 4
                        : (byte) 1)) {
                    throw new AssertionError("Atom has previous writer: "
                        + atom);
                }
                // The reference atom is found through the stored attachment's list reference,
                // whose instance id names the row in referenceEntries.
                InstanceId referenceId =
                    ((JunoseIpPolicyAttachmentEntry)atom.getEntry()).junoseIpPolicyAttachmentListIdEntRef.getInstanceId();
                Atom referenceAtom = referenceEntries
                    .findAtomByInstance(referenceId);
                if (!referenceAtom
                    .write(transaction, contextDeleted ? (byte) 4
                        : (byte) 1)) {
                    throw new AssertionError(
                        "Unable to modify reference entry: " + referenceAtom);
                }
                referenceEntry
                    .setfrwkReferenceInstance(attachmentEntry.junoseIpPolicyAttachmentListIdEntRef);
                // The reference row is updated first and linked into the incoming attachment
                // before that attachment replaces the stored one, so the stored attachment names
                // its current reference.
                referenceEntries.updateEntry(referenceAtom, referenceEntry);
                attachmentEntry.setjunoseIpPolicyAttachmentListId(referenceEntry);
                policyAttachments.updateEntry(atom, attachmentEntry);
                if (traceLog.isActive()) {
                    traceLog
                        .println("Attachment and reference entry updated");
                }
            }
        } else if (entry instanceof JunoseIpQosAttachmentEntry) {
            if (traceLog.isActive()) {
                traceLog.println("Attaching QoS profile entry to interface with"
                    + " handle " + handle + ", QoS profile entry = " + entry);
            }
            JunoseIpQosAttachmentEntry attachmentEntry
            = (JunoseIpQosAttachmentEntry)entry;
            if (attachmentEntry.junoseIpQosAttachmentProfileIdEntRef == null) {
                throw new IllegalStateException(
                    "Reference to QoS profile not set: " + attachmentEntry);
            }
            FrwkReferenceEntry referenceEntry = new FrwkReferenceEntry();
            referenceEntry.frwkReferenceClientHandle.setValue(clientState.handle
                .getHandle());
            referenceEntry.frwkReferenceClientType.setValue(clientState.clientType
                .getClientType());
            // Any existing QoS attachment is replaced, whatever profile it carried, since this
            // path keeps a single QoS attachment per interface.
            Atom atom = firstQosAttachment();
            if (atom != null) {
                if (!atom.write(transaction, (byte) 1)) {
                    throw new AssertionError("Atom has previous writer: "
                        + atom);
                }
                InstanceId referenceId =
                    ((JunoseIpQosAttachmentEntry)atom.getEntry()).junoseIpQosAttachmentProfileIdEntRef.getInstanceId();
                Atom referenceAtom = referenceEntries
                    .findAtomByInstance(referenceId);
                // The paired reference row is rewritten in the same transaction with the new
                // profile reference, not removed.
                if (!referenceAtom.write(transaction, (byte) 1)) {
                    throw new AssertionError(
                        "Unable to remove reference entry: " + referenceAtom);
                }
                referenceEntry
                    .setfrwkReferenceInstance(attachmentEntry.junoseIpQosAttachmentProfileIdEntRef);
                referenceEntries.updateEntry(referenceAtom, referenceEntry);
                attachmentEntry.setjunoseIpQosAttachmentProfileId(referenceEntry);
                qosAttachments.updateEntry(atom, attachmentEntry);
                if (traceLog.isActive()) {
                    traceLog
                        .println("QoS attachment and reference entry updated");
                }
            } else {
                // The first QoS attachment gets PRID 1 every time; its reference PRID below is the
                // instance value plus qosPridOffset.
                attachmentEntry.junoseIpQosAttachmentPrid.setValue(1L);
                ProvisioningPair pair =
                    qosAttachments.addEntry(attachmentEntry);
                if (!pair.entry.write(transaction, (byte) 2)) {
                    throw new AssertionError("New atom has previous writer: "
                        + pair.entry);
                }
                if (traceLog.isActive()) {
                    traceLog.println("Added QoS attachment entry "
                        + attachmentEntry);
                }
                referenceEntry
                    .setfrwkReferenceInstance(attachmentEntry.junoseIpQosAttachmentProfileIdEntRef);
                referenceEntry.frwkReferencePrid
                    .setValue(attachmentEntry.getInstanceId().getValue()
                        + qosPridOffset);
                pair = referenceEntries.addEntry(referenceEntry);
                if (!pair.entry.write(transaction, (byte) 2)) {
                    throw new AssertionError("New atom has previous writer: "
                        + pair.entry);
                }
                attachmentEntry.setjunoseIpQosAttachmentProfileId(referenceEntry);
                if (traceLog.isActive()) {
                    traceLog.println("Added reference entry " + referenceEntry);
                }
            }
        } else {
            throw new IllegalArgumentException(
                "Cannot handle this type of entry: " + entry);
        }
        if (traceLog.isActive()) {
            traceLog.println("Attach finished");
        }
    }

    /**
     * Removes the attachment named by id, together with its reference row for policy and QoS
     * attachments, by writing both atoms with mode 3 in the caller's transaction. A context
     * already marked deleted returns at once with nothing written, and an id of any other
     * container throws IllegalArgumentException.
     */
    public void detachEntry(JunosEProvisioningId id, ClientState clientState,
        Transaction transaction) {

        if (traceLog.isActive()) {
            traceLog.println("Detaching entry with ID " + id
                + " referencing context with handle " + clientState.handle);
        }
        if (contextDeleted) {
            if (traceLog.isActive()) {
                traceLog.println("Context already deleted: nothing to detach");
            }
            return;
        }
        if (id.getContainerId().equals(JunoseIpPolicyAttachmentEntry.oid)) {
            Atom atom = policyAttachments.requireAtom(id);
            if (!atom.write(transaction, (byte) 3)) {
                throw new AssertionError("Failed to remove; atom has active "
                    + "writer: " + atom);
            }
            JunoseIpPolicyAttachmentEntry attachmentEntry
            = (JunoseIpPolicyAttachmentEntry)atom.getEntry();
            if (traceLog.isActive()) {
                traceLog.println("Deleted attachment entry " + attachmentEntry);
            }
            // The reference atom is looked up by the instance id in the attachment's reference
            // field, the same key attachEntry uses when updating it.
            Atom referenceAtom = referenceEntries
                .requireAtomByInstance(attachmentEntry.junoseIpPolicyAttachmentListIdEntRef
                    .getInstanceId());
            if (!referenceAtom.write(transaction, (byte) 3)) {
                throw new AssertionError("Failed to remove; atom has active "
                    + "writer: " + referenceAtom);
            }
            if (traceLog.isActive()) {
                FrwkReferenceEntry referenceEntry
                = (FrwkReferenceEntry)referenceAtom.getEntry();
                traceLog.println("Deleted reference entry " + referenceEntry);
            }
        } else if (id.getContainerId().equals(JunoseIpQosAttachmentEntry.oid)) {
            Atom atom = qosAttachments.requireAtom(id);
            if (!atom.write(transaction, (byte) 3)) {
                throw new AssertionError("Failed to remove; atom has active "
                    + "writer: " + atom);
            }
            JunoseIpQosAttachmentEntry attachmentEntry
            = (JunoseIpQosAttachmentEntry)atom.getEntry();
            if (traceLog.isActive()) {
                traceLog.println("Deleted attachment entry " + attachmentEntry);
            }
            Atom referenceAtom = referenceEntries
                .requireAtomByInstance(attachmentEntry.junoseIpQosAttachmentProfileIdEntRef
                    .getInstanceId());
            if (!referenceAtom.write(transaction, (byte) 3)) {
                throw new AssertionError("Failed to remove; atom has active "
                    + "writer: " + referenceAtom);
            }
            if (traceLog.isActive()) {
                FrwkReferenceEntry referenceEntry
                = (FrwkReferenceEntry)referenceAtom.getEntry();
                traceLog.println("Deleted reference entry " + referenceEntry);
            }
        } else if (id.getContainerId()
            .equals(JunoseIpHttpRedirectAttachmentEntry.oid)) {
            Atom atom = httpRedirectAttachments.requireAtom(id);
            if (!atom.write(transaction, (byte) 3)) {
                throw new AssertionError("Failed to remove; atom has active "
                    + "writer: " + atom);
            }
            // HTTP-redirect attachments have no reference row, so only the attachment atom is
            // written.
            JunoseIpHttpRedirectAttachmentEntry attachmentEntry
            = (JunoseIpHttpRedirectAttachmentEntry)atom.getEntry();
            if (traceLog.isActive()) {
                traceLog.println("Deleted attachment entry " + attachmentEntry);
            }
        } else {
            throw new IllegalArgumentException(
                "Cannot handle this type of entry: " + id);
        }
        if (traceLog.isActive()) {
            traceLog.println("Detach finished");
        }
    }

    /**
     * Returns a read-only iterator over the entries, not the atoms, of one attachment table chosen
     * by container OID; reference rows are not reachable here, an unknown OID throws, and remove
     * throws UnsupportedOperationException.
     */
    public Iterator iterateEntries(String containerId) {
        AtomTable table;
        if (containerId.equals(JunoseIpPolicyAttachmentEntry.oid)) {
            table = policyAttachments;
        } else if (containerId.equals(JunoseIpQosAttachmentEntry.oid)) {
            table = qosAttachments;
	} else if (containerId.equals(JunoseIpHttpRedirectAttachmentEntry.oid)) {
	    table = httpRedirectAttachments;
        } else {
            throw new IllegalArgumentException("Unknown entry OID "
                + containerId);
        }

        final Iterator ait = table.atomIterator();

        return new Iterator() {
            public final boolean hasNext() {
                return ait.hasNext();
            }

            public final Object next() {
                return ((Atom)ait.next()).getEntry();
            }

            public final void remove() {
                throw new UnsupportedOperationException(
                    "This iterator does not support removal");
            }
        };
    }

    /**
     * Looks up a reference row by PRID and returns its entry, or null when no atom has that PRID.
     */
    public FrwkReferenceEntry findReferenceEntry(Prid prid) {
        Atom atom = referenceEntries.findAtomByPrid(prid);
        if (atom == null) {
            return null;
        }
        return (FrwkReferenceEntry)atom.getEntry();
    }

    /**
     * Produces accounting data for a provisioning set, which must be a JunoseProvisioningSet or
     * the cast throws. A pending unsolicited report wins and is aggregated directly; otherwise a
     * deleted context yields null, and a live one builds accounting requests, sends them through
     * the JunoseRouterDriver owner and aggregates the reply, returning null if either step
     * produced nothing.
     */
    public AccountingData2 applyProvisioning(ProvisioningSet set) throws RouterException {
        JunoseProvisioningSet ps = (JunoseProvisioningSet)set;
        // Checked before contextDeleted, so a report stored by handleSwitch is still aggregated
        // after the context is deleted.
        if (pendingAccounting != null) {
            return AccountingAggregator.aggregateAccountingRoles(
                pendingAccounting, ps);
        }
        if (contextDeleted) {
            return null;
        }
        List entries
        = AccountingAggregator.buildAccountingRequests(ps, this);
        if (entries == null) {
            return null;
        }
        // The context's owner must be a JunoseRouterDriver here; the driver's reply replaces the
        // request list before aggregation.
        entries
        = ((JunoseRouterDriver)context.getOwner()).sendAccountingDecision(this, entries);
        if (entries == null) {
            return null;
        }
        return AccountingAggregator.aggregateEntries(entries, ps);
    }

    public boolean isActive() {
        return false;
    }

    /**
     * Accepts an unsolicited report only when its report type is 4, storing the message's PRI list
     * as pendingAccounting and replacing any list stored before; any other type throws
     * UnsupportedOperationException, which the message calls interim accounting. The job must be
     * an UnsolicitedMessage.
     */
    public void handleSwitch(JunoseJob job) {
        if (traceLog.isActive()) {
            traceLog
                .println("Handling unsolicited accounting message " + job);
        }
        if (job.reportType.getReportType() == 4) {
            pendingAccounting = ((UnsolicitedMessage)job).pris;
            if (traceLog.isActive()) {
                traceLog
                    .println("Finished handling unsolicited accounting message");
            }
        } else {
            throw new UnsupportedOperationException(
                "Unsolicited interim accounting not supported: " + job);
        }
    }

    /**
     * Handles one interface request: a non-empty PRI list is walked entry by entry,
     * router-aware-only entries first, then the interface entry and, during sync, attachment and
     * reference rows. Afterwards, outside sync the interface is published and managed, while
     * during sync a NULL decision is sent and the SAP and PAP may be stored. An empty list is
     * tolerated once as a replication acknowledgement and otherwise raises COPSTransportException
     * with MANDATORYCOPSMISSING.
     */
    public void processRequest(JunoseJob job) throws COPSTransportException {
        boolean processEmpty = true;
        JunoseRouterDriver driver = (JunoseRouterDriver)context
                .getOwner();
        // Captured before the loop, which may create the SAP, so the event published after the
        // loop is an interim event only when the SAP already existed on entry.
        boolean hasServiceAccessPoint = (serviceAccessPoint != null);
        boolean hasIcc = false;

        UnsolicitedMessage msg = (UnsolicitedMessage)job;
        // Router awareness sampled once on entry; the sync-path SAP store below runs only when it
        // was false, while the loop re-checks it per entry.
        boolean isActive = isRouterAware();
        if (msg.pris != null && !msg.pris.isEmpty()) {
            processEmpty = false;

            // Across requests: the first non-empty request sets closing and, when router aware,
            // clears received; the next one sets received; later ones change neither. For example
            // request one leaves closing true and received false, and request two makes received
            // true, which onUpdate requires.
            if (!closing) {
                if (isRouterAware()) {
                    received = false;
                }
                closing = true;
            } else if (!received) {
                received = true;
            }

            Iterator entries = msg.pris.iterator();
            while (entries.hasNext()) {
                BaseEntry entry = (BaseEntry)entries.next();
                if (isRouterAware()) {
                    // A dirty-PRI entry stops the walk: the break skips the remaining entries and
                    // the clearing of dirtyPriSeen at the loop end, so the flag stays set for
                    // onUpdate.
                    if (JunoseIpDirtyPRIEntry.oid.equals(entry.getOid())) {
                        dirtyPriSeen = true;
                        break;
                    }
                    // A replication entry only tells the driver that state sync is complete and is
                    // not stored.
                    if (JunoseIpReplicationEntry.oid.equals(entry.getOid())) {
                        driver.stateSyncComplete = true;
                        continue;
                    }

                    if (JunoseIpPRIRemovalEntry.oid.equals(entry.getOid())) {
                        // A removal entry names a row by its provisioning id; the container part
                        // picks the table and syncRemove drops the row without a transaction. An
                        // unknown container aborts the whole request with UNABLEPROCESS.
                        JunosEProvisioningId id = JunosEProvisioningId.createJunosEProvisioningId(
                                ((JunoseIpPRIRemovalEntry) entry).junoseIpPRIRemovalIdentifier);
                        String oidString = id.getContainerId();
                        AtomTable table;
                        if (oidString.equals(JunoseIpPolicyAttachmentEntry.oid)) {
                            table = policyAttachments;
                            if (traceLog.isActive())
                                traceLog.println("Deleted policy list attachment entry from table "+id);
                        } else
                        if (oidString.equals(JunoseIpQosAttachmentEntry.oid)) {
                            table = qosAttachments;
                            if (traceLog.isActive())
                                traceLog.println("Deleted QoS attachment entry from table "+id);
                        } else
                        if (oidString.equals(JunoseIpHttpRedirectAttachmentEntry.oid)) {
                            table = httpRedirectAttachments;
                            if (traceLog.isActive())
                                traceLog.println("Deleted HttpRedirect attachment entry from table "+id);
                        } else
                        if (oidString.equals(FrwkReferenceEntry.oid)) {
                            table = referenceEntries;
                            if (traceLog.isActive())
                                traceLog.println("Deleted policy reference entry from table "+id);
                        } else {
                            throw new COPSTransportException(
                                "Unknown PRID to be deleted in replicated INTF REQ"
                                , COPSTransportException.UNABLEPROCESS);
                        }

                        table.syncRemove(id);
                        continue;
                    }
                }

                if (entry.getOid().equals(JunoseIpInterfaceEntry.oid)) {
                    // Each interface entry builds a fresh classification context from the driver's
                    // NAS IP and router name. With no SAP yet one is created; with a SAP for the
                    // same interface index the new context replaces the old and hasIcc marks the
                    // request for reevaluation; an entry with a different index is ignored.
                    JunoseInterfaceContext icc = new JunoseInterfaceContext(
                        (JunoseIpInterfaceEntry)entry, driver.getNasIp(),
                        driver.getRouterName());
                    if (serviceAccessPoint == null) {
                        serviceAccessPoint = new InterfaceServiceActivationPoint(
                            icc, driver,
                            (TrackingPluginEventPublisher)driver
                                .getTrackingEventPublisher(), this);
                        if (traceLog.isActive()) {
                            traceLog.println("Createad SAP "
                                + serviceAccessPoint);
                        }
                    } else if (serviceAccessPoint.getICC().getIfIndex() == icc
                        .getIfIndex()) {
                        hasIcc = true;
                        serviceAccessPoint.setClassificationContext(icc);
                        if (traceLog.isActive()) {
                            traceLog
                                .println("Found existing SAP "
                                    + serviceAccessPoint
                                    + ", skipping creation");
                        }
                    }
                } else if (entry.getOid().equals(
                    JunoseIpPolicyAttachmentEntry.oid)) {
                    // Attachment and reference rows are only accepted inside synchronization;
                    // outside it any such row aborts the request.
                    if (!syncInProgress) {
                        throw new COPSTransportException(
                            "Forbidden PRC in non-SYNC INTF REQ",
                            COPSTransportException.UNABLEPROCESS);
                    }
                    policyAttachments.syncEntry(entry);
                    syncedEntryAdded = true;
                    if (traceLog.isActive()) {
                        traceLog
                            .println("Added policy list attachment entry to table "
                                + entry);
                    }
                } else if (entry.getOid()
                    .equals(JunoseIpQosAttachmentEntry.oid)) {
                    if (!syncInProgress) {
                        throw new COPSTransportException(
                            "Forbidden PRC in non-SYNC INTF REQ",
                            COPSTransportException.UNABLEPROCESS);
                    }
                    qosAttachments.syncEntry(entry);
                    syncedEntryAdded = true;
                    if (traceLog.isActive()) {
                        traceLog.println("Added QoS attachment entry to table "
                            + entry);
                    }
                } else if (entry.getOid().equals(
                    JunoseIpHttpRedirectAttachmentEntry.oid)) {
                    if (!syncInProgress) {
                        throw new COPSTransportException(
                            "Forbidden PRC in non-SYNC INTF REQ",
                            COPSTransportException.UNABLEPROCESS);
                    }
                    httpRedirectAttachments.syncEntry(entry);
                    syncedEntryAdded = true;
                    if (traceLog.isActive()) {
                        traceLog.println(
                                "Added Http Redirect attachment entry to table "
                                + entry);
                    }
                } else if (entry.getOid().equals(FrwkReferenceEntry.oid)) {
                    if (!syncInProgress) {
                        throw new COPSTransportException(
                            "Forbidden PRC in non-SYNC INTF REQ",
                            COPSTransportException.UNABLEPROCESS);
                    }
                    // Reference rows are loaded like attachments but leave syncedEntryAdded alone,
                    // so a request carrying only reference rows does not trigger the SAP and PAP
                    // store.
                    referenceEntries.syncEntry(entry);
                    if (traceLog.isActive()) {
                        traceLog.println("Added reference entry to table "
                            + entry);
                    }
                } else {
                    throw new COPSTransportException(
                        "Unknown PRC in INTF REQ", COPSTransportException.UNABLEPROCESS);
                }
                // Reached after interface, attachment and reference entries but not after
                // replication or removal entries, which continue earlier; so a later request
                // clears a dirty marker left by an earlier one.
                if (isRouterAware()) {
                    dirtyPriSeen = false;
                }
            }

            // Outside sync: postSyncPending is set, the start or interim event is published, and
            // the interface is managed from scratch, or reevaluated when hasIcc shows the SAP
            // already existed for this index; the finally resets setFlag(false) even when
            // management throws.
            if (!syncInProgress) {
                postSyncPending = true;
                setFlag(true);
                if (hasServiceAccessPoint) {
                    serviceAccessPoint.publishInterimEvent();
                } else {
                    serviceAccessPoint.publishStartEvent();
                }
                try {
                    if (!hasIcc) {
                        manageInterface();
                    } else {
                        reevaluateManagement();
                    }
                } finally {
                    setFlag(false);
                }
            } else {
                try {
                    // During sync each request is acknowledged with a NULL decision; the SAP and
                    // PAP are stored only if an attachment row arrived, a SAP exists, nothing was
                    // stored yet this cycle and the context was not router aware on entry.
                    driver.sendDecision(this, false, null, null, true, false);
                    if (syncedEntryAdded && serviceAccessPoint != null &&
                            !papCreated && !isActive) {
                        if (traceLog.isActive()) {
                            traceLog.println(
                                    "Creating and storing synched SAP and pot PAP " +
                                    " for interface with handle " + handle);
                        }
                        driver.addSAP(serviceAccessPoint);
                        driver.updatePAP(new SapLciBinding(
                                serviceAccessPoint,
                                new InterfaceUserState(
                                        serviceAccessPoint.getICC(),
                                                this)));
                        postSyncPending = false;
                        papCreated = true;
                        handlePendingAddresses();
                    }
                } catch (net.jalnero.smgt.sae.router.RouterException re) {
                    // Decision failures are logged and not rethrown: error code 2 goes to the
                    // warning log, 8 to the trace log and any other code to the error log.
                    LogWriter log = null;
                    if (re.getErrorCode() == 2) {
                        log = warnLog;
                    } else if (re.getErrorCode() == 8) {
                        log = traceLog;
                    } else
                        log = errorLog;
                    log
                        .println("Failed to send NULL DEC to acknowledge SYNC REQ due to "
                            + re);
                }
            }

            if (traceLog.isActive()) {
                traceLog.println("Finished handling interface REQ");
            }
        }

        if (processEmpty) {

            // An empty request is accepted only while closing is set and received is still false:
            // it sets received and answers with a NULL decision, so a second empty request, or one
            // before any non-empty request, reaches the exception below.
            if (!received && closing) {
                received = true;

                // empty replication REQ
                try {
                    driver.sendDecision(this, false, null, null, true, false);
                } catch (net.jalnero.smgt.sae.router.RouterException re) {
                    LogWriter log = null;
                    if (re.getErrorCode() == 2)
                        log = warnLog;
                    else if (re.getErrorCode() == 8)
                        log = traceLog;
                    else
                        log = errorLog;
                    log
                        .println("Failed to send NULL DEC to acknowledge replication empty REQ due to "
                            + re);
                }
                return;
            }
            throw new COPSTransportException("No entries in INTF REQ",
                    COPSTransportException.MANDATORYCOPSMISSING);
        }
    }

    /**
     * Provisions default objects for the SAP through the owning driver and, when a default
     * provisioning set results, logs a user into the interface and registers the PAP; with none
     * the interface stays unmanaged. RouterExceptions flagged transient are retried up to three
     * times, so at most four attempts run; any other failure, or a fourth transient one, marks the
     * context inconsistent, logs by error code and still registers the SAP.
     */
    void manageInterface() {
        if (traceLog.isActive()) {
            traceLog.println("Starting management processing for interface "
                + "with handle " + handle + " and SAP "
                + serviceAccessPoint);
        }
        AbstractRouterDriver driver = context.getOwner();
        boolean doApply = true;
        int transientFailCount = 0;
        while (doApply) {
            try {
                // addSAP follows provisioning on every pass that gets this far, so the driver
                // holds the SAP whether or not it ends up managed.
                driver.provisionObjects(serviceAccessPoint, null);
                driver.addSAP(serviceAccessPoint);
                if (serviceAccessPoint != null && serviceAccessPoint
                    .getDefaultProvisioningSet() != null) {
                    if (traceLog.isActive()) {
                        traceLog.println("Interface WILL be managed: SAP = "
                            + serviceAccessPoint);
                    }
                    try {
                        setFlag(false);

                        SapLciBinding pap = new SapLciBinding(
                            serviceAccessPoint, new InterfaceUserState(
                                serviceAccessPoint.getICC(), this));
                        // A non-empty PPP login name takes the authenticated path, whose false
                        // result the warning describes as falling back to an unauthenticated
                        // login; an empty name logs in through IntfUserSession.
                        if (serviceAccessPoint.getICC().getPppLoginName()
                            .length() > 0) {
                            if (!new AuthIntfSession(pap).checkPap(pap)) {
                                warnLog
                                    .println("Failed to login authenticated "
                                        + "user "
                                        + serviceAccessPoint.getICC()
                                            .getPppLoginName()
                                        + " for interface "
                                        + serviceAccessPoint.getICC()
                                            .getInterfaceName()
                                        + ", logged unauthenticated user instead");
                            }
                        } else {
                            new IntfUserSession(pap).checkPap(pap);
                        }
                        if (traceLog.isActive()) {
                            traceLog.println("Adding PAP to driver: " + pap);
                        }

                        // Only reached when the login check did not throw; a SessionException
                        // skips addPAP, but handlePendingAddresses below still runs.
                        driver.addPAP(pap);
                    } catch (SessionException e) {
                        String loginName = serviceAccessPoint.getICC()
                            .getPppLoginName();
                        if (loginName.length() > 0) {
                            errorLog.println("Failed to login authenticated"
                                + " user for interface "
                                + serviceAccessPoint.getICC()
                                    .getInterfaceName()
                                + " with login name " + loginName + " due to "
                                + e);
                        } else {
                            // Unauthenticated login failures are traced unless caused by a
                            // UserSessionException, which is raised to a warning; authenticated
                            // failures go to the error log.
                            LogWriter level = traceLog;
                            if (e.getCause() != null &&
                                    e.getCause() instanceof UserSessionException) {
                                level = warnLog;
                            }
                            if (level.isActive())
                                level.println("Failed to login a user for interface "
                                    + serviceAccessPoint.getICC()
                                        .getInterfaceName()
                                    + " due to " + e);
                        }
                    }
                    handlePendingAddresses();
                } else {
                    if (traceLog.isActive()) {
                        traceLog
                            .println("Interface will NOT be managed: SAP = "
                                + serviceAccessPoint);
                    }

                    // A NULL decision for an unmanaged interface is only sent while
                    // postSyncPending is set; processRequest sets it before calling here.
                    if (postSyncPending) {
                        driver.sendDecision(this, false, null, null, true,
                            false);
                    } else {
                        if (traceLog.isActive()) {
                            traceLog
                                .println("Skipping NULL DEC: post sync phase");
                        }
                    }
                }
                doApply = false;
            } catch (net.jalnero.smgt.sae.router.RouterException re) {
                // Counting example: three transient failures raise transientFailCount to 1, 2 and
                // 3 and each loops again; a fourth finds the count at 3 and ends the loop as a
                // permanent failure.
                if(re.isTransient() && transientFailCount<3) {
                    transientFailCount++;
                    warnLog.println("Transient Router Exception while " +
                        "attempting to manage interface: " +
                        serviceAccessPoint.getICC().getInterfaceName() +
                        " will retry - attempt number: "+transientFailCount);
                } else {
                    doApply = false;
                    // Permanent failure: code 2 is logged as a warning, codes 8 and 9 as trace and
                    // others as errors, and the SAP is still registered with the driver.
                    markInconsistent();
                    LogWriter level = null;
                    if (re.getErrorCode() == 2)
                        level = warnLog;
                    else if (re.getErrorCode() == 8 || re.getErrorCode() == 9)
                        level = traceLog;
                    else
                        level = errorLog;
                    level
                        .println("Unable to set default provisioning set for interface "
                            + serviceAccessPoint.getICC()
                                .getInterfaceName()
                            + " due to "
                            + re
                            + ": interface will NOT be managed");

                    driver.addSAP(serviceAccessPoint);
                }
            }
        }
        if (traceLog.isActive()) {
            traceLog.println("Finished management processing for interface "
                + "with handle" + handle + " and SAP " + serviceAccessPoint);
        }
    }

    /**
     * Re-runs provisioning for an interface whose SAP already existed, via
     * updateProvisioningObjects with fresh default RouterSettings, then re-logs in every PAP the
     * driver holds for the SAP through the interface-change session types. If no default
     * provisioning set results it returns at once, leaving the PAPs alone and skipping the closing
     * trace. Transient RouterExceptions are retried as in manageInterface, and a permanent one
     * marks the context inconsistent and registers the SAP again.
     */
    void reevaluateManagement() {
        if (traceLog.isActive()) {
            traceLog
                .println("Restarting management processing for interface "
                    + "with handle " + handle + " and SAP "
                    + serviceAccessPoint);
        }
        AbstractRouterDriver driver = context.getOwner();
        boolean doApply = true;
        int transientFailCount = 0;
        while (doApply) {
            try {
                driver.updateProvisioningObjects(serviceAccessPoint,
                        new RouterSettings());
                if (serviceAccessPoint
                    .getDefaultProvisioningSet() != null) {
                    // Trimmed, so a name of only spaces counts as empty and takes the
                    // InterfaceChangeLogin path; it is read once and used for every PAP.
                    String oldLoginName = serviceAccessPoint.getICC()
                        .getPppLoginName().trim();
                    List list = driver
                        .getPAPsForSAP((ServiceActivationPoint)serviceAccessPoint);
                    // Not reset in this method; processRequest's finally restores setFlag(false)
                    // after this returns or throws.
                    setFlag(true);
                    for (Iterator it = list.iterator(); it.hasNext();) {
                        SapLciBinding pap = (SapLciBinding)it.next();

                        if (traceLog.isActive()) {
                            traceLog
                                .println("Reevaluating PAP from driver: "
                                    + pap);
                        }
                        try {
                            if (oldLoginName.length() > 0) {
                                if (!new InterfaceChangeAuthenticator(
                                    pap).checkPap(pap)) {
                                    warnLog
                                        .println("Failed to relogin "
                                            + "authenticated "
                                            + "user "
                                            + oldLoginName
                                            + " for interface "
                                            + serviceAccessPoint
                                                .getICC()
                                                .getInterfaceName()
                                            + ", logged unauthenticated user "
                                            + "instead");
                                }
                            } else {
                                new InterfaceChangeLogin(pap).checkPap(pap);
                            }
                        } catch (SessionException e) {
                            // A failed relogin is logged and the loop moves on, so one failing
                            // user does not stop the others being re-evaluated.
                            String loginName = serviceAccessPoint.getICC()
                                .getPppLoginName();
                            if (loginName.length() > 0) {
                                errorLog.println("Failed to relogin "
                                    + "authenticated user for "
                                    + "interface "
                                    + serviceAccessPoint.getICC()
                                        .getInterfaceName()
                                    + " with login name " + loginName
                                    + " due to " + e);
                            } else {

                                LogWriter level = traceLog;
                                if (e.getCause() != null &&
                                    e.getCause() instanceof UserSessionException) {
                                    level = warnLog;
                                }
                                if (level.isActive())
                                    level.println("Failed to login a user for interface "
                                        + serviceAccessPoint.getICC()
                                            .getInterfaceName()
                                        + " due to " + e);
                            }
                        }
                    }
                    doApply = false;
                } else {
                    return;
                }
            } catch (net.jalnero.smgt.sae.router.RouterException re) {
                if(re.isTransient() && transientFailCount<3) {
                    transientFailCount++;
                    warnLog.println("Transient Router Exception while " +
                       "attempting to manage interface: " +
                       serviceAccessPoint.getICC().getInterfaceName() +
                       " will retry - attempt number: "+transientFailCount);
                } else {
                    doApply = false;
                    markInconsistent();
                    LogWriter level = null;
                    if (re.getErrorCode() == 2) {
                        level = warnLog;
                    } else if (re.getErrorCode() == 8 || re.getErrorCode() == 9) {
                        level = traceLog;
                    } else {
                        level = errorLog;
                    }
                    level
                        .println("Unable to set default provisioning set for interface "
                            + serviceAccessPoint.getICC()
                                .getInterfaceName()
                            + " due to "
                            + re
                            + ": interface will NOT be managed");

                    driver.addSAP(serviceAccessPoint);
                }
            }
        }
        if (traceLog.isActive()) {
            traceLog
                .println("Finished management reprocessing for interface "
                    + "with handle" + handle + " and SAP "
                    + serviceAccessPoint);
        }
    }

    /**
     * Handles a DRQ for the interface: refused with AssertionError during sync, it first marks the
     * context deleted so canRelease holds even on the early returns. A context without a SAP, or
     * an invalid one, stops there; otherwise a stop event is published, an unmanaged interface
     * only has its SAP removed, and a managed one is unmanaged first.
     */
    public void processError(JunoseJob job) {
        if (syncInProgress) {
            throw new AssertionError(
                "Received a DRQ during sync for interface with handle "
                    + handle);
        }
        contextDeleted = true;
        if (serviceAccessPoint == null || contextInvalid) {
            if (traceLog.isActive()) {
                traceLog.println("Removing invalid context");
            }
            return;
        }
        if (traceLog.isActive()) {
            traceLog.println("Received DRQ for interface "
                + serviceAccessPoint);
        }

        serviceAccessPoint.publishStopEvent();
        // The default-set check holds the SAP's monitor; unmanageInterface and the final removeSAP
        // run after it is released.
        synchronized (serviceAccessPoint) {
            // if no default object set, the interface was not managed
            if (serviceAccessPoint
                .getDefaultProvisioningSet() == null) {
                if (traceLog.isActive()) {
                    traceLog
                        .println("Removing SAP for unmanaged interface "
                            + serviceAccessPoint.getICC()
                                .getInterfaceName());
                }
                context.getOwner().removeSAP(
                    serviceAccessPoint);

                if (traceLog.isActive()) {
                    traceLog.println("Handled DRQ for interface "
                        + serviceAccessPoint);
                }
                return;
            }
        }
        unmanageInterface();
        context.getOwner().removeSAP(serviceAccessPoint);
        if (traceLog.isActive()) {
            traceLog.println("Handled DRQ for interface "
                + serviceAccessPoint);
        }
    }

    /**
     * Ends the synchronization started by handleStart, which must be running and not yet finished;
     * it drops the policy-list PRID set and both retrievers, so findEntry cannot resolve
     * references afterwards.
     */
    public void handleStop() {
        if (!syncInProgress) {
            throw new IllegalStateException("Synchronization not in progress");
        }
        if (syncCompleted) {
            throw new IllegalStateException(
                "Cannot finish synchronization state more than once");
        }

        syncInProgress = false;
        syncCompleted = true;

        policyListPrids = null;
        referenceRetriever = null;
        policyListRetriever = null;

        if (traceLog.isActive()) {
            traceLog.println("Finishing synchronization");
        }
    }

    /**
     * Begins synchronization once per cycle: it fails if sync is running or already completed,
     * then creates the two retrievers and an insertion-ordered PRID set for findEntry to fill.
     */
    public void handleStart() {
        if (syncInProgress) {
            throw new IllegalStateException(
                "Synchronization already in progress");
        }
        if (syncCompleted) {
            throw new IllegalStateException(
                "Cannot enter synchronization state more than once");
        }

        syncInProgress = true;
        policyListRetriever = new PolicyListRetriever();
        referenceRetriever = new ReferenceRetriever();
        policyListPrids = new LinkedHashSet(5);
    }

    /**
     * Runs the post-sync phase after handleStop. Without a SAP, or with an invalid context, it
     * asks the router to remove the request state; otherwise it removes every synced row nobody
     * claimed and then manages the interface afresh, or sends the removal decision if clean-up
     * failed with an error other than code 2.
     */
    public void handleRefresh() {
        if (syncInProgress) {
            throw new IllegalStateException(
                "Synchronization still in progress");
        }
        if (!syncCompleted) {
            throw new IllegalStateException(
                "Synchronization was never initiated");
        }

        if (serviceAccessPoint == null || contextInvalid) {
            errorLog
                .println("SAP is null or content is invalid INTF CTX "
                    + "in post synchronization phase");
            // If the removal decision cannot be sent, the context is removed from the context
            // manager directly.
            try {
                context.getOwner().sendDecision(this, true, null, null,
                    false, false);
            } catch (net.jalnero.smgt.sae.router.RouterException re) {
                LogWriter level = traceLog;
                if (re.getErrorCode() != 8 &&
                        re.getErrorCode() != 9) {
                    level = warnLog;
                }
                level
                    .println("Failed to send request state remove "
                        + "DEC for context " + this
                        + ": removing context anyway", re);
                context.removeContext(clientType, handle);
            }
            referenceRetriever = null;
            policyListRetriever = null;
            postSyncPending = true;
            return;
        }

        // A SAP reaching this point must not be managed yet; default objects are provisioned by
        // manageInterface below.
        if (serviceAccessPoint.getDefaultProvisioningSet() != null) {
            throw new AssertionError(
                "SAP has default objects in post "
                    + "synchronization phase");
        }

        if (traceLog.isActive()) {
            traceLog.println("Starting post-sync processing for interface "
                + "with handle " + handle);
        }
        boolean removeConfig = true;
        boolean failure = false;
        // Clean-up runs only when an attachment table has rows; reference rows are then removed
        // too, but a context with reference rows and no attachments keeps them.
        if (!qosAttachments.hasNoAtoms() || !policyAttachments.hasNoAtoms()
            || !httpRedirectAttachments.hasNoAtoms()) {
            if (traceLog.isActive()) {
                traceLog.println("Cleaning up unreferenced attachments");
            }
            try {
                // One transaction covers all four tables, committed together by finishTransaction.
                Transaction t = getStateMachine().beginTransaction();
                t.setTarget(this);
                Iterator it = qosAttachments.atomIterator();
                while (it.hasNext()) {
                    Atom a = (Atom)it.next();
                    // Each atom must be unclaimed by now: findEntry raises the count and
                    // removeEntry lowers it, so a row still claimed after sync trips this
                    // assertion instead of being removed.
                    if (a.getRefCount() != 0) {
                        throw new AssertionError(
                            "Reference count of QoS attachment"
                                + " non-zero during post-sync phase");
                    }
                    if (!a.write(t, (byte) 3)) {
                        throw new AssertionError(
                            "Atom has previous writer");
                    }
                }
                it = policyAttachments.atomIterator();
                while (it.hasNext()) {
                    Atom a = (Atom)it.next();
                    if (a.getRefCount() != 0) {
                        throw new AssertionError(
                            "Reference count of PL attachment"
                                + " non-zero during post-sync phase");
                    }
                    if (!a.write(t, (byte) 3)) {
                        throw new AssertionError(
                            "Atom has previous writer");
                    }
                }
                it = httpRedirectAttachments.atomIterator();
                while (it.hasNext()) {
                    Atom a = (Atom)it.next();
                    if (a.getRefCount() != 0) {
                        throw new AssertionError(
                            "Reference count of HttpRedirect attachment"
                            + " non-zero during post-sync phase");
                    }
                    if (!a.write(t, (byte) 3)) {
                        throw new AssertionError(
                            "Atom has previous writer");
                    }
                }
                it = referenceEntries.atomIterator();
                while (it.hasNext()) {
                    Atom a = (Atom)it.next();
                    if (a.getRefCount() != 0) {
                        throw new AssertionError(
                            "Reference count of reference entry"
                                + " non-zero during post-sync phase");
                    }
                    if (!a.write(t, (byte) 3)) {
                        throw new AssertionError(
                            "Atom has previous writer");
                    }
                }
                getStateMachine().finishTransaction(t);
                if (traceLog.isActive()) {
                    traceLog.println("Clean-up finished");
                }
                // After commit, each table left empty is replaced with a new one built the way the
                // constructor builds it.
                if (policyAttachments.hasNoAtoms()) {
                    policyAttachments = new AtomTable(
                    JunoseIpPolicyAttachmentEntry.oid, true);
                    policyAttachments.setFixedIds();
                }
                if (qosAttachments.hasNoAtoms()) {
                    qosAttachments = new AtomTable(
                    JunoseIpQosAttachmentEntry.oid, true);
                    qosAttachments.setFixedIds();
                }
                if (httpRedirectAttachments.hasNoAtoms()) {
                    httpRedirectAttachments = new AtomTable(
                    JunoseIpHttpRedirectAttachmentEntry.oid, true);
                    httpRedirectAttachments.setFixedIds();
                }
                if (referenceEntries.hasNoAtoms()) {
                    referenceEntries = new AtomTable(
                    FrwkReferenceEntry.oid, true);
                    referenceEntries.setFixedIds();
                }
            } catch (InterruptedException re) {
                // An interrupted transaction start, or a RouterException below, clears
                // removeConfig, which turns the later management into a removal decision.
                removeConfig = false;
                if (traceLog.isActive()) {
                    traceLog.println("Failed to start remove transaction");
                }
            } catch (net.jalnero.smgt.sae.router.RouterException re) {
                removeConfig = false;
                LogWriter level = null;
                // Codes 8 and 9 are traced and others logged as errors; only code 2 also sets
                // failure, which skips both management and the removal decision.
                if (re.getErrorCode() == 8 || re.getErrorCode() == 9) {
                    level = traceLog;
                } else if (re.getErrorCode() == 2) {
                    level = warnLog;
                    failure = true;
                } else {
                    level = errorLog;
                }
                level
                    .println("Failed to remove unreferenced attachments "
                        + "for SAP " + serviceAccessPoint
                        + " due to " + re);
            }
        }

        if (!failure) {
            if (removeConfig) {
                manageInterface();
            } else {
                if (traceLog.isActive()) {
                    traceLog.println("Sending REMOVE DEC for ctx : "
                        + this);
                }
                try {
                    context.getOwner().sendDecision(this, true, null, null,
                        false, false);
                } catch (net.jalnero.smgt.sae.router.RouterException re) {
                    warnLog
                        .println(
                            "Failed to send request state remove DEC for context "
                                + this, re);
                }
            }
        }
        // Set on every path past the first check, after management or the removal decision, and
        // before the retrievers are dropped.
        postSyncPending = true;

        referenceRetriever = null;
        policyListRetriever = null;
        if (traceLog.isActive()) {
            traceLog.println("Finished post-sync processing for interface "
                + "with handle " + handle);
        }
    }

    /**
     * Reports whether post-sync work may continue: with postSyncPending already set it returns
     * true; otherwise it returns false if the SAP has no default provisioning set or the context
     * is invalid, and in any other case sets the flag and returns true.
     */
    public boolean canProceed() {
        if (!postSyncPending) {
	    if (serviceAccessPoint.getDefaultProvisioningSet() == null
	    	|| contextInvalid) {
	        return false;
	    }
	    postSyncPending = true;
        }
	return postSyncPending;
    }

    /**
     * Linear scan comparing each policy attachment's side with side; returns the first match or
     * null.
     */
    private final Atom findPolicyAttachment(
        JunoseIpAttachmentPoint side) {
        Iterator it = policyAttachments.atomIterator();
        while (it.hasNext()) {
            Atom a = (Atom)it.next();
            if (((JunoseIpPolicyAttachmentEntry)a.getEntry()).junoseIpPolicyAttachmentSide
                .equals(side)) {
                return a;
            }
        }
        return null;
    }

    // only the first HTTP redirect attachment is compared
    private final Atom findHttpRedirectAttachment(
            JunoseIpHttpRedirectAttachmentEntry entry) {
        Iterator it = httpRedirectAttachments.atomIterator();
        if (it.hasNext()) {
            Atom a = (Atom)it.next();
	    if (entry.equals((JunoseIpHttpRedirectAttachmentEntry)a.getEntry())) {
                return a;
            }
        }
        return null;
    }

    /**
     * Copies the side value into the entry's instance id, which is how policy attachments are
     * keyed by side.
     */
    private final static void assignPolicySideId(
        JunoseIpPolicyAttachmentEntry entry) {
        entry.getInstanceId().setValue(
            entry.junoseIpPolicyAttachmentSide.getValue());
    }

    /**
     * Returns the first atom the QoS table's iterator yields, or null for an empty table;
     * attachEntry treats it as the interface's single QoS attachment.
     */
    public Atom firstQosAttachment() {
        Iterator it = qosAttachments.atomIterator();
        if (it.hasNext()) {
            return (Atom)it.next();
        }
        return null;
    }

    public Atom findReference(Prid retPrid) {
        return referenceEntries.findAtomByPrid(retPrid);
    }

    /**
     * Same as firstQosAttachment, for the HTTP-redirect table.
     */
    public Atom firstHttpRedirectAttachment() {
        Iterator it = httpRedirectAttachments.atomIterator();
        if (it.hasNext()) {
            return (Atom)it.next();
        }
        return null;
    }

    /**
     * Looks up an attachment row for a sync-time PRID and claims it: the PRID string's prefix
     * picks the table, the entry is rebuilt with referenceRetriever so its reference and the
     * policy list behind it are resolved, and the atom's reference count is raised. It needs an
     * active sync, returns null for an invalid context or a PRID with no row, and throws
     * IllegalArgumentException for a PRID outside the three attachment tables.
     */
    public BaseEntry findEntry(Prid prid) {
        if (!syncInProgress) {
            throw new IllegalStateException("Synchronization not in progress");
        }
        if (contextInvalid) {
            return null;
        }
        BaseEntry entry;
        Atom atom;
        boolean policyList = false;
        try {
            // The PRID string is matched against each table's name as a prefix, in policy, QoS,
            // HTTP-redirect order; only a policy match sets policyList for the failure handling
            // below.
            if (prid.getStringValue().startsWith(policyAttachments.name)) {
                atom = policyAttachments.findAtomByPrid(prid);
                policyList = true;
            } else if (prid.getStringValue().startsWith(qosAttachments.name)) {
                atom = qosAttachments.findAtomByPrid(prid);
            } else if (prid.getStringValue()
                .startsWith(httpRedirectAttachments.name)) {
                atom = httpRedirectAttachments.findAtomByPrid(prid);
            } else {
                throw new IllegalArgumentException(
                    "Cannot retrieve non-attachment PRIs: PRID = " + prid);
            }
            if (atom == null) {
                return null;
            }
            entry = atom.getEntry();

            // rebuild calls back into ReferenceRetriever, which sets PolicyListRetriever's target
            // context before resolving the policy list; both retrievers only exist during sync.
            entry.rebuild(referenceRetriever);

            // Raised only after rebuild succeeded; removeEntry lowers it again, and cleanupPri and
            // handleRefresh require it to be back at zero.
            atom.incrementRefCount();
            return entry;
        } catch (UnknownPridException upe) {
            errorLog.println("Unable to retrieve PRI due to " + upe);
            // A failure while resolving a policy-list attachment invalidates the whole context;
            // for any failure, every policy-list PRID collected so far is removed from the context
            // PolicyListRetriever last pointed at.
            if (policyList) {
                contextInvalid = true;
            }
            Iterator it = policyListPrids.iterator();
            while (it.hasNext()) {
                Prid nextPrid = (Prid)it.next();
                if (traceLog.isActive()) {
                    traceLog.println("Invalidating retrieved PRID "
                        + nextPrid);
                }
                policyListRetriever.context.removeEntry(nextPrid);
            }
        }

        return null;
    }

    /**
     * Releases a claim made by findEntry during sync: it searches the policy, QoS and
     * HTTP-redirect tables in that order and, only if the PRID equals the atom's provisioned id,
     * lowers the counts of the atom and of its reference row. A PRID with no row returns silently;
     * a PRID outside the attachment tables throws.
     */
    public void removeEntry(Prid prid) {
        if (!syncInProgress) {
            throw new IllegalStateException("Synchronization not in progress");
        }
        if (!prid.getStringValue().startsWith(policyAttachments.name)
            && !prid.getStringValue().startsWith(qosAttachments.name)
            && !prid.getStringValue()
                .startsWith(httpRedirectAttachments.name)) {
            throw new IllegalArgumentException(
                "Cannot invalidate non-attachment PRIs: PRID = " + prid);
        }

        Atom atom = policyAttachments.findAtomByPrid(prid);
        if (atom == null) {
            atom = qosAttachments.findAtomByPrid(prid);
            if (atom == null) {
                atom = httpRedirectAttachments.findAtomByPrid(prid);
                if (atom == null) {
                    return;
                }
            }
        }

        // the atom must have the same PRID as this context has provisioned
        if (prid.equals(atom.getJunoseId().asPrid())) {
            atom.decrementRefCount();

            Atom referenceAtom
            = findReferenceFor(atom.getEntry());
            if (referenceAtom != null) {
                referenceAtom.decrementRefCount();
            }
        }
    }

    /**
     * Finds the reference row paired with an attachment: policy and QoS attachments by the PRID in
     * their reference field, HTTP-redirect attachments by their PRID field used as an instance;
     * any other entry type yields null.
     */
    private final Atom findReferenceFor(BaseEntry entry) {
        Atom referenceAtom = null;
        if (entry instanceof JunoseIpPolicyAttachmentEntry) {
            JunoseIpPolicyAttachmentEntry attachmentEntry
            = (JunoseIpPolicyAttachmentEntry)entry;
            referenceAtom = referenceEntries
                .findAtomByPrid(attachmentEntry.junoseIpPolicyAttachmentListId);
        } else if (entry instanceof JunoseIpQosAttachmentEntry) {
            JunoseIpQosAttachmentEntry attachmentEntry
            = (JunoseIpQosAttachmentEntry)entry;
            referenceAtom = referenceEntries
                .findAtomByPrid(attachmentEntry.junoseIpQosAttachmentProfileId);
        } else if (entry instanceof JunoseIpHttpRedirectAttachmentEntry) {
            JunoseIpHttpRedirectAttachmentEntry attachmentEntry
            = (JunoseIpHttpRedirectAttachmentEntry)entry;
            referenceAtom = referenceEntries
                .findAtomByInstance(attachmentEntry
	                        .junoseIpHttpRedirectAttachmentPrid);
        }
        return referenceAtom;
    }

    /**
     * Removes an unclaimed attachment and its reference row in the caller's transaction during
     * sync, with the same table search and PRID check as removeEntry; both atoms must have a zero
     * reference count, and a write refused because of another writer throws AssertionError.
     */
    public void cleanupPri(Prid prid, Transaction transaction) {
        if (!syncInProgress) {
            throw new IllegalStateException("Synchronization not in progress");
        }
        if (!prid.getStringValue().startsWith(policyAttachments.name)
            && !prid.getStringValue().startsWith(qosAttachments.name)
            && !prid.getStringValue()
                .startsWith(httpRedirectAttachments.name)) {
            throw new IllegalArgumentException(
                "Cannot invalidate non-attachment PRIs: PRID = " + prid);
        }

        Atom atom = policyAttachments.findAtomByPrid(prid);
        if (atom == null) {
            atom = qosAttachments.findAtomByPrid(prid);
            if (atom == null) {
                atom = httpRedirectAttachments.findAtomByPrid(prid);
                if (atom == null) {
                    return;
                }
            }
        }

        // the atom must have the same PRID as this context has provisioned
        if (prid.equals(atom.getJunoseId().asPrid())) {
            if (atom.getRefCount() != 0) {
                throw new AssertionError(
                    "Reference count of attachment non-zero during cleanup: "
                        + atom);
            }
            if (!atom.write(transaction, (byte) 3)) {
                throw new AssertionError("Failed to remove; atom has active "
                    + "writer: " + atom);
            }

            Atom referenceAtom
            = findReferenceFor(atom.getEntry());
            if (referenceAtom != null) {
                if (referenceAtom.getRefCount() != 0) {
                    throw new AssertionError(
                        "Reference count of reference entry non-zero during cleanup: "
                            + referenceAtom);
                }
                if (!referenceAtom.write(transaction, (byte) 3)) {
                    throw new AssertionError(
                        "Failed to remove; atom has active "
                            + "writer: " + referenceAtom);
                }
            }
        }
    }

    /**
     * Logs out and removes every PAP the driver holds for this SAP, then removes the SAP's default
     * objects; a RouterException from that removal is logged by error code and not rethrown, so
     * processError still removes the SAP afterwards.
     */
    void unmanageInterface() {
        if (traceLog.isActive()) {
            traceLog.println("Starting unmanagement processing for "
                + "interface with handle " + handle + " and SAP "
                + serviceAccessPoint);
        }
        JunoseRouterDriver driver = (JunoseRouterDriver)context
            .getOwner();
        List paps = driver.getPAPsForSAP((ServiceActivationPoint)serviceAccessPoint);

        if (!paps.isEmpty()) {
            for (Iterator it = paps.iterator(); it.hasNext();) {
                SapLciBinding pap = (SapLciBinding)it.next();
                if (traceLog.isActive()) {
                    traceLog.println("Logging out user for PAP " + pap);
                }
                // Each session is stopped before its PAP is removed from the driver.
                new PapLogoutRequest(pap).stopSession();
                if (traceLog.isActive()) {
                    traceLog.println("Removing PAP from driver: " + pap);
                }
                driver.removePAP(pap);
            }
            if (traceLog.isActive()) {
                traceLog.println("Logged out all users on interface "
                    + serviceAccessPoint.getICC().getInterfaceName());
            }
        } else {
            if (traceLog.isActive()) {
                traceLog.println("No users to logout");
            }
        }
        try {
            driver.removeDefaultObjects(serviceAccessPoint, null);
            if (traceLog.isActive()) {
                traceLog
                    .println("Removed default objects for interface "
                        + serviceAccessPoint.getICC().getInterfaceName());
            }
        } catch (net.jalnero.smgt.sae.router.RouterException re) {
            LogWriter level = null;
            if (re.getErrorCode() == 2) {
                level = warnLog;
            } else if (re.getErrorCode() == 8 || re.getErrorCode() == 9) {
                level = traceLog;
            } else {
                level = errorLog;
            }

            level
                .println("Failed to remove default objects for "
                    + "interface "
                    + serviceAccessPoint.getICC().getInterfaceName()
                    + " due to "
                    + re);
        }
        if (traceLog.isActive()) {
            traceLog.println("Finished unmanagement processing for "
                + "interface with handle" + handle + " and SAP "
                + serviceAccessPoint);
        }
    }

    /**
     * Reprocesses the address contexts pending for this interface's index.
     */
    private final void handlePendingAddresses() {
        ExpiringEntryMap pendingWork = context.getOwner()
                .getPendingWork();
        AddressContext pendingAddresses = null;
        // The pending-work map stays locked for the whole loop, including each reprocessing call,
        // and entries keyed by this interface's index are removed until none is left.
        synchronized(pendingWork) {
          while (true) {
            pendingAddresses = (AddressContext)pendingWork
                .remove(serviceAccessPoint.getICC().getIfIndex());
            if (pendingAddresses == null) {
                break;
            }

            // Outside sync the SAP's IP interface is updated before each pending address is
            // reprocessed; during sync the address is reprocessed without that step.
            if (!syncInProgress) {
                if (traceLog.isActive()) {
                    traceLog
                        .println("Found pending address context for "
                            + "interface index "
                            + serviceAccessPoint.getICC().getIfIndex()
                            + " and name "
                            + serviceAccessPoint.getICC()
                                .getInterfaceName()
                            + ": marking as DSI and handling pending address");
                }
                serviceAccessPoint.updateIpInterface();
            }
            pendingAddresses.reprocessAddressRequest();
        }
      }
    }

    /**
     * Accepts unsolicited reports only during sync on a router-aware context, throwing
     * IllegalStateException otherwise. Report type 1, which the exception calls SUCCESS, is
     * rejected; a type 2 report with error code 4, which the warning calls a timeout, marks the
     * context inconsistent, while any other error code clears dirtyPriSeen; other report types are
     * ignored.
     */
    public void processResponse(JunoseJob job) {
        if (syncInProgress && isRouterAware()) {
            UnsolicitedMessage msg = (UnsolicitedMessage)job;

            if (traceLog.isActive()) {
                traceLog.println("Handling sync RPT on interface context");
            }

            switch (msg.getReport().getReportType()) {
            case 1:
                throw new IllegalArgumentException(
                    "Received unsolicited SUCCESS RPT on interface context");
            case 2:
                if (msg.getError().getErrorCode() == 4) {
                    warnLog
                        .println("Timeout occurred in active driver: "
                            + msg.getError()
                            + ": marking context as inconsistent");
                    markInconsistent();
                } else {
                    dirtyPriSeen = false;
                }
                break;
            default:
                break;
            }
        } else {
            throw new IllegalStateException(
                "Unsolicited report messages are not allowed for "
                    + " interface contexts in normal operation: " + job);
        }
    }

    /**
     * A context may be released once it has been marked deleted by processError or markDeleted.
     */
    public final boolean canRelease() {
        return contextDeleted;
    }

    public final boolean isContextInvalid() {
        return contextInvalid;
    }

    public void markDeleted() {
        contextDeleted = true;
    }

    /**
     * Builds one provisioning id per reference row, in the reference table's iteration order, from
     * the row's reference instance; HTTP-redirect attachments have no reference row and are not
     * listed.
     */
    public List listProvisionedIds() {
        List ids = new ArrayList(5);
        Iterator it = referenceEntries.atomIterator();
        while (it.hasNext()) {
            Atom curr = (Atom)it.next();
            FrwkReferenceEntry entry = (FrwkReferenceEntry)curr.getEntry();
            ids.add(JunosEProvisioningId
                .createJunosEProvisioningId(entry.frwkReferenceInstance));
        }
        return ids;
    }

    /**
     * Ends the sync cycle with the same checks as handleStop.
     */
    public void onSyncEnd() {
        handleStop();
    }

    /**
     * Starts a new sync cycle: clearing syncCompleted lets handleStart run again after an earlier
     * cycle, while a cycle still running is refused.
     */
    public void onSyncStart() {
        if (syncInProgress) {
            throw new IllegalStateException(
                "Synchronization already in progress");
        }
        syncCompleted = false;
        handleStart();
    }

    /**
     * Concludes a sync update: a context that saw a dirty PRI, or has not yet had the second
     * request that sets received, is marked inconsistent; otherwise the SAP is registered, its PAP
     * stored, postSyncPending cleared and pending addresses reprocessed, without the papCreated
     * check processRequest uses.
     */
    public void onUpdate() {
        if (!syncInProgress) {
            throw new IllegalStateException("Synchronization not in progress");
        }
        if (dirtyPriSeen || !received) {
            if (traceLog.isActive()) {
                traceLog.println("Marking dirty interface context " + this
                    + " with SAP " + serviceAccessPoint + " inconsistent");
            }
            markInconsistent();
        } else {
            if (traceLog.isActive()) {
                traceLog.println("Creating and storing synched SAP and pot PAP " +
                    " for interface with handle " + handle);
            }
            AbstractRouterDriver driver = context.getOwner();
            driver.addSAP(serviceAccessPoint);
            driver.updatePAP(new SapLciBinding(serviceAccessPoint,
                    new InterfaceUserState(serviceAccessPoint.getICC(), this)));
            postSyncPending = false;
            papCreated = true;
            handlePendingAddresses();
        }
    }

    /**
     * Sends this context's state to the replicator as one list: a clone of the interface entry
     * first, then the policy, QoS, HTTP-redirect and reference rows in that order; it needs a SAP.
     */
    public void replicateTo(Replicator replicator) {
        List list = new LinkedList();

        list
            .add(((JunoseInterfaceContext)serviceAccessPoint.getICC())
                .cloneEntry());
        collectEntries(policyAttachments, list);
        collectEntries(qosAttachments, list);
        collectEntries(httpRedirectAttachments, list);
        collectEntries(referenceEntries, list);

        replicator.replicateEntries(this, list, true);
    }

    /**
     * Clears every sync and lifecycle flag of this class except received, leaving the tables and
     * pendingAccounting as they are.
     */
    private final void resetClosed() {
        contextDeleted = false;
        syncInProgress = false;
        syncCompleted = false;
        postSyncPending = false;
        papCreated = false;
        contextInvalid = false;
        syncedEntryAdded = false;
        dirtyPriSeen = false;
    }

    /**
     * Starts with empty tables for the three attachment kinds and the reference rows, each set to
     * fixed ids, as handleRefresh does when it replaces an empty table.
     */
    InterfaceContext(ClientInfo2 clientType, Handle handle,
        ContextManager context) {
        super(clientType, handle, context);
        resetClosed();
        policyAttachments = new AtomTable(JunoseIpPolicyAttachmentEntry.oid, true);
        qosAttachments = new AtomTable(JunoseIpQosAttachmentEntry.oid, true);
        httpRedirectAttachments
            = new AtomTable(JunoseIpHttpRedirectAttachmentEntry.oid, true);
        referenceEntries = new AtomTable(FrwkReferenceEntry.oid, true);
        policyAttachments.setFixedIds();
        qosAttachments.setFixedIds();
        httpRedirectAttachments.setFixedIds();
        referenceEntries.setFixedIds();
    }

    /**
     * Resolves a reference PRID during findEntry's rebuild: the PRID's last sub-identifier is
     * taken as the reference row's instance id, read by absolute index so the buffer position does
     * not move. For example a PRID whose last element is 7 selects the reference atom with
     * instance 7.
     */
    private class ReferenceRetriever implements EntryRetriever {
        public BaseEntry retrieve(Prid prid) throws UnknownPridException {
            IntBuffer buffer = prid.getBuffer();
            int instance = buffer.get(buffer.limit() - 1);
            Atom atom = referenceEntries
                .findAtomByInstance(new InstanceId(instance));
            if (atom != null) {
                FrwkReferenceEntry entry = (FrwkReferenceEntry)atom.getEntry();

                // context here is the outer class's context manager; it points PolicyListRetriever
                // at the request state named by the reference's client handle, with this context's
                // client type, before the reference entry is rebuilt against it.
                policyListRetriever.context = (StateEntryHolder)context
                    .getContext(clientType, new Handle(
                        entry.frwkReferenceClientHandle.getValue()));
                entry.rebuild(policyListRetriever);

                // The reference row's count rises together with its attachment's, and removeEntry
                // lowers both.
                atom.incrementRefCount();
                return entry;
            }

            // An unknown reference ends findEntry's rebuild; findEntry catches the exception and
            // returns null.
            throw new UnknownPridException("Unknown PRID " + prid);
        }
    }

    /**
     * Resolves policy-list PRIDs in the context ReferenceRetriever last selected; its context
     * field hides the outer context manager of the same name.
     */
    private class PolicyListRetriever implements EntryRetriever {
        private StateEntryHolder context;

        public BaseEntry retrieve(Prid prid) throws UnknownPridException {
            // The lookup is done by the other context's findEntry; a null result becomes an
            // UnknownPridException.
            BaseEntry returnValue = context.findEntry(prid);
            if (returnValue == null) {
                throw new UnknownPridException("Unknown PRID " + prid
                    + " in context " + context);
            }
            // Only PRIDs under the policy-list OID are recorded, and the set keeps each one once,
            // so findEntry can invalidate them if a later lookup fails.
            if (prid.getStringValue().startsWith(JunoseIpPolicyListEntry.oid)) {
                policyListPrids.add(prid);
            }
            return returnValue;
        }
    }
}
