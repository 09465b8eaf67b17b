package net.jalnero.smgt.sae.router.junos.state;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.jalnero.smgt.exception.SMCException;
import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.lib.util.SAEObjectXMLHelper;
import net.jalnero.smgt.policy.meta.PolicyRegistryFactory;
import net.jalnero.smgt.policy.po.PORetriever;
import net.jalnero.smgt.policy.po.PlacementDescriptor;
import net.jalnero.smgt.policy.po.ProvisioningID;
import net.jalnero.smgt.policy.po.ProvisioningObject;
import net.jalnero.smgt.policy.po.ProvisioningSet;
import net.jalnero.smgt.policy.po.junos.JunosProvisioningSet;
import net.jalnero.smgt.policy.po.junos.Role;
import net.jalnero.smgt.sae.router.InterfaceSession;
import net.jalnero.smgt.sae.router.RouterException;
import net.jalnero.smgt.sae.router.ServiceActivationPoint;
import net.jalnero.smgt.sae.router.SapLciBinding;
import net.jalnero.smgt.sae.router.junos.AbstractJunosServiceActivationPoint;
import net.jalnero.smgt.sae.router.junos.EmbeddedObjectProvider;
import net.jalnero.smgt.sae.router.junos.JunosRouterDriver;
import net.jalnero.smgt.sae.router.junos.MergeConfigOperation;
import net.jalnero.smgt.sae.router.junos.ProvisioningElement;
import net.jalnero.smgt.sae.router.junos.rpc.Interface;
import net.jalnero.smgt.sae.session.ServiceSession;
import net.jalnero.smgt.sae.session.ServiceSessionActionException;
import net.jalnero.smgt.sae.session.ServiceSessionAttributes;
import net.jalnero.smgt.sae.session.UserSession;
import net.jalnero.smgt.sae.sessionStore.SessionStoreException2;
import net.jalnero.smgt.sae.user.UserManager;

/**
 * This class is responsible for checking the configuration and rebuilding
 * current state when the configuration does not match current state (as maintained
 * by the SAE). Its basic logic consists of the following steps:
 * <ul>
 * <li>Check the current configuration to determine which SAPs are valid.</li>
 * <li>Check the current configuration to determine which PAPs are valid.</li>
 * <li>If invalid SAPs or PAPs are encountered, invalidate any SS or US instances
 * which are affected, and schedule them for re-enforcement.</li>
 * <li>Clean up any overlapping configuration elements, and cleanup any inactive
 * state.</li>
 * <li>If no object assignments conflict, update the transaction manager and finish.</li>
 * </ul>
 */

public class ConfigChecker implements PORetriever {
    private static LogWriter debugLog = LogWriter.getLogWriter(ConfigChecker.class.getSimpleName(), (byte) 10);
    private static LogWriter infoLog = LogWriter.getLogWriter(ConfigChecker.class.getSimpleName(), (byte) 20);
    private static LogWriter errorLog = LogWriter.getLogWriter(ConfigChecker.class.getSimpleName(), (byte) 50);

    private final JunosRouterDriver routerDriver;
    private final TransactionManager stateManager;
    private final JunosInstallationContext checkState;
    private final JunosStateManager stateRegistry;
    /**
     * Context for getObject during rebuilds. It is set to each confirmed SAP before its default PS
     * is rebuilt, and stays set while that SAP's service PSs are rebuilt.
     */
    private AbstractJunosServiceActivationPoint currentSap;

    // Debug information
    private long startTime;
    /**
     * Stays -1 until applyChanges finishes; writeState treats -1 as not finished.
     */
    private long endTime;

    // Cached session sets
    private Set userSessions;
    /**
     * A set, so a service session reached both through a PS discrepancy and through an invalid SAP
     * is removed only once.
     */
    private Set serviceSessionsToInvalidate;
    private Set interfaceSessions;

    // The list of invalid provisioning sets and SAPs
    private Set invalidProvisioningSets;
    /**
     * Filled by confirmSap, which must run before checkAndRebuild. A SAP missing from here is
     * treated as untracked or unmanaged.
     */
    private Set confirmedSaps;
    private Set invalidSaps;
    private Set unmanagedSaps;
    /**
     * Kept in detection order. applyChanges erases the interface session of each SAP here.
     */
    private Set failedSaps;

    // Sets of provisioning sets which should replace
    // those on interface and service sessions, respectively
    private Map interfacePsUpdates;
    /**
     * Holds only service PSs that rebuilt equal to the current ones. applyChanges writes them back
     * onto the sessions.
     */
    private Map servicePsUpdates;

    // Listing of service activation parameters to apply
    private Map invalidatedServiceLists;

    /**
     * Asks each role processor to recover its state into the given
     * <code>EmbeddedObjectProvider</code>.
     *
     * @param recoveredState an instance of <code>EmbeddedObjectProvider</code> to be populated during recovery.
     */

    public void recoverStates(EmbeddedObjectProvider recoveredState) {
        // Each role processor recovers into the same provider, one after another.
        for (Iterator it = stateRegistry.roleProcessors(); it.hasNext();)
            ((StateHandler) it.next()).recoverState(recoveredState);
    }

    /**
     * Returns true when checkState holds any operation after the handlers run. This includes
     * operations queued before this call.
     */
    private final boolean cleanupInvalidStates() {
        for (Iterator it = stateRegistry.roleProcessors(); it.hasNext();)
            ((StateHandler) it.next()).cleanupInvalid(checkState);

        return !checkState.isEmpty();
    }

    /**
     * When invoked, this method will begin the verification process by first enumerating
     * all SAPs on the current router. For each SAP:
     * <ul>
     * <li>If there is a default provisioning set on the SAP, this is rebuilt and
     * the two are compared. If they are not the same, the default PS is deemed invalid.</li>.
     * <li>If the default PS is, indeed, valid, all PAPs on the interface are enumerated
     * and the associated US are obtained. Each of the SSes on the user session is checked
     * to see whether services match across configuration and SAE state. If they do not,
     * the service session is marked to be invalidated, and the corresponding offers
     * are scheduled for reactivation.</li>
     * </ul>.
     * Any SS, US, or interface sessions affected by discrepancies are recorded for
     * invalidation by this method; the IDs of invalid provisioning sets are invalidated.
     *
     * @return <code>false</code> if an inconsistency between configuration and SAE is detected, and <code>true</code> otherwise.
     */

    public boolean checkAndRebuild(){
        // Stays true only if every confirmed SAP and every service PS on it rebuilt without
        // discrepancy or failure.
        boolean confirmed = true;

        // First we iterate over defined SAPs
        for (Iterator it = routerDriver.getAllSAPs().iterator(); it.hasNext();){
            AbstractJunosServiceActivationPoint sap = (AbstractJunosServiceActivationPoint) it.next();

            // An invalid SAP has its interface, user and service sessions scheduled for removal.
            // Its services are not scheduled for restart.
            boolean invalid = false;
            // Becomes false only for a SAP that carries a default PS but was never confirmed.
            boolean tracked = true;

            // If we recorded this SAP...
            if (confirmedSaps.contains(sap)){
                if (debugLog.isActive())
                    debugLog.println("Checking confirmed SAP " + sap);

                // Handle discrepancies in the default PS

                // Get a handle on the default PS
                JunosProvisioningSet ps = (JunosProvisioningSet) sap.getDefaultProvisioningSet();

                // Rebuild a version
                JunosProvisioningSet newPs = ps.getUnbuilt();

                // Now rebuild and check, but ensure that
                // we have the current SAP set as the context

                try{
                    // Set the context now
                    currentSap = sap;

                    // Attempt to rebuild the PS
                    newPs.rebuild(this, routerDriver);

                    // The rebuilt PS is compared with the current one; any difference invalidates
                    // the whole SAP.
                    if (!newPs.equals(ps)){
                        if (debugLog.isActive())
                            debugLog.println("Discrepancy found on default PS: current = " +
                                             ps + "; new = " + newPs + "; SAP = " + sap);

                        // Schedule this PS for overwrite
                        invalidProvisioningSets.add(newPs);

                        // Signal non-matching discovered
                        confirmed = false;
                        // Setting invalid skips the PAP loop below, so no offers on this SAP are
                        // scheduled for reactivation.
                        invalid = true;
                    }
                    else
                        // Record the rebuilt PS so that the interface session gets updated
                        interfacePsUpdates.put(sap.getInterfaceSession(), newPs);
                } catch (SMCException e){
                    // We had a failure, so invalidate the
                    // corresponding discrepancy and go on
                    if (debugLog.isActive())
                        debugLog.println("Failed to rebuild default PS");

                    // applyChanges later erases this SAP's interface session.
                    failedSaps.add(sap);
                    confirmed = false;
                    invalid = true;
                }

                // If we have a valid default PS here, repeat the same steps
                // for the PAPs provisioned on this interface. Note that if we have an
                // invalid PS, we do not want to make changes to the offers.
                if (!invalid)
                    for (Iterator ipap = routerDriver.getPAPs(sap.getICC().getInterfaceName()).iterator(); ipap.hasNext();){
                        SapLciBinding pap = (SapLciBinding) ipap.next();

                        if (debugLog.isActive())
                            debugLog.println("Checking PAP " + pap);

                        // Get the US
                        UserSession us = UserManager.getInstance().getByPAP(pap);
                        // Activation parameters of every invalidated service session of this user
                        // session, in iteration order.
                        LinkedList invalidatedSet = new LinkedList();

                        // And then iterate over all service sessions
                        for (Iterator iss = us.getAllServiceSessions().iterator(); iss.hasNext();){
                            ServiceSession ss = (ServiceSession) iss.next();

                            // We need to do a rebuild as well
                            // Get a handle on the current PS
                            JunosProvisioningSet ssPs = (JunosProvisioningSet) ss.getProvisioningSet();

                            // Sessions without a PS are neither compared nor invalidated, and
                            // never restarted by enforceServices.
                            if (ssPs == null){
                                if (debugLog.isActive())
                                    debugLog.println("Skipping SS " + ss.getServiceName() + " with null PS");

                                // Continue on - we do not want to process this session
                                continue;
                            }

                            // Rebuild a version
                            JunosProvisioningSet newSsPs = ssPs.getUnbuilt();

                            // Now rebuild and check

                            // Should we invalidate this service session?
                            boolean invalidSS = true;

                            // invalidSS starts true, so a rebuild that throws SMCException also
                            // invalidates the session.
                            try{
                                newSsPs.rebuild(this, routerDriver);

                                // If equal, then it is fine
                                if (ssPs.equals(newSsPs)){
                                    // Only matching PSs are written back in applyChanges.
                                    // Mismatched ones go to invalidProvisioningSets instead.
                                    invalidSS = false;

                                    // Mark for later overwrite
                                    servicePsUpdates.put(ss, newSsPs);
                                }
                                else{
                                    if (debugLog.isActive())
                                        debugLog.println("Discrepancy found on service PS: current = " +
                                                         ssPs + "; new = " + newSsPs + "; SAP = " + sap);

                                    // Schedule this PS for overwrite
                                    invalidProvisioningSets.add(newSsPs);
                                }
                            } catch (SMCException e){
                                // We had a failure, so invalidate the
                                // corresponding discrepancy and go on
                                if (debugLog.isActive())
                                    debugLog.println("Failed to rebuild PS for SS " + ss.getServiceName());
                            }

                            if (invalidSS){
                                if (debugLog.isActive())
                                    debugLog.println("Invalidating SS " + ss.getServiceName());

                                // We surely want to destroy service sessions!
                                serviceSessionsToInvalidate.add(ss);
                                // The parameters are captured now because invalidateSessions
                                // removes the session before enforceServices restarts it.
                                invalidatedSet.add(new ActivationParams(ss.getServiceName(), ss.getSubscriptionName(),
                                                                        ss.getSessionName(), ss.getAttrClone(),
                                                                        ss.isLicenseRequired()));
                            }
                        }

                        // If we have any discrepancies, record them
                        if (!invalidatedSet.isEmpty()){
                            // Stored per user session in insertion order; enforceServices restarts
                            // services in that order.
                            invalidatedServiceLists.put(us, invalidatedSet);

                            // Not everything saw confirmation
                            confirmed = false;
                        }
                    }

            }

            // Not tracked - record the SAP
            else if (sap.getDefaultProvisioningSet() != null){
                // Could not find the SAP in the saved provisioning information
                invalid = true;
                // A SAP with a default PS that was not confirmed is reported through
                // getInvalidSaps.
                tracked = false;
            }
            else{
                if (debugLog.isActive())
                    debugLog.println("Unmanaged SAP detected: " + sap);

                // A SAP that is neither confirmed nor carries a default PS is left untouched.
                unmanagedSaps.add(sap);
            }

            // No changes for unmanaged SAPs!
            if (invalid){
                // Every user session and service session on this SAP's PAPs is scheduled for
                // removal, along with the interface session.
                if (debugLog.isActive())
                    debugLog.println("Invalid SAP detected: " + sap);

                // If we are not tracked, record the SAP as invalid
                if (!tracked)
                    invalidSaps.add(sap);

                // Add the interface session to the objects to delete
                interfaceSessions.add(sap.getInterfaceSession());

                // Invalidate PAPs
                for (Iterator ipap = routerDriver.getPAPs(sap.getICC().getInterfaceName()).iterator(); ipap.hasNext();){
                    SapLciBinding pap = (SapLciBinding) ipap.next();

                    // Get US
                    UserSession us = UserManager.getInstance().getByPAP(pap);
                    userSessions.add(us);

                    // And SS
                    serviceSessionsToInvalidate.addAll(us.getAllServiceSessions());
                }
            }
        }

        // Invalidate resources from invalid provisioning sets
        if (debugLog.isActive())
            debugLog.println("Invalidating IDs from invalid PSs");

        // Every object ID in a mismatched PS is invalidated in its role processor. This must
        // happen before cleanupInvalidStates so the handlers see these IDs.
        for (Iterator it = invalidProvisioningSets.iterator(); it.hasNext();){
            JunosProvisioningSet ps = (JunosProvisioningSet) it.next();

            for (Iterator ir = ps.getRoles().iterator(); ir.hasNext();){
                Role role = (Role) ir.next();

                List pos = ps.getProvisioningObjectsforRole(role);

                for (Iterator ipos = pos.iterator(); ipos.hasNext();){
                    JunosProvisioningSet.JunosProvisioningPair jpp =
                        (JunosProvisioningSet.JunosProvisioningPair) ipos.next();

                    if (debugLog.isActive())
                        debugLog.println("Invalidating " + jpp.getId());

                    invalidate(role, jpp.getId());
                }
            }
        }

        // We can now schedule cleanups. We are
        // done with the job at hand, and need to...
        // 1. Perform cleanups on the default PSes
        // 2. Perform cleanups on the provisioning objects themselves

        debugLog.println("Running cleanup");
        // Both cleanups are assigned before the test below, so they always run, even when
        // confirmed is already false.
        boolean cleaned = cleanupInvalidStates();
        debugLog.println("Cleaning up default policies");
        boolean dcleaned = cleanupIds();

        if (confirmed && !dcleaned && !cleaned){
            // True only when nothing mismatched, nothing failed and neither cleanup produced work.
            return true;
        }

        return false;
    }

    /**
     * Restarts the services whose sessions were invalidated by
     * <code>checkAndRebuild</code>, using the recorded activation parameters.
     */

    public void enforceServices(){
        if (debugLog.isActive())
            debugLog.println("Starting the enforcement phase");

        // Services are restarted in the order the discrepancies were recorded.
        for (Iterator idir = invalidatedServiceLists.entrySet().iterator(); idir.hasNext();){
            Map.Entry entry = (Map.Entry) idir.next();
            UserSession us = (UserSession) entry.getKey();

            for (Iterator iss = ((List) entry.getValue()).iterator(); iss.hasNext();){
                ActivationParams params = (ActivationParams) iss.next();

                try{
                    // A failure is logged, and the remaining services are still started.
                    us.startService(params.subscriptionName, params.sessionName,
                                    params.attributes, UserSession.ADD_BACKGROUND_RETRY, params.licenseRequired);
                } catch (ServiceSessionActionException e){
                    // Log and go on with the remaining services
                    infoLog.println("Failed to enforce service for user with " + us.getPAP() +
                                    " and " + params + " due to " + e);
                }
            }
        }

        if (debugLog.isActive())
            debugLog.println("Finished the enforcement phase");
    }

    /**
     * Removes the service, user and interface sessions which
     * <code>checkAndRebuild</code> recorded for invalidation.
     *
     * @param manager The JunosSessionManager to use for removing the session objects.
     * @exception RouterException if removing a session fails.
     * @exception SessionStoreException2 if removing a session fails.
     */

    public void invalidateSessions(JunosSessionManager manager) throws RouterException, SessionStoreException2{
        // Remove the service sessions first
        for (Iterator is = serviceSessionsToInvalidate.iterator(); is.hasNext();){
            // Service sessions are removed before their user sessions, while ss.getUserSession()
            // still leads to a user session not yet removed. An exception stops the method, and
            // sessions handled earlier stay removed.
            ServiceSession ss = (ServiceSession) is.next();

            // Remove the state handle
            manager.removeSession(ss.getStateHandle());

            // Remove it from the user session
            ss.getUserSession().removeAsInvalid(ss.getQualifiedSessionName());
        }

        // Now user sessions
        for (Iterator iu=userSessions.iterator(); iu.hasNext();){
            UserSession us = (UserSession) iu.next();

            // Removal from the user manager, the session store and the router happens while
            // holding the user session's lock.
            synchronized (us){
                UserManager.getInstance().remove(us);
                manager.removeSession(us.getStateHandle());

                us.remove(routerDriver.getRouterName());
            }
        }

        // Now interface sessions
        for (Iterator iif=interfaceSessions.iterator(); iif.hasNext();){
            InterfaceSession is = (InterfaceSession) iif.next();

            // Remove the state handle
            manager.removeSession(is.getStateHandle());
        }
    }

    /**
     * Returns the SAPs which have been found invalid because they carry
     * a default provisioning set but were not confirmed.
     *
     * @return The collection of invalid SAPs.
     */

    public Collection getInvalidSaps(){
        // Returns the internal set itself, not a copy.
        return invalidSaps;
    }

    /**
     * Implementation of the <code>PORetriever</code> method. Retrieves the
     * <code>ProvisioningObject</code> from the role processor of the given
     * descriptor, in the context of the SAP currently being checked.
     *
     * @param descriptor The desired <code>PlacementDescriptor</code>.
     * @param id The <code>ProvisioningID</code> to use to perform the lookup.
     * @return The corresponding <code>ProvisioningObject</code> instance.
     */

    public ProvisioningObject getObject(PlacementDescriptor descriptor, ProvisioningID id){
        // descriptor must be a Role and id a JunosProvisioningId, or a ClassCastException is
        // thrown. The lookup runs in the context of currentSap.
        StateHandler proc = stateRegistry.getRoleProcessor((Role) descriptor);
        return proc.retrieve(currentSap, (JunosProvisioningId) id, true);
    }

    /**
     * Implementation of the <code>PORetriever</code> interface. This method
     * will mark the object with the (<code>role</code>, <code>id</code>)
     * pair as invalid.
     *
     * @param descriptor The desired <code>PlacementDescriptor</code>.
     * @param id The <code>ProvisioningID</code> to use to perform the lookup.
     */

    public void invalidate(PlacementDescriptor descriptor, ProvisioningID id){
        // descriptor must be a Role and id a JunosProvisioningId, or a ClassCastException is
        // thrown.
        StateHandler proc = stateRegistry.getRoleProcessor((Role) descriptor);
        proc.invalidate((JunosProvisioningId) id);
    }

    /**
     * Implementation of the <code>PORetriever</code> interface. This method
     * must not be called and throws an <code>UnsupportedOperationException</code>.
     * @param context This argument is ignored.
     */

    public void setContext(Object context){
        // The context is always the SAP being checked and is set only by checkAndRebuild.
        throw new UnsupportedOperationException("Not allowed to set the context in config checker");
    }

    /**
     * Cleans up pending IDs from the system by generating a merge operation
     * for each pending ID of <code>JunosStateManager</code>.
     *
     * @return the result of <code>finishProvisioning</code> on the registry.
     */

    private final boolean cleanupIds(){
        // Each pending ID gets one merge operation in checkState before the registry finishes
        // provisioning.
        for (Iterator it = stateRegistry.pendingIterator(); it.hasNext();){
            JunosProvisioningId id = (JunosProvisioningId) it.next();

            checkState.addAddition(new MergeConfigOperation(new ProvisioningElement(id)));
        }

        // We now run the finishProvisioning on the registry
        return stateRegistry.finishProvisioning();
    }

    /**
     * Applies the results of the check: reconciles the role processors,
     * erases interface sessions of failed SAPs, updates the provisioning
     * sets of interface and service sessions and replaces the working state.
     */

    public void applyChanges(){
        // Role processors reconcile first. replaceWorkingState runs last, after all sessions have
        // been updated.
        for (Iterator it = stateRegistry.roleProcessors(); it.hasNext();)
            ((StateHandler) it.next()).reconcile();

        // Erase interface sessions on all SAPs
        // whose default PS failed to rebuild
        for (Iterator it = failedSaps.iterator(); it.hasNext();){
            ServiceActivationPoint sap = (ServiceActivationPoint) it.next();

            if (debugLog.isActive())
                debugLog.println("Erasing interface session from " + sap);

            // The SAPs here never have entries in interfacePsUpdates, because only matching
            // default PSs are recorded there.
            sap.setInterfaceSession(null);
        }

        // Update all PSes for interface sessions
        if (debugLog.isActive())
            debugLog.println("Updating PSs on interface sessions");

        for (Iterator it = interfacePsUpdates.entrySet().iterator(); it.hasNext();){
            Map.Entry entry = (Map.Entry) it.next();
            InterfaceSession session = (InterfaceSession) entry.getKey();

            session.setProvisioningSet((ProvisioningSet) entry.getValue());
        }

        // Update all PSes for service sessions
        if (debugLog.isActive())
            debugLog.println("Updating PSs on service sessions");

        for (Iterator it = servicePsUpdates.entrySet().iterator(); it.hasNext();){
            Map.Entry entry = (Map.Entry) it.next();
            ServiceSession session = (ServiceSession) entry.getKey();

            session.setProvisioningSet((ProvisioningSet) entry.getValue());
        }

        // Replace the working state
        stateManager.getStateManager().replaceWorkingState(stateRegistry);

        // Record end
        endTime = System.currentTimeMillis();
    }

    /**
     * Collects the starting time, ending time and router name of this check.
     *
     * @param helper The <code>SAEObjectXMLHelper</code> passed in for the state.
     */

    public void writeState(SAEObjectXMLHelper helper) {
        Map properties = new HashMap();
        properties.put("Start time", new Date(startTime));
        // -1 means applyChanges has not yet run.
        properties.put("End time", endTime != -1 ? new Date(endTime).toString() : "Not finished");
        properties.put("Router name", routerDriver.getRouterName());
    }

    /**
     * This method is called when a SAP as been deemed valid. It records the SAP
     * as confirmed, and applies a copy of the working interface information of
     * its interface, bound to the service of <code>intf</code>, to the registry.
     *
     * @param sap The <code>ServiceActivationPoint</code> whose rebuilding was claimed to be successful.
     * @param intf The validated <code>Interface</code> object.
     */

    public void confirmSap(ServiceActivationPoint sap, Interface intf){
        // Add the SAP to the confirmed list
        if (debugLog.isActive())
            debugLog.println("Confirmed SAP " + sap);

        // Only SAPs confirmed here are rebuilt by checkAndRebuild. Any other SAP with a default PS
        // is treated as invalid.
        confirmedSaps.add(sap);

        // We now need to retrieve the corresponding install state
        InterfaceInfo info = (InterfaceInfo)
                             stateManager.getStateManager().getWorkingPolicy().getItem(sap.getICC().getInterfaceName()).clone();

        // Update its properties
        info.attributes.clear();
        // Attributes are dropped, and only the service is taken from the validated interface.
        info.service = intf.getService();

        // Add to the registry
        stateRegistry.applyState(info);
    }

    // Helper class for rebuilding service sessions
    private static class ActivationParams{
        /**
         * All fields are final, so parameters captured at invalidation time cannot change before
         * enforcement.
         */
        public final String serviceName;
        public final String subscriptionName;
        public final String sessionName;
        public final ServiceSessionAttributes attributes;
        public final boolean licenseRequired;

        public String toString(){
            StringBuffer buf = new StringBuffer();

            buf.append("Activation Parameters ");
            buf.append("{subscription name = ").append(subscriptionName);
            buf.append(", session name").append(sessionName);
            buf.append(", service name = ").append(serviceName);
            buf.append(", attributes = ").append(attributes.toString());
            buf.append(", license required = ").append(licenseRequired);
            buf.append("}");

            return buf.toString();
        }

        /**
         * attrs is stored as given; checkAndRebuild passes ss.getAttrClone().
         */
        private ActivationParams(String service, String subscription, String session,
                                 ServiceSessionAttributes attrs, boolean required){
            this.serviceName = service;
            this.subscriptionName = subscription;
            this.sessionName = session;
            this.attributes = attrs;
            this.licenseRequired = required;
        }
    }

    /**
     * -1 marks the check as unfinished until applyChanges sets endTime.
     */
    private final void initFields(){
        startTime = 0L;
        endTime = -1;
    }

    /**
     * Instantiates <code>ConfigChecker</code>.
     *
     * @param driver The <code>JunosRouterDriver</code> instance to use to talk to the router.
     * @param stateManager The instance of <code>TransactionManager</code> which has the state to check.
     * @param checkState The instance of <code>JunosInstallationContext</code> which is used to hold any changes in the rebuild process.
     */

    public ConfigChecker(JunosRouterDriver driver, TransactionManager stateManager, JunosInstallationContext checkState){
        initFields();

        this.routerDriver = driver;
        this.stateManager = stateManager;
        this.checkState = checkState;

        // Instantiate the registry
        try{
            // A missing translation registry aborts construction with an unchecked exception.
            stateRegistry = new JunosStateManager(PolicyRegistryFactory.getInstance().getTranslationRegistry(driver),
                                                  driver);

            // Take over the names of the current state
            stateRegistry.addNames(stateManager.getStateManager().getNames());
        } catch (SMCException e){
            throw new IllegalStateException("Unable to retrieve translation registry due to " + e);
        }

        // Set for keeping track of already processed user sessions
        userSessions = new HashSet();

        // Service sessions
        serviceSessionsToInvalidate = new HashSet();

        // Interface sessions
        interfaceSessions = new HashSet();

        // Set of invalid provisioning sets
        invalidProvisioningSets = new HashSet();

        // Set of confirmed SAPs
        confirmedSaps = new HashSet();
        invalidSaps = new HashSet();
        unmanagedSaps = new HashSet();
        // Ordered so that applyChanges erases interface sessions in detection order.
        failedSaps = new LinkedHashSet();

        // Returned maps
        interfacePsUpdates = new LinkedHashMap();
        servicePsUpdates = new LinkedHashMap();
        // Insertion order here sets the order of service restarts in enforceServices.
        invalidatedServiceLists = new LinkedHashMap();

        // Record start
        startTime = System.currentTimeMillis();
    }
}
