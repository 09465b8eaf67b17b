/*
 * Drives the AAA (Diameter) side of a router: it keeps per-interface and per-service provisioning
 * state, persists that state in a session store, and pushes policy changes to the peer through a
 * PPR channel. When the driver becomes master, onMasterAppointed restores the stored sessions and
 * rebuilds the in-memory indexes (interfaces, bindings, correlation-id and policy-name maps), and
 * only then opens the diameter client. The provisioning and update methods get a provisioning set
 * from the policy engine. When the interface is permanent and allows it, they send a policy PPR
 * and block until the reply or a deadline; they then store the new state and swap the recorded
 * provisioning sets under the driver monitor. Every stored record starts with a tag byte, written
 * by storeStateTagged and read back by restoreMasterSessionStore.
 */
package net.jalnero.smgt.sae.router.diameter;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.zip.GZIPInputStream;

import net.jalnero.smgt.diameter.avp.JuniperPolicyModify;
import net.jalnero.smgt.diameter.avp.JuniperPolicyName;
import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.lib.util.OptimizedObjectInputStream;
import net.jalnero.smgt.policy.po.PolicySimProvisioningContext;
import net.jalnero.smgt.policy.po.ProvisioningSet;
import net.jalnero.smgt.policy.po.aaa.AAAProvisioningObject;
import net.jalnero.smgt.policy.po.aaa.AAAProvisioningSet;
import net.jalnero.smgt.policy.po.aaa.AAARole;
import net.jalnero.smgt.sae.Main;
import net.jalnero.smgt.sae.accounting.AccountingData2;
import net.jalnero.smgt.sae.aaa.AaaMessageHandler;
import net.jalnero.smgt.sae.aaa.DiameterClientImpl;
import net.jalnero.smgt.sae.aaa.PolicyPprMessage;
import net.jalnero.smgt.sae.plugin.PluginManager;
import net.jalnero.smgt.sae.policy.PolicyManager;
import net.jalnero.smgt.sae.router.InterfaceSession;
import net.jalnero.smgt.sae.router.RouterAccountingHolder;
import net.jalnero.smgt.sae.router.RouterDriverHolder;
import net.jalnero.smgt.sae.router.RouterException;
import net.jalnero.smgt.sae.router.RouterInitException;
import net.jalnero.smgt.sae.router.RouterRegistry;
import net.jalnero.smgt.sae.router.RouterSerializable;
import net.jalnero.smgt.sae.router.RouterSettings;
import net.jalnero.smgt.sae.router.RouterStateListener;
import net.jalnero.smgt.sae.router.SapLciBinding;
import net.jalnero.smgt.sae.router.ServiceActivationPoint;
import net.jalnero.smgt.sae.router.sim.EmptyProvisioningSet;
import net.jalnero.smgt.sae.router.sim.SimIdCounter;
import net.jalnero.smgt.sae.router.sim.SimPORetriever;
import net.jalnero.smgt.sae.router.sim.SimProvisioningContext;
import net.jalnero.smgt.sae.router.sim.SimProvisioningId;
import net.jalnero.smgt.sae.router.sim.SimServiceActivationPoint;
import net.jalnero.smgt.sae.router.sim.SimStateHandle;
import net.jalnero.smgt.sae.saeimpl.SaeException;
import net.jalnero.smgt.sae.session.ServiceSession;
import net.jalnero.smgt.sae.session.ServiceSessionActionException;
import net.jalnero.smgt.sae.session.SessionFactory;
import net.jalnero.smgt.sae.session.SessionRegistry;
import net.jalnero.smgt.sae.session.UserSession;
import net.jalnero.smgt.sae.sessionStore.SessionStoreException2;
import net.jalnero.smgt.sae.sessionStore.SessionStoreFactory;
import net.jalnero.smgt.sae.util.SSG_Exception;

/**
 * This class provides an AAA implementation for the RouterDriver.
 */
public class AAARouterDriver extends DiameterRouterDriver {
    
    /**
     * The three writers share one name and differ by level byte; debug output is guarded by
     * isActive() throughout, so debug message strings are built only when that writer is active.
     */
    private static LogWriter debugLog = LogWriter.getLogWriter("AAARouterDriver",(byte) 10) ;
    private static LogWriter infoLog = LogWriter.getLogWriter("AAARouterDriver",(byte) 20) ;
    private static LogWriter errorLog = LogWriter.getLogWriter("AAARouterDriver",(byte) 50);
    
    /**
     * Created in the constructor through initState; restoreMasterSessionStore reports each stored
     * interface's id to it through syncId, so it must exist before onMasterAppointed runs.
     */
    private IdGenerator idAllocator;
    
    /**
     * Applies a new router property set: registers with servers newly listed in hostedBy, copies
     * hostedBy into the driver's community property, replaces routerProperties and reacts to a
     * changed test mode. The old values are read from routerProperties before that field is
     * replaced, so the order of these steps matters.
     */
    public void setProperties(Properties newProperties) {
        
        // check the new "hostedBy" property.
        // If new servers are defined, register to them.
        
        Set oldHostedSet = new HashSet();
        // A missing hostedBy yields an empty set; values are split on commas with no trimming, so
        // "a, b" gives the entries "a" and " b".
        String oldHostedBy = routerProperties.getProperty("hostedBy");
        if(oldHostedBy != null){
            String[] ohb = oldHostedBy.split(",");
            for(int i=0;i<ohb.length;i++){
                oldHostedSet.add(ohb[i]);
            }
        }
        
        Set newHostedSet = new HashSet();
        String newHostedBy = newProperties.getProperty("hostedBy");
        if(newHostedBy != null){
            String[] nhb = newHostedBy.split(",");
            for(int i=0;i<nhb.length;i++){
                newHostedSet.add(nhb[i]);
            }
        }
        
        // Keeps only servers that are new in the list: old "a,b" and new "b,c" leaves just "c" to
        // register. Servers dropped from the list are not acted on here.
        newHostedSet.removeAll(oldHostedSet);
        // Registration is attempted only while the driver is running and a diameter client exists;
        // otherwise no server is contacted by this call.
        if(running && pprChannel != null){
            Iterator registerIt = newHostedSet.iterator();
            while(registerIt.hasNext()){
                pprChannel.registerToServer((String) registerIt.next());
            }
        }
        
        // update the driver community if necessary.
        if((oldHostedBy == null && newHostedBy != null) ||
                (oldHostedBy != null && !oldHostedBy.equals(newHostedBy))){
            // Reached when hostedBy was added, removed or changed. A removal drops community, and
            // any other change copies the new list verbatim; when both values are null, nothing is
            // updated.
            if(newHostedBy == null){
                driverProperties.remove("community");
            }else{
                driverProperties.setProperty("community",newHostedBy);
            }
            setDriverProperties(driverProperties);
        }
        
        // if the testing mode is updated, drop all other drivers.
        String oldTest = routerProperties.getProperty("test");
        String newTest = newProperties.getProperty("test");
        // Replaced only after oldTest was read, since both values come from this same field.
        this.routerProperties = newProperties;
        
        // Fires only when test is set to a different non-null value; clearing the property does
        // not stop other drivers.
        if(newTest !=null && !newTest.equals(oldTest)){
            ((AaaDriverManager)driverConfig).stopOtherDrivers(null);
        }
    }

    /**
     * Called when the driver is appointed as the master.
     */
    public void onMasterAppointed() throws SaeException {
        
        // Order matters: listeners hear routerConnected first, then the stored sessions are
        // restored and the driver is marked running. The diameter client is created after that,
        // and routerOperational is announced last.
        infoLog.println("The AAA driver is appointed to the master: "+getRouterName());
        RouterRegistry theRegistry = RouterRegistry.getInstance();
        RouterDriverHolder holder = new RouterDriverHolder(this);
        
        // Notify the router driver event listeners on the event.
        Iterator listeners = theRegistry.getListeners(this);
        
        while (listeners.hasNext()) {
            RouterStateListener listener = (RouterStateListener) listeners.next();
            
            // A failing listener is logged and skipped, so the remaining listeners are still
            // notified.
            try {
                listener.routerConnected(holder);
            } catch (RouterException e) {
                errorLog.println("RouterEventListener failed: " + e);
            }
        }
        
        try {
            // Opens the master store for this router and rebuilds all in-memory state from it
            // before running is set. A RouterException is rethrown as SaeException without its
            // cause.
            restoreMasterSessionStore(stateStore2.initSessionStore(SessionStoreFactory.getMasterStore(getRouterName(),driverProperties)));
        } catch(RouterException re) {
            throw new SaeException("Could not obtain the master SessionStore");
        }
        
        // running and stopped change together under lifecycleLock, so any reader holding that lock
        // sees a consistent pair.
        synchronized (lifecycleLock) {
            this.running = true;
            this.stopped = false;
        }
        // The client is created only when none exists, and creating it also stops the other
        // drivers, passing this driver. If a client already exists, the condition is only logged
        // and the other drivers are left alone.
        if(pprChannel == null){
            pprChannel = new DiameterClientImpl(this);
            ((AaaDriverManager)driverConfig).stopOtherDrivers(this);
        }else{
            errorLog.println("the diameter client existed before the router driver attempted to be master.");
        }
        
        // Notify the router driver event listeners on the event.
        Iterator listeners2 = theRegistry.getListeners(this);
        
        while (listeners2.hasNext()) {
            RouterStateListener listener = (RouterStateListener) listeners2.next();
            
            try {
                listener.routerOperational(holder);
            } catch (RouterException e) {
                errorLog.println("RouterEventListener failed: " + e);
            }
        }
        
        infoLog.println("appointed() done.");
    }
    
    /**
     * Rebuilds driver state from the master store, where each value begins with a tag byte. Tag 0
     * is a serialized session range, tag 1 a serialized AAAExtIntf and tag 2 an opaque
     * provisioning record; any other tag is deleted. Recovery is finished through SimPORetriever,
     * and stale interfaces and provisioning sets reported by it are removed. Per-interface maps
     * are then rebuilt, and restore() starts user-session restoration before the plugin manager is
     * told whether anything was restored.
     */
    private final void restoreMasterSessionStore(Map sessions) {
        if(debugLog.isActive()) {
            debugLog.println("Restoring master session-store");
        }
        
        Map opaqueStates = new HashMap();
        Set defSaps = new HashSet();
        // A fresh SessionFactory is created on every restore, replacing any earlier one held by
        // the driver.
        sessionFactory = new SessionFactory(this);
        
        for (Iterator iter = sessions.entrySet().iterator(); iter.hasNext();) {
            Map.Entry entry = (Map.Entry) iter.next();
            
            Long key = (Long) entry.getKey();
            byte[] state = (byte[]) entry.getValue();
            
            // the first byte tags the kind of stored state
            switch (state[0]) {
                case 0: {
                    // Found an OpaqueState
                    SimStateHandle stateHandle = new SimStateHandle(key);
                    
                    try {
                        // Skips the tag byte by starting at offset 1 with length state.length - 1.
                        sessionFactory.restoreSessionRange(stateHandle, state, 1, state.length - 1);
                    } catch (Exception e) {
                        errorLog.println("Cannot restore opaqueState: " + e);
                    }
                    
                    break;
                }
                
                case 1:
                    try {
                        // Reads the two bytes after the tag little-endian and compares them with
                        // the gzip header signature, so both compressed and plain serialized
                        // interfaces are accepted. A value shorter than three bytes throws inside
                        // this try and is logged like any other restore failure.
                        int magic = (state[1] & 0x000000FF) + ((state[2] & 0x000000FF) << 8);
                        boolean compressed = magic == GZIPInputStream.GZIP_MAGIC;
                        // The stream also starts at offset 1, so GZIPInputStream reads the gzip
                        // header itself.
                        ByteArrayInputStream bais = new ByteArrayInputStream(state, 1, state.length - 1);
                        OptimizedObjectInputStream oois = compressed
                                ? new OptimizedObjectInputStream(new GZIPInputStream(bais))
                                : new OptimizedObjectInputStream(bais);
                        AAAExtIntf intf = (AAAExtIntf) oois.readObject();
                        
                        // Reattaches the deserialized interface to this driver before it is
                        // tracked.
                        intf.setRouterDriver(this);
                        
                        this.idAllocator.syncId(intf.getId());
                        
                        // Added to defSaps before trackInterface runs, so an interface that
                        // trackInterface drops as expired still takes part in the map rebuild
                        // below.
                        defSaps.add(intf);
                        trackInterface(key, intf);
                        
                    } catch (Exception e) {
                        errorLog.println("Cannot restore ExtIntf: " + e);
                    }
                    
                    break;
                    
                case 2: {
                    // Tag 2 records are not restored here; they are collected by key for
                    // SimPORetriever, and each key is passed to SimIdCounter.ensureAtLeast.
                    SimIdCounter.ensureAtLeast(key);
                    opaqueStates.put(key, state);
                    break;
                }
                
                default:
                    // Unknown tags are logged and their records deleted from the store, and a
                    // failure to delete is ignored. No break is needed because default is the last
                    // case.
                    errorLog.println("Found unknown TAG=" + state[0] + " removing key " + key);
                    
                    try {
                        stateStore2.getSessionStore().remove(key);
                    } catch (Exception e) {
                    }
                    
            }
        }
        
        // SimPORetriever serves the collected tag 2 records to finishRecover.
        SimPORetriever oor = new SimPORetriever(opaqueStates, stateStore2.getSessionStore());
        
        SessionRegistry restored = sessionFactory.finishRecover(oor);
        
        for (Iterator iter = restored.getRouterInterfaces().iterator(); iter.hasNext();) {
            try {
                // Interfaces that the recovered registry lists have their stored state removed,
                // and failures are ignored.
                removeState((RouterSerializable) iter.next(), null);
            } catch (RouterException re) {
            }
        }
        
        // Follows finishRecover, so it runs only after recovery has taken the tag 2 records it
        // needs.
        oor.discardUnclaimed();
        
        for (Iterator iter = restored.getProvisioningSets().iterator(); iter.hasNext();) {
            // Deletes from the store the provisioning ids of each provisioning set the recovery
            // reports, through onProvisioningSetRemoved.
            onProvisioningSetRemoved((ProvisioningSet) iter.next());
        }
        
        // For each restored interface, rebuilds two maps keyed by its diameter session id:
        // correlation id to service session in serviceCorrelationIdMap, and policy name to service
        // session in serviceSessionMap. Both use the names stored on the interface and the user
        // sessions already recovered.
        for (Iterator iter = defSaps.iterator(); iter.hasNext();) {
            AAAExtIntf us = (AAAExtIntf)iter.next();
            // Looked up once per interface by diameter session id; a null result means no user
            // session was restored for it, and both rebuilds only log an error.
            Set sss = getUserSessions(us.getSessionId());
            Map coIdSS = us.getCoId2SSNameMap();
            
            // Only interfaces with a non-empty mapping are handled. Entries whose service session
            // is not found in any user session are logged and left out, so the rebuilt map can be
            // smaller than the stored one.
            if (coIdSS != null && coIdSS.size() > 0) {
                if(sss != null){
                    Map serviceMap = new HashMap();
                    for (Iterator coIdIter = coIdSS.entrySet().iterator(); coIdIter.hasNext();){
                        Map.Entry coIdSSEntry = (Map.Entry) coIdIter.next();
                        String coId = (String)coIdSSEntry.getKey();
                        String serviceName = (String) coIdSSEntry.getValue();
                        // the first user session holding the service session is taken
                        boolean matchFound = false;
                        
                        for (Iterator usIter = sss.iterator();usIter.hasNext();){
                            UserSession anSS = (UserSession)usIter.next();
                            ServiceSession serviceSession = anSS.getServiceSession(serviceName);
                            if(serviceSession == null){// Not this session
                                continue;
                            }
                            
                            if(debugLog.isActive()){
                                debugLog.println("restoring " +
                                        "coId[" + coId + "]->ss["+serviceName+"] mapping.");
                            }
                            serviceMap.put(coId, serviceSession);
                            matchFound = true;
                            break;
                        }
                        
                        if(!matchFound){
                            errorLog.println("cannot restore " +
                                    "coId[" + coId + "]->ss["+serviceName+"] mapping since " +
                                    "service session is not restored.");
                        }
                    }
                    // Replaces any map already held for this diameter session id.
                    serviceCorrelationIdMap.put(us.getSessionId(), serviceMap);
                }else{
                    errorLog.println("cannot restore the co-id->service-session " +
                            "map on interface[" + us.getInterfaceName() + "] since " +
                            "user session on diameter session["+us.getSessionId()+"] is not restored.");
                }
            }
            
            
            Map polName2SSNameMap = us.getPolName2SSNameMap();
            
            // Rebuilt exactly like the correlation map above, but stored in serviceSessionMap.
            if(polName2SSNameMap != null && polName2SSNameMap.size() > 0){
                if(sss != null){
                    Map serviceMap = new HashMap();
                    for (Iterator polNameIter = polName2SSNameMap.entrySet().iterator(); polNameIter.hasNext();){
                        Map.Entry polNameSSEntry = (Map.Entry) polNameIter.next();
                        String polName = (String)polNameSSEntry.getKey();
                        String serviceName = (String) polNameSSEntry.getValue();
                        // the first user session holding the service session is taken
                        boolean matchFound = false;
                        
                        for (Iterator usIter = sss.iterator();usIter.hasNext();){
                            UserSession anSS = (UserSession)usIter.next();
                            ServiceSession serviceSession = anSS.getServiceSession(serviceName);
                            if(serviceSession == null){// Not this session
                                continue;
                            }
                            
                            if(debugLog.isActive()){
                                debugLog.println("restoring " +
                                        "polName[" + polName + "]->ss["+serviceName+"] mapping.");
                            }
                            serviceMap.put(polName, serviceSession);
                            matchFound = true;
                            break;
                        }
                        
                        if(!matchFound){
                            errorLog.println("cannot restore " +
                                    "polName[" + polName + "]->ss["+serviceName+"] mapping since " +
                                    "service session is not restored.");
                        }
                    }
                    serviceSessionMap.put(us.getSessionId(), serviceMap);
                }else{
                    errorLog.println("cannot restore the policy-name->service-session " +
                            "map on interface[" + us.getInterfaceName() + "] since " +
                            "user session on diameter session["+us.getSessionId()+"] is not restored.");
                }
            }
        }
        // restore() returns the number of user sessions it started. Zero reports synchronisation
        // as complete (true) to the plugin manager; any other count reports false.
        int restoreSessions = sessionFactory.restore();
        if(restoreSessions == 0){
            ((PluginManager)Main.theComponentRegistry.get("PluginManager.component")).
                    notifySyncComplete(getRouterName(),true);
            infoLog.println("no user sessions to restore.");
        }else{
            ((PluginManager)Main.theComponentRegistry.get("PluginManager.component")).
                    notifySyncComplete(getRouterName(),false);
            infoLog.println("Started restoration of "+restoreSessions+" user sessions.");
        }
    }
    
    /**
     * Registers a restored interface in every lookup structure the driver keeps, unless it has
     * already expired. With a positive session timeout, the remaining time is timeout + last
     * update time - now. With timeout 60000 and an update 70000 ms ago this gives -10000, so the
     * record is deleted and nothing is registered; with an update 20000 ms ago it gives 40000, and
     * the SAP's timer is set to 40000.
     */
    private final void trackInterface(Long key, AAAExtIntf intf) {
        SimServiceActivationPoint sap = new SimServiceActivationPoint(this, key, intf, trackingEventPublisher);
        long expiry = intf.getSessionTimeout();
        
        // A timeout of zero or less leaves the SAP without a timer and it is tracked in every
        // case.
        if (expiry > 0) {
            long diff = (expiry + intf.getSessionUpdateTime()) - System.currentTimeMillis();
            
            if (diff <= 0) {
                // already expired: drop the stored interface
                try {
                    stateStore2.getSessionStore().remove(key);
                } catch (Exception e) {
                    errorLog.println("Problem removing expired ExtIntf " + e);
                }
                
                return;
            } else {
                sap.scheduleTimer(diff);
            }
        }
        
        // sapsByInterface is keyed by diameter session id, while sapsByInterface2 holds a set of
        // SAPs per interface name.
        sapsByInterface.put(intf.getSessionId(), sap);
        Set saps = ((Set)sapsByInterface2.get(intf.getInterfaceName()));
        
        if (null == saps) {
            saps = new HashSet();
            sapsByInterface2.put(intf.getInterfaceName(), saps);
        }
        
        saps.add(sap);
        
        SapLciBinding pap = new SapLciBinding(sap, intf);
        // Each new binding starts with an empty list of provisioning sets, to which service
        // provisioning appends later.
        papProvisioningSets.put(pap, new LinkedList());
        Set paps = (Set)papsBySession.get(intf.getSessionId());
        
        if (null == paps) {
            paps = new HashSet();
            papsBySession.put(intf.getSessionId(), paps);
        }
        
        paps.add(pap);
        paps = (Set)papsByInterface2.get(intf.getInterfaceName());
        
        if (null == paps) {
            paps = new HashSet();
            papsByInterface2.put(intf.getInterfaceName(), paps);
        }
        
        paps.add(pap);
        // The binding is also indexed by diameter session id, by interface name and by its LCI id.
        papsByKey.put(pap.getLciId(), pap);
        
        // Null ids are skipped, so sessionMap and userSessionMap never receive a null key from
        // here.
        if (null != intf.getSessionId()) {
            sessionMap.put(intf.getSessionId(), intf);
        }
        
        if (null != intf.getUserSessionId()) {
            userSessionMap.put(intf.getUserSessionId(), intf);
        }
    }
    
    /**
     * Asks the diameter client, when one exists, to resend its route configurations.
     */
    public void resetClient() {
        if(pprChannel != null){
            pprChannel.sendRouteConfigs();
        }
    }
    
    /**
     * Provides an interface to identify the local host of this driver
     */
    public String getLocalHost(){
        return ((AaaDriverManager)driverConfig).getRouterConfig();
    }
    
    public IdGenerator getIdAllocator() {
        return this.idAllocator;
    }
    
    /**
     * Called from the constructor, so each driver instance has its own allocator.
     */
    private final void initState() {
        this.idAllocator = new IdGenerator();
    }
    
    /**
     * Creates and provisions the objects that represent a
     * ServiceActivationPoint in the real world
     * @param sap The activated ServiceActivationPoint
     */
    public void provisionObjects(final ServiceActivationPoint sap,
            final RouterSettings settings) throws RouterException {
        if(debugLog.isActive()){
            debugLog.println("provisioning objects for SAP: "+sap);
        }
        ProvisioningSet policies = null;
        SimProvisioningContext ctx = new SimProvisioningContext(
                stateStore2.getSessionStore());
        // Only the default policy is provisioned for a SAP, and a null result is replaced by an
        // empty set so that the interface session never holds a null set from here.
        policies = provisionDefaultPolicy(sap, ctx);
        
        if(policies == null){
            policies = new EmptyProvisioningSet();
        }
        InterfaceSession iSession = sap.getInterfaceSession();
        iSession.setProvisioningSet(policies);
        // The interface session's state is stored with tag 0 through storeState, and the returned
        // handle is kept on the session for later updates.
        iSession.setStateHandle(storeState(iSession.getOpaqueState(), settings));
        // sapProvisioningSets is written under the driver monitor, the same lock the update
        // methods hold when they swap sets.
        synchronized(this){
            sapProvisioningSets.put(sap,policies);
        }
    }
    
    /**
     * Creates and provisions the objects that represent a
     * service session in the real world
     * @param serviceSession The activated service session
     */
    public void provisionObjects(ServiceSession serviceSession, final RouterSettings settings)
    throws RouterException {
        
        if(debugLog.isActive()){
            debugLog.println("provisioning objects for service session: "+
                    serviceSession.getServiceName()+':'+serviceSession.getSessionName());
        }
        // Builds the service's provisioning set, installs it, and only then persists pending ids
        // and stores the session state. A null result or a policy-engine error becomes a
        // RouterException with code 5.
        PolicyManager manager = Main.getPolicyEngine();
        SimProvisioningContext ppCtx = new SimProvisioningContext(stateStore2.getSessionStore());
        
        AAAProvisioningSet policies;
        try {
            policies = (AAAProvisioningSet)manager.getProvisioningSet(serviceSession,
                    this, ppCtx);
            if(policies == null){
                throw new RouterException("null provisioning set retrieved",5);
            }
        } catch (SSG_Exception sse) {
            throw new RouterException("failed to create provisioning set due to " +
                    sse,5,sse);
        }
        
        serviceSession.setProvisioningSet(policies);
        // If installServicePolicy throws, the session keeps the new set, but no state handle is
        // stored and nothing is added to the binding's list.
        installServicePolicy(serviceSession);
        // Pending provisioning ids are persisted only after installServicePolicy has succeeded.
        ppCtx.persistPending();
        
        serviceSession.setStateHandle(storeState(serviceSession.getOpaqueState(), settings));
        // Appends the set to the list kept for the session's SAP/LCI binding, creating that list
        // when the binding has none yet.
        SapLciBinding sapLci = serviceSession.getPAP();
        DiameterSession session = (DiameterSession)sapLci.getSap().getICC();
        synchronized(this){
            List objectSetList = (List)papProvisioningSets.get(sapLci);
            
            if (null == objectSetList) {
                objectSetList = new LinkedList() ;
                papProvisioningSets.put(sapLci, objectSetList);
            }
            
            objectSetList.add(policies);
        }
    }
    
    /**
     * Update the installed objects that represent a
     * ServiceActivationPoint in the real world
     * @param sap The ServiceActivationPoint to update
     */
    public void updateProvisioningObjects(ServiceActivationPoint sap,
            final RouterSettings settings) throws RouterException {
        if(debugLog.isActive()){
            debugLog.println("updating provisioned objects for SAP: "+sap);
        }
        // The SAP's ICC is cast to AAAExtIntf, so any other type throws ClassCastException here.
        AAAExtIntf intf = (AAAExtIntf)sap.getICC();
        PolicyManager manager = Main.getPolicyEngine();
        ProvisioningSet policies = null;
        
        try {
            // ppCtx is seeded with the set currently recorded for this SAP and is used only for
            // the real computation below. The first query uses a PolicySimProvisioningContext, and
            // its result is compared with the SAP's default set.
            AAAProvisioningContext ppCtx = new AAAProvisioningContext(
                    stateStore2.getSessionStore(),
                    (ProvisioningSet)this.sapProvisioningSets.get(sap));
            try {
                policies = manager.getProvisioningSet(sap,this, new PolicySimProvisioningContext());
            } catch (Exception e) {
                RouterException re = new RouterException("Failed to create provisioning set due to " + e);
                re.initCause(e);
                throw re;
            }
            
            boolean retry = false;
            
            // Returns early when there are no policies and no default set, or when the policies
            // equal the default set. Null policies with an existing default set continue on.
            if(policies == null){
                infoLog.println("Policies are not available for the requested interface.");
                if(sap.getDefaultProvisioningSet() == null){
                    return;
                }
            }else if(sap.getDefaultProvisioningSet() != null &&
                    policies.equals(sap.getDefaultProvisioningSet())){
                infoLog.println("Policies have not changed.");
                return;
            }

            // The PPR exchange runs only for a permanent interface that allows activation via PPR
            // while a diameter client exists. Otherwise the set from the simulated query is
            // recorded without contacting the peer.
            if(intf.isPermanent() && intf.isSvcActViaPPRAllowed() && pprChannel != null) {
                policies = manager.getProvisioningSet(sap,this, ppCtx);

                if(debugLog.isActive()){
                    debugLog.println("AAAProvisioningSet retrieved: "+policies);
                }
                
                // Null or non-AAA results are replaced by an EmptyProvisioningSet.
                if(policies == null){
                    policies = new EmptyProvisioningSet();
                }else if(!(policies instanceof AAAProvisioningSet)){
                    errorLog.println("retrieved provisioning set is an instance of "+
                            policies.getClass()+". Using EmptyProvisioningSet.");
                    policies = new EmptyProvisioningSet();
                }
                
                // Only the first role is used. Its objects go into a single policy-modify that
                // holds each object's policy name and definition, in list order.
                List roles = ((AAAProvisioningSet)policies).getRoles();
                
                if(roles != null && !roles.isEmpty()){
                    AAARole role = (AAARole)roles.get(0);
                    if(debugLog.isActive()){
                        debugLog.println("AAARole: "+role);
                    }
                    List newSets = ((AAAProvisioningSet)policies).getProvisioningObjectsforRole(role);
                    
                    if(newSets != null && !newSets.isEmpty()){
                        // objects that are already provisioned has to be sent to the
                        // provisioning context.
                        ppCtx.reconcileAssignments(((AAAProvisioningSet)sapProvisioningSets.get(sap)).getProvisioningObjectsforRole(role),newSets);
                        
                        JuniperPolicyModify policyModify = new JuniperPolicyModify();
                        Iterator policyIt = newSets.iterator();
                        
                        while(policyIt.hasNext()){
                            AAAProvisioningObject po = ((AAAProvisioningSet.AAAProvisioningPair)policyIt.next()).getObject();
                            JuniperPolicyName name = po.getPolicyName();
                            if(debugLog.isActive()){
                                debugLog.println("adding '"+name.getStringValue()+"' to policy-modify...");
                            }
                            policyModify.addJuniperPolicyName(name);
                            policyModify.addJuniperPolicyDefinition(po.getPolicyDefinition());
                        }
                        // The modify stays on the interface for the PPR send; the outer finally
                        // clears it whether or not the exchange succeeds.
                        intf.addPolicyModify(policyModify);
                    }
                }
                
                try {
                    // cancelPending is raised for the whole exchange and reset in the finally
                    // below, on success or failure.
                    this.numberReauths ++;
                    intf.setCancelPending(true);
                    PendingReply waiter = new PendingReply();
                    
                    // The waiter is registered under the diameter session id before the send. It
                    // is removed again if the send is refused, and in every case once the wait
                    // ends.
                    synchronized(pendingPprMap){
                        pendingPprMap.put(intf.getSessionId(), waiter);
                    }
                    
                    // A refused send aborts at once without waiting.
                    if(!pprChannel.sendPolicyPpr((Object)intf)){
                        synchronized(pendingPprMap){
                            pendingPprMap.remove(intf.getSessionId());
                        }
                        throw new RouterException("aborted PPR");
                    }
                    
                    long pprSendTime = System.currentTimeMillis();
                    // The deadline is twice the configured PPR timeout: 5 seconds gives a deadline
                    // 10000 ms after sending.
                    long pprTimeout = pprSendTime + (getPprTimeoutSeconds() * 1000L * 2);
                    long timeRemaining;
                    PolicyPprMessage.Result pprResult = null;
                    
                    synchronized (waiter) {
                        timeRemaining = 0;
                        // Loops until a response is set on the waiter or the deadline passes. Each
                        // wake-up recomputes the remaining time, and an interrupt is only logged
                        // before waiting resumes.
                        while ((waiter.response == null) &&
                                ((timeRemaining = pprTimeout - System.currentTimeMillis()) > 0)) {
                            try {
                                waiter.wait(timeRemaining);
                            } catch (InterruptedException ie) {
                                infoLog.println("waiting interrupted",
                                        ie);
                            }
                        }
                    }
                    
                    // Adds the elapsed round trip in milliseconds to msgHandleTotal, whether or
                    // not a reply came.
                    msgHandleTotal = (int)(msgHandleTotal + (System.currentTimeMillis() - pprSendTime));
                    pprResult = (PolicyPprMessage.Result)waiter.response;
                    
                    synchronized(pendingPprMap){
                        pendingPprMap.remove(intf.getSessionId());
                    }
                    
                    // no response received in time
                    if(pprResult == null){
                        // A missing response counts as a message timeout and is raised as a
                        // transient RouterException.
                        infoLog.println(
                                "router driver for '"+ routerName +
                                "' timing out PPR for default policy modification: " +
                                intf.getSessionId());
                        numberMsgTimeouts ++;
                        RouterException re = new RouterException("timed-out PPR");
                        re.setTransient(true);
                        throw re;
                    }
                    
                    int resultCode = pprResult.getCode();
                    
                    // Code 0 is success. Otherwise a failed install empties the set and marks a
                    // retry, and any other failure throws, marked transient only for code 1.
                    if(resultCode != 0){
                        if(pprResult.isFailedInstall()) {
                            // empty the provisioning set and retry
                            policies = new EmptyProvisioningSet();
                            retry = true;
                        }else{
                            RouterException re = new RouterException(pprResult.getReason());
                            
                            if(resultCode == 1){
                                re.setTransient(true);
                            }
                            throw re;
                        }
                    }
                } finally {
                    intf.setCancelPending(false);
                }
            }
            // Records the new set, updates the stored state and persists pending ids before the
            // old set is discarded.
            InterfaceSession iSession = sap.getInterfaceSession();
            iSession.setProvisioningSet(policies);
            updateState(iSession.getStateHandle(),iSession.getOpaqueState(),settings);
            ppCtx.persistPending();
            // Need to discard the old objects
            synchronized(this){
                // The previous set's provisioning ids are deleted from the store and the new set
                // takes its place, both under the driver monitor.
                onProvisioningSetRemoved((ProvisioningSet)sapProvisioningSets.remove(sap));
                sapProvisioningSets.put(sap,policies);
            }
            
            // On retry, the empty set has already been recorded, and the SAP is provisioned afresh
            // with its default policy.
            if (retry) {
                if(debugLog.isActive()){
                    debugLog.println("retrying provisioning objects: "+intf.getSessionId());
                }
                provisionObjects(sap, settings);
            }
            
        } catch (SSG_Exception sse) {
            throw new RouterException("Failed to update provisioning set due to " +
                    sse,5,sse);
        } finally {
            // Policy modifies added during this call are cleared on every exit path, including
            // early returns.
            intf.clearPolicyModifies();
        }
    }
    
    /**
     * Update the installed objects that represent a
     * service session in the real world
     * @param serviceSession The service session to update
     */
    public void updateProvisioningObjects(ServiceSession serviceSession,
            final RouterAccountingHolder holder,
            final RouterSettings settings) throws RouterException {
        if(debugLog.isActive()){
            debugLog.println("updating provisioned objects for service session: "+
                    serviceSession.getServiceName()+':'+serviceSession.getSessionName());
        }
        AccountingData2 firstAccounting = null;
        // The interface is reached through the service session's binding, its SAP and that SAP's
        // ICC.
        AAAExtIntf intf = (AAAExtIntf)serviceSession.getPAP().getSap().getICC();
        PolicyManager manager = Main.getPolicyEngine();
        AAAProvisioningSet policies = null;
        
        try {
            // Seeded with the session's current set; as in the SAP variant, the first query uses a
            // simulated context.
            AAAProvisioningContext ppCtx = new AAAProvisioningContext(
                    stateStore2.getSessionStore(),
                    serviceSession.getProvisioningSet());
            try {
                policies = (AAAProvisioningSet)manager.getProvisioningSet(serviceSession,
                        this, new PolicySimProvisioningContext());
            } catch (Exception e) {
                RouterException re = new RouterException("Failed to create provisioning set due to " + e);
                re.initCause(e);
                throw re;
            }
            
            // Unlike the SAP variant, a missing or empty set is an error with code 5, while an
            // unchanged set returns with nothing done.
            if(policies == null){
                throw new RouterException("Policies are not available for the requested " +
                        "service: "+serviceSession.getServiceName(),5);
            }else if(policies.isEmpty()){
                throw new RouterException("Service provisioning set must not be empty" +
                        ": "+serviceSession.getServiceName(),5);
            } else if (policies.equals(serviceSession.getProvisioningSet())) {
                if(debugLog.isActive()){
                    debugLog.println("Policies remain unchanged: nothing to do");
                }
                
                return;
            }
            
            // if the provisioning set is defined, but is not an AAA specific type...
            if(policies != null && !(policies instanceof AAAProvisioningSet)){
                throw new RouterException("retrieved provisioning set is an instance of "+
                        policies.getClass()+'.',5);
            }
            
            boolean retry = false;
            
            if(policies != null && intf.isPermanent() && intf.isSvcActViaPPRAllowed()
                    && pprChannel != null) {
                // Recomputed with the real context; this result is the one sent to the peer and
                // recorded.
                policies = (AAAProvisioningSet)manager.getProvisioningSet(serviceSession,
                        this, ppCtx);
                
                if(debugLog.isActive()){
                    debugLog.println("AAAProvisioningSet retrieved: "+policies);
                }
                
                List roles = policies.getRoles();
                
                if(roles != null && !roles.isEmpty()){
                    AAARole role = (AAARole)roles.get(0);
                    if(debugLog.isActive()){
                        debugLog.println("AAARole: "+role);
                    }
                    List newSets = policies.getProvisioningObjectsforRole(role);
                    if(newSets != null && !newSets.isEmpty()){
                        // objects that are already provisioned has to be sent to the
                        // provisioning context.
                        ppCtx.reconcileAssignments(((AAAProvisioningSet)serviceSession.getProvisioningSet()).getProvisioningObjectsforRole(role),newSets);
                        
                        JuniperPolicyModify policyModify = new JuniperPolicyModify();
                        Iterator policyIt = newSets.iterator();
                        
                        while(policyIt.hasNext()){
                            AAAProvisioningObject po = ((AAAProvisioningSet.AAAProvisioningPair)policyIt.next()).getObject();
                            JuniperPolicyName name = po.getPolicyName();
                            if(debugLog.isActive()){
                                debugLog.println("adding '"+name.getStringValue()+"' to policy-modify...");
                            }
                            policyModify.addJuniperPolicyName(name);
                            policyModify.addJuniperPolicyDefinition(po.getPolicyDefinition());
                        }
                        intf.addPolicyModify(policyModify);
                    }
                }
                
                try {
                    this.numberReauths++;
                    intf.setCancelPending(true);
                    PendingReply waiter = new PendingReply();
                    
                    synchronized(pendingPprMap){
                        // Service PPRs are keyed by the session's RADIUS session id, not by the
                        // diameter session id that SAP updates use.
                        pendingPprMap.put(serviceSession.getRadiusSessionId(), waiter);
                    }
                    
                    if(!pprChannel.sendPolicyPpr(serviceSession)){
                        synchronized(pendingPprMap){
                            pendingPprMap.remove(serviceSession.getRadiusSessionId());
                        }
                        throw new RouterException("aborted PPR");
                    }
                    long pprSendTime = System.currentTimeMillis();
                    long pprTimeout = pprSendTime + this.getPprTimeoutSeconds() * 1000L * 2;
                    long timeRemaining;
                    PolicyPprMessage.Result pprResult = null;
                    
                    synchronized (waiter) {
                        timeRemaining = 0;
                        while ((waiter.response == null) &&
                                ((timeRemaining = pprTimeout - System.currentTimeMillis()) > 0)) {
                            try {
                                waiter.wait(timeRemaining);
                            } catch (InterruptedException ie) {
                                infoLog.println("waiting interrupted",
                                        ie);
                            }
                        }
                    }
                    
                    msgHandleTotal = (int)(msgHandleTotal + (System.currentTimeMillis() - pprSendTime));
                    pprResult = (PolicyPprMessage.Result)waiter.response;
                    
                    synchronized(pendingPprMap){
                        pendingPprMap.remove(serviceSession.getRadiusSessionId());
                    }
                    
                    // no response received in time
                    if(pprResult == null){
                        if(debugLog.isActive()){
                            debugLog.println("timed-out PPR for service modification: "+
                                    serviceSession.getServiceName()+':'+serviceSession.getSessionName());
                        }
                        numberMsgTimeouts ++;
                        RouterException re = new RouterException("timed-out PPR");
                        re.setTransient(true);
                        throw re;
                    }
                    
                    int resultCode = pprResult.getCode();
                    
                    if(resultCode == 0){
                        // On success, a correlation id returned by the peer is bound to this
                        // service session in the map for the interface's diameter session. That
                        // map is created if it is missing.
                        String newCorrelationId = pprResult.getCorrelationId();
                        
                        if(newCorrelationId != null){
                            if(debugLog.isActive()){
                                debugLog.println("a new co-id could have been issued: "+newCorrelationId);
                            }
                            synchronized(serviceCorrelationIdMap){
                                Map correlationId2ServiceMap =
                                        (Map)serviceCorrelationIdMap.get(intf.getSessionId());
                                
                                if(correlationId2ServiceMap == null){
                                    errorLog.println("coId->serviceSession map not found: "+
                                            intf.getSessionId()+". Creating a new map.");
                                    correlationId2ServiceMap = new HashMap();
                                    serviceCorrelationIdMap.put(intf.getSessionId(),
                                            correlationId2ServiceMap);
                                }
                                correlationId2ServiceMap.put(newCorrelationId,
                                        serviceSession);
                            }
                        }
                        
                        
                    }else{
                        // A failed install marks a retry but keeps the new set in policies, and
                        // the list update below leaves that set out.
                        if(pprResult.isFailedInstall()) {
                            // failed policy install
                            retry = true;
                        }else{
                            RouterException re = new RouterException(pprResult.getReason());
                            
                            if(resultCode == 1){
                                re.setTransient(true);
                            }
                            throw re;
                        }
                        
                    }
                    
                    // for a terminated interface, wait for the first accounting data
                    if (intf.isTerminated()) {
                        synchronized (accountingDataMap){
                            // Waits up to the fast-sync timeout for the service's first accounting
                            // record: 3 seconds allows at most 3000 ms. Each wake-up retries the
                            // removal, so a record that arrives late is still taken out of the
                            // map.
                            long fastSyncMillis = getFastSyncTimeoutSeconds() * 1000L;
                            long waitTime = System.currentTimeMillis() + fastSyncMillis;
                            long timeLeft = 0;
                            firstAccounting = (AccountingData2)accountingDataMap.remove(serviceSession.getRadiusSessionId());
                            while ((firstAccounting == null) && ((timeLeft = waitTime - System.currentTimeMillis()) > 0)) {
                                try {
                                    accountingDataMap.wait(timeLeft);
                                } catch (InterruptedException ie) {
                                    infoLog.println("waiting interrupted",ie);
                                }
                                firstAccounting = (AccountingData2)accountingDataMap.remove(serviceSession.getRadiusSessionId());
                            }
                            
                        }
                    }
                    
                } finally {
                    intf.setCancelPending(false);
                }
            }
            
            // The old set is kept before it is replaced, so its provisioning ids can be deleted
            // below.
            ProvisioningSet oldSet = serviceSession.getProvisioningSet();
            serviceSession.setProvisioningSet(policies);
            updateState(serviceSession.getStateHandle(),serviceSession.getOpaqueState(),settings);
            storeState(intf.getStateHandle(),intf.getOpaqueState(),settings,false);
            ppCtx.persistPending();
            
            synchronized(this){
                // The binding's list is expected to exist already, as
                // provisionObjects(serviceSession) creates it. The old set is removed, and the new
                // one is added unless a retry is pending.
                List objectSetList = (List)papProvisioningSets.get(serviceSession.getPAP());
                onProvisioningSetRemoved(oldSet);
                objectSetList.remove(oldSet);
                
                if(!retry){
                    objectSetList.add(policies);
                }
            }
            
            // When this point is reached, the holder receives the first accounting record
            // collected above, or else an empty AccountingData2.
            holder.accounting = firstAccounting != null ? firstAccounting : new AccountingData2();
            
            if (retry) {
                if(debugLog.isActive()){
                    debugLog.println("retrying provisioning objects: "+
                            serviceSession.getServiceName()+':'+serviceSession.getSessionName());
                }
                // The retry reinstalls the service through provisionObjects, which adds the set to
                // the binding's list and stores fresh state.
                provisionObjects(serviceSession, settings);
            }
        } catch (SSG_Exception sse) {
            throw new RouterException("Failed to update provisioning set due to " +
                    sse,5,sse);
        } finally {
            intf.clearPolicyModifies();
        }
    }
    
    /**
     * Re-runs default policy provisioning for the binding's SAP with a fresh context. If that
     * throws, the binding is discarded, and a failure to discard is only logged.
     */
    public void validatePap(SapLciBinding theBinding) {
        if(debugLog.isActive()){
            debugLog.println("validating the PAP: "+theBinding);
        }
        SimProvisioningContext ppc = new SimProvisioningContext(
                this.stateStore2.getSessionStore());
        try {
            provisionDefaultPolicy(theBinding.getSap(), ppc);
        } catch (RouterException re) {
            if(debugLog.isActive()){
                debugLog.println("validation failed due to: "+re);
            }
            try {
                discardPapInternal(theBinding, null, 0, false, false);
            } catch (RouterInitException e) {
                errorLog.println("discard PAP failed due to: " + e);
            }
        }
    }

    /**
     * Reinstalls the service policy; on failure the service session is deactivated with arguments
     * 0 and false, and a deactivation error is only logged.
     */
    public void validateServiceSession(ServiceSession serviceSession) {
        if(debugLog.isActive()){
            debugLog.println("validating the service session: "+
                    serviceSession.getServiceName()+':'+serviceSession.getSessionName());
        }
        try {
            installServicePolicy(serviceSession);
        } catch (RouterException re) {
            if(debugLog.isActive()){
                debugLog.println("validation failed due to: "+re);
            }
            try {
                serviceSession.deactivate(0,false);
            } catch (ServiceSessionActionException sase) {
                errorLog.println("failed to deactivate the service session: "+sase);
            }
        }
    }
    
    /**
     * This method and the two that follow read their value from the driver manager on every call,
     * so they return whatever the manager currently holds.
     */
    public int getMaxPprAttempts() {
        return ((AaaDriverManager)driverConfig).getTransientSessionTimeout();
    }
    
    public int getSessionTimeoutBase() {
        return ((AaaDriverManager)driverConfig).getMaxUpdateInterval();
    }
    
    /**
     * The router's updateGracePeriod property overrides the manager's global value: "30" returns
     * 30. A missing or non-numeric value falls back to getUpdateGracePeriod, and the non-numeric
     * case is also logged.
     */
    public int getSessionTimeoutGrace(){
        String updatePeriod = routerProperties.getProperty("updateGracePeriod");
        int timeout = 0;
        
        try{
            if(updatePeriod != null){
                timeout = Integer.parseInt(updatePeriod);
                return timeout;
            }
        }catch(NumberFormatException nfe){
            errorLog.println("'updateGracePeriod' should be an integer: "+updatePeriod+". Using the global configuration.");
        }
        
        timeout = ((AaaDriverManager)driverConfig).getUpdateGracePeriod();
        return timeout;
    }
    
    public boolean isPprAllowed() {
        return ((AaaDriverManager)driverConfig).isResumeUnrecovered();
    }
    
    /**
     * Retrieve the test property.
     */
    public String getTestMode(){
        return this.routerProperties.getProperty("test");
    }
    
    /**
     * Reads pprDelay from the router properties: "250" gives 250 and a missing value gives 0. A
     * non-numeric value is logged and also gives 0.
     */
    public long getPprDelay(){
        String delay = this.routerProperties.getProperty("pprDelay");
        long pprDelay = 0;

        try{
            if(delay != null){
                pprDelay = Long.parseLong(delay);                
            }
        }catch(NumberFormatException nfe){
            errorLog.println("'pprDelay' should be a long: "+delay+". Using '0' instead.");
        }

        return pprDelay;
    }

    /**
     * Returns the raw hostedBy value, which may be a comma-separated list or null.
     */
    public String getDriverName(){
        return routerProperties.getProperty("hostedBy");
    }
    
    /**
     * serviceCorrelationIdMap holds, per diameter session id, a map from keys to service sessions,
     * where a key is either a bare correlation id or "correlationId:serviceName". This lookup uses
     * the key exactly as given.
     */
    public ServiceSession findServiceSession(String sessionId, String correlationId) {
        ServiceSession answer = null;
        
        synchronized (serviceCorrelationIdMap) {
            Map correlationId2ServiceMap = (Map)serviceCorrelationIdMap.get(sessionId);
            answer = correlationId2ServiceMap == null
                    ? null
                    : (ServiceSession) correlationId2ServiceMap.get(correlationId);
        }
        return answer;
    }
    
    /**
     * Moves an entry from the bare key to the composite key, so "c1" becomes "c1:video". Nothing
     * changes when the session has no map or "c1" is not bound.
     */
    public void renameServiceSession(String sessionId, String correlationId, String serviceName) {
        synchronized (serviceCorrelationIdMap) {
            Map correlationId2ServiceMap = (Map)serviceCorrelationIdMap.get(sessionId);
            
            if (correlationId2ServiceMap != null) {
                ServiceSession toMove = (ServiceSession)correlationId2ServiceMap.remove(correlationId);
                if (toMove != null){
                    correlationId2ServiceMap.put(new StringBuffer().append(correlationId)
                    .append(':').append(serviceName).toString(), toMove);
                }
            }
        }
    }
    
    /**
     * Looks up the composite key. With create set and no composite entry, an entry under the bare
     * correlation id is moved to the composite key and returned; null comes back when the session
     * has no map or nothing matches.
     */
    public ServiceSession lookupServiceSession(String sessionId, String correlationId, String serviceName, boolean create) {
        synchronized (serviceCorrelationIdMap) {
            Map correlationId2ServiceMap = (Map)serviceCorrelationIdMap.get(sessionId);
            
            if (correlationId2ServiceMap == null){
                return null;
            }
            ServiceSession value = (ServiceSession)correlationId2ServiceMap.get(new StringBuffer().append(correlationId)
                .append(':').append(serviceName).toString());
            if (!create){
                return value;
            }
            if (value == null) {
                value = (ServiceSession)correlationId2ServiceMap.remove(correlationId);
                if (value != null){
                    correlationId2ServiceMap.put(new StringBuffer().append(correlationId)
                    .append(':').append(serviceName).toString(), value);
                }
            }
            return value;
        }
    }
    
    /**
     * Binds a bare correlation id to a service session, creating the session's map when needed.
     * Returns false only when the id is already bound to a different session; binding the same
     * session again returns true and changes nothing.
     */
    public boolean activateService(String sessionId, String correlationId, ServiceSession serviceSession) {
        synchronized (serviceCorrelationIdMap) {
            Map correlationId2ServiceMap = (Map)serviceCorrelationIdMap.get(sessionId);
            ServiceSession value = null;
            if (correlationId2ServiceMap != null){
                value = (ServiceSession)correlationId2ServiceMap.get(correlationId);
            }
            if ((value != null) && (value != serviceSession)){
                return false;
            }
            if (value == null) {
                if (correlationId2ServiceMap == null) {
                    correlationId2ServiceMap = new HashMap();
                    serviceCorrelationIdMap.put(sessionId, correlationId2ServiceMap);
                }
                correlationId2ServiceMap.put(correlationId, serviceSession);
            }
            return true;
        }
    }
    /**
     * Removes only the composite key; an entry still stored under the bare correlation id stays.
     */
    public void removeServiceSession(String sessionId, String correlationId, String serviceName) {
        synchronized (serviceCorrelationIdMap) {
            Map correlationId2ServiceMap = (Map)serviceCorrelationIdMap.get(sessionId);
            if (null != correlationId2ServiceMap) {
                correlationId2ServiceMap.remove(new StringBuffer().append(correlationId)
                .append(':').append(serviceName).toString());
            }
        }
    }
    /**
     * Returns the live inner map. The lock covers only the lookup, not what the caller does with
     * the map afterwards.
     */
    public Map getServiceSessionMap(String sessionId) {
        synchronized (serviceCorrelationIdMap) {
            return((Map)serviceCorrelationIdMap.get(sessionId));
        }
    }
    
    public String getRouterType() {
        return "aaa";
    }
    public String getRouterTypeToShow() {
        return "aaa";
    }
    /**
     * Reports the length of the message handler's queue for this router name.
     */
    public int getRouterCapacity() {
        return AaaMessageHandler.getInstance().getQueueSize(routerName);
    }

    // Statistics shown by RouterDriverXml2, read from the counters the AAA jobs increment.
    public int getAarCount() { return numberSapsCreated; }
    public int getInitialAarCount() { return numberPapsRemoved; }
    public int getSecondaryAarCount() { return numberLoginAttempts; }
    public int getServiceDownloadAarCount() { return numberLoginsFailed; }
    public int getStrCount() { return numberPprReceived; }
    public int getAcrCount() { return numberPprSent; }
    public int getUserStartAcrCount() { return numberPprTimeouts; }
    public int getUserInterimAcrCount() { return numberAsrSent; }
    public int getUserStopAcrCount() { return numberAsrTimeouts; }
    public int getServiceStartAcrCount() { return numberPprRequests; }
    public int getServiceInterimAcrCount() { return numberAsrRequests; }
    public int getServiceStopAcrCount() { return numberAsrReceived; }
    public int getAsrAttemptCount() { return numberAsrDiscards; }
    public int getSentAsrCount() { return numberPprInstalls; }
    public int getSendFailedAsrCount() { return numberResyncs; }
    public int getSendFailedPprCount() { return numberAccountingErrors; }
    public int getPolicyAddPprAttemptCount() { return numberSvcActivations; }
    public int getPolicyRemovePprAttemptCount() { return numberPprRemovals; }
    /**
     * numberReauths is incremented once per PPR attempt by both updateProvisioningObjects methods.
     */
    public int getPolicyModifyPprAttemptCount() { return numberReauths; }
    public int getRouteConfigPprAttemptCount() { return numberDeactivations; }
    /**
     * Both device-timeout getters return numberMsgTimeouts, which either update method increments
     * when its PPR wait ends without a reply.
     */
    public int getDeviceTimeoutPpaCount() { return numberMsgTimeouts; }
    public int getDeviceTimeoutAsaCount() { return numberMsgTimeouts; }

    /**
     * These three getters report PPR channel details under the peer, state and update-time names.
     */
    public String getActivePeers() { return getPprChannelId(); }

    public String getState() { return getPprChannelStatus(); }

    public String getLastConnectionUpdateTime() { return getPprChannelInfo(); }
    
    /**
     * Stores the record with tag 0, the tag restoreMasterSessionStore reads as a serialized
     * session range.
     */
    public RouterSerializable storeState(byte[] opaqueState, RouterSettings settings)
    throws RouterException {
        return storeStateTagged(opaqueState, settings, true);
    }
    
    /**
     * Copies the opaque state behind one tag byte under a newly created handle. oKay true writes 0
     * and false writes 1, so a 10-byte state becomes an 11-byte record.
     */
    public RouterSerializable storeStateTagged(byte[] opaqueState, RouterSettings settings, boolean oKay)
    throws RouterException {
        SimStateHandle stateHandle = SimStateHandle.create();
        byte[] data = new byte[opaqueState.length + 1];
        
        data[0] = (byte)(1 - (oKay ? 1 : 0));
        
        System.arraycopy(opaqueState, 0, data, 1, opaqueState.length);
        
        // A store failure schedules a shutdown of the driver and is rethrown with only its message.
        try {
            stateStore2.storeSessionData(stateHandle, data);
        } catch (SessionStoreException2 se) {
            scheduleShutdown();
            throw new RouterException(se.getMessage());
        } catch (RouterException re) {
            throw re;
        }
        
        return stateHandle;
    }
    
    /**
     * Overwrites the record behind an existing handle through the inherited four-argument
     * storeState, passing true.
     */
    public void updateState(RouterSerializable stateHandle, byte[] opaqueState,
            final RouterSettings settings) throws RouterException {
        storeState(stateHandle,opaqueState,settings,true);
    }
    
    /**
     * Associates the specified diameter session with the specified
     * user session ID.
     *
     * @param sessionId The session ID being used in the active user sessions maps
     * @param us The DiameterSession object being associated
     */
    public void putUserSessionIntf(String sessionId, DiameterSession us) {
        // Both user-session accessors lock the map itself for each single put or get.
        synchronized(this.userSessionMap){
            this.userSessionMap.put(sessionId, us);
        }
    }
    
    /**
     * Returns the DiameterSession mapped to the specified user
     * session ID, or null if none is found.
     *
     * @param sessionId The session ID being used in the active sessions map
     * @return The DiameterSession object associated with this session ID
     *         or null if none is found
     */
    public DiameterSession getUserSessionIntf(String sessionId) {
        
        synchronized(this.userSessionMap){
            return (DiameterSession)this.userSessionMap.get(sessionId);
        }
    }
    /**
     * Deletes each provisioning id of the given set from the session store. A null set is ignored,
     * and each failed removal is logged and skipped.
     */
    protected void onProvisioningSetRemoved(ProvisioningSet ps) {
        if(ps == null){
            return;
        }
        
        List opaques = ps.getProvisioningIds();
        Iterator opaqueIt = opaques.iterator();
        while(opaqueIt.hasNext()){
            SimProvisioningId id = (SimProvisioningId)opaqueIt.next();
            
            try {
                stateStore2.getSessionStore().remove(id.getId());
            } catch (Exception e) {
                errorLog.println("Problem removing ProvisionedObjects: " + e);
            }
        }
    }
    
    /**
     * Reports session recovery as enabled for this driver type.
     */
    public boolean isSessionRecoveryEnabled(){
        return true;
    }
    
    public String getJsrcName() {
        return routerName;
    }
    
    public String getJsrcType() {
        return null;
    }
    
    public String getRouterAddress() {
        return null;
    }
    
    public String getRoutingInstanceName() {
        return null;
    }
    
    public void initialize() {}
    
    public void onPeersDown() {}
    
    /**
     * Returns -1 whatever the arguments.
     */
    protected int queryAckStatus(int msgsSent, String requestWho) {
        return -1;
    }
    
    /**
     * Rekeys the interface from its current diameter session id to the new one in sapsByInterface,
     * papsBySession and sessionMap. The new id is set on the interface only afterwards, because
     * each removal uses the old id read from it. Maps keyed by interface name or user session id
     * are left as they are.
     */
    public void changeSessionId(AAAExtIntf theInterface,String sessionId) {
        synchronized (this) {
            ServiceActivationPoint sap = (ServiceActivationPoint)sapsByInterface.remove(theInterface.getSessionId());
            
            if (null != sap) {
                sapsByInterface.put(sessionId, sap);
            }
            
            Set paps = (Set)papsBySession.remove(theInterface.getSessionId());
            
            if (paps != null) {
                papsBySession.put(sessionId, paps);
            }
        }
        synchronized (sessionMap) {
            sessionMap.remove(theInterface.getSessionId());
            sessionMap.put(sessionId, theInterface);
        }
        
        theInterface.setSessionId(sessionId);
    }
    
    public AAARouterDriver(String name, Properties properties, Properties driverProps, AaaDriverManager factory) {
        super(name, properties, driverProps, factory);
        // initState runs after the superclass constructor, so the id allocator exists before any
        // restore can use it.
        this.initState();
    }
}
