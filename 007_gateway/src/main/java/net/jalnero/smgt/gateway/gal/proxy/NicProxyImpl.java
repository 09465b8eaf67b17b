package net.jalnero.smgt.gateway.gal.proxy;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

import net.jalnero.smgt.gateway.gal.AmbiguousKeyException;
import net.jalnero.smgt.gateway.gal.CorbaRefSaeId;
import net.jalnero.smgt.gateway.gal.NicFactory;
import net.jalnero.smgt.gateway.gal.NicInternalException;
import net.jalnero.smgt.gateway.gal.NicKey;
import net.jalnero.smgt.gateway.gal.NicValue;
import net.jalnero.smgt.gateway.gal.SaeId;
import net.jalnero.smgt.gateway.gal.SocketSaeId;
import net.jalnero.smgt.gateway.gal.mbeans.NicProxyMgmt;
import net.jalnero.smgt.gateway.gal.mbeans.NicProxyMgmtMBean;
import net.jalnero.smgt.gateway.nic.NicRequest;
import net.jalnero.smgt.gateway.nic.NicUtil;
import net.jalnero.smgt.gateway.nic.QueryResolver;
import net.jalnero.smgt.gateway.nic.data.NetworkData;
import net.jalnero.smgt.gateway.nic.data.NetworkDataFactory;
import net.jalnero.smgt.gateway.nic.data.SaeIdCorbaRef;
import net.jalnero.smgt.gateway.nic.data.SaeIdSocket;
import net.jalnero.smgt.gateway.nic.exception.DataCorruptedException;
import net.jalnero.smgt.gateway.nic.exception.MappingNotFoundException;
import net.jalnero.smgt.gateway.nic.exception.NicException;
import net.jalnero.smgt.gateway.nic.exception.NonUniqueMappingException;
import net.jalnero.smgt.gateway.nic.exception.UnavailableException;
import net.jalnero.smgt.gateway.nic.host.CorbaORBAccessor;
import net.jalnero.smgt.gateway.nic.protocol.ProtocolFactory;
import net.jalnero.smgt.gateway.nic.protocol.QueryResolverImpl;
import net.jalnero.smgt.lib.config.ConfigEvent;
import net.jalnero.smgt.lib.config.ConfigListener;
import net.jalnero.smgt.lib.config.ConfigMgr;
import net.jalnero.smgt.lib.config.ConfigMgrFactory;
import net.jalnero.smgt.lib.config.ConfigUnavailableException;
import net.jalnero.smgt.lib.config.Util;
import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.lib.util.ReaderWriterLock;

/**
 * Default implementation of <code>NicProxy</code> interface.
 * It provides the following functionality
 *  - caching of the lookup results;
 *  - failover lookup to another server;
 *  - load balancing between replicated hosts
 **/
public class NicProxyImpl implements NicProxy, ConfigListener {

    private static LogWriter error = LogWriter.getLogWriter("NicProxy", (byte) 50);
    private static LogWriter debug = LogWriter.getLogWriter("NicProxy", (byte) 10);
    private static LogWriter info = LogWriter.getLogWriter("NicProxy", (byte) 20);
    private String name;
    private NetworkData keyType;
    private NetworkData valueType;
    private NicRequest undefRequest;
    private String server;
    private String realm;
    private boolean expectMultiple;
    private List constraints;
    private GalCache cache;
    private int maxCacheSize;
    private int cleanupInterval;
    private boolean validateCache = true;
    private long entryAge;
    /**
     * List of NIC namespaces read from the nic.groups property.
     */
    private List nicNamespaces;
    private String repStrategy;
    private boolean tryNextOnError;
    /**
     * indicates whether we have replicated hosts
     */
    private boolean isReplicated;
    /**
     * LoadBalancer used for replicated hosts
     */
    private LoadBalancer loadBal;
    /**
     * The configManager that manages all configuration.
     */
    private ConfigMgr confMgr;

    /**
     * protects state This implementation uses <code> ReaderWriterLocks </code>
     */
    private ReaderWriterLock theLock;

    private NicProxyMgmt mgmt;
    /**
     * flag, true of configuration is successfull, false if not
     */
    private boolean isProxyProperlyConfigured;
    /**
     * List of configuration listeners listeners for remote data interfaces
     */
    private List snsListeners;     
    /**
     * variable used to use the NIC database on the local host.
     */
    private boolean localNicHost; 

/* 
  * Called by configuration manager whenever NicProxy configuration changes
  */
    public void configChanged(ConfigEvent e) {
        theLock.requestWrite();
        try {
            Properties props = e.getConfig();

            String localStr = props.getProperty("nic.localhost");
            if (localStr != null) {
                localNicHost = Boolean.valueOf(localStr).booleanValue(); 
            } else {
                localNicHost = NicFactory.isLocalMode(); 
            }

            //keep isReplicated state local..
            isReplicated = checkReplicationStrategy(props);

            //If nic.server property got unset we need to invalidate previous state 
            //by destroying all server listeners.
            String serverNameSpace = props.getProperty("nic.server");
            // An empty nic.server tears down every listener and returns before initialize, so the
            // other settings keep their previous values and lookups fail until nic.server is set
            // again.
            if (serverNameSpace == null || "".equals(serverNameSpace)) {
                if (snsListeners.size() > 0) {
                    Iterator it = snsListeners.iterator();
                    while (it.hasNext()) {
                        ServerNamespaceChangeListener sns =
                          (ServerNamespaceChangeListener) it.next();
                        if (sns != null) {
                            sns.destroy();
                        }
                    }
                    snsListeners.clear();
                }
                isProxyProperlyConfigured = false;
                error.println("NicProxy is misconfigured, server name space is null");
                return;
            }

            server = serverNameSpace;
            
            // Any change of nic.server replaces all listeners, since each one watches that server
            // namespace.
            if (Util.hasPropertyChanged(e, "nic.server")) {
                if (snsListeners.size() > 0) {
                    Iterator it = snsListeners.iterator();
                    while (it.hasNext()) {
                        ServerNamespaceChangeListener sns =
                          (ServerNamespaceChangeListener) it.next();
                        sns.destroy();
                    }
                    snsListeners.clear();
                }
                if (isReplicated) {
                    Iterator it = nicNamespaces.iterator();
                    while (it.hasNext()) {
                        String hname = (String) it.next();
                        try {
                            ServerNamespaceChangeListener newSns =
                              new ServerNamespaceChangeListener(hname, serverNameSpace);
                            snsListeners.add(newSns);
                        } catch (ConfigUnavailableException exe) {
                            error.println(
                              new StringBuffer("Unable to get configuration for ").append(
                                hname).append(
                                " nic name space. Listener will not be created").toString());
                        }
                    }
                } else {
                    try {
                        // Without replication a single "" listener watches the server through the
                        // proxy's own ConfigMgr.
                        snsListeners.add(new ServerNamespaceChangeListener("", serverNameSpace));
                    } catch (ConfigUnavailableException ex) {
                        //here we know that server property is set, so should be "no-replication" case
                        //we do not need to do anything.
                    }
                }
            }

            //if nic.groups changed while nic.server did not, update the listeners per namespace
            if (Util.hasPropertyChanged(e, "nic.groups") 
              && !Util.hasPropertyChanged(e,"nic.server")) {
                Properties oldProps = e.getPreviousConfig();
                List oldNamespaces = Util.readDelimitedProperty("nic.groups", oldProps);
                //check if namespaces were created or deleted
                if (oldNamespaces != null) {
                    // deleted = old groups minus new groups; e.g. old a,b and new b,c gives a, and
                    // added below gives c.
                    List deleted = new ArrayList(oldNamespaces);
                    if (nicNamespaces != null) {
                        deleted.removeAll(nicNamespaces);
                    }
                    Iterator it = deleted.iterator();
                    while (it.hasNext()) {
                        String delNS = (String) it.next();
                        Iterator iter = snsListeners.iterator();
                        while (iter.hasNext()) {
                            ServerNamespaceChangeListener sns =
                              (ServerNamespaceChangeListener) iter.next();
                            if (sns != null && sns.getNicNamespace().equals(delNS)) {
                                // Removed through the iterator so the list can change while it is
                                // walked.
                                sns.destroy();
                                iter.remove();
                            }
                        }
                    }
                }
                if (nicNamespaces != null && nicNamespaces.size() > 0) {
                    List added = new ArrayList(nicNamespaces);
                    if (oldNamespaces != null) {
                        added.removeAll(oldNamespaces);
                    } else {
                        //we need to remove old listener in old config nic.groups is not present
                        ServerNamespaceChangeListener oldSns =
                          (ServerNamespaceChangeListener) snsListeners.get(0);
                        if (oldSns != null) {
                            oldSns.destroy();
                            snsListeners.remove(oldSns);
                        }
                    }
                    Iterator it = added.iterator();
                    while (it.hasNext()) {
                        String hname = (String) it.next();
                        try {
                            ServerNamespaceChangeListener newSns =
                              new ServerNamespaceChangeListener(hname, serverNameSpace);
                            snsListeners.add(newSns);
                        } catch (ConfigUnavailableException exe) {
                            error.println(
                              new StringBuffer("Unable to get configuration for ").append(
                                hname).append(
                                " nic name space. Listener will not be created").toString());
                        }
                    }
                } else {
                    //this is the case when new configuration does not have nic.groups
                    try {
                        snsListeners.add(new ServerNamespaceChangeListener("", serverNameSpace));
                    } catch (ConfigUnavailableException exe) {
                        //here we know that server property is set, so should be "no-replication" case
                        //we do not need to do anything;
                    }
                }
                //if new namespaces is null or has only one element and load balancer is initialized
                //we should deinitialize it
                if ((nicNamespaces == null || nicNamespaces.size() == 1) && loadBal != null) {
                    loadBal.destroy();
                    loadBal = null;
                }
            }

            // Runs last and reads nic.server through realm, so server must already hold the new
            // value.
            initialize(props);
        } finally {
            theLock.writeAccomplished();
        }
    }

    /**
     * Creates a NicRequest from the given NicKey.
     **/
    private final NicRequest createRequest(NicKey key)
      throws IllegalArgumentException, NicInternalException {

        NicRequest req = null;
        NetworkData lookupData;
        try {
            lookupData = NetworkDataFactory.instantiate(keyType.getTypeName(), key.getKey());
        } catch (DataCorruptedException e) {
            // An unparsable key surfaces as IllegalArgumentException, not NicInternalException.
            throw new IllegalArgumentException(
              new StringBuffer("Illegal key received: ").append(key.getKey()).toString());
        }

        req = new NicRequest(realm, lookupData, valueType);
        req.setExpectMultiple(expectMultiple);

        // Only constraint types listed in nic.constraints are used; types missing from the key are
        // skipped, so the list may be empty. Unlisted entries in the key map are ignored.
        Map constr = key.getConstraints();

        //process constraints
        if (constraints != null && constr != null) {
            int clen = constraints.size();
            List constrVals = new ArrayList(clen);
            NetworkData val = null;
            Iterator it = constraints.iterator();
            while (it.hasNext()) {
                String constrType = ((NetworkData) it.next()).getTypeName();
                String valString = (String) constr.get(constrType);
                if (valString != null) {
                    try {
                        val = NetworkDataFactory.instantiate(constrType, valString);
                        constrVals.add(val);
                    } catch (DataCorruptedException e) {
                        String msg = "Failed to create request due to invalid constraints ";
                        error.println(new StringBuffer().append(msg).append(e.getMessage()).toString());
                        throw new IllegalArgumentException(
                          new StringBuffer().append(msg).append(e.getMessage()).toString());
                    }
                }
            }
            req.setConstraints(constrVals);
            return req;
        }
        return req;
    }

    /**
     * @return The cache.
     */
    public GalCache getCache() {
        return cache;
    }

    /**
     * @return The constraints.
     */
    public List getConstraints() {
        return constraints;
    }

    /**
     * Returns a corresponding key type for this nameSpace
     * @return an instance of NetworkData
     */
    public NetworkData getKeyType() {
        return keyType;
    }

    /**
     * Returns the name of this resolver domain.
     * @return name of this resolver domain
     */
    public String getName() {
        return name;
    }

    /**
     * @returns server string
     **/
    public String getServer() {
        return server;
    }

    /**
     * Returns the value type for this nameSpace
     * @return an instance of NetworkData
     */
    public NetworkData getValueType() {
        return valueType;
    }

    /**
     * Custom initialization of the object instance.
     * @param nicNameSpace nic name space associated with properties
     * @param props Parameters to initialize the instance with.
     * @param mgr configuration manager to register with
     */
    public void initialize(String nicNameSpace, Properties props, ConfigMgr mgr) {
        
        name = nicNameSpace;
        confMgr = mgr;        
        String maxSize = props.getProperty("nic.maxCacheSize");
        try {
            // Absent nic.maxCacheSize defaults to 10000 entries; 0 or less starts no cache here.
            maxCacheSize = (maxSize == null) ? DEF_MAX_CACHE_SIZE : Integer.parseInt(maxSize);
        if (maxCacheSize > 0) {
            cache = new GalCache();
            cache.setMaxCacheSize(maxCacheSize);
            startWatcherThread();
        }
        } catch (NumberFormatException e ) {
            error.println(
              "NicProxy cache has misformatted max cache size." +
                "To enable cache specify a positive integer number.");   
        }
        // Cache and watcher are set up before registering, so configuration arriving during
        // registration finds them.
        confMgr.registerConfigListener(nicNameSpace, this, true); /* notify */
        try {
            // Management is optional: on failure mgmt stays null and every use checks for null.
            mgmt = new NicProxyMgmt(this);
        } catch (Exception e) {
        }
    }

    /**
     * Helper method that initializes the proxy
     * @param props - Properties object to get all required proxy configuration parameters
     */
    private final void initialize(Properties props) {
        try {
            String keyStr = props.getProperty("nic.keytype");
            if (keyStr != null) {
                // Key, value and constraint types are instantiated with an empty value and serve
                // only as type templates; their type names drive createRequest.
                keyType = NetworkDataFactory.instantiate(keyStr, "");
            } else {
                error.println("Unable to obtain key type for NicProxy. NicProxy keytype property is misformatted. ");
                isProxyProperlyConfigured =false;
                return;        
            }

            String valStr = props.getProperty("nic.valuetype");
            if (valStr != null) {
                valueType = NetworkDataFactory.instantiate(valStr, "");
            } else {
                error.println("Unable to obtain value type for NicProxy. NicProxy valuetype property is misformatted. ");
                isProxyProperlyConfigured =false;
                return;
            }

            String constrs = props.getProperty("nic.constraints");
            if (constrs != null) {
                List nicConstraints = new ArrayList();
                StringTokenizer tok = new StringTokenizer(constrs, ",");
                while (tok.hasMoreElements()) {
                    NetworkData constr =
                      NetworkDataFactory.instantiate(tok.nextToken().trim(), "");
                    nicConstraints.add(constr);
                }
                constraints = nicConstraints;
            }

            // The realm comes from the server namespace; a value it cannot parse leaves the proxy
            // misconfigured and undefRequest unchanged.
            realm = NicUtil.getRealmName(server);
            
            if (realm != null) {
                // undefRequest has no key value; it is handed to the load balancer when a host is
                // reported down.
                undefRequest = new NicRequest(realm, keyType, valueType);
            } else {
                error.println("Unable to obtain realm value for NicProxy. "+ 
                              "NicProxy server property is misformatted. ");
                isProxyProperlyConfigured =false;
                return;
            }

            String expMultiple = props.getProperty("nic.expectmultiple", "false");
            expectMultiple = (new Boolean(expMultiple)).booleanValue();

            String maxSize = props.getProperty("nic.maxCacheSize");
            try {
                maxCacheSize = (maxSize == null) ? DEF_MAX_CACHE_SIZE : Integer.parseInt(maxSize);
                // 0 disables the cache and drops all cached entries; the watcher thread then exits
                // on its next pass.
                if (maxCacheSize == 0) {
                    cache = null;
                    if (mgmt != null) {
                        mgmt.recordLocalCacheSize(0);
                    }
                    if (debug.isActive()) {
                        debug.println("NicProxy cache is disabled");
                    }
                } 
                if (maxCacheSize > 0) {
                    // A cache dropped by an earlier 0 is recreated here together with a new
                    // watcher thread.
                    if (cache == null) {  // did not exist, create new
                        cache = new GalCache();
                        startWatcherThread();
                    }
                    cache.setMaxCacheSize(maxCacheSize);
                    String cleanupTime = props.getProperty("nic.cleanupInterval");
                    try {
                        // The property is in seconds; "20" gives 20000 ms, while "3" gives 3000 ms
                        // and is raised to the 5000 ms minimum. Absent gives 15000 ms.
                        cleanupInterval =
                          (cleanupTime == null) ? DEF_CLEANUP_TIME : Integer.parseInt(cleanupTime) * 1000;
                        if (cleanupInterval < DEF_MIN_CLEANUP_TIME) {
                            cleanupInterval = DEF_MIN_CLEANUP_TIME;
                            info.println(
                              "Cleanup interval for NicProxy is less than a minimum "
                                + " value allowed, the default value of 5000 msec will be used");
                        }
                    } catch (NumberFormatException e) {
                        cleanupInterval = DEF_CLEANUP_TIME;
                        error.println(
                          "Cleanup interval for NicProxy is misformatted, the default value of 15000 msec will be used");
                    }
                    String entryTimeToLive = props.getProperty("nic.maxCacheEntryAge");
                    if ((entryTimeToLive != null) && !("".equals(entryTimeToLive))) {
                        try {
                            // Seconds to milliseconds, e.g. "60" gives 60000. On a parse error
                            // entryAge keeps its previous value.
                            entryAge = (Long.parseLong(entryTimeToLive))*1000;
                        } catch (NumberFormatException e) {
                            error.println(
                              "Max cache entry age for NicProxy is misformatted, the value set for the entry by the agent will be used");
                        }
                    } else {
                        // -1 lets setTimeToLive use only the time to live returned by the
                        // resolver.
                        entryAge = IGNORE_TIME;
                        if (debug.isActive()) {
                            debug.println("Max cache entry age for NicProxy is not specified, the value set for the entry by the agent will be used");
                        }
                    }
                } else if (maxCacheSize < 0) {
                        error.println(
                          "NicProxy cache has misformatted max cache size." +
                            "To enable cache specify a positive integer number.");
                        isProxyProperlyConfigured =false;
                        return;     
                }
            } catch (NumberFormatException e) {
                    error.println(
                      "NicProxy cache has misformatted max cache size." +
                        "To enable cache specify a positive integer number.");            
                    isProxyProperlyConfigured =false;
                    return;     

            }
            isProxyProperlyConfigured = true;
        } catch (DataCorruptedException e) {
            error.println(new StringBuffer("Could not initialize NIC Proxy due to configuration problems: ").append(e).toString());
            isProxyProperlyConfigured =false;
            return;   
        }
    }
    
    /**
     * Removes the entry from the cached values
     * @param key a key that was used to perform lookup
     * @param value a pointor to value object that should be removed
     **/
    public void invalidateLookup(NicKey key, NicValue value) {
        if (cache != null) {
            cache.removeValue(key, value);
        }
    }

    /**
     * @return true if this is expect multiple
     */
    public boolean isExpectMultiple() {
        return expectMultiple;
    }

    /**
     * Performs a bulk lookup of value(s) for a key.
     * @param key
     * @return   a map that contains all keys in the initial list as keys and all values that were associated
     * with the key as values
     * @throws UnsupportedOperationException
     * @throws IllegalArgumentException
     * @throws NicInternalException
     */
    public Map lookup(Collection key)
      throws UnsupportedOperationException, IllegalArgumentException, NicInternalException {
        // Each key maps to its own collection; keys without a mapping get an empty collection.
        theLock.requestRead();
        try {
            Map result = new HashMap();
            Iterator it = key.iterator();
            while (it.hasNext()) {
                NicKey nextKey = (NicKey) it.next();
                Collection goalVals = lookup(nextKey);
                result.put(nextKey, goalVals);
            }
            return (result);
        } finally {
            theLock.readAccomplished();
        }

    }

    /**
     * Looks up all values for a key, using the cache when possible.
     */
    public Collection lookup(NicKey key) throws IllegalArgumentException, NicInternalException {

        if (!isProperlyConfigured()) {
            throw new NicInternalException(
              "Can not perform lookup due to NicProxy misconfiguration. For details, see log files.");
        }

        // Timing starts before the lock is taken, so time spent waiting for a configuration change
        // is included.
        long timeStamp = 0;
        if (mgmt != null) {
            timeStamp = mgmt.startingLookup();
        }
        theLock.requestRead();
        try {
            Collection result = null;
            
            // A cache hit returns the cached collection itself and records ONE_MATCH even if it
            // holds several values.
            if (cache != null) {
                result = cache.get(key);
                if (result != null) {
                    if (mgmt != null) {
                        mgmt.finishedLookup(timeStamp, mgmt.ONE_MATCH);
                    }
                    return result;
                }
            }

            result = new ArrayList();
            NicRequest nicReq = createRequest(key);
            NicRequest resReq = null;
            try {
                resReq = resolve(nicReq, timeStamp);
            } catch (AmbiguousKeyException e) {
                throw new NicInternalException(e.getMessage());
            }
            // Null means no mapping; the empty result is returned and, being empty, never cached,
            // so the next lookup asks the server again.
            if (resReq == null) {
                return result;
            } 
            List goal = resReq.getGoal();
            
            NicValue lookupValue = null;            
            Iterator it = goal.iterator();
            while (it.hasNext()) {
                NetworkData curGoal = (NetworkData) it.next();
                // The configured value type decides the NicValue subclass; with SaeIdSocket every
                // goal must be an SaeIdSocket or the cast fails.
                if (valueType instanceof SaeIdSocket) {
                    SaeIdSocket saeId = (SaeIdSocket) curGoal;
                    lookupValue = new SocketSaeId(saeId.getHostName(),
                      saeId.getPortNumber(),
                      resReq.getAllItermediateValues(curGoal));
                } else if (valueType instanceof SaeIdCorbaRef) {
                    lookupValue = new CorbaRefSaeId(curGoal.stringForm(), resReq.getAllItermediateValues(curGoal));
                } else {
                    lookupValue = new NicValue(curGoal.stringForm(), resReq.getAllItermediateValues(curGoal));
                }
                result.add(lookupValue);
            } 
            if ((result.size()>0) && (cache!=null)) {
                // Combines the resolver's time to live with entryAge; the return is the relative
                // lifetime logged below in seconds.
                long relTime = key.setTimeToLive(resReq.getTimeToLive(), entryAge);
                cache.add(key, result);
                if (debug.isActive()) {
                    debug.println(
                      new StringBuffer("Added key = ").append(
                        key).append(" with timeToLive = ").append(
                        relTime).append(" seconds to cache").toString());
                }
                if (mgmt != null) {
                    mgmt.recordLocalCacheSize(cache.size());
                }
            }

            if (mgmt != null) {
                mgmt.finishedLookup(timeStamp, mgmt.MULTI_MATCH);
            }
            return result;
        } finally {
            theLock.readAccomplished();
        }
    }

    /**
     * Looks up a single SaeId for a key.
     */
    public SaeId lookupSae(NicKey key)
      throws AmbiguousKeyException, IllegalArgumentException, NicInternalException {
        SaeId result = null;

        try {
            result = (SaeId) lookupSingle(key);
            return (result);
        } catch (ClassCastException e) {
            String msg = "ConfigError: This Nic implementation does not return a SaeId ";
            error.println(new StringBuffer().append(msg).append(e).toString());
            throw new NicInternalException(new StringBuffer().append(msg).append(e).toString());
        } catch (RuntimeException e) {
            throw new NicInternalException(
              new StringBuffer("Failed to perform lookup for ").append(key.getKey()).append(
                " due to: ").append(e).toString());
        }
    }

    /**
     * Looks up all SaeIds for a key.
     */
    public SaeId[] lookupSaes(NicKey key) throws IllegalArgumentException, NicInternalException {
        Collection result = lookup(key);
        // Sized to the result so toArray fills this array; elements that are not SaeId raise
        // ArrayStoreException, wrapped below.
        SaeId[] res = new SaeId[result.size()];
        try {
            result.toArray(res);
            return res;
        } catch (RuntimeException e) {
            throw new NicInternalException(e.getMessage());
        }
    }

    public NicValue lookupSingle(NicKey key) throws AmbiguousKeyException, NicInternalException {

        if (!isProperlyConfigured()) {
            throw new NicInternalException(
              "Can not perform lookup due to NicProxy misconfiguration. For details, see log files.");
        }

        long timeStamp = 0;
        if (mgmt != null) {
            timeStamp = mgmt.startingLookup();
        }
        theLock.requestRead();
        try {
            NicValue result = null;
            if (cache != null) {
                Collection results = cache.get(key);
                if (results != null) {
                    if (mgmt != null) {
                        mgmt.finishedLookup(timeStamp, mgmt.ONE_MATCH);
                    }
                    //assume that collection always has just one value in it!!!
                    return (NicValue) ((List) results).get(0);
                }
            }
            NicRequest nicReq = createRequest(key);
            NicRequest resReq = resolve(nicReq, timeStamp);
            // Null when no mapping exists; also null when the resolver returns no goals.
            if (resReq == null) {
                return null;
            }
            // At this point we have a set of NetworkData, which needs to get put into NicValue forms            
            List goals = resReq.getGoal();

            if (goals != null && goals.size() > 0) {
                // Get the first one.
                NetworkData goal = (NetworkData) goals.get(0);
                                
                if (valueType instanceof SaeIdSocket) {
                    SaeIdSocket saeId = (SaeIdSocket) goal;
                    result = new SocketSaeId(saeId.getHostName(),
                      saeId.getPortNumber(),
                      resReq.getAllItermediateValues(goal));
                } else if (valueType instanceof SaeIdCorbaRef) {
                    result = new CorbaRefSaeId(goal.stringForm(), resReq.getAllItermediateValues(goal));
                } else {
                    result = new NicValue(goal.stringForm(), resReq.getAllItermediateValues(goal));
                }
                
                if ((result != null) && (cache != null)) {
                    long relTime = key.setTimeToLive(resReq.getTimeToLive(), entryAge);
                    Collection res = new ArrayList();
                    res.add(result);
                    cache.add(key, res);
                    if (debug.isActive()) {
                        debug.println(
                          new StringBuffer("Added key = ").append(key).append(
                            " with timeToLive = ").append(relTime).append(" seconds to cache").toString());
                    }
                    if (mgmt != null) {
                        mgmt.recordLocalCacheSize(cache.size());
                    }
                }
            }
            if (mgmt != null) {
                mgmt.finishedLookup(timeStamp, mgmt.ONE_MATCH);
            }
            return result;
        } finally {
            theLock.readAccomplished();
        }
    }

    /**
     * Resolve the NicRequest
     * This method abstracts the choice of failover algorithm and algorithm of resolution
     * that underlined layers use
     * @param req NicRequest to resolve
     * @param timeStamp - starting point for counting time of the request
     * @return NicRequest if found
     * @throws AmbiguousKeyException
     * @throws NicInternalException
     */
    private final NicRequest resolve(NicRequest req, long timeStamp)
      throws AmbiguousKeyException, NicInternalException {
      List triedHosts = new ArrayList();

      // Each pass takes a host not yet in triedHosts; the loop ends on a result, on a thrown
      // exception, or when no host is left, which getResolver turns into a NicInternalException.
      // Without replication the second pass finds no listener, so there is exactly one attempt.
      for (;;) {
          ServerNamespaceChangeListener snsListener = getServerListener(triedHosts);
          try {
              //if snsListener == null, make resolverImpl null too!
              QueryResolver resolverImpl = (snsListener == null) ? null : snsListener.getResolver();
              if (null == resolverImpl) {
                  String msg ="NicProxy: Unable to resolve request due to: Remote server(s) were not specified or were unavailable.";
                  error.println(msg);
                  throw new NicInternalException(msg);
              }
              NicRequest result = resolverImpl.resolve(req);
              reportHostUp(snsListener);
              return (result);

          } catch (MappingNotFoundException x) {
              if (mgmt != null) {
                  mgmt.finishedLookup(timeStamp, mgmt.NO_MATCH);
              }
              reportHostUp(snsListener);
              return null;
          } catch (NonUniqueMappingException x) {
              if (mgmt != null) {
                  mgmt.lookupFailed(timeStamp);
              }
              reportHostUp(snsListener);
              throw new AmbiguousKeyException(x.getMessage());
          } catch (UnavailableException x) {
              if (mgmt != null) {
                  mgmt.lookupFailed(timeStamp);
              }

              // error code 1 marks the host as down
              if (x.getErrorCode() == UnavailableException.CORBA_EXC) {
                  reportHostDown(snsListener);
              }

              //without tryNextOnError the first unavailable host ends the lookup
              if (!tryNextOnError) {
                  throw new NicInternalException(x.getMessage());
              }
          } catch (NicException x) {
              if (mgmt != null) {
                  mgmt.lookupFailed(timeStamp);
              }
              reportHostUp(snsListener);
              throw new NicInternalException(x.getMessage());
          }
      }
    }

    /**
     * Locate a ServerNamespaceChangeListener instance for the further lookup
     * @param triedHosts - List of hosts that were tried already
     * @return - ServerNamespaceChangeListener object if found, returns null if all hosts
     * are tried already
     */
    private final ServerNamespaceChangeListener getServerListener(List triedHosts) {
        ServerNamespaceChangeListener snsListener = null;
        // A single nic.groups entry sets isReplicated but creates no load balancer, so this falls
        // through to the one listener at index 0.
        if (isReplicated && loadBal != null) {
            String hostNS = loadBal.getNextHost(triedHosts);
            if (hostNS != null) {
                Iterator it = snsListeners.iterator();
                while (it.hasNext()) {
                    snsListener = (ServerNamespaceChangeListener) it.next();
                    if (snsListener.getNicNamespace().equals(hostNS)) {
                        break; //from While
                    }
                }
            }
        } else if (triedHosts.size() == 0) { //not replicated and not tried single host
            // Needs at least one listener; configChanged adds the "" listener when nic.groups is
            // empty.
            snsListener = (ServerNamespaceChangeListener) snsListeners.get(0);
        }
        if (snsListener != null) {
            triedHosts.add(snsListener.getNicNamespace());
        }
        return snsListener;
    }

    private final void reportHostDown(ServerNamespaceChangeListener snsListener) {
        // Only replication with a load balancer tracks host state; otherwise this does nothing.
        if (isReplicated && loadBal != null) {
            loadBal.reportHostDown(snsListener.getNicNamespace(),
                                   snsListener.resolverImpl,
                                   undefRequest);
        }
    }
    private final void reportHostUp(ServerNamespaceChangeListener snsListener) {
        if (isReplicated && loadBal != null) {
            loadBal.reportHostUp(snsListener.getNicNamespace());
        }
    }
    
    /**
     * Releases the server listeners, the load balancer and the management interface,
     * and stops the cache watcher thread.
     */
    public void destroy() {
        theLock.requestWrite();
        try {
            if (snsListeners.size() > 0) {
                //this just unregisters callback
                Iterator it = snsListeners.iterator();
                while (it.hasNext()) {
                    ServerNamespaceChangeListener sns =
                      (ServerNamespaceChangeListener) it.next();
                    if (sns != null) {
                        sns.destroy();
                    }
                }
                snsListeners.clear();
                if (debug.isActive()) {
                    debug.println("NicProxy: remote interface change listener destroyed");
                }
            }
            if (loadBal != null) {
                loadBal.destroy();
                loadBal = null;
            }
            confMgr.unregisterConfigListener(name, this);
            if (debug.isActive()) {
                debug.println("NicProxy: config change listener unregistered");
            }
            if (mgmt != null) {
                mgmt.unregister();
            }
            // Clearing validateCache ends the watcher loop of this NicProxyImpl only.
            validateCache = false; //make sure thread dies..
        } finally {
            theLock.writeAccomplished();
        }

        if (debug.isActive()) {
            debug.println("NicProxy: destroyed");
        }

    }

    /**
     * @see java.lang.Object#finalize()
     */
    protected void finalize() {
        // destroy can run a second time here after an explicit call.
        destroy();
    }

    //for lookup, the following object needs to be proerly configured
    private final boolean isProperlyConfigured() {
        return (isProxyProperlyConfigured);
    }

    /**
     * Removes all of the elements from cache. The NicResolver
     * will be empty after this call returns.
     */
    public void clearCache() {
        if (cache != null) {
            cache.clear();
        }
    }

    /**
     * Starts the thread that monitors cache state. Startes only when cache is used
     */
    private final void startWatcherThread() {
        new Thread() {
            public final void run() {
                // The loop ends when the cache is set to null (nic.maxCacheSize 0) or destroy
                // runs; a later positive size creates a new cache and a new thread.
                // cleanupInterval is read on every pass, so a changed value applies from the next
                // sleep.
                while (validateCache && cache != null) {
                    theLock.requestRead();
                    try {
                        if (cache != null) {  
                        //dbl check, cache may have been removed while going into synchronized block
                            synchronized (cache) {
                                if (!cache.isEmpty()) {
                                    Iterator it = cache.iterator();
                                    boolean update = false;
                                    while (it.hasNext()) {
                                        NicKey currentKey = (NicKey) it.next();
                                        if (currentKey.isOutdated()) {
                                            it.remove();
                                            cache.removeKey(currentKey);
                                            update = true;
                                            if (debug.isActive()) {
                                                debug.println(
                                                  new StringBuffer("Removed outdated key = ").append(
                                                    currentKey).append(" from cache").toString());
                                            }
                                        } else {
                                            // Stops at the first key that is not outdated, so any
                                            // outdated keys after it stay until a later pass.
                                            break; //break from while  
                                        }
                                    }
                                    if (update && mgmt != null) {
                                        mgmt.recordLocalCacheSize(cache.size());
                                    }
                                }
                            }

                        }
                    } finally {
                        theLock.readAccomplished();
                    }

                    try {
                        sleep(cleanupInterval);
                    } catch (InterruptedException e) {
                        error.println(
                          new StringBuffer("Worker thread for NicProxy cache was interrupted. ").append(e).toString());
                    }
                }
            }
        }.start();
    }

    /**
     * helper function.
     * isLocalMode() - specifies that the local NIC host is used
     */
    private final boolean isLocalMode() {
        return localNicHost;
    }

    /**
     * isAccessMode() - specifies that this sae is in access mode
     */
    private final boolean isAccessMode () {
        return NicFactory.isAccessMode(); 
    }

    private final boolean isUseLocalHost() {
        boolean useLocalHost = false;
        if (isLocalMode() || isAccessMode()) {
            useLocalHost = true;
        }
        return useLocalHost;
    }
    
    /**
     * Reads the replication settings from the properties.
     * The nic.repStrategy property defaults to roundRobin.
     * The nic.tryNextOnError property (default true) makes resolve try the next
     * host after a host is unavailable; when false, the first unavailable
     * host ends the lookup with an error.
     *      
     * @param props
     * @return - true if nic.groups is set, the local host is not used and a
     * replication strategy is available
     */
    private final boolean checkReplicationStrategy(Properties props) {

        nicNamespaces = Util.readDelimitedProperty("nic.groups", props, "");

        // In local or access mode nicNamespaces is still refreshed but no replication is set up,
        // and tryNextOnError keeps its previous value.
        if (isUseLocalHost()) { //local namespace already initialized
            return false;
        }

        if (nicNamespaces.size() >= 1) {
            repStrategy = props.getProperty("nic.repStrategy", "roundRobin");
            String tryNext = props.getProperty("nic.tryNextOnError", "true");
            // Any value other than "false" (in any case) enables trying the next host.
            tryNextOnError =
              ("false".equalsIgnoreCase(tryNext)) ? false : true;
    
            if (repStrategy != null) {
                if (nicNamespaces.size() > 1) {
                    if (loadBal == null) {
                        // A new load balancer is seeded with the hosts of listeners that already
                        // exist; the "" listener is skipped because it has no host namespace.
                        loadBal = new LoadBalancer(nicNamespaces, repStrategy, props);
                        //store all valid hosts from nicNamespaces into loadBal..from sns
                        Iterator it = snsListeners.iterator();
                        while (it.hasNext()) {
                            ServerNamespaceChangeListener sns =
                              (ServerNamespaceChangeListener) it.next();
                            // An empty namespace marks the unreplicated listener.
                            if (!sns.getNicNamespace().equals("")) {
                                loadBal.addHost(sns.getNicNamespace());
                            }
                        }
                    } else {
                        // An existing load balancer keeps its hosts and only takes the new
                        // namespace list and strategy.
                        loadBal.setAlgorithm(nicNamespaces, repStrategy, props);
                    }
                    return (true);
                } else {
                    //single host, nothing to replicate
                    return (true);
                }
            } else {
                    return (false);
                }
        }
        return (false);
    }
    
    public NicProxyMgmtMBean getManagement() {
           if (mgmt == null) {
               throw new RuntimeException("Nic Proxy management interface is not availiable.");
           }
           return(mgmt);    
    }

    
    /**
     * Retrieves configuration of Nic Proxy for display purposes
     * @return Properties object containing config for proxy
     */
    public Properties getProxyConfig() {
        Properties props = new Properties();
        props.put("proxyNameSpace", name);
        props.put("resolver", server);
        props.put("realm", realm);
        props.put("keyType", keyType.toString());
        props.put("valueType", valueType.toString());
        if (constraints != null && constraints.size() > 0) {
            StringBuffer constr = new StringBuffer();
            Iterator it = constraints.iterator();
            while (it.hasNext()) {
                NetworkData nd = (NetworkData) it.next();
                constr.append(nd.toString());
                // Comma-separated, matching the format of nic.constraints.
                if (it.hasNext()) {
                    constr.append(",");
                }
            }
            props.put("constraintTypes", constr.toString());
        }
        props.put("properlyConfigured", new Boolean(isProxyProperlyConfigured).toString());
        props.put("localServer", new Boolean(localNicHost).toString());    
        return props;
    }

    /**
     * Initialize default values in a constructor.
     */
    private final void initDefaults() {
        expectMultiple = false;
        nicNamespaces = null;
        tryNextOnError = true;
        isReplicated = false;
        loadBal = null;
        theLock = new ReaderWriterLock();
        mgmt = null;
        isProxyProperlyConfigured = false;
        // Never null afterwards; the listener code iterates it without a null check.
        snsListeners = new ArrayList();
        localNicHost = false;
    }

    /**
     * NicProxy Constructor
     */
    public NicProxyImpl() {
        super();
        initDefaults();
    }

    /**
     * Listens to change notifications of a server namespace and creates
     * an instance of QueryResolverImpl when the endpoint is available.
     */
    private class ServerNamespaceChangeListener implements ConfigListener {

        private String nicNamespace;
        private String serverNamespace;
        private QueryResolver resolverImpl;
        private ConfigMgr conf;

        protected QueryResolver getResolver() {
            // In local or access mode no listener is registered and resolverImpl stays null, so
            // the resolver is fetched from ProtocolFactory on every call.
            if (isUseLocalHost()) {
                return ProtocolFactory.getInstance().acquireQueryIF(serverNamespace);
            } else {
                return resolverImpl;
            }
        }

        private final String getNicNamespace() {
            return this.nicNamespace;
        }

        /**
         * Called by ConfigManager when configuration property changes.
         * This implementation listens to the queryEndpoint IOR property
         * Creates QueryResolverImpl object
         * @param e
         */
        public void configChanged(ConfigEvent e) {
            theLock.requestWrite();
            try {
                if (debug.isActive()) {
                    debug.println(
                      new StringBuffer("Received an event ").append(e.toString()).toString());
                }
                // Fires for the queryEndpoint of one server namespace; shares the outer lock so
                // lookups never see a resolver being swapped.
                String oldIOR = e.getPreviousConfig().getProperty("queryEndpoint");
                String newIOR = e.getConfig().getProperty("queryEndpoint");

                // A changed or removed endpoint releases the old resolver first, so an unusable
                // IOR leaves resolverImpl null rather than stale.
                if (oldIOR != null && (!oldIOR.equals(newIOR)) && resolverImpl != null) {
                    ((QueryResolverImpl) resolverImpl).releaseResources();
                    resolverImpl = null;
                }

                // A new resolver is built only when the endpoint value actually differs; an IOR
                // that fails to parse leaves resolverImpl null, which resolve reports as an
                // unavailable server.
                if ((newIOR != null) && (oldIOR == null || !oldIOR.equals(newIOR))) {
                    try {
                        resolverImpl =
                          new QueryResolverImpl(CorbaORBAccessor.getORB(), newIOR);
                    } catch (RuntimeException ex) {
                        //this means that IOR is not valid, do nothing
                    }
                }
                if (resolverImpl == null) {
                    error.println("NIC Proxy configuration is invalid due to: resolver endpoint is not available");
                } else {
                    info.println("Obtained NicProxy's resolver endpoint");
                }
            } finally {
                theLock.writeAccomplished();
            }
        }

        /**
         * Releases resources used by remote resolver.
         */
        private final void destroy() {
            theLock.requestWrite();
            try {
                // In local or access mode the resolver came from ProtocolFactory and is not
                // released here.
                if (resolverImpl != null && !isUseLocalHost()) {
                    ((QueryResolverImpl) resolverImpl).releaseResources();
                }
                resolverImpl = null;

                if (conf != null) {
                    // Nothing was registered in local or access mode.
                    if (!isUseLocalHost()) {
                        conf.unregisterConfigListener(serverNamespace, this);
                    }
                    // Only per-host ConfigMgr instances created by the constructor are destroyed
                    // here.
                    if (!"".equals(nicNamespace)) { //remove configuration manager for hosts in replication
                        conf.destroy();
                    }
                }

                // Keeps the load balancer from picking a host whose listener is gone.
                if (loadBal != null && !"".equals(nicNamespace)) {
                    loadBal.removeHost(nicNamespace);
                }
            } finally {
                theLock.writeAccomplished();
            }
        }
        /**
         * Created by Nic proxy for a nic namespace and a server namespace.
         **/
        private ServerNamespaceChangeListener(String newNicNameSpace, String newServerNameSpace) throws ConfigUnavailableException {
        
            serverNamespace = newServerNameSpace;
            nicNamespace = newNicNameSpace;
            
           //This creates one branch of configuration per nic host
            if (!"".equals(nicNamespace)) {
            //create configMgr for every server listened to and store it locally
                Properties bootProps = NicProxyImpl.this.confMgr.getBootstrapProps();
                String dynDN = bootProps.getProperty("Config.net.jalnero.smgt.lib.config.dynamicConfigDN");
                dynDN = new StringBuffer("ou=").append(nicNamespace).append(',').append(dynDN).toString();
                bootProps.setProperty("Config.net.jalnero.smgt.lib.config.dynamicConfigDN", dynDN);
                conf = ConfigMgrFactory.getConfigMgr(bootProps);
                // A host added after the load balancer exists joins it here; earlier hosts are
                // added by checkReplicationStrategy.
                if (loadBal != null) {
                    loadBal.addHost(nicNamespace);
                }
            } else {
                // The "" listener shares the proxy's ConfigMgr, so destroy only unregisters from
                // it and never destroys it.
                conf = NicProxyImpl.this.confMgr;
            }
            //register listener 
            if(!isUseLocalHost()) {
                    conf.registerConfigListener(serverNamespace, this, true);
            } 
        
        }
    }
}
