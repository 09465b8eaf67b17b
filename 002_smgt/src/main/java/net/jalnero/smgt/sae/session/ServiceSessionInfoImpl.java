/*
 * Presents one service session, plus the user, classification, access-point and interface contexts
 * around it, to script services as read-only values and a few actions. The constructor derives
 * every context once, in a chain from the service session: user session, then its classification
 * context and PAP, then the PAP's interface context and line info. A missing link leaves every
 * later field null, and most getters then answer null, zero or an empty array.
 * getParameterSubstitutions records what it fetched in parameterSubstitutions and parameterNames,
 * and hasParameterChanges replays that request to detect changes; both synchronize on this
 * instance. Logging and scope collection cast the service session to ScriptServiceSession.
 */
package net.jalnero.smgt.sae.session;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.naming.directory.DirContext;

import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.lib.subst.RuntimeSubstException;
import net.jalnero.smgt.lib.subst.impl.SubstitutionImpl;
import net.jalnero.smgt.sae.Main;
import net.jalnero.smgt.sae.accessmgr.AccessManager;
import net.jalnero.smgt.sae.dynRadius.DynRadiusClient;
import net.jalnero.smgt.sae.dynRadius.DynRadiusEvent;
import net.jalnero.smgt.sae.portal.DhcpPacket;
import net.jalnero.smgt.sae.router.InterfaceClassificationContext;
import net.jalnero.smgt.sae.router.RouterDriverException;
import net.jalnero.smgt.sae.router.RouterRegistry;
import net.jalnero.smgt.sae.router.SapLciBinding;
import net.jalnero.smgt.sae.router.SubscriberInfo;
import net.jalnero.smgt.sae.router.command.CommandChannel;
import net.jalnero.smgt.sae.scriptservice.RadiusResponse;
import net.jalnero.smgt.sae.scriptservice.ScriptServiceException;
import net.jalnero.smgt.sae.scriptservice.ServiceSessionInfo;
import net.jalnero.smgt.sae.service.Scope;
import net.jalnero.smgt.sae.service.Service;
import net.jalnero.smgt.sae.user.UserProfile;
import net.jalnero.smgt.sae.util.SSG_Exception;

/**
 * Implementation of ServiceSessionInfo.
 */
public class ServiceSessionInfoImpl implements ServiceSessionInfo {
    
    /**
     * All context fields are final and set in the constructor, so a user session or PAP attached
     * to the service session later is not seen through this instance.
     */
    private final ServiceSession serviceSession;
    private final UserSession userSession;
    private final UserClassificationContext userClassificationContext;
    private final SapLciBinding pap;
    private final InterfaceClassificationContext interfaceContext;
    private final SubscriberInfo accessContext;
    
    /** Cached string form of this service session's substitutions */
    private String[] substitutionCache;
    
    /** Map of all the parameter substitution as returned when calling 
     <code>getParameterSubstitutions()</code>.
     Modified by <code>getParameterSubstitutions()</code> and 
     <code>hasParameterChanges()</code> */
    private Map parameterSubstitutions;

    /** The names of the parameter substitutions the user is interested in as passed in
     when calling the <code>getParameterSubstitutions()</code> method.
     Modified by <code>getParameterSubstitutions()</code> and 
     <code>hasParameterChanges()</code> */
    private Set parameterNames;

    
    /**
     * The local host is resolved on every call; if it cannot be resolved, an empty string is
     * returned rather than null.
     */
    public String getHostName() {
        try {
            return InetAddress.getLocalHost().getHostName();
        } catch (UnknownHostException e) {
            return "";
        }
    }
    
    public String getServiceName() {
        return serviceSession.getServiceName();
    }
    
    
    public String getServiceSessionName() {
        return serviceSession.getSessionName();
    }
    
    public String getServiceSessionTag() {
        return serviceSession.getAttr().getSessionTag();
    }
    
    
    public String getSubscriptionName() {
        return serviceSession.getSubscriptionName();
    }
    
    
    public long getStartTime() {
        return serviceSession.getStartTime();
    }
    
    
    public String getSessionId() {
        return serviceSession.getRadiusSessionId();
    }
    
    
    /**
     * The array is built on the first call and the same array is returned afterwards, so later
     * changes to the session's substitutions are not reflected; a null list becomes a zero-length
     * array.
     */
    public String[] getSubstitutions() {
        if (substitutionCache == null) {
            List subs = serviceSession.getAttr().getSubstitutionsAsStrings();

            if (subs == null) {
                substitutionCache = new String[0];
            } else {
                substitutionCache = new String[subs.size()];
                subs.toArray(substitutionCache);
            }
        }

        return substitutionCache;
    }
    
    
    /**
     * Returns only the grounded, non-null values from this call, and also merges them into the
     * cached map that hasParameterChanges compares against.
     */
    public synchronized Map getParameterSubstitutions(List names) 
        throws ScriptServiceException {

        // A null or empty list selects the full fetch of every substitution from the acquisition
        // path; any other list fetches just the named variables.
        boolean startServiceCall = (names == null || names.isEmpty());
        
        // Once this set exists, hasParameterChanges treats it as proof that a fetch has happened
        // and replays it.
        if (parameterNames == null) 
            parameterNames = new HashSet();
        
        try {
            // call the policy engine to get all the parameters substitution from 
            // the acquisition policy for the current script service session
            List substitutions = null;
            
            StringBuffer logEntryBuf = null;
            if (startServiceCall) {
                // we get all the params
                logEntryBuf = 
                    new StringBuffer("`getParameterSubstitutions' invoked for all " +
                "the substitutions from the acquisition path. It will return ");
                
                // Clearing the names leaves an empty set, which hasParameterChanges turns back
                // into a null argument so that its replay is again a full fetch.
                parameterNames.clear();
                substitutions = Main.getPolicyEngine().getSubstitutions
                    (userSession, serviceSession, true);
            } else {
                // we get the params named in the 'names' list
                logEntryBuf = 
                    new StringBuffer("`getParameterSubstitutions' invoked for "
                            ).append(names).append(". It will return ");
                
                // Names accumulate across partial calls, so a later replay requests the union of
                // every name asked for so far.
                parameterNames.addAll(names);
                substitutions = Main.getPolicyEngine().getSubstitutions 
                    (names, 
                     userSession, 
                     serviceSession.getService(),
                     serviceSession.getAttr().getSubstitutions(),
                     serviceSession.getSubscriptionName(),
                     true);
            }
            
            // A null answer is handled like an empty one: the result map stays empty, and a full
            // fetch then empties the cached map through the pruning below.
            if (substitutions == null) {
                substitutions = Collections.EMPTY_LIST;
            }
                        
                      
            // we populate the returned map
            Map resultMap = new HashMap(substitutions.size());
            Iterator substitutionIterator = substitutions.iterator();
            while(substitutionIterator.hasNext()) {
                SubstitutionImpl s = (SubstitutionImpl) substitutionIterator.next();
                // Only substitutions that carry a value and are grounding reach the result; the
                // rest are dropped as if they had not been returned.
                if(s.getVal() != null && s.isGrounding()) {
                    resultMap.put(s.getVar(), s.getVal());
                }
            }
            
            // The debug log is written without first checking whether it is active.
            logEntryBuf.append(resultMap.toString()).append('.');
            getDebugLog().println(logEntryBuf.toString());
            
            // update the 'parameterSubstitutions' map
            parameterSubstitutions.putAll(resultMap);

            // After a full fetch the cached map ends up with exactly the keys of the result; for
            // example, cache {a=1, b=2} and result {a=3} leave the cache as {a=3}.
            if (startServiceCall) {
                // we go over all mappings in parameterSubstitutions and remove those not in resultMap
                Iterator mapEntryIterator = parameterSubstitutions.keySet().iterator();
                String key = null;
                while(mapEntryIterator.hasNext()) {
                    key = (String) mapEntryIterator.next();
                    
                    // Removal goes through the iterator, because removing from the map directly
                    // while iterating its key set would throw ConcurrentModificationException.
                    if(!resultMap.containsKey(key)) { 
                        // we found in mapEntryIterator a variable not in resultMap -> we remove it
                        mapEntryIterator.remove();
                        
                    }
                }               
            } else {
                // we go over all the vars in parameterNames and remove those
                // the policy engine did not return a value for
                Iterator nameIterator = parameterNames.iterator();
                // Every name recorded so far is checked, and each one cached earlier but absent
                // from this call's result is dropped from the cache.
                String name = null;
                while(nameIterator.hasNext()) {
                    name = (String) nameIterator.next();
                    // is it in parameterSubstitutions and not in resultMap ? 
                    if(parameterSubstitutions.containsKey(name) && !resultMap.containsKey(name)) {
                        // we remove this entry from parameterSubstitutions
                        parameterSubstitutions.remove(name);
                    }
                }
            }

            // The caller receives this call's values only, not the merged cache.
            return resultMap;
        } catch (SSG_Exception e) {
            // Both failure kinds are rethrown as ScriptServiceException carrying only the message;
            // parameterNames has already been cleared or extended at this point, while the cached
            // map is left as it was.
            getDebugLog().println("Failed to get parameter substitutions from the acquisition path", e);
            throw new ScriptServiceException(e.getMessage());
        } catch (RuntimeSubstException e) {
            getDebugLog().println("Failed to get parameter substitutions from the acquisition path", e);
            throw new ScriptServiceException(e.getMessage());
        }
    }
    
    
    /**
     * This method tries to refreshes the substitutions from the acquisition path and compares 
     * them to what was previously retrieved by a call to <code>getParameterSubstitutions()</code>.
     * It the returns true if the substitution values have changed from what was returned 
     * during the last call to the policy engine.
     *
     * <br>
     * <br>
     * If there was no previous call to <code>getParameterSubstitutions()</code> or if 
     * there was an error refreshing the parameter substitutions, false is returned.
     * 
     * @return true if the substitution values have changed from what was returned 
     * during the last call to the policy engine (i.e. if there are updates or removals)
     */
    synchronized boolean hasParameterChanges() {

        // No fetch has happened yet, so there is nothing to compare against.
        if (parameterNames == null)
            return false;
        
        // save current 'parameterSubstitutions' map 
        Map oldParamSubs = new HashMap(parameterSubstitutions); 
        
        // update the 'parameterSubstitutions' map
        try {
            // An empty name set replays as a full fetch, and otherwise a copy of the names is
            // passed instead of the live set that the call updates. The old and new maps are
            // compared with Map.equals, so changed values and added or removed keys all count; for
            // example, old {a=1} and new {a=1, b=2} give true.
            getParameterSubstitutions 
                (parameterNames.isEmpty() ? null : new ArrayList(parameterNames));

            // 'parameterSubstitutions' was updated; we compare old and new
            return !oldParamSubs.equals(parameterSubstitutions);
        } catch (ScriptServiceException e) {
            return false;
        }
    }
    
    
    public int getUpStreamBandwidth() {
        return serviceSession.getAttr().getUpStreamBandwidth();
    }
    
    public int getDownStreamBandwidth() {
        return serviceSession.getAttr().getDownStreamBandwidth();
    }
    
    public String getSessionVolumeQuota() {
        return serviceSession.getAttr().getSessionVolumeQuota();
    } 
    
    public int getTerminateCause() {
        return serviceSession.theTerminateCause;
    }
    
    
    public String[] getServiceAttributeNames() {
        SortedSet scopes = userSession == null ? 
            collectScopes() : userSession.getScopes();

        if (scopes == null)
            return new String[0];

        Set s = new HashSet();
        Service service = serviceSession.getService();
            
        // add scoped attributes
        for (Iterator walker = scopes.iterator(); walker.hasNext(); ) {
            Map m = service.getAttributes(((Scope) walker.next()).getScopeDn());
            
            if (m != null)
                s.addAll(m.keySet());
        }
        
        // add unscoped attributes
        Map m = service.getAttributes("@generic");
        
        if (m != null)
            s.addAll(m.keySet());
        
        String[] ret = new String[s.size()];
        s.toArray(ret);
        
        return ret;
    }


    /**
     * The same scope source is used as for the attribute names; if any scope cannot be resolved
     * the answer is null, otherwise the service resolves the field across those scopes.
     */
    public Object getServiceAttribute(String attName) {
        SortedSet scopes = userSession == null ? 
            collectScopes() : userSession.getScopes();
        
        if (scopes == null)
            return null;
        else
            return serviceSession.getService().getFieldByScopes(attName, scopes);
    }

    
    public String getRouterName() {
		return serviceSession.getRouterName();
	}
      

    public String getInterfaceName() {
        return interfaceContext == null ? null : interfaceContext.getInterfaceName();
    }
    
    public String getInterfaceAlias() {
        return interfaceContext == null ? null : interfaceContext.getIfAlias();
    }
    
    public String getInterfaceDescr() {
        return interfaceContext == null ? null : interfaceContext.getIfDesc();
    }
    
    public long getInterfaceSpeed() {
        return interfaceContext == null ? 0 : interfaceContext.getInterfaceSpeed();
    }

    
    public String getPortId() {
        if (interfaceContext == null)
            return null;
        else {
            // An empty id is reported as null, while null passes through unchanged, so callers see
            // either null or a non-empty string; the other string getters below follow the same
            // rule.
            String ret = interfaceContext.getNasPortId();
            return ret == null || ret.length() > 0 ? ret : null;
        }
    }
    
    public int getNasPort() {
        return interfaceContext == null ? 0 : interfaceContext.getNasPort();
    }
    
    
    public String getIfRadiusClass() {
        if (accessContext == null) 
            return null;
        else {
            String ret = accessContext.getRadiusClass();
            return ret == null || ret.length() > 0 ? ret : null;
        }
    }
    
    
    public InetAddress getNasInetAddress() {
        return interfaceContext == null ? null : interfaceContext.getNasIp();
    }
    
    
    public String getLoginName() {
        if (userSession == null)
            return null;
        else {
            String ret = userSession.getLoginName();
            // An empty login name is reported as null.
            return ret.length() > 0 ? ret : null;
        }
    }
    
    public String getPrimaryUserName() {
        if (userClassificationContext == null)
            return null;
        else {
            String ret = userClassificationContext.getPrimaryUserName();
            return ret == null || ret.length() > 0 ? ret : null;
        }
    }
    
    public String getServiceBundle() {
        if (accessContext == null) 
            return null;
        else {
            String ret = accessContext.getServiceBundle();
            return ret == null || ret.length() > 0 ? ret : null;
        }
    }
    
    public InetAddress getUserInetAddress() {
        return accessContext == null ? null : accessContext.getUserIp();
    }
    
    public String getUserType() {
        return userSession == null ? 
            null : userSession.getUserType().toString();
    }
    
    public String getUserMacAddress() {
        if (userClassificationContext == null)
            return null;
        else {
            String ret = userClassificationContext.getMacAddress();
            return ret == null || ret.length() > 0 ? ret : null;
        }
    }
    
    public byte[] getDhcpPacket() {
        if (userClassificationContext == null)
            return null;
        else {
            DhcpPacket ret = userClassificationContext.getDhcp();
            if (ret == null)
                return null;
            else {
                // A zero-length raw packet is reported as null, the same as an absent packet.
                byte[] raw = ret.getRaw();
                return raw.length > 0 ? raw : null;
            }
        }
    }
    
    public String getAccountingId() {
        if (userSession == null)
            return null;
        else {
            UserProfile lp = userSession.getLdapState();
            // The accounting id is read from the user's profile record and cast to String.
            return lp == null ? 
                null : (String) lp.getAttribRec("accountingUserID");
        }
    }
    
    public String getUserDn() {
        if (userSession == null)
            return null;
        else {
            UserProfile lp = userSession.getLdapState();
            return lp == null ? 
                null : lp.getUserDn().toString();
        }
    }
    
    public String[] getUserRadiusClass() {
        // With no user session this returns an empty array rather than null.
        return userSession == null ? new String[0] : userSession.getRadiusClass();
    }
    
    public String getUserSessionId() {
        return userSession == null ? null : userSession.getRadiusSessionId();
    }
    
    public boolean isLoggingOut() {
        // Without a user session, the service session counts as logging out and being removed, and
        // never as logging in.
        return userSession == null ? true : userSession.isLoggingOut();
    }
    
    public boolean isLoggingIn() {
        return userSession == null ? false : userSession.isLoggingIn();
    }
    
    public boolean isBeingRemoved() {
        return userSession == null ? true : false;
    }
    
    
    public DirContext getServiceDirectory() {
        // The directory handle of the services database is cast to a JNDI DirContext; the user
        // directory below works the same way.
        return (DirContext) AccessManager.getAccessManager().getServicesDB().getDirectoryAccess();
    }
    
    public DirContext getUserDirectory() {
        return (DirContext) AccessManager.getAccessManager().getUserDB().getDirectoryAccess();
    }
    
    
    public LogWriter getDebugLog() {
        // The cast fails with ClassCastException unless the wrapped session is a
        // ScriptServiceSession; the info and error logs depend on the same cast.
        return ((ScriptServiceSession) serviceSession).getDebugLog();
    }
    
    public LogWriter getInfoLog() {
        return ((ScriptServiceSession) serviceSession).getInfoLog();
    }
    
    public LogWriter getErrorLog() {
        return ((ScriptServiceSession) serviceSession).getErrorLog();
    }
    

    public void stopService(int cause) throws ScriptServiceException {
        // Without a user session this returns quietly and stops nothing.
        if (userSession == null)
            return;

        try {
            // Asks the user session to stop this service session, identified by its subscription
            // name and session name; an SSG_Exception is rethrown carrying only its message.
            userSession.stopService(serviceSession.getSubscriptionName(), 
                                    serviceSession.getSessionName(),
                                    cause,
                                    0);
        } catch (SSG_Exception e) {
            throw new ScriptServiceException(e.getMessage());
        }
    }


    public CommandChannel getCommandChannel() {
        try {
            // The driver is looked up by this session's router name; if the driver cannot be
            // obtained, null is returned instead of an exception.
            return RouterRegistry.getInstance().getDriver(getRouterName()).getCommandChannel();
        } catch (RouterDriverException e) {
            return null;
        }
    }
    
    
    /**
     * Each scope DN of the script session is resolved against the loaded scopes, and the TreeSet
     * keeps them in Scope's natural order. If even one DN is not loaded, the whole result is null,
     * which callers handle like having no scopes; an empty DN list gives an empty set.
     */
    private final SortedSet collectScopes() {
        SortedSet s = new TreeSet();
        
        for (Iterator walker = ((ScriptServiceSession) serviceSession).getScopes().iterator(); walker.hasNext(); ) {
            String dn = (String) walker.next();
            Scope scope = AccessManager.getAccessManager().getLoadedScopes().getScope(dn);
            
            if (scope == null)
                return null;
            else
                s.add(scope);
        }
        
        return s;
    }
    
    
    public InetAddress getRouterDynRadiusAddr() {
        try { 
            // The router address comes from the user session's router driver and is resolved by
            // name; both a driver failure and an unresolvable address give null.
            return InetAddress.getByName(userSession.getRouterDriver().getRouterIp());
        } catch (RouterDriverException e) {
            return null;
        } catch (UnknownHostException e) {
            return null;
        }
    }
    
    
    public RadiusResponse sendDynamicRadius(InetSocketAddress router,
                                            byte code, 
                                            int id,
                                            Map atts,
                                            String secret,
                                            InetSocketAddress nas,
                                            String nasSecret,
                                            int timeout) 
        throws ScriptServiceException {

        // The event ties the request to both the user session and this service session for the
        // client.
        DynRadiusEvent event = new DynRadiusEvent(userSession, serviceSession);
        
        try {
            // A null attribute map is replaced by an empty one before the request is built.
            if (atts == null)
                atts = new HashMap();
            
            return DynRadiusClient.getInstance().sendRequest(router,
                                                             code, 
                                                             id, 
                                                             atts, 
                                                             secret, 
                                                             nas, 
                                                             nasSecret, 
                                                             timeout,
                                                             event);
        } catch (Throwable e) {
            // Any Throwable, errors included, is logged and then rethrown as
            // ScriptServiceException carrying its string form.
            getDebugLog().println("Failed to send dynamic radius packet", e);
            throw new ScriptServiceException
                (new StringBuffer("Failed to send dynamic radius packet ").append(e).toString());
        }
    }


    private final void init() {
        substitutionCache=null;
        // The cached map starts empty so that putAll in getParameterSubstitutions always has a
        // target, and the null name set means that no fetch has happened yet.
        parameterSubstitutions=new HashMap();
        parameterNames=null;
    }


    /**
     * The contexts are resolved in dependency order, and each step is guarded by the one before
     * it: without a user session there is no classification context or PAP, and without a PAP
     * there is no interface context or line info.
     */
    public ServiceSessionInfoImpl(ServiceSession session) {
        init();
        
        serviceSession = session;
        userSession = serviceSession.getUserSession();
        userClassificationContext = userSession == null ? null : userSession.getUcc();
        pap = userSession == null ? null : userSession.getPAP();
        interfaceContext = pap == null ? null : pap.getClassificationContext();
        accessContext = pap == null ? null : pap.getLci();
    }
}
