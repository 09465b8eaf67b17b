/*
 * Keeps a pool of JNDI LDAP contexts to one directory at a time, chosen from a primary provider
 * URL followed by semicolon-separated backup URLs, and fails over between them in ring order. init
 * checks the manager id, then the constructor reads the environment, builds the provider list,
 * fills the pool, reads the vendor from a signature entry and, when eventing is on, sets up the
 * event queue, dispatcher pool, registration list and polling timer. getConnection hands out
 * pooled contexts round-robin; reconnect and connectPool swap in a new pool, queueing the old
 * contexts in a static per-URL map that closeReleasedDirContexts empties after a timeout. A
 * DirectoryDetector timer is started while disconnected or on a backup, and close cancels timers
 * and removes the manager from the static registries.
 */
package net.jalnero.smgt.lib.des;

import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.WeakHashMap;

import javax.naming.AuthenticationException;
import javax.naming.CommunicationException;
import javax.naming.ConfigurationException;
import javax.naming.Context;
import javax.naming.InterruptedNamingException;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;
import javax.naming.NoInitialContextException;
import javax.naming.ServiceUnavailableException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.ldap.InitialLdapContext;

import net.jalnero.smgt.sysman.infr.SystemManagementUtil;

/**
 * ConnectionManager is responsible for connecting to directories.
 * 
 * Technically, ConnectionManager maintains a list of directory URLs.
 * When connecting is needed, it connects to one of the directories
 * in the list in sequence. If a connection is lost, ConnectionManager
 * will be connected to next available directory automatically.
 * 
 * Eventing feature is enabled by a configuration property.
 * 
 * To create a ConnectionManager, call init() or 
 * getConnectionManagerList() to retrieve the list of existing 
 * ConnectionManager.
 * 
 */
public class ConnectionManager
{   
    /**
     * Keys are the managers whose constructor finished (put at its very end), values are null;
     * weak keys let an unreachable manager drop out, and the synchronized wrapper serialises
     * single operations.
     */
    private static Map weakCMMap = Collections.synchronizedMap(new WeakHashMap());
    
    /**
     * Holds only managers built with eventing enabled; getAllInstancesEnableEventing returns its
     * key set.
     */
    private static Map weakEventingCMMap = Collections.synchronizedMap(
        new WeakHashMap());
    
    /**
     * Shared by all managers: provider URL string to a List of TimedContext. Compound updates lock
     * on the map itself, which is the same lock the synchronized wrapper uses for get, so
     * connectPool's size check waits for a running sweep.
     */
    private static Map releasedContexts = Collections.synchronizedMap(
        new HashMap());
    
    /**
     * Total of queued contexts at the last INFO report; addReleasedDirContexts logs again only
     * when the total moves more than 50 away from it.
     */
    private static int lastReportNumOpenUnusedContexts = 0;
    
    /**
     * Keyed by manager id; close removes this manager's id from it.
     */
    private static Hashtable connectionManagerList = new Hashtable(2);

    /* Index to the env url list, which represents the primary directory */
    public static final int PRIMARY_PROVIDER_IDX = 0;
    
    /**
     * Milliseconds a released context stays queued before closeReleasedDirContexts closes it.
     */
    private static final int RELEASEDCONTEXTTIMEOUT = 60000;

    /**
     * Once a URL has more than this many queued contexts, connectPool skips that URL and
     * addReleasedDirContexts logs an error when the queue first crosses it.
     */
    private static final int CONNECTIONLIMIT = 250;

    /* Property of connected directory */
    public static final int OPENLDAP = 1;
    public static final int DIRX = 2;
    public static final int IPLANET = 3;
    public static final int ORACLE = 4;
    /**
     * UNKNOWN is 0, the value initDefaults sets and loadDirectoryVendor falls back to.
     */
    public static final int UNKNOWN = 0;
    
    /**
     * Indexed by the vendor codes above, for example IPLANET (3) gives "iPlanet";
     * loadDirectoryVendor treats any code of 5 or more as UNKNOWN before indexing.
     */
    public static final String DIRVENDORSTR[] = {
        "Unknown", "OpenLDAP", "DirX", "iPlanet", "Oracle"};
   
    /* Pooled directory contexts */
    private DirContext[] connectionPool;

    /**
     * Private clone of the caller's environment; the constructor adds timeouts and the referral
     * policy to it, and connect clones it again for each context.
     */
    private Hashtable env;

    /* base dn for all updated target entries */
    private String dirBase;

    /* index to providerList */
    private int currentProviderIdx;

    /**
     * Index 0 is the primary URL, the rest are backups in configured order, all rewritten by
     * formatLdapUrl; currentProviderIdx and every ring walk index into it.
     */
    private List providerList;

    /**
     * Set true only when connectPool has filled a whole pool; getConnection reads it without the
     * lock first and rechecks under it.
     */
    private boolean connected;
    
    /**
     * At least 1 after the constructor; it is both the length of every pool array and the modulus
     * of the round-robin index.
     */
    private int connectionPoolSize;
    
    /**
     * Set at the end of every connectPool call, whether the attempt succeeded or not.
     */
    private long lastSwitchTime;
    
    /**
     * Only a weak reference to the detector's timer is held, so every user gets the timer and
     * checks it for null before cancelling.
     */
    private WeakReference dirDetectorTimerRef;
    
    /**
     * The dispatcher pool, event queue and registration list are created only when eventing is
     * enabled and stay null otherwise.
     */
    private ThreadPool dispatcherPool;

    private EventQueue eventQueue;
    
    private RegistrationList registrationList;
    
    /**
     * Pool slot getConnection returns next, advanced modulo connectionPoolSize.
     */
    private int nextConnectionIdx;
    
    /* Indicate whether eventing is enabled */
    private boolean enableEventing;

    /**
     * Created in the constructor with the name "DES_" plus the manager id.
     */
    private DESLogger logger;

    /**
     * Read from the connection_manager_id property; init rejects a null value or one containing
     * ':'.
     */
    private String cmId;

    /* Timer used to do polling */
    private Timer pollTimer;

    /**
     * Set once by close; afterwards getConnection returns null, reconnect returns false and
     * startDirDetector does nothing.
     */
    private boolean closing;
    
    /* Handles deletion via LDAP. It checks the directory vendor of the
     * connected directory, thus the vendor must be set after connection
     * is established.
     */
    private DeleteHandler deleteHandler;

    /**
     * From init_search_step, default 2; a negative value is replaced by 2.
     */
    private int initSearchStep;

    /**
     * Milliseconds after construction: the polling_interval property in seconds, raised to at
     * least 15, times 1000.
     */
    private int pollInterval;

    /**
     * Receives the dirLost, dirConnected and lostAll notifications from reconnect and connectPool.
     */
    private DESState desState;

    /**
     * Non-null only when the system management proxy was built and its register call returned
     * true.
     */
    private MIProxy desMIData;
    
    private int directoryVendor;
    
    /**
     * From enable_auto_reconnect, default true; when false a failed connectPool cancels the
     * detector and getConnection returns null instead of reconnecting.
     */
    private boolean autoReconnect;

    /**
     * Read the primary and backup provider urls from the environment.
     */
    private final List retrieveProviderUrls(Hashtable env)
        throws NamingException
    {
        try
        {
            List urls = new ArrayList();
            String primaryUrl = getProperty(env,
                "java.naming.provider.url", null);
            if (primaryUrl == null)
            {
                throw new ConfigurationException(
                    "Missing property of java.naming.provider.url");
            }
            primaryUrl = formatLdapUrl(primaryUrl);
            logger.println(DESLogger.DEBUG,
                "ConnectionManager initializing. " +
                "Property java.naming.provider.url=" + primaryUrl);
            urls.add(primaryUrl);

            String backupUrls = getProperty(env,
                "net.jalnero.smgt.des.backup_provider_urls", null);
            logger.println(DESLogger.DEBUG,
                "ConnectionManager initializing. " +
                "Property net.jalnero.smgt.des.backup_provider_urls=" +
                backupUrls);
            if (backupUrls != null)
            {
                StringTokenizer tokenizer =
                    new StringTokenizer(backupUrls, ";");
                while (tokenizer.hasMoreTokens())
                {
                    String url = tokenizer.nextToken();
                    // Only the blank test uses trim; a kept token is passed to formatLdapUrl as it
                    // stands.
                    if (!url.trim().equals(""))
                    {
                        urls.add(formatLdapUrl(url));
                    }
                }
            }
            return urls;
        }
        catch (MalformedURLException e)
        {
            // Both checked exceptions of formatLdapUrl become ConfigurationException, so callers
            // handle only NamingException.
            throw new ConfigurationException(e.toString());
        }
        catch (UnknownHostException e)
        {
            throw new ConfigurationException(
                "Unknown host specified in the jndi provider urls: " +
                e.toString());
        }
    }

    /**
     * Get the JNDI property from environment of the hashtable.
     */
    public static String getProperty(Hashtable env, String key, 
        String defaultVal)
    {
        // The cast assumes String values; a value of another type makes this throw
        // ClassCastException.
        String prop = (String) env.get(key);
        if (prop == null)
        {
            return defaultVal;
        }
        else
        {
            return prop;
        }
    }

    /**
     * Convenient method for getting list of jndi urls of the directories.
     */
    public List getProviderList()
    {
        return providerList;
    }
    
    /**
     * Checks the id property before constructing, so a missing id or one containing ':' fails with
     * ConfigurationException before any logger, state or connection is created.
     */
    public static ConnectionManager init(Hashtable env) throws NamingException
    {
        String cmId = getProperty(env, 
            "net.jalnero.smgt.des.connection_manager_id", null);
        if (cmId == null)
        {
            throw new ConfigurationException("Missing property of " +
                    "net.jalnero.smgt.des.connection_manager_id " +
                    "in initializing DESContext");
        }
        if (cmId.indexOf(':') != -1)
        {
            throw new ConfigurationException("Cannot use ':' in " +
                    "DES property " +
                    "net.jalnero.smgt.des.connection_manager_id");
        }
                
        return new ConnectionManager(env);
    }
    
    /**
     * Set up a new connection pool after the given context failed.
     * Return whether the manager is connected afterwards.
     */
    synchronized boolean reconnect(Context staleContext, long reconnectStart,
        Throwable cause) throws NamingException
    {
        // A closed or already disconnected manager does not reconnect here; getConnection handles
        // the disconnected case.
        if (!connected || closing)
        {
            return false;
        }
                
        // The stale context is compared by identity with the current pool. If it is not there,
        // another thread already swapped the pool through this synchronized method, so the current
        // status is returned without a second reconnect.
        DirContext[] mypool = connectionPool;
        boolean exist = false;
        for (int i = 0; i < mypool.length; i++)
        {
            if (staleContext == mypool[i])
            {
                exist = true;
                break;
            }
        }
        if (!exist)
        {
            return connected;
        }
        // Reports the loss of the current directory, flagged as primary only when the current
        // index is 0.
        DESState monitor = desState;
        String providerUrl = (String) providerList.get(currentProviderIdx);
        boolean isPrimary = false;
        if (currentProviderIdx == getPrimaryProviderIdx())
        {
            isPrimary = true;
        }
        monitor.dirLost(providerUrl, isPrimary);
        // Example for this branch: with three URLs and current index 2, (2 + 1) % 3 = 0, so the
        // walk starts again at the primary.
        if (cause instanceof ServiceUnavailableException)
        {
            // The connected directory refused to provide service,
            // so start with the next directory.
            return connectPool((currentProviderIdx + 1) % providerList.size());           
        }

        // Start with the current directory again
        return connectPool(currentProviderIdx);
    }

    /**
     * Connect next connection pool, using startIdx as the
     * first index to providerList
     */
    public synchronized boolean connectPool(int startIdx) throws NamingException
    {
        // Built in a fresh array so the old pool stays in use until the swap below; nothing is
        // changed if every URL fails.
        DirContext pool[] = new DirContext[connectionPoolSize];
        boolean poolReady = false;

        // Remembered to decide whether a total loss must be reported and under which URL the
        // replaced contexts are queued.
        boolean savedConnected = connected;
        int savedProviderIdx = currentProviderIdx;

        for (int i = 0; i < providerList.size(); i++)
        {
            // Walks the ring once from startIdx; for example startIdx 1 with three URLs tries 1,
            // 2, then 0.
            int idx = (i + startIdx) % providerList.size();
            String providerUrl = (String) providerList.get(idx);

            List tmpQueue = (List) releasedContexts.get(providerUrl);
            // A URL whose released queue exceeds CONNECTIONLIMIT is not tried at all.
            if (tmpQueue != null && tmpQueue.size() > CONNECTIONLIMIT)
            {
                continue;
            }

            try
            {
                // Every slot must connect to the same URL; one failure of the caught kinds
                // abandons this URL. Other NamingException types, such as AuthenticationException,
                // leave the method without changing connected or currentProviderIdx.
                for (int j = 0; j < connectionPoolSize; j++)
                {
                    pool[j] = connect(env, providerUrl);
                }
                poolReady = true;
                currentProviderIdx = idx;
                break;
            }
            // The directory cannot be reached or refuses to provide service
            catch (CommunicationException | ServiceUnavailableException
                | InterruptedNamingException e)
            {
                // Slots opened before the failure are closed here; the same array is then refilled
                // for the next URL.
                if (!poolReady)
                {
                    // excplicitly close existing connection to release resource
                    for (int j = 0; j < connectionPoolSize; j++)
                    {
                        try
                        {
                            if (pool[j] != null)
                            {
                                // Close failures are ignored because the context is being
                                // discarded.
                                pool[j].close();
                            }
                        }
                        catch (NamingException e1)
                        {
                        }
                    }
                }
            }
        }
        if (poolReady)
        {
            connected = true;
            
            // Keep references to the old contexts
            if (savedProviderIdx >= 0 &&
                savedProviderIdx < providerList.size())
            {
                addReleasedDirContexts(
                    (String) providerList.get(savedProviderIdx),
                    connectionPool);
            }

            connectionPool = pool;
            
            DESState monitor = desState;
            String providerUrl = (String) providerList.get(currentProviderIdx);
            boolean isPrimary = false;
            if (currentProviderIdx == getPrimaryProviderIdx())
            {
                isPrimary = true;
            }
            monitor.dirConnected(providerUrl, isPrimary);
        }
        else
        {
            connected = false;
        }
        // After a failure, lostAll is reported only if the manager was connected before; then the
        // detector is either cancelled (no auto-reconnect) or restarted to probe every URL.
        if (!connected)
        {
            if (savedConnected)
            {
                desState.lostAll();
            }
            if (!autoReconnect)
            {
                if (dirDetectorTimerRef != null)
                {
                    Timer dirDetectorTimer = (Timer) dirDetectorTimerRef.get();
                    if (dirDetectorTimer != null)
                    {
                        dirDetectorTimer.cancel();
                    }
                    dirDetectorTimerRef = null;
                }
            }
            else
            {
                startDirDetector(false);
            }
        }
        else if (currentProviderIdx != getPrimaryProviderIdx())
        {
            startDirDetector(true);
        }
        
        lastSwitchTime = System.currentTimeMillis();

        // The INFO message is built only when that level is active and the pool was filled.
        if (logger.isActive(DESLogger.INFO) && connected)
        {
            logger.println(DESLogger.INFO,
                "Connect to directory " + providerList.get(currentProviderIdx));
        }
        
        return connected;
    }

    private final int getPrimaryProviderIdx()
    {
        return PRIMARY_PROVIDER_IDX;
    }

    public Hashtable getEnvironment()
    {
        return env;
    }

    public final EventQueue getEventQueue()
    {
        return eventQueue;
    }
    
    /**
     * Throws when eventing is off; otherwise returns the list made in the constructor.
     */
    public RegistrationList getRegistrationList()
        throws ServiceUnavailableException
    {
        if (!enableEventing)
        {
            throw new ServiceUnavailableException(
                "Eventing service is disabled.");
        }
        return registrationList;
    }
    
    private final synchronized void startDirDetector(boolean isPrimary)
    {
        // Does nothing after close so a late reconnect cannot start a new timer.
        if (closing)
        {
            return;
        }
        
        // The previous detector timer is cancelled first, so only the newest one is referenced.
        if (dirDetectorTimerRef != null)
        {
            Timer dirDetectorTimer = (Timer) dirDetectorTimerRef.get();
            if (dirDetectorTimer != null)
            {
                dirDetectorTimer.cancel();
            }
            dirDetectorTimerRef = null;
        }

        List detectProviderList;
        if (isPrimary)
        {
            detectProviderList = new ArrayList();
            detectProviderList.add(providerList.get(getPrimaryProviderIdx()));
        }
        else
        {
            // Copy the list for the detection thread
            detectProviderList = (List)((ArrayList)providerList).clone();            
        }
        
        // A daemon timer, so it does not keep the JVM alive.
        Timer dirDetectorTimer = new Timer(true);
        DirectoryDetector dirDetector = new DirectoryDetector(this,
            detectProviderList,
            dirDetectorTimer);
        // retry_interval is in seconds, default "30"; for example "5" is raised to 10, giving
        // 10000 ms. The first check runs one full interval after scheduling.
        int detectInterval = Integer.parseInt(getProperty(env, 
                "net.jalnero.smgt.des.retry_interval",
                "30"));
        if (detectInterval < 10)
        {
            logger.println(DESLogger.ERROR,
                    "Invalid value of net.jalnero.smgt.des.retry_interval: " +
                    detectInterval + ". Set to minimum value: 10");
            detectInterval = 10;
        }
        detectInterval *= 1000;
        if (logger.isActive(DESLogger.UDEBUG))
        {
            logger.println(DESLogger.UDEBUG,
                    "Directory connection detector is started to check " + 
                    detectProviderList.toString());
        }
        dirDetectorTimer.schedule(dirDetector, detectInterval, detectInterval);
        dirDetectorTimerRef = new WeakReference(dirDetectorTimer);
    }
    
    public final DESLogger getLogger()
    {
        return logger;
    }

    /**
     * Repeat calls return at once because of the closing flag. Queued released contexts are left
     * for closeReleasedDirContexts.
     */
    public synchronized void close() throws NamingException
    {
        if (closing)
        {
            return;
        }
        closing = true;

        // Removing this manager from the three registries first means lookups no longer return it
        // while it shuts down.
        connectionManagerList.remove(cmId);
        weakCMMap.remove(this);
        weakEventingCMMap.remove(this);
        
        if (enableEventing)
        {
            if (pollTimer != null)
            {
                pollTimer.cancel();
            }
        }
        if (dirDetectorTimerRef != null)
        {
            Timer dirDetectorTimer = (Timer) dirDetectorTimerRef.get();
            if (dirDetectorTimer != null)
            {
                dirDetectorTimer.cancel();
            }
            dirDetectorTimerRef = null;
        }
        
        if (enableEventing)
        {
            if (dispatcherPool != null)
            {
                dispatcherPool.shutdown();
            }
        }

        // Only the current pool is closed, and only while connected.
        if (connected && connectionPool != null)
        {
            for (int i = 0; i < connectionPool.length; i++)
            {
                connectionPool[i].close();
            }
        }
    }

    public final DeleteHandler getDeleteHandler()
    {
        return deleteHandler;
    }

    int getInitSearchStep()
    {
        return initSearchStep;
    }
   
    public DESState getMonitorData()
    {
        return desState;
    }

    protected void finalize() throws Throwable
    {
        // Runs when the collector finalises the manager; close is a no-op if it already ran, and
        // the proxy is unregistered after it.
        logger.println(DESLogger.DEBUG,
            "ConnectionManager " + cmId + " will be garbage collected");
        close();
        
        if (desMIData != null)
        {
            desMIData.unregister();
        }
    }

    public static Hashtable getConnectionManagerList()
    {
        return connectionManagerList;
    }

		//call close on all instances
		public static boolean destroyDes() {
			// The key set is copied into an array before closing because close removes each
			// manager from weakCMMap, which would change the set being walked. A slot can be null
			// if an entry vanished between size() and toArray(). Close failures are ignored and
			// the result is always true.
			Set instances = getAllInstances();
			if (instances.isEmpty() == false) {
				ConnectionManager[] instArray =
					new ConnectionManager[instances.size()];
				instances.toArray(instArray);
				for (int i = 0; i < instArray.length; i++) {
					ConnectionManager curr = instArray[i];
					if (curr != null) {
						try {
							curr.close();
						} catch (NamingException e) {
						}
					}
					curr = null;
				}
			}
			return true;
		}

    public static Set getAllInstances()
    {
        return weakCMMap.keySet();
    }

    /**
     * Get a list of ConnectionManager objects.
     * @param cmId
     * @return A list of ConnectionManager objects.
     */
    public static List getInstanceById(String cmId)
    {
        // Matching ignores case, so "CM1" finds a manager with id "cm1"; the result is null, not
        // an empty list, when nothing matches.
        List rcdList = null;
        Set instanceSet = weakCMMap.keySet();
        Iterator instances = instanceSet.iterator();

        while (instances.hasNext())
        {
            ConnectionManager cm = (ConnectionManager)instances.next();

            /* The connection manager ID must match. */
            if (cm.cmId.equalsIgnoreCase(cmId))
            {
                if (rcdList == null)
                {
                    rcdList = new ArrayList();
                }
                rcdList.add(cm);
            }
        }
        return rcdList;
    }

    static Set getAllInstancesEnableEventing()
    {
        return weakEventingCMMap.keySet();
    }

    public boolean closing()
    {
        return closing;
    }

    int getPollInterval()
    {
        return pollInterval;
    }    
    
    /**
     * Rebuilds the URL from protocol, a numeric host, the port and, if present, the root DN. The
     * host is resolved through DNS; a host equal to the local host becomes the loopback literal,
     * so different spellings of one host give the same string.
     */
    private final static String formatLdapUrl(String ldapUrl) 
        throws MalformedURLException, UnknownHostException
    {
        LdapUrl ldapUrlObj = new LdapUrl(ldapUrl);
        InetAddress ip = InetAddress.getByName(ldapUrlObj.getHost());
        String host;
        if (InetAddress.getLocalHost().equals(ip))
        {
            host = "127.0.0.1";
        }
        else
        {
            host = ip.getHostAddress();
        }
        StringBuffer url = new StringBuffer(ldapUrlObj.getProtocol());
        url.append("://");
        url.append(host);
        url.append(':');
        url.append(ldapUrlObj.getPort());
        if (ldapUrlObj.getRootDN() != null)
        {
            url.append('/');
            url.append(ldapUrlObj.getRootDN());
        }
        return url.toString();
    }

    String getDirectoryBase()
    {
        return dirBase;
    }
    
    /* Read the directory vendor from the signature entry. */
    private final void loadDirectoryVendor(String signatureDn)
        throws NamingException
    {
        // Loops until the vendor is read or a decision is made. A missing, fake-deleted or invalid
        // signature entry only logs and leaves UNKNOWN. Communication and service-unavailable
        // failures reconnect and retry, and the third of them is rethrown.
        long reconnectStart;
        TimerTask ldapMonitor = null;
        
        // Used to generate some error message
        String instruction = "The directory vendor is unknown. " +
            "Please fix it if the directory is DIRX.";
        String attributes[] = {"usedDirectory", "deleted"};
        int numFailure = 0;

        while (true)
        {
            reconnectStart = System.currentTimeMillis();
            DirContext staleContext = getConnection();
            if (staleContext == null)
            {
                throw new CommunicationException("Cannot connect to " +
                    "directories!");
            }
            // Each read is guarded by LdapOperationGuard; the finally block cancels the guard on
            // every path, including the retry paths.
            ldapMonitor =  LdapOperationGuard.getInstance().monitor(
                staleContext, 0);
            try
            {
                // Reset before each read, so every exit other than a valid code leaves UNKNOWN; a
                // value that does not parse also reaches the check below as UNKNOWN.
                directoryVendor = UNKNOWN;

                Attributes attrs = staleContext.getAttributes(signatureDn,
                    attributes);

                // An entry the delete handler reports as fake-deleted is treated like a missing
                // signature, which is why deleteHandler must exist before this method runs.
                if (deleteHandler.isFakeDeleted(attrs))
                {
                    logger.println(DESLogger.ERROR, 
                        "Cannot find directory signature object: " + 
                        signatureDn + ". " + instruction);
                    break;
                }

                Attribute usedDirectory = attrs.get(attributes[0]);
                if (usedDirectory == null)
                {
                    logger.println(DESLogger.ERROR, 
                        "Missing " + attributes[0] + " attribute in " +
                        signatureDn + ". " + instruction);
                    break;
                }
                try
                {
                    String usedDirectoryStr = (String) usedDirectory.get();
                    directoryVendor = Integer.parseInt(usedDirectoryStr);
                }
                catch (Exception e)
                {
                    logger.println(DESLogger.ERROR, 
                        "Invalid value of usedDirectory" +
                        " attribute in " +
                        signatureDn + ". " + instruction);
                }
                // Example: "3" gives IPLANET and logs "iPlanet"; "7" is at least 5 and is reset to
                // UNKNOWN.
                if (directoryVendor >= DIRVENDORSTR.length ||
                    directoryVendor == UNKNOWN)
                {
                    logger.println(DESLogger.INFO,
                        "Unrecognized directory vendor: " +
                        directoryVendor + ". " + instruction);
                    directoryVendor = UNKNOWN;
                    break;
                }
                logger.println(DESLogger.DEBUG,
                    "The vendor of the directory is " +
                    DIRVENDORSTR[directoryVendor]);
                break;
            }
            catch (NameNotFoundException e)
            {
                logger.println(DESLogger.ERROR,
                    "Cannot find directory signature object: " + 
                    signatureDn + ". " + instruction);
                break;
            }
            // Set up new connection and try the read again
            catch (CommunicationException ce)
            {
                // numFailure counts both exception kinds together: the first two reconnect and
                // loop, the third is rethrown.
                if (++numFailure > 2)
                {
                    throw ce;
                }
                if (!reconnect(staleContext, reconnectStart, ce))
                {
                    throw new CommunicationException("Cannot connect to " +
                        "directories!");
                }
            }
            catch (ServiceUnavailableException se)
            {
                if (++numFailure > 2)
                {
                    throw se;
                }
                if (!reconnect(staleContext, reconnectStart, se))
                {
                    throw new CommunicationException("Cannot connect to " +
                        "directories!");
                }
            }
            catch (NoInitialContextException nice)
            {
                // NoInitialContextException does not add to numFailure; the loop repeats as long
                // as reconnect succeeds.
                if (!reconnect(staleContext, reconnectStart, nice))
                {
                    throw new CommunicationException("Cannot connect to " +
                        "directories!");
                }
            }
            finally
            {
                ldapMonitor.cancel();
            }
        }
    }
    
    public int getDirectoryVendor()
    {
        return directoryVendor;
    }

    public String getId()
    {
        return cmId;
    }
    
    /** Queue the old DirContext objects of a directory to be closed later.
     */
    private final void addReleasedDirContexts(String providerUrl,
        DirContext[] contexts)
    {
        // Null on the first connect, when no earlier pool exists.
        if (contexts == null)
        {
            return;
        }

        int numUnusedContexts = 0;
        synchronized (releasedContexts)
        {
            List tmpQueue = (List) releasedContexts.get(providerUrl);
            if (tmpQueue == null)
            {
                tmpQueue = new ArrayList();
                releasedContexts.put(providerUrl, tmpQueue);
            }
            
            int oldQueueSize = tmpQueue.size();
            // All contexts of one pool share one release time, so they are closed in the same
            // sweep.
            long releaseTime = System.currentTimeMillis();
            for (int i = 0; i < contexts.length; i++)
            {
                // Empty pool slots are skipped.
                if (contexts[i] == null)
                {
                    continue;
                }
                tmpQueue.add(
                    new TimedContext(contexts[i], releaseTime));
            }
            
            // Logs only on the crossing: for example 248 queued plus 5 gives 253 and logs, while a
            // later add starting from 253 does not.
            if (oldQueueSize <= CONNECTIONLIMIT &&
                tmpQueue.size() > CONNECTIONLIMIT)
            {
                StringBuffer msg = new StringBuffer();
                msg.append("The number of connections to directory ");
                msg.append(providerUrl).append(" is ");
                msg.append(tmpQueue.size());
                msg.append(". ");
                msg.append(
                    "The directory does not respond to ldap requests. ");
                msg.append("DES will not connect to it until ");
                msg.append("the number of connections go down.");
                logger.println(DESLogger.ERROR, msg.toString());
            }

            // Sums the queues of every URL while still holding the lock.
            Collection col = releasedContexts.values();
            Iterator itr = col.iterator();
            while (itr.hasNext())
            {
                tmpQueue = (List) itr.next();
                numUnusedContexts += tmpQueue.size();
            }
        }
        
        // Reports only large changes: with 0 last reported, a total of 51 logs and is remembered,
        // then 60 stays silent.
        if (numUnusedContexts - 
            lastReportNumOpenUnusedContexts > 50 ||
            numUnusedContexts - 
            lastReportNumOpenUnusedContexts < -50)
        {
            lastReportNumOpenUnusedContexts = numUnusedContexts;
            StringBuffer msg = new StringBuffer();
            msg.append("The number of directory connections pending to be " +
                "closed is ");
            msg.append(numUnusedContexts);
            logger.println(DESLogger.INFO, msg.toString());
        }
    }
    
    /**
     * Close the released dir contexts which have been queued for at least
     * RELEASEDCONTEXTTIMEOUT milliseconds.
     */
    static void closeReleasedDirContexts()
    {
        // We do a quick check for performance.
        if (releasedContexts.size() == 0)
        {
            return;
        }
        
        // Example: a context queued at time t survives a sweep at t + 59999 ms and is closed at t
        // + 60000 ms or later. Emptied lists stay in the map, so the size check above returns
        // early only before any URL has queued contexts.
        synchronized (releasedContexts)
        {
            Collection col = releasedContexts.values();
            Iterator itr = col.iterator();
            while (itr.hasNext())
            {
                List tmpQueue = (List) itr.next();
                Iterator innerItr = tmpQueue.iterator();
                while (innerItr.hasNext())
                {
                    TimedContext tc = (TimedContext) innerItr.next();
                    long releaseTime = tc.getReleaseTime();
                    long timeSp = System.currentTimeMillis() - releaseTime;
                    if (timeSp >= RELEASEDCONTEXTTIMEOUT)
                    {
                        Context ctx = tc.getContext();
                        try
                        {
                            ctx.close();
                        }
                        catch (NamingException ex)
                        {
                            StringBuffer msg = new StringBuffer();
                            msg.append("Failed to close ldap connection ");
                            msg.append("because of ");
                            msg.append(ex.toString());
                            msg.append(". ");
                            msg.append("The connection will be ");
                            msg.append("closed by garbarge collector.");
                            // A failed close is reported on standard error and the entry is still
                            // removed from the queue.
                            System.err.println(msg.toString()); 
                        }
                        innerItr.remove();
                    }
                }
            }
        }
    }
    
    /**
     * Pairs a released context with the millisecond time it was queued.
     */
    private static class TimedContext
    {
        private Context ctx;
        private long releaseTime;
        
        public long getReleaseTime()
        {
            return releaseTime;
        }

        public Context getContext()
        {
            return ctx;
        }
        
        public TimedContext(Context ctx, long releaseTime)
        {
            this.ctx = ctx;
            this.releaseTime = releaseTime;
        }
        
    }
    
    /**
     * Load a class by name. If objectMode is false, return the component
     * type of the named array class.
     */
    static Class classForName(String className, boolean objectMode)
    {
        // With objectMode false the name must be an array class name:
        // "[Lnet.jalnero.smgt.lib.des.DESState;" yields the DESState class. A missing class
        // becomes NoClassDefFoundError, an unchecked Error.
        try
        {
            Class res = Class.forName(className);
            if (!objectMode)
            {
                res = res.getComponentType();
            }
            return res;
        }
        catch (ClassNotFoundException e)
        {
            String message = e.getMessage();
            throw new NoClassDefFoundError(message);
        }
    }

    /**
     * Set the default values of the fields.
     */
    private final void initDefaults()
    {
        // Called first in the constructor so every field holds a known value even if a later step
        // throws.
        currentProviderIdx = PRIMARY_PROVIDER_IDX;
        connected = false;
        connectionPoolSize = 0;
        lastSwitchTime = 0;
        nextConnectionIdx = 0;
        pollTimer = null;
        closing = false;
        desState = null;
        desMIData = null;
        directoryVendor = UNKNOWN;
        autoReconnect = true;
    }

    /**
     * Constructor of ConnectionManager
     */
    private ConnectionManager(Hashtable env) throws NamingException
    {   
        // Order matters: the timeouts and referral policy are added to this.env before connectPool
        // because connect copies this.env, deleteHandler is built before loadDirectoryVendor uses
        // it, and the manager joins the registries only after everything succeeded.
        initDefaults();

        this.env = (Hashtable) env.clone();
        
        cmId = getProperty(this.env,
            "net.jalnero.smgt.des.connection_manager_id", null);

        logger = new DESLogger("DES_" + cmId);

        if (logger.isActive(DESLogger.UDEBUG))
        {
            logger.println(DESLogger.UDEBUG, "Creating ConnectionManager " +
                cmId);
        }
        
        desState = new DESStateImpl(logger, this);        
        desState.setId(cmId);
        
        String enableMIStr = getProperty(this.env, 
            "net.jalnero.smgt.des.enable_sysman",
            "true");
        
        if (Boolean.valueOf(enableMIStr).booleanValue())
        {
            if (SystemManagementUtil.smInstalled())
            {
                try
                {
                    // The proxy is built by reflection with a constructor taking the logger's
                    // runtime class and DESState; it is kept only if register returns true, and
                    // any exception only logs and drops it.
                    Class proxyClass = Class.forName(
                        "net.jalnero.smgt.lib.des.DESMIData");
                    Class constructorInputType = classForName(
                        "[" + "Lnet.jalnero.smgt.lib.des.DESState" + ";", 
                        false);
                    Constructor proxyConstructor = proxyClass.getConstructor(
                        new Class[] {logger.getClass(),
                            constructorInputType});
                    desMIData = 
                        (MIProxy) proxyConstructor.newInstance(new Object[] {
                            logger, desState});
                    boolean result = desMIData.register();
                    if (result == false)
                    {
                        desMIData = null;
                    }
                    else
                    {
                        desState.setMIProxy(desMIData);
                    }
                }
                catch (Exception ex)
                {
                    logger.println(DESLogger.ERROR,
                        "Error in registering DesMI to system management: " + 
                        ex.getMessage());
                    desMIData = null;
                }
            }
            else
            {
                logger.println(DESLogger.UDEBUG,
                    "System Management is not installed");
                desMIData = null;
            }            
        }

        logger.println(DESLogger.DEBUG,
            "ConnectionManager initializing. " +
            "Property net.jalnero.smgt.des.connection_manager_id=" + cmId);

        // connect.timeout value in second
        int connectTimeout;
        try
        {
            String connectTimeoutStr = getProperty(this.env,
                "net.jalnero.smgt.des.connect.timeout", "10");
            // Seconds to milliseconds: the default "10" becomes 10000, written as a string into
            // the JNDI LDAP provider's connect timeout property.
            connectTimeout = Integer.parseInt(connectTimeoutStr) * 1000;
        }
        catch (NumberFormatException ignore)
        {
            logger.println(DESLogger.ERROR,
                "Property net.jalnero.smgt.des.connect.timeout " +
                "is not a valid interger. Default value 10 seconds " +
                "is used");
            connectTimeout = 10 * 1000;
        }
        logger.println(DESLogger.DEBUG,
            "ConnectionManager initializing. " +
            "Property net.jalnero.smgt.des.connect.timeout=" + 
            connectTimeout/1000);
        this.env.put("com.sun.jndi.ldap.connect.timeout", 
            String.valueOf(connectTimeout));
        // time out value in milli second.
        int readTimeout;
        try
        {
            String readTimeoutStr = getProperty(this.env,
                "net.jalnero.smgt.des.read.timeout", "15");
            // Same conversion for reads: the default "15" becomes 15000 ms for the provider's read
            // timeout property.
            readTimeout = Integer.parseInt(readTimeoutStr) * 1000;
        }
        catch (NumberFormatException ignore)
        {
            logger.println(DESLogger.ERROR, 
                "Property net.jalnero.smgt.des.read.timeout " +
                "is not a valid interger. Default value 15 seconds " +
                "is used");
            readTimeout = 15 * 1000;
        }
        logger.println(DESLogger.DEBUG,
            "ConnectionManager initializing. " +
            "Property net.jalnero.smgt.des.read.timeout=" + 
            readTimeout/1000);
        this.env.put("com.sun.jndi.ldap.read.timeout", 
            String.valueOf(readTimeout));
        
        connectionPoolSize = Integer.parseInt(getProperty(this.env, 
            "net.jalnero.smgt.des.connection_pool_size", "1"));
        logger.println(DESLogger.DEBUG,
            "ConnectionManager initializing. " +
            "Property net.jalnero.smgt.des.connection_pool_size=" + 
            connectionPoolSize);
      
        // Zero or a negative size is replaced by 1; a non-numeric value makes parseInt throw
        // NumberFormatException.
        if (connectionPoolSize <= 0)
        {
            logger.println(DESLogger.ERROR,
                "Invalid value of net.jalnero.smgt.des.connection_pool_size: " +
                connectionPoolSize + ". Set to default: 1");
            connectionPoolSize = 1;
        }
        
        String referralPolicy = getProperty(this.env, 
            "java.naming.referral", "follow");
        // Written back so the environment always carries an explicit referral policy, "follow" by
        // default.
        this.env.put("java.naming.referral", referralPolicy);
        logger.println(DESLogger.DEBUG,
            "ConnectionManager initializing. " +
            "Property java.naming.referral=" + referralPolicy);
        
        autoReconnect = Boolean.valueOf(getProperty(this.env,
            "net.jalnero.smgt.des.enable_auto_reconnect", "true")).
            booleanValue();
        
        boolean fakeDelete = Boolean.valueOf(getProperty(this.env, 
            "net.jalnero.smgt.des.fake_delete",
            "true")).booleanValue();
        logger.println(DESLogger.DEBUG,
            "ConnectionManager initializing. " +
            "Property net.jalnero.smgt.des.fake_delete=" + fakeDelete);
        
        boolean showDeleted = Boolean.valueOf(getProperty(this.env,
            "net.jalnero.smgt.des.show_fake_delete", "false")).
            booleanValue();
        logger.println(DESLogger.DEBUG,
            "ConnectionManager initializing. " +
            "Property net.jalnero.smgt.des.show_fake_delete=" + showDeleted);
        
        deleteHandler = new AuxClassDeleteHandlerImpl(
            fakeDelete,
            showDeleted);
        
        enableEventing = Boolean.valueOf(getProperty(this.env, 
            "net.jalnero.smgt.des.enable_eventing", "false")).booleanValue();
        logger.println(DESLogger.DEBUG,
            "ConnectionManager initializing. " +
            "Property net.jalnero.smgt.des.enable_eventing=" + 
            enableEventing);
        if (enableEventing)
        {
            // The base DN is required with eventing and checked before any connection is made.
            dirBase = getProperty(this.env, 
                "net.jalnero.smgt.des.event_baseDN", null);
            if (dirBase == null)
            {
                throw new ConfigurationException(
                    "net.jalnero.smgt.des.event_baseDN must be set when " +
                    "eventing is enabled");
            }
            logger.println(DESLogger.DEBUG,
                "ConnectionManager initializing. " +
                "Property net.jalnero.smgt.des.event_baseDN=" + 
                dirBase);
        }

        // Hostnames are resolved here, so an unknown host fails construction with
        // ConfigurationException.
        providerList = retrieveProviderUrls(this.env);
        currentProviderIdx = PRIMARY_PROVIDER_IDX;
        
        String signatureDn = getProperty(this.env, 
            "net.jalnero.smgt.des.signatureDN", "o=UMC");
        logger.println(DESLogger.DEBUG,
            "ConnectionManager initializing. " +
            "Property net.jalnero.smgt.des.signatureDN=" + 
            signatureDn);
        
        try
        {
            // Tries the primary first, then each backup in order; if none can be pooled, the
            // CommunicationException below leads to close and rethrow.
            if (!connectPool(PRIMARY_PROVIDER_IDX))
            {
                throw new CommunicationException("Cannot connect to " +
                    "directories!");
            }
            
            // Populate source directory info in delete handler
            loadDirectoryVendor(signatureDn);
            deleteHandler.setDirectoryVendor(directoryVendor);
     
            if (enableEventing)
            {
                eventQueue = new EventQueue(logger);
                
                int dispatcherPoolSize = Integer.parseInt(getProperty(this.env, 
                    "net.jalnero.smgt.des.dispatcher_pool_size",
                    "1"));
                logger.println(DESLogger.DEBUG,
                    "ConnectionManager initializing. " +
                    "Property net.jalnero.smgt.des.dispatcher_pool_size=" + 
                    dispatcherPoolSize);
                
                dispatcherPool = new ThreadPool(dispatcherPoolSize, this);
                
                registrationList = new RegistrationList(this);
                
                String initSearchStepStr = getProperty(this.env, 
                    "net.jalnero.smgt.des.init_search_step",
                    "2");
                // A negative value such as "-1" becomes 2; 0 is kept.
                initSearchStep = Integer.parseInt(initSearchStepStr);
                if (initSearchStep < 0)
                {
                    initSearchStep = 2; // default value
                }
                logger.println(DESLogger.DEBUG,
                    "ConnectionManager initializing. " +
                    "Property net.jalnero.smgt.des.init_search_step=" + 
                    initSearchStep);
                
                pollTimer = new Timer(true);
                String pollIntervalStr = 
                    getProperty(this.env, 
                    "net.jalnero.smgt.des.polling_interval", "30");
                // Seconds: for example "10" is raised to 15 and becomes 15000 ms; the first poll
                // runs one interval after scheduling.
                pollInterval = Integer.parseInt(pollIntervalStr);
                logger.println(DESLogger.DEBUG,
                "ConnectionManager initializing. " +
                "Property net.jalnero.smgt.des.polling_interval=" + 
                pollInterval);
                if (pollInterval < 15)
                {
                    logger.println(DESLogger.ERROR,
                        "Invalid value of net.jalnero.smgt.des.polling_interval: " +
                        pollInterval + ". Set to minimum value: 15");
                    pollInterval = 15; // minimum value
                }
                pollInterval *= 1000;
                pollTimer.schedule(new DirPollingTask(this), 
                    pollInterval, pollInterval);
                weakEventingCMMap.put(this, null);
            }
            
            weakCMMap.put(this, null);
        }
        catch (NamingException e)
        {
            // close cancels whatever timers, pools and connections were set up before rethrowing
            // the failure.
            close();
            throw e;
        }
    }

    /**
     * Connect to an ldap server. The connect is guarded by
     * LdapOperationGuard while it runs.
     */
    public static DirContext connect(Hashtable env, 
        String providerUrl)
        throws NamingException
    {
        // Each connection gets its own copy, so the ldaps settings below never reach the shared
        // environment.
        Hashtable tmpEnv = (Hashtable) env.clone();

        // LDAPS hack
        if (providerUrl.startsWith("ldaps"))
        {
            tmpEnv.put("java.naming.ldap.factory.socket",
                "net.jalnero.smgt.lib.des.JdbSSLSocketFactory");
            tmpEnv.put("java.naming.security.protocol", "ssl");
            providerUrl = "ldap://" + providerUrl.substring(8);
        }
        
        tmpEnv.put(Context.PROVIDER_URL, providerUrl);

        // making DES API pluggable
        tmpEnv.put(Context.INITIAL_CONTEXT_FACTORY,
            getProperty(env, "net.jalnero.smgt.des.delegate_factory_initial",
                "com.sun.jndi.ldap.LdapCtxFactory"));
        
        // Guard the connect against hanging
        TimerTask ldapMonitor =  LdapOperationGuard.getInstance().
        monitor(Thread.currentThread(), providerUrl, 0);
            
        try
        {
            return new InitialLdapContext(tmpEnv, null);
        }
        catch (AuthenticationException ae)
        {
            // The rethrown exception names the URL and the bind principal, or says the principal
            // is missing, then appends the original message.
            String adminPrincipalDn = (String) tmpEnv.get(
                Context.SECURITY_PRINCIPAL);
            StringBuffer msg = new StringBuffer();
            msg.append("Failed to connect to directory ");
            msg.append(providerUrl);
            if (adminPrincipalDn == null)
            {
                msg.append(". Missing user bind dn property.");
            }
            else
            {
                msg.append(" as ");
                msg.append(adminPrincipalDn);
                msg.append(" ");
            }
            msg.append(ae.getMessage());
            AuthenticationException modAe = new AuthenticationException(
                msg.toString());
            throw modAe;
        }
        finally
        {
            ldapMonitor.cancel();
        }    
    }

    final DirContext getConnection()
    {
        // Not synchronized: the common connected path takes no lock.
        if (closing)
        {
            return null;
        }
        //optimize for performance 
        if (connected == false)
        {
            if (autoReconnect == false)
            {
                return null;
            }
            try
            {
                // Double-checked under the lock so only one of several waiting threads reconnects,
                // always starting from the primary; a failure or exception returns null.
                synchronized (this)
                {
                    if (connected == false)
                    {
                        connectPool(PRIMARY_PROVIDER_IDX);
                    }
                }
            }
            catch (NamingException ne)
            {
                return null;
            }
        }
        if (connected)
        {
            // Round-robin over the pool: with size 3 successive calls return slots 0, 1, 2, 0.
            DirContext ctx = connectionPool[nextConnectionIdx];
            nextConnectionIdx = (nextConnectionIdx + 1) % connectionPoolSize;
            return ctx;
        }
        return null;
    }
    
}
