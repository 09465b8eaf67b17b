/*
 * Tracks one router interface, addressed by a primary handle and an optional secondary handle,
 * through a fixed lifecycle: handleStart opens synchronization, processRequest builds the SAP and
 * feeds the reported policy objects into one ingress and one egress ProvisioningTable, handleStop
 * collects the atoms those tables report, and handleRefresh removes those atoms in transactions
 * and then calls manageInterface to install defaults and log a user in. Each phase may run only
 * once per context, and each phase method throws IllegalStateException when called out of this
 * order. processError handles DRQs. The first DRQ only sets draining and caches accounting rules,
 * and a later one, or one on a half-managed interface, logs users out and removes the SAP. The sap
 * field is the lock shared by applyProvisioning and processError, while processRequest,
 * handleRefresh and canProceed lock the context itself.
 */
package net.jalnero.smgt.sae.router.junose;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import net.jalnero.smgt.exception.SMCException;
import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.policy.meta.PolicyRegistryFactory;
import net.jalnero.smgt.policy.po.PlacementDescriptor;
import net.jalnero.smgt.policy.po.ProvisioningSet;
import net.jalnero.smgt.policy.po.xdr.XDRProvisioningObject;
import net.jalnero.smgt.policy.po.xdr.XDRProvisioningSet;
import net.jalnero.smgt.policy.po.xdr.XDRRole;
import net.jalnero.smgt.policy.translate.TranslationRegistry;
import net.jalnero.smgt.sae.accounting.AccountingData2;
import net.jalnero.smgt.sae.cops.Handle;
import net.jalnero.smgt.sae.cops.Reason;
import net.jalnero.smgt.sae.cops.transport.COPSTransportException;
import net.jalnero.smgt.sae.plugin.TrackingPluginEventPublisher;
import net.jalnero.smgt.sae.router.RouterException;
import net.jalnero.smgt.sae.router.SapLciBinding;
import net.jalnero.smgt.sae.router.ServiceActivationPoint;
import net.jalnero.smgt.sae.router.junose.state.AssignmentContext;
import net.jalnero.smgt.sae.router.junose.state.Atom;
import net.jalnero.smgt.sae.router.junose.state.ContextManager;
import net.jalnero.smgt.sae.router.junose.state.FloatingContext;
import net.jalnero.smgt.sae.router.junose.state.FloatingContextBase;
import net.jalnero.smgt.sae.router.junose.state.InterfaceServiceActivationPoint;
import net.jalnero.smgt.sae.router.junose.state.InterfaceUserState;
import net.jalnero.smgt.sae.router.junose.state.JunosEXDRProvisioningId;
import net.jalnero.smgt.sae.router.junose.state.ProvisioningIdGenerator;
import net.jalnero.smgt.sae.router.junose.state.ProvisioningTable;
import net.jalnero.smgt.sae.router.junose.state.Transaction;
import net.jalnero.smgt.sae.router.junose.state.XdrInterfaceContext;
import net.jalnero.smgt.sae.session.AuthIntfSession;
import net.jalnero.smgt.sae.session.IntfUserSession;
import net.jalnero.smgt.sae.session.PapLogoutRequest;
import net.jalnero.smgt.sae.session.SessionException;
import net.jalnero.smgt.sae.user.UserSessionException;
import net.jalnero.smgt.sae.xdr.InterfaceObject;
import net.jalnero.smgt.sae.xdr.PolicyRuleId;
import net.jalnero.smgt.sae.xdr.XDRObject;

/**
 * Flags below are plain fields set by the lifecycle methods; only draining is volatile, because it
 * is also read outside the sap lock.
 */
public class IpInterfaceContext extends FloatingContextBase {
    private static LogWriter debugLog = LogWriter.getLogWriter("XDRIpInterfaceCtx", (byte) 10);
    private static LogWriter warnLog = LogWriter.getLogWriter("XDRIpInterfaceCtx", (byte) 20);
    private static LogWriter errorLog = LogWriter.getLogWriter("XDRIpInterfaceCtx", (byte) 50);

    /**
     * Null until processRequest meets an object with OID 28; most methods check it (and invalid)
     * before use, and it doubles as the monitor for accounting and DRQ handling.
     */
    private InterfaceServiceActivationPoint sap;
    
    /**
     * Set at most once through setSecondaryHandle; REQs flagged isSecondaryOne feed the egress
     * table, and teardown removes the context under both this and the primary handle.
     */
    public Handle secondaryHandle;

    /**
     * Set by the first DRQ and never cleared after construction; once true, canRelease returns
     * true, applyProvisioning stops querying the router, removeRoleObjects skips per-role
     * reassignment, and unmanageInterface removes default objects.
     */
    private volatile boolean draining;

    /**
     * True once a DRQ is handled as final (second DRQ, half-managed interface, or reason code 4),
     * exposed through isRemoving.
     */
    private boolean removing;
    private boolean halfManaged;
    /**
     * syncing is true between handleStart and handleStop; syncFinished makes both transitions
     * one-shot; postSyncDone makes handleRefresh run its work once.
     */
    private boolean syncing;
    private boolean syncFinished;
    private boolean postSyncDone;
    /**
     * Guards processRequest so the synchronized SAP and its PAP are registered at most once.
     */
    private boolean potPapCreated;
    private boolean invalid;
    /**
     * Becomes true when any REQ object matches its prid, which is one precondition for creating
     * the pot PAP.
     */
    private boolean synched;

    /**
     * Roles are bound in the constructor; the atom lists are filled by handleStop and set to null
     * when empty, so a non-null list means handleRefresh has atoms to remove and canProceed must
     * wait.
     */
    private XDRRole ingressRole;
    private XDRRole egressRole;
    private LinkedList ingressAtoms;
    private LinkedList egressAtoms;
    
    /**
     * Exactly one table per direction, created reflectively in the constructor; createProcessor
     * returns these fields rather than building new tables.
     */
    private ProvisioningTable ingressProcessor;
    
    private ProvisioningTable egressProcessor;

    /**
     * Created lazily by processError and keyed by prid name; once non-null, applyProvisioning
     * aggregates from it instead of sending accounting decisions.
     */
    private Map accountingRules;

    /**
     * Process xdr accounting data from the context.
     * @return an AccountingData associated with this context, will be
     * null if there is no accounting data
     * @exception RouterException if the router driver fails to process the
     * this requested
     */
    public AccountingData2 applyProvisioning(ProvisioningSet provisionings)
        throws RouterException {
        // Without a SAP, or with an invalid context, the method falls through to the debug log and
        // returns null.
        if (sap != null && !invalid) {
            XDRProvisioningSet ps = (XDRProvisioningSet)provisionings;
            synchronized (sap) {
                try {
                    // Cached DRQ rules take priority over the draining check, so a draining
                    // interface still reports the accounting it received in its DRQ.
                    if (accountingRules != null) {
                        return AccountingAggregator.aggregateXdrAccounting(accountingRules, ps);
                    }
                } catch (IllegalArgumentException iae) {
                    errorLog.println("Failed to get accounting due to " + iae);
                    return null;
                }
                
                // A draining interface without cached rules sends no accounting decisions and
                // reports nothing.
                if (draining) {
                    return null;
                }

                // Each direction is queried only if the set holds accounting IDs for that role.
                // For example, ingress IDs present and egress IDs null sends only the ingress
                // decision (flag false), and the aggregator then gets (rules, null, ps).
                List ingressAccountingIds = ps.getAccountingIdsforRole(ingressRole);
                List egressAccountingIds = ps.getAccountingIdsforRole(egressRole);
                List ingressRules = null;
                List egressRules = null;
                    
                if (ingressAccountingIds != null) {
                    ingressRules = 
                        ((JunosExXdrRouterDriver)context.getOwner()).sendAccountingDecision(this, false, ingressAccountingIds);
                }
                
                if (egressAccountingIds != null) {
                    egressRules = 
                        ((JunosExXdrRouterDriver)context.getOwner()).sendAccountingDecision(this, true, egressAccountingIds);
                }
                // Null is returned when neither direction produced rules, including when both ID
                // lists were null.
                if (ingressRules == null && egressRules == null) {
                    return null;
                }

                try {
                    return AccountingAggregator.
                        aggregateXdrAccountingFromLists(ingressRules, egressRules, ps);
                
                } catch (IllegalArgumentException iae) {
                    errorLog.println("Failed to get accounting due to " + iae);
                    return null;
                }
            }
        }

        if (debugLog.isActive()) {
            debugLog.println("Accounting not available for invalid context: " + this);
        }
        
        return null;
    }

    /**
     * This context always reports itself inactive.
     */
    public boolean isActive() {
        return false;
    }


    public void handleSwitch(JunoseJob msg) {
        throw new UnsupportedOperationException("Unsolicited accounting not supported: " + msg);
    }

    /**
     * Process a REQ message.
     */
    public synchronized void processRequest(JunoseJob msg) throws COPSTransportException {
        // REQs are accepted only during synchronization or before any SAP exists; any other REQ
        // ends in the UnsupportedOperationException at the bottom.
        if (syncing || this.sap == null) {
            XdrUnsolicitedMessage info = (XdrUnsolicitedMessage)msg;
            JunosExXdrRouterDriver drvr = (JunosExXdrRouterDriver) context.getOwner();
            
            // An empty or absent object list rejects the whole REQ before any state changes.
            if (info.xdrObjects == null || info.xdrObjects.isEmpty()) {
                throw new COPSTransportException("No entries in INTF REQ",
                                                 COPSTransportException.MANDATORYCOPSMISSING);
            }
            
            int count = 0;
            Iterator objectIter = info.xdrObjects.iterator();
            // prids is walked in step with xdrObjects, so it must hold at least as many entries as
            // the object list.
            Iterator pridIter = info.prids.iterator();
            XDRObject obj;
            PolicyRuleId prid;
            while (objectIter.hasNext()) {
                obj = (XDRObject)objectIter.next();
                prid = (PolicyRuleId)pridIter.next();
                
                // OID-28 objects are cast to InterfaceObject and build the SAP only once; later
                // ones are ignored. They never increase count, so a REQ holding only such objects
                // sends no decision.
                if (obj.getOid() == 28) {
                    if (this.sap == null) {
                        this.sap = new InterfaceServiceActivationPoint(
                                                                       new XdrInterfaceContext(
                                                                                               (InterfaceObject)obj,
                                                                                               drvr.getNasIp()),
                                                                       drvr,
                                                                       (TrackingPluginEventPublisher)drvr.getTrackingEventPublisher(),
                                                                       this);
                        
                        if (debugLog.isActive()) {
                            debugLog.println("Created SAP " + this.sap);
                        }
                    }
                    
                    continue;
                }
                // A mismatch between the object OID and the prid's object aborts the REQ with
                // UNABLEPROCESS, but objects earlier in the same REQ have already updated the
                // tables.
                if (obj.getOid() == prid.object ) {
                    synched = true;
                    
                    ++count;
                    
                    // The message's secondary flag picks the table; a matched object with neither
                    // flag is counted but stored nowhere.
                    if (info.isSecondaryZero()) {
                        ingressProcessor.update(ingressRole,
                                                prid,
                                                obj
                                                );
                    } else if (info.isSecondaryOne()) {
                        egressProcessor.update(egressRole,
                                               prid,
                                               obj);
                    }
                } else {
                    throw new COPSTransportException("Unmatched OIDs in INTF REQ",
                                                     COPSTransportException.UNABLEPROCESS);
                }
            }
            
            // Reaching this branch means syncing was false and the SAP was created by this REQ, so
            // management starts at once. postSyncDone is set first, which limits manageInterface
            // to 3 retries and makes handleRefresh a no-op.
            if (!syncing) {
                //
                // it is update REQ which came in 
                // after synchronization has completed;
                postSyncDone = true;
                setFlag(true);
                // With egress enabled the start event is published here; otherwise manageInterface
                // publishes it only when defaults exist.
                if (drvr.egressEnabled) { 
                    sap.publishStartEvent();
                }
                // The finally block restores setFlag(false) even if management throws a runtime
                // exception.
                try {
                    manageInterface();
                } finally {
                    setFlag(false);
                }
            } else {
                try {
                    // A sync REQ carrying at least one policy object is acknowledged with a
                    // decision, which the log below calls a NULL DEC.
                    if (count != 0) {
                        drvr.sendDecision(this,
                                          false,
                                          null,
                                          null,
                                          true,
                                          false);
                    }
                    
                    // The pot PAP needs a matched object, a secondary handle and a SAP, so it may
                    // be created on a later REQ of the same sync; address contexts pending for
                    // this interface index are then drained.
                    if (synched && hasSecondaryHandle() && sap != null && !potPapCreated) {
                        
                        if (debugLog.isActive()) {
                            debugLog.println("Creating and storing synched SAP and pot PAP  for interface with handle " + handle);
                        }
                        
                        drvr.addSAP(sap);
                        drvr.updatePAP(new SapLciBinding(sap,
                                                         new InterfaceUserState(sap
                                                                                .getICC(),
                                                                                this)));
                        potPapCreated = true;
                        
                        handlePendingAddresses();
                    }
                    
                } catch (RouterException re) {
                    
                    LogWriter lw;
                    // Error code 2 is logged as a warning and any other code as an error; the
                    // failure is not rethrown, so the REQ still counts as handled.
                    if (re.getErrorCode() == 2) {
                        lw = warnLog;
                    } else {
                        lw = errorLog;
                    }
                    
                    lw.println("Failed to send NULL DEC to acknowledge SYNC REQ due to " +
                               re);
                } 
            }
            
            if (debugLog.isActive()) {
                debugLog.println("Finished handling interface REQ");
            }
            
        } else {
            throw new UnsupportedOperationException("Update REQs not supported on interfaces");
        }
    }

    /**
     * Provisions the SAP's default objects and registers the SAP; if a default provisioning set
     * results, it publishes the start event (when egress is off), logs a user in, adds the PAP and
     * drains pending addresses. Otherwise it may drop the context.
     */
    void manageInterface() {

        if (debugLog.isActive()) {
            debugLog.println("Starting management processing for interface with handle " + 
                              handle + " and SAP " + sap);
        }

        JunosExXdrRouterDriver drvr = (JunosExXdrRouterDriver)context.getOwner();

        boolean retry = true;
        
        int attempts = 0;
        // attempts counts retries, so with maxAttempts 3 the body runs up to four times: failures
        // at attempts 0, 1 and 2 retry, and the fourth failure, at attempts 3, gives up. Retries
        // follow immediately, with no delay.
        int maxAttempts = (postSyncDone ? 3 : drvr.getMaxClients());
        
        while (retry) {

            try {
		drvr.provisionObjects(sap, null);		
                drvr.addSAP(sap);

                if (sap.getDefaultProvisioningSet() != null) {

                    if (debugLog.isActive()) {
                        debugLog.println("Interface WILL be managed: SAP = " + 
                                          sap);
                    }
                    
                    if (!drvr.egressEnabled) {
                        sap.publishStartEvent();
                    }
                    
                    try {

                        // setFlag(false) runs before the login so it happens even when the
                        // caller's finally would run later.
                        setFlag(false);
                      SapLciBinding binding = new SapLciBinding(
                            sap, new InterfaceUserState(sap.getICC(), this));

                        // A non-empty PPP login name selects an authenticated session; if checkPap
                        // fails, only a warning is written, because the log text says an
                        // unauthenticated user was logged in instead. An empty name uses a plain
                        // interface session, whose result is ignored.
                        if (sap.getICC().getPppLoginName().length() > 0) {
                            AuthIntfSession _aeqSession = 
                                new AuthIntfSession(binding);
                            if (!_aeqSession.checkPap(binding)) {
                                warnLog.println("Failed to login authenticated user " +
                                                sap.getICC().getPppLoginName() + 
                                                " for interface " + 
                                                sap.getICC().getInterfaceName() +
                                                ", logged unauthenticated user instead");
                            }
                        } else {
                            IntfUserSession _intfSession =
                                new IntfUserSession(binding);
                            _intfSession.checkPap(binding);
                        }
            
                        if (debugLog.isActive()) {
                            debugLog.println("Adding PAP to driver: " + binding);
                        }

                        // The PAP is registered only when no SessionException was thrown.
                        drvr.addPAP(binding);
                    } catch(SessionException se) {
                        // For a named user the failure is an error; for an unnamed user it is a
                        // warning only when the cause is a UserSessionException, otherwise a debug
                        // message. Pending addresses are handled either way.
                        String user = sap.getICC().getPppLoginName();
                        if (user.length() > 0) {
                            errorLog.println("Failed to login authenticated user for interface " + 
                                             sap.getICC().getInterfaceName() + " with login name " +
                                             user + " due to " + se);    
                        } else {
                            LogWriter debugOrWarnLog = debugLog;
                            if (se.getCause() != null && 
                                se.getCause() instanceof UserSessionException) {
                                debugOrWarnLog = warnLog;
                            }
                            if (debugOrWarnLog.isActive()) { 
                                debugOrWarnLog.println("Failed to login a user for interface " + 
                                                       sap.getICC().getInterfaceName() + " due to " + se);
                                
                            }
                        }
                    }
                
                    handlePendingAddresses();
                
                } else {

                    if (debugLog.isActive()) {
                        debugLog.println("Interface will NOT be managed: SAP = " + 
                                          sap);
                        
                    }
                    // With no defaults and ingress disabled, the contexts under both handles and
                    // the SAP are dropped; with ingress enabled the unmanaged context stays
                    // registered.
                    if (!drvr.ingressEnabled) {
                        
                        if (debugLog.isActive()) {
                            debugLog.println("Removing context and SAP for unmanaged interface " + sap);
                        }
                        
                        context.removeContext(clientType, handle);
                        context.removeContext(clientType, secondaryHandle);
                        drvr.removeSAP(sap);
                    }
                }
                
                // The loop ends normally only after the whole body has run without a
                // RouterException.
                retry = false;

            } catch (RouterException re) {

		// Only transient errors are retried, and only while attempts is below maxAttempts.
		if (re.isTransient() && 
		    (attempts < maxAttempts)) {
		    attempts += 1;
		    warnLog.println("Transient Router Exception while attempting to manage interface: " +
				    sap.getICC().getInterfaceName() + " will retry - attempt number: " +
				    attempts);
		} else { 
		    LogWriter lw;
		    
		    retry = false;
		    
		    // Error code 2 always tears down both contexts and the SAP. Other codes do so only
		    // when ingress is disabled; otherwise addSAP runs again, since provisionObjects may
		    // have thrown before the SAP was added.
		    if (re.getErrorCode() == 2) {
			lw = warnLog;
			context.removeContext(clientType, handle);
			context.removeContext(clientType, secondaryHandle);
			drvr.removeSAP(sap);
		    } else {
			lw = errorLog;
			if (!drvr.ingressEnabled) {
			    if (debugLog.isActive()) {
				debugLog.println("Removing context and SAP for unmanaged interface " + sap);
			    }
			    context.removeContext(clientType, handle);
			    context.removeContext(clientType, secondaryHandle);
			    drvr.removeSAP(sap);
			} else{
			    drvr.addSAP(sap);
			}
		    }
		    
		    lw.println("Unable to set default provisioning set for interface " + 
			       sap.getICC().getInterfaceName() + " due to " + re + ": interface will NOT be managed");
		}
	    }
        }

        if (debugLog.isActive()) {
            debugLog.println("Finished management processing for interface with handle" + 
                              handle + " and SAP " + sap);
        }
    }

    /**
     * Handles a DRQ on either handle; it is forbidden during sync and is handled in two steps,
     * first marking the context draining and then removing it.
     */
    public void processError(JunoseJob msg) {
        if (syncing) {
            throw new AssertionError("Received a DRQ during sync for interface with handle " + 
                                      handle);
        }

        // Invalid or SAP-less contexts are only marked draining, which lets canRelease succeed.
        if (sap != null && !invalid) {
            if (debugLog.isActive()) {

                // A DRQ on the primary handle is logged as ingress and any other as egress; this
                // only affects logging.
                if (msg.handle.equals(handle)) {
                    debugLog.println("Received ingress DRQ for interface " + 
                                     sap);
                } else {
                    debugLog.println("Received egress DRQ for interface " + 
                                     sap);
                }
                
                if (halfManaged) {
                    debugLog.println("Inteface is half-managed");
                }
            }

            synchronized(sap) {
                Reason reason = msg.getReason();

                // Because draining is set right after, a second DRQ always yields removing. For
                // example, a first DRQ with a reason other than 4 on a fully managed interface
                // gives removing false and returns after caching accounting, and the next DRQ then
                // unmanages.
                removing = (draining || halfManaged || 
                            reason.getReason() == 4);
                
                draining = true;
                
                // Without default objects the interface was never managed: the SAP is removed only
                // on a removing DRQ, and the method returns without caching accounting or logging
                // users out.
                if (sap.getDefaultProvisioningSet() == null) {
                    if (removing) {
                        if (debugLog.isActive()) {
                            debugLog.println("Removing SAP for unmanaged interface " + sap.getICC().getInterfaceName());
                        }
                        context.getOwner().removeSAP(sap);
                        
                        if (debugLog.isActive()) {
                            debugLog.println("Handled DRQ for interface " + sap);
                        }
		    }
                    return; 
                }
        
                XdrUnsolicitedMessage info = (XdrUnsolicitedMessage)msg;
                if (info.xdrObjects != null) {
                
                    // The map is sized from the first DRQ that carries objects; later DRQs add to
                    // it or overwrite entries with the same prid name.
                    if (accountingRules == null) {
                        accountingRules = new HashMap(info.xdrObjects.size());
                    }
                
                    Iterator objectIter = info.xdrObjects.iterator();
                    Iterator pridIter = info.prids.iterator();
                
                    XDRObject obj;
                    PolicyRuleId prid;
                    while (objectIter.hasNext()) {
                        obj = (XDRObject)objectIter.next();
                        prid = (PolicyRuleId)pridIter.next();
                        // Only objects flagged as accounting rules are kept; other objects in the
                        // DRQ are skipped.
                        if (obj.isAccountingRule()) {
                            accountingRules.put(prid.name, obj);
                        }
                    }
                }

                if (!removing) {

                    if (debugLog.isActive()) {
                        debugLog.println("Handled first DRQ for context " + this);
                    }
                    return;
                }
            }

            // These run outside the sap lock; draining is already true, so unmanageInterface also
            // removes the default objects.
            unmanageInterface();
            context.getOwner().removeSAP(sap);
            
            if (debugLog.isActive()) {
                debugLog.println("Handled DRQ for interface " + sap);
            }

        } else {
            if (debugLog.isActive()) {
                debugLog.println("Removing invalid context");
            }
            draining = true;
        }
    }

    /**
     * Ends synchronization once: it is a no-op when not syncing and rejects a second completion.
     */
    public void handleStop() {
        
        if (!syncing) {
            return;
        }
        
        if (syncFinished) {
            throw new IllegalStateException("Cannot finish synchronization state more than once");
        }

        syncing = false;

        syncFinished = true;
        
        if (debugLog.isActive()) {
            debugLog.println("Finishing synchronization");
        }

        // The tables are reset before synchronize collects into fresh lists the atoms each table
        // reports; handleRefresh then removes those atoms.
        ingressProcessor.reset();
        egressProcessor.reset();

        ingressAtoms = new LinkedList();
        egressAtoms = new LinkedList();
        
        if (debugLog.isActive()) {
            debugLog.println("Cleaning up state in the processors");
        }
        
        ingressProcessor.synchronize(ingressAtoms);
        egressProcessor.synchronize(egressAtoms);
        
        // Empty lists become null so handleRefresh and canProceed can test for leftovers with a
        // null check.
        if (ingressAtoms.isEmpty()) {
            ingressAtoms = null;
        }

        if (egressAtoms.isEmpty()) {
            egressAtoms = null;
        }

        if (debugLog.isActive()) {
            debugLog.println("Processors' state clean up finished");
        }
    }

    /**
     * Only the constructor clears syncFinished, so a context can be synchronized only once in its
     * lifetime.
     */
    public void handleStart() {
        if (syncing) {
            throw new IllegalStateException("Synchronization already in progress");
        }
        
        if (syncFinished) {
            throw new IllegalStateException("Cannot enter synchronization state more than once");
        }

        syncing = true;

    }

    /**
     * Post-sync step: it requires a finished sync, runs its work once, removes collected atoms in
     * one transaction (ingress as primary, egress as its secondary), then manages the interface
     * and sends a delete decision on failure.
     */
    public synchronized void handleRefresh() {

        if (syncing) {
            throw new IllegalStateException("Synchronization still in progress");
        }

        if (!syncFinished) {
            throw new IllegalStateException("Synchronization was never initiated");
        }

        if (postSyncDone) {
            if (debugLog.isActive()) {
                debugLog.println("Ignoring second execution of postSyncProcess()");
            }
            return;
        }
        
        if (sap != null && !invalid) {
            if (debugLog.isActive()) {
                debugLog.println("Starting post-sync processing for interface with handle " + 
                                  handle);
            }

            // If the context manager now maps this handle to a different context, this stale one
            // marks itself done without touching the router.
            if (((IpInterfaceContext)context.getContext(this.clientType, this.handle)) != this) {

                if (debugLog.isActive()) {
                    debugLog.println("Skipping post sync job because context has been changed");
                }
                postSyncDone = true;
                return;
            }
            
            Transaction gcTransaction = null;
            Transaction transaction;
            // Ingress atoms open the primary transaction targeting this context. On interrupt,
            // postSyncDone is set only while shutting down, so otherwise a later call can try
            // again.
            if (ingressAtoms != null) {
                try {
                    transaction = getStateMachine().beginTransaction();
                    transaction.setTarget(this);
                    gcTransaction = transaction;
                } catch (InterruptedException e) {
                    if (context.getOwner().isShuttingDown()) {
                        postSyncDone = true;
                    }
                    errorLog.println("Interrupted while waiting to start " +
                                     " GC transaction and router is not shutting down", e);
                    return;
                }

                removeAtoms(ingressAtoms, transaction);

            }

            // Egress atoms join the ingress transaction as a secondary, or open their own primary
            // transaction when there were no ingress atoms; either way the egress transaction gets
            // this context as owned target.
            if (egressAtoms != null) {
                if (gcTransaction != null) {
                    transaction = getStateMachine().beginSecondary(gcTransaction);
                } else {
                    try {
                        transaction = getStateMachine().beginTransaction();
                        gcTransaction = transaction;
                    } catch (InterruptedException e) {
                        if (context.getOwner().isShuttingDown()) {
                            postSyncDone = true;
                        }
                        errorLog.println("Interrupted while waiting to start " +
                                     " GC transaction and router is not shutting down", e);
                        return;
                    }
                }

                transaction.setOwnedTarget(this);
                removeAtoms(egressAtoms, transaction);
            }

            boolean manage = true;
            boolean error = false;

            // Finishing through the last secondary completes the whole chain. Management continues
            // only if both tables report active afterwards; a RouterException skips management and
            // forces the delete decision.
            if (gcTransaction != null) {
                gcTransaction.resume();
                
                try {
                    getStateMachine().finishTransaction(gcTransaction.getLastSecondary());

                    manage = (ingressProcessor.isActive() && 
                              egressProcessor.isActive());
            
                    if (manage && debugLog.isActive()) {
                        debugLog.println("Removed all policies from SAP " + sap);
                    }
                } catch (RouterException re) {
        
                    error = true;
                    
                    manage = false;

                    LogWriter lw;
                    
                    if (re.getErrorCode() == 2) {
                        lw = warnLog;
                    } else {
                        lw = errorLog;
                    }

                    lw.println("Failed to remove garbage objects from PEP due to " + re +
                               ": context = " + this + 
                               ", ingress atoms = " + ingressAtoms +
                               ", egress atoms = " + egressAtoms);
                }
            }
            
            if (manage) {

                // At this point a default provisioning set would break the rule that defaults are
                // installed only by manageInterface, so it is treated as an assertion failure.
                if (sap.getDefaultProvisioningSet() != null) {
                    throw new AssertionError("SAP has default objects in post synchronization phase");
                }

                if (((JunosExXdrRouterDriver)context.getOwner()).egressEnabled) {
                    sap.publishStartEvent();                    
                }
                
                manageInterface();

                // If atoms were removed but manageInterface could not install defaults, the
                // interface is left without policies, so a delete decision is sent.
                if ((gcTransaction != null) && (sap.getDefaultProvisioningSet() == null)) {
                    errorLog.println("Previously managed SAP " + sap +
                                     " had all its policies removed after synchronization: " + 
                                     " interface will block all traffic until it is remanaged");
                    error = true;
                }
            }

            if (error) {
                if (debugLog.isActive()) {
                    debugLog.println("Sending DELETE DEC for ctx : " + this);
                }
                try {
                    // The log calls this a DELETE DEC; a failure to send it is only warned about
                    // and does not stop completion.
                    context.getOwner().sendDecision(this,
                                                    true,
                                                    null,
                                                    null,
                                                    false,
                                                    false);
                } catch (RouterException re) {
                    warnLog.println("Failed to send DELETE DEC for context " + this);                    
                }
            }
            

            // Set even after errors, so a repeated refresh returns at the postSyncDone check.
            postSyncDone = true;
            if (debugLog.isActive()) {
                debugLog.println("Finished post-sync processing for interface with handle " + 
                                  handle);
            }
            
        } else {
            errorLog.println("SAP is null or content is invalid INTF CTX in post synchronization phase");
            postSyncDone = true;
        }
    }

    /**
     * Writes each atom with action 3 into the transaction; a false result means the transaction is
     * already removing that atom, which is logged and skipped while the rest continue.
     */
    private final void removeAtoms(LinkedList atoms, Transaction transaction) {
        boolean isEx = false;
        for (Iterator iter = atoms.iterator(); iter.hasNext();) {
                    
            Atom atom = (Atom)iter.next();
            isEx = atom.write(transaction, (byte) 3);

            if (!isEx) {
                errorLog.println("Transaction already removing rule " + atom + " for context " + this + ": skipping");
            }
        }
    }

    /**
     * Before post-sync work is recorded, it refuses while defaults are absent, the context is
     * invalid or atoms remain; otherwise it sets postSyncDone, which also makes a later
     * handleRefresh return early.
     */
    public synchronized boolean canProceed() {
        
        if (!postSyncDone) {
            if (sap.getDefaultProvisioningSet() == null ||
                invalid || ingressAtoms != null || egressAtoms != null) {
                return false;
            } else {
                postSyncDone = true;
            }
        }

        return postSyncDone;
    }

    /**
     * Logs out and removes every PAP bound to the SAP, then removes default objects and publishes
     * the stop event only when draining; otherwise it warns that defaults stay on the router.
     */
    void unmanageInterface() {

        if (debugLog.isActive()) {
            debugLog.println("Starting unmanagement processing for interface with handle " + 
                             handle + " and SAP " + sap);
        }

        JunosExXdrRouterDriver drvr = (JunosExXdrRouterDriver)context.getOwner();

        List paps = drvr.getPAPsForSAP((ServiceActivationPoint)sap);
        if (paps != null) {
            Iterator iter = paps.iterator();
            SapLciBinding papBinding;
            PapLogoutRequest papLogoutRequest;
            while (iter.hasNext()) {
                papBinding = (SapLciBinding)iter.next();
                if (debugLog.isActive()) {
                    debugLog.println("Logging out user for PAP " + papBinding );
                }

                papLogoutRequest = new PapLogoutRequest(papBinding);
                papLogoutRequest.stopSession();
                
                if (debugLog.isActive()) {
                    debugLog.println("Removing PAP from driver: " + papBinding );
                }

                drvr.removePAP(papBinding);
            }

            if (debugLog.isActive()) {
                debugLog.println("Logged out all users on interface " + 
                                  sap.getICC().getInterfaceName());
            }

        } else {
            if (debugLog.isActive()) {
                debugLog.println("No users to logout");
            }
        }

        if (!draining) {
            warnLog.println("Interface with SAP " + sap + " became unmanaged but default policies remain in the router");
        } else {
            try {
                // A failure here is logged, but the stop event below is still published.
                drvr.removeDefaultObjects(sap, null);
                
                if (debugLog.isActive()) {
                    debugLog.println("Removed default objects for interface " + 
                                      sap.getICC().getInterfaceName());
                }
	} catch (RouterException re) {
            errorLog.println("Failed to remove default objects for interface " + 
                             sap.getICC().getInterfaceName() + " due to " + re);
        }
            
        sap.publishStopEvent();
        }

        if (debugLog.isActive()) {
            debugLog.println("Finished unmanagement processing for interface with handle" + 
                              handle + " and SAP " + sap);
        }
    }

    /**
     * Pending address work is keyed by ifIndex; entries are removed one at a time until none
     * remain, so work added while processing is handled too. Outside sync the SAP is first updated
     * as an IP interface.
     */
    private final void handlePendingAddresses() {

        AddressContext2 ipctx;
        while (true) {
            ipctx = (AddressContext2)context.getOwner().getPendingWork().remove(sap.getICC().getIfIndex());
            if (ipctx != null) {
                if (!syncing) {
                    if (debugLog.isActive()) {
                        debugLog.println("Found pending address context for interface index " +
                                         sap.getICC().getIfIndex() + 
                                         " and name " + sap.getICC().getInterfaceName() + 
                                         ": marking as DSI and handling pending address");
                    }
                    sap.updateIpInterface();
                }
                
                ipctx.processCachedRequest();
            } else {
                break;
            }
        }
    }
    
    /**
     * Not supported in PEP.
     */
    public void processResponse(JunoseJob response) {
        throw new UnsupportedOperationException("Not supporting unsolicited report");
    }

    /**
     * Despite the name, it returns the table bound in the constructor for the role's direction,
     * which is null if no role of that direction was configured.
     */
    protected ProvisioningTable createProcessor(XDRRole role) {

        ProvisioningTable p;
        if(role.isIngress()){
            p=ingressProcessor;
        }else{
            p=egressProcessor;
        }

        return p;        
    }

    protected InterfaceServiceActivationPoint getSap() {
        return sap;
    }

    /**
     * Both factories build an AssignmentContext on this context's transition and state machine;
     * only the final flag differs, true here and false in createContext.
     */
    public AssignmentContext createIngressContext(InterfaceServiceActivationPoint serviceActivationPointImpl) {
        return new AssignmentContext((FloatingContext)getTransition(),
                                     this,
                                     getStateMachine(),
                                     serviceActivationPointImpl,
                                     true);
    }

    public AssignmentContext createContext(InterfaceServiceActivationPoint serviceActivationPointImpl) {
        return new AssignmentContext((FloatingContext)getTransition(),
                                     this,
                                     getStateMachine(),
                                     serviceActivationPointImpl,
                                     false);
    }

    /**
     * Valid only during sync; findObject is called with true for the role's table.
     */
    public XDRProvisioningObject addObject(PlacementDescriptor role, JunosEXDRProvisioningId id) {

        if (!syncing) {
            throw new IllegalStateException("Synchronization not in progress");
        }

        XDRProvisioningObject pobj =
	    createProcessor((XDRRole)role).findObject((XDRRole)role, id, true);

        return pobj;
       
    }

    /**
     * Valid only during sync; it releases the ID from the table for the role's direction.
     */
    public void removeObject(PlacementDescriptor role, JunosEXDRProvisioningId id) {

        if (!syncing) {
            throw new IllegalStateException("Synchronization not in progress");
        }

        createProcessor((XDRRole)role).release((XDRRole)role, id);
    }

    /**
     * The transition's removal always runs; afterwards, unless draining, each non-sharable role's
     * objects are reassigned through its table, egress roles on a secondary transaction and
     * ingress roles on st itself.
     */
    public void removeRoleObjects(XDRProvisioningSet set, Transaction st) {
        ((FloatingContext)getTransition()).removeObjectsForRole(set, sap, st);

        if (draining) {
            return;
        }
        
        Collection roles = set.getRoles();
        Iterator iter = roles.iterator();
        ProvisioningTable processor;
        XDRRole role;
        Transaction flowTr;
        while (iter.hasNext()) {
            role = (XDRRole)iter.next();

            if (role.isSharable()) {
                continue;
            }

            processor = createProcessor(role);
            if (processor == null) {
                throw new AssertionError("Processor not found for role " + role);
            }

            if (debugLog.isActive()) {
                debugLog.println("Removing objects for role " + role);
            }
            
            // The egress secondary is reused if present, otherwise created with this context as
            // owned target, and it is resumed before use.
            if (!role.isIngress()) {
                flowTr = st.getSecondary();

                if (flowTr == null) {
                    flowTr = getStateMachine().beginSecondary(st);
                    flowTr.setOwnedTarget(this);
                }

                flowTr.resume();

            } else {
                flowTr = st;
            }
                
            // A role with no provisioning objects in the set is skipped.
            List ppList = set.getProvisioningObjectsforRole(role);            

            if ((ppList == null) && (ppList == null)) {
                if (debugLog.isActive()) {
                    debugLog.println("No objects to remove for role " + role);
                }
                continue;
            } else {
                Iterator pidIter = ppList.iterator();
                XDRProvisioningSet.XDRProvisioningPair ppair;
                while (pidIter.hasNext()) {
                    ppair = (XDRProvisioningSet.XDRProvisioningPair)pidIter.next();
                    processor.assign(role, (JunosEXDRProvisioningId)ppair.getId(), flowTr, sap);                    
                }
            }
        }
    }

    /**
     * A context may be released only once a DRQ (or an invalid-context removal) has set draining.
     */
    public final boolean canRelease() {
        return draining;
    }

    /**
     * The secondary handle is printed as null until it is set.
     */
    public String toString() {
        return "Context: [ client type = " + 
            clientType.getClientType() + 
            ',' + 
            handle + 
            ',' +
            secondaryHandle +
            ']';
    }

    public final boolean isRemoving() {
        return removing;
    }

    public final boolean hasSecondaryHandle() {
        boolean hasSecondaryHandle = false;
        if (secondaryHandle != null) {
            hasSecondaryHandle = true;
        }
        return hasSecondaryHandle;
    }

    /**
     * Setting a second non-null handle is rejected; passing null leaves the handle unset, so a
     * later call can still set it.
     */
    public final void setSecondaryHandle(Handle h) {
        if (secondaryHandle != null) {
            throw new IllegalStateException("The secondary handle can only be set once");
        }

        secondaryHandle = h;
    }

    /**
     * After this call, the next DRQ is treated as final and unmanages the interface at once.
     */
    final void markHalfManaged() {
        halfManaged = true;
    }

    /**
     * Clears every lifecycle flag; only the constructor calls it.
     */
    private final void resetClosed() {
        draining = false;
        removing = false;
        halfManaged = false;
        syncing = false;
        syncFinished = false;
        postSyncDone = false;
        potPapCreated = false;
        invalid = false;
        synched = false;
    }

    /**
     * Builds the two direction tables from the owner's translation registry; a registry failure is
     * rethrown as a RuntimeException with the SMCException as its cause.
     */
    IpInterfaceContext(ClientInfo2 clientType,
                       Handle h,
                       ContextManager cm,
                       ProvisioningIdGenerator pig) {
        super(clientType, h, cm, pig);

        resetClosed();

        TranslationRegistry tr;
        try {
            tr = PolicyRegistryFactory.getInstance().getTranslationRegistry(cm.getOwner());

        } catch (SMCException smce) {
            RuntimeException re;
            re = new RuntimeException("Unable to retrieve translation registry due to " + smce);
            re.initCause(smce);

            throw re;
        }

        try {
            List l = tr.getPlacementDescriptors();

            Iterator pdIter = l.iterator();
            XDRRole role;
            
            // Sharable placement descriptors get no table; each remaining role claims the ingress
            // or egress slot. A second role for a filled slot throws AssertionError, which is an
            // Error, so the catch below does not wrap it.
            while (pdIter.hasNext()) {
                role = (XDRRole)pdIter.next();
                if (role.isSharable()) {
                    continue;
                }

                // one processor for the ingress role and one for the egress role
                if (role.isIngress()) {
                    if (ingressProcessor != null) {
                        throw new AssertionError("Only one sharable processor is allowed; role: " + role);
                    }
                    if (debugLog.isActive()) {
                        debugLog.println("Creating processor for role " + role);
                    }
                    // The table class is loaded by name and built with its no-argument
                    // constructor, then bound to its role and this context; any reflective failure
                    // is wrapped in a RuntimeException.
                    ingressProcessor = (ProvisioningTable)Class.forName(role.getProcessorClassName()).newInstance();                    
                    ingressProcessor.bind(role, this);
                    ingressRole = role;
                } else {
                    if (egressProcessor != null) {
                        throw new AssertionError("Only one sharable processor is allowed; role: " + role);
                    }
                    if (debugLog.isActive()) {
                        debugLog.println("Creating processor for role " + role);
                    }

                    egressProcessor = (ProvisioningTable)Class.forName(role.getProcessorClassName()).newInstance();                    
                    egressProcessor.bind(role, this);
                    egressRole = role;
                }
            }
            
        } catch (Exception e) {
            RuntimeException re;
            re = new RuntimeException("Unable to instantiate XDRProcessors due to " + e);
            re.initCause(e);
            throw re;
        }
    }
}
