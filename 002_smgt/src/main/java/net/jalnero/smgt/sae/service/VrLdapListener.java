package net.jalnero.smgt.sae.service;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import javax.naming.Binding;
import javax.naming.Name;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.event.EventDirContext;
import javax.naming.event.NamingEvent;
import javax.naming.event.NamingExceptionEvent;

import net.jalnero.smgt.lib.config.Util;
import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.lib.util.DN;
import net.jalnero.smgt.sae.Main;
import net.jalnero.smgt.sae.accessmgr.AccessManager;
import net.jalnero.smgt.sae.datamgr.DirectoryChangeListener;
import net.jalnero.smgt.sae.plugin.PluginEventPublisher;
import net.jalnero.smgt.sae.policy.listener.PolicyChangeNotifier;
import net.jalnero.smgt.sae.router.RouterDriver;
import net.jalnero.smgt.sae.router.RouterRegistry;
import net.jalnero.smgt.sae.router.RouterDriverException;
import net.jalnero.smgt.sae.session.ServiceSession;
import net.jalnero.smgt.sae.session.ServiceSessionAttributes;
import net.jalnero.smgt.sae.session.UserSession;
import net.jalnero.smgt.sae.session.ServiceStartRequest;
import net.jalnero.smgt.sae.session.ActivationBarrier;
import net.jalnero.smgt.sae.session.AttributedServiceSession;
import net.jalnero.smgt.sae.user.UserManager;
import net.jalnero.smgt.sae.util.CIHashMap;
import net.jalnero.smgt.sae.util.SSG_Exception;
import net.jalnero.smgt.sae.util.ReadWriteLock2;

/**
 * This class is just for internal usage for vr information service.  When it 
 * starts, it will listen to change to virtual router information, and update
 * the scope and virtual router map setup during the period. 
 */

public class VrLdapListener implements DirectoryChangeListener {
    private static LogWriter infoLog = LogWriter.getLogWriter(
            "ServiceVrLdapListener", (byte) 20);

    private static LogWriter errorLog = LogWriter.getLogWriter(
            "ServiceVrLdapListener", (byte) 50);

    private static LogWriter debugLog = LogWriter.getLogWriter(
            "ServiceVrLdapListener", (byte) 10);

    // Time (in milliseconds) to be used as the operation timeout for
    // LDAP operations. A value of 0 means that an infinite timeout
    // will be used.
    private static int operationTimeout;

    private String baseDn;

    private ReadWriteLock2 dirLock;

    private final Attributes loadAttributes(NamingEvent event, boolean afterChange) {
        Binding vrBinding = null;

        if (afterChange) {
            vrBinding = event.getNewBinding();
        } else {
            vrBinding = event.getOldBinding();
        }

        String vrDn = null;

        if (vrBinding != null) {

            vrDn = vrBinding.getName();

        }

        if (vrDn != null) {
            // Binding names are relative to baseDn, e.g. "nasGroupName=g1" with baseDn "o=base"
            // becomes "nasGroupName=g1,o=base".
            vrDn += ',' + baseDn;

            // get virtual router object attributes
            EventDirContext ctx = (EventDirContext) event.getEventContext();

            Attributes vr_attributes = null;
            // On failure this stays null, and getAttributeValues turns null into an empty set.
            try {
                vr_attributes = ctx.getAttributes(vrDn);
            } catch (NamingException ne) {

                errorLog.println("failed loading the virtual router from LDAP"
                        + vrDn + ": " + ne);

            }

            return vr_attributes;

        } else {
            // should not happen
            return null;

        }

    }

    /**
     * Splits each value of attributeName on commas and trims the parts into one set, e.g. values
     * "a, b" and "c" give {a, b, c}. Null attributes, a missing attribute or a read failure return
     * the immutable empty set, so callers must not add to the result.
     */
    private final Set getAttributeValues(Attributes attributes, String attributeName) {
        if (attributes != null) {
            Set plugins = new HashSet();

            dirLock.acquireRead();

            try {

                // get the list of plug-ins
                Attribute attrPlugins = attributes.get(attributeName);

                if (attrPlugins != null) {
                    // each value may hold several comma separated plug-in names
                    String attrTrackPlugString;

                    for (int i = 0; i < attrPlugins.size(); i++) {

                        attrTrackPlugString = (String) attrPlugins.get(i);

                        StringTokenizer toks = new StringTokenizer(
                                attrTrackPlugString, ",");

                        while (toks.hasMoreTokens()) {
                            String plugin = toks.nextToken();

                            if (plugin != null) {
                                plugins.add(plugin.trim());
                            }
                        }

                    }
                } else {
                    if (debugLog.isActive()) {
                        debugLog.println("while loading the virtual router from LDAP: "
                                + " no interface tracking plug-ins found.");
                    }

                    plugins = Collections.EMPTY_SET;

                }

            } catch (NamingException ne) {

                errorLog.println("failed loading the virtual router from LDAP: "
                        + ne);

                plugins = Collections.EMPTY_SET;

            } finally {
                dirLock.releaseRead();
            }

            return plugins;

        } else {
            // should not happen
            return Collections.EMPTY_SET;

        }

    }

    private final Map loadScopeServices(NamingEvent event, boolean afterChange) {

        Binding vrBinding = null;

        if (afterChange) {
            vrBinding = event.getNewBinding();
        } else {
            vrBinding = event.getOldBinding();
        }

        String vrDn = null;

        if (vrBinding != null) {

            vrDn = vrBinding.getName();

        }

        if (vrDn != null) {
            vrDn += ',' + baseDn;

            // get virtual router object attributes
            EventDirContext ctx = (EventDirContext) event.getEventContext();

            Attribute attrScopes = null;
            String tmp = null;

            Map scopes = new CIHashMap();

            // searchServiceNames takes the read side again while this one is held. The lock must
            // therefore let one thread hold it twice.
            dirLock.acquireRead();

            try {
                attrScopes = ctx.getAttributes(vrDn).get(
                        "dlmPhysicalLocationRef");

                if (attrScopes != null) {

                    for (int i = 0; i < attrScopes.size(); i++) {

                        // Keys are the trimmed scope DNs. Values are the service names found
                        // directly under each scope.
                        tmp = DN.trimSpaces((String) attrScopes.get(i));

                        scopes.put(tmp, searchServiceNames(ctx, tmp, dirLock));
                    }

                } else {
                    if (debugLog.isActive()) {
                        debugLog
                                .println("while loading the virtual router from LDAP: "
                                        + vrDn + " no services scope list.");
                    }

                    // A missing attribute yields an empty map, while a read failure yields null.
                    return scopes;
                }

            } catch (NamingException ne) {

                errorLog.println("failed loading the virtual router from LDAP"
                        + vrDn + ": " + ne);

                return null;

            } finally {
                dirLock.releaseRead();
            }

            return scopes;

        } else {
            // should not happen
            return null;

        }

    }

    /**
     * Get all services' names directly under the scopeDn
     */
    public static List searchServiceNames(DirContext ctx, String scopeDn,
            ReadWriteLock2 dirLock) {

        List sresultAry = new ArrayList();

        dirLock.acquireRead();

        NamingEnumeration answer = null;

        try {
            // One-level search below scopeDn, with no count limit and operationTimeout as time
            // limit.
            String filter = "(objectClass=sspService)";
            answer = ctx.search(scopeDn, filter,
                    new SearchControls(SearchControls.ONELEVEL_SCOPE, 0,
                            operationTimeout, null, true, false));

            Attribute sresultAttr = null;

            while (answer.hasMore()) {
                SearchResult result = (SearchResult) answer.next();
                Attributes sresultAttrs = result.getAttributes();

                // Only the first serviceName value is taken, and entries without one are skipped.
                sresultAttr = sresultAttrs.get("serviceName");
                if (sresultAttr != null) {
                    String sresultName = (String) sresultAttr.get();
                    sresultAry.add(sresultName);
                }
            }
        } catch (NamingException e) {
            // On failure the names gathered so far are returned, so the list may be partial or
            // empty but is never null.
            String error = e.getExplanation();
            errorLog
                    .println("when scope: "
                            + scopeDn
                            + " changed in LDAP, failed to retrieve list of services under it: "
                            + error);
        } finally {
            if (answer != null) {
                try {
                    answer.close();
                } catch (NamingException ce) {
                    // nothing more can be done with the enumeration
                }
            }
            dirLock.releaseRead();
        }

        return sresultAry;

    }

    /**
     * Parse dn like, nasGroupName=vr603_101_1,virtualRouterName=vr605_105_5,orderedCimKeys=mf605.
     * A single nasGroupName component gives the group name, otherwise the
     * result is in vr@device format. The new binding of the event is always used.
     */
    private final String parseVrName(NamingEvent event, boolean afterChange) {
        Binding vrBinding = event.getNewBinding();

        String vrName = null;

        String vrDn = null;

        if (vrBinding != null) {

            vrDn = vrBinding.getName();

        } else {
            errorLog.println("This should not happen, could not get "
                + "binding from virtual router change event" + event);

            return null;
        }

        Name parsed = null;

        try {
            EventDirContext ctx = (EventDirContext) event.getEventContext();
            parsed = ctx.getNameParser("").parse(vrDn);
        } catch (NamingException e) {
            errorLog.println("failed to parser " + vrDn + e.getMessage());
            return null;
        }

        if (parsed != null) {
            String parseName = null;

            if (parsed.size() == 1) { // This is case of group
                parseName = parsed.get(0);
                if (parseName.startsWith("nasGroupName=")) {
                    // e.g. "nasGroupName=g1" gives "g1". Any other single component gives null.
                    vrName = parseName.substring("nasGroupName=".length());
                } else {
                    errorLog.println("Failed to convert DN: " + vrDn );
                    vrName = null;
                }
            } else { // this case of vr under the device

                // With the LDAP name parser, position 0 is the rightmost component. It gives the
                // part after '@', and position 1 gives the part before it. Each prefix is removed
                // by its length only. "virtualRouterName=vr1,orderedCimKeys=dev1" gives
                // "vr1@dev1", and components beyond the second are ignored.
                try {
                    parseName = parsed.get(1);
                    vrName = parseName.substring("virtualRouterName=".length());
                    vrName = vrName + '@';

                    parseName = parsed.get(0);
                    vrName = vrName +parseName.substring("orderedCimKeys=".length());
                } catch(ArrayIndexOutOfBoundsException ae) {
                    errorLog.println("Failed to convert vr DN: " + vrDn
                            + " to vr@device format " + ae.getMessage());
                    vrName = null;
                    
                }   
            }
        } else {
            errorLog.println("This should not happen, after paser virtual router dn: "
                + parsed + " it become null" );
            vrName = null;
        }

        return vrName;
    }

    public void namingExceptionThrown(NamingExceptionEvent evt) {

        if (debugLog.isActive()) {
            debugLog.println("A NamingExceptionEvent has happened: "
                    + evt.getException());

        }
    }

    /**
     * This event happens when a new virtual router is added.  We have to:
     * - Register its interface tracking and authentication plug-ins.
     * - Add the new virtual router name to its scopes.
     * @param event Event sent by LDAP
     */
    public synchronized void objectAdded(NamingEvent event) {

        String vrName = parseVrName(event, true);
        
        if (vrName == null) {
            return;
        }

        // When a virtual router is added, do NOT notify interfaces unless
        // one of its scopes is already loaded.
        // Read current vr attributes
        // get all IF tracking plug-ins, and register it
        Attributes acctr_attributes = loadAttributes(event, true);

        try {
            // If no driver is found, both plug-in kinds are skipped, but the scope handling below
            // still runs.
            RouterDriver rD = RouterRegistry.getInstance().getDriver(vrName);
            PluginEventPublisher publisher = rD.getTrackingEventPublisher();

            if (publisher != null) {

                // Attributes that could not be loaded give an empty set, so nothing is registered.
                Set trackPlugins = getAttributeValues(acctr_attributes,
                        "trackPlug");

                Iterator plugAry = trackPlugins.iterator();

                String plugin;

                while (plugAry.hasNext()) {
                    plugin = (String) plugAry.next();
                    publisher.register(plugin);
                }

                if (debugLog.isActive()) {
                    debugLog.println("Interface tracking plug-ins "
                            + trackPlugins + " were added to virtual Router "
                            + vrName);
                }

            }

            // get authentication plug-ins
            publisher = rD.getAuthEventPublisher();

            if (publisher != null) {

                Set authPlugins = getAttributeValues(acctr_attributes,
                        "authPlug");

                Iterator plugAry = authPlugins.iterator();

                String plugin;

                while (plugAry.hasNext()) {
                    plugin = (String) plugAry.next();
                    publisher.register(plugin);

                }

                if (debugLog.isActive()) {
                    debugLog.println("Interface auth plug-ins " + authPlugins
                            + " were added to virtual Router " + vrName);

                }
            }

        } catch (RouterDriverException e) {
            if (debugLog.isActive()) {
                debugLog.println("Failed to get router driver for "
                        + vrName + "Unable to add tracking plug-ins");
            }
        }

        // With no scopes, or none readable, nothing further is done.
        Map scopeNames = loadScopeServices(event, true);

        if (scopeNames == null || scopeNames.size() == 0) {
            if (debugLog.isActive()) {
                debugLog.println("No scopes defined in virtual router " + vrName
                        + ". Will do nothing.");
            }

            return;
        }

        // Interfaces are notified only if a scope is loaded already. The virtual router is added
        // to all its scopes either way, after the notification has been started.
        if (hasLoadedScope(scopeNames.keySet().iterator())) {
            notifyInterfaces(Collections.singletonList(vrName));
        } else {
            if (debugLog.isActive()) {
                debugLog.println("There were no changes in substitutions for vr "
                        + vrName + " . No need to notify interfaces of the change.");
            }

            }

            addVrToScopes(vrName, new ArrayList(scopeNames.keySet()), scopeNames);
       
    }

    /**
     * This event happens when the virtual router changes.  We have to:
     *  - Add the virtual router to its new scopes and remove it from the old ones.
     *  - Update the interface plug-ins of the virtual router.
     * @param event Event sent by LDAP
     */
    public synchronized void objectChanged(NamingEvent event) {
        String vrName = parseVrName(event, true);

        if (vrName == null) {
            return;
        }

        Map scopeNames = loadScopeServices(event, true);
        
        // the scopes could not be read, so the loaded scopes are left as they are
        if (scopeNames == null) return;

        // scopenames is a new map with current value of scope names
        // old_scopes are loaded scopes that vnScope is already reference in
        Map oldScopes = new CIHashMap();
        
        // The old scope set is what the access manager has loaded for this virtual router, not the
        // old binding. A referenced scope that was never loaded therefore counts as newly added.
        Object vnScopes = AccessManager.getAccessManager().getLoadedScopes()
                .getScopeDnsForVr(vrName);
                    
        if (vnScopes != null) {

            for (Iterator it = ((Collection) vnScopes).iterator(); it.hasNext();) {
                Object s = it.next();
                oldScopes.put(s, s);
            }

        }
        
        // we find the new added scopes
        List newAddedScopes = new ArrayList();
        
        // Example: loaded {A, B} and LDAP now {B, C} give newAddedScopes [C] and removedScopes
        // [A].
        if ( scopeNames != null && scopeNames.size() != 0 ) {
            
            for (Iterator it=scopeNames.keySet().iterator(); it.hasNext(); ) {
                String addedScope = (String)it.next();
                if ( oldScopes == null || !oldScopes.containsKey(addedScope) ) {
                    newAddedScopes.add(addedScope);
                }
            }
        }
        
        // we find the removed scopes
        List removedScopes = new ArrayList();
        if ( oldScopes != null && oldScopes.size() != 0 ) {
            for ( Iterator it=oldScopes.keySet().iterator(); it.hasNext(); ) {
                String removedScope = (String)it.next();
                // An empty scopeNames (no scope attribute) treats every loaded scope as removed.
                if ( scopeNames == null || !scopeNames.containsKey(removedScope) ) {
                    removedScopes.add(removedScope);
                }
            }
        }
        
        // if there's one scope has been loaded, we notify interfaces the change
        boolean scopeLoaded = hasLoadedScope(newAddedScopes.iterator());
        
        // Interfaces are notified once if any added or removed scope is loaded. An unchanged scope
        // set notifies nothing.
        if (!scopeLoaded) scopeLoaded = hasLoadedScope(removedScopes.iterator());
        
        if (scopeLoaded) {
            notifyInterfaces(Collections.singletonList(vrName));
        } else {
            if (debugLog.isActive()) {
                debugLog
                        .println("There were no changes in substitutions for vr "
                                + vrName
                                + " . No need to notify interfaces of the change.");
            }
        }

        // handling of new added scopes
        addVrToScopes(vrName, newAddedScopes, scopeNames);
               
        // handling on removed scopes
        removeVrFromScopes((EventDirContext) event.getEventContext(), vrName, removedScopes, oldScopes);

        // update the interface plug-ins of the router from the current vr attributes
        try {
            RouterDriver rD = RouterRegistry.getInstance().getDriver(vrName);
            // Read from the new binding. If the attributes cannot be read, both plug-in kinds get
            // an empty set. As when the driver starts, no auth plug-in means those of
            // Vr.auth.plugins.
            Attributes vr_attributes = loadAttributes(event, true);
            updatePlugins(getAttributeValues(vr_attributes, "trackPlug"), rD
                    .getTrackingEventPublisher());
            Set authPlugs = getAttributeValues(vr_attributes, "authPlug");
            List defaultAuthPlugs = Util.readDelimitedProperty("Vr.auth.plugins", Main.theSystemProperties);
            if (authPlugs.isEmpty() && defaultAuthPlugs != null) {
                authPlugs = new HashSet(defaultAuthPlugs);
            }
            updatePlugins(authPlugs, rD.getAuthEventPublisher());
        } catch (RouterDriverException e) {
            if (debugLog.isActive()) {
                debugLog.println("Failed to get router driver for  "
                        + vrName + ". Not able to check changes for interface plug-ins.");
            }
        }
    }

    private final void updatePlugins(Set newPlugs, PluginEventPublisher published) {
        // Updated interface plugins
        Set currentPlugs = null;
        
        if (published != null) {
            currentPlugs = new HashSet();
            for (Iterator it = published.snapshotPlugins(); it.hasNext();) {
                Object plug = it.next();
                currentPlugs.add(plug);
            }
            
            // add the added plugs
            Set addedPlugs = new HashSet();
            for (Iterator it = newPlugs.iterator(); it.hasNext();) {
                String plug = (String)it.next();
                if ( !currentPlugs.contains(plug)) {
                    addedPlugs.add(plug);
                } else {
                    currentPlugs.remove(plug);
                }
            }
            
            // remove the removed plugs
            for (Iterator it=currentPlugs.iterator(); it.hasNext(); ) {
                published.unregister((String)it.next());
            }
            
            // add the added plug
            for (Iterator it=addedPlugs.iterator(); it.hasNext(); ) {
                published.register((String)it.next());
            }
            
            if (debugLog.isActive()) {
                debugLog
                        .println("Updated interface plug-ins. Added: "
                                + addedPlugs + ". Removed: "
                                + currentPlugs);

            }
        }
    }

    /**
     * Notify the interfaces in the given virtual routers about potential changes.
     * 
     * @param vrNames
     */

    protected static void notifyInterfaces(List vrNames) {
        if (debugLog.isActive()) {
            debugLog
                    .println("About to notify interfaces in the following vrs "
                            + vrNames + " about potential changes.");
        }

        (new PolicyChangeNotifier(vrNames)).start();
    }

    /**
     * Only logs. Nothing here detaches the virtual router from its scopes or unregisters its
     * plug-ins.
     */
    public void objectRemoved(NamingEvent event) {
        
        if (debugLog.isActive()) {
            debugLog.println("Received removed event: " + event + " will do nothing"); 
        }
    }

    public void objectRenamed(NamingEvent event) {
        if (debugLog.isActive()) {
            debugLog.println("Received renaming event: " + event + " will do nothing"); 
        }
    }

    /**
     * Check whether any scope is already loaded.
     */
    private final boolean hasLoadedScope(Iterator newAddedIt) {
        // according to the change, we should notify interfaces about the
        // substitution items.
        boolean scopeLoaded = false;
        // Stops at the first loaded scope. An empty iterator gives false.
        while (newAddedIt.hasNext() && !scopeLoaded) {
            String addedAry = (String) newAddedIt.next();

            scopeLoaded = AccessManager.getAccessManager().getLoadedScopes()
                    .getScope(addedAry) != null;

        }
        
        return scopeLoaded;

    }

    /**
     * We should stop all services in those scope which is not in scopes any
     * more due to the removing virtual Router name from them.
     * @param ctx context used to search the services of a scope
     * @param vnName
     * @param scopes are the list of scope names the updated virtual router no longer references
     * @param scopeOldServiceMap scopes the virtual router referenced before the change
     */
    private final void removeVrFromScopes(EventDirContext ctx, String vnName, List scopes, Map scopeOldServiceMap) {

        // The snapshot must be taken before removeVr below, since the later comparisons rely on it
        // holding the values from before the change. Services are found by LDAP search here
        // because no service map is passed for the removed scopes.
        Map perBaseCachePrivilege = buildServiceFieldMap(scopes, 
                null, ctx);
        
        // newScopeServiceSet: names of the services under the removed scopes.
        //   Those services will be updated by the vr change.
        Set newScopeServiceSet = new HashSet();
        
        // old_scope_service_set: each key is a service name, value is List of scopes
        //   the services are running.
        Map old_scope_service_set = new HashMap();
        
        List vrNames = new ArrayList();
        vrNames.add(vnName);

        for (Iterator it=scopes.iterator(); it.hasNext(); ) {
            String scopeName = (String)it.next();
            // remove the virtual router name from vr name list in each scope
            try {
                AccessManager.getAccessManager().getLoadedScopes().removeVrFromScope(scopeName, vnName);
            } catch(SSG_Exception ae) {
                errorLog.println("Failed to remove virtual router " + vnName +
                        " from scope " + scopeName + " due to " + ae.getMessage() +
                        ". Will ignore this scope.");
                // A scope that cannot be detached contributes no services, so its services are
                // neither stopped nor updated here.
                continue;
            }

            if (debugLog.isActive()) {
                debugLog.println("Scope " + scopeName +
                        " was removed from virtual Router " + vnName);
            }
            
            // search associated services
            List services = searchServiceNames(ctx, scopeName, dirLock);
            
            newScopeServiceSet.addAll(services);
            
            for (Iterator sit=services.iterator(); sit.hasNext(); ) {
                String serv_name = (String)sit.next();
                
                List service_ref = (List)old_scope_service_set.get(serv_name);
                
                if (service_ref == null) {
                    service_ref = new ArrayList();
                    old_scope_service_set.put(serv_name, service_ref);
                }
                
                service_ref.add(scopeName);
            }
        }

        for (Iterator sit=newScopeServiceSet.iterator(); sit.hasNext(); ) {
            String serv_name = (String)sit.next();
                           
            if (AccessManager.getAccessManager().getService(serv_name) == null) {
                
                continue;
            }
            
            // Never null: every name in newScopeServiceSet was also given an entry in
            // old_scope_service_set above.
            List stopScopeList = (List)old_scope_service_set.get(serv_name);
            
            for (Iterator ssit = stopScopeList.iterator(); ssit.hasNext(); ) {
                String scopeName = (String)ssit.next();
                //   Signal any dependent subscribers or sessions that the service is inactive now !!
                updateServiceSessions(serv_name, scopeName, false, perBaseCachePrivilege);
            }
            
            // For each service the order is: stop the sessions that lose access in every affected
            // scope, update the service once for this virtual router, then restart the sessions
            // that gained access.
            AccessManager.getAccessManager().updateService(serv_name, vrNames, false, true);
           
            for (Iterator ssit = stopScopeList.iterator(); ssit.hasNext(); ) {
                String scopeName = (String)ssit.next();
                //   Signal any dependent subscribers or sessions that the service is active again!!
                reactivateServiceSessions(serv_name, scopeName, perBaseCachePrivilege);
            }
            
        }
        
        // services of the other old scopes that were not handled above
        // only get updated for the virtual router.
        Set newScope = new HashSet(scopes);
        
        // Keys are the scopes that were loaded for the virtual router before the change, including
        // the removed ones. Those scopes, and services already handled above, are skipped here.
        for (Iterator it=scopeOldServiceMap.keySet().iterator(); it.hasNext(); ) {
            String scopeName = (String)it.next();
            
            if (newScope.contains(scopeName)) continue;
            
            List serivces = searchServiceNames(ctx, scopeName, dirLock);
            for (Iterator sit=serivces.iterator(); sit.hasNext(); ) {
                String servName = (String)sit.next();
                
                if (newScopeServiceSet.contains(servName)) continue;

                AccessManager.getAccessManager().updateService(servName, vrNames, false, true);
            }
            
        }
    }

    /**
     * When user add vr to the scope, some new service dependencies are added, 
     * so we should first deactivate the dependent services, updateService, then
     * reactivate the dependent services. 
     * 
     * @param vnName
     * @param scopes
     * @param scopeOldServiceMap maps each scope name of the virtual router to
     *  the list of service names under it
     */
    private final void addVrToScopes(String vnName, List scopes, 
            Map scopeOldServiceMap) {
        
        // get old dependent field value
        Map serviceTmpliteFieldMap = buildServiceFieldMap(scopes, scopeOldServiceMap, 
                null);
        
        // services already handled
        List services = new ArrayList();
        
        // The field snapshot above must be taken before addVr runs. The permanent and available
        // values read after the change are compared against it to decide which sessions to stop
        // and which to restart.
        for (Iterator it=scopes.iterator(); it.hasNext(); ) {
            String scopeName = (String)it.next();

            // add the virtual router name to vr name list in each scope
            try {
                AccessManager.getAccessManager().getLoadedScopes().addVrToScope(scopeName, vnName);
            } catch(SSG_Exception ae) {
                errorLog.println("Failed to add virtual router " + vnName + " to scope " + scopeName +
                        " due to " + ae.getMessage() + ". Will ignore this scope.");
                // A failure here only skips the debug log for this scope. Its services are still
                // processed in the loop below.
                continue;
            }
            
            if (debugLog.isActive()) {
                debugLog.println("Virtual router " + vnName + " was added to scope object " + scopeName);
            }
            
        }
        
        // In objectChanged a missing scope attribute leaves the list empty, since no
        // scope can then count as added, so this returns.
        if (scopeOldServiceMap == null || scopes.isEmpty()) return;

        // This loop walks every scope in scopeOldServiceMap, not only the given list. From
        // objectChanged the map holds all current scopes, while the list holds only the newly
        // added ones. Services of unchanged scopes therefore still get updateService. The snapshot
        // has no entry for those scopes, so updateServiceSessions and reactivateServiceSessions
        // return at once for them.
        for (Iterator it=scopeOldServiceMap.keySet().iterator(); it.hasNext(); ) {
            String scopeName = (String)it.next();
            
            List s_list = (List)scopeOldServiceMap.get(scopeName);
            
            for (int i=0; i < s_list.size(); i++) {
                String servName = (String)s_list.get(i);
                // A service listed under several scopes is handled once, under the first scope the
                // map yields it for. Map iteration order decides which scope that is.
                if (services.contains(servName)) continue;
                
                services.add(servName);
                
                if (AccessManager.getAccessManager().getService(servName) == null) {
                    errorLog.println("This should not happen, while dealing with adding scope into virutal router," +
                            " found service " + servName + " is not in memory yet.");
                    
                    continue;
                }
                
                // 1. stop the sessions that are no longer allowed
                updateServiceSessions(servName, scopeName, true, serviceTmpliteFieldMap);
                
                // 2. update the service for the virtual router
                List newScopes = new ArrayList();
                newScopes.add(vnName);

                AccessManager.getAccessManager().updateService(servName, newScopes, false, true);
                
                // 3. reactivate dependent services
                reactivateServiceSessions(servName, scopeName, serviceTmpliteFieldMap);
            }
        }
    }

    /**
     * Build a map of permanent and available field for services in the scopes.
     * The object will be helper for keep track the available, and permanent change.
     *  
     * Map perBaseCachePrivilege
     *   // each key is a Scope, and each value is a Map
            |-- key is service name, and value is a map 
            	   |-- key is user session, and value map
            	        |-- key is field name, value : true/false
            	        
        @return serviceTmpliteFieldMap is a Map, 
        
     */
    private final synchronized Map buildServiceFieldMap(List scopes, Map scopeOldServiceMap, 
            EventDirContext ctx) {

        // Exactly one of scopeOldServiceMap and ctx is expected. The map's lists are used when it
        // is given, otherwise each scope is searched in LDAP. With a map, every scope in the list
        // must be one of its keys, or the loop over its null list fails.
        Map serviceTmpliteFieldMap = new HashMap();

        for (Iterator sit = scopes.iterator(); sit.hasNext();) {
            String scopeName = (String) sit.next();

            // serviceTmpliteFieldMap2 store service name as key, and value is an object.   This value structure is
            //  |-- key is user session, and value map
            //          |-- key is field name, value : true/false
            Map serviceTmpliteFieldMap2 = new HashMap();

            List serviceNames;
            
            if (scopeOldServiceMap != null) {
                serviceNames = (List) scopeOldServiceMap.get(scopeName);
            } else {
                serviceNames = searchServiceNames(ctx, scopeName, dirLock); 
            }

            for (Iterator it2 = serviceNames.iterator(); it2.hasNext();) {
                String name = (String) it2.next();
                Service s = AccessManager.getAccessManager().getService(name);

                //serviceTmpliteFieldMap3 store user as key, and value is an object. This value structure is 
                // |-- field name -> valued
                Map serviceTmpliteFieldMap3 = new HashMap();

                if (s == null) {
                    continue;
                }
                List subscribers = UserManager
                            .getInstance().getUsersByService(name, true);

                for (Iterator upit2 = subscribers.iterator(); upit2.hasNext();) {
                    UserSession up2 = (UserSession) upit2.next();

                    // its field value map
                    Map fieldMap = new HashMap();
                    // Stored as a Boolean, so any field value other than "true" (ignoring case) is
                    // kept as false.
                    fieldMap.put("permanent",
                            new Boolean((String) s.getFieldByScopes(
                                    "permanent", up2.getScopes())));

                    fieldMap.put("available",
                            new Boolean((String) s.getFieldByScopes(
                                    "available", up2.getScopes())));

                    serviceTmpliteFieldMap3.put(up2, fieldMap);
                }

                // Services and scopes without subscribers get no entry. The readers take a missing
                // entry to mean nothing to compare.
                if (!serviceTmpliteFieldMap3.isEmpty()) {
                    serviceTmpliteFieldMap2.put(name, serviceTmpliteFieldMap3);
                }

            }

            if (!serviceTmpliteFieldMap2.isEmpty()) {
                serviceTmpliteFieldMap.put(scopeName, serviceTmpliteFieldMap2);
            }
        }

        return serviceTmpliteFieldMap;
    }

    /**
     * Collects stop requests for sessions whose permanent or available field turned false since
     * the snapshot, then waits on them all. Returns early when the service or the loaded scope is
     * unknown, or the snapshot has no entry for this scope and service. Callers already hold this
     * object's monitor, and synchronized re-enters it.
     */
    private final synchronized void updateServiceSessions(String serviceName, 
            String base, boolean checkExistingSession, Map scopeServiceMap) {

        // check the permanent of the service on behalf of subscribers.
        Service serv = AccessManager.getAccessManager()
                .getService(serviceName);

        Scope loaded_s = AccessManager.getAccessManager().getLoadedScopes().getScope(base);

        if (serv == null || loaded_s == null) return;
        
        Map serviceTmpliteFieldMap = (HashMap) scopeServiceMap.get(base);

        if (serviceTmpliteFieldMap == null || serviceTmpliteFieldMap.isEmpty())
            return;

        Map serviceTmpliteFieldMap2 = (HashMap) serviceTmpliteFieldMap.get(serviceName);

        if (serviceTmpliteFieldMap2 == null || serviceTmpliteFieldMap2.isEmpty())
            return;

        // 1. We get all subscribers /users using the service.
        List subscribers = UserManager.getInstance().getUsersByActiveService(serviceName);

        Set servSubscribers = new HashSet();

        for (Iterator upit = subscribers.iterator(); upit.hasNext();) {

            UserSession ups = (UserSession) upit.next();

            Object us_object = UserManager.getInstance().getByPAP(ups.getPAP(), true);

            if (us_object == null) {
                // should not happen
                continue;
            }

            UserSession up = (UserSession) us_object;

            // With checkExistingSession set (the add path), users whose scopes do not contain the
            // loaded Scope object are skipped. The remove path checks every active user of the
            // service.
            if (checkExistingSession && !up.getScopes().contains(loaded_s))
                continue;

            // get new permanent value, new available value on behalf of the user
            boolean newPermanent = new Boolean((String) serv.getFieldByScopes(
                    "permanent", up.getScopes()))
                    .booleanValue();

            // Boolean(String) is true only for "true" in any letter case. A null or any other
            // field value counts as false, here and in the snapshot.
            boolean newAvilable = new Boolean((String) serv.getFieldByScopes(
                    "available", up.getScopes()))
                    .booleanValue();

            // The snapshot is keyed by the sessions from getUsersByService, so a user is compared
            // only if the object from getByPAP matches such a key. Users missing from the snapshot
            // are skipped.
            Map fieldMap = (HashMap) serviceTmpliteFieldMap2.get(up);

            if (fieldMap == null || fieldMap.isEmpty()) {

                // should not happen
                continue;
            }

            boolean oldPermanent = ((Boolean) fieldMap
                    .get("permanent")).booleanValue();

            boolean oldAvilable = ((Boolean) fieldMap
                    .get("available")).booleanValue();

            // 2. Considering the permanent, and available information, we first check
            // whether the service has been changed from activated to deactivated

            if (oldPermanent && !newPermanent || oldAvilable && !newAvilable) {

                // Reached when either field went from true to false, e.g. permanent true to false
                // with available unchanged. Each session of the service held by this user gets a
                // stop request.
                Collection s_sessions = up.getServiceSessionsGivenServiceName(serviceName);

                for (Iterator sit = s_sessions.iterator(); sit.hasNext();) {
                    //   Signal any dependent subscribers or sessions that the service is inactive now !!
                    ServiceSession s_s = (ServiceSession) sit.next();

                    // stop those services.
                    servSubscribers.add(new ServiceStartRequest(
                            up, s_s.getSubscriptionName(),
                            s_s.getSessionName(), 6,
                            1));

                }
            }

        }

        if (!servSubscribers.isEmpty()) {

            // wait for the stop requests of the collected sessions
            new ActivationBarrier(servSubscribers).awaitAll();
        }
    }

    /**
     * Check whether any service need to be activated.
     * @param serviceName
     * @param base
     * @param scopeServiceMap field values from before the change
     */
    private final synchronized void reactivateServiceSessions(String serviceName, String base, Map scopeServiceMap) {
        // get available/permanent information
        Service serv = AccessManager.getAccessManager()
                    .getService(serviceName);

        if (serv == null) return;
        
        // No snapshot entry for this scope or service means there is nothing to compare against,
        // so nothing is reactivated.
        Map serviceTmpliteFieldMap = (HashMap) scopeServiceMap.get(base);

        if (serviceTmpliteFieldMap == null || serviceTmpliteFieldMap.isEmpty())  return;

        Map serviceTmpliteFieldMap2 = (HashMap) serviceTmpliteFieldMap
                .get(serviceName);

        if (serviceTmpliteFieldMap2 == null || serviceTmpliteFieldMap2.isEmpty())
            return;

        // 1. We get all subscribers using the service.
        List subscribers = UserManager.getInstance().getUsersByService(
                serviceName, true);

        // Unlike updateServiceSessions, this draws on getUsersByService rather than
        // getUsersByActiveService.
        Set sessions_to_act = new HashSet();

        for (Iterator upit = subscribers.iterator(); upit.hasNext();) {
            UserSession tmp_up = (UserSession) upit.next();

            Object us_object = UserManager.getInstance().getByPAP(tmp_up.getPAP(), true);

            if (us_object == null) {
                // should not happen
                continue;
            }

            UserSession up = (UserSession) us_object;

            Map fieldMap = (HashMap) serviceTmpliteFieldMap2.get(up);

            if (fieldMap == null || fieldMap.isEmpty()) {
                // should not happen
                continue;
            }

            boolean oldPermanent = ((Boolean)fieldMap
                    .get("permanent")).booleanValue();

            boolean oldAvilable = ((Boolean)fieldMap
                    .get("available")).booleanValue();

            // check whether new permanent is true, to dealing with case of changing from
            // false to true.

            // get new permanent value, new available value on behalf of the user
            boolean newPermanent = new Boolean((String) serv.getFieldByScopes(
                    "permanent", up.getScopes()))
                    .booleanValue();

            boolean newAvilable = new Boolean((String)serv.getFieldByScopes("available",
                            up.getScopes())).booleanValue();

            // to those sessions starteable sessions, they are reactivateable sessions. 
            if ((!oldPermanent && newPermanent && newAvilable)
                    || (!oldAvilable && newAvilable && newPermanent)) {
                // Reached when one field went from false to true and both are now true. Example:
                // old permanent false and available true, new both true. Old both true gives
                // nothing, even if a field flipped and flipped back.
                Set active_ssus = up.getSubscriptionNames(serviceName, true, true);
                for (Iterator ait = active_ssus.iterator(); ait.hasNext();) {
                    String sub_name = (String) ait.next();
                    if (up.isBackgroundReactivationScheduled(sub_name,
                            "default")) {
                        // BG is running, we don't re-trigger yet. Wait a bit! 
                        //
                    } else {
                        Collection n_starteable_sessions = up.getSessionNames(sub_name);
                        // Only subscriptions that have no default session get one started. An
                        // existing default session is left alone.
                        if (!n_starteable_sessions.contains("default")) {
                            //  For each subscription reactivate default session if active! 
                            sessions_to_act.add(new AttributedServiceSession(up, sub_name,
                                            "default", 
                                            new ServiceSessionAttributes(),
                                            1));
                        }
                    }
                }
            }
        }

        if (sessions_to_act.isEmpty() == false) {
            // Now process the activation requests of the collected sessions.
            new ActivationBarrier(sessions_to_act).awaitAll();
        }
    }

    /**
     * base2 is the DN that event binding names are relative to. dirLock is held on the read side
     * around the directory reads.
     */
    public VrLdapListener(String base2, ReadWriteLock2 dirLock) {
        baseDn = base2;

        this.dirLock = dirLock;

        // A missing or non-numeric property makes parseInt throw and leaves 0. The field is
        // static, so the most recently constructed listener sets the timeout for every search.
        String time_limit_str = Main.theSystemProperties.getProperty("Service.Vr.Ldap.Listener.operationTimeout");
        try {
            operationTimeout = Integer.parseInt(time_limit_str);
        } catch (NumberFormatException nfe) {

            operationTimeout = 0;

            if (debugLog.isActive()) {
                debugLog.println("Invalid value for operation timeout: ["
                        + time_limit_str + "]."
                        + " No operation timeout will be used.");

            }
        }
    }
}
