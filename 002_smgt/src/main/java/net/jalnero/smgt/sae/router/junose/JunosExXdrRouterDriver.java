package net.jalnero.smgt.sae.router.junose;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import net.jalnero.smgt.lib.util.IpAddressUtil;
import net.jalnero.smgt.lib.util.SAEObjectXMLHelper;
import net.jalnero.smgt.policy.po.PolicySimProvisioningContext;
import net.jalnero.smgt.policy.po.ProvisioningSet;
import net.jalnero.smgt.policy.po.xdr.XDRProvisioningSet;
import net.jalnero.smgt.policy.po.xdr.XDRRole;
import net.jalnero.smgt.sae.Main;
import net.jalnero.smgt.sae.accounting.AccountingData2;
import net.jalnero.smgt.sae.cops.ClientSpecificDecision;
import net.jalnero.smgt.sae.cops.Context;
import net.jalnero.smgt.sae.cops.DecisionFlags;
import net.jalnero.smgt.sae.cops.Handle;
import net.jalnero.smgt.sae.cops.Reason;
import net.jalnero.smgt.sae.cops.ReportType;
import net.jalnero.smgt.sae.cops.transport.COPSDecoder;
import net.jalnero.smgt.sae.cops.transport.COPSEncoder;
import net.jalnero.smgt.sae.cops.transport.COPSObject;
import net.jalnero.smgt.sae.cops.transport.COPSTransportException;
import net.jalnero.smgt.sae.copsxdr.CopsDecisionError;
import net.jalnero.smgt.sae.copsxdr.CopsXdrContent;
import net.jalnero.smgt.sae.copsxdr.CopsXdrObject;
import net.jalnero.smgt.sae.plugin.TrackingPluginEventPublisher;
import net.jalnero.smgt.sae.policy.PolicyManager;
import net.jalnero.smgt.sae.router.InterfaceSession;
import net.jalnero.smgt.sae.router.RouterAccountingHolder;
import net.jalnero.smgt.sae.router.RouterDriver;
import net.jalnero.smgt.sae.router.RouterException;
import net.jalnero.smgt.sae.router.RouterSerializable;
import net.jalnero.smgt.sae.router.RouterSettings;
import net.jalnero.smgt.sae.router.RouterStateHolder;
import net.jalnero.smgt.sae.router.SapLciBinding;
import net.jalnero.smgt.sae.router.ServiceActivationPoint;
import net.jalnero.smgt.sae.router.junose.state.AssignmentContext;
import net.jalnero.smgt.sae.router.junose.state.Atom;
import net.jalnero.smgt.sae.router.junose.state.ClientState;
import net.jalnero.smgt.sae.router.junose.state.FloatingContext;
import net.jalnero.smgt.sae.router.junose.state.InterfaceServiceActivationPoint;
import net.jalnero.smgt.sae.router.junose.state.InterfaceUserState;
import net.jalnero.smgt.sae.router.junose.state.JunosEXDRProvisioningId;
import net.jalnero.smgt.sae.router.junose.state.ProvisioningIdGenerator;
import net.jalnero.smgt.sae.router.junose.state.Transaction;
import net.jalnero.smgt.sae.router.junose.state.XdrInterfaceContext;
import net.jalnero.smgt.sae.session.RouterLoginSession;
import net.jalnero.smgt.sae.session.ServiceSession;
import net.jalnero.smgt.sae.session.SessionException;
import net.jalnero.smgt.sae.session.UserSession;
import net.jalnero.smgt.sae.sessionStore.SessionStoreFactory;
import net.jalnero.smgt.sae.util.SSG_Exception;
import net.jalnero.smgt.sae.xdr.InterfaceObject;
import net.jalnero.smgt.sae.xdr.PolicyRuleId;
import net.jalnero.smgt.sae.xdr.XDRObject;

/**
 * Fields such as contextRegistry, transactionManager, waitQueue, jobQueue, driverRegistry,
 * sessionStore, shuttingDown and the logs are not declared here, so every method reads and changes
 * state held by AbstractRouterDriver.
 */
public class JunosExXdrRouterDriver extends AbstractRouterDriver {
	
	/**
	 * Flags for the install block of a DEC, used by sendDecision and sendInstallDecision; every
	 * DEC this class builds pairs a flags object with decisionContext.
	 */
	private static final DecisionFlags installFlags = new DecisionFlags((short)1, (short)0);
	
	/**
	 * Flags for the remove block, used by sendDecision and by sendRemoveDecision.
	 */
	private static final DecisionFlags removeFlags = new DecisionFlags((short)2, (short)0);

	/**
	 * Used only by sendAccountingDecision.
	 */
	private static final DecisionFlags accountingInstallFlags = new DecisionFlags((short)3, (short)0);

	/**
	 * Used only when sendDecision is called with cleanup true, as handleUnknownDecisionState does;
	 * such a DEC carries no ClientSI after these flags.
	 */
	private static final DecisionFlags revokeAddressFlags = new DecisionFlags((short)5, (short)0);

	/**
	 * Appended before each flags object, so a DEC with both a remove and an install block carries
	 * it twice.
	 */
	private static final Context decisionContext = new Context(1, 0);
	
	/**
	 * Shared by the floating context and by the ClientInfo2 of the router's own interface context;
	 * built once in the static block from the fixed bytes below.
	 */
	private static final Handle routerHandle;

	static {
		byte hc[] = {0x03, 0x00, 0, 0,
				0, 0, 0, 0};
		
		routerHandle = new Handle(hc);
	}
	
	
	/**
	 * Built from the router IP in the constructor and passed to the floating context, the router
	 * interface context and every XdrUnsolicitedMessage, so one generator serves the whole driver.
	 */
	private final ProvisioningIdGenerator stateStore;
	/**
	 * Assigned once by startConnection, which throws on a second attempt; null before then, which
	 * onShutdown checks. Used for session storage and for removals that do not go through an
	 * interface context.
	 */
	private FloatingContext floatingContext;
	/**
	 * Holds IpAddressUtil.UNKNOWN_INET_ADDRESS from resetState until setNasIp is called; read when
	 * the router interface is registered after synchronization.
	 */
	private InetAddress nasIp;
	/**
	 * Null until startConnection; while it exists and is not done, isStateSyncInProgress is true
	 * and provisioning is refused.
	 */
	private StateSynchronizer2 syncSession;
	/**
	 * Pending work for the synchronization phase, returned by getPendingWork during that phase and
	 * dropped by clearPAPs.
	 */
	private PendingStateMap syncRecord;
	/**
	 * Created in the constructor and exposed through getKeepAliveTimer.
	 */
	private final InterfaceTimeoutManager keepAliveTimer;
	
	/**
	 * Both set once from the constructor arguments and never changed afterwards.
	 */
	final boolean ingressEnabled;
	final boolean egressEnabled;
	
	/**
	 * The floating context is registered and started before the synchronizer exists, and
	 * syncSession is assigned before the synchronization request goes out, so
	 * isStateSyncInProgress already reports true and an SSC that comes back quickly finds the
	 * phase open. The factory and outbound arguments are not read.
	 */
	@Override
	protected final void startConnection (String factory, boolean outbound) {

		infoLog.println("Initiating state synchronization");
		
		// Guards against a second start, which would replace the registered floating context.
		if (floatingContext != null)
			throw new IllegalStateException("Floating context can only be assigned once");

		// Create floating context
		this.sessionStore = SessionStoreFactory.getMasterStore(getRouterName(), this.config);
		// The floating context is built with the router handle and the master session store
		// fetched just above, so that store must be assigned first.
		final ClientInfo2 ci = new ClientInfo2(this.clientType, routerHandle);
		this.floatingContext = new FloatingContext(ci, routerHandle, this.contextRegistry, this.stateStore, this.sessionStore);

		// Registration makes the floating context reachable through contextRegistry like any
		// interface context.
		this.contextRegistry.addContext(this.floatingContext);
		
		// Started before the synchronizer is constructed, since the synchronizer is given the same
		// contextRegistry.
		this.floatingContext.handleStart();

		// Create driver for synchronization message
		this.syncSession = new StateSynchronizer2(super.driverRegistry, this.contextRegistry, this, this.jobQueue, this.clientType);
		
		// A fresh map for this phase; getPendingWork hands it out until clearPAPs drops it.
		this.syncRecord = new PendingStateMap();
		
		try {
			// The request is sent before the synchronizer starts; if sending fails, the
			// synchronizer is never started and the driver shuts down with the transport exception
			// as cause.
			this.sendSynchronizeState(clientType, null);			
			this.syncSession.start();
		} catch (COPSTransportException ex) {
			errorLog.println("Failed to request state synchronization from router due to: "+ex+"; shutting down driver");
			this.shutdown(ex);
		}
	}
	
	/**
	 * The internal type and the displayed type are the same fixed string.
	 */
	@Override
	public String getRouterType() {
		return "junose_xdr";
	}
	
	@Override
	public String getRouterTypeToShow() {
		return "junose_xdr";
	}
	
	/**
	 * No separate implementation object exists; the driver is its own implementation.
	 */
	@Override
	public RouterDriver getImplClass() {
		return this;
	}
	
	@Override
	public String getRouterVersion( ) {
		return "1.0";
	}
	
	/**
	 * No transport router is used; callers always receive null.
	 */
	@Override
	public String getTransportRouter() {
		return null;
	}
	
	//
	//  Methods implementing the base RouterDriver class
	//

	public void provisionObjects (ServiceActivationPoint sap, RouterSettings settings)  throws RouterException {

		// Installs the default objects of a SAP. The policy engine builds the set into the ingress
		// assignment context's transaction, the transaction manager finishes it, and only after
		// the router accepts it is the set stored on the interface session and a state handle
		// obtained from the floating context. settings is not read.
		if (this.isStateSyncInProgress())
			throw new RouterException("State synchronization still in progress", true);

		if (debugLog.isActive())
			debugLog.println("Provisioning default objects for SAP "+sap);

		try {
			// An idle timer is started here; a timer already running keeps its own start point, so
			// an outer job's measurement is not reset.
			JobTimings timings = getThreadTimer();
			if (timings != null && timings.isIdle()) {
				timings.start("");
			}

			// Any SAP type other than InterfaceServiceActivationPoint gives a ClassCastException,
			// which the RuntimeException handler below turns into a driver shutdown.
			InterfaceServiceActivationPoint isap = (InterfaceServiceActivationPoint) sap;

			// Every provisioning, update and removal method in this class synchronizes on the same
			// SAP object, so work on one interface is serialized within this driver.
			synchronized (isap) {

				// Fresh installs use createIngressContext, whereas the update methods use
				// createContext; the context goes to the policy engine and its transaction is what
				// gets finished below.
				AssignmentContext ctx = ((IpInterfaceContext) this.contextRegistry.getContextOf(isap)).createIngressContext(isap);

				AccountingData2 accounting = null;

				// Provision router objects
				PolicyManager pe = Main.getPolicyEngine();

				// Attaching the timer as listener lets the assignment context report into the same
				// timing record while the policy engine works.
				if (timings != null) {
					timings.startPolicyEngine();
					ctx.setListener(timings);
				}

				XDRProvisioningSet po = null;

				try {
					// With ctx passed in, objects are assigned into the transaction as the set is
					// built.
					po = (XDRProvisioningSet) pe.getProvisioningSet(sap, this, ctx);
				} catch (SSG_Exception ex) {
					// Flush the transaction to the circuits
					if (ctx.isStarted()) {
						// Terminate the assignment if it was started
						ctx.terminateAssignment();
						// The transaction is aborted only when assignment had started; an
						// unstarted context holds nothing to undo. The failure surfaces as
						// RouterException code 5 carrying the policy exception as cause.
						transactionManager.abortTransaction(ctx.getTransaction().getLastSecondary());
					}
					if (debugLog.isActive())
						debugLog.println("Failed to create provisioning set", ex);
					this.recordTimingStop();
					throw new RouterException("Failed to create provisioning set due to "+ex, 5, ex);
				}

				// No default objects is not an error here: nothing is installed and the interface
				// session is left as it was, whereas the service overload throws in this case.
				if (po == null) {
					if (debugLog.isActive())
						debugLog.println("Policy Engine did not obtain default objects");
					this.recordTimingStop();
					return;
				}

				// Install objects
				if (debugLog.isActive())
					debugLog.println("Installing objects");

				// The same timestamp closes the processing phase and opens the default-policies
				// phase, so no time falls between them.
				if (timings != null) {
					final long now = System.currentTimeMillis();
					timings.stopProcessing(now);
					timings.setDefaultPoliciesStart(now);
				}

				try {
					// Every transaction in this class is finished by passing its last secondary; a
					// failure can leave the primary committed and the secondary not, which the
					// handler checks.
					this.transactionManager.finishTransaction(ctx.getTransaction().getLastSecondary());

				} catch (RouterException ex) {
					// If the ingress transaction was committed and the egress never started or failed, I should consider this managed
					if (ctx.getTransaction().isCommitted() && !ctx.getTransaction().getLastSecondary().isCommitted()) {
						// Primary committed and secondary not: the interface context is marked
						// half-managed, and the exception still propagates to the caller.
						debugLog.println("RouterException while sending policies on the egress handle for SAP "+
								isap+": flagging as half-managed context");

						((IpInterfaceContext) this.contextRegistry.getContextOf(isap)).markHalfManaged();
					}
					this.recordTimingPoint();
					throw ex;
				}

				if (timings != null) {
					final long now = System.currentTimeMillis();
					timings.stopDefaultPolicies(now);
					timings.setSessionDecStart(now);
				}

				// Create session
				try {
					// The set is attached first; only then is the opaque state read and passed to
					// retrieveSession, and the returned object becomes the session's state handle.
					InterfaceSession is = sap.getInterfaceSession();

					is.setProvisioningSet(po);

					if (debugLog.isActive()) {
						debugLog.println("Storing interface session");
					}

					byte[] key = is.getOpaqueState();

					is.setStateHandle(floatingContext.retrieveSession(key));

				} finally {
					// Timing is closed even when storing the session throws: user-initiated jobs
					// print and reset the whole record, others only stop the session phase.
					if (timings != null) {
						if (timings.isUserInitiated()) {
							timings.stopAll();
							timingLog.println(timings.toString());
							timings.reset();
						} else {
							timings.stopSessionDecNow();
						}
					}
				}
			}
		} catch (RuntimeException ex ) {
			// Outside the CopsHandler thread group an unexpected runtime failure also shuts the
			// driver down with UNABLEPROCESS; inside it the exception is only rethrown. The caller
			// sees the original exception in both cases.
			if (!Thread.currentThread().getThreadGroup().getName().equals("CopsHandler")) {
				errorLog.println("Unexpected exception; shutting down driver", ex);
				shutdown(new COPSTransportException(COPSTransportException.UNABLEPROCESS));
			}
			throw ex;
		} catch (Error ex) {
			// Errors get the same treatment as runtime exceptions, then propagate unchanged.
			if (!Thread.currentThread().getThreadGroup().getName().equals("CopsHandler")) {
				errorLog.println("Unexpected exception; shutting down driver", ex);
				shutdown(new COPSTransportException(COPSTransportException.UNABLEPROCESS));
			}
			throw ex;
		}

		if (debugLog.isActive())
			debugLog.println("Finished provisioning default objects for SAP "+sap);
	}

	/**
	 * Installs a service session's objects on the interface of its PAP. The flow matches the SAP
	 * overload, but a null set is an error (code 5), and a failed finish tries to roll back what
	 * the primary part already installed before the original exception is rethrown. settings is
	 * passed only to the rollback.
	 */
	public void provisionObjects (ServiceSession ss, RouterSettings settings)  throws RouterException {

		if (this.isStateSyncInProgress())
			throw new RouterException("State synchronization still in progress", true);

		SapLciBinding pap = ss.getPAP();

		if (debugLog.isActive())
			debugLog.println("Provisioning service objects for PAP "+pap);

		try {
			JobTimings timings = getThreadTimer();
			if (timings != null && timings.isIdle()) {
				timings.start("");
			}

			// The SAP comes from the session's PAP; locking it serializes this call with
			// default-object work on the same interface.
			InterfaceServiceActivationPoint isap = (InterfaceServiceActivationPoint) pap.getSap();

			synchronized (isap) {

				AssignmentContext ctx = ((IpInterfaceContext) this.contextRegistry.getContextOf(isap)).createIngressContext(isap);

				AccountingData2 accounting = null;

				// Provision router objects
				PolicyManager pe = Main.getPolicyEngine();

				if (timings != null) {
					timings.startPolicyEngine();
					ctx.setListener(timings);
				}

				// Assemble objects
				XDRProvisioningSet po = null;
				try {
					// The service-session overload of the policy engine, again assigning into ctx.
					po = (XDRProvisioningSet) pe.getProvisioningSet(ss, this, ctx);

				} catch (SSG_Exception ex) {
					// Flush the transaction to the circuits
					if (ctx.isStarted()) {
						// Terminate the assignment if it was started
						ctx.terminateAssignment();
						transactionManager.abortTransaction(ctx.getTransaction().getLastSecondary());
					}
					if (debugLog.isActive())
						debugLog.println("Failed to create provisioning set", ex);
					this.recordTimingStop();
					throw new RouterException("Failed to create provisioning set due to "+ex, 5, ex);
				}

				// If the policy engine returned no provisioning set, not much more to do here
				if (po == null) {
					// Timing is stopped before every early exit, so the thread's record is never
					// left open.
					this.recordTimingStop();
					throw new RouterException("Policies are not available for the requested service: "+
							ss.getServiceName(),
							5);
				}

				// Install objects
				if (debugLog.isActive())
					debugLog.println("Installing objects");

				if (timings != null) {
					final long now = System.currentTimeMillis();
					timings.stopProcessing(now);
					timings.setServiceDecStart(now);
				}

				try {
					this.transactionManager.finishTransaction(ctx.getTransaction().getLastSecondary());

				} catch (RouterException e) {
					// try to rollback egress policies, leaving the subscriber without his ingress policies
					if (ctx.getTransaction().isCommitted() && !ctx.getTransaction().getLastSecondary().isCommitted()) {          					
						// Primary committed, secondary not: every role that is not ingress is
						// taken out of po, so the rollback below asks to remove only what the
						// primary side installed. po is local, so the session's stored set is not
						// touched.
						debugLog.println("Router Exception while sending policies on the egress handle" +
								"Need to roll back policies already installed in the ingress handle");			
						Iterator<XDRRole> itr_roles = po.getRoles().iterator();
						while (itr_roles.hasNext()) {	
							XDRRole role = itr_roles.next();
							if (role.isIngress() == false) {			
								debugLog.println("Removing egress roles from the provisining set");
								po.removeRole(role);
							}
						}	
					}
					// Rollback runs whenever the primary committed, whether or not the secondary
					// did. It reuses removeProvisionedObjects, which locks the same SAP again;
					// Java monitors are reentrant, so this thread does not block on itself.
					if (ctx.getTransaction().isCommitted()) {
						try {
							// Remove the Provisioning Set
							if (debugLog.isActive()) {
								debugLog.println("Removing Provisioning Set: " + po);
							}

							removeProvisionedObjects(pap, po, settings);
						} catch (RouterException e2) {
							// Error code 2 from the rollback falls back to removing only
							// subsidiaries through the floating context in a new transaction aimed
							// at it; any other code is just logged.
							if (e2.getErrorCode() == 2) {

								// Get rid of the subsidiaries through the floating context
								Transaction tr = null;
								try {
									// beginTransaction can block; an interrupt there becomes a
									// transient RouterException that replaces the original
									// provisioning error.
									tr = transactionManager.beginTransaction();
									tr.setTarget(this.floatingContext);
									// Remove subsidiaries only
									this.floatingContext.removeObjectsForRole(po, isap, tr);
								} catch (InterruptedException ex) {
									if (debugLog.isActive())
										debugLog.println("Interrupted while waiting to start cleanup transaction");
									RouterException ree = new RouterException("Interrupted while waiting to start cleanup transaction");
									ree.setTransient(true);
									ree.initCause(ex);
									this.recordTimingStop();
									throw ree;
								}

								try {
									// A failure of this cleanup is only logged, so the caller
									// still receives the original exception.
									this.transactionManager.finishTransaction(tr.getLastSecondary());
									if (debugLog.isActive())
										debugLog.println("Finished cleaning up service objects for PAP "+pap);

								} catch (RouterException e3) {
									errorLog.println("Failed to rollback the subsidiaries; sucessfully applied ingress but failed to apply egress; " +
											"RouterException thrown while trying to rollback the subsidiaries after interface going down: " + e3);
								}

							} else {
								errorLog.println("Failed to rollback the ingress policies; sucessfully applied ingress but failed to apply egress; " +
										"RouterException thrown while trying to rollback the ingress policies: " + e2);
							}
						}							
					}
					// Timing is closed on the failure path, because the normal closing code below
					// is skipped by the rethrow.
					if (timings != null) {
						if (timings.isUserInitiated()) {
							timings.stopAll();
							timingLog.println(timings.toString());
							timings.reset();
						} else {
							timings.stopServiceDecNow();
						}
					}
					// The original finish failure is rethrown after any rollback, so the caller
					// learns why provisioning failed rather than how cleanup went.
					throw e;
				}

				if (timings != null) {
					final long now = System.currentTimeMillis();
					timings.stopServiceDec(now);
					timings.setSessionDecStart(now);
				}

				// Create session
				try {

					if (debugLog.isActive())
						debugLog.println("Storing service session");

					// Same storing order as for interface sessions: set attached, opaque state
					// read, handle obtained from the floating context.
					ss.setProvisioningSet(po);

					byte[] key = ss.getOpaqueState();

					ss.setStateHandle(floatingContext.retrieveSession(key));
				} finally {
					if (timings != null) {
						if (timings.isUserInitiated()) {
							timings.stopAll();
							timingLog.println(timings.toString());
							timings.reset();
						} else {
							timings.stopSessionDecNow();
						}
					}
				}
			}
		} catch (RuntimeException ex ) {
			if (!Thread.currentThread().getThreadGroup().getName().equals("CopsHandler")) {
				errorLog.println("Unexpected exception; shutting down driver", ex);
				shutdown(new COPSTransportException(COPSTransportException.UNABLEPROCESS));
			}
			throw ex;
		} catch (Error ex) {
			if (!Thread.currentThread().getThreadGroup().getName().equals("CopsHandler")) {
				errorLog.println("Unexpected exception; shutting down driver", ex);
				shutdown(new COPSTransportException(COPSTransportException.UNABLEPROCESS));
			}
			throw ex;
		}

		if (debugLog.isActive())
			debugLog.println("Finished provisioning service objects for PAP "+pap);
	}

	/**
	 * Removes a provisioning set's objects for a PAP and returns the accounting gathered on
	 * removal, or null. The first pass goes through the interface context while it cannot be
	 * released; a releasable context or an earlier error code 2 sends the pass through the
	 * floating context instead. Any other failure ends the loop by throwing. settings is not read.
	 */
	public AccountingData2 removeProvisionedObjects (SapLciBinding pap, ProvisioningSet ps, RouterSettings settings) throws RouterException {

		if (this.isStateSyncInProgress())
			throw new RouterException("State synchronization still in progress", true);

		if (debugLog.isActive())
			debugLog.println("Removing service objects for PAP "+pap);

		try {
			JobTimings timings = getThreadTimer();
			if (timings != null && timings.isIdle()) {
				timings.start("");
			}

			InterfaceServiceActivationPoint isap = (InterfaceServiceActivationPoint) pap.getSap();

			synchronized (isap) {

				// The caller must pass an XDRProvisioningSet; other types give a
				// ClassCastException and a driver shutdown.
				XDRProvisioningSet po = (XDRProvisioningSet) ps;

				IpInterfaceContext ctx = (IpInterfaceContext) this.contextRegistry.getContextOf(isap);

				// Starts false, so the first pass uses the interface context when it still holds
				// objects; only an error code 2 sets it.
				boolean subsidiariesOnly = false;

				while (true) {

					Transaction tr = null;
					try {
						// A new transaction is begun for each pass, so a retry never reuses the
						// failed one.
						tr = transactionManager.beginTransaction();
						if (timings != null)
							timings.startProcessing();

						// remove objects associated with this provisioning set
						if (ctx.canRelease() == false && !subsidiariesOnly) {
							tr.setTarget(ctx);
							ctx.removeRoleObjects(po, tr);
						} else {
							tr.setTarget(this.floatingContext);
							this.floatingContext.removeObjectsForRole(po, isap, tr);
						}

					} catch (InterruptedException ex) {
						if (debugLog.isActive())
							debugLog.println("Interrupted while waiting to start transaction");
						RouterException ree = new RouterException("Interrupted while waiting to "+
								"start transaction");
						ree.setTransient(true);
						ree.initCause(ex);
						this.recordTimingStop();
						throw ree;
					}

					// The processing phase closes and the service phase opens with one timestamp.
					if (timings != null) {
						final long now = System.currentTimeMillis();
						timings.stopProcessing(now);
						timings.setServiceDecStart(now);
					}

					try {
						// Finishing returns the router's replies; a null list means none carried
						// accounting.
						List accl = this.transactionManager.finishTransaction(tr.getLastSecondary());

						AccountingData2 aDx = null;
						try{
							// With replies, accounting is aggregated against po; without them, a
							// releasable context supplies it through applyProvisioning, and
							// otherwise null is returned.
							if(accl != null ){
								aDx = AccountingAggregator.aggregateXdrAccountingFromList(accl,po);
							}else{
								if (ctx.canRelease()) {
									aDx = ctx.applyProvisioning(po);
								} 
							}
						}catch(IllegalArgumentException ex){
							// A consolidation failure is logged and the removal still succeeds;
							// aDx stays null when the failing call was the one assigning it.
							this.errorLog.println("IllegalArgumentException while consolidating Accounting",ex);
						}

						if (debugLog.isActive())
							debugLog.println("Finished removing service objects for PAP "+pap);
						// Cleared before returning because the finally block reads it: false lets
						// a user-initiated timer be closed and printed.
						subsidiariesOnly = false;
						return aDx;
					} catch (RouterException ex) {

						// Code 2 leads to another pass with subsidiariesOnly set; each further
						// code-2 failure repeats the floating-context pass.
						if (ex.getErrorCode() == 2) {
							subsidiariesOnly = true; 
							if (debugLog.isActive())
								debugLog.println("Failed to remove service objects due to "+ex+
										": will try to remove the subsidiaries only");
						} else {
							// Here the last secondary committed but the primary did not, so the
							// router holds only part of what it held before; the context is
							// flagged inconsistent before rethrowing.
							if (!tr.isCommitted() && tr.getLastSecondary().isCommitted()) {
								// Egress removed but ingress failed: the interface is no longer under control
								ctx.markInconsistent();							

								errorLog.println("Successfully removed egress policies but failed to remove ingress: interface is inconsistent");
							}
							throw ex;
						}
					} finally {
						if (timings != null) {
							// While a retry is pending, only the service phase is stopped, so the
							// measurement carries over into the next pass.
							if (timings.isUserInitiated() && !subsidiariesOnly) {
								timings.stopAll();
								timingLog.println(timings.toString());
								timings.reset();
							} else {
								timings.stopServiceDecNow();
							}
						}
					}
				}
			}
		} catch (RuntimeException ex ) {
			if (!Thread.currentThread().getThreadGroup().getName().equals("CopsHandler")) {
				errorLog.println("Unexpected exception; shutting down driver", ex);
				shutdown(new COPSTransportException(COPSTransportException.UNABLEPROCESS));
			}
			throw ex;
		} catch (Error ex) {
			if (!Thread.currentThread().getThreadGroup().getName().equals("CopsHandler")) {
				errorLog.println("Unexpected exception; shutting down driver", ex);
				shutdown(new COPSTransportException(COPSTransportException.UNABLEPROCESS));
			}
			throw ex;
		}

	}

	/**
	 * Cleans up the session objects
	 */
	void removeDefaultObjects (ServiceActivationPoint isap, RouterSettings settings) throws RouterException {

		// Default-object removal always goes through the floating context, then drops the
		// interface session's state handle. If the router rejects the transaction, the exception
		// propagates and the session handle is kept, because the removal of the session comes
		// after the finish. settings is not read.
		if (this.isStateSyncInProgress())
			throw new RouterException("State synchronization still in progress", true);

		if (debugLog.isActive())
			debugLog.println("Removing default objects for SAP "+isap);

		try {
			JobTimings timings = getThreadTimer();
			if (timings != null && timings.isIdle()) {
				timings.start("");
			}

			InterfaceServiceActivationPoint iisap = (InterfaceServiceActivationPoint) isap;

			synchronized (iisap) {

				// The set removed is the one recorded on the SAP itself.
				final XDRProvisioningSet po = (XDRProvisioningSet) iisap.getDefaultProvisioningSet();

				Transaction tr = null;
				try {
					// Unlike service removal, no interface-context pass is tried and no retry loop
					// exists.
					tr = transactionManager.beginTransaction();

					tr.setTarget(this.floatingContext);

					if (timings != null)
						timings.startProcessing();

					this.floatingContext.removeObjectsForRole(po, iisap, tr);

				} catch (InterruptedException ex) {
					if (debugLog.isActive())
						debugLog.println("Interrupted while waiting to start transaction");
					RouterException ree = new RouterException("Interrupted while waiting to "+
							"start transaction");
					ree.initCause(ex);
					ree.setTransient(true);
					this.recordTimingStop();
					throw ree;
				}

				if (timings != null) {
					final long now = System.currentTimeMillis();
					timings.stopProcessing(now);
					timings.setDefaultPoliciesStart(now);
				}

				try {
					// No accounting is collected for default objects; the returned list is
					// ignored.
					this.transactionManager.finishTransaction(tr.getLastSecondary());
				} catch (RouterException ex) {
					if (timings != null) {
						if (timings.isUserInitiated()) {
							timings.stopAll();
							timingLog.println(timings.toString());
							timings.reset();
						} else {
							timings.stopDefaultPoliciesNow();
						}
					}
					throw ex;
				}

				if (timings != null) {
					final long now = System.currentTimeMillis();
					timings.stopDefaultPolicies(now);
					timings.setSessionDecStart(now);
				}

				// Remove interface session
				if (debugLog.isActive())
					debugLog.println("Removing interface session");

				try {
					// Reached only after the router accepted the removal.
					this.floatingContext.removeSession(iisap.getInterfaceSession().getStateHandle());
				} finally {
					if (timings != null) {
						if (timings.isUserInitiated()) {
							timings.stopAll();
							timingLog.println(timings.toString());
							timings.reset();
						} else {
							timings.stopSessionDecNow();
						}
					}
				}
			}
		} catch (RuntimeException ex ) {
			if (!Thread.currentThread().getThreadGroup().getName().equals("CopsHandler")) {
				errorLog.println("Unexpected exception; shutting down driver", ex);
				shutdown(new COPSTransportException(COPSTransportException.UNABLEPROCESS));
			}
			throw ex;
		} catch (Error ex) {
			if (!Thread.currentThread().getThreadGroup().getName().equals("CopsHandler")) {
				errorLog.println("Unexpected exception; shutting down driver", ex);
				shutdown(new COPSTransportException(COPSTransportException.UNABLEPROCESS));
			}
			throw ex;
		}

		if (debugLog.isActive())
			debugLog.println("Finished removing default objects for SAP "+isap);
	}

	/**
	 * Cleans up the session
	 */
	public void removeState(RouterSerializable sh, RouterSettings settings) throws RouterException {

		// Removes stored session state by handle through the floating context; no DEC is sent. The
		// session phase is started directly, since no other phase applies. settings is not read.
		if (this.isStateSyncInProgress())
			throw new RouterException("State synchronization still in progress", true);

		if (debugLog.isActive())
			debugLog.println("Removing session state with handle "+sh);

		// startSessionDec runs only when this call started an idle timer; a running timer stays in
		// its current phase.
		JobTimings timings = getThreadTimer();
		if (timings != null && timings.isIdle()) {
			timings.start("");
			timings.startSessionDec();
		}
		try {
			floatingContext.removeSession(sh);
		} catch(RuntimeException ex ) {
			if (!Thread.currentThread().getThreadGroup().getName().equals("CopsHandler")) {
				errorLog.println("Unexpected exception; shutting down driver", ex);
				shutdown(new COPSTransportException(COPSTransportException.UNABLEPROCESS));
			}
			throw ex;
		} catch(Error ex) {
			if (!Thread.currentThread().getThreadGroup().getName().equals("CopsHandler")) {
				errorLog.println("Unexpected exception; shutting down driver", ex);
				shutdown(new COPSTransportException(COPSTransportException.UNABLEPROCESS));
			}
			throw ex;
		} finally {
			if (timings != null) {
				if (timings.isUserInitiated()) {
					timings.stopAll();
					timingLog.println(timings.toString());
					timings.reset();
				} else {
					timings.stopSessionDecNow();
				}
			}
		}

		if (debugLog.isActive())
			debugLog.println("Session state removed");

	}

	/**
	 * Stores opaque session bytes and returns the handle from floatingContext.retrieveSession, the
	 * same call the provisioning methods use to obtain a state handle. settings is not read.
	 */
	public RouterSerializable storeState (byte[] key, RouterSettings settings) throws RouterException {

		if (this.isStateSyncInProgress())
			throw new RouterException("State synchronization still in progress", true);

		if (debugLog.isActive())
			debugLog.println("Storing session state");

		JobTimings timings = getThreadTimer();
		if (timings != null && timings.isIdle()) {
			timings.start("");
			timings.startSessionDec();
		}

		RouterSerializable rs = null;

		try {
			rs = floatingContext.retrieveSession(key);

			if (debugLog.isActive())
				debugLog.println("Session state stored in handle "+rs);

			return rs;
		} catch (RuntimeException ex) {
			if (!Thread.currentThread().getThreadGroup().getName().equals("CopsHandler")) {
				errorLog.println("Unexpected exception; shutting down driver", ex);
				shutdown(new COPSTransportException(COPSTransportException.UNABLEPROCESS));
			}
			throw ex;
		} catch (Error ex) {
			if (!Thread.currentThread().getThreadGroup().getName().equals("CopsHandler")) {
				errorLog.println("Unexpected exception; shutting down driver", ex);
				shutdown(new COPSTransportException(COPSTransportException.UNABLEPROCESS));
			}
			throw ex;
		} finally {
			if (timings != null) {
				if (timings.isUserInitiated()) {
					timings.stopAll();
					timingLog.println(timings.toString());
					timings.reset();
				} else {
					timings.stopSessionDecNow();
				}
			}
		}
	}

	/**
	 * Updates the default objects of a SAP
	 */
	public void updateProvisioningObjects (ServiceActivationPoint isap, RouterSettings settings)  throws RouterException {

		// Re-evaluates a SAP's default objects and replaces them when they changed. A first,
		// simulated query decides what to do without touching ctx; only when both an old and a new
		// set exist is ctx handed to the policy engine and a single transaction built that removes
		// the old objects and installs the new ones. Gaining or losing defaults is handled by
		// manageInterface and unmanageInterface instead.
		if (this.isStateSyncInProgress())
			throw new RouterException("State synchronization still in progress", true);

		if (debugLog.isActive())
			debugLog.println("Updating default objects for SAP "+isap);

		try {
			JobTimings timings = getThreadTimer();
			if (timings != null && timings.isIdle()) {
				timings.start("");
			}

			InterfaceServiceActivationPoint iisap = (InterfaceServiceActivationPoint) isap;

			synchronized (iisap) {

				// Updates use createContext rather than createIngressContext.
				AssignmentContext ctx = ((IpInterfaceContext) this.contextRegistry.getContextOf(iisap)).createContext(iisap);

				XDRProvisioningSet po = null;

				// Provision router objects
				PolicyManager pe = Main.getPolicyEngine();

				try {
					if (timings != null) {
						timings.startPolicyEngine();
						ctx.setListener(timings);
					}

					// The PolicySimProvisioningContext takes ctx's place, so this query assigns
					// nothing into the transaction.
					po = (XDRProvisioningSet) pe.getProvisioningSet(isap, this, new PolicySimProvisioningContext());

					// If the policy engine returned a null value (not having new policies)
					if (po == null) {
						if (debugLog.isActive())
							debugLog.println("Policy Engine did not obtain default objects");
						this.recordTimingStop();
						// New set null and no old set: nothing was managed and nothing changes, so
						// the method returns.
						if (isap.getDefaultProvisioningSet() == null)
							return;
						
					} else {
						if (isap.getDefaultProvisioningSet() != null) {
							// An equal old set means no router work; ctx is left unused because
							// the policy engine never saw it.
							if (po.equals(isap.getDefaultProvisioningSet())) {
								// Cancel the assignment context
								if (debugLog.isActive())
									debugLog.println("Default objects unchanged: nothing to do");
								this.recordTimingStop();
								return;
							}
						}
					}

					// Case table: both null returns above; equal sets return above; new null with
					// old present falls through to unmanage; new present with old absent skips
					// this query and manages below; only differing new and old sets run this
					// second query, which assigns into ctx and replaces the simulated result.
					if (po != null && isap.getDefaultProvisioningSet() != null)
						po = (XDRProvisioningSet) pe.getProvisioningSet(isap, this, ctx);
				} catch (SSG_Exception ex) {
					// A started assignment is terminated and its transaction aborted, as in the
					// install methods.
					if (ctx.isStarted()) {
						ctx.terminateAssignment();
						transactionManager.abortTransaction(ctx.getTransaction().getLastSecondary());
					}

					if (debugLog.isActive())
						debugLog.println("Failed to create provisioning set", ex);
					this.recordTimingStop();
					throw new RouterException("Failed to create provisioning set due to "+ex, 5, ex);

				}

				// Reached when the simulated query returned null for a SAP that had defaults, or
				// when the real query returned null; the interface context is unmanaged and no
				// transaction is finished here.
				if (po == null) {
					if (debugLog.isActive())
						debugLog.println("Interface became unmanaged");
					((IpInterfaceContext) contextRegistry.getContextOf(iisap)).unmanageInterface();
					this.recordTimingPoint();
					return;
				}

				// Defaults appeared for a SAP that had none; manageInterface takes over and this
				// method installs nothing itself.
				if (isap.getDefaultProvisioningSet() == null) {
					if (debugLog.isActive())
						debugLog.println("Interface became managed");
					((IpInterfaceContext) contextRegistry.getContextOf(iisap)).manageInterface();
					this.recordTimingPoint();
					return;
				}

				// The old default objects are queued for removal in the same transaction that
				// already holds the new ones, so one finish swaps them.
				if (debugLog.isActive())
					debugLog.println("Removing old objects");

				((IpInterfaceContext) contextRegistry.getContextOf(iisap)).removeRoleObjects((XDRProvisioningSet) isap.getDefaultProvisioningSet(), ctx.getTransaction());

				if (debugLog.isActive())
					debugLog.println("Updating interface session");

				InterfaceSession is = isap.getInterfaceSession();

				// The previous set is kept so it can be put back if the router rejects the
				// transaction.
				XDRProvisioningSet old = (XDRProvisioningSet) is.getProvisioningSet();

				// The session must point at the new set before finishing; the handler restores the
				// old one on failure.
				is.setProvisioningSet(po);

				if (debugLog.isActive())
					debugLog.println("Installing objects");

				if (timings != null) {
					final long now = System.currentTimeMillis();
					timings.stopProcessing(now);
					timings.setDefaultPoliciesStart(now);
				}

				try {
					// Accounting from replies is not collected for default objects.
					this.transactionManager.finishTransaction(ctx.getTransaction().getLastSecondary());

				} catch (RouterException ex) {
					is.setProvisioningSet(old);
					this.recordTimingPoint();
					throw ex;
				}

				if (timings != null) {
					final long now = System.currentTimeMillis();
					timings.stopDefaultPolicies(now);
					timings.setSessionDecStart(now);
				}

				// Store session
				byte[] key;
				try {
					key = is.getOpaqueState();

					// The existing state handle is rewritten with the new opaque bytes rather than
					// replaced by a new handle.
					floatingContext.updateSession(is.getStateHandle(), key);
				} finally {
					if (timings != null) {
						if (timings.isUserInitiated()) {
							timings.stopAll();
							timingLog.println(timings.toString());
							timings.reset();
						} else {
							timings.stopSessionDecNow();
						}
					}
				}
			}
		} catch (RuntimeException ex ) {
			if (!Thread.currentThread().getThreadGroup().getName().equals("CopsHandler")) {
				errorLog.println("Unexpected exception; shutting down driver", ex);
				shutdown(new COPSTransportException(COPSTransportException.UNABLEPROCESS));
			}
			throw ex;
		} catch (Error ex) {
			if (!Thread.currentThread().getThreadGroup().getName().equals("CopsHandler")) {
				errorLog.println("Unexpected exception; shutting down driver", ex);
				shutdown(new COPSTransportException(COPSTransportException.UNABLEPROCESS));
			}
			throw ex;
		}

		if (debugLog.isActive())
			debugLog.println("Finished updating default objects for SAP "+isap);
	}

	/**
	 * Updates the service objects of a service session
	 */
	public void updateProvisioningObjects (ServiceSession ss, RouterAccountingHolder accountingHolder , RouterSettings settings)  throws RouterException {

		if (this.isStateSyncInProgress())
			throw new RouterException("State synchronization still in progress", true);

		SapLciBinding pap = ss.getPAP();

		if (debugLog.isActive())
			debugLog.println("Updating service objects for PAP "+pap);

		try {
			JobTimings timings = getThreadTimer();
			if (timings != null && timings.isIdle())
				timings.start("");

			InterfaceServiceActivationPoint isap = (InterfaceServiceActivationPoint) pap.getSap();

			synchronized (isap) {

				AssignmentContext ctx = ((IpInterfaceContext) this.contextRegistry.getContextOf(isap)).createContext(isap);

				XDRProvisioningSet po = null;

				// Provision router objects
				PolicyManager pe = Main.getPolicyEngine();

				if (timings != null) {
					timings.startPolicyEngine();
					ctx.setListener(timings);
				}

				try {

					// The simulated query decides whether anything changed without handing ctx to
					// the policy engine.
					po = (XDRProvisioningSet) pe.getProvisioningSet(ss, this, new PolicySimProvisioningContext());

					// If the policy engine returned no provisioning set, not much more to do here
					if (po == null) {
						// This throw is caught by the RouterException handler below, which stops
						// timing a second time and rethrows it unchanged.
						this.recordTimingStop();
						throw new RouterException("Policies are not available for the requested service: "+
								ss.getServiceName(),
								5);
					} else {
						// Compared with the session's current set; equal means nothing is sent to
						// the router.
						if (po.equals(ss.getProvisioningSet())) {
							// Cancel the assignment context
							if (debugLog.isActive())
								debugLog.println("Policies remain unchanged: nothing to do");
							this.recordTimingStop();
							return;						
						}
					}
					// The real query assigns into ctx and may still return a set different from
					// the simulated one.
					po = (XDRProvisioningSet) pe.getProvisioningSet(ss, this, ctx);
				} catch (RouterException ex) {
					this.recordTimingStop();
					throw ex;
				} catch (SSG_Exception ex) {
					if (ctx.isStarted()) {
						ctx.terminateAssignment();
						transactionManager.abortTransaction(ctx.getTransaction().getLastSecondary());
					}
					if (debugLog.isActive())
						debugLog.println("Failed to create provisioning set", ex);
					this.recordTimingStop();
					throw new RouterException("Failed to create provisioning set due to "+ex, 5, ex);
				}


				// The real query can return null even though the simulated one did not.
				if (po == null) {
					this.recordTimingStop();
					throw new RouterException("Policies are not available for the requested service: "+
							ss.getServiceName(),
							5);
				}

				// The old service objects are queued for removal in the assignment transaction
				// before the new set is recorded on the session.
				if (debugLog.isActive())
					debugLog.println("Removing old objects");

				// Retrieve old objects
				XDRProvisioningSet old = (XDRProvisioningSet)ss.getProvisioningSet();

				((IpInterfaceContext) contextRegistry.getContextOf(isap)).removeRoleObjects(old, ctx.getTransaction());

				if (debugLog.isActive())
					debugLog.println("Updating service session");

				// Update session
				ss.setProvisioningSet(po);

				if (debugLog.isActive())
					debugLog.println("Installing new objects");

				if (timings != null) {
					final long now = System.currentTimeMillis();
					timings.stopProcessing(now);
					timings.setServiceDecStart(now);
				}

				try {
					// Accounting from the replies is aggregated against the old set, since the
					// removed objects belong to it; without replies, accountingHolder is left as
					// it was.
					List accl = this.transactionManager.finishTransaction(ctx.getTransaction().getLastSecondary());

					// Aggregate the consolidated usage
					if(accl != null) {
						try {
							accountingHolder.accounting = 
								AccountingAggregator.aggregateXdrAccountingFromList(accl,old);
						}catch(IllegalArgumentException ex){
							// A consolidation failure is logged and the update still succeeds.
							this.errorLog.println("IllegalArgumentException while consolidating Accounting",ex);
						}
					}
				} catch (RouterException ex) {
					// Restore back old policies
					ss.setProvisioningSet(old);

					if (timings != null) {
						if (timings.isUserInitiated()) {
							timings.stopAll();
							timingLog.println(timings.toString());
							timings.reset();
						} else {
							timings.stopServiceDecNow();
						}
					}
					throw ex;
				}

				if (timings != null) {
					final long now = System.currentTimeMillis();
					timings.stopServiceDec(now);
					timings.setSessionDecStart(now);
				}

				// Store session
				try {
					// The opaque state is read after the new set was recorded, then written into
					// the existing handle.
					byte[] key = ss.getOpaqueState();

					floatingContext.updateSession(ss.getStateHandle(), key);

				} finally {
					if (timings != null) {
						if (timings.isUserInitiated()) {
							timings.stopAll();
							timingLog.println(timings.toString());
							timings.reset();
						} else {
							timings.stopSessionDecNow();
						}
					}
				}
			}
		} catch (RuntimeException ex ) {
			if (!Thread.currentThread().getThreadGroup().getName().equals("CopsHandler")) {
				errorLog.println("Unexpected exception; shutting down driver", ex);
				shutdown(new COPSTransportException(COPSTransportException.UNABLEPROCESS));
			}
			throw ex;
		} catch (Error ex) {
			if (!Thread.currentThread().getThreadGroup().getName().equals("CopsHandler")) {
				errorLog.println("Unexpected exception; shutting down driver", ex);
				shutdown(new COPSTransportException(COPSTransportException.UNABLEPROCESS));
			}
			throw ex;
		}

		if (debugLog.isActive())
			debugLog.println("Finished updating service objects for PAP "+pap);
	}

	/**
	 * Updates the session
	 */
	public void updateState (RouterSerializable sh, byte[] key, RouterSettings settings) throws RouterException {

		// Rewrites stored session state for an existing handle via the floating context; no DEC is
		// sent. settings is not read.
		if (this.isStateSyncInProgress())
			throw new RouterException("State synchronization still in progress", true);

		if (debugLog.isActive())
			debugLog.println("Updating session state with handle "+sh);

		JobTimings timings = getThreadTimer();
		if (timings != null && timings.isIdle()) {
			timings.start("");
			timings.startSessionDec();
		}

		try {
			floatingContext.updateSession(sh, key);

		} catch (RuntimeException ex) {
			if (!Thread.currentThread().getThreadGroup().getName().equals("CopsHandler")) {
				errorLog.println("Unexpected exception; shutting down driver", ex);
				shutdown(new COPSTransportException(COPSTransportException.UNABLEPROCESS));
			}
			throw ex;
		} catch (Error ex) {
			if (!Thread.currentThread().getThreadGroup().getName().equals("CopsHandler")) {
				errorLog.println("Unexpected exception; shutting down driver", ex);
				shutdown(new COPSTransportException(COPSTransportException.UNABLEPROCESS));
			}
			throw ex;
		} finally {
			if (timings != null) {
				if (timings.isUserInitiated()) {
					timings.stopAll();
					timingLog.println(timings.toString());
					timings.reset();
				} else {
					timings.stopSessionDecNow();
				}
			}
		}

		if (debugLog.isActive())
			debugLog.println("Session state updated");
	}	

	
	//
	//  Methods for handling incoming messages
	//
	
	public void messageArrived(COPSDecoder msgDecoder) {		
		// Handles each incoming message. Work that needs contexts is wrapped in
		// XdrUnsolicitedMessage jobs and handed to driverRegistry, while a KA is answered on the
		// receiving thread. Any Throwable, including the IllegalStateException for an SSC outside
		// synchronization and an error-decision send failure that is rethrown, shuts the driver
		// down with UNABLEPROCESS.
		try {
			switch (msgDecoder.getOpCode()) {
			case 1: // REQ
				
				if (contextLog.isActive())
					contextLog.println("REQ received: "+msgDecoder.currentMsgToString());

				XdrUnsolicitedMessage ir = null;
				Handle h;
				
				try {				
					// A message without a Handle object (type 1) fails with code 7; with no handle
					// to address an error to, the connection is closed instead of answered.
					msgDecoder.parseMessage();

					// Obtain the client handle
					COPSObject co = msgDecoder.getFirstObject((byte) 1);
					if (co == null)
						throw new COPSTransportException ("No Handle object", 7);
					h = (Handle)co.asObject();
				} catch (COPSTransportException ex) {
					errorLog.println("Received malformed REQ: "+ex.getMessage() +" closing connection");
					this.shutdown(ex);
					break;
				}

				ir = new XdrUnsolicitedMessage (h, msgDecoder.getClientType(),
						(byte)0x01, this.contextRegistry, this.jobQueue, this.stateStore);
				// prids and xdrObjects grow in step, so index i of one belongs to index i of the
				// other.
				ir.xdrObjects = new LinkedList();
				ir.prids = new LinkedList();

				try {	      
					// Each ClientSI (type 9) holds alternating PRID and EPD entries; the PRID's
					// object number is set as the OID of the following entry before decoding it.
					// Example: two pairs give prids [p1, p2] and xdrObjects [e1, e2].
					for (COPSObject co = msgDecoder.getFirstObject((byte) 9); co != null; co = msgDecoder.nextObject()) {
						CopsXdrContent cc = (CopsXdrContent)co.asObject();

						// Read (PRID, EPD) pairs
						CopsXdrObject objEpd = null;
						while ((objEpd = cc.nextObject()) !=null) {
							PolicyRuleId prid = (PolicyRuleId)objEpd.getXdrObject();
							ir.prids.add(prid);

							objEpd = cc.nextObject();
							// An odd number of entries leaves a PRID without its EPD and makes the
							// REQ malformed.
							if (objEpd == null)
								throw new COPSTransportException("Missing XDRObject for PRID "+prid, COPSTransportException.MANDATORYCLIENTSIMISSING);

							objEpd.setOid(prid.object);

							XDRObject epd = objEpd.getXdrObject();
							ir.xdrObjects.add(epd);
						}
					}
					// No problems; enqueue job on the driver registry
					if (ir.xdrObjects.isEmpty())
						ir.xdrObjects = null;

					// notSynchronized decides whether the job is queued; otherwise the REQ is
					// dropped with only a log line.
					if (ir.notSynchronized()) {	
						this.driverRegistry.execute(ir);
						if (this.contextLog.isActive())
							this.contextLog.println("REQ enqueued");

					} else {
						if (this.contextLog.isActive())
							this.contextLog.println("REQ ignored");
					}

				} catch (COPSTransportException ex) {
					// Malformed REQ: report error and drop message
					if (debugLog.isActive())
						debugLog.println("Received mailformed REQ: sending error to PEP "+ex);

					try {
						// A malformed REQ that did carry a handle is answered with an Error
						// decision on that handle, using the exception's code, instead of closing
						// the connection as a malformed DRQ does.
						sendDecision(msgDecoder.getClientType(), h,
								new net.jalnero.smgt.sae.cops.Error(ex.getErrorCode()));
					} catch (COPSTransportException ex2) {
						// Log failure on sending the error if this is the cause
						if (ex2.getErrorCode() == 1) {
							// Only a send failure with code 1 is swallowed; any other code escapes
							// to the outer handler and shuts the driver down.
							infoLog.println("Unable to send error decision for REQ "+
									" on handle "+h+" due to "+ex2+
							": ignored");
						} else
							throw ex2;		
					}
				}

				break;
				
			case 3: // RPT
				if (contextLog.isActive())
					contextLog.println("RPT received: ");

				// Parse RPT
				msgDecoder.parseMessage();

				// DECs that were initiated by the server will end up here
				if (msgDecoder.isSolicited()) {	  		
					// A solicited RPT answers a DEC sent by one of the send methods; waitQueue
					// matches it to the waiting PendingResponse.
					waitQueue.dispatchResponse(msgDecoder);
				}
	    	  
				break;
			case 4: // DRQ
				// Request for removing decision: handle in a worker thread
				if (contextLog.isActive())
					contextLog.println("DRQ received: "+msgDecoder.currentMsgToString());

				try {
					msgDecoder.parseMessage();

					// Obtain the client handle
					COPSObject co = msgDecoder.getFirstObject((byte) 1);
					// DRQ requires both a Handle object and a Reason object (type 5); either
					// missing fails with code 7 and closes the connection.
					if (co == null)
						throw new COPSTransportException ("No Handle object", 7);
					Handle dh = (Handle)co.asObject();

					// Obtain the reason
					co = msgDecoder.getFirstObject((byte) 5);
					if (co == null)
						throw new COPSTransportException ("No Reason object", 7);
					Reason reason = (Reason)co.asObject();

					ir = new XdrUnsolicitedMessage(dh, msgDecoder.getClientType(),
							(byte)0x03, this.contextRegistry, this.jobQueue, this.stateStore);
					ir.reason = reason;

					// Read prids & EPD i.e. to which policies the DRQ applies
					Object xdrO;

					ir.xdrObjects = new LinkedList<XDRObject>();
					ir.prids = new LinkedList<PolicyRuleId>();

					try {
						// Read until there are no more SSI objects
						for (co = msgDecoder.getFirstObject((byte) 9); co != null && co.getType() == 9; co = msgDecoder.nextObject()) {
								
							CopsXdrContent cc = (CopsXdrContent) co.asObject();

							CopsXdrObject objEpd=null;
						
							while ((objEpd = cc.nextObject())!=null) {
								
								xdrO = objEpd.getXdrObject();
								
								PolicyRuleId prid = (PolicyRuleId) xdrO;
								ir.prids.add(prid);

								objEpd = cc.nextObject();
								// An odd number of entries leaves objEpd null here; the resulting
								// runtime exception, like a failed PRID cast, is rewrapped as
								// BADMESSAGE below.
								objEpd.setOid(prid.object);
								XDRObject epd = objEpd.getXdrObject();
								ir.xdrObjects.add(epd);
							}
						}
					} catch (RuntimeException ex) {
						throw new COPSTransportException("Bad formatted CLIENTSI object(s); expected format (PRID,EPD)+: underlying error "+ex, COPSTransportException.BADMESSAGE);
					}
				} catch (COPSTransportException ex) {
					// Malformed DRQ: something wrong in the peer; close connection
					errorLog.println("Received malformed DRQ: "+ex.getMessage() +" closing connection");
					this.shutdown(ex);
					break;
				}

				// Enqueue the message object and get out
				if (ir.notSynchronized()) {	
					this.driverRegistry.execute(ir);
					if (this.contextLog.isActive())
						this.contextLog.println("DRQ enqueued");

				} else {
					if (this.contextLog.isActive())
						this.contextLog.println("DRQ ignored");
				}
				break;
				
			case 8: // CC
			{
				// Not processing message here; shut down the connection
				infoLog.println("Received client close message from PEP: shutting down");
				// The close request is counted before shutdown; shutdown(null) passes no transport
				// exception as cause.
				driverRegistry.incrementCloseRequests();
				shutdown(null);			  
			}		
            break;

			case 9: // KA
				// Keep-alives are answered inline instead of being queued behind other jobs.
				if (contextLog.isActive())
					contextLog.println("KA received");
				// Reply with a Keep-Alive message right here
				this.sendKeepAlive();
				if (contextLog.isActive())
					contextLog.println("KA sent");

				break;

			case 10: // SSC
				infoLog.println("Received synchronization complete message from PEP");

				// An SSC outside the synchronization phase throws, and the outer handler turns
				// that into a shutdown.
				if (!this.isStateSyncInProgress())
					throw new IllegalStateException("Received SSC message while not in state synchronization phase");

				// The SSC job is built with the synchronizer and queued on driverRegistry like REQ
				// and DRQ jobs.
				ir = new XdrUnsolicitedMessage(msgDecoder.getClientType(), this.contextRegistry, this.jobQueue, this.syncSession, this.stateStore);
				driverRegistry.execute(ir);
				break;

			default:
				// Any opcode not handled above shuts the driver down with BADMESSAGE.
				errorLog.println("Received unexpected message: "+msgDecoder.currentMsgToString()+"; shutting down driver");
				shutdown(new COPSTransportException(COPSTransportException.BADMESSAGE));
				break;
			}

			// Runs after every branch that breaks, including those that already called shutdown.
			this.stopConnectionTask();

		} catch (Throwable ex) {

			// The catch-all keeps exceptions from escaping to the transport's caller; every one of
			// them ends in shutdown.
			errorLog.println("Unexpected exception: shutting down driver", ex);
			shutdown(new COPSTransportException(COPSTransportException.UNABLEPROCESS));
		}
	}	
	
	public void copsFailure(COPSTransportException e) {
		// Transport errors during shutdown are expected and only debug-logged; at any other time
		// they trigger shutdown with that exception as cause.
		if (shuttingDown) {
			if (debugLog.isActive())
				debugLog.println("Error in the underlying COPS transport while shutting down: "+e+"; ignoring");

		} else {
			// Underlying connection exception
			errorLog.println("Error in the underlying COPS transport: "+e+"; shutting down driver");
			this.shutdown(e);
		}
	}
	
	//
	//  Methods overriding the current state management support hooks
	//
	
	protected synchronized boolean isStateSyncInProgress() {
		// False before startConnection creates the synchronizer and after clearPAPs marks it done;
		// synchronized like clearPAPs and getPendingWork, so those three see one consistent phase.
		return (this.syncSession != null && !this.syncSession.isDone());
	}
	
	/**
	 * Ends state synchronization: the inherited cleanup runs first, then the synchronizer is
	 * marked done, then the synchronization map is dropped, then the router's own interface is
	 * registered. All of this happens under the driver's monitor, so isStateSyncInProgress cannot
	 * observe a half-finished switch.
	 */
	protected synchronized void clearPAPs() {
		
		super.clearPAPs();
		
		infoLog.println("State synchronization finished");
	
		// Marking done makes isStateSyncInProgress false, so getPendingWork switches to the
		// inherited map at the same moment syncRecord is nulled.
		this.syncSession.markDone();

		this.syncRecord = null;

		// Add anything needed to yield a fresh start
		initRouterInterface();
	}
	
	/**
	 * During synchronization, pending work is tracked in the separate map created by
	 * startConnection rather than the inherited one.
	 */
	protected synchronized ExpiringEntryMap getPendingWork() {
		if (this.isStateSyncInProgress())
			return this.syncRecord;
		else
			return super.getPendingWork();
	
	}

	/**
	 * Runs for a client state whose pending entry expired; its context is removed from the
	 * registry by client type and handle.
	 */
	protected void processState(ClientState cs) {
		if (this.infoLog.isActive()) {
			this.infoLog.println("Expiring pending Address Context, waiting for DSI: "+cs.toString());				
		}
		//abort on expiring handles
		this.contextRegistry.removeContext(cs.clientType, cs.handle);
	}
	
	//
	//  Miscellaneous methods
	//
	
	protected final InterfaceTimeoutManager getKeepAliveTimer() {
		return keepAliveTimer;
	}
	
	/*
	 * Attribute accessors
	 */
	
	public InetAddress getNasIp() {
		return this.nasIp;
	}

	/**
	 * Accepts an address literal; a host name would be resolved through a name lookup. A value
	 * that cannot be resolved becomes an IllegalArgumentException.
	 */
	public void setNasIp(String ip) {
		try {
			this.nasIp = InetAddress.getByName(ip);		
		} catch (UnknownHostException ex) {
			throw new IllegalArgumentException ("Mal-formed IP address: "+ip);
		}
	}

	//
	//  Low-level COPS-level primitives
	//
	
	public List sendDecision(ClientState ci, boolean cleanup, Collection toInstall,
			Collection toRemove, boolean solicited, boolean secondary) throws RouterException {

		// Sends one DEC and blocks until its report arrives, transactionLimit elapses or the
		// thread is interrupted. cleanup true sends a revoke decision with no ClientSI and
		// requires both collections to be null; secondary selects the secondary handle, so ci must
		// then be an IpInterfaceContext. solicited sets header flag 0x01. Returns the report's
		// accounting list, possibly null, and throws failures as RouterException carrying the
		// attempted command.
		if (this.shuttingDown)
			throw new RouterException("Driver is shutting down");

		int flags = solicited ? 0x01 : 0x00;

		ClientSpecificDecision csiInstall = null, csiRemove = null;
		
		// Checked before any conversion, so a bad call fails without sending anything.
		if (cleanup && (toInstall != null || toRemove != null))
			throw new IllegalArgumentException("Request-state decision should not have install or remove PRIs"); 

		// Example: installs A (object 10) then B (object 27) give [B.prid, B.epd, A.prid, A.epd];
		// pushing the EPD first and then the PRID keeps each pair in PRID, EPD order at the front.
		// Several 27 or 30 atoms end up in reverse input order, while the rest keep their order at
		// the back.
		if (toInstall != null && !toInstall.isEmpty()) {
			// Convert the *installs* to COPSObjects
			csiInstall = new ClientSpecificDecision();
			// Accounting configurations (27) and interface actions (30) go first
			LinkedList lcsi = new LinkedList();

			for (Iterator it = toInstall.iterator(); it.hasNext(); ) {
				Atom i = (Atom)it.next();
				PolicyRuleId prid = i.getXdrId().asPrid();

				if (prid.object == 27 ||
						prid.object == 30){
					lcsi.addFirst(new CopsXdrObject((XDRObject) i.getXdrPO().getXDR()));
					lcsi.addFirst(new CopsXdrObject(prid));
				}else{
					lcsi.addLast(new CopsXdrObject(prid));
					lcsi.addLast(new CopsXdrObject((XDRObject) i.getXdrPO().getXDR()));
				}
			}
			csiInstall.setData(lcsi);
		}

		// Removes carry PRIDs only. Example: A (10), B (27), C (11) give [C, A, B]: ordinary PRIDs
		// are pushed to the front and so reverse, while 27 and 30 are appended in input order.
		if (toRemove != null && !toRemove.isEmpty()) {
			// Convert the *removes* to COPSObjects
			csiRemove = new ClientSpecificDecision();

			// Accounting configurations (27) and interface actions (30) go last
			LinkedList lcsr = new LinkedList();

			for (Iterator it = toRemove.iterator(); it.hasNext(); ) {
				Atom i = (Atom)it.next();
				PolicyRuleId prid = i.getXdrId().asPrid();

				if (prid.object == 27 ||
						prid.object == 30)
					lcsr.addLast(new CopsXdrObject(prid));			  
				else
					lcsr.addFirst(new CopsXdrObject(prid));
			}
			csiRemove.setData(lcsr);	   
		}		  

		if (contextLog.isActive())
			contextLog.println("Preparing to send DEC");

		RouterException result = null;

		// Log start time
		final JobTimings timings = getThreadTimer();       
		// Create new pending decision object
		PendingResponse pResp = new PendingResponse(); 

		// Lock this entry until we send the message
		synchronized (pResp) {
			// Lock wait queue
			synchronized (waitQueue) {
				// Send decision whilst holding the queue lock
				COPSEncoder msgEncoder = getEncoder();

				// pResp's monitor is taken before waitQueue's and held from send until wait
				// releases it, so any completion that must synchronize on pResp cannot run before
				// this thread is waiting. The send and the enqueue both happen under the waitQueue
				// lock, so code synchronized on waitQueue sees either neither or both.
				try {
					// opcode 2: DEC
					msgEncoder.createMessage(ci.clientType.getCode(), (byte)flags, (byte) 2);
					// The secondary handle is read from the IpInterfaceContext, so secondary true
					// with another ClientState type throws ClassCastException.
					if (!secondary)
						msgEncoder.appendObject(ci.handle);
					else
						msgEncoder.appendObject(((IpInterfaceContext)ci).secondaryHandle);

					// Add the decisions if they exists
					if (cleanup) {
						// A revoke carries only context and flags, no ClientSI.
						msgEncoder.appendObject(JunosExXdrRouterDriver.decisionContext);
						msgEncoder.appendObject(JunosExXdrRouterDriver.revokeAddressFlags);
						
					} else {

						// When both blocks exist, the remove block is encoded before the install
						// block in the same DEC.
						if (csiRemove != null) {
							msgEncoder.appendObject(JunosExXdrRouterDriver.decisionContext);
							msgEncoder.appendObject(JunosExXdrRouterDriver.removeFlags);
							msgEncoder.appendObject(csiRemove);
						}
						if (csiInstall != null) {
							msgEncoder.appendObject(JunosExXdrRouterDriver.decisionContext);
							msgEncoder.appendObject(JunosExXdrRouterDriver.installFlags);
							msgEncoder.appendObject(csiInstall);
						} 
						else if (csiRemove == null) {
							// In case there is no instructions, we should be sending an empty SI nevertheless
							msgEncoder.appendObject(JunosExXdrRouterDriver.decisionContext);
							// With neither block, an empty install ClientSI is still sent so the
							// DEC carries a decision.
							msgEncoder.appendObject(installFlags);
							msgEncoder.appendObject(new ClientSpecificDecision());
						}
					}

					if (contextLog.isActive()) {
						StringBuffer sb = new StringBuffer();

						sb.append("Sending DEC ").append(ci.toString());

						if (cleanup) {
							sb.append(": REVOKE ADDRESS");
						} else {
							if (csiRemove != null)
								sb.append(": REMOVE ").append(csiRemove.toString());

							if (csiInstall != null)
								sb.append(": INSTALL ").append(csiInstall.toString());
							else if (csiRemove == null)
								sb.append(": NULL");
						}
						contextLog.println(sb.toString());
					}

					// At this point, we can log the message processing time
					if (timings != null && !timings.isIdle())
						timings.startRouterTime();

					msgEncoder.send();		

				} catch (COPSTransportException ex) {
					// Log router error
					incrementProvisioningFailures	();

					// Send as router exception
					RouterException rex = new RouterException(
							"Failed to create or send DEC: "+ex.getMessage(),
							6, ex);
					rex.initCause(ex);
					// Release thread timer when we have an aborted transaction	  
					if (timings != null)
						timings.stopRouterTimeNow();
					throw rex;
				}

				// Register the pending response for the DEC
				waitQueue.enqueue(ci, pResp);

			}

			// The round trip is measured from here; the finally block adds it to the handle-time
			// statistic even on timeout or interrupt.
			long timeSent = System.currentTimeMillis();			  
			// Wait for response

			try {

				// Increments the number of provisioning attempts
				incrementProvisioningAttempts();

				// wait returns after transactionLimit at the latest; if no reply was recorded by
				// then, a code-4 error is stored in pResp so that it takes the same path as an
				// error report.
				pResp.wait(transactionLimit);

				if (pResp.isPending()) {
					if (contextLog.isActive())
						contextLog.println("DEC timed out");
					incrementProvisioningFailures();
					pResp.setError(new RouterException(
							"Timed out waiting for response",
							4));
				} 

			} catch (InterruptedException ex) {
				if (contextLog.isActive())
					contextLog.println("Thread interrupted");

				incrementProvisioningFailures	();
				// Send as router exception
				RouterException rex = new RouterException(
						"Interrupted while waiting for response: "+ex.getMessage(),
						4);
				rex.setTransient(true);
				rex.initCause(ex);

				// An interrupt is thrown as transient code 4 right away, skipping the error-report
				// path and handleUnknownDecisionState.
				throw rex;
			} finally {
				if (timings != null)
					timings.stopRouterTimeNow();
				// Add this value to the handle time statistic
				this.addMsgHandleTime(System.currentTimeMillis()-timeSent);
			}
		}

		if ((result = pResp.getError()) == null) {		  

			if (contextLog.isActive()){
				if (pResp.getResult() == null) {
					contextLog.println("Received success RPT");
				}else{
					contextLog.println("Received success RPT with accounting "+pResp.getResult());
				}

			}
		} else {
			if (contextLog.isActive())
				contextLog.println("Received error RPT: "+result);

			incrementMsgErrors();			
			// Code 4, from a timeout or from a report with that code, leaves the router's state
			// unknown. handleUnknownDecisionState is called except for cleanup DECs, so a failing
			// revoke does not trigger another revoke.
			incrementProvisioningFailures();

			// If the error is an unknown decision, since I do not know the effective state of
			// the decision, I need to notify the router driver 
			if (result.getErrorCode() == 4)
				if(!cleanup)
					handleUnknownDecisionState(ci,result);

			String attemptedCommand = null;

			StringBuffer sb = new StringBuffer();
			sb.append(ci.toString());

			if (cleanup) {
				sb.append(": REVOKE ADDRESS");
			} else {
				if (csiRemove != null)
					sb.append(": REMOVE ").append(csiRemove.toString());

				if (csiInstall != null)
					sb.append(": INSTALL ").append(csiInstall.toString());
				else if (csiRemove == null)
					sb.append(": NULL");
			}
			// The attempted command repeats the text of the send log line without the prefix, so
			// the exception and the log describe the same DEC.
			attemptedCommand = sb.toString();
			result.setAttemptedCommand(attemptedCommand);		  

			throw result;
		}	  	  

		return pResp.getResult();		
	}

	/**
	 * Sends an accounting DEC on the primary or secondary handle of an interface context and
	 * returns the report's accounting list, possibly null. Unlike sendDecision it does not count
	 * attempts or failures, and it never calls handleUnknownDecisionState.
	 */
	public List sendAccountingDecision (IpInterfaceContext access, boolean secondary, Collection installs) throws RouterException {

		if (this.shuttingDown)
			throw new RouterException("Driver is shutting down");

		ClientSpecificDecision install = new ClientSpecificDecision();

		// Only PRIDs are sent; each element must be a JunosEXDRProvisioningId.
		for (Iterator it = installs.iterator(); it.hasNext(); ) {

			JunosEXDRProvisioningId i = (JunosEXDRProvisioningId) it.next();
			install.add(new CopsXdrObject(i.asPrid()));
		}

		if (contextLog.isActive())
			contextLog.println("Preparing to send ACCT DEC");

		final JobTimings timings = getThreadTimer();

		// Create new pending decision object
		PendingResponse pResp = new PendingResponse() ;

		// Lock this entry until we send the message
		synchronized (pResp) {
			// Lock wait queue
			synchronized (waitQueue) {
				// Send decision whilst holding the queue lock
				COPSEncoder msgEncoder = getEncoder();

				try {			
					// Always unsolicited: header flags are 0.
					msgEncoder.createMessage(access.clientType.getCode(), (byte)0x00, (byte) 2);
					if (!secondary)
						msgEncoder.appendObject(access.handle);						
					else
						msgEncoder.appendObject(access.secondaryHandle);	

					msgEncoder.appendObject(JunosExXdrRouterDriver.decisionContext);
					msgEncoder.appendObject(JunosExXdrRouterDriver.accountingInstallFlags);
					msgEncoder.appendObject(install);

					if (contextLog.isActive()) {		
						StringBuffer sb = new StringBuffer();

						sb.append("Sending DEC ").append(access.toString());

						sb.append(": INSTALL ").append(install.toString());

						contextLog.println(sb.toString());
					}

					// At this point, we can log the message processing time
					if (timings != null && !timings.isIdle())
						timings.startRouterTime();

					msgEncoder.send();							   		
				} catch (COPSTransportException ex) {
					RouterException rex = new RouterException(
							"Failed to create or send DEC: "+ex.getMessage(),
							6);
					rex.initCause(ex);
					// Release thread timer when we have an aborted transaction	  
					if (timings != null)
						timings.stopRouterTimeNow();

					throw rex;
				}			  

				// Register the pending response for the DEC
				waitQueue.enqueue(access, pResp);						

			} 

			long timeSent = System.currentTimeMillis();			  
			// Wait for response
			try {
				pResp.wait(this.transactionLimit);
				// A timeout is thrown here directly as transient code 4 with the attempted
				// command, rather than stored in pResp as sendDecision does.
				if (pResp.isPending()) {				
					RouterException rex = new RouterException("Timed out waiting for response",
							4);
					rex.setTransient(true);	
					// Record original command
					StringBuffer sb = new StringBuffer();

					sb.append(access.toString()).
					append(": INSTALL ").append(install.toString());


					rex.setAttemptedCommand(sb.toString());
					throw rex;				
				}
			} catch (InterruptedException ex) {
				RouterException rex = new RouterException(
						"Interrupted while waiting for response: "+ex.getMessage(),
						4);
				rex.setTransient(true);	
				rex.initCause(ex);
				throw rex;
			} finally {
				if (timings != null)
					timings.stopRouterTimeNow();
				this.addMsgHandleTime(System.currentTimeMillis()-timeSent);
			}
		}	  
		// Done; handle information
		RouterException result = null;
		// An error report is counted and rethrown with the attempted command; no
		// provisioning-failure count is kept here.
		if ((result = pResp.getError()) != null) {		  
			incrementMsgErrors();
			// Record original command
			StringBuffer sb = new StringBuffer();

			sb.append(access.toString()).
			append(": INSTALL ").append(install.toString());


			result.setAttemptedCommand(sb.toString());		  
			throw result;			
		}

		if (contextLog.isActive()){
			if (pResp.getResult() == null) {
				contextLog.println("Received RPT with no accounting");
			}else{
				contextLog.println("Received RPT with accounting "+pResp.getResult());
			}

		}

		return pResp.getResult();		
	}

	/**
	 * Removes the given provisioning ids with one DEC on the primary handle of ci, unsolicited.
	 * Timeouts and code-4 reports go through handleUnknownDecisionState; attempts and provisioning
	 * failures are not counted.
	 */
	public void sendRemoveDecision (ClientState ci, Collection removes) throws RouterException {

		if (this.shuttingDown)
			throw new RouterException("Driver is shutting down");


		// Convert the *removes* to COPSObjects
		ClientSpecificDecision remove = new ClientSpecificDecision();

		// Removal order follows the iteration order of the collection; no reordering by object
		// number happens here.
		for (Iterator it = removes.iterator(); it.hasNext(); ) {
			JunosEXDRProvisioningId i = (JunosEXDRProvisioningId)it.next();
			remove.add(new CopsXdrObject(i.asPrid()));
		}

		if (contextLog.isActive())
			contextLog.println("Preparing to send DEC");

		final JobTimings timings = getThreadTimer();

		// Create new pending decision object
		PendingResponse pResp = new PendingResponse();

		// Lock this entry until we send the message
		synchronized (pResp) {
			// Lock wait queue
			synchronized (waitQueue) {
				// Send decision whilst holding the queue lock
				COPSEncoder msgEncoder = getEncoder();

				try {			
					msgEncoder.createMessage(ci.clientType.getCode(), (byte)0x00, (byte) 2);
					msgEncoder.appendObject(ci.handle);						

					msgEncoder.appendObject(JunosExXdrRouterDriver.decisionContext);
					msgEncoder.appendObject(JunosExXdrRouterDriver.removeFlags);
					msgEncoder.appendObject(remove);

					if (contextLog.isActive()) {		
						StringBuffer sb = new StringBuffer();

						sb.append("Sending DEC ").append(ci.toString());

						sb.append(": REMOVE ").append(remove.toString());

						contextLog.println(sb.toString());
					}

					// At this point, we can log the message processing time
					if (timings != null && !timings.isIdle())
						timings.startRouterTime();

					msgEncoder.send();							   		
				} catch (COPSTransportException ex) {

					RouterException rex = new RouterException(
							"Failed to create or send DEC: "+ex.getMessage(),
							6);
					rex.initCause(ex);

					// Release thread timer when we have an aborted transaction	  
					if (timings != null)
						timings.stopRouterTimeNow();

					throw rex;

				}			  

				// Register the pending response for the DEC
				waitQueue.enqueue(ci, pResp);						

			}

			long timeSent = System.currentTimeMillis();			  
			// Wait for response
			try {

				pResp.wait(this.transactionLimit);
				if (pResp.isPending()) {

					// A timeout is stored as a code-4 error so it follows the report-error path
					// below.
					pResp.setError(new RouterException(
							"Timed out waiting for response",
							4));				
				}

			} catch (InterruptedException ex) {

				RouterException rex = new RouterException(
						"Interrupted while waiting for response: "+ex.getMessage(),
						4);
				rex.setTransient(true);

				rex.initCause(ex);

				throw rex;
			} finally {
				if (timings != null)
					timings.stopRouterTimeNow();
				this.addMsgHandleTime(System.currentTimeMillis()-timeSent);
			}
		}
		// Done; handle information
		RouterException rex;
		if ((rex = pResp.getError()) != null) {		  
			incrementMsgErrors();

			// If the error is an unknown decision, since I do not know the effective state of
			// the decision, I need to notify the router driver 
			if (rex.getErrorCode() == 4)
				handleUnknownDecisionState(ci,rex);

			String attemptedCommand = null;

			StringBuffer sb = new StringBuffer();
			sb.append(ci.toString());

			sb.append(": REMOVE ").append(remove.toString());

			attemptedCommand = sb.toString();
			rex.setAttemptedCommand(attemptedCommand);		  

			throw rex;
		}
	}

	/**
	 * Installs one PRID/EPD pair with one DEC on the primary handle of ci. Counting, timeout and
	 * error handling match sendDecision, but nothing is returned from the report.
	 */
	public void sendInstallDecision (ClientState ci, PolicyRuleId prid, XDRObject epd,
			boolean solicited) throws RouterException {


		if (this.shuttingDown)
			throw new RouterException("Driver is shutting down");

		// Both values must be present; null is rejected before anything is encoded.
		if (prid == null || epd == null)
			throw new IllegalArgumentException("The entry to install must not be null");

		int flags = solicited ? 0x01 : 0x00;

		if (epd != null && prid != null) {      	   	
			// Convert the *installs* to COPSObjects
			ClientSpecificDecision install = new ClientSpecificDecision();

			install.add(new CopsXdrObject(prid));
			install.add(new CopsXdrObject(epd));

			if (contextLog.isActive())
				contextLog.println("Preparing to send DEC");

			final JobTimings timings = getThreadTimer();

			// Create new pending decision object
			PendingResponse pResp = new PendingResponse();  

			// Lock this entry until we send the message
			synchronized (pResp) {
				// Lock wait queue
				synchronized (waitQueue) {

					// Send decision whilst holding the queue lock 
					COPSEncoder msgEncoder = getEncoder();

					try {

						// solicited sets header flag 0x01, as in sendDecision.
						msgEncoder.createMessage(ci.clientType.getCode(), (byte)flags, (byte) 2);
						msgEncoder.appendObject(ci.handle);						

						msgEncoder.appendObject(JunosExXdrRouterDriver.decisionContext);		
						msgEncoder.appendObject(JunosExXdrRouterDriver.installFlags);
						msgEncoder.appendObject(install);	

						if (contextLog.isActive()) {
							StringBuffer sb = new StringBuffer();

							sb.append("Sending DEC :INSTALL ").append(ci.toString()).append(install.toString());			 

							contextLog.println(sb.toString());
						}

						// At this point, we can log the message processing time
						if (timings != null && !timings.isIdle())
							timings.startRouterTime();

						msgEncoder.send();	

					} catch (COPSTransportException ex) {
						// Log router error
						incrementProvisioningFailures	();
						// Send as router exception
						RouterException rex = new RouterException(
								"Failed to create or send DEC: "+ex.getMessage(),
								6, ex);
						rex.initCause(ex);					

						// Release thread timer in case the transaction is aborted
						if (timings != null)
							timings.stopRouterTimeNow();	

						throw rex;
					}

					// Register the pending response for the DEC
					waitQueue.enqueue(ci, pResp);					

				}

				long timeSent = System.currentTimeMillis();				  
				// Wait for response

				try {

					// Increments the number of provisioning attempts
					incrementProvisioningAttempts();

					pResp.wait(this.transactionLimit);

					if (pResp.isPending()) {
						if (contextLog.isActive())
							contextLog.println("DEC timed out");
						incrementProvisioningFailures();
						pResp.setError(new RouterException(
								"Timed out waiting for response",
								4));
					} 

				} catch (InterruptedException ex) {
					if (contextLog.isActive())
						contextLog.println("Thread interrupted");

					incrementProvisioningFailures	();
					// Send as router exception
					RouterException rex = new RouterException(
							"Interrupted while waiting for response: "+ex.getMessage(),
							4);
					rex.setTransient(true);

					rex.initCause(ex);

					throw rex;
				} finally {
					if (timings != null)
						timings.stopRouterTimeNow();
					this.addMsgHandleTime(System.currentTimeMillis()-timeSent);
				}
			}

			// Done; handle information
			RouterException result = null;
			if ((result = pResp.getError()) != null) {		  
				if (contextLog.isActive())
					contextLog.println("Received error RPT: "+result);

				incrementMsgErrors();
				incrementProvisioningFailures();

				// If the error is an unknown decision, since I do not know the effective state of
				// the decision, I need to notify the router driver 
				if (result.getErrorCode() == 4)
					this.handleUnknownDecisionState(ci,result);

				String attemptedCommand = null;

				StringBuffer sb = new StringBuffer();

				sb.append(ci.toString());
				sb.append(": INSTALL ").append(install.toString());

				attemptedCommand = sb.toString();
				result.setAttemptedCommand(attemptedCommand);		  

				throw result;
			}	  

			if (contextLog.isActive()) {
				if (pResp.getResult() == null) {
					contextLog.println("Received success RPT");
				} else {
					contextLog.println("Received success RPT with accounting "+pResp.getResult());
				}

			}
		}
	}

	/**
	 * Logs the unknown state; for an active context nothing more happens, otherwise a revoke
	 * decision goes out on the primary handle. That call uses cleanup true, so its own code-4
	 * failure does not come back here, and any RouterException from it is logged at info level
	 * only.
	 */
	private final void handleUnknownDecisionState (ClientState cs,
			RouterException rex) {

		errorLog.println("The router is in an unknown state since the decision on context "+
				cs+" aborted with the exception "+rex);

		if (cs.isActive()) {
			return;
		}

		// Send a DELETE DEC
		if (debugLog.isActive())
			debugLog.println("Sending DELETE DEC for ctx : "+cs);
		try {
			sendDecision(cs, true,null,
					null, false, false);

		} catch (RouterException ex) {
			infoLog.println("Failed to send DELETE DEC for context "+this, ex);
		}
	}


	protected List parseReportMessages (COPSDecoder msgDecoder) throws COPSTransportException, RouterException {		
		// Obtain the Report Type object
		COPSObject co = msgDecoder.getFirstObject((byte) 12);

		if (co == null)
			throw new COPSTransportException("No ReportType found in RPT message", COPSTransportException.BADMESSAGE);

		ReportType rt = (ReportType)co.asObject();

		// Filled with alternating PRID and EPD entries in message order.
		List epdList = new ArrayList(3);

		// Only objects of type 6 with subtype 4 are read; others are skipped rather than rejected.
		for (co = msgDecoder.getFirstObject((byte) 6); co != null; co = msgDecoder.nextObject()){
			// Read in the client specific information as (PRID, EPD) pairs
			if (co.getType() == 6
					&& co.getSubtype() == 4) {
				CopsXdrContent cc = (CopsXdrContent) co.asObject();
				CopsXdrObject o = null;
				while ((o = cc.nextObject()) != null) {
					XDRObject prevPrid = o.getXdrObject();
					// The check compares exact class names, so only a PolicyRuleId itself passes,
					// not a subclass; a misordered pair fails with an AssertionError.
					if (!prevPrid.getClass().getName().equals("net.jalnero.smgt.sae.xdr.PolicyRuleId"))
						throw new AssertionError("While parsing a DEC report we were " +
							"excepting a PolicyRuleId and we instead received a: " +
							o.toString());
					PolicyRuleId prid = (PolicyRuleId) prevPrid;
					epdList.add(prid);

					// A PRID with no following entry fails the parse.
					CopsXdrObject epdObject = cc.nextObject();
					if (epdObject == null)
						throw new AssertionError("While parsing a DEC report we were expecting at least one more XDRObject  Last PRID was: " +
							prevPrid.toString());
					// Restore PRID "OID"
					epdObject.setOid(prid.object);
					XDRObject epd = epdObject.getXdrObject();
					if (epd.getClass().getName().equals("net.jalnero.smgt.sae.xdr.PolicyRuleId"))
						throw new AssertionError("While parsing a DEC report we received a PolicyRuleId when we were expecting a normal XDRObject: " +
							epdObject.toString());
					epdList.add(epd);
				}
			}
		}

		// Success without any CLIENTSI: nothing to report
		if (rt.getReportType() == 1 && epdList.isEmpty()) 
			return null;

		// Failure: the error is carried by an Error object
		if (rt.getReportType() == 2) {
			// A failure report must carry an Error object (type 8); its absence is BADMESSAGE, and
			// its presence is raised as CopsDecisionError.
			COPSObject errorObject = msgDecoder.getFirstObject((byte) 8);
			net.jalnero.smgt.sae.cops.Error err = errorObject != null
					? (net.jalnero.smgt.sae.cops.Error) errorObject.asObject() : null;
			
			if (err == null)
				throw new COPSTransportException("No Error object found in RTP_FAILURE message ", COPSTransportException.BADMESSAGE);		
			throw new CopsDecisionError(err);
		}	   

		// Return the PRID-EPD pairs
		LinkedList lol = new LinkedList();
		// Any other report, including success with content, returns the flat list [prid1, epd1,
		// prid2, epd2, ...]; success with no pairs was answered with null above.
		Iterator it = epdList.iterator();
		try {
			while (it.hasNext()) {
				lol.addLast((XDRObject) it.next());
			}
			return lol;
		} catch (RuntimeException ex) {
			throw new COPSTransportException("Bad formatted CLIENTSI object(s); expected format (PRID,EPD)+: underlying error "+ex, COPSTransportException.BADMESSAGE);
		}
	}
	
	//
	//  Layout helpers
	//
	
	public void toXML(SAEObjectXMLHelper h) {
		super.toXML(h);
		// The floating context is assigned before the synchronizer in startConnection, so it is
		// non-null whenever this branch runs.
		if (this.syncSession != null)
			this.syncSession.addStatsTo(h, this.floatingContext.getStatistics());
	}
	
	public StateSynchronizer2 getSyncSession() {
		return this.syncSession;
	}
	
	public FloatingContext getFloatingContext(){
		return this.floatingContext;
	}
	
	protected String getLogPrefix() {
		return "JunosEXDRRouterDriver";
	}
	
	//
	//  Methods that differentiate this state synchronization
	//
	
	protected boolean canBeDormant() {
		// This driver never reports itself as dormant.
		return false;
	}
	
	protected boolean handleMatches(Handle dh, ClientState cs) {
		// Besides the inherited match, a handle equal to an IpInterfaceContext's secondary handle
		// counts, so replies on either handle reach the same context.
		if (super.handleMatches(dh, cs)) 
			return true;
		else {
			if (cs instanceof IpInterfaceContext) {
				return dh.equals(((IpInterfaceContext)cs).secondaryHandle);
			} else
				return false;
		}
	}

	protected void cleanupState() {
		// State cleanup means shutting the driver down with no cause.
		shutdown(null);
	}
	
	/**
	 * Both session hooks do nothing; sessions are stored through the floating context instead.
	 */
	public void removeSession(RouterStateHolder rsh) {
	}

	public void addSession(RouterStateHolder rsh) {
	}

	public boolean requestServiceSessionRecovery(UserSession us) {
		// Always allows recovery, whatever the user session.
		return true;
	}

	/**
	 * Registers the router's own interface and logs in its user
	 */
 	private final void initRouterInterface() {

		// Registers the router's own interface after synchronization: an IpInterfaceContext with
		// client type 0 and a one-byte handle, a SAP built on a fixed InterfaceObject and the NAS
		// IP, and a PAP that is added only when its login check passes.
		Byte b = new Byte("1");
		byte[] hc = new byte[] {b};

		IpInterfaceContext cs = new IpInterfaceContext (new ClientInfo2(0, routerHandle),
				new Handle (hc), this.contextRegistry, this.stateStore);

		// The interface is described by the router name and the fixed name "Router"; no user
		// address is set beyond the literal value assigned.
		InterfaceObject epd = new InterfaceObject();

		epd.virtualRouterName = getRouterName();
		epd.interfaceName = "Router";
		epd.ifDesc = "Router";
		epd.userIpAddress = 0;
		// Add Management interface to router
		InterfaceServiceActivationPoint isap = new InterfaceServiceActivationPoint (new XdrInterfaceContext(epd, getNasIp()), this, (TrackingPluginEventPublisher)getTrackingEventPublisher(), cs);

		// Add SAP to the router
		this.addSAP(isap);
		// The binding's user state uses the SAP's ICC and the same interface context.
		SapLciBinding pap = new SapLciBinding(
				isap,
				new InterfaceUserState(isap.getICC(), cs)
		);
		// The context is registered after the SAP, before the login check.
		this.contextRegistry.addContext(cs);
		try {
			// If the login check throws, the SAP and context stay registered but no PAP is added,
			// and the failure appears only in the debug log.
			new RouterLoginSession(pap).checkPap(pap);
			this.addPAP(pap);
		} catch (SessionException ex) {
			
			if (debugLog.isActive())	debugLog.println("Failed to login the ROUTER User due to "+ex+
			"ROUTER interface will NOT be managed");
		}
		
	}
	
	//
	//  Management interface for the driver
	//
	
	public boolean isOperational() {
		// Operational means only that shutdown has not begun.
		return !this.shuttingDown;
	}
	
	protected boolean checkSupported() {
		// Calling this always throws an AssertionError.
		throw new AssertionError("not supported");
	}
	
	protected synchronized void onShutdown() {
		// Flush the stored sessions
		if (this.floatingContext != null)
			this.floatingContext.flushSessions();
	}
	
	private final void resetState() {
		// Until setNasIp is called, the NAS IP is the unknown address placeholder from
		// IpAddressUtil.
		this.nasIp = IpAddressUtil.UNKNOWN_INET_ADDRESS;
	}

	protected JunosExXdrRouterDriver (JunosEDriverManager manager, COPSEncoder encoder, 
			COPSDecoder decoder, int CTag, InetSocketAddress rSrc, InetSocketAddress rDst, 
			int port, String impDesc, String routerIp, 
			boolean enableIngressManagement, boolean enableEgressManagement) {

		// The superclass is built first; no connection starts here, since synchronization begins
		// in startConnection.
		super(manager, encoder, decoder, CTag, rSrc, rDst, port, impDesc);

		// Initialize state
		this.resetState();

		// One provisioning-id generator per driver, keyed on the router IP string.
		this.stateStore = new ProvisioningIdGenerator(routerIp);

		// The keep-alive timer runs on the shared system timer with the fixed period value given
		// here.
		this.keepAliveTimer = new InterfaceTimeoutManager (Main.getSystemTimer(), 60000L);
		
		this.ingressEnabled = enableIngressManagement;
		this.egressEnabled = enableEgressManagement;
	}	

}
